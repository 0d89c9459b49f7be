/*
 * Applies one or more window functions to FID data along the current processing dimension through
 * the IAlgorithm service. execute reads the window list from the active parameters and the point
 * count and acquisition time from the acquisition status. It scales the acquisition time to the
 * current data length, then for each window gathers its coefficients, calls the direct or indirect
 * routine and copies the coefficients into the status parameters. Any failed lookup logs and
 * returns the data unchanged. The dimension type and the three parameter sets come from
 * AbstractNmrProcess.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.Activator;
import com.solrotra.nmr.process.ft.others.Messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.osgi.util.NLS;

/**
 * 
 *	加窗函数操作
 */
public class ApodizationProcess extends AbstractNmrProcess{
	
	public ApodizationProcess(){
		super();
	}
	
	public ApodizationProcess(ParameterSet procActiveParams,
			ParameterSet procStatusParams) {
		super(procActiveParams, procStatusParams);
	}
	
	public ApodizationProcess(ParameterSet procActiveParams,
			ParameterSet procStatusParams, ParameterSet acquStatusParams) {
		super(procActiveParams, procStatusParams, acquStatusParams);
	}
	
	/**
	 * Returns the same object it was given; the window routines receive the array from
	 * data.toArray().
	 */
	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data)
			throws Exception {
		if(data == null) {
			NmrDPLog.proLogger().debug(Messages.ApodizationProcess_emptySpec);
            return data;
        }
		// Makes sure the six window-related parameters exist in both the active and status sets
		// before anything is read.
		if(!initialParas()){
			NmrDPLog.proLogger().error("Intial parametders failed.");
			return data;
		}
		// The status set's parent is cast to WorkSpace only to get the current channel, which
		// selects the suffix of the acquisition parameter names.
		WorkSpace ws = (WorkSpace)procStatusParams.getParent();
		int currChannel = ws.getCurrchannel();
		String specialAcquAppend = ParameterManager.getSpecialAcquName(currChannel, dimensionType);
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dimensionType);
		// Window parameters are named with the dimension flag, while acqtime, np and acqmode use
		// the channel-specific acquisition suffix.
		String wdwName = "wdw" + dimFlag;
		String acqtimeName = "acqtime" + specialAcquAppend;
		String npName = "np" + specialAcquAppend;
		String acqModeName = "acqmode" + specialAcquAppend;
		Parameter wdwParaStatus = procStatusParams.getParameter(wdwName);
		if(wdwParaStatus == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ApodizationProcess_getFailedfromStatus, wdwName));
			return data;
		}
		List<String>wdws = (List<String>) ParamSetUtils.getListParamter(procActiveParams, wdwName);
		// Only the first entry is checked for "no". An empty list or a leading "no" means no
		// windowing, and the status is set to "no" to record that.
		if(wdws == null || wdws.size() ==0 || wdws.get(0).equals("no")){
			wdwParaStatus.setValue("no");
			NmrDPLog.proLogger().info(Messages.ApodizationProcess_noWdwType);
			return data;
		}
		Parameter np_para = acquStatusParams.getParameter(npName);
		if(np_para == null){
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailedfromWks, npName));
			return data;
		}
		int np = np_para.getIntValue();
		if(np == 0){
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_0, npName));
			return data;
		}
		int np_curr;
		// D1 windows along the points of a trace, while higher dimensions window across traces, so
		// the current length is taken from the matching count.
		if(dimensionType == DimensionType.D1){
			np_curr = data.getPointNum();
		}else{
			np_curr = data.getTraceNum();
		}
		Parameter acqtime_para = acquStatusParams.getParameter(acqtimeName);
		if(acqtime_para == null){
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailedfromWks, acqtimeName));
			return data;
		}
		float at = (float)acqtime_para.getDoubleValue();
		if(at == 0){
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_0, acqtimeName));
			return data;
		}
		// Rescales the acquisition time to the data length now held. For example, 0.5 s acquired
		// with np = 1024 but 512 current points gives 0.5 × 512 / 1024 = 0.25 s.
		at = at * np_curr / np;
		AcquMode acquMode = AcquMode.UNDEFINED;
		// The acquisition mode is read only for D2 and above. D1 keeps UNDEFINED, so the null
		// check below can only fail when an indirect dimension's acqmode cannot be resolved.
		if(dimensionType.ordinal() >= DimensionType.D2.ordinal()){
			acquMode = AcquMode.getEnumValue(ParamSetUtils.getStrParamter(acquStatusParams, acqModeName));
		}
		if(acquMode == null){
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailed, acqModeName));
			return data;
		}
		IAlgorithm algorithmImp = Activator.getAlgorithm();
        if(algorithmImp == null) {
            return data;
        }
        // Windows are applied in list order, one after another, on the same data. A window whose
        // coefficients cannot be read is skipped while the rest still run.
        for (String wdw : wdws){
        	WDWStyle wdwStyle = WDWStyle.getStyle(wdw);
        	Map<String, Float> paraMap = getWdwParamsFromActive(wdwStyle, dimensionType);
        	if(paraMap == null || paraMap.size() == 0){
        		NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailed, 
        				Messages.ApodizationProcess_wdw, Messages.ApodizationProcess_params));
        		continue;
        	}
        	if(dimensionType.equals(DimensionType.D1)){
        		// The coefficient array is built in the map's insertion order, so EXP passes [lb],
        		// GAUSS passes [gf, gfs] and the sine family passes [sb, sbs].
        		algorithmImp.windowFunctionProcessDirect(data.toArray(), getParamsValue(paraMap), at, wdwStyle);
        	}else if(dimensionType.ordinal() >= DimensionType.D2.ordinal()){
        		algorithmImp.windowFunctionProcessInDirect(data.toArray(), getParamsValue(paraMap), at, 
            			acquMode.ordinal(), wdwStyle);
        	}
            NmrDPLog.proLogger().debug("Add window function: "+wdw);
            // Status coefficients are updated after each window that was applied.
            setParamsToStatus(paraMap);
        }
        // The full requested list is recorded, including any window that was skipped above.
        wdwParaStatus.setValue(wdws);
        NmrDPLog.proLogger().info("Add window function: "+wdws.toString());
		return data;
	}
	
	private boolean initialParas() {
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		// The parameter names are the base names plus the dimension flag, the same flag execute
		// and getWdwParamsFromActive use.
		String[] paras = { "wdw" + nameEx, "lb" + nameEx, "gf" + nameEx, "gfs" + nameEx, "sb" + nameEx, "sbs" + nameEx};
		return ParameterManager.initialWsParas(procActiveParams, procStatusParams, ParaType.PROC, paras);
	}
	
	/**
	 * Returns null for a null style. For a style outside the listed cases, or when a needed
	 * coefficient is missing, it returns an empty map, which the caller handles the same as null.
	 * Missing coefficients are logged before the empty map is returned.
	 */
	private Map<String, Float> getWdwParamsFromActive(WDWStyle wdwStyle, DimensionType dimensionType){
		if(wdwStyle == null){
			NmrDPLog.proLogger().error(Messages.ApodizationProcess_emptyInputWdw);
			return null;
		}
		// A LinkedHashMap keeps put order, which fixes the order of the values in getParamsValue's
		// array.
		Map<String, Float> paraMap = new LinkedHashMap<String, Float>();
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dimensionType);
		switch (wdwStyle) {
		case EXP:
			String lbName = "lb" + dimFlag;
			Float lbValue = ParamSetUtils.getParamter(procActiveParams, lbName);
			if(lbValue != null){
				paraMap.put(lbName, lbValue);
				break;
			}
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailedfromActive, lbName));
			break;
		case GAUSS:
			String gfName = "gf" + dimFlag;
			Float gfValue = ParamSetUtils.getParamter(procActiveParams, gfName);
			String gfsName = "gfs" + dimFlag;
			Float gfsValue = ParamSetUtils.getParamter(procActiveParams, gfsName);
			if(gfValue != null && gfsValue != null){
				paraMap.put(gfName, gfValue);
				paraMap.put(gfsName, gfsValue);
				break;
			}
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailedfromActive, gfName + "/" + gfsName));
			break;
		case SINE:
		case COS:
		case SQU_COS:
		case SQU_SIN:
			String sbName = "sb" + dimFlag;
			Float sbValue = ParamSetUtils.getParamter(procActiveParams, sbName);
			String sbsName = "sbs" + dimFlag;
			Float sbsValue = ParamSetUtils.getParamter(procActiveParams, sbsName);
			if(sbValue != null && sbsValue != null){
				paraMap.put(sbName, sbValue);
				paraMap.put(sbsName, sbsValue);
				break;
			}
			NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailedfromActive, sbName + "/" + sbsName));
			break;
		default:
			break;
		}
		return paraMap;
	}
	
	/**
	 * Copies the map's values into an array in iteration order and returns null for a null or
	 * empty map.
	 */
	private float[] getParamsValue(Map<String, Float> paraMap){
		if(paraMap == null || paraMap.size() == 0){
			return null;
		}
		float[] paraValue = new float[paraMap.size()];
		int i = 0;
		for(Entry<String, Float> para:paraMap.entrySet()){
			paraValue[i] = para.getValue();
			i++;
		}
		return paraValue;
	}
	
	/**
	 * Writes each coefficient to the status parameter with the same name; a name missing from the
	 * status set is logged and skipped.
	 */
	private void setParamsToStatus(Map<String, Float> paraMap){
		if(paraMap == null){
			NmrDPLog.proLogger().error(Messages.ApodizationProcess_emptyInputParamsMap);
			return;
		}
		for(Entry<String, Float> para:paraMap.entrySet()){
			Parameter parameter = procStatusParams.getParameter(para.getKey());
			if(parameter != null){
				parameter.setValue(para.getValue());
			}else{
				NmrDPLog.proLogger().error(NLS.bind(Messages.ApodizationProcess_getFailedfromStatus, para.getKey()));
			}
		}
	}
}
