/*
 * Implements the automation commands that scripts call. Most calculation methods build a new
 * AutoDataProcess and hand it the processing bundle and Python command class names. They log to
 * both logs when the result is null or, for lists, empty, and still return that result.
 * optfrqoandsw is the main flow. It gets a new frqo and sw from Python, finds the target and
 * active experiments, and prepares the target workspace if needed. It writes the values into the
 * target's acquisition parameters, mirrors them into the status set, resets processing FID shift
 * points, saves, triggers auto-calibration and pushes the parameters to the expctrl OSGi service.
 * setLoadingSampleMode switches the external loading-sample mode only while the system is idle.
 */
package com.solrotra.nmr.automation.method;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutoDataProcess;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.IAutomationCommand;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class AutomationCommand implements IAutomationCommand {
	Logger logger = LoggerFactory.getLogger(AutomationCommand.class);

	/**
	 * Every failure throws ErrorException, and on a normal run the method returns true. The
	 * script-stop flag is checked twice: right after the Python calculation, and again after both
	 * experiments are found and before any file is touched. A stop request therefore aborts before
	 * the workspace is written.
	 */
	@WrapToScript
	@Override
	/**
	 * perform calibration of frequency offset, check and correct spectral width.
	 */
	public boolean optfrqoandsw(String inFile, String outFile) throws ErrorException {
		logger.info("start optfrqoandsw..");
		Map<String, String> params;
		params = optfrqosw();

		if (AutoExpManager.isScriptStop()) {
			logger.error("Python command optfrqoandsw is stopped.");
			throw new ErrorException("Python command optfrqoandsw is stopped.");
		}
		// A null map is how optfrqosw signals failure. On success the map is read by the keys
		// "frqo" and "sw".
		if (params == null) { // check result of python optfrqosw command
			logger.error("Failed to cal sw and frqo.");
			NMRLog.error(Messages.AutomationCommand_Failed_opt_frqo_sw);
			throw new ErrorException("Failed to cal sw and frqo.");
		}

		logger.debug("new frqo :" + params.get("frqo") + ", new sw :" + params.get("sw"));

		String targetnmrpath = outFile;
		// Both lookups use "/" as the second key, the same pair later passed to saveParameters and
		// to autoCalibrate.
		ExpData targetData = AutoExpManager.getInstance().searchExpByPath(targetnmrpath,
				"/");

		String activenmrpath = inFile;
		ExpData activeData = AutoExpManager.getInstance().searchExpByPath(activenmrpath,
				"/");

		if (targetData == null || activeData == null) {
			logger.error("Failed to get target nmr file path.");
			throw new ErrorException("Failed to get target nmr file path.");
		}

		if (AutoExpManager.isScriptStop()) {
			logger.error("Jython command optfrqoandsw is stopped.");
			throw new ErrorException("Python command optfrqoandsw is stopped.");
		}
		// Only editable, cancelled or submitted experiments get a workspace created here, and only
		// when the target path does not exist yet. Other statuses go on to the range check below.
		if (targetData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || targetData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED
				|| targetData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
			File nmrfile = new File(targetnmrpath);
			if (!nmrfile.exists()) {
				boolean createNmrfile = SubmitExpThread.GetInst().prepareExpWorkspace(targetData);

				if (!createNmrfile) {
					logger.error("Failed to prepare experiment workspace.");
					throw new ErrorException("Failed to prepare experiment workspace.");
				}
			}
		}

		// Any status numerically above EXP_STATUS_ACQUIRING is rejected, even if a workspace was
		// just prepared for it.
		if (targetData.getStatus() > IAutomationConstants.EXP_STATUS_ACQUIRING) {
			logger.error("The status of target nmr file is invalid.");
			throw new ErrorException("The status of target nmr file is invalid.");
		}

		// updateWs returns null only when no workspace can be loaded for the target path.
		WorkSpace ws = updateWs(targetnmrpath, params, activeData);

		if (ws == null) {
			logger.error("Failed to get workspace.");
			throw new ErrorException("Failed to get workspace.");
		}
		// params is replaced here by the workspace's acquisition list, so the later "swhz" lookup
		// reads the updated workspace, not the Python result.
		params = ws.getParameterSet("acqupara").getParalistMap();
		targetData.setParam(params);
		Map<String, Parameter> paramMaps = ws.getParameterSet("acqupara").getParaMap();
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		// Each acquisition parameter is copied into the acquisition status set. Missing names are
		// added as the Parameter object itself, and existing names only have their value
		// overwritten.
		for (String paraName : paramMaps.keySet()) {
			if (!acquStatusParaSet.contains(paraName)) {
				acquStatusParaSet.addParameter(paramMaps.get(paraName));
			} else {
				acquStatusParaSet.getParameter(paraName).setValue(paramMaps.get(paraName).getValue(), true, true);
			}
		}

		/* active and status processing parameters */
		Map<String, Parameter> procActParams = ws
				.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC).getParaMap();
		Map<String, Parameter> procStatusParams = ws
				.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC).getParaMap();

		// The FID shift and referred flag change only when the active processing set defines both
		// sfidp and referred. Both the active and the status processing sets receive the same
		// values.
		if (procActParams.containsKey("sfidp") && procActParams.containsKey("referred")) {
			// swhz must parse as an int, otherwise NumberFormatException propagates out of this
			// method.
			int swhz = Integer.parseInt(params.get("swhz"));
			// On the Q2 console version this fixed 31 is used and no dead time is read. Otherwise
			// the value comes from getShiftPoint and needs a Double "deadtime" acquisition
			// parameter.
			int shiftPoint = 31;
			if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				double deadTime = (Double) paramMaps.get("deadtime").getSingleValue();
				shiftPoint = getShiftPoint(swhz, deadTime);	
			}
			// set the FID shift points of the processing parameters
			procActParams.get("sfidp").setValue(shiftPoint, true, true);

			procStatusParams.get("sfidp").setValue(shiftPoint, true, true);

			// proc referred = false
			procActParams.get("referred").setValue("false", true, true);
			procStatusParams.get("referred").setValue("false", true, true);
		}

		// Only the acquisition status set is saved to disk here. The processing changes above are
		// set in memory with no separate save call in this method.
		if (!AutomationUtil.saveParameters(targetnmrpath, "/",
				acquStatusParaSet.getParaMap(), CommonStruct.ParaType.ACQU, CommonStruct.ParaStatus.STATUS)) {
			logger.error("failed to save acqu status parameters of " + targetnmrpath + "|/");
			throw new ErrorException(
					"failed to save acqu status parameters of " + targetnmrpath + "|/");
		}

		List<String> nmrDataID = new LinkedList<String>();
		nmrDataID.add(targetnmrpath);
		nmrDataID.add("/");

		// The identifier list follows the same order as the lookups: the path first, then "/".
		NmrListeners.getInstance().autoCalibrate(nmrDataID, true, true, false);

		// The string is built from the acquisition parameter map of the workspace, including the
		// new frqo and sw.
		String acquparams = AutomationUtil.getParaString(paramMaps);

		// A false result from the send is only logged inside sendUpdateExpParams, and this method
		// still returns true.
		sendUpdateExpParams(targetnmrpath, acquparams);
		return true;
	}

	/**
	 * Returns 32 whenever Sw.txt is missing, the algorithm service is absent, or the algorithm
	 * throws. Each of those cases is logged to both logs rather than thrown. Sw.txt is copied from
	 * the bundle's configure folder into the global config path on every call before it is read.
	 * swhz is narrowed to float for the algorithm call.
	 */
	public int getShiftPoint(double swhz, double deadTime) {
		File swInSystemPath = SystemPathManager.getGlobalConfigPath();
		ConfigFileManager.copyFileToSystemPath(this.getClass(), "/configure/Sw.txt", swInSystemPath.getAbsolutePath(),false);

		File swFile = new File(swInSystemPath, "Sw.txt");
		int shiftPoint = 32;

		if (swFile.exists() && swFile.isFile()) {
			try {
				IAlgorithm algorithm = Activator.getAlgorithm();
				if(algorithm == null){
					// A missing algorithm is turned into an exception so that it reaches the same
					// catch and fallback as a failed calculation.
					throw new Exception();
				}
				shiftPoint = algorithm.getShiftPoint((float) swhz, swFile, deadTime);

			} catch (Exception e) {
				logger.error("Failed to calculate shiftpoint.");
				NMRLog.error("Can't calculate FID shift points!");
			}
		} else {
			logger.error("Can not find file Sw.txt!");
			NMRLog.error("Can not find file Sw.txt!");
		}
		return shiftPoint;
	}

	@WrapToScript
	@Override
	public boolean ctrltemp(double temp) {
		return true;
	}

	/**
	 * Delegates to the Python optfrqosw command. The caller treats a null result as failure.
	 */
	private Map<String, String> optfrqosw() {
		Map<String, String> params = new AutoDataProcess().optfrqosw("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		return params;

	}

	@Override
	public List<Double> calB1Homogeneity() {
		// An empty list is logged the same way as null, and either is returned unchanged.
		List<Double> result = new AutoDataProcess().calB1Homogeneity("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calMinPulseWidthTime() {
		// A null result is logged to both the system and local logs and returned unchanged, the
		// same handling used by every Double-returning calculation below.
		Double result = new AutoDataProcess().calMinPulseWidthTime("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public List<Double> calPulseStability() {
		List<Double> result = new AutoDataProcess().calPulseStability("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calPhaseStability() {
		Double result = new AutoDataProcess().calPhaseStability("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calAccumulatingLinearity() {
		Double result = new AutoDataProcess().calAccumulatingLinearity("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calPowerLinearity() {
		Double result = new AutoDataProcess().calPowerLinearity("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	/**
	 * Looks up the expctrl service through the bundle's OSGi context and forwards the path and
	 * parameter string. It returns false, with a log entry, at each missing step. After getService
	 * has been called, every exit releases the reference with ungetService, whether the send
	 * succeeds or fails.
	 */
	private boolean sendUpdateExpParams(String targetnmrpath, String acquparams) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Failed to get OSGI context.");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			logger.error("Failed to get ServiceReference.");
			return false;
		}

		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);

		if (expService == null) {
			logger.error("Failed to get Service.");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		if (!expService.sendUpdateExpParams(targetnmrpath, acquparams)) {
			logger.error("Failed to send update experiment parameters to expctrl");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Loads the workspace for the path with an empty second key. The new frqo and sw go into
	 * channel 1 parameters (frqo1, sw1) when the active experiment references channel 1, and into
	 * frqo and sw when it references channel 2. Both can apply. Missing parameters are skipped. If
	 * neither flag is set, the workspace comes back unchanged.
	 */
	private WorkSpace updateWs(String nmrfilepath, Map<String, String> params, ExpData activeExpData) {
		WorkSpace ws;
		ws = AutomationUtil.getWorkSpace(nmrfilepath, "");
		if (ws == null) {
			return ws;
		}

		ParameterSet acquParaSet = ws.getParameterSet("acqupara");

		// apply the new frqo and sw to the channels the active experiment references
		if (activeExpData.isReference1()) {
			Parameter frqo1_para = acquParaSet.getParameter("frqo1");
			if (frqo1_para != null)
				frqo1_para.setValueWithJS(params.get("frqo"));
			Parameter sw1_para = acquParaSet.getParameter("sw1");
			if (sw1_para != null)
				sw1_para.setValueWithJS(params.get("sw"));
		}

		if (activeExpData.isReference2()) {
			Parameter frqo_para = acquParaSet.getParameter("frqo");
			if (frqo_para != null)
				frqo_para.setValueWithJS(params.get("frqo"));

			Parameter sw_para = acquParaSet.getParameter("sw");
			if (sw_para != null)
				sw_para.setValueWithJS(params.get("sw"));
		}

		return ws;
	}

	@Override
	public List<Double> calH1Pw90AndPower() {
		List<Double> result = new AutoDataProcess().calH1Pw90AndPower("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public List<Double> calF19Pw90AndPower() {
		List<Double> result = new AutoDataProcess().calF19Pw90AndPower("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public List<Double> calP31Pw90AndPower() {
		List<Double> result = new AutoDataProcess().calP31Pw90AndPower("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public List<Double> calC13Pw90AndPower() {
		List<Double> result = new AutoDataProcess().calC13Pw90AndPower("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public List<Double> calN15Pw90AndPower() {
		List<Double> result = new AutoDataProcess().calN15Pw90AndPower("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null || result.isEmpty()) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calH1Decoupling90Power() {
		Double result = new AutoDataProcess().calH1Decoupling90Power("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calC13Decoupling90Power() {
		Double result = new AutoDataProcess().calC13Decoupling90Power("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double calN15Decoupling90Power() {
		Double result = new AutoDataProcess().calN15Decoupling90Power("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double gradientStrengthCalibration() {
		Double result = new AutoDataProcess().gradientStrengthCalibration("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double gradientStrengthRecoveryTime() {
		Double result = new AutoDataProcess().gradientStrengthRecoveryTime("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double highTemperatureCalibration() {
		Double result = new AutoDataProcess().highTemperatureCalibration("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public Double lowTemperatureCalibration() {
		Double result = new AutoDataProcess().lowTemperatureCalibration("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public List<Double> waterSuppression() {
		// Only null is logged here; an empty list is returned without a log entry, unlike the
		// other list-returning calculations.
		List<Double> result = new AutoDataProcess().waterSuppression("com.solrotra.nmr.process.common",
				"com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand");
		if (result == null) {
			NMRLog.error("The spectrogram data does not meet the requirements!");
			logger.error("The spectrogram data does not meet the requirements!");
		}
		return result;
	}

	@Override
	public void importOtherVersionAutomaitonUser(String dbPath) {
		logger.info("Other SSJ version path :" + dbPath);
		// An empty path skips the import and leaves only the log line.
		if (!dbPath.isEmpty()) {
			AutomationDBUtil.importOtherVersionUser(dbPath);
		}
	}

	/**
	 * Runs only when the system status equals 1 and automation is not running. Otherwise it logs
	 * the idle-only message to the local log and the UI log and changes nothing. The flag is
	 * stored both in the database general config and in AutomationConfig before the socket is
	 * switched.
	 */
	@WrapToScript
	@Override
	/**
	 * set loading sample mode, the external control socket is started or stopped according to flag
	 */
	public void setLoadingSampleMode(boolean flag) {
		if (SysStatus.getInstance().getCurrStatus() == 1 && !AutomationUtil.isRunning()) {
			// The stop flag is the inverse of the mode flag: turning the mode off stops the
			// loading-sample accept thread.
			if (flag == false) {
				AutoExpManager.getInstance().setStopAcceptLoadingSampleThread(true);
			} else {
				AutoExpManager.getInstance().setStopAcceptLoadingSampleThread(false);
			}
			logger.info("change 'Initial position of autosampler' to " + flag);
			AutomationDBUtil.setGeneralConfig("useplaceandtakeoutsamplemode",
					String.valueOf(flag));
			AutomationConfig.GetInstance().setExtLoadingSampleMode(flag);
			// The loading, unloading, sample-position and plot-running flags are reset only when
			// the socket start or stop reports success. On failure the mode flag is still
			// persisted, but those flags keep their previous values.
			if (AutoExpManager.getInstance().startOrStopExtCtrlSocket(flag)) {
				AutoExpManager.getInstance().setLoadingSampleDone(false);
				AutoExpManager.getInstance().setUnloadingSampleDone(false);
				AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
				AutoExpManager.getInstance().setHasSampleInPositionOfEject(false);
				AutoExpManager.getInstance().setHasSampleInPositionOfInject(false);
				AutomationConfig.GetInstance().setPlotRunning(false);
			}
		} else {
			logger.error(Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
			UILogs.error(Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
		}
	}

}
