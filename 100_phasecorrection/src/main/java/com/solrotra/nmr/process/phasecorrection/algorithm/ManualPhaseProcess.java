/*
 * Applies zero- and first-order phase correction to FID or spectrum data through the plugin's
 * IAlgorithm. It keeps the zph and fph parameters for the current dimension in step between the
 * active and status parameter sets. One execute corrects by the difference between the requested
 * values and those already applied; the other adds caller increments and rounds the totals through
 * the algorithm. canPhaseCorr is the shared gate, also used by JsPhaseCommand.
 */
package com.solrotra.nmr.process.phasecorrection.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.jscommands.PhaseCorrFlag;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.phasecorrection.Activator;
import com.solrotra.nmr.process.phasecorrection.others.Messages;

/**
 * 相位校正算法
 *
 */
public class ManualPhaseProcess extends AbstractNmrProcess {

	public ManualPhaseProcess() {
		super();
	}

	/**
	 * 构造方法
	 * 
	 * @param activeParams
	 * @param procStatusParams
	 */
	public ManualPhaseProcess(ParameterSet activeParams, ParameterSet procStatusParams) {
		super(activeParams, procStatusParams);	
	}

	public ManualPhaseProcess(ParameterSet activeParams, ParameterSet procStatusParams,
			ParameterSet acquStatusParams) {
		super(activeParams, procStatusParams, acquStatusParams);
	}
	
	@Override
	public void setDimensionType(DimensionType dimensionType){
		// ALL is ignored and the previous dimension kept, because the parameter suffix and the
		// dimType passed to perform need a single dimension.
		if(DimensionType.ALL != dimensionType){
			super.setDimensionType(dimensionType);
		}
	}
	
    /**
     * Absolute mode: the active zph/fph are the targets, and only the difference from the status
     * values is applied.
     */
    public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) throws Exception {
    	try{
        if (data == null) {
			NmrDPLog.proLogger().debug("Input data is null.");
			return data;
		}

		// initialParas runs first so the zph and fph entries for this dimension exist in both
		// sets; a false result leaves the data untouched.
		if (!initialParas()) {
			return data;
		}
		// 判断是否可以进行相位校正
		if (!canPhaseCorr(data, procStatusParams, acquStatusParams, false)) {
			return data;
		}
		String append = WNMRParaName.getParaNameFlagByDim(dimensionType);		
        Float zph = ParamSetUtils.getParamter(procActiveParams, "zph"+append);
        Float fph = ParamSetUtils.getParamter(procActiveParams, "fph"+append);
        Float zph_old = ParamSetUtils.getParamter(procStatusParams, "zph"+append);
        Float fph_old = ParamSetUtils.getParamter(procStatusParams, "fph"+append);
		if (zph != null && fph != null) {
			// Example: status zph 30 and active zph 45 rotate the data by 15, then status becomes
			// 45, so running again applies 0.
			perform(data, zph.floatValue()-zph_old.floatValue(), fph.floatValue()-fph_old.floatValue(), dimensionType.ordinal());
			procStatusParams.getParameter("zph"+append).setValue(zph);
			procStatusParams.getParameter("fph"+append).setValue(fph);
			NmrDPLog.proLogger().debug("Add phase correction(zph"+append+" = " + zph + ",fph"+append+" = " + fph + ").");
		} else {
			NmrDPLog.proLogger().error("No required parameters, cannot add phase correction.");
		}
        return data;
    	}catch(Exception e){
    		throw new Exception(Messages.processFailed);
    	}
    }
    
    /**
	 * 初相校正前初始化参数
	 * @return boolean
	 */
	private boolean initialParas(){				
		// The suffix ties the names to the current dimension, so each dimension keeps its own zph
		// and fph.
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		final String[] paras = { 
			"zph"+nameEx,
			"fph"+nameEx
		};		
		return ParameterManager.initialWsParas(procActiveParams, procStatusParams, ParaType.PROC, paras);
	}
    
    /**
     * 增量方式
     * @param data
     * @param zph_add
     * @param fph_add
     * @return
     * @throws Exception
     */
    public AbstractFidSpectrumData execute(AbstractFidSpectrumData data, float zph_add, float fph_add) throws Exception{
    	// Incremental mode: the caller passes deltas, and the stored totals are updated after the
    	// data is rotated.
    	try{
			// 判断是否可以进行相位校正
			if (!canPhaseCorr(data, procStatusParams, acquStatusParams, false)) {
				return data;
			}
			String append = WNMRParaName.getParaNameFlagByDim(dimensionType);
			String zphName = "zph"+append;
			String fphName = "fph"+append;
	        Float zph_old = ParamSetUtils.getParamter(procStatusParams, zphName);
	        Float fph_old = ParamSetUtils.getParamter(procStatusParams, fphName);
	        //新的初相系数
	        float zph_new = Float.NaN;
	        float fph_new = Float.NaN;
	        // With both old values known, the totals are passed through getZph/getFph, which apply
	        // the user's precision setting. fph_add is then recomputed from the rounded total: for
	        // instance fph_old 10, fph_add 2.37 and getFph giving 12.4 applies 2.4.
	        if(zph_old != null && fph_old != null) {
				//使用用户设置的精度获取最大范围
				IAlgorithm algorithm = Activator.getAlgorithm();
				// Without an algorithm the data is returned unchanged and no parameter is updated.
				if(algorithm == null) return data;
				zph_new = algorithm.getZph(zph_old + zph_add);
				fph_new = algorithm.getFph(fph_old + fph_add);
				//fph_add = ph1整体增量(用户进行)+精度截取部分
				fph_add = fph_new - fph_old;
			}
			perform(data, zph_add, fph_add, dimensionType.ordinal());
			// The parameters are stored only when both new values were computed; if an old value
			// was missing, the raw deltas are applied but the parameters stay as they were.
			if(Float.isFinite(zph_new) && Float.isFinite(fph_new)){
				procStatusParams.getParameter(zphName).setValue(zph_new);
				procActiveParams.getParameter(zphName).setValue(zph_new);
				procStatusParams.getParameter(fphName).setValue(fph_new);
				procActiveParams.getParameter(fphName).setValue(fph_new);
			}
	        return data;
    	}catch(Exception e){
    		NmrDPLog.proLogger().error(e.getMessage());
    		throw new Exception(Messages.processFailed);
    	}
    }

	/**
	 * Rotates all of data's arrays in place; dimType is the ordinal of a DimensionType. Each
	 * trace's min/max is recomputed afterwards because the rotation changes its extremes.
	 */
	public static AbstractFidSpectrumData perform(AbstractFidSpectrumData data,
			float zph, float fph, int dimType) {
		 IAlgorithm algorithm = Activator.getAlgorithm();
		 if(algorithm == null) return data;
		 algorithm.processPhaseAdjust(data.toArray(),
				 zph, fph, dimType);
		for(Trace trace : data.getTraces())
			trace.computeMinMax();
		
		NmrDPLog.proLogger().debug("Add phase correction, and ph0 is " + zph + ", ph1 is " + fph);
		return data;
	}
	
	/**
	 * Per-trace form: it takes no dimension and does not recompute min/max, so callers must do
	 * that if they need it.
	 */
	public static Trace perform(Trace trace, float zph, float fph) {
		IAlgorithm algorithm = Activator.getAlgorithm();
		if(algorithm == null) return trace;
		algorithm.processPhaseAdjust(trace.getRealData(),
				trace.getImagData(), zph, fph);		
		NmrDPLog.proLogger().debug("Add phase correction, and ph0 is " + zph + ", ph1 is " + fph);
		return trace;
	}

	/**
	 * 判断是否可以进行相位校正；QF采集模式及绝对值、功率谱不能进行相位校正
	 * 
	 * @param spec
	 * @param procStatusParaSet
	 * @param acquStatusParaSet
	 * @param pintInfo
	 *            prompt the user that cannot process phase
	 * @return
	 */
	public static boolean canPhaseCorr(AbstractFidSpectrumData spec,
			ParameterSet procStatusParaSet, ParameterSet acquStatusParaSet,
			boolean pintInfo) {

		// A null spectrum is rejected without any prompt.
		if (spec == null) {
			return false;
		}

		String planeInfo = spec.getPlaneInfoFor3D();
		// For 3D data the plane info picks the suffix of the acqmode parameter to read.
		String paraFlag_second = DPCommUtils.getParaFlag_Second(planeInfo);

		Parameter acquModePara = acquStatusParaSet.getParameter("acqmode"
				+ paraFlag_second);
		// A missing acqmode parameter stays UNDEFINED and does not block correction.
		AcquMode acquMode = AcquMode.UNDEFINED;
		if (acquModePara != null) {
			acquMode = AcquMode.getEnumValue(acquModePara.getStringValue());
		}
		if (acquMode == AcquMode.QF) {
			// The warning appears only when the caller asks for it and PhaseCorrFlag allows UI
			// output; the result is false either way.
			if (pintInfo && PhaseCorrFlag.getPrintUI()) {
				NmrDPLog.doubleProWarn(Messages.notPhasedSpec);
			}
			return false;
		}
		Parameter specStyle = procStatusParaSet.getParameter("specstyle");
		// A missing specstyle counts as an empty string, which passes the absolute/power check.
		String specStyleValue = "";
		if (specStyle != null) {
			specStyleValue = specStyle.getStringValue();
		}
		if(specStyleValue.equals(ShowStyleParamsUtil.ABSOLUTE) ||
		   specStyleValue.equals(ShowStyleParamsUtil.POWER)){
			if (pintInfo && PhaseCorrFlag.getPrintUI()) {
				NmrDPLog.doubleProWarn(Messages.notPhasedSpec);
			}
			return false;
		}

		return true;
	}
	
}
