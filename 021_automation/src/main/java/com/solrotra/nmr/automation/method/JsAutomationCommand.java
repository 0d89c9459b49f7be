/*
 * Exposes automation commands to scripts through EASE's WrapToScript, mostly as thin wrappers over
 * AutoDataProcess. Most calculation commands run the same sequence: require an active workspace,
 * get the ICommonCmd service, point it at the active data set's file, then call AutoDataProcess
 * with a fixed project and module name. optfrqoandsw is the longest path: it gets frqo and sw,
 * writes them into a target experiment's acquisition parameters, mirrors those into the status set
 * and saves them, then triggers calibration and pushes the parameters to the experiment-control
 * service. Shared state lives outside this class, in the AutoExpManager, NmrDataCenter,
 * AutomationConfig and SysStatus singletons. The remaining commands export the experiment history
 * to Excel through an SWT dialog, import users from a database path, and switch the external
 * sample-loading mode.
 */
package com.solrotra.nmr.automation.method;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutoDataProcess;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.IAutomationCommand;
import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class JsAutomationCommand implements IAutomationCommand{
	/**
	 * Class-scoped logger, used for nearly every message in this class.
	 */
	Logger logger = LoggerFactory.getLogger(JsAutomationCommand.class);
	/**
	 * A second logger fetched by the plain name "automation" rather than by class.
	 */
	Logger autoLog = LoggerFactory.getLogger( "automation");
	public JsAutomationCommand() {
		
	}
	
	

	
	/**
	 * Copies the computed frqo and sw from the experiment at inFile into the experiment at
	 * outFile; both are looked up with data-set path "/". inFile only supplies the
	 * reference-channel flags, and outFile receives and saves the parameters. The method either
	 * returns true or throws ErrorException, so callers never see false; stop requests, lookup
	 * failures, bad status, workspace and save failures all throw.
	 */
	@WrapToScript
	@Override
	public boolean optfrqoandsw(String inFile, String outFile) throws ErrorException {
		logger.info("start optfrqoandsw..");
		// The calculation runs before any path check, so the stop check right after it catches a
		// stop requested while the calculation was running.
		Map<String,String> params=optfrqosw();
		if(AutoExpManager.isScriptStop()){
			logger.error("Python command optfrqoandsw is stopped.");
			throw new ErrorException("Python command optfrqoandsw is stopped.");
		}
		// A null map means the data-processing side could not produce frqo and sw; this is also
		// reported to the user log through the localized message.
		if(params == null) {
			logger.error("Failed to cal sw and frqo.");
			NMRLog.error(Messages.AutomationCommand_Failed_opt_frqo_sw);
			throw new ErrorException("Failed to cal sw and frqo.");
		}
		logger.debug("new frqo :" + params.get("frqo") + ", new sw :"+ params.get("sw"));
		
		String targetnmrpath = outFile;
		ExpData targetData = AutoExpManager.getInstance().searchExpByPath(targetnmrpath, "/");
		
		String activenmrpath = inFile;
		ExpData activeData = AutoExpManager.getInstance().searchExpByPath(activenmrpath, "/");
		// Both experiments are required. The active one decides which parameter names updateWs
		// writes, and the target one is the one that gets updated.
		if(targetData == null || activeData == null) {
			logger.error("Failed to get target nmr file path.");
			throw new ErrorException("Failed to get target nmr file path.");
		}
		// Second stop check, after the experiment lookups and before anything touches the disk.
		if(AutoExpManager.isScriptStop()){
			logger.error("Jython command optfrqoandsw is stopped.");
			throw new ErrorException("Python command optfrqoandsw is stopped.");
		}
		// For editable, cancelled or submitted experiments the data directory may not exist yet.
		// It is created through prepareExpWorkspace so that updateWs can load a workspace from it;
		// other statuses skip this step.
		if(targetData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE ||targetData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED ||targetData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
			File nmrfile = new File(targetnmrpath);
			if(!nmrfile.exists()) {
				boolean createNmrfile = SubmitExpThread.GetInst().prepareExpWorkspace(targetData);
				if(!createNmrfile) {
					logger.error("Failed to prepare experiment workspace.");
					throw new ErrorException("Failed to prepare experiment workspace.");
				}
			}
		}
		// Rejects every status code numerically above EXP_STATUS_ACQUIRING, so the check depends
		// on how the status constants are ordered. It runs after the directory preparation above.
		if(targetData.getStatus() > IAutomationConstants.EXP_STATUS_ACQUIRING) {
			logger.error("The status of target nmr file is invalid.");
			throw new ErrorException("The status of target nmr file is invalid.");
		}
		// updateWs loads the target workspace from disk and writes frqo and sw into its acqupara
		// set; null means the workspace could not be loaded.
		WorkSpace ws = updateWs(targetnmrpath, params, activeData);
		if(ws == null) {
			logger.error("Failed to get workspace.");
			throw new ErrorException("Failed to get workspace.");
		}
		// params is reassigned here. From this point it holds the full acqupara name-to-value map,
		// not just frqo and sw, which is why "swhz" can be read from it below.
		params = ws.getParameterSet("acqupara").getParalistMap();
		targetData.setParam(params);
		
		Map<String, Parameter> paramMaps=ws.getParameterSet("acqupara").getParaMap();

		// Mirrors acqupara into the "acquparas" status set. Names the status set lacks are added
		// with the acqupara Parameter, and names it already has get their value overwritten, so
		// after the loop every acqupara name exists there.
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		for(String paraName: paramMaps.keySet()) {
			if(!acquStatusParaSet.contains(paraName)) {
				acquStatusParaSet.addParameter(paramMaps.get(paraName));
			}else {
				acquStatusParaSet.getParameter(paraName).setValue(paramMaps.get(paraName).getValue(), true, true);
			}
		}

		// Active and status processing parameter maps; both get the same sfidp and referred values
		// below.
		Map<String, Parameter> procActParams = ws.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC).getParaMap();
		Map<String, Parameter> procStatusParams = ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC).getParaMap();
		
		// The adjustment runs only when the active set has both sfidp and referred; the status map
		// is then expected to hold the same two names.
		if(procActParams.containsKey("sfidp") && procActParams.containsKey("referred")) {
			// swhz must be an integer string here: Integer.parseInt throws NumberFormatException
			// on, say, "5000.5", and this method does not catch it.
			int swhz = Integer.parseInt(params.get("swhz"));
			// A Q2 console keeps the fixed 31. Any other console asks getShiftPoint, which needs a
			// Double "deadtime" in acqupara and falls back to 32 on failure.
			int shiftPoint = 31;
			if(!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				double deadTime = (Double) paramMaps.get("deadtime").getSingleValue();
				shiftPoint = getShiftPoint(swhz, deadTime);
			}
			// The same shift value goes to both the active and the status set so they stay in
			// step.
			procActParams.get("sfidp").setValue(shiftPoint, true, true);
			procStatusParams.get("sfidp").setValue(shiftPoint, true, true);
			
			// referred is stored as the string "false", not a Boolean.
			procActParams.get("referred").setValue("false", true, true);
			procStatusParams.get("referred").setValue("false", true, true);
		}
					
		// Only the acquisition status set is written to disk here, as type ACQU with status
		// STATUS, under file path targetnmrpath and data-set path "/".
		if(!AutomationUtil.saveParameters(targetnmrpath, "/", acquStatusParaSet.getParaMap(), CommonStruct.ParaType.ACQU, CommonStruct.ParaStatus.STATUS)) {
			logger.error("failed to save acqu status parameters of " + targetnmrpath + "|/");
			throw new ErrorException("failed to save acqu status parameters of " + targetnmrpath + "|/");
		}

		// The data ID is the two-element list [file path, data-set path], matching the "/"
		// data-set path used for the lookups above.
		List<String> nmrDataID = new LinkedList<>();
		nmrDataID.add(targetnmrpath);
		nmrDataID.add("/");
		NmrListeners.getInstance().autoCalibrate(nmrDataID ,true,true,false);

		// The acqupara map is turned into one string and sent to the experiment-control service.
		// The boolean that comes back does not change the return value; a failure only shows in
		// the log.
		String acquparams = AutomationUtil.getParaString(paramMaps);
		sendUpdateExpParams(targetnmrpath, acquparams);
		return true;
	}
	
	/**
	 * Copies configure/Sw.txt from the bundle into the global config directory, then hands swhz
	 * (as float), the file and deadTime to the IAlgorithm service. It returns 32 when the file is
	 * missing or not a regular file, when no algorithm service is registered, or when the
	 * algorithm throws. For example, with no Sw.txt present the result is 32 without the algorithm
	 * being called.
	 */
	public int getShiftPoint(double swhz, double deadTime) {
		File swInSystemPath = SystemPathManager.getGlobalConfigPath();
		ConfigFileManager.copyFileToSystemPath(getClass(), "/configure/Sw.txt", swInSystemPath.getAbsolutePath(), false);
		File swFile = new File(swInSystemPath, "Sw.txt");
		int shiftPoint = 32;
		if(!swFile.exists() || !swFile.isFile()) {
			logger.error("Can not find file Sw.txt!");
			NMRLog.error("Can not find file Sw.txt!");
			return shiftPoint;
		}
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			// A missing service is turned into an exception so that it reaches the same catch
			// block and keeps the default of 32.
			if(algorithm == null) {
				throw new Exception();
			}
			shiftPoint = algorithm.getShiftPoint((float)swhz, swFile, deadTime);
		} catch (Exception e) {
			logger.error("Failed to calculate shiftpoint.");
			NMRLog.error("Can't calculate FID shift points!");
		}
		return shiftPoint;
	}
	
	/**
	 * Accepts any temperature and always returns true; temp is not used.
	 */
	@WrapToScript
	@Override
	public boolean ctrltemp(double temp) {		
		return true;
	}
	
	/**
	 * Gets frqo and sw from AutoDataProcess using the fixed project and module names. The caller
	 * reads the "frqo" and "sw" keys and treats null as failure.
	 */
	private Map<String,String> optfrqosw(){
		AutoDataProcess DPC = new AutoDataProcess();
		String projName = "com.solrotra.nmr.process.common";
		String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
		Map<String,String>  params=DPC.optfrqosw(projName,modulesName);
		
		return params;
	}
		
	/**
	 * Template for the calculation commands below. It returns null when there is no active
	 * workspace, when ICommonCmd is not registered, or when any exception occurs (only its stack
	 * trace is printed). Otherwise it returns AutoDataProcess's result, and a null or empty list
	 * is logged to both logs but still returned.
	 */
	@WrapToScript
	@Override
	public List<Double> calB1Homogeneity()
	{ 	
		try {
			// ws serves only as the check that something is active; the file path itself comes
			// from the active data-set ID.
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			// Points the common command service at the active data file before the calculation is
			// delegated.
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>  result=DPC.calB1Homogeneity(projName,modulesName);
			// A bad result is logged, not turned into an exception, so scripts must check for null
			// or an empty list themselves.
			if(result == null || result.isEmpty()){
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
			
	}
	
	/**
	 * Same sequence as calB1Homogeneity but returns a single Double, so only null is reported as
	 * unusable spectrum data.
	 */
	@WrapToScript
	@Override
	public Double calMinPulseWidthTime() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calMinPulseWidthTime(projName,modulesName);
			if(null==result)
			{ 
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
			
	}
	
	/**
	 * List-valued like calB1Homogeneity; both a null and an empty list are logged before being
	 * returned.
	 */
	@WrapToScript
	@Override 
	public List<Double> calPulseStability()
	{

		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.calPulseStability(projName,modulesName);
			if(null==result || result.isEmpty())
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Single-value variant. Null comes back both for a missing workspace or service and for a
	 * failed calculation, and only the last case writes the spectrum message.
	 */
	@WrapToScript
	@Override
	public Double calPhaseStability()
	{
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calPhaseStability(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!"); 
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Single-value variant delegating to calAccumulatingLinearity; the missing-service case is
	 * logged only to the class logger, not to NMRLog.
	 */
	@WrapToScript
	@Override
	public Double calAccumulatingLinearity() {
	
		
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calAccumulatingLinearity(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Single-value variant delegating to calPowerLinearity, with the same null paths as
	 * calAccumulatingLinearity.
	 */
	@WrapToScript

	@Override
	public Double calPowerLinearity()
	{
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calPowerLinearity(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Looks up IExpCtrlInterf in the OSGi registry for a single call. Once getService has been
	 * called, every path releases the reference with ungetService, whether the service was null,
	 * the send failed, or it succeeded. It returns false if there is no bundle context, no
	 * reference, no service, or the send reports failure.
	 */
	private boolean sendUpdateExpParams(String targetnmrpath, String acquparams){
		
		if(Activator.getOsgiContext()==null) {
			logger.error("Failed to get OSGI context.");
			return false;
		}
		// The reference is found by interface name and cast from the raw ServiceReference type.
		ServiceReference ref= (ServiceReference) Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("Failed to get ServiceReference.");
			return false;
		}
		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext()
				.getService(ref);

		// getService can still return null even with a valid reference, so the reference is
		// released before returning.
		if (expService == null){
			logger.error("Failed to get Service.");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if(!expService.sendUpdateExpParams(targetnmrpath, acquparams)){
			logger.error("Failed to send update experiment parameters to expctrl");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Writes the calculated frqo and sw into the acquisition parameters of the
	 * workspace, depending on which reference channels the active experiment uses.
	 * 
	 * @param nmrfilepath
	 * @param params
	 * @param activeExpData
	 * @return the updated workspace, or null if it could not be loaded
	 */

	private WorkSpace updateWs(String nmrfilepath, Map<String,String> params, ExpData activeExpData) {
		
		// Loads the workspace with data-set path "", unlike the "/" used by optfrqoandsw for its
		// lookups.
		WorkSpace ws = AutomationUtil.getWorkSpace(nmrfilepath, "");
		if(ws == null) {
			return ws;
		}
		
		ParameterSet acquParaSet = ws.getParameterSet("acqupara");
		
		// The active experiment's flags choose the target names: reference1 writes frqo1 and sw1,
		// reference2 writes frqo and sw. Both can apply in one call, and if neither is set the
		// workspace comes back unchanged. A parameter that the set does not contain is skipped
		// silently.
		if(activeExpData.isReference1()) {
			Parameter frqo1_para = acquParaSet.getParameter("frqo1");
			if(frqo1_para != null){
				frqo1_para.setValueWithJS(params.get("frqo"));
			}
			Parameter sw1_para = acquParaSet.getParameter("sw1");
			if(sw1_para != null) {
				sw1_para.setValueWithJS(params.get("sw"));
			}
		}
		if(activeExpData.isReference2()) {
			Parameter frqo_para = acquParaSet.getParameter("frqo");
			if(frqo_para != null) {
				frqo_para.setValueWithJS(params.get("frqo"));
			}

			Parameter sw_para = acquParaSet.getParameter("sw");
			if(sw_para != null) {
				sw_para.setValueWithJS(params.get("sw"));
			}
		}
		
		return ws;
	}
	
	/**
	 * List-valued wrapper for calH1Pw90AndPower with the calB1Homogeneity sequence; null or empty
	 * results are logged.
	 */
	@WrapToScript
	@Override
	public List<Double> calH1Pw90AndPower() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.calH1Pw90AndPower(projName,modulesName);

			if(result == null || result.isEmpty())
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same list-valued sequence for calF19Pw90AndPower.
	 */
	@WrapToScript
	@Override
	public List<Double> calF19Pw90AndPower() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.calF19Pw90AndPower(projName,modulesName);
			if(result == null || result.isEmpty())
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same list-valued sequence for calP31Pw90AndPower.
	 */
	@WrapToScript
	@Override
	public List<Double> calP31Pw90AndPower() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.calP31Pw90AndPower(projName,modulesName);
			if(result == null || result.isEmpty())
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same list-valued sequence for calC13Pw90AndPower.
	 */
	@WrapToScript
	@Override
	public List<Double> calC13Pw90AndPower() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.calC13Pw90AndPower(projName,modulesName);
			if(result == null || result.isEmpty())
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same list-valued sequence for calN15Pw90AndPower.
	 */
	@WrapToScript
	@Override
	public List<Double> calN15Pw90AndPower() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.calN15Pw90AndPower(projName,modulesName);
			if(result == null || result.isEmpty())
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Single-value wrapper for calH1Decoupling90Power; only a null result is reported.
	 */
	@WrapToScript
	@Override
	public Double calH1Decoupling90Power()
	{
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calH1Decoupling90Power(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Single-value wrapper for calC13Decoupling90Power, same null handling.
	 */
	@WrapToScript
	@Override
	public Double calC13Decoupling90Power()
	{
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calC13Decoupling90Power(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Single-value wrapper for calN15Decoupling90Power, same null handling.
	 */
	@WrapToScript
	@Override
	public Double calN15Decoupling90Power()
	{
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.calN15Decoupling90Power(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Single-value wrapper for gradientStrengthCalibration, same null handling.
	 */
	@Override
	@WrapToScript
	public Double gradientStrengthCalibration() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.gradientStrengthCalibration(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Single-value wrapper for gradientStrengthRecoveryTime, same null handling.
	 */
	@Override
	@WrapToScript
	public Double gradientStrengthRecoveryTime() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.gradientStrengthRecoveryTime(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Single-value wrapper for highTemperatureCalibration, same null handling.
	 */
	@Override
	@WrapToScript
	public Double highTemperatureCalibration() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.highTemperatureCalibration(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Single-value wrapper for lowTemperatureCalibration, same null handling.
	 */
	@Override
	@WrapToScript
	public Double lowTemperatureCalibration() {
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}

			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			Double   result = DPC.lowTemperatureCalibration(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * List-valued wrapper for waterSuppression, but unlike the other list commands only null is
	 * logged; an empty list is returned without a message.
	 */
	@Override
	@WrapToScript
	public List<Double> waterSuppression() {		
		try {
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(null==ws)
			{
				return null;
			}
			NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
			ICommonCmd cmd=Activator.getCommand(ICommonCmd.class);
			if(cmd==null) {
				logger.error("Failed to get service.");
				return null;
			}
			cmd.setWs(id.filePath);
			AutoDataProcess DPC = new AutoDataProcess();
			String projName = "com.solrotra.nmr.process.common";
			String modulesName = "com.solrotra.nmr.process.common.pythoncommands.PyDataProcessCommand";
			List<Double>   result = DPC.waterSuppression(projName,modulesName);
			if(null==result)
			{
				NMRLog.error("The spectrogram data does not meet the requirements!");
				logger.error("The spectrogram data does not meet the requirements!");
			}
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Schedules the export on the SWT UI thread with asyncExec and returns at once, so a script
	 * calling it cannot wait for the dialog or the file. The dialog starts in the data path under
	 * automation/history/spinstudioj/<current year>; the records are read from whatever folder the
	 * user picks and written back into that same folder.
	 */
	@WrapToScript
	public void exportExpHistory() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				// Display.getCurrent() has a display here because run executes on the UI thread.
				DirectoryDialog dia_Open = new DirectoryDialog(Display
						.getCurrent().getActiveShell());

				LocalDate localDate = LocalDate.now();
				int year = localDate.getYear();
				String path = SystemPathManager.getDataPath().getAbsolutePath() + "/automation/history/spinstudioj/" + year;			
				File filepath = new File(path);
				// The default year folder is created so the dialog has an existing directory to
				// open in.
				if (filepath.exists() == false) {
					filepath.mkdirs();
				}
				dia_Open.setFilterPath(path);
				dia_Open.setMessage("The default directory is '" + path
						+ "' and the exported files are also in this directory!");
				// open returns null when the user cancels, which ends the export with nothing
				// written.
				String dir = dia_Open.open();
				if (dir == null) {
					return;
				}
				logger.info("export path:" + dir);

				List<ExpRecord> records = AutomationFileUtil.readExpHistoryRecordsFromFolder(dir);
				// A null or empty record list stops the export and no workbook is created.
				if(records == null || records.isEmpty()){
					logger.error("Failed to read automation experiment records!");
					NMRLog.error("Failed to read automation experiment records!");
					return;
				}

				String filename = "records";
				String targetPath = dir + "/" + filename + ".xlsx";
				File targetFile = new File(targetPath);
				// Picks the first free name. If records.xlsx and records1.xlsx exist, the loop
				// stops at records2.xlsx. If records1 through records999 all exist, targetPath is
				// left at records999.xlsx even though that file exists.
				if(targetFile.exists()){
					for(int i=1;i<1000;i++){
						String newFileName = filename + i;
						targetPath = dir + "/" + newFileName + ".xlsx";
						if(!new File(targetPath).exists()){
							break;
						}
					}
				}

				logger.info("target path =" + targetPath);
				
				AutomationFileUtil.exportExpList2Excel(targetPath, records);

			}
		});
	}

	/**
	 * Passes dbPath straight to AutomationDBUtil with no checks here.
	 */
	@WrapToScript
	@Override
	public void importOtherVersionAutomaitonUser(String dbPath) {
		AutomationDBUtil.importOtherVersionUser(dbPath);
	}

	/**
	 * Changes the mode only when SysStatus reports current status 1 and no automation run is
	 * active; otherwise it logs the localized message to both logs and leaves every setting
	 * untouched.
	 */
	@Override
	public void setLoadingSampleMode(boolean flag) {
		if (!(SysStatus.getInstance().getCurrStatus() == 1)
				|| AutomationUtil.isRunning()) {
			logger.error(Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
			UILogs.error(Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
			return;
		}
		// The accept-loading-sample thread's stop flag is set to the opposite of flag, so enabling
		// the mode lets that thread run.
		if (!flag) {
			AutoExpManager.getInstance().setStopAcceptLoadingSampleThread(true);
		} else {
			AutoExpManager.getInstance().setStopAcceptLoadingSampleThread(false);
		}
		logger.info("change 'Initial position of autosampler' to "+flag);
		// The choice is written both to the general config store and to the in-memory
		// AutomationConfig before the socket changes.
		AutomationDBUtil.setGeneralConfig("useplaceandtakeoutsamplemode", String.valueOf(flag));
		AutomationConfig.GetInstance().setExtLoadingSampleMode(flag);
		
		
		// The loading and unloading handshake flags, the sample-position flags and plotRunning are
		// reset only when startOrStopExtCtrlSocket reports success. The stored mode stays changed
		// even when it fails.
		if (AutoExpManager.getInstance().startOrStopExtCtrlSocket(flag)) {
			// reset parameters
			AutoExpManager.getInstance().setLoadingSampleDone(false);
			AutoExpManager.getInstance().setUnloadingSampleDone(false);
			AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
			AutoExpManager.getInstance().setHasSampleInPositionOfEject(false);
			AutoExpManager.getInstance().setHasSampleInPositionOfInject(false);
			AutomationConfig.GetInstance().setPlotRunning(false);
		}
		
	}

}
