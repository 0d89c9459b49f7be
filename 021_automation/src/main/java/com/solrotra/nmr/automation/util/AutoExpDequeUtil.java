/*
 * Helpers that read the automation experiment deque and the slot and experiment tables held by the
 * AutoExpManager singleton. The deque arrives as an untyped Object; most deque readers treat it as
 * a List, keep only its ExpInfoParam elements and classify them by expMode and expType. The slot
 * helpers walk every slot, then every experiment within it, to find clashing NMR file paths,
 * validate dir, name and expno, or collect statuses, reporting user-facing errors through NMRLog
 * with localized Messages. Some checks change state: checkExpValid may rewrite expno,
 * checkExpFullPathConflict2 may assign a new expno, and checkFullPathForSetup may remove an
 * experiment.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class AutoExpDequeUtil {
	public static Logger logger = LoggerFactory.getLogger(AutoExpDequeUtil.class);

	/**
	 * Logger named "automation"; checkSingleFullPath writes each collision to it as well as to
	 * logger.
	 */
	public static Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Result codes of checkExpValid; callers in this class only compare against
	 * EXP_VALIDATION_VALID_EXP.
	 */
	public static final int EXP_VALIDATION_VALID_EXP = 0;

	public static final int EXP_VALIDATION_PATH_EMPTY = 1;

	public static final int EXP_VALIDATION_FILENAME_EMPTY = 2;

	public static final int EXP_VALIDATION_FILENAME_SUFFIX_ERROR = 3;

	public static final int EXP_VALIDATION_INFILEPATH_EMPTY = 4;

	/**
	 * returns 0 if any experiment in the dequeue has running mode 0, otherwise 1
	 */
	public static int getDequeRunningmode(Object dequeue) {
		// Defaults to 1, so a null, non-List or empty deque reports 1; for example, modes [1, 0,
		// 1] give 0 and [1, 1] give 1.
		int expMode = 1;
		if (dequeue == null) {
			logger.error("the dequeue is null");
			return expMode;
		}
		if (!(dequeue instanceof List<?>)) {
			logger.error("the type of dequeue is not List<?>");
			return expMode;
		}

		List<?> expDeque = (List<?>) dequeue;
		List<ExpInfoParam> infoParams = new ArrayList<ExpInfoParam>();
		for (int i = 0; i < expDeque.size(); i++) {
			// Elements of other types are skipped rather than causing a ClassCastException.
			if (expDeque.get(i) instanceof ExpInfoParam) {
				ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
				infoParams.add(infoParam);
			}
		}
		for (int i = 0; i < infoParams.size(); i++) {
			if (infoParams.get(i).expMode == 0) {
				expMode = 0;
			}
		}
		return expMode;
	}

	public static ExpInfoParam getExpInfoInDeque(Object dequeue, int index) {
		if (dequeue == null || !(dequeue instanceof List<?>)) {
			return null;
		}
		List<?> expDeque = (List<?>) dequeue;
		// An index equal to or beyond the size yields null; the element found is cast without a
		// type check, so the caller must know it is an ExpInfoParam.
		if (expDeque.size() < (index + 1)) {
			return null;
		} else {
			return (ExpInfoParam) expDeque.get(index);
		}
	}

	public static List<NmrDataID> getQueuedExp(Object dequeue) {
		List<NmrDataID> listQueuedExp = new LinkedList<NmrDataID>();
		if (dequeue == null) {
			logger.error("the dequeue is null");
			return listQueuedExp;
		}
		if (!(dequeue instanceof List<?>)) {
			logger.error("the type of dequeue is not List<?>.");
			return listQueuedExp;
		}
		List<?> expDeque = (List<?>) dequeue;
		List<ExpInfoParam> infoParams = new ArrayList<ExpInfoParam>();
		for (int i = 0; i < expDeque.size(); i++) {
			if (expDeque.get(i) instanceof ExpInfoParam) {
				ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
				infoParams.add(infoParam);
			}
		}
		for (int i = 0; i < infoParams.size(); i++) {
			// Only entries with expMode 1 and expType 0 become NmrDataID values, in deque order,
			// built from nmrFilePath and inFilePath.
			if ((infoParams.get(i).expMode == 1)
					&& (infoParams.get(i).expType == 0)) {
				NmrDataID id = new NmrDataID(infoParams.get(i).nmrFilePath, infoParams.get(i).inFilePath);
				listQueuedExp.add(id);
			}
		}
		return listQueuedExp;
	}

	/**
	 * to get how many experiments in querying list
	 * 
	 * @param dequeue
	 * @return the size of queued experiments
	 */
	public static int getQueuedExpSize(Object dequeue) {
		if (dequeue == null) {
			logger.error("the dequeue is null");
			return 0;
		}
		if (dequeue instanceof List<?>) {
			List<?> expDeque = (List<?>) dequeue;
			List<ExpInfoParam> infoParams = new ArrayList<ExpInfoParam>();
			for (int i = 0; i < expDeque.size(); i++) {
				if (expDeque.get(i) instanceof ExpInfoParam) {
					ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
					// Counts every expMode 1 entry of any expType, so this can exceed
					// getQueuedExp(dequeue).size(), which also requires expType 0.
					if (infoParam.expMode == 1) {
						infoParams.add(infoParam);
					}
				}
			}
			return infoParams.size();
		} else {
			logger.error("the type of dequeue is null");
			return 0;
		}
	}

	public static boolean isCurrentExpEmptyOrRuningLastStep(Object dequeue) {
		// The argument must be a non-null List; no check is made. All elements are counted, not
		// only ExpInfoParam ones, so a size of 0 or 1 gives true.
		List<?> expDeque = (List<?>) dequeue;
		if (expDeque.size() == 0 || expDeque.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * to get the status of current working dequeue
	 * 
	 * @param dequeue
	 * @return status
	 */
	public static int getDequeStatus(Object dequeue) {
		List<?> expDeque = (List<?>) dequeue;
		List<ExpInfoParam> infoParams = new ArrayList<ExpInfoParam>();
		for (int i = 0; i < expDeque.size(); i++) {
			if (expDeque.get(i) instanceof ExpInfoParam) {
				ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
				infoParams.add(infoParam);
			}
		}
		if (infoParams.size() > 0) {
			// Only the first ExpInfoParam decides the status. Types 1, 2 and 7 to 10 fall through
			// to EXP_STATUS_ERROR here, unlike in getAutoDequeueStatus, and an empty filtered list
			// gives EXP_STATUS_ERROR as well.
			ExpInfoParam param = infoParams.get(0);
			switch (param.expType) {
			case 0:
				return IAutomationConstants.EXP_STATUS_ACQUIRING;
			case 3:
				return IAutomationConstants.EXP_STATUS_GAINING;
			case 4:
				return IAutomationConstants.EXP_STATUS_LOCKING;
			case 6:
				return IAutomationConstants.EXP_STATUS_TUNING;
			case 11:
				return IAutomationConstants.EXP_STATUS_SHIMMING;
			case 14:
				return IAutomationConstants.EXP_STATUS_TEMP;
			case 15:
				return IAutomationConstants.EXP_STATUS_SPIN;
			}
		}
		return IAutomationConstants.EXP_STATUS_ERROR;
	}

	public static int getDequeSize(Object dequeue) {
		// The cast requires a non-null List; the size includes elements of any type.
		List<?> expDeque = (List<?>) dequeue;
		return expDeque.size();
	}

	public static String getExpNmrFilePath(Object dequeue) {
		List<?> expDeque = (List<?>) dequeue;
		// Returns the nmrFilePath of the first ExpInfoParam with expType 0, or an empty string
		// when none exists; the argument must be a non-null List.
		for (int i = 0; i < expDeque.size(); i++) {
			if (expDeque.get(i) instanceof ExpInfoParam) {
				ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
				if (infoParam.expType == 0) {
					return infoParam.nmrFilePath;
				}
			}
		}
		return "";
	}

	/**
	 * to get the dequeue status for the given experiment type
	 * 
	 * @param expType
	 * @return status, -1 for an unknown type
	 */
	public static int getAutoDequeueStatus(int expType) {
		// Maps ranges to statuses, for example 1 gives ACQUIRING and 9 gives SHIMMING, while 5, 12
		// and 13 match no branch and give -1.
		if ((expType >= 0) && (expType <= 2)) {
			return IAutomationConstants.EXP_STATUS_ACQUIRING;
		} else if ((expType >= 7) && (expType <= 11)) {
			return IAutomationConstants.EXP_STATUS_SHIMMING;
		} else if (expType == 6) {
			return IAutomationConstants.EXP_STATUS_TUNING;
		} else if (expType == 4) {
			return IAutomationConstants.EXP_STATUS_LOCKING;
		} else if (expType == 3) {
			return IAutomationConstants.EXP_STATUS_GAINING;
		} else if (expType == 14) {
			return IAutomationConstants.EXP_STATUS_TEMP;
		} else if (expType == 15) {
			return IAutomationConstants.EXP_STATUS_SPIN;
		}
		return -1;
	}

	public static String getExpInFilePath(Object dequeue) {
		// Same search as getExpNmrFilePath, returning inFilePath of the first expType 0 entry, or
		// an empty string.
		List<?> expDeque = (List<?>) dequeue;
		for (int i = 0; i < expDeque.size(); i++) {
			if (expDeque.get(i) instanceof ExpInfoParam) {
				ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
				if (infoParam.expType == 0) {
					return infoParam.inFilePath;
				}
			}
		}
		return "";
	}

	/**
	 * to check if there is conflict NMR File name in all
	 * 
	 * @param userName
	 * @return true is no conflict, false is exist path conflict experiment
	 */
	public static boolean checkAllExpFullPathConflict(String userName) {
		Map<String, ExpData> expListMap = new HashMap<String, ExpData>();
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				String nmrFile = expData.getNmrFilePath();
				// The admin user checks every experiment against all others; any other user has
				// only their own experiments checked, plus the recording of other users' active
				// ones below.
				if (!"admin".equals(userName)) {
					if (!userName.equals(expData.getUser())) {// not admin and not current user's experiment
						// For a non-admin user, other users' experiments are only recorded, and
						// only when their status is 2 to 12. They are only checked against the
						// current user's experiments already in the map. userName must be non-null here.
						if ((expData.getStatus() > IAutomationConstants.EXP_STATUS_CANCELLED)
								&& (expData.getStatus() <= IAutomationConstants.EXP_STATUS_ERROR)) {
							ExpData prevExp = expListMap.get(nmrFile);
							// Two other users' experiments sharing a path do not fail; the later
							// one simply replaces the earlier map entry. A clash fails only when
							// one side belongs to userName, whichever comes first in slot order.
							if (prevExp != null && userName.equals(prevExp.getUser())) {
								NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed,
										nmrFile.replaceAll("\\\\", "/"), expData.getSlot()));
								return false;
							}
							expListMap.put(nmrFile, expData);
						}
						continue;
					}
				}
				// check NMR File Path
				if (expListMap.containsKey(nmrFile)) {
					NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed,
							nmrFile.replaceAll("\\\\", "/"), expData.getSlot()));
					return false;
				} else {
					expListMap.put(nmrFile, expData);
				}
			}
		}
		return true;
	}

	/**
	 * to check if there is conflict NMR File name
	 * 
	 * @param expList
	 * @return true is no conflict, false is exist path conflict experiment
	 */
	public static boolean checkFullPath(List<ExpData> expList) {
		// Every experiment in all slots, regardless of status, is compared with each entry of
		// expList, skipping only the entry equal to itself; two expList entries that share a path
		// and are both stored in slots also fail.
		List<ExpData> allList = getAllExpList();
		// With no experiments stored at all, the method returns true without comparing expList
		// entries with each other.
		if (allList.isEmpty()) {// non experiments.
			logger.info("there is no experiments.");
			return true;
		}
		for (ExpData subExp : expList) {
			for (ExpData expData : allList) {
				if (!subExp.equals(expData)) {
					if (subExp.getNmrFilePath().equals(expData.getNmrFilePath())) {
						logger.info("The NMR File path:" + expData.getNmrFilePath() + " in slot {" + expData.getSlot()
								+ "} already exists!");
						NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed,
								expData.getNmrFilePath(), expData.getSlot()));
						return false;
					}
				}
			}
		}
		return true;
	}

	public static boolean checkSingleFullPath(ExpData currExp) {
		// Unlike checkFullPath, cancelled and editable experiments are ignored, so a clash with
		// them is allowed.
		List<ExpData> allList = getFinishedAndRunningExpList();
		if (allList.isEmpty()) {// non experiments.
			logger.info("there is no experiments.");
			return true;
		}
		for (ExpData expData : allList) {
			if (!currExp.equals(expData)) {
				if (currExp.getNmrFilePath().equals(expData.getNmrFilePath())) {
					logger.info("The NMR File path:" + expData.getNmrFilePath() + " in slot {" + expData.getSlot()
							+ "} already exists!");
					autoLog.info("The NMR File path:" + expData.getNmrFilePath() + " in slot {" + expData.getSlot()
							+ "} already exists!");
					NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed,
							expData.getNmrFilePath(), expData.getSlot()));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds a new list in slot order, then experiment order within each slot; callers may change
	 * the manager while iterating it. getSlot is assumed non-null for every index below
	 * getSlotCount().
	 */
	private static List<ExpData> getAllExpList() {
		List<ExpData> allList = new LinkedList<ExpData>();
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				allList.add(expData);
			}
		}
		return allList;
	}

	private static List<ExpData> getFinishedAndRunningExpList() {
		List<ExpData> allList = new LinkedList<ExpData>();
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				// Keeps every experiment whose status is neither EXP_STATUS_CANCELLED nor
				// EXP_STATUS_EDITABLE.
				if ((expData.getStatus() != IAutomationConstants.EXP_STATUS_CANCELLED) && (expData.getStatus() != IAutomationConstants.EXP_STATUS_EDITABLE)) {
					allList.add(expData);
				}
			}
		}
		return allList;
	}

	/**
	 * to check if there is conflict NMR File name
	 * 
	 * @param expList
	 * @return true is no conflict, false is exist path conflict experiment
	 */
	public static boolean checkExpFullPathConflict(List<ExpData> expList) {
		Map<String, ExpData> expListMap = new HashMap<String, ExpData>();
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				// Experiments in expList are checked whatever their status; others take part only
				// when their status lies between SUBMITTED and ERROR inclusive. The first repeated
				// path returns false without logging.
				if (expList.contains(expData)) {
					String nmrFile = expData.getNmrFilePath();
					// check NMR File Path
					if (expListMap.containsKey(nmrFile)) {
						return false;
					} else {
						expListMap.put(nmrFile, expData);
					}
				} else if ((expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED)
						&& (expData.getStatus() <= IAutomationConstants.EXP_STATUS_ERROR)) {
					String nmrFile = expData.getNmrFilePath();
					// check NMR File Path
					if (expListMap.containsKey(nmrFile)) {
						return false;
					} else {
						expListMap.put(nmrFile, expData);
					}
				}

			}
		}
		return true;
	}

	public static boolean checkExpFullPathConflict2(List<ExpData> expList) {
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		// For each entry, any stored experiment with the same path and status from SUBMITTED up to
		// but not including ERROR fails the whole check; no entry is skipped as being eData
		// itself.
		for (ExpData eData : expList) {
			for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
				SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
				int expCount = slotData.getExpCount();
				for (int expIndex = 0; expIndex < expCount; expIndex++) {
					ExpData expData = slotData.getExp(expIndex);
					if (eData.getNmrFilePath().equals(expData.getNmrFilePath())) {
						if ((expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED)
								&& (expData.getStatus() < IAutomationConstants.EXP_STATUS_ERROR)) {
							return false;
						} else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR) {
							// A clash with an experiment in ERROR status is resolved by giving
							// eData a new expno from AutomationUtil.getNewExpNo, built from the
							// clashing experiment's dir and name. The change stays even if a later
							// clash returns false.
							String newExpno = AutomationUtil.getNewExpNo(expData, slotData,
									expData.getDir() + "/" + expData.getName());
							eData.setExpno(newExpno);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * to check if all experiments of the user (all experiments for admin) are valid
	 * 
	 * @param username
	 * @return true if all checked experiments are valid
	 */
	public static boolean checkAllExpValidation(String username) {
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				// Stops at the first invalid experiment; experiments visited before it may already
				// have had ".nmr" appended by checkExpValid.
				if (username.equals("admin") || expData.getUser().equals(username)) {
					if (checkExpValid(expData) != EXP_VALIDATION_VALID_EXP) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static boolean checkExpValidation(List<ExpData> expList) {
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				// Only experiments stored in slots and contained in expList, matched with equals,
				// are validated; expList entries found in no slot are not checked, unlike
				// checkExpListValidation.
				if (expList.contains(expData)) {
					if (checkExpValid(expData) != EXP_VALIDATION_VALID_EXP) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * @param expDataList
	 * @return true if every experiment in the list is valid
	 */
	public static boolean checkExpListValidation(List<ExpData> expDataList) {
		// Validates the given objects directly, stopping at the first failure, so earlier entries
		// may already have had their expno rewritten.
		for (ExpData expData : expDataList) {
			if (checkExpValid(expData) != EXP_VALIDATION_VALID_EXP) {
				return false;
			}
		}
		return true;
	}

	/**
	 * checks dir, name and expno of the experiment and appends ".nmr" to the expno if missing
	 * 
	 * @param expData
	 * @return EXP_VALIDATION_VALID_EXP if valid, otherwise an error code
	 */
	public static int checkExpValid(ExpData expData) {
		// Checks run in the order dir, name, then expno, and the first empty one decides the
		// returned code and the logged message.
		String expDir = expData.getDir();
		if (expDir.isEmpty()) {
			NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_Dir_Invalid_Slot, expData.getSlot()));
			return EXP_VALIDATION_PATH_EMPTY;
		}
		String name = expData.getName();
		if (name.isEmpty()) {
			NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFileNmae_Invalid_Slot, expData.getSlot()));
			return EXP_VALIDATION_PATH_EMPTY;
		}
		String expFile = expData.getExpno();
		if (expFile.isEmpty()) {
			NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFileNmae_Invalid_Slot, expData.getSlot()));
			return EXP_VALIDATION_FILENAME_EMPTY;
		}
		// The suffix is added in place: expno "5" becomes "5.nmr", while "5.nmr" is left
		// unchanged, and the result is still valid.
		if (!expFile.endsWith(".nmr")) {
			expFile += ".nmr";
			expData.setExpno(expFile, true);
		}
		return EXP_VALIDATION_VALID_EXP;
	}

	public static ExpInfoParam getFirstNormalExp(Object deque) {
		List<?> expDeque = (List<?>) deque;
		// Returns the first ExpInfoParam with expType 0, or null; the argument must be a non-null
		// List.
		for (int i = 0; i < expDeque.size(); i++) {
			if (expDeque.get(i) instanceof ExpInfoParam) {
				ExpInfoParam infoParam = (ExpInfoParam) expDeque.get(i);
				if (infoParam.expType == 0) {
					return infoParam;
				}
			}
		}
		return null;
	}

	public static boolean isExpRunning(ExpData expData) {
		int status = expData.getStatus();
		// Any status whose value lies between EXP_STATUS_TEMP and EXP_STATUS_ACQUIRING inclusive
		// counts as running, so the result depends on how those constants are numbered.
		if (status >= IAutomationConstants.EXP_STATUS_TEMP && status <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * to collect the status of every experiment in each slot
	 * 
	 * @return<slotNum, Status>
	 */
	public static Map<Integer, List<Integer>> getSlotStatus() {
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		Map<Integer, List<Integer>> slotStatus = new HashMap<Integer, List<Integer>>();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			// A null slot stops the scan and returns the slots gathered so far, not an empty map.
			if (slotData == null) {
				logger.error("slot data is null");
				return slotStatus;
			}
			int expCount = slotData.getExpCount();
			List<Integer> status = new ArrayList<Integer>();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				// Null experiments are skipped, so a status list can be shorter than expCount.
				if (expData != null) {
					status.add(expData.getStatus());
				}
			}
			// Keyed by the slot's own number rather than the loop index.
			slotStatus.put(slotData.getSlotNumber(), status);
		}
		return slotStatus;
	}

	/**
	 * to check whether any experiment full path exists more than once
	 * 
	 * @param expData
	 * @return false if expData is null or a duplicated path exists
	 */
	public static boolean checkExpFullPath(ExpData expData) {
		// The argument only serves the null check and the slot number in the message; the scan
		// looks for any path stored twice across all slots, whoever owns it.
		if (expData == null) {
			return false;
		}
		Map<String, ExpData> expListMap = new HashMap<String, ExpData>();
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData exp = slotData.getExp(expIndex);
				String nmrFile = exp.getNmrFilePath();
				// check NMR File Path
				if (expListMap.containsKey(nmrFile)) {
					NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed,
							nmrFile.replaceAll("\\\\", "/"), expData.getSlot()));
					return false;
				} else {
					expListMap.put(nmrFile, exp);
				}
			}
		}
		return true;
	}

	public static List<ExpData> getRunningAndQueuedExps() {
		List<ExpData> expDatas = new LinkedList<ExpData>();
		// The running experiment, when present, comes first, followed by the queued experiments in
		// the order the manager returns them.
		ExpData runExp = AutoExpManager.getInstance().getRunningExp();
		if (runExp != null) {
			expDatas.add(runExp);
		}
		List<ExpData> queueList = AutoExpManager.getInstance().getQueuedExpList();
		// The queued list is assumed non-null.
		if (!queueList.isEmpty()) {
			expDatas.addAll(queueList);
		}
		return expDatas;
	}

	/**
	 * to check if there is conflict NMR File name; a conflicting experiment with status 12 is removed
	 * 
	 * @param expData
	 * @return true is no conflict, false is exist path conflict experiment
	 */
	public static boolean checkFullPathForSetup(ExpData expData) {
		// Works on a copy of all experiments, so removing one from the manager below does not
		// disturb this loop.
		List<ExpData> allList = getAllExpList();
		if (allList.isEmpty()) {// non experiments.
			logger.info("there is no experiments.");
			return true;
		}
		for (ExpData eData : allList) {
			if (!expData.equals(eData)) {
				if (expData.getNmrFilePath().equals(eData.getNmrFilePath())) {
					// The first clash decides the result: an ERROR-status experiment is removed
					// from the manager and true is returned at once, without looking for further
					// clashes with other experiments.
					if (eData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR) {
						AutoExpManager.getInstance().removeExp(eData);
						return true;
					} else {
						logger.info(
								"The NMR File path:" + eData.getNmrFilePath() + " in slot {" + eData.getSlot() + "} already exists!");
						NMRLog.error(NLS.bind(Messages.AutoExpDequeUtil_Error_NMRFilePath_Existed, eData.getNmrFilePath(),
								eData.getSlot()));
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * to check if sample code name is duplicated
	 * 
	 * @param code
	 * @return true if the code already exists
	 */
	public static boolean checkCodeExist(String code) {
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData exp = slotData.getExp(expIndex);
				// Compares with code.equals, so a null code argument would throw; returns true at
				// the first experiment with the same code in any slot and status.
				if (code.equals(exp.getCode())) {
					logger.warn("The experiment code already exists.");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * get the experiments of the inject slot that finished today
	 * 
	 * @return List<ExpData>
	 */
	public static List<ExpData> getFinishedExps4LoadingSample() {
		List<ExpData> doneExpDatas = new LinkedList<ExpData>();
		// The configured inject position counts from 1, while getSlot takes a 0-based index, so
		// position 3 reads getSlot(2).
		int slotNo = AutomationConfig.GetInstance().getInitPositionOfInject();

		SlotData slotData = AutoExpManager.getInstance().getSlot(slotNo - 1);
		int expCount = slotData.getExpCount();
		for (int expIndex = 0; expIndex < expCount; expIndex++) {
			ExpData exp = slotData.getExp(expIndex);
			// Keeps only experiments with status DONE whose end time
			// AutomationUtil.checkDateInToday accepts as today.
			if (exp.getStatus() == IAutomationConstants.EXP_STATUS_DONE) {
				if (AutomationUtil.checkDateInToday(exp.getEndTime())) {
					doneExpDatas.add(exp);
				}
			}
		}
		return doneExpDatas;
	}

}
