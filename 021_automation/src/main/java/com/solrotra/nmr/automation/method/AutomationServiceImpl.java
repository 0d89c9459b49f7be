/*
 * Serves the automation interface for outside callers. It turns JSON requests into submit, update,
 * delete and stop actions on queued experiments, and it drives the sample loading and unloading
 * handshake with the external control service. Request handlers check the user, look the
 * experiment up by code through AutoExpManager, test its status and answer with a short JSON
 * string holding a code and a message. A submission builds an ExpData record, runs a chain of
 * checks and then adds the record to the SubmitDequeue. Loading runs in stages that share flags on
 * AutoExpManager and AutomationConfig: a request is accepted or rejected, a background thread
 * positions the sampler and sends accept, and the done callbacks clear the flags.
 */
package com.solrotra.nmr.automation.method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.constants.PendingExpTypeConstants;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.AutoExpTimeManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDataUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class AutomationServiceImpl implements IAutomationInterface {
	private Logger logger = LoggerFactory.getLogger(AutomationServiceImpl.class);
	/**
	 * Second logger, looked up by the name "automation". Most steps write the same text here and
	 * to the class logger, and some also to NMRLog or UILogs.
	 */
	private Logger autolog = LoggerFactory.getLogger("automation");
	
	@Override
	public String getAutomationListXmlStr() {
		return AutomationFileUtil.getAutomationListXmlStr();
	}
	
	/**
	 * Routes on the "type" field inside the JSON body. A submit request goes to the GxP or the
	 * remote monitor handler, chosen by the caller's server type. Update, delete and stop requests
	 * go to shared handlers. An unknown body type or server type gives code 401. Any exception
	 * below, such as malformed JSON or a slot that Integer.parseInt cannot read, lands in the
	 * catch and comes back as code 400 with the escaped exception text.
	 */
	@Override
	public String handleExternalRequest(String pendingExp, int type) {
		try {
			if (pendingExp == null) {
				return "{\"code\":401,\"msg\":\"Failed to get the experiment!\"}";
			}
			
			JSONObject pendingExpJson = JSON.parseObject(pendingExp);
			int pendingExpType = pendingExpJson.getIntValue("type");
			if (pendingExpType == PendingExpTypeConstants.SUBMITEXP) {
				if (type == WebServerConstants.SERVER_GXP) {
					return handleSubmitAutomationExp(pendingExpJson);
				} else if (type == WebServerConstants.SERVER_REMOTEMONITOR) {
					return handleSubmitAutomationExpForMonitor(pendingExpJson);
				} else {
					return "{\"code\":401,\"msg\":\"Failed to handle request!\"}";
				}
			} else if (pendingExpType == PendingExpTypeConstants.UPDATEEXP) {
				// handleUpdateExp reports only true or false. A bad user, an unknown code and a
				// wrong status therefore all reach the caller as the same code 400 message.
				if (handleUpdateExp(pendingExpJson)) {
					return "{\"code\":200,\"msg\":\"Successfully updated the experiment!\"}";
				} else {
					return "{\"code\":400,\"msg\":\"Failed to update the experiment!\"}";
				}
			} else if (pendingExpType == PendingExpTypeConstants.DELEXP) {
				return handleDeleteExp(pendingExpJson);
			} else if (pendingExpType == PendingExpTypeConstants.STOPEXP) {
				return handleStopExp(pendingExpJson);
			} else {
				return "{\"code\":401,\"msg\":\"Failed to handle request!\"}";
			}

		} catch (Exception e) {
			return "{\"code\":400,\"msg\":\"Failed to submit experiment:" + AutomationUtil.jsonEscape(e.getMessage()) + "\"}";
		}
	}
	
	/**
	 * Expects a request of the form "<anything>|status=<value>". The part after the first '|' must
	 * split on '=' into exactly two pieces, with the key "status" in any letter case; later '|'
	 * segments are ignored. For "search|status=done", "done" is passed to searchExpsByStatus, and
	 * each match adds an entry with its code and status string. A bad format and an empty result
	 * give the same error answer.
	 */
	private String handleSearchExps(String request) {
		String []pkg = request.split("\\|");
		if (pkg.length < 2) {
			return "{\"result\":\"error\",\"msg\":\"Failed to search experiments!\"}";
		}
		
		String params = pkg[1];
		String []paramArr = params.split("=");
		if (paramArr.length != 2) {
			return "{\"result\":\"error\",\"msg\":\"Failed to search experiments!\"}";
		}
		
		if (!paramArr[0].equalsIgnoreCase("status")) {
			return "{\"result\":\"error\",\"msg\":\"Failed to search experiments!\"}";
		}
		
		String status = paramArr[1];
		List<ExpData> exps = AutoExpManager.getInstance().searchExpsByStatus(status);
		if (exps.isEmpty()) {
			return "{\"result\":\"error\",\"msg\":\"Failed to search experiments!\"}";
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			for (ExpData expData : exps) {
				buffer.append("{");
				buffer.append("'code':'" + expData.getCode() + "','status':'" + expData.getStatusString() + "'");
				buffer.append("}");
			}
			buffer.append("]");
			
			return "{\"result\":\"ok\",\"msg\":" + buffer.toString() + "}";
		}	
	}
	
	private String handleStopExp(JSONObject pendingExpJson) {
		String code = pendingExpJson.getString("expcode");
		
		String userError = checkExpUser(pendingExpJson);
		if (userError != null) {
			return userError;
		}
		
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData == null) {
			logger.error("Failed to search experiment!");
			return "{\"code\":400,\"msg\":\"Failed to search experiment!\"}";
		} else {
			// Range test SUBMITTED <= status < DONE. DONE itself and any status outside this range
			// are refused. The user check above runs before the lookup, so a wrong password is
			// reported even when the code is unknown.
			if(expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && 
					expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {				
				AutoExpManager.getInstance().stopOneExp(expData, true);
				
				return "{\"code\":200,\"msg\":\"Successful to stop experiment!\"}";
			} else {
				logger.error("The current status cannot stop the experiment");
				return "{\"code\":400,\"msg\":\"The current status cannot stop the experiment\"}";
			}
		}
	}
	
	/**
	 * Deletion refuses experiments whose status lies from SUBMITTED through ACQUIRING, both ends
	 * included, and removes any other found experiment. The user name and code are logged before
	 * the user check runs.
	 */
	private String handleDeleteExp(JSONObject pendingExpJson) {
		String userName = pendingExpJson.getString("expUser");
		String code = pendingExpJson.getString("expcode");
		logger.debug("delete exp, username = " + userName + ", expcode = "+ code);
		
		String userError = checkExpUser(pendingExpJson);
		if (userError != null) {
			return userError;
		}
		
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData == null) {
			logger.error("Failed to search experiment!");
			return "{\"code\":400,\"msg\":\"Failed to search the experiment!\"}";
		} else {
			if(expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && 
					expData.getStatus() <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
				logger.error("The current status cannot delete the experiment");
				return "{\"code\":400,\"msg\":\"Failed to delete the experiment!\"}";
			} else {
				AutoExpManager.getInstance().removeExp(expData);
				
				return "{\"code\":200,\"msg\":\"Successfully deleted the experiment!\"}";
			}
		}
	}

	/**
	 * The user check of the stop, delete and update requests: null when expUser names a user and
	 * expPwd is its password, else the answer to send.
	 */
	private String checkExpUser(JSONObject pendingExpJson) {
		String userName = pendingExpJson.getString("expUser");
		String passWord = pendingExpJson.getString("expPwd");
		User user = AutomationDBUtil.getUserByName(userName);
		if (user == null) {
			logger.error("user dose not exist!");
			return "{\"code\":400,\"msg\":\"user dose not exist!\"}";
		}
		// Calling equals on the stored password returns false for a missing expPwd, so an absent
		// password is reported as a password error.
		if (!user.password.equals(passWord)) {
			logger.error("password error!");
			return "{\"code\":400,\"msg\":\"password error!\"}";
		}
		return null;
	}

	/**
	 * The steps run in order: the code must be present, then the user check, then the lookup, and
	 * only an experiment in EDITABLE status is changed. Of solvent, experiment and expName, only
	 * the fields that are present and non-empty overwrite the stored values. A body with just
	 * expcode, expUser and expPwd therefore succeeds while changing nothing.
	 */
	private boolean handleUpdateExp(JSONObject pendingExpJson) {
		String code = pendingExpJson.getString("expcode");
		if (code == null || code.isEmpty()) {
			logger.error("The parameter format is invalid!");
			return false;
		}
		
		if (checkExpUser(pendingExpJson) != null) {
			return false;
		}
		
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData == null) {
			logger.error("Failed to search experiment!");
			return false;
		} else {
			if(expData.getStatus() != IAutomationConstants.EXP_STATUS_EDITABLE) {
				logger.error("The current status cannot update the experiment");
				return false;
			}
		}
		
		String solvent = pendingExpJson.getString("solvent");
		if (solvent != null && !solvent.isEmpty()) {
			expData.setSolvent(solvent);
		}
		
		String experiment = pendingExpJson.getString("experiment");
		if (experiment != null && !experiment.isEmpty()) {
			expData.setExperiment(experiment);
		}
		
		String name = pendingExpJson.getString("expName");
		if (name != null && !name.isEmpty()) {
			expData.setName(name, true);
		}
		
		return true;
	}

	/**
	 * GxP submission, where the owner is always the account named "gxp", so that user must exist
	 * in the automation database. The checks run in order: six request fields present, code not
	 * already queued, slot known, user found, experiment in the template list, group found, name
	 * valid, experiment valid, path check passed, files created. The first failure returns code
	 * 400, or 401 for a duplicate code. The record is added to the submit queue only after all of
	 * them pass.
	 */
	private String handleSubmitAutomationExp(JSONObject pendingExpJson) {
		ExpData expData = null; 
		String code = pendingExpJson.getString("expcode");
		String userName = "gxp";
		String slot = pendingExpJson.getString("slot");
		String solvent = pendingExpJson.getString("solvent");
		String experiment = pendingExpJson.getString("experiment");
		String name = pendingExpJson.getString("expName");
		String expparams = pendingExpJson.getString("expparams");
		boolean priority = false;
		logger.info("  code = " + code +
				"  userName = " + userName +
				"  slot = " + slot +
				"  solvent = " + solvent +
				"  experiment = " + experiment +
				"  name = " + name +
				" expparams = " + expparams);
				
		// If any of the six request fields is null or empty, the submission stops before any
		// record is built or any slot is touched.
		if (code == null || code.isEmpty() || userName.isEmpty() ||
				slot == null || slot.isEmpty() ||
				solvent == null || solvent.isEmpty() || experiment == null || experiment.isEmpty() || 
				name == null || name.isEmpty() || expparams == null || expparams.isEmpty()) {
			logger.error("params is imcompleted");
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment! " +
					"params is imcompleted\"}";
		}

		if (AutoExpDequeUtil.checkCodeExist(code)) {
			return "{\"code\":401,\"msg\":\"The experiment already exists.\"}";
		}
		
		// The slot is 1-based in the request. For slot "3" the record is built with 3 and getSlot
		// receives index 2. A non-numeric slot throws NumberFormatException, which
		// handleExternalRequest turns into a code 400 answer.
		expData = new ExpData(Integer.parseInt(slot));
		expData.setCode(code);
		expData.setUser(userName);
		expData.setName(name, false);
		expData.setExperiment(experiment);
		expData.setSolvent(solvent);
		expData.setExportPdfUrl(WebServerConstants.SERVER_NAME_GXP);
		
		SlotData slotData = AutoExpManager.getInstance().getSlot(Integer.parseInt(slot) - 1);
		if(slotData == null) {
			logger.error("Failed to set slot!");
			return "{\"code\":400,\"msg\":\"Failed to set slot!\"}";
		}
		
		User user = AutomationDBUtil.getUserByName(expData.getUser());
		if(user == null) {
			logger.error("User dose not exist!");
			return "{\"code\":400,\"msg\":\"User dose not exist!\"}";
		}
		
		// List.contains compares with equals, so experiment must match a configured entry exactly,
		// including letter case.
		List<String> expList = AutomationConfig.GetInstance().getExperimentList();
		if (!expList.contains(experiment)) {
			String errorMsg = "The experiment(" + experiment + ") not found in template.";
			logger.error(errorMsg);
			NMRLog.error(errorMsg);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}

        // Parameters arrive as one string, for example "a=1|b=2", and are stored as the map {a=1,
        // b=2}. toParamsMap explains how malformed pairs are handled.
        Map<String,String> paramsMap = new HashMap<String,String>(); 
        expData.setParam(toParamsMap(paramsMap, expparams));
		
		// Solvent fallback chain: first the user's default solvent from the config, then "CDCl3"
		// if that is empty too.
		if(solvent.isEmpty()) {
			solvent = AutomationConfig.GetInstance().getDefaultSolvent(user.getId());
			if(solvent.isEmpty()) {
				solvent = "CDCl3";
			}
			expData.setSolvent(solvent);
		}
		
		// The group is found by the user's group name, and its id is set on the record before
		// createExpData, so the created data carries the group.
		UserGroup userGroup = UserUtils.getUserGroupByGroupName(user.getGroupName());
		if(userGroup == null) {
			logger.error("Failed to get group information!");
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		expData.setUserGroupId(userGroup.getId());

		// createExpData's result replaces expData. The name check, validity check, path check,
		// file creation and queueing all act on the returned object.
		expData = ExpDataUtil.createExpData(slotData, expData, null, user.getId());
		IStatus status = AutomationUtil.validateName(expData.getName());
		if(!status.isOK()) {
			autolog.info("path :" + expData.getNmrFilePath());
			logger.info("path :" + expData.getNmrFilePath());
			logger.warn(status.getMessage());
			autolog.warn(status.getMessage());
			UILogs.warn(status.getMessage());
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		// checkExpValid must return exactly EXP_VALIDATION_VALID_EXP, and any other result code
		// ends the submission. A false from checkFullPathForSetup ends it with the data conflict
		// message.
		if(AutoExpDequeUtil.checkExpValid(expData) != AutoExpDequeUtil.EXP_VALIDATION_VALID_EXP) {
			logger.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		if(!AutoExpDequeUtil.checkFullPathForSetup(expData)) {
			logger.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT);
			NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		boolean isSuccess = ExpDataUtil.createNewExp(slotData, expData, null,  -1, user.getId(), -1);
		if (!isSuccess) {
			String errorMsg = "Failed to create new experiment.";
			logger.error(errorMsg);
			NMRLog.error(errorMsg);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		// addExpData alone decides the answer. True gives code 200 whether or not the priority
		// steps below take effect.
		boolean result = SubmitDequeue.getInst().addExpData(expData);
		if(result){
			if(priority) {
				List<ExpData> priorityExps = new LinkedList<ExpData>();
				priorityExps.add(expData);
				String defaultPriority = AutomationConfig.GetInstance().getDefaultPriority();
				boolean isPriority = false;
				if(defaultPriority.equals("1")) {
					isPriority = SubmitDequeue.getInst().takePriorityWaitSlotCompleted(priorityExps);
				} else {
					isPriority = SubmitDequeue.getInst().takePriorityImmediately(priorityExps);
				}
				if(isPriority && !priorityExps.isEmpty()) {
					ExpData firstExp = priorityExps.get(0);
					firstExp.setCalTime(true);
					ExpDefaultOptionUtil.setDefaultSTM(firstExp, 2);
					ExpDefaultOptionUtil.setLockShim(firstExp, 2);
					firstExp.setCalTime(false);
					if(SubmitDequeue.getInst().hasScheduledExps()) {
						SubmitDequeue.getInst().refreshExpDequeue();
					}
					SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
				}
			}
			return "{\"code\":200,\"msg\":\"Successfully submitted the experiment!\"}";
		} else {
			logger.error("Failed to submit experiment of '" + expData.getNmrFilePath() + "'.");
			UILogs.error("Failed to submit experiment of '" + expData.getNmrFilePath() + "'!");
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
	}

	/**
	 * Remote monitor submission. Unlike the GxP path, the caller names and authenticates the owner
	 * with expUser and expPwd, the description field becomes the title, and priority can be asked
	 * for. A slot holding another user's experiment is refused, and several error answers carry
	 * more detail. The remaining check chain and the queueing match the GxP handler step for step.
	 */
	private String handleSubmitAutomationExpForMonitor(JSONObject pendingExpJson) {
		String userName = pendingExpJson.getString("expUser");
		String passWord = pendingExpJson.getString("expPwd");
		logger.debug("username = " + userName);
		
		User user = AutomationDBUtil.getUserByName(userName);
		if (user == null) {
			logger.error("user dose not exist!");
			return "{\"code\":400,\"msg\":\"user dose not exist!\"}";
		}
		
		if (!user.password.equals(passWord)) {
			logger.error("password error!");
			return "{\"code\":400,\"msg\":\"password error!\"}";
		}
		
		ExpData expData = null; 
		String code = pendingExpJson.getString("expcode");
		String slot = pendingExpJson.getString("slot");
		String solvent = pendingExpJson.getString("solvent");
		String experiment = pendingExpJson.getString("experiment");
		String name = pendingExpJson.getString("expName");
		String expparams = pendingExpJson.getString("expparams");
		String title = pendingExpJson.getString("description");
		// Only the exact string "1" turns priority on. A missing field, "0" or "true" leaves it
		// off.
		boolean priority = "1".equals(pendingExpJson.getString("priority"))? true : false;
		
		logger.info("  code = " + code +
		"  userName = " + userName +
		"  slot = " + slot +
		"  solvent = " + solvent +
		"  experiment = " + experiment +
		"  name = " + name +
		" expparams = " + expparams +
		" title = " + title);
		
		if (code == null || code.isEmpty() || userName.isEmpty() ||
			slot == null || slot.isEmpty() ||
			solvent == null || solvent.isEmpty() || experiment == null || experiment.isEmpty() || 
			name == null || name.isEmpty() || expparams == null || expparams.isEmpty()) {
			logger.error("params is imcompleted");
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment! " +
			"params is imcompleted\"}";
		}
		
		if (AutoExpDequeUtil.checkCodeExist(code)) {
			return "{\"code\":401,\"msg\":\"The experiment already exists.\"}";
		}
		
		expData = new ExpData(Integer.parseInt(slot));
		expData.setCode(code);
		expData.setUser(userName);
		expData.setName(name, false);
		expData.setExperiment(experiment);
		expData.setSolvent(solvent);
		expData.setTitle(title);
		expData.setExportPdfUrl(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		
		SlotData slotData = AutoExpManager.getInstance().getSlot(Integer.parseInt(slot) - 1);
		if (slotData == null) {
			logger.error("Failed to set slot!");
			return "{\"code\":400,\"msg\":\"Slot is invalid!\"}";
		}
		// isSlotHasOthersExp is given the submitting user's name. The slot must therefore hold no
		// experiment of a different user before a new one is added to it.
		boolean hasOthersExp = slotData.isSlotHasOthersExp(userName);
		if(hasOthersExp) {
			logger.error("Submit experiment failed! There is other's experiment in the current slot."
					+ " Please clear it first and then submit.");
			return "{\"code\":400,\"msg\":\"Submit experiment failed!"
				+ " There is other's experiment in the current slot."
				+ " Please clear it first and then submit.\"}";
		}
		
		List<String> expList = AutomationConfig.GetInstance().getExperimentList();
		if (!expList.contains(experiment)) {
			String errorMsg = "The experiment(" + experiment + ") not found in template.";
			logger.error(errorMsg);
			NMRLog.error(errorMsg);
			return "{\"code\":400,\"msg\":\"Submit experiment failed!"
			+ " The template'" + AutomationUtil.jsonEscape(experiment) + "' is invalid!\"}";
		}
		
		Map<String,String> paramsMap = new HashMap<String,String>(); 
		expData.setParam(toParamsMap(paramsMap, expparams));
		
		if(solvent.isEmpty()) {
			solvent = AutomationConfig.GetInstance().getDefaultSolvent(user.getId());
			if(solvent.isEmpty()) {
				solvent = "CDCl3";
			}
			expData.setSolvent(solvent);
		}

		UserGroup userGroup = UserUtils.getUserGroupByGroupName(user.getGroupName());
		if(userGroup == null) {
			logger.error("Failed to get group information!");
			return "{\"code\":400,\"msg\":\"Submit experiment failed!"
			+ " Failed to get group infomation.\"}";
		}
		expData.setUserGroupId(userGroup.getId());

		expData = ExpDataUtil.createExpData(slotData, expData, null, user.getId());
		IStatus status = AutomationUtil.validateName(expData.getName());
		if(!status.isOK()) {
			autolog.info("path :" + expData.getNmrFilePath());
			logger.info("path :" + expData.getNmrFilePath());
			logger.warn(status.getMessage());
			autolog.warn(status.getMessage());
			UILogs.warn(status.getMessage());
			return "{\"code\":400,\"msg\":\"Submit experiment failed! " + AutomationUtil.jsonEscape(status.getMessage()) + "\"}";
		}
		if(AutoExpDequeUtil.checkExpValid(expData) != AutoExpDequeUtil.EXP_VALIDATION_VALID_EXP) {
			logger.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		if(!AutoExpDequeUtil.checkFullPathForSetup(expData)) {
			logger.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT);
			NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		boolean isSuccess = ExpDataUtil.createNewExp(slotData, expData, null,  -1, user.getId(), -1);
		if (!isSuccess) {
			String errorMsg = "Failed to create new experiment.";
			logger.error(errorMsg);
			NMRLog.error(errorMsg);
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
		boolean result = SubmitDequeue.getInst().addExpData(expData);
		if(result){
			// Priority is applied only after the record is in the queue. A configured default
			// priority of "1" calls takePriorityWaitSlotCompleted, and any other value calls
			// takePriorityImmediately. Both receive a one-element list, and the rest runs only if
			// the call returns true and the list is still non-empty. The first entry then gets
			// setDefaultSTM and setLockShim with 2, between setCalTime(true) and
			// setCalTime(false). The queue is refreshed if anything is scheduled, and
			// updateExpDataSync is called with AutoExpTimeManager.
			if(priority) {
				List<ExpData> priorityExps = new LinkedList<ExpData>();
				priorityExps.add(expData);
				String defaultPriority = AutomationConfig.GetInstance().getDefaultPriority();
				boolean isPriority = false;
				if(defaultPriority.equals("1")) {
					isPriority = SubmitDequeue.getInst().takePriorityWaitSlotCompleted(priorityExps);
				} else {
					isPriority = SubmitDequeue.getInst().takePriorityImmediately(priorityExps);
				}
				if(isPriority && !priorityExps.isEmpty()) {
					ExpData firstExp = priorityExps.get(0);
					firstExp.setCalTime(true);
					ExpDefaultOptionUtil.setDefaultSTM(firstExp, 2);
					ExpDefaultOptionUtil.setLockShim(firstExp, 2);
					firstExp.setCalTime(false);
					if(SubmitDequeue.getInst().hasScheduledExps()) {
						SubmitDequeue.getInst().refreshExpDequeue();
					}
					SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
				}
			}
			return "{\"code\":200,\"msg\":\"Successfully submitted the experiment!\"}";
		} else {
			logger.error("Failed to submit experiment of '" + expData.getNmrFilePath() + "'.");
			UILogs.error("Failed to submit experiment of '" + expData.getNmrFilePath() + "'!");
			return "{\"code\":400,\"msg\":\"Failed to submit the experiment!\"}";
		}
	}
	
	/**
	 * Splits expparams on '|' into pairs and each pair on '='. Only pairs with exactly two pieces
	 * are stored, and a later key overwrites an earlier one. For "a=1|b|c=2=3|a=4" the result is
	 * {a=4}: "b" and "c=2=3" are logged and skipped. "d=" is also skipped, because String.split
	 * drops trailing empty strings, while "=5" stores an empty key. Entries are added to the given
	 * map, which is returned.
	 */
	private Map<String,String> toParamsMap(Map<String,String> paramsMap, String expparams) {
		 if(expparams != null && !expparams.equals("")) {
            String[] expParamsArr = expparams.split("\\|");
            for(String expParamKV: expParamsArr) {
                String[] expParamKVArr = expParamKV.split("=");
                if(expParamKVArr.length != 2) {
                    logger.error("GxP params error! expParamKV = " + expParamKV);
                } else {
                    String key = expParamKVArr[0];
                    String value = expParamKVArr[1];
                    paramsMap.put(key, value);
                }
            }           
        } else {
            logger.error("expparams == null");
        }
		return paramsMap; 
	}

	/**
	 * Decides a load request from the sampler. It rejects, in this order, when external loading
	 * mode is off, when sampleNo is outside 1 to the slot count, when a load is already in
	 * progress or the status is 20, when the status is 0 or 14, or when the inject or eject
	 * position holds a sample. Otherwise it starts the background accept sequence. True means a
	 * rejection was sent or the thread was started. False means a rejection could not be sent.
	 */
	@Override
	public boolean handleRequestInject(int sampleNo) {
		logger.info("Receive loading sample request! sampleNo:" + sampleNo);
		autolog.info("Receive loading sample request! sampleNo:" + sampleNo);
		NMRLog.info("Receive loading sample request...");
		boolean extLoadingSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
		if(!extLoadingSampleMode) {
			logger.info("Reject loading sample, there is not loadingsample mode!");
			autolog.info("Reject loading sample, there is not loadingsample mode!");
			UILogs.info("Reject loading sample, there is not loadingsample mode!");
			if(!rejectInject(sampleNo)) {
				logger.error("Failed to reject loading sample!");
				autolog.error("Failed to reject loading sample!");
				UILogs.info("Failed to reject loading sample!");
				return false;
			}
			return true;
		}
		
		int slotCount = AutomationConfig.GetInstance().GetSlotQuantity();
		// With a slot count of 24, sampleNo 1 to 24 pass, while 0, negative numbers and 25 are
		// rejected.
		if (sampleNo <= 0 || sampleNo > slotCount) {
			logger.error("sampleNo <= 0 || sampleNo > slotCount, slotCount:" + slotCount);
			logger.info("Reject loading sample, the sample No. is invalid!");
			autolog.info("Reject loading sample, the sample No. is invalid!");
			UILogs.info("Reject loading sample, the sample No. is invalid!");
			if(!rejectInject(sampleNo)) {
				logger.error("Failed to reject loading sample!");
				autolog.error("Failed to reject loading sample!");
				UILogs.info("Failed to reject loading sample!");
				return false;
			}
			return true;
		}
		int sysstatus = NmrGlobal.getInstance().getSysStatus();
		boolean hasSampleInPositionOfInject = AutoExpManager.getInstance().isHasSampleInPositionOfInject();
		boolean hasSampleInPositionOfEject = AutoExpManager.getInstance().isHasSampleInPositionOfEject();
		boolean isProcessLoadingSample = AutoExpManager.getInstance().isProcessingLoadingSampleRequest();
		logger.info("sysstatus:" + sysstatus + 
				", hasSampleInPositionOfInject:" + hasSampleInPositionOfInject + 
				", hasSampleInPositionOfEject:" + hasSampleInPositionOfEject);
		// status 20: loading sample
		if(isProcessLoadingSample || sysstatus == 20) {
			logger.warn("System is processing request for loading sample!");
			autolog.warn("System is processing request for loading sample!");
			UILogs.warn("System is processing request for loading sample...");
			if(!rejectInject(sampleNo)) {
				logger.error("Failed to reject loading sample!");
				autolog.error("Failed to reject loading sample!");
				UILogs.error("Failed to reject loading sample!");
				return false;
			}
			return true;
		}
		if(sysstatus == 0 || sysstatus == 14) {
			logger.info("Rejected loading sample request, can't loading sample in current sysyem status!");
			autolog.info("Rejected loading sample request, can't loading sample in current sysyem status!");
			NMRLog.info("Rejected loading sample request, can't loading sample in current sysyem status...");
			if(!rejectInject(sampleNo)) {
				logger.error("Failed to reject inject!");
				autolog.error("Failed to reject inject!");
				UILogs.error("Failed to reject loading sample!");
				return false;
			}
			return true;
		}
		if(hasSampleInPositionOfInject || hasSampleInPositionOfEject) {
			logger.warn("Rejected loading sample request, position of loading or unloading has sample!");
			autolog.warn("Rejected loading sample request, position of loading or unloading has sample!");
			UILogs.warn("Rejected loading sample request, position of loading or unloading has sample...");
			if(!rejectInject(sampleNo)) {
				logger.error("Failed to reject inject!");
				autolog.error("Failed to reject inject!");
				UILogs.error("Failed to reject loading sample!");
				return false;
			}
			return true;
		}
		
		// Both flags are set synchronously in this call before its thread starts. A second request
		// arriving meanwhile therefore sees isProcessingLoadingSampleRequest and is rejected.
		initPlotAndSendAcceptLoadingSample(sampleNo);
		
		return true;
	}

	/**
	 * Sets the processing and plot-running flags. Then, on a new thread, it moves the sampler
	 * plate to the configured initial position and waits for the move. It switches the system to
	 * status 20 when no experiment is running and sends accept through acceptInject. Each failure
	 * path clears both flags; on success they stay set until handleInjectDone or handleEjectDone
	 * clears them. A failed or timed-out move is answered with rejectInject, while failures after
	 * that are only logged.
	 */
	private void initPlotAndSendAcceptLoadingSample(int sampleNo) {
		AutoExpManager.getInstance().setProcessingLoadingSampleRequest(true);
		AutomationConfig.GetInstance().setPlotRunning(true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int slot = AutomationConfig.GetInstance().getInitPositionOfAutosampler();
					// The finished flag is reset before controlPlate2Slot is called, so a true
					// left over from an earlier move cannot end the wait below at once.
					AutoExpManager.getInstance().setControlPlate2SlotFinished(false);
					logger.info("Start to initialize the sampler position...");
					autolog.info("Start to initialize the sampler position...");
					UILogs.info("Start to initialize the sampler position...");
					if(!AutoExpManager.getInstance().controlPlate2Slot(slot)) {
						logger.error("Failed to control plate to slot(" + slot + ")!");
						autolog.error("Failed to control plate to slot(" + slot + ")!");
						NMRLog.error("Failed to control plate to slot(" + slot + ")!");
						if(!rejectInject(sampleNo)) {
							logger.error("Failed to reject loading sample!");
							autolog.error("Failed to reject loading sample!");
							UILogs.error("Failed to reject loading sample!");
							AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
							AutomationConfig.GetInstance().setPlotRunning(false);
							return;
						}
						AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
						AutomationConfig.GetInstance().setPlotRunning(false);
						return;
					}
					// Polls the finished flag every 100 ms for at most 3000 rounds, about 5
					// minutes. If time runs out, isControlPlate2SlotFinished stays false and the
					// request is rejected.
					int waitTimes = 0;
					boolean isControlPlate2SlotFinished = false;
					while(waitTimes++ <  3000) {
						if(AutoExpManager.getInstance().isControlPlate2SlotFinished()) {
							isControlPlate2SlotFinished = true;
							break;
						}
						Thread.sleep(100);
					}
					if(isControlPlate2SlotFinished) {
						logger.info("Sampler initialization completed, accept to loading sample...");
						autolog.info("Sampler initialization completed, accept to loading sample...");
						NMRLog.info("Sampler initialization completed, accept to loading sample...");
						// Status 20 is requested only when AutomationUtil.isRunning reports no
						// running experiment. During a run the status is left as it is and accept
						// is sent directly.
						boolean isExpRuning = AutomationUtil.isRunning();
						if(!isExpRuning) {
							logger.info("Start to change system status!");
							autolog.info("Start to change system status!");
							NMRLog.info("Start to change system status to'loadingsample'!");
							if(!AutomationUtil.updateSystemStatus(20)) {
								logger.error("Failed to change system to 20");
								autolog.error("Failed to change system to 20");
								NMRLog.error("Failed to change system to 20");
								AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
								AutomationConfig.GetInstance().setPlotRunning(false);
								return;
							}
							// Waits up to 300 polls of 100 ms, about 30 seconds, for the global
							// status to read 20 before sending accept.
							int waitUpdateTime = 0;
							while(waitUpdateTime++ < 300) {
								int sysstatus = NmrGlobal.getInstance().getSysStatus();
								if(sysstatus == 20) {
									break;
								}
								Thread.sleep(100);
							}
							
							if (waitUpdateTime >= 300) {
								logger.error("Failed to change system status!");
								autolog.error("Failed to change system status!");
								NMRLog.error("Failed to change system status to 'loadingsample'!");
								AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
								AutomationConfig.GetInstance().setPlotRunning(false);
								return;
							}
							logger.info("System status change successful!");
							autolog.info("System status change successful!");
							NMRLog.info("System status change to 'loadingsample' successfully!");
						}
						// acceptInject blocks this thread, resending accept until placement is
						// reported or a stop is requested.
						if(!acceptInject(sampleNo)) {
							logger.error("Failed to accept loading sample!");
							autolog.error("Failed to accept loading sample!");
							NMRLog.error("Failed to accept loading sample!");
							AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
							AutomationConfig.GetInstance().setPlotRunning(false);
							return;
						}
					} else {
						logger.info("Failed to initialize sample slot!");
						autolog.info("Failed to initialize sample slot!");
						NMRLog.info("Failed to initialize sample slot, reject to load sample!");
						if(!rejectInject(sampleNo)) {
							logger.error("Failed to reject loading sample!");
							autolog.error("Failed to reject loading sample!");
							NMRLog.error("Failed to reject loading sample!");
							AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
							AutomationConfig.GetInstance().setPlotRunning(false);
							return;
						}
						AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
						AutomationConfig.GetInstance().setPlotRunning(false);
						logger.error("Reject to loading sample!");
						autolog.error("Reject to loading sample!");
						return;
					}
				} catch (Exception e) {
					AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
					AutomationConfig.GetInstance().setPlotRunning(false);
					logger.error("Failed to handle request inject!");
					autolog.error("Failed to handle request inject!");
					logger.error(e.getMessage());
				}
			}
		});
		
		thread.start();	
	}
	
	/**
	 * Repeats one cycle: check the stop flag, fetch IExtCtrl from the OSGi context, send
	 * acceptInject, release the service, sleep 10 seconds, then check isPlaceSampleDone. Accept is
	 * thus resent every 10 seconds, with no limit on the number of rounds, while neither flag is
	 * true. It returns true on a stop or on placement. It returns false when the context,
	 * reference or service is missing, when the send fails, or on an exception such as an
	 * interrupted sleep.
	 */
	private boolean acceptInject(int sampleNo) {
		logger.info("acceptInject...");
		AutomationConfig.GetInstance().setPlotRunning(true);
		AutoExpManager.getInstance().setLoadingSampleDone(false);
		try {
			while(true) {
				if(AutoExpManager.getInstance().isStopAcceptLoadingSampleThread()) {
					logger.info("stop accept loading sample thread..");
					return true;
				}
				if (Activator.getOsgiContext() == null) {
					logger.error("Failed to get osgi context!");
					return false;
				}

				ServiceReference reference = Activator.getOsgiContext().getServiceReference(IExtCtrl.class.getName());
				if (reference == null) {
					logger.error("Failedto get ext ctrl reference!");
					return false;
				}

				IExtCtrl extCtrlService = (IExtCtrl) Activator.getOsgiContext().getService(reference);
				if (extCtrlService == null) {
					Activator.getOsgiContext().ungetService(reference);
					logger.error("Failed to get ext ctrl service!");
					return false;
				}
				logger.info("Send accept loading sample!");
				autolog.info("Send accept loading sample!");
				if (!extCtrlService.acceptInject(sampleNo)) {
					Activator.getOsgiContext().ungetService(reference);
					logger.error("Failed to accept inject ('" + sampleNo + "')");
					return false;
				}
				// The service is released before the 10 second sleep, so each round holds it only
				// for the send, and the next round looks it up again.
				Activator.getOsgiContext().ungetService(reference);
				Thread.sleep(10 * 1000);
				if (AutoExpManager.getInstance().isPlaceSampleDone()) {
					logger.info("Loading sample done..");
					autolog.info("Loading sample done..");
					return true;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * One-shot form of the accept cycle: look up IExtCtrl, send rejectInject once, then release
	 * the service. Each path after getService calls ungetService, so the use count taken by
	 * getService is returned whether or not the send works. False means the rejection was not
	 * delivered, and the callers then log the failure.
	 */
	private boolean rejectInject(int sampleNo) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Failed to get osgi context!");
			return false;
		}

		ServiceReference reference = Activator.getOsgiContext().getServiceReference(IExtCtrl.class.getName());
		if (reference == null) {
			logger.error("Failedto get ext ctrl reference!");
			return false;
		}

		IExtCtrl extCtrlService = (IExtCtrl) Activator.getOsgiContext().getService(reference);
		if (extCtrlService == null) {
			Activator.getOsgiContext().ungetService(reference);
			logger.error("Failed to get ext ctrl service!");
			return false;
		}
		logger.info("send reject loading sample!");
		autolog.info("send reject loading sample!");
		if (!extCtrlService.rejectInject(sampleNo)) {
			Activator.getOsgiContext().ungetService(reference);
			logger.error("Failed to reject inject ('" + sampleNo + "')");
			return false;
		}
		Activator.getOsgiContext().ungetService(reference);
		
		return true;
	}

	/**
	 * Callback run when loading finishes. After a 200 ms pause it marks loading done and a sample
	 * present at the inject position, and clears the plot-running flag. If no experiment is
	 * running and the status is still 20, it asks for status 1, which the log text names 'idle',
	 * and waits up to about 30 seconds (300 polls of 100 ms). The processing flag is cleared on
	 * success and on both status failures, so handleRequestInject can accept new requests again.
	 */
	@Override
	public boolean handleInjectDone(int sampleNo) {
		try {
			Thread.sleep(200);
			logger.info("Completed loading sample!");
			autolog.info("Completed loading sample!");
			NMRLog.info("Completed loading sample!");
			AutoExpManager.getInstance().setLoadingSampleDone(true);
			// The inject position now counts as holding a sample, so handleRequestInject rejects
			// further loads while this flag stays true.
			AutoExpManager.getInstance().setHasSampleInPositionOfInject(true);
			boolean isExpRuning = AutomationUtil.isRunning();
			
			AutomationConfig.GetInstance().setPlotRunning(false);
			if(!isExpRuning && NmrGlobal.getInstance().getSysStatus() == 20) {
				logger.info("Update system status from 'loadingsample' to 'idle'.");
				autolog.info("Update system status from 'loadingsample' to 'idle'.");
				if(!AutomationUtil.updateSystemStatus(1)) {
					logger.error("Failed to update system status to 'idle'!");
					autolog.error("Failed to update system status to 'idle'!");
					AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
					return false;
				}
				int waitUpdateTime = 0;
				while(waitUpdateTime++ < 300) {
					int sysstatus = NmrGlobal.getInstance().getSysStatus();
					if(sysstatus == 1) {
						break;
					}
					Thread.sleep(100);
				}
				if (waitUpdateTime >= 300) {
					logger.error("Failed to change system status to 'idle'!");
					autolog.error("Failed to change system status to 'idle'!");
					NMRLog.error("Failed to change system status to 'idle'!");
					AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
					return false;
				}
			}
			
			AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to handle inject done!");
			return false;
		}
	}

	/**
	 * Only logs and changes no state, so the processing flag set by requestEject stays set until
	 * handleEjectDone runs.
	 */
	@Override
	public boolean handleAcceptEject(int sampleNo) {
		logger.info("Received agreement to unloading sample request!");
		autolog.info("Received agreement to unloading sample request!");
		UILogs.info("Received agreement to unloading sample request!");
		return true;
	}

	/**
	 * Also only logs. The processing flag set by requestEject is not cleared here, so load
	 * requests keep being rejected until handleEjectDone runs.
	 */
	@Override
	public boolean handleRejectEject(int sampleNo) {
		logger.info("Received rejection of unloading sample!");
		autolog.info("Received rejection of unloading sample!");
		UILogs.info("Received rejection of unloading sample!");
		return true;
	}

	/**
	 * Clears the eject position and both in-progress flags. This ends the state that requestEject
	 * began and lets new load requests through once no sample sits at the inject position.
	 */
	@Override
	public boolean handleEjectDone(int sampleNo) {
		logger.info("Received unloading sample completed.");
		autolog.info("Received unloading sample completed.");
		UILogs.info("Received unloading sample completed.");
		AutoExpManager.getInstance().setUnloadingSampleDone(true);
		AutoExpManager.getInstance().setHasSampleInPositionOfEject(false);
		AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
		AutomationConfig.GetInstance().setPlotRunning(false);
		return true;
	}

	/**
	 * Sets the processing flag before sending, so load requests are rejected while the eject is
	 * pending. The flag is cleared again here only when the send fails; otherwise handleEjectDone
	 * clears it. The service is looked up and released once per call.
	 */
	public boolean requestEject(int sampleNo) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Failed to get osgi context!");
			return false;
		}

		ServiceReference reference = Activator.getOsgiContext().getServiceReference(IExtCtrl.class.getName());
		if (reference == null) {
			logger.error("Failedto get ext ctrl reference!");
			return false;
		}

		IExtCtrl extCtrlService = (IExtCtrl) Activator.getOsgiContext().getService(reference);
		if (extCtrlService == null) {
			Activator.getOsgiContext().ungetService(reference);
			logger.error("Failed to get ext ctrl service!");
			return false;
		}
		AutoExpManager.getInstance().setProcessingLoadingSampleRequest(true);
		if (!extCtrlService.requestEject(sampleNo)) {
			Activator.getOsgiContext().ungetService(reference);
			logger.error("Failed to request eject!");
			AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
			return false;
		}
		Activator.getOsgiContext().ungetService(reference);
		
		return true;
	}

	@Override
	public List<String> getRunningAutomationExps() {
		return  AutoExpManager.getInstance().getSubmittedAndRunningExps();
	}
	
	/**
	 * Reads the cached solvent list. When it is null or empty, the list is loaded once more from
	 * the config. null is returned when the second attempt is empty too, so callers get null
	 * rather than an empty list.
	 */
	@Override
	public List<String> getAllSolvents() {
		List<String> solvents = AutomationConfig.GetInstance().getSolventList();
		if(null == solvents || solvents.isEmpty()) {
			logger.error("failed to get solvents, try again");
			solvents = AutomationConfig.GetInstance().loadSolventList();
			if(null == solvents || solvents.isEmpty()) {
				logger.error("failed to get solvents again");
				return null;
			}
		}
		return solvents;
	}
	
	/**
	 * Returns only the regular files of the template directory, not its subdirectories. null comes
	 * back when no directory is configured or when listFiles returns null, which File does for a
	 * path that is not a directory or on an I/O error. An existing empty directory gives an empty
	 * array.
	 */
	@Override
	public File[] getAllExpTemplates() {
		File templateDir = AutomationConfig.GetInstance().getTemplateDirectory();
		if (null == templateDir) {
			logger.error("template path is null");
			return null;
		}
		File[] files = templateDir.listFiles();
		if (files != null) {
			return templateDir.listFiles(file -> file.isFile());
		}
		return null;
	}
	
	/**
	 * Joins the role's edit type and its allowed-parameter value with '?', so type T with allowed
	 * value L yields "T?L". Returns null for a null name, an unknown user or an unknown role id.
	 */
	@Override
	public String getParametersByUsername(String username) {
		if(null == username) {
			logger.error("username == null");
			return null;
		}
		User user = AutomationDBUtil.getUserByName(username);
		if(null == user) {
			logger.error("null == user");
			return null;
		}
		Role userRole = AutomationDBUtil.getRoleById(user.getRoleid());
		if(null == userRole) {
			logger.error("null == userRole");
			return null;
		}
		return userRole.getEditParamsType() + "?" + userRole.getAllowEditParams();
	}
	
	/**
	 * True when at least one role that getRolesById returns for the user's role id has priority
	 * enabled. A null name, an unknown user, or a null or empty role list gives false.
	 */
	@Override
	public boolean enablePriority(String username) {
		if(null == username) {
			logger.error("username == null");
			return false;
		}
		 User user = AutomationDBUtil.getUserByName(username);
		 if(null == user) {
			 logger.error("null == user");
			 return false;
		 }
		 boolean enablePriority = false;
		 List<Role> userRoles = AutomationDBUtil.getRolesById(user.getRoleid());
		 if(null != userRoles && !userRoles.isEmpty()) {
		 	 for(Role currRole : userRoles) {
				if(currRole.isEnablePriority()) {
					enablePriority = true;
					break;
				}
			 }
		 }
		 return enablePriority;
	}
}
