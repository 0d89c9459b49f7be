/*
 * Gives web handlers access to the shared AutoExpManager. Each method checks a request, then
 * changes ExpData objects held by that manager or puts them on SubmitDequeue, and replies with a
 * JSON string holding result and msg. Ownership is checked through ExpData.isBelongToUser, and the
 * user name "admin" skips that check in startAllExp and stopAllExp. Before queuing, the submit
 * paths ask SubmitExpThread again whether the system is ready. Removal and submission then save
 * the automation records. Experiments are looked up by code, while slots are addressed by 0-based
 * index.
 */
package com.solrotra.nmr.automation.webserver.service;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.webserver.util.JSONUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutoExpManagerImpl implements IAutoExpManager {
	/**
	 * Declared volatile so the double-checked locking in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile AutoExpManagerImpl autoExpManager = null;

	/**
	 * The unlocked check skips synchronization once the instance exists; the second check inside
	 * the lock stops two racing threads from each creating one.
	 */
	public static AutoExpManagerImpl getInstance() {
		if (autoExpManager == null) {
			synchronized (AutoExpManagerImpl.class) {
				if (autoExpManager == null) {
					autoExpManager = new AutoExpManagerImpl();
				}
			}
		}
		return autoExpManager;
	}

	@Override
	public String getAutoExpDeque() {
		return AutoExpManager.getInstance().getDequeByJSON();
	}

	@Override
	public String addAutoExp(int slot, String directory, String name, String file, String inFilePath, String experiment,
			String solvent, String title, boolean insCtrl, boolean isTune, boolean isLock, boolean isShim, boolean isGain,
			Map<String, String> paramList, String dataProcFlags, String insCtrlFlags, String shimParam, String userInfo,
			String groupId, String nusFlag) {
		// The constructor gets slot + 1 while addExpToSlot below gets slot itself, e.g. index 0 is
		// built as 1 and added to slot 0.
		ExpData expData = new ExpData(slot + 1);
		expData.setDir(directory);
		expData.setName(name, true);
		expData.setExpno(file);
		expData.setPath(inFilePath);
		expData.setExperiment(experiment);
		expData.setSolvent(solvent);
		expData.setTitle(title);
		expData.setInstCtrl(insCtrl);
		expData.setTune(isTune);
		expData.setLock(isLock);
		expData.setShim(isShim);
		expData.setGain(isGain);
		expData.setParam(paramList);
		expData.setDataProcFlags(dataProcFlags);
		expData.setAfterGradShimFlags(shimParam);
		expData.setInstCtrlFlags(insCtrlFlags);
		expData.setNusFlags(nusFlag);
		expData.setUser(userInfo);
		expData.setUserGroupId(groupId);
		AutoExpManager.getInstance().addExpToSlot(slot, expData, -1, -1);
		// The reply is always empty, whatever addExpToSlot did.
		return "";
	}

	@Override
	public String editAutoExp(int slot, String directory, String name, String file, String inFilePath, String experiment,
			String solvent, String title, boolean instCtrl, boolean isTune, boolean isLock, boolean isShim, boolean isGain,
			Map<String, String> paramList, String dataProcFlags, String instCtrlFlags, String shimParam, String userInfo,
			String code) {
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		// A missing code, another user's experiment and a finished edit all give the same empty
		// reply.
		if (expData == null || !expData.isBelongToUser(userInfo)) {
			return "";
		}
		// The true flag goes to most setters here, but not to setInstCtrl, setParam or the flag
		// setters.
		expData.setDir(directory, true);
		expData.setName(name, true);
		expData.setExpno(file, true);
		expData.setPath(inFilePath, true);
		expData.setExperiment(experiment, true);
		expData.setSolvent(solvent, true);
		expData.setTitle(title, true);
		expData.setInstCtrl(instCtrl);
		expData.setTune(isTune, true);
		expData.setLock(isLock, true);
		expData.setShim(isShim, true);
		expData.setGain(isGain, true);
		expData.setParam(paramList);
		expData.setDataProcFlags(dataProcFlags);
		expData.setAfterGradShimFlags(shimParam);
		expData.setInstCtrlFlags(instCtrlFlags);
		expData.setUser(userInfo);
		return "";
	}

	@Override
	public String removeExp(String code) {
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData == null) {
			return "{\"result\":\"failed\", \"msg\":\"Can not find experiment.\"}";
		}
		int expStatus = expData.getStatus();
		// Only editable, cancelled, done or error experiments may be removed; any other status,
		// such as submitted, fails and nothing is saved.
		if (expStatus == IAutomationConstants.EXP_STATUS_EDITABLE || expStatus == IAutomationConstants.EXP_STATUS_CANCELLED 
				|| expStatus == IAutomationConstants.EXP_STATUS_DONE || expStatus == IAutomationConstants.EXP_STATUS_ERROR) {
			AutoExpManager.getInstance().removeExp(expData);
		} else {
			return "{\"result\":\"failed\", \"msg\":\"The current experiment cannot be deleted.\"}";
		}
		AutoExpManager.getInstance().saveAutomationRecords();
		return "{\"result\":\"ok\", \"msg\":\"\"}";
	}

	@Override
	public String startOneExp(String code, String userInfo) {
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData == null) {
			return "{\"result\":\"failed\", \"msg\":\"Can not find experiment.\"}";
		}
		// Name and expno must be non-empty; an expno without the .nmr suffix gets it appended
		// before the path check, e.g. "1" becomes "1.nmr".
		if (expData.getName().isEmpty()) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment, the file name of experiment in slot "
					+ expData.getSlot() + " is empty!\"}";
		}
		if (expData.getExpno().isEmpty()) {
			return "{\"result\":\"failed\", \"msg\":\"The file name of experiment is empty!\"}";
		}
		if (expData.getExpno().endsWith(".nmr") == false) {
			expData.setExpno(expData.getExpno() + ".nmr", false);
		}
		// Readiness is asked here and asked again after the path check, just before queuing.
		if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
			return "{\"result\":\"failed\", \"msg\":\"Current system status is not suitable to submit!\"}";
		}
		List<ExpData> subExps = new ArrayList<ExpData>();
		subExps.add(expData);
		// checkFullPath gets a one-element list; a false result is reported as the experiment's
		// NMR file path already existing.
		if (!AutoExpDequeUtil.checkFullPath(subExps)) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment, the file path:"
					+ expData.getNmrFilePath() + " already exists!\"}";
		}
		if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
			return "{\"result\":\"failed\", \"msg\":\"Current system status is not suitable to submit.\"}";
		}
		// Submission is refused while SubmitExpThread still has experiments waiting to stop.
		if (!SubmitExpThread.GetInst().isStopExpListEmpty()) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to submit the experiment! Please wait for the experiment to stop completely!\"}";
		}

		// The status becomes submitted only once the queue accepts the experiment; a refused add
		// leaves the status unchanged and saves nothing.
		if (!SubmitDequeue.getInst().addExpData(expData)) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment.\"}";
		}else{
			expData.setStatus(IAutomationConstants.EXP_STATUS_SUBMITTED);
		}
		AutoExpManager.getInstance().saveAutomationRecords();
		return "{\"result\":\"ok\", \"msg\":\"\"}";
	}

	@Override
	public String startAllExp(String userInfo) {
		// 判断是否可以提交实验
		if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
			return "{\"result\":\"failed\", \"msg\":\"Current system status is not suitable to submit!\"}";
		}

		// Walks every slot: for "admin" or the owner, editable and cancelled experiments become
		// candidates keyed by NMR file path, and every other experiment goes into notEditExpMap so
		// its path counts as taken.
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		// LinkedHashMap keeps slot-then-index order, which is the order candidates are queued
		// below.
		Map<String, ExpData> notEditExpMap = new LinkedHashMap<String, ExpData>();
		Map<String, ExpData> editExpMap = new LinkedHashMap<String, ExpData>();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);

				if (userInfo.equals("admin") || expData.isBelongToUser(userInfo)) {
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED) {
						// The first candidate with an empty name or expno aborts the whole request
						// before anything is queued, though earlier candidates may already have
						// had .nmr appended.
						if (expData.getName().isEmpty()) {
							return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment, the file name of experiment in slot "
									+ expData.getSlot() + " is empty!\"}";
						}
						if (expData.getExpno().isEmpty()) {
							return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment, the experiment No. of experiment in slot "
									+ expData.getSlot() + " is empty!\"}";
						}
						if (expData.getExpno().endsWith(".nmr") == false) {
							expData.setExpno(expData.getExpno() + ".nmr", false);
						}

						// Two candidates with the same path, e.g. two slots both giving
						// ".../1.nmr", reject the whole batch.
						if (editExpMap.containsKey(expData.getNmrFilePath())) {
							return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment, the file path:"
									+ expData.getNmrFilePath() + " already exists!\"}";
						}

						editExpMap.put(expData.getNmrFilePath(), expData);
					} else {
						notEditExpMap.put(expData.getNmrFilePath(), expData);
					}
				}
			}
		}

		if (editExpMap.isEmpty()) {
			return "{\"result\":\"failed\", \"msg\":\"There are no experiments suitable for submission!\"}";
		}

		// A candidate whose path is already held by a non-candidate experiment also rejects the
		// batch.
		Iterator<String> editPathIterator = editExpMap.keySet().iterator();
		while (editPathIterator.hasNext()) {
			String nmrPath = editPathIterator.next();
			if (notEditExpMap.containsKey(nmrPath)) {
				return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment, the file path:" + nmrPath
						+ " already exists!\"}";
			}
		}

		// The shared conflict check gets the user name; a false result rejects the batch before
		// anything is queued.
		if (!AutoExpDequeUtil.checkAllExpFullPathConflict(userInfo)) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to submit experiment, path of experiment already exists!\"}";
		}

		if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
			return "{\"result\":\"failed\", \"msg\":\"Current system status is not suitable to submit.\"}";
		}

		if (!SubmitExpThread.GetInst().isStopExpListEmpty()) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to submit the experiment! Please wait for the experiment to stop completely!\"}";
		}

		// Queuing follows map order; if one add fails, the earlier ones stay queued, records are
		// saved and failure is returned.
		Iterator<String> editExpIterator = editExpMap.keySet().iterator();
		while (editExpIterator.hasNext()) {
			String nmrPath = editExpIterator.next();
			ExpData expData = editExpMap.get(nmrPath);
			if (!SubmitDequeue.getInst().addExpData(expData)) {
				AutoExpManager.getInstance().saveAutomationRecords();
				return "{\"result\":\"failed\", \"msg\":\"Failed to start experiment.\"}";
			}
		}

		AutoExpManager.getInstance().saveAutomationRecords();
		return JSONUtil.getOkMsg();
	}

	@Override
	public String stopOneExp(String code) {
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData == null) {
			return "{\"result\":\"failed\", \"msg\":\"Can not find experiment.\"}";
		}
		// Stopping is refused whenever the submit thread reports the system unsuitable.
		if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
			return "{\"result\":\"failed\", \"msg\":\"It's not suitable for stop experiments.\"}";
		}
		AutoExpManager.getInstance().stopOneExp(expData, true);
		return "{\"result\":\"ok\", \"msg\":\"\"}";
	}

	@Override
	public String stopAllExp(String userInfo) {
		if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
			return "{\"result\":\"failed\", \"msg\":\"Failed to stop experiments.\"}";
		}
		if (!userInfo.equals("admin")) { // as in startAllExp, other users stop only their own experiments
			AutoExpManager.getInstance().stopMyselfExps(userInfo);
			return JSONUtil.getOkMsg();
		}
		// For admin, submission is switched off with setAvailable(false) before every experiment
		// is stopped.
		SubmitExpThread.GetInst().setAvailable(false);
		SubmitExpThread.GetInst().stopAllExps();
		return JSONUtil.getOkMsg();
	}

	@Override
	public String resetSampleStatus(int slot) {
		SlotData slotData = AutoExpManager.getInstance().getSlot(slot);
		int expCount = slotData.getExpCount();
		// Every experiment in the slot must be done or error; a single other status refuses the
		// reset and removes nothing.
		for (int expIndex = 0; expIndex < expCount; expIndex++) {
			ExpData expData = slotData.getExp(expIndex);
			if (expData.getStatus() != IAutomationConstants.EXP_STATUS_DONE && expData.getStatus() != IAutomationConstants.EXP_STATUS_ERROR) {
				return "{\"result\":\"failed\", \"msg\":\"Can not reset slot!\"}";
			}
		}
		// Removing from the last index down keeps the remaining indexes valid while the slot
		// shrinks.
		for (int expIndex = expCount - 1; expIndex >= 0; expIndex--) {
			ExpData expData = slotData.getExp(expIndex);
			AutoExpManager.getInstance().removeExp(expData);
		}
		return "{\"result\":\"ok\", \"msg\":\"\"}";
	}

	@Override
	public String copySlotExp(int slot) {
		int srcIndex = slot;
		// 找到一个可用的空槽
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		int dstIndex = -1;
		// Takes the first slot with no experiments, e.g. slots 0 and 1 occupied and 2 empty gives
		// dstIndex 2, and the copies get slot number 3.
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			if (AutoExpManager.getInstance().getExpCount(slotIndex) == 0) {
				dstIndex = slotIndex;
				break;
			}
		}
		if (dstIndex == -1) {
			return "{\"result\":\"failed\", \"msg\":\"Can't find empty slot!\"}";
		}
		// 复制实验
		SlotData slotData = AutoExpManager.getInstance().getSlot(srcIndex);
		int expCount = slotData.getExpCount();
		for (int expIndex = 0; expIndex < expCount; expIndex++) {
			ExpData expData = slotData.getExp(expIndex);
			// Each copy takes status and user from its source and is then filled by Copy, after
			// which the title comes from the slot's last experiment.
			ExpData dstExp = new ExpData(dstIndex);
			dstExp.setSlot(dstIndex + 1);
			dstExp.setStatus(expData.getStatus());
			dstExp.setUser(expData.getUser());
			dstExp.Copy(expData);
			ExpData lastExp = slotData.getLastExpData();
			if (lastExp != null) {
				dstExp.setTitle(lastExp.getTitle());
				String expDefDir = AutomationConfig.GetInstance().getExpDefaultDir();
				// Only when the default-dir setting is "2" does the copy get a directory derived
				// from the last experiment's; an empty result keeps the copied directory.
				if (expDefDir.equals("2")) {
					String lastExpDir = lastExp.getDir();
					String newDir = AutomationUtil.getNewExpDir(lastExpDir);
					if (!newDir.isEmpty()) {
						dstExp.setDir(newDir);
					}
				}
			}
			AutoExpManager.getInstance().addExpToSlot(dstIndex, dstExp, -1, -1);
		}
		return "{\"result\":\"ok\", \"msg\":\"\"}";
	}

	@Override
	public String newCopySlotExp(int slot, String[] copyNumber, User user) {
		// 判断实验数量是否超长
		boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(AutoExpManager.getInstance().getCurrExpSize());
		if (isExceed) {
			return "{\"result\":\"failed\", \"msg\":\"  Exceeds the maximum number("
					+ AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!.\"}";
		}
		// A false result from copySlot is reported as the source slot having no experiments.
		if (AutoExpManager.getInstance().copySlot(slot, copyNumber, user)) {
			return "{\"result\":\"ok\", \"msg\":\"\"}";
		} else {
			return "{\"result\":\"failed\", \"msg\":\"No experiments on current slot,copy failed!\"}";
		}
	}

	@Override
	public String copySingleExp(String expCode, String[] copyNumber, User user) {
		// 判断实验数量是否超长
		boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(AutoExpManager.getInstance().getCurrExpSize());
		if (isExceed) {
			return "{\"result\":\"failed\", \"msg\":\"  Exceeds the maximum number("
					+ AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!.\"}";
		}

		// A false result from copySingleExp is reported as an invalid experiment.
		if (AutoExpManager.getInstance().copySingleExp(expCode, copyNumber, user)) {
			return "{\"result\":\"ok\", \"msg\":\"\"}";
		} else {
			return "{\"result\":\"failed\", \"msg\":\"the experiments is invalid ,copy failed!\"}";
		}
	}

	@Override
	public void editableExp(String code) {
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData != null) {
			int expStatus = expData.getStatus();
			// Only done or error experiments are turned editable; unknown codes and other statuses
			// are left as they are.
			if (expStatus == IAutomationConstants.EXP_STATUS_DONE || expStatus == IAutomationConstants.EXP_STATUS_ERROR) {
				expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
			}
		}
	}

	@Override
	public boolean checkLicense() {
		// Returns the manager's web license check unchanged.
		if (!AutoExpManager.getInstance().checkLicenseForWeb()) {
			return false;
		} else {
			return true;
		}
	}

}
