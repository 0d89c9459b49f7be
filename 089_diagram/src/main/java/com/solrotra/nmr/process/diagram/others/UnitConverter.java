/*
 * Converts between NMR data points and display units: per-point steps in ppm or seconds, mapping
 * between index and ppm, and the axis limits shown in Hz, kHz, MHz, ppm, milliseconds,
 * microseconds or raw index. getUnitPPM and getUnitSec read the current channel's sw, np and
 * acqtime parameters from a workspace parameter set and derive the per-point step. Callers can
 * rescale that step with the convertStride methods and pass it to the getXAxisMaxMin methods.
 */
package com.solrotra.nmr.process.diagram.others;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import org.eclipse.osgi.util.NLS;

/** 
 * 谱图的显示单位管理
 */
public class UnitConverter {
	
	/** 
	 * 求一sec的数据点对应的时间
	 * @param pts	数据点个数
	 * @param time	总时间，单位秒
	 * @return		一sec的数据点对应的时间
	 */
	public static float totalToOneSec(int pts, float time) {
		// Zero time or zero points throws instead of returning NaN or infinity; e.g. 0.5 s over
		// 1000 points gives 0.0005 s per point.
		if(time == 0f || pts == 0) {
			throw new IllegalArgumentException("Convertering total to one sec is error, because arguments are wrong.");
		}
		return time / (float)pts;
	}
	
	/**
	 * 计算每一点代表的ppm值
	 * @param sw	谱宽
	 * @param np	数据点
	 * @return
	 */
	public static float toPPM(float sw, int np) {
		// Same guard as above; e.g. sw 10 over 1000 points gives 0.01 per point.
		if(sw == 0f || np == 0) {
			throw new IllegalArgumentException("Convertering to Hz is error, because arguments are wrong.");
		}
		return sw / (float)np;
	}
	
	public static int ppmToIndex(float sw, int si, float refFrq, float position) {
		// Index 0 sits at refFrq and indices grow toward lower ppm; e.g. sw 10, si 1000, refFrq
		// 12, position 7 gives round(5 / 0.01) = 500, and results past either end are clamped into
		// 0..si-1.
		int index = Math.round((refFrq - position) / toPPM(sw, si));
		
		if(index > si -1) {
			index = si - 1;
		} else if(index < 0) {
			index = 0;
		}
		
		return index;
	}
	
	public static float indexToPpm(float sw, int si, float refFrq, float index) {
		// Inverse of ppmToIndex without rounding, clamped to the range refFrq - sw to refFrq; e.g.
		// index 250 with the same values gives 12 - 2.5 = 9.5.
		float ppm = refFrq - index * toPPM(sw, si);
		if(ppm > refFrq) {
			ppm = refFrq;
		} else if(ppm < (refFrq - sw)) {
			ppm = refFrq - sw;
		}
		return ppm;
	}
	
	/**
	 * xUnit为x轴的单位，如Hz，KHz等
	 * stride为对应xUnit单位的值，如Hz则为ppm值，KHz则为ppm值的1/1000
	 * frqb为该谱图的观测频率
	 * refFrq为该维的参考频率
	 * @param xUnit
	 * @param stride
	 * @param frqb
	 * @param refFrq
	 * @param startEnd	开始，结束的index
	 * @return
	 */
	public static float[] getXAxisMaxMinSpec(String xUnit, float stride, float frqb, float refFrq, float[] startEnd) {
		float[] maxMin = new float[2];

		// startEnd holds point indices and stride the ppm per point, so start and end are ppm
		// offsets from refFrq; e.g. stride 0.01, indices 100 and 900, refFrq 12 give 11 and 3 ppm,
		// and frqb 400 turns those into 4400 and 1200 Hz.
		float start = stride * startEnd[0];
		float end = stride * startEnd[1];
		switch(SpecXUnit.getUnit(xUnit)) {
		case Hz:
			maxMin[0] = (refFrq - start) * frqb;
			maxMin[1] = (refFrq - end) * frqb;
			break;
		case KHz:
			maxMin[0] = (float)((refFrq - start) * frqb / 1000.0);
			maxMin[1] = (float)((refFrq - end) * frqb / 1000.0);
			break;
		case MHz:
			maxMin[0] = (float)((refFrq - start) * frqb / 1000000.0);
			maxMin[1] = (float)((refFrq - end) * frqb / 1000000.0);
			break;
		case index:
			// Index mode puts the end index first, the reverse of the ppm and frequency cases.
			maxMin[0] = startEnd[1];
			maxMin[1] = startEnd[0];
			break;
		default:
			maxMin[0] = refFrq - start;
			maxMin[1] = refFrq - end;
			break;
		}
		
		return maxMin;
	}
	
	public static float convertStrideInSpec(String unit, float frqb, float origStride) {
		// Scales a ppm-per-point step by the same factors getXAxisMaxMinSpec uses; index mode
		// always steps by one point.
		switch(SpecXUnit.getUnit(unit)) {
		case Hz:
			return origStride * frqb;
		case KHz:
			return (float)(origStride * frqb / 1000.0);
		case MHz:
			return (float)(origStride * frqb / 1000000.0);
		case index:
			return 1f;
		default:
			return origStride;
		}
	}
	
	public static float convertStrideInFid(String unit, float origStride) {		
		switch(FidXUnit.getUnit(unit)) {
		case mSec:
			return (float)(origStride / 1000.0);
		case uSec:
			return (float)(origStride / 1000000.0);
		case index:
			return 1f;
		default:
			return origStride;
		}
	}
	
	public static float ppmToHz(float ppm, float frqb) {
		return ppm * frqb;
	}
	
	public static float hzToPPM(float hz, float frqb) {
		return hz / frqb;
	}
	
	public static float[] getXAxisMaxMinFid(String xUnit, float stride, float[] startEnd) {
		float[] maxMin = new float[2];
		
		float start = stride * startEnd[0];
		float end = stride * startEnd[1];
		// Unlike the spectrum case, element 0 comes from the end index and element 1 from the
		// start index.
		switch(FidXUnit.getUnit(xUnit)) {
		case mSec:
			maxMin = new float[] {(float)(end * 1000.0), (float)(start * 1000.0)};
			break;
		case uSec:
			maxMin = new float[] {(float)(end * 1000000.0), (float)(start * 1000000.0)};
			break;
		case index:
			maxMin = new float[] {startEnd[1], startEnd[0]};
			break;
		default:
			maxMin = new float[] {end, start};
			break;
		}
		return maxMin;
	}
	
	public static Float getUnitPPM(final ParameterSet params, final SpectrumData sd) {
		if(params == null || sd == null) {
			NmrDPLog.doubleProError(Messages.UnitConverter_noParams);
			return null;
		}
		
		// The point count comes from the real data of trace 0 only.
		int si = sd.getTrace(0).getRealData().length;
		
		// 查找参数
		WorkSpace ws = (WorkSpace) params.getParent();
		// Parameter names carry a suffix for the current channel and the first dimension, so sw is
		// looked up as "sw" plus that suffix; a missing value is logged and the method returns
		// null.
		String swAppend = ParameterManager.getSpecialAcquName(ws.getCurrchannel(), CommonStruct.DimensionType.D1);
		Float  sw = ParamSetUtils.getParamter(params, "sw" + swAppend);
		if(sw == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.UnitConverter_noParam, "sw" + swAppend));
			return null;
		}

		return toPPM(sw, si);
	}
	
	public static Float getUnitSec(final ParameterSet params) {
		if(params == null) {
			NmrDPLog.doubleProError(Messages.UnitConverter_noParams);
			return null;
		}

		WorkSpace ws = (WorkSpace) params.getParent();
		int currChannel = ws.getCurrchannel();
		String acquAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
		
		ParameterInt npPara = (ParameterInt) params.getParameter("np" + acquAppend_1);
		if(npPara == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.UnitConverter_noParam, "np" + acquAppend_1));
			return null;
		}
		
		int np = npPara.getSingleValue();
		Float  at = ParamSetUtils.getParamter(params, "acqtime" + acquAppend_1);
		
		if(at == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.UnitConverter_noParam, "acqtime" + acquAppend_1));
			return null;
		}
		
		// np and acqtime must both be non-zero, otherwise totalToOneSec throws instead of this
		// method returning null.
		return totalToOneSec(np, at);
	}
}
