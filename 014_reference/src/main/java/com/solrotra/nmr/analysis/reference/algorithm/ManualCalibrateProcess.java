/*
 * Applies a manual reference correction to a workspace. A caller first stores an old and a target
 * shift for the first axis with `setShifts` and, for 2D or higher data, for the second axis with
 * `setShifts2D`. `execute` then adds each difference to the matching reffrq parameter in both the
 * "procpara" and "procparas" sets, marks that axis as referred, and refreshes the data through
 * `NmrDataUpdater` using reffrq as it was before the change. On any failure it reports an error
 * and returns false. Nothing here writes the parameters to a file.
 */
package com.solrotra.nmr.analysis.reference.algorithm;

import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.util.List;

public class ManualCalibrateProcess{

	/**
	 * Only the difference between the new and old shift is used; for example 7.30 to 7.26 gives an
	 * offset of -0.04.
	 */
	private float oldShift ;
	private float newShift ;//目标值
	
	/**
	 * Unset fields stay 0, so a 2D offset that was never set adds nothing.
	 */
	private float oldShift2D;
	private float newShift2D ;
	
	/**
	 * Must be called before `execute`, and the values persist, so a reused instance applies the
	 * last shifts it was given.
	 */
	public void setShifts(float oldShift, float newShift){
		this.oldShift = oldShift;
		this.newShift = newShift;
	}
	
	public void setShifts2D(float oldShift, float newShift){
		this.oldShift2D = oldShift;
		this.newShift2D = newShift;
	}
	
	public boolean execute(WorkSpace ws,int SpecNo) {
		//算法
		NmrDPLog.proLogger().debug("Manual calibration processing begin.");
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.ManualCalibrateProcess_ManualFailed);
			NmrDPLog.proLogger().error("Manual calibration failed due to failure to get the workspace!");
			return false;
		}
		
		// These are the same set names that `JsCalibrationCommand` writes back as the active and
		// status PROC sets.
		ParameterSet procActiveParams = ws.getParameterSet("procpara");
		ParameterSet procStatusParams = ws.getParameterSet("procparas");
		if (procActiveParams == null || procStatusParams == null) {
			NmrDPLog.doubleProError(Messages.ManualCalibrateProcess_ManualFailed);
			NmrDPLog.proLogger().error("Manual calibration failed due to failure to get the parameterset!");
			return false;
		}
		
		// A failure here happens before any parameter is changed.
		if (!CalibrationAlgorithm.initialParas(ws)) {
			NmrDPLog.doubleProError(Messages.ManualCalibrateProcess_ManualFailed);
			NmrDPLog.proLogger().error("Manual calibration failed due to failure to initial paras!");
			return false;
		}
		
		//获取原始reffrq的值,数据更新使用
		List<Double> reffrq_old;
		// Snapshot taken before the edits below and passed to `UpdateRefer` at the end.
		reffrq_old = CalibrationAlgorithm.getReffrq(ws);
		
		// The shown plane decides which axis suffixes are appended to "reffrq" and "referred" for
		// the first and second dimensions.
		String planeInfo = ws.getShowPlaneInfo(true);
		String dim_first = DPCommUtils.getParaFlag_First(planeInfo);
		String dim_second = DPCommUtils.getParaFlag_Second(planeInfo);
		
		//处理D1偏移量
		float offsetDelta = newShift - oldShift;
		
		List<Double> newReffrq = null;
		// The first-axis reffrq is read from the status set and may hold several values, so each
		// one is shifted.
		try {
			//reffrq的值集合 可能大于1个
			newReffrq = (List<Double>) ParamSetUtils.getListParamter(procStatusParams, "reffrq" + dim_first);
			// The same float offset is added to every entry; for example [100.0, 200.0] with -0.04
			// becomes [99.96, 199.96].
			for (int i = 0; i < newReffrq.size(); i++) {
				double value = newReffrq.get(i) + offsetDelta;
				newReffrq.set(i, value);
			}
		} catch (Exception e) {
			NmrDPLog.doubleProError(Messages.ManualCalibrateProcess_manualCalibrateD1Failed);
			return false;
		}
		
		//修改参数
		ParamSetUtils.setParameter(procActiveParams, procStatusParams, "reffrq" + dim_first, newReffrq);
		//修正标志置为true
		ParamSetUtils.setParameter(procActiveParams, procStatusParams, "referred" + dim_first, "true");
		
		//处理D2偏移量
		if (ws.getDimension(CommonStruct.ParaType.PROC).ordinal() >= CommonStruct.Dimension.DIM_2.ordinal()) {
			// The second axis holds a single reffrq value rather than a list.
			float offsetDelta2D = newShift2D - oldShift2D;
			
			float newReffrq2D ;
			try {
				newReffrq2D = ParamSetUtils.getParamter(procStatusParams, "reffrq" + dim_second);
				newReffrq2D += offsetDelta2D;
			} catch (Exception e) {
				NmrDPLog.doubleProError(Messages.ManualCalibrateProcess_manualCalibrateD2Failed);
				return false;
			}
			
			// Both the active and status sets receive the shifted value.
			ParamSetUtils.setParameter(procActiveParams, procStatusParams, 
					"reffrq" + dim_second, newReffrq2D);
			//修正标志置为true
			ParamSetUtils.setParameter(procActiveParams, procStatusParams, "referred" + dim_second, "true");
		}
		
		//数据更新前，获取nmrID
		NmrDataID nmrDataID = NmrDataCenter.getInstance().getDataSetID(ws);
		// By this point the parameters have already been changed, so returning false skips only
		// the data update.
		if (nmrDataID == null) {
			NmrDPLog.proLogger().error("Get workspace id failed!");
			NmrDPLog.doubleProError(Messages.ManualCalibrateProcess_ManualFailed);
			return false;
		}
		
		//数据更新
		
		NmrDataUpdater.UpdateRefer(nmrDataID,reffrq_old);
			
		// Only the first-axis list is logged.
		NmrDPLog.proLogger().debug("Manual reference process end, and reffrq is " + newReffrq);
		return true;
	}
	
}
