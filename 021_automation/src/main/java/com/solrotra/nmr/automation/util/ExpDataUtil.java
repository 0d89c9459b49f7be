/*
 * Fills in and checks automation experiment records before they join a sample slot. createExpData
 * fills each blank field of an ExpData from AutomationConfig and the slot: template, directory,
 * name, expno, tune/lock/shim/gain, processing, NUS and shim flags, and probe-adjusted parameters.
 * createNewExp then puts the record into its slot through AutoExpManager and saves the records.
 * createAndCheckExtExpData checks a record supplied from outside, runs createExpData when the
 * holder maps to a slot, and adds every failure to the caller's list rather than stopping at the
 * first. checkExpValid runs ordered checks and returns the first failing status.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.CompositeExp;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.ResourceStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class ExpDataUtil {
	private static Logger logger = LoggerFactory.getLogger(ExpDataUtil.class);
	/**
	 * A second logger on the "automation" channel; most messages in the checks below are written
	 * to both loggers.
	 */
	private static Logger autoLog = LoggerFactory.getLogger("automation"); //$NON-NLS-1$

	/**
	 * New Experiment: adds the experiment to the slot and saves the automation records.
	 */
	public static boolean createNewExp(SlotData slotData, ExpData expData, CompositeExp compExp, int selectIndexInSlot, String userid, int selectIndex) {
		// The slot index comes from slotData, and the two index arguments are passed through
		// unchanged; the method returns true whatever the add or save does.
		AutoExpManager.getInstance().addExpToSlot(slotData.getSlotIndex(), expData,selectIndexInSlot, selectIndex);
				
		// Saving after the add means the saved records include the new experiment.
		AutoExpManager.getInstance().saveAutomationRecords();
		logger.info("End to create new Exp..."); //$NON-NLS-1$
		
		return true;
	}

	/**
	 * create expdata of new experiment
	 */
	public static ExpData createExpData(SlotData slotData,
			ExpData expData, CompositeExp compExp, String userid) {
		logger.info("start to create new Exp..."); //$NON-NLS-1$
		
		//experiment
		String defaultExpTemplate = expData.getExperiment();
		// Template precedence: a non-empty template on expData beats the user default, the result
		// is passed through getExistedDefaultExpTemp, and a composite experiment overrides both.
		if(defaultExpTemplate.isEmpty()) {
			defaultExpTemplate = AutomationConfig.GetInstance().getDefaultExp(userid);	
		}
		defaultExpTemplate = AutomationUtil.getExistedDefaultExpTemp(defaultExpTemplate);
		if(compExp != null) {
			defaultExpTemplate = compExp.getExperiment();
		}
		expData.setExperiment(defaultExpTemplate);
		
		//directory
		if(expData.getDir().isEmpty()) {
			String userDir=AutomationConfig.GetInstance().getUserDefaultDir(userid,expData);
			// With no default directory the method returns early: the experiment is set, but name,
			// expno, flags and parameters are left as they were.
			if(userDir.isEmpty()){
				NMRLog.warn("Failed to get the default path of experiment for user '" + expData.getUser() + "' !");
				return expData;
			}
			
			expData.setDir(userDir);
		
			File dirFile = new File(userDir);
			if(!dirFile.exists()) {
				// mkdirs also creates any missing parent directories.
				dirFile.mkdirs();
			}
		}
		//name
		if(expData.getName().isEmpty()) {
			// The name comes from the slot's last experiment file name; if that is also empty, the
			// expno branch below takes the no-name path.
			expData.setName(slotData.getLastExpFileName(),true);
		}
		
		//expno
		if(expData.getExpno().isEmpty()) {	
			if(!expData.getName().isEmpty()){//name is set, so derive a new expno from its directory
				// The expno is derived from the dir/name path, e.g. dir "/data/u1" and name "s1"
				// give "/data/u1/s1".
				expData.setExpno(AutomationUtil.getNewExpNo(expData,slotData,expData.getDir()+"/"+expData.getName()));  	
			}
			else{
				// With no name, the expno is either built from the configured custom rule using
				// slot, solvent and experiment, or set to "1" when numeric expnos are configured.
				if (!AutomationConfig.GetInstance().isUseNum4ExpFile()) {
					String customRole4ExpNo=AutomationConfig.GetInstance().getCustomRole4ExpFile();
					String roleOfExpNo=AutomationUtil.buildExpNoByRule(customRole4ExpNo,expData.getSlot(),expData.getSolvent(),
																			expData.getExperiment());				
					expData.setExpno(roleOfExpNo);
				}
				else expData.setExpno("1");
			}
		} 
		
		//Lock/gain/shim
		boolean isTune = false;
		boolean isLock = false;
		boolean isShim = false;
		boolean isGain = AutomationConfig.GetInstance().getDefaultGain();
		// Solvent "none" takes tune, shim and lock from the none-solvent settings. For other
		// solvents only the exact string "1" turns a step on, so "0", "-1" or any other value
		// leave it off. Gain uses the same default in both cases.
		if (expData.getSolvent().equals("none")) {
			isTune = AutomationConfig.GetInstance().isStm4NoneSolvent();
			isShim = AutomationConfig.GetInstance().isShim4NoneSolvent();
			isLock = AutomationConfig.GetInstance().isLock4NoneSolvent();
		} else {
			String stmType = AutomationConfig.GetInstance().getDefaultStm();
			String lockType = AutomationConfig.GetInstance().getDefaultLock();
			String shimType = AutomationConfig.GetInstance().getDefaultShim();
			
			if (stmType.equals("1") && !stmType.equals("-1")) {
				isTune = true;
			}
			if (lockType.equals("1") && !lockType.equals("-1")) {
				isLock = true;
			}
			if (shimType.equals("1") && !shimType.equals("-1")) {
				isShim = true;
			}
		}
		
		expData.initial(expData.getSolvent(), defaultExpTemplate, isTune, isLock,isShim, isGain);

		
		//processing data flags
		boolean isFt = AutomationConfig.GetInstance().isDefaultFt();
		boolean isAph = AutomationConfig.GetInstance().isDefaultAph();
		boolean isAbs = AutomationConfig.GetInstance().isDefaultAbs();
		boolean isToBruker = AutomationConfig.GetInstance().isDefaultTransformBruker();
		// Each enabled flag adds a token and a trailing semicolon, e.g. ft and abs on gives
		// "ft;wdw;abs;". With all flags off the string is empty.
		StringBuilder procFlags = new StringBuilder();
		if (isFt) {
			procFlags.append("ft").append(";");
			procFlags.append("wdw").append(";");
		}
		if (isAph) {
			procFlags.append("aph").append(";");
		}
		if (isAbs) {
			procFlags.append("abs").append(";");
		}
		if(isToBruker){
			procFlags.append("toVarian").append(";");
		}
		logger.info("DataProcFlags:" + procFlags.toString());
		expData.setDataProcFlags(procFlags.toString());
		
		//nus flags
		if(AutoExpManager.getInstance().isNonUniform(expData)) {
		
			StringBuilder nusFlags = new StringBuilder();
			// The flags are joined with a plain pipe, giving e.g. "autoreconstruct|ist".
			// Reconstruct type "1" selects ist; any other value selects deeplearning.
			nusFlags.append("autoreconstruct").append("|");
			if(AutomationConfig.GetInstance().getReconstructType().equals("1")) {
				nusFlags.append("ist");
			} else {
				nusFlags.append("deeplearning");
			}
			expData.setNusFlags(nusFlags.toString());
		}
		
		// shimFlags is pipe-separated: make-map first, an optional tuning field, then
		// grad-shim-again, use-shim-value-before-grad-shim and three fixed fields. With every
		// option off it is "false|false|false|false|1|false". Tuning on inserts
		// "tuning-<evaluate>-<channelParams>" after the first field, giving seven fields instead
		// of six.
		StringBuilder shimFlags = new StringBuilder();
		boolean isMakeMap = AutomationConfig.GetInstance().isDefaultMakeMap();
		if(isMakeMap) {
			shimFlags.append("true");
		} else {
			shimFlags.append("false");
		}
		
		boolean isTuneAfterGShim = AutomationConfig.GetInstance().isDefaultTuneAfterGShim();
		if(isTuneAfterGShim){
			String evaluate = AutomationConfig.GetInstance().getDefaultEvaluate();
			String defaultChannelParams = AutomationUtil.getDefaultChannelParams();
			shimFlags.append("|tuning-"+evaluate+"-"+defaultChannelParams);
		}
		
		boolean isGradShimAgainwhenShimBad = AutomationConfig.GetInstance().isDefaultGradShimAgainWhenShimBad();
		if(isGradShimAgainwhenShimBad){
			shimFlags.append("|true");
		} else {
			shimFlags.append("|false");
		}
		
		boolean isUseShimValueBeforeGradShim = AutomationConfig.GetInstance().isDefaultUseShimValueBeforeGradShim();
		if(isUseShimValueBeforeGradShim){
			shimFlags.append("|true");
		} else {
			shimFlags.append("|false");
		}
		
		shimFlags.append("|false");
		shimFlags.append("|1");
		shimFlags.append("|false");
		expData.setAfterGradShimFlags(shimFlags.toString());
				
		//get probe and default parameter
		Map<String,String> customParams = expData.getParam();
		if(customParams != null && !customParams.isEmpty()){
			customParams = expData.getParam();
		}
		Map<String,String> probeParamMap = AutomationUtil.getProbeParamMap(defaultExpTemplate);
		// A null probe map ends the method with the earlier fields already filled but the
		// parameters unchanged; the returned record does not show that this step failed.
		if(probeParamMap == null){
			logger.error("failed to get probe parameters.");
			NMRLog.error("Failed to get probe parameters.");
			return expData;
		}	
		// The probe map is merged with template, custom and solvent parameters; a null result also
		// leaves the parameters untouched.
		Map<String,String> paramSet = AutomationConfig.GetInstance().getParamsAfterSetProbe(defaultExpTemplate, probeParamMap, customParams, expData.getSolvent());
		if(paramSet == null){
			logger.error("Failed to get template experiment parameters.");
			NMRLog.error("Failed to get template experiment parameters.");
			return expData;
		}
		
		// Parameters and probe map are replaced only when both lookups succeeded.
		expData.setParam(paramSet);
		expData.setProbeParamMap(probeParamMap);		
		
		return expData;
	}
	
	/**
	 * Create and check experimental data given from outside.
	 */
	public static boolean createAndCheckExtExpData(ExpData expData, User user, String params, List<String> errorList){
		// isSuccess only moves from true to false, and the checks keep running after a failure so
		// that errorList gets every problem.
		boolean isSuccess = true;
		// A null record or user is the only case that returns before the other checks.
		if(expData == null || user == null){
			isSuccess = false;
			errorList.add("Faield to get experiment information.");
			return isSuccess;
		}
		
		//Check the experiment template exists or not. If the template does not exist, then error is reported.
		List<String> expList = AutomationConfig.GetInstance().getExperimentList();
		String experiment=expData.getExperiment();
		// The template name must appear exactly in the configured experiment list.
		if( !expList.contains(experiment) ) {
			logger.error("The experiment("+experiment+") is not found in template library.");
			errorList.add("The value of 'Experiment' is not found in template library.");
			isSuccess = false;
		}
		
		//Check the solt num exceeds the max slot index
		int slot=expData.getSlot();
		int slotcount=AutoExpManager.getInstance().getSlotCount();
		// Holders are 1-based: valid values run from 1 to slotcount, and holder 3 is read as
		// getSlot(2).
		if(slot<1 || slot>slotcount){
			logger.warn("The holder num("+slot+") is exceed, the max slot number is " + slotcount + ".");
			errorList.add("The value of 'Holder' is invalid.");
			isSuccess = false;
		}
		SlotData slotData=AutoExpManager.getInstance().getSlot(slot-1);
		
		//Obtain the parameter information according to the input data params
		Map<String, String> paramsMap=AutomationConfig.GetInstance().getParamsMap();
		// The params string is parsed against the configured parameter map, and the result
		// replaces the record's parameters unconditionally.
		Map<String,String> customParam = AutomationUtil.getParams(params, paramsMap);
		expData.setParam(customParam);
		
		//check solvent, if solvent is empty, then set the default value
		String solvent=expData.getSolvent();
		// Solvent fallback: the given value, then the user's default, then "CDCl3"; the record is
		// updated only when the given value was empty.
		if(solvent.isEmpty()){
			solvent=AutomationConfig.GetInstance().getDefaultSolvent(user.getId());
		if(solvent.isEmpty())
			solvent="CDCl3";
		expData.setSolvent(solvent);
		}
		
		// check the group
		UserGroup userGroup = UserUtils.getUserGroupByGroupName(user.getGroupName());
		// The group is looked up by the user's group name; only when one is found does its id go
		// onto the record.
		if(userGroup == null){
			errorList.add("Failed to get user group.");
			isSuccess = false;
		}else{
			expData.setUserGroupId(userGroup.getId());
		}
		
		//create expdata parameter, include the expno/directory/name/...(other UI info)
		// An invalid holder gives no slotData, so the defaults are not filled in and the checks
		// below report what is still missing.
		if(slotData != null){
			// createExpData fills the defaults and hands back the record it was given.
			expData=createExpData(slotData, expData,null,user.getId());
		}
		
		//check name
		IStatus status = AutomationUtil.validateName(expData.getName());
		if(!status.isOK()){
			autoLog.info("path :" + expData.getNmrFilePath());
			logger.info("path :" + expData.getNmrFilePath());
			logger.warn(status.getMessage());
			autoLog.warn(status.getMessage());
			
			errorList.add("The value of 'Name' is invalid!");
			isSuccess = false;
		}
		

		//check expno file
		if(AutoExpDequeUtil.checkExpValid(expData) != AutoExpDequeUtil.EXP_VALIDATION_VALID_EXP){
			// A nonzero result is logged and its message is added to errorList.
			errorList.add(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			logger.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			isSuccess = false;
		}
		
		// Reported separately from the expno check, so the list can carry both messages.
		if(!AutoExpDequeUtil.checkFullPathForSetup(expData)){
			errorList.add("The experiment already exists.");
			isSuccess = false;
		}		
		
		return isSuccess;
	}
	
	/**
	 * Checks run in this order: directory, name, expno, expno validity, name validity, full path
	 * and other users' experiments. Each check fails with status code 77 and a bound message,
	 * except name checks, which return the validator's own status. As a side effect a valid expno
	 * without ".nmr" gets the suffix, e.g. "5" becomes "5.nmr".
	 */
	public IStatus checkExpValid(ExpData expData){
		String message = "";
		
		String expDir=expData.getDir();
		if(expDir.isEmpty()){
			message = NLS.bind(Messages.AutoExpDequeUtil_Error_Dir_Invalid_Slot, expData.getSlot());
			autoLog.info(message + ", file :" + expData.getNmrFilePath());
			logger.info(message + ", file :" + expData.getNmrFilePath());
			return new ResourceStatus(77, null, message);
		}
		
		String name=expData.getName();
		if(name.isEmpty()){
			message = NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFileNmae_Invalid_Slot, expData.getSlot());
			autoLog.info(message + ", file :" + expData.getNmrFilePath());
			logger.info(message + ", file :" + expData.getNmrFilePath());
			return new ResourceStatus(77, null, message);
		}
		
		String expFile=expData.getExpno();
		if(expFile.isEmpty()){
			message = NLS.bind(Messages.AutoExpDequeUtil_Error_EXPNo_Invalid_Slot, expData.getSlot());
			autoLog.info(message + ", file :" + expData.getNmrFilePath());
			logger.info(message + ", file :" + expData.getNmrFilePath());
			return new ResourceStatus(77, null, message);
		}
		// An expno that already ends in ".nmr" skips validateName, so a second call on the same
		// record does not check it again.
		if(!expFile.endsWith(".nmr")){
			IStatus status = AutomationUtil.validateName(expFile);
			if(!status.isOK()){
				autoLog.info(status.getMessage() + ", file :" + expData.getNmrFilePath());
				logger.info(status.getMessage() + ", file :" + expData.getNmrFilePath());
				UILogs.warn(status.getMessage());
				return status;
			}
			// The suffixed value is stored back with setExpno(..., true), so later path checks see
			// the .nmr file name.
			expFile = expFile + ".nmr";
			expData.setExpno(expFile,true);
		}
		
		// The name is checked only after the expno has passed and been given its suffix.
		IStatus status = AutomationUtil.validateName(name);
		if(!status.isOK()){
			autoLog.info(status.getMessage() + ", file :" + expData.getNmrFilePath());
			logger.info(status.getMessage() + ", file :" + expData.getNmrFilePath());
			UILogs.warn(status.getMessage());
			return status;
		}

		// check full path
		if(!AutoExpDequeUtil.checkFullPathForSetup(expData)){
			// The path conflict message is bound with the record's slot number.
			message = NLS.bind(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT, expData.getSlot());
			autoLog.info(message + ", file :" + expData.getNmrFilePath());
			logger.info(message + ", file :" + expData.getNmrFilePath());
			return new ResourceStatus(77, null, message);
		}
		
		// check has other's exp
		SlotData slotData = AutoExpManager.getInstance().getSlot(expData.getSlotIndex());
		// A slot that already holds another user's experiment is rejected until it is cleared.
		if(slotData.isSlotHasOthersExp(expData.getUser())){
			message = "There is other's experiment in the current slot. Please clear it first!";
			autoLog.info(message + ", file :" + expData.getNmrFilePath());
			logger.info(message + ", file :" + expData.getNmrFilePath());
			return new ResourceStatus(77, null, message);
		}
		// OK is returned only when every check above has passed.
		return Status.OK_STATUS;
	}
}
