/*
 * Script command that turns the phased 1D spectrum of the active workspace into an absolute-mode
 * result. absder runs the shared base-class checks and requires the status procparas set to mark
 * the spectrum as phased. It then interleaves the first trace's real and imaginary parts and
 * passes them with a scale to the algorithm service's CWT preprocessing. The output is stored as
 * real data with a zero imaginary part. Both parameter sets are then marked absolute, and the
 * spectrum is saved, logged and redrawn.
 */
package com.solrotra.nmr.process.common.jscommands;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.Activator;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;

import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;

/*
 *   @description: Spec数据处理类
 */
public class JsSpecCommand  extends JsCommonCommand{
	
	/**
	 * @method absder
	 * @description 相位矫正后spec图形处理类函数, 只对一维有效
	 * @param scaleInputs 尺度, 乘以0.001后使用, 为空时取0.008
	 */
	@WrapToScript
	public void absder(@ScriptParameter(defaultValue = ScriptParameter.NULL) Float scaleInputs) {
		if (!verifyFileLock()) {
			return;
		}
		
		// 仅支持一维谱数据
		if (!support(CommonStruct.Dimension.DIM_1) || !hasSpecData() || !isValidState())
			return;
		float scale = 0.0f;
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}
		// specstyle is read only from procparas but written to both sets below, so the two stay in
		// step after processing.
		ParameterSet statusProcParams = ws.getParameterSet("procparas");
		ParameterSet activeProcParams = ws.getParameterSet("procpara");
		String specStyle = statusProcParams.getParameter("specstyle").getStringValue();
		if (!ShowStyleParamsUtil.PHASED.equals(specStyle)) {
			NmrDPLog.doubleProWarn(Messages.JsSpecCommand_NotPhased);
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// 获取algorithm
		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			NmrDPLog.doubleProError(Messages.JsSpecCommand_GetAlgFailed);
			return;
		}
		
		// Without input the scale is 0.8 × 0.01 = 0.008; an input is multiplied by 0.001, so 8
		// also gives 0.008 and 20 gives 0.02.
		if(scaleInputs == null){
			scale = 0.8f * 0.01f;
		}else{
			scale = (float) (scaleInputs * 0.001);
		}
		
		//absder调用处理
		SpectrumData spectrumData = ws.getSpectrumData();
		// Only trace 0 is processed.
		Trace trace = spectrumData.getTrace(0);
		float[] specArray = ArrayUtils.reImToStagger(trace.getRealData(), trace.getImagData());
		float[] processed = algorithm.preProcessByCWT(specArray, scale);
		// The processed array becomes the real part and a zero-filled imaginary array of the same
		// length replaces the old one, matching the absolute style set below.
		trace.setTraceData(processed, new float[processed.length]);
		activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
		statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
		// 保存
		WorkSpaceUtils.save(ws.getSpectrumData(), id);
		DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "absder", "scale=" + scale);
		//作图
		updataSpecShow(id,false);
	}
}
