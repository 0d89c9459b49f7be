/*
 * Runs an ordered list of named processing steps over workspace data to turn an FID into a
 * spectrum. Each name in exeAlgNames is matched to a loaded extension bean. Its process gets the
 * three parameter sets and a dimension type, then runs, and its output feeds the next step.
 * executeFor1Dim runs the list for one dimension, executeFor2Dim runs it once per dimension on the
 * same data, and specConverter can then switch the spectrum to an absolute or power display. Both
 * execute methods read from the workspace, so they need the constructor that takes one.
 */
package com.solrotra.nmr.process.common.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.SpectrumConverter;
import com.solrotra.nmr.process.custom.extensions.beans.ProcessAlgorithmBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;

import java.util.List;

import org.eclipse.osgi.util.NLS;

public class FTCompositeProcess {
	
	/**
	 * Order matters, because each step takes the previous step's output. A name with no matching
	 * extension is skipped, and the rest still run.
	 */
	public static final String[] FT_NAME = new String[] {
		"datarestruct", "linearprediction","fillzero","firstpoint",
		"groupdelay", "fft", "reverse"};
	public static final String[] WFT_NAME = new String[] {
		"datarestruct", "linearprediction", "windowfunction","fillzero","firstpoint",
		"groupdelay", "fft", "reverse"};

	public static final String[] WFTPH_NAME = new String[] {
			"datarestruct", "linearprediction", "windowfunction","fillzero","firstpoint",
			"groupdelay", "fft", "reverse", "autophase" };
	public static final String[] FMP_NAME = new String[] {
			"datarestruct", "linearprediction","fillzero","firstpoint",
			"groupdelay", "fft", "reverse", "manualphase" };
	public static final String[] WFMP_NAME = new String[] {
			"datarestruct",	"linearprediction", "windowfunction","firstpoint", "fillzero",
			"groupdelay", "fft", "reverse", "manualphase" };
	
	private WorkSpace workspace;
	/**
	 * Defaults to FT_NAME. The setter stores the given array as is, so later changes to that array
	 * change the steps run.
	 */
	private String[] exeAlgNames = FT_NAME;

	/**
	 * Constructor for codes to use this executor.
	 */
	public FTCompositeProcess() {
		
	}
	
	/**
	 * Constructor for UI layer of WNMR system.
	 * @param workspace
	 */
	public FTCompositeProcess(WorkSpace workspace) {
		this.workspace = workspace;
	}
	
	public String[] getExeAlgNames() {
		return exeAlgNames;
	}

	public void setExeAlgNames(String[] exeAlgNames) {
		this.exeAlgNames = exeAlgNames;
	}
	
	/**
	 * Processes the first dimension, then the second, on the same data. The second pass takes the
	 * output of the first. A pass runs only if that dimension's np is greater than 1. Returns null
	 * after logging when data or parameters are missing, when si fails the FFT check, when any
	 * step throws, or when the steps yield no spectrum.
	 */
	public SpectrumData executeFor2Dim(CommonStruct.DimensionType dType1, CommonStruct.DimensionType dType2) {
		// Extensions are loaded afresh on every call.
		NmrDPLog.proLogger().debug("FtCompositeProcess start.");

		List<ProcessAlgorithmBean> algBeans = ProcessAlgorithmProvider
		.getInstance().loadExtensions();
		FidData data = this.workspace.getFidData();
		ParameterSet activeProc = this.workspace
				.getParameterSet("procpara");
		ParameterSet statusProc = this.workspace
				.getParameterSet("procparas");
		ParameterSet statusAcqu = this.workspace
				.getParameterSet("acquparas");
		if (data == null) {
			NmrDPLog.doubleProError(Messages.FTCompositeProcess_getFidFailed);
			return null;
		}
		if (activeProc == null 
				|| statusProc == null
				|| statusAcqu == null) {
			NmrDPLog.doubleProError(Messages.FTCompositeProcess_getParamsFailed);
			return null;
		}
		int currChannel = this.workspace.getCurrchannel();
		String acquAppend = ParameterManager.getSpecialAcquName(currChannel, dType1);
		String acquAppend1 = ParameterManager.getSpecialAcquName(currChannel, dType2);
		// np is read from the acquisition status set under a name with a channel-and-dimension
		// suffix, while si below is read from the active processing set with a dimension flag.
		Integer np = ParamSetUtils.getIntParamter(statusAcqu, "np" + acquAppend);
		if (np == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam,
					"np" + acquAppend));
			return null;
		}
		Integer np1 = ParamSetUtils.getIntParamter(statusAcqu, "np" + acquAppend1);
		if (np1 == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam,
					"np" + acquAppend1));
			return null;
		}
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dType1);
		String dimFlag1 = WNMRParaName.getParaNameFlagByDim(dType2);
		Integer si = ParamSetUtils.getIntParamter(activeProc, "si" + dimFlag);
		if (si == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam,
					"si" + dimFlag));
			return null;
		}
		Integer si1 = ParamSetUtils.getIntParamter(activeProc, "si" + dimFlag1);
		if (si1 == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam,
					"si" + dimFlag1));
			return null;
		}
		
		CommonStruct.Dimension dim = this.workspace.getDimension();
		// When the si check fails this returns null without logging anything itself.
		if (!FFTUtils.checkSiForFFT(si, si1, dim)) {
			return null;
		}
		
		AbstractFidSpectrumData fd = null;
		String processName = "";
		
		try {
			// The steps run on a clone, not on the workspace's FID object.
			fd = data.clone();
			// A dimension with np of 1 or less is skipped. If both are skipped, fd stays the FID
			// clone and the SpectrumData check below returns null.
			if (np > 1) {
				for(String exeAlgName : exeAlgNames) {
					// Tracked so the catch below can say which step failed.
					processName = exeAlgName;
					ProcessAlgorithmBean processAlgorithmBean = getProcessAlgorithmBean(algBeans, exeAlgName);
					if(processAlgorithmBean != null) {
						AbstractNmrProcess process = processAlgorithmBean.getProcess();
						process.setParams(activeProc, statusProc, statusAcqu);
						// Each step gets this pass's dimension type right before it runs; the
						// second pass sets dType2 on the same named steps.
						process.setDimensionType(dType1);
						fd = process.execute(fd);
					}
				}
			} 
			if (np1 > 1){
				for(String exeAlgName : exeAlgNames) {
					processName = exeAlgName;
					ProcessAlgorithmBean processAlgorithmBean = getProcessAlgorithmBean(algBeans, exeAlgName);
					if(processAlgorithmBean != null) {
						AbstractNmrProcess process = processAlgorithmBean.getProcess();
						process.setParams(activeProc, statusProc, statusAcqu);
						process.setDimensionType(dType2);
						fd = process.execute(fd);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			NmrDPLog.proLogger().error("Fid cloning failed.");
			return null;
		} catch (Exception e) {
			NmrDPLog.doubleProError(processName + " failed." + e.getMessage());
			return null;
		}
		
		// A list without the fft step, or with no fft extension loaded, ends here.
		if (!(fd instanceof SpectrumData)) {
			NmrDPLog.proLogger().error("No spectrum data was produced.");
			return null;
		}
		return (SpectrumData)fd;
	}

	private ProcessAlgorithmBean getProcessAlgorithmBean(
			List<ProcessAlgorithmBean> procBeans, String processName) {
		// With an empty extension list every step logs this error and is skipped.
		if(procBeans == null || procBeans.isEmpty() || processName.isEmpty()) {
			NmrDPLog.proLogger().error("Input is invalid!");
			return null;
		}
		
		for(ProcessAlgorithmBean bean : procBeans) {
			// Names are compared exactly, and the first bean with a matching name wins.
			if(bean.getName().equals(processName)) {
				return bean;
			}
		}
		
		NmrDPLog.proLogger().error("Get processbean for " + processName + "failed!");
		return null;
	}

	/**
	 * Runs exeAlgNames for one dimension. D1 starts from a clone of the workspace FID; any other
	 * dimension starts from the workspace's current SpectrumData object itself, so steps that
	 * change data in place change that spectrum. Returns null after logging on a bad dimension,
	 * missing parameters, failed si check or any step exception.
	 */
	public AbstractFidSpectrumData executeFor1Dim(CommonStruct.DimensionType dimType) {
		NmrDPLog.proLogger().debug("FtCompositeProcess For One Dim start.");
		AbstractFidSpectrumData data = null;

		List<ProcessAlgorithmBean> algBeans = ProcessAlgorithmProvider
		.getInstance().loadExtensions();
		CommonStruct.Dimension dimension = this.workspace.getDimension();
		// A dimType whose ordinal is greater than the workspace dimension's ordinal is rejected.
		if (dimension == null 
				|| dimType.ordinal() > dimension.ordinal()) {
			NmrDPLog.doubleProError(Messages.FTCompositeProcess_errorDim);
			return null;
		}
		ParameterSet activeProc = this.workspace
				.getParameterSet("procpara");
		ParameterSet statusProc = this.workspace
				.getParameterSet("procparas");
		ParameterSet statusAcqu = this.workspace
				.getParameterSet("acquparas");
		int currChannel = this.workspace.getCurrchannel();
		String acquAppend = ParameterManager.getSpecialAcquName(currChannel, dimType);
		Integer np = ParamSetUtils.getIntParamter(statusAcqu, "np" + acquAppend);
		if (np == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam,
					"np" + acquAppend));
			return null;
		}
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dimType);
		Integer si = ParamSetUtils.getIntParamter(activeProc, "si" + dimFlag);
		if (si == null) {
			NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam,
					"si" + dimFlag));
			return null;
		}
		
		if (!FFTUtils.checkSiForFFT(si, dimension)) {
			return null;
		}
		
		try {
			if (dimType == CommonStruct.DimensionType.D1) {
				FidData fidData = this.workspace.getFidData();
				if (fidData == null) {
					NmrDPLog.doubleProError(Messages.FTCompositeProcess_getFidFailed);
					return null;
				}
				data = fidData.clone();
			} else {
				SpectrumData specData = this.workspace.getSpectrumData();
				if(specData == null) {
					NmrDPLog.doubleProError(Messages.noSpec);
					return null;
				}
				data = specData;
			}
			// With np of 1 or less no step runs, and the starting data is returned as it is.
			// Unlike executeFor2Dim, the result is not checked to be a SpectrumData.
			if (np > 1) {
				for(String exeAlgName : exeAlgNames) {
					ProcessAlgorithmBean processAlgorithmBean = getProcessAlgorithmBean(algBeans, exeAlgName);
					if(processAlgorithmBean != null) {
						AbstractNmrProcess process = processAlgorithmBean.getProcess();
						process.setParams(activeProc, statusProc, statusAcqu);
						process.setDimensionType(dimType);
						data = process.execute(data);
					}
				}
			} 
		} catch (ClassNotFoundException e) {
			NmrDPLog.proLogger().error("Fid cloning failed.");
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
			e.printStackTrace();
			return null;
		}

		return data;
	}
	
	/**
	 * Replaces the spectrum with an absolute or power version when procparas holds a specstyle
	 * equal to ABSOLUTE or POWER, using the processing dimension. A missing specstyle or any other
	 * value returns the input unchanged. The value is cast to String.
	 */
	public SpectrumData specConverter(SpectrumData newSpec) {		
		// defined style 
		ParameterSet statusProc = this.workspace
		.getParameterSet("procparas");
		if (statusProc.contains("specstyle")) {
			String specstyle = (String) statusProc.getParameter("specstyle").getValue();
			if (specstyle.equals(ShowStyleParamsUtil.ABSOLUTE)) {
				newSpec = new SpectrumConverter(newSpec, this.workspace.getDimension(CommonStruct.ParaType.PROC))
						.convertToAbsolute();
			} else if (specstyle.equals(ShowStyleParamsUtil.POWER)) {
				newSpec = new SpectrumConverter(newSpec, this.workspace.getDimension(CommonStruct.ParaType.PROC))
						.convertToPower();
			}
		}
		return newSpec;
	}
}
