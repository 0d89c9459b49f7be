/*
 * Re-grids an external spectrum's first trace onto a target frequency window defined by refFrq
 * (its high edge) and sw, keeping the external point spacing. The offset between the two reference
 * frequencies decides whether leading external points are dropped or leading target points are
 * left as zero padding. Points beyond either array's end are cut off. On success, the spectrum's
 * traces are replaced in place by one new trace, and on any rejection an error is logged and false
 * is returned.
 */
package com.solrotra.nmr.process.diagram2d.algorithm;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.others.Messages;

public class ConvertProjection {

		/**
		 * @param externalReFfrq
		 * @param externalSw
		 * @param externalSpec
		 * @param refFrq 参考频率
		 * @param sw 谱宽
		 * @param isHorizontal 是否是水平投影
		 * @return
		 */
		public static boolean convert(float externalReFfrq, float externalSw,SpectrumData externalSpec, final float refFrq, final float sw, boolean isHorizontal){
			if(externalSpec == null) {
				NmrDPLog.doubleProError(Messages.ConvertProjection_someNullData);
				return false;
			}
			//如果转化后的频率仍然不包括外部投影的频率范围
			if(externalReFfrq - externalSw - refFrq > 1e-6 || refFrq - sw - externalReFfrq > 1e-6){
				NmrDPLog.doubleProError(Messages.ConvertProjection_reffrqIsLarge);
				return false;
			}
			
			int externalLength = externalSpec.getTrace(0).getRealData().length;
			// For example, externalSw 1000 over 500 points gives a stride of 2, so sw 800 produces
			// a 400-point result.
			float externalStride = externalSw / externalLength;
			
			int left = 0;
			int newLength = Math.round(sw/externalStride);
			float[] projectionReal = new float[newLength];
			float[] projectionIm = new float[newLength];
			
			int copyLength = 0;
			
			// The external data starts higher, so its leading points are skipped. For example,
			// references of 1100 and 1000 with stride 2 give left 50, which copies min(450, 400) =
			// 400 points from index 50.
			if(externalReFfrq - refFrq > 1e-6f){
				left = Math.round((externalReFfrq - refFrq) / externalStride);
				if(left < externalLength){
					copyLength = Math.min(externalLength - left, newLength);
					System.arraycopy(externalSpec.getTrace(0).getRealData(), left, projectionReal, 0, copyLength);
					System.arraycopy(externalSpec.getTrace(0).getImagData(), left, projectionIm, 0, copyLength);
				}
			}else if(refFrq - externalReFfrq > 1e-6f){
				// The target starts higher, so the data shifts right behind zero padding, and an
				// offset that reaches past the new length leaves nothing to copy.
				left = Math.round((refFrq - externalReFfrq) / externalStride);
				if(left >= newLength){
					NmrDPLog.doubleProError(Messages.ConvertProjection_reffrqIsLarge);
					return false;
				}
				copyLength = Math.min(externalLength, newLength - left);
				System.arraycopy(externalSpec.getTrace(0).getRealData(), 0, projectionReal, left, copyLength);
				System.arraycopy(externalSpec.getTrace(0).getImagData(), 0, projectionIm, left, copyLength);
				
			}else{
				copyLength = Math.min(externalLength, newLength);
				System.arraycopy(externalSpec.getTrace(0).getRealData(), 0, projectionReal, 0, copyLength);
				System.arraycopy(externalSpec.getTrace(0).getImagData(), 0, projectionIm, 0, copyLength);
			}
			
			// The caller's spectrum object is changed in place, and only trace 0 was read to build
			// the result.
			externalSpec.removeAllTraces();
			externalSpec.addTrace(projectionReal, projectionIm);
			
			return true;
		}
}
