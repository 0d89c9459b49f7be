/*
 * Keeps the experiments of every autosampler slot in memory and serves as the one entry point
 * through which the automation code adds, finds, changes, copies, stops and saves them. The slot
 * list is built from the configured slot quantity. Most queries walk it slot by slot and then
 * experiment by experiment, picking entries by status constant or by file path. Stopping
 * experiments works through SubmitDequeue, CalExpTimeThread, SubmitExpThread and
 * AutoExpTimeManager so that the dequeue order and the estimated times stay consistent. Other
 * methods fetch an OSGi service on each call for license checks, reconstruction, plate movement,
 * external-control sockets and FID sync. A polling thread handles sample loading and a Timer
 * clears the stop list.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.dialog.SlotStatusDialog;
import com.solrotra.nmr.automation.listener.IAutomationExpTableListener;
import com.solrotra.nmr.automation.listener.ISlotStatusListener;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.interfaces.IDeepLearningService;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.interfaces.IISTService;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Manages the experiments of all autosampler slots.
 */
public class AutoExpManager implements PropertyChangeListener {
	
	private static Logger logger = LoggerFactory.getLogger(AutoExpManager.class);
	/**
	 * Second logger under the "automation" category; lookups, saves and external-control failures
	 * write to it as well as to the class logger.
	 */
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	public static Object lockCycle = new Object();
	private static boolean isScriptStop = false;
	/**
	 * Holds one SlotData per configured slot, and the list position is the slot index. Every
	 * index-based method depends on that mapping, so the list is only cleared and rebuilt as a
	 * whole in initial.
	 */
	private List<SlotData> slotDataList = new ArrayList<SlotData> ();
	/**
	 * Declared volatile so that the double-checked locking in getInstance never exposes a partly
	 * built instance to another thread.
	 */
	private static volatile AutoExpManager manager  = null;
	/**
	 * Slot where getNextExp starts its round-robin search. Only getNextExp moves it, to the slot
	 * of the experiment it returns.
	 */
	private int currentSlotIndex = 0;
	private IAutomationExpTableListener listener = null;
	/**
	 * Replaced as a whole on the SWT UI thread by updateSlotStatus. Because it is static, every
	 * caller of getSlotStatusMap sees the latest snapshot.
	 */
	private static Map<Integer, List<Integer>> slotStatusMap = new LinkedHashMap<Integer, List<Integer>>();
	private ISlotStatusListener statusListener = null;
	SlotStatusDialog dialog = null;
	private String searchStartData = "";
	private String searchEndData = "";
	private String searchUserName = "All";
	private String searchGroupName = "All";
	private String isPayment = "";
	/**
	 * Written by propertyChange on the notifier's thread and polled in deeplearningReconstruct, so
	 * volatile is needed for the loop to see the write.
	 */
	private volatile boolean isPythonStarted = false;
	/**
	 * Replaced, not reused, by setMonitorTimer, because a cancelled java.util.Timer cannot accept
	 * new tasks.
	 */
	protected Timer timer = new Timer("Timer");
	/**
	 * Reference time for the monitor task. The stop list is cleared once more than 8 seconds have
	 * passed since this moment.
	 */
	private Date startStopAndLock = new Date();
	private String searchSlotNo = "All";
	private String searchExperiment = "All";
	private String searchSolvent = "All";
	private boolean isLoadingSampleDone = false;
	private boolean isUnloadingSampleDone = false;
	private boolean isControlPlate2SlotFinished = false;
	private boolean isProcessingLoadingSampleRequest = false;
	private boolean hasSampleInPositionOfInject = false;
	private boolean hasSampleInPositionOfEject = false;
	private boolean stopAcceptLoadingSampleThread = false;
	/**
	 * Both pending lists are filled by loadAutomationRecords from exp_list.xml. They are exposed
	 * through getters and setters for other components to consume.
	 */
	List<ExpData> pendingSubmitExpList = new LinkedList<ExpData>();
	List<ExpData> pendingSyncFidExpList = new LinkedList<ExpData>();
	/**
	 * Cached by checkExpCtrlService for askDequeStatus. Both are set together, or both are nulled
	 * when the service cannot be found.
	 */
	private ServiceReference serviceRef = null;
	private IExpCtrlInterf expCtrlService = null;
	/**
	 * Maps a temperature or spin key to the slot number registered for it. The lookup helpers
	 * treat a missing key as -1.
	 */
	private Map<String, Integer> tempAndSpinSlotMap = new HashMap<String, Integer>();
	
	
	private AutoExpManager() {
		initial();
	}
	/**
	 * Lazy singleton. The first caller builds the instance, which reads the slot quantity from
	 * AutomationConfig, so the configuration must be readable before this first call.
	 */
	public static AutoExpManager getInstance() {
		if (manager == null) {
			synchronized(AutoExpManager.class) {
				if (manager == null) {
					manager = new AutoExpManager();
				}
			}
		}
		return manager;
	}
	public void initial() {
		// read configuration file and initial slot data
		slotDataList.clear();					// clear all slot
		AutomationConfig config = AutomationConfig.GetInstance();
		int slotQuantity = config.GetSlotQuantity();
		// Slots get zero-based indices. A configured quantity of 0 leaves the list empty, and then
		// every index lookup fails checkSlotIndex and getNextExp returns null without touching the
		// modulo.
		for (int index = 0; index < slotQuantity; index++) {
			SlotData slotData = new SlotData(index);
			slotDataList.add(slotData);
		}
	}
	/**
	 * Valid indices lie in [0, size). For example, with 4 slots, index 4 is rejected and logged as
	 * out of range [0~4).
	 */
	private boolean checkSlotIndex(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slotDataList.size()) {
			logger.error(String.format("Slot index(%d) is out of range[0~%d)", slotIndex, slotDataList.size()));
			return false;
		}
		return true;
	}
	/**
	 * selectedExpIndex sets the position inside the slot and selectIndex is handed on to the table
	 * listener. The table is updated only after the slot has accepted the experiment.
	 */
	public boolean addExpToSlot(int slotIndex, ExpData expData, int selectedExpIndex, int selectIndex) {
		if(!checkSlotIndex(slotIndex)) {
			return false;
		}
		SlotData slotData = slotDataList.get(slotIndex);
		slotData.addExp(expData, selectedExpIndex);
		if (listener != null) {
			listener.addExp(expData, selectIndex);
		}
		return true;
	}
	public ExpData getExp(int slotIndex, int expIndex) {
		if (!checkSlotIndex(slotIndex)) {
			return null;
		}
		SlotData slotData = slotDataList.get(slotIndex);
		return slotData.getExp(expIndex);
	}
	/**
	 * Performs the same bounds check as checkSlotIndex inline. The boolean result comes from
	 * SlotData.removeExp.
	 */
	public boolean removeExp(int slotIndex, int expIndex) {
		if (slotIndex < 0 || slotIndex >= slotDataList.size()) {
			logger.error(String.format("Slot index(%d) is out of range[0~%d)", slotIndex, slotDataList.size()));
			return false;
		}
		SlotData slotData = slotDataList.get(slotIndex);
		return slotData.removeExp(expIndex);
	}
	/**
	 * Searches every slot without stopping at the first match. The table listener is told once for
	 * each slot that held the experiment.
	 */
	public void removeExp(ExpData expData) {
		if (expData == null) {
			logger.error("expData == null");
			return;
		}
		for (SlotData slotData : slotDataList) {
			if (slotData.containsExp(expData)) {
				slotData.removeExp(expData);
				
				if (listener != null) {
					listener.removeExp(expData);
				}
			}
		}
	}
	public SlotData getSlot(int slotIndex) {
		if (!checkSlotIndex(slotIndex)) {
			return null;
		}
		return slotDataList.get(slotIndex);
	}
	public int getSlotCount() {
		return slotDataList.size();
	}
	public int getExpCount(int slotIndex) {
		if (!checkSlotIndex(slotIndex)) {
			return 0;
		}
		return slotDataList.get(slotIndex).getExpCount();
	}
	/**
	 * Returns the first slot with no experiments. With counts [2, 0, 1] the result is 1, and when
	 * every slot holds at least one experiment it is -1.
	 */
	public int getAvailableSlotIndex() {
		int slotIndex = 0;
		for (SlotData slotData : slotDataList) {
			if (slotData.getExpCount() == 0) {
				return slotIndex;
			} else {
				slotIndex++;
			}
		}
		return -1;
	}
	/**
	 * True as soon as any slot holds an experiment in EXP_STATUS_SUBMITTED; other active statuses
	 * do not count here.
	 */
	public boolean hasValidExp() {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
					return true;
				}
			}
		}		
		return false;
	}
	/**
	 * Scans each slot once, starting at currentSlotIndex. With 5 slots and currentSlotIndex 3, the
	 * order is 3, 4, 0, 1, 2, and inside each slot the order is experiment order.
	 */
	public ExpData getNextExp() {
		int slotCount = slotDataList.size();
		for (int slotIndex = currentSlotIndex; slotIndex < currentSlotIndex + slotCount; slotIndex++) {
			// wrap around to the first slots after the last one
			SlotData slotData = slotDataList.get(slotIndex % slotCount);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {					
					// The next search resumes from the slot of the returned experiment, so its
					// remaining status-2 experiments are served before later slots.
					currentSlotIndex = slotIndex % slotCount;
					return expData;
				}
			}
		}		
		return null; 
	}
	
	/**
	 * Resets every experiment whose status lies from SUBMITTED to ACQUIRING inclusive back to
	 * EDITABLE, and clears its time estimates and error flag. Experiments in other statuses are
	 * left as they are.
	 */
	public void setExpsToEditable() {
		int slotCount = slotDataList.size();
	
		Map<String, String> expInfoMap = new HashMap<String, String>();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = slotDataList.get(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
					expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
					expData.setExpTime(-1);
					expData.setAcquringTime(-1);
					expData.setError(false);
					expInfoMap.put(expData.getCode(), "Stop all experiments by SSJ user of '" + AutomationUser.username + "'.");
				}
			}
		}
		
	}
	
	/**
	 * Finds experiments by NMR file path only and changes at most the first one it accepts.
	 * Statuses outside EDITABLE..ERROR are rejected before any search.
	 */
	public boolean setExpStatus(String nmrFilePath, String treePath, int status, boolean isForce) {
		if (status < IAutomationConstants.EXP_STATUS_EDITABLE || status > IAutomationConstants.EXP_STATUS_ERROR) {
			logger.error("invalid status " + status);
			return false;
		}
		int slotCount = slotDataList.size();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = slotDataList.get(slotIndex);
			int expCount = slotData.getExpCount();
			
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				String filePath = expData.getNmrFilePath();
				if (expData != null && filePath.equals(nmrFilePath)) {
					// A forced update sets the status on the first path match, even if the status
					// is unchanged, editable or cancelled.
					if (isForce) {
						expData.setStatus(status);
						return true;
					}
					// Without force, an experiment already in the target status, or one that is
					// editable or cancelled, is skipped. The search then goes on to later
					// experiments with the same path.
					if (expData.getStatus() != status
							&& expData.getStatus() != IAutomationConstants.EXP_STATUS_EDITABLE
							&& expData.getStatus() != IAutomationConstants.EXP_STATUS_CANCELLED) {
						
						expData.setStatus(status);
						// Moving to QUEUED clears the priority flag.
						if (status == IAutomationConstants.EXP_STATUS_QUEUED) {
							if (expData.isPriority()) {
								expData.setPriority(false);
							}
						}
						return true;
					}
				}
			}
		}
		return true;
	}
	public int getCurrentSlotIndex() {
		return currentSlotIndex;
	}
	
	/**
	 * Matches on NMR file path alone and returns the first hit in slot order, then experiment
	 * order. Every slot visited is logged.
	 */
	public ExpData searchExpByPath(String nmrFilePath, String inFilePath) {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			logger.info("slot :" + slotData.getSlotNumber() + ", exp size:" + expCount);
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				String expNmrFilePath = expData.getNmrFilePath();
				if (expNmrFilePath.equals(nmrFilePath)) {
					logger.info("Success to search exp by path :" + nmrFilePath);
					return expData;
				}
			}
		}
		return null;
	}
	
	/**
	 * A value of -1 for a bound works as a wildcard. For example, (-1, -1) matches any status, (2,
	 * -1) matches exactly 2, and (2, 10) matches 2 to 10 inclusive.
	 */
	public ExpData searchExpByPathAndStatus(String nmrFilePath, String inFilePath, int status1, int status2) {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			logger.info("slot :" + slotData.getSlotNumber() + ", exp size:" + expCount);
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				String expNmrFilePath = expData.getNmrFilePath();
				logger.info("exp:" + expData.getNmrFilePath() + " exp status :" + expData.getStatusString());
				autoLog.info("exp:" + expData.getNmrFilePath() + " exp status :" + expData.getStatusString());
				if (expNmrFilePath.equals(nmrFilePath)) {
					
					if ((status1 == -1 && status2 == -1)) {
						logger.info("Success to search exp by path :" + nmrFilePath);
						autoLog.info("Success to search exp by path :" + nmrFilePath);
						return expData;
					}
					if (status1 != -1 && status2 != -1
						&& (expData.getStatus() >= status1 && expData.getStatus() <= status2)) {
						logger.info("Success to search exp by path :" + nmrFilePath);
						autoLog.info("Success to search exp by path :" + nmrFilePath);
						return expData;
					}
					// A call with status1 of -1 and a real status2 fits none of the three checks,
					// so such an experiment is never returned.
					if (status1 != -1 && status2 == -1
						&& expData.getStatus() == status1) {
						logger.info("Success to search exp by path :" + nmrFilePath);
						autoLog.info("Success to search exp by path :" + nmrFilePath);
						return expData;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Both the NMR file path and the input file path must match. Experiments that are editable or
	 * cancelled are skipped, so only ones still in the workflow are found.
	 */
	public ExpData searchActiveExpByPath(String nmrFilePath, String inFilePath) {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				String expNmrFilePath = expData.getNmrFilePath();
				String expInFilePath = expData.getPath();
				if (expNmrFilePath.equals(nmrFilePath) && expInFilePath.equals(inFilePath)) {
					if (expData.getStatus() != IAutomationConstants.EXP_STATUS_EDITABLE
					&& expData.getStatus() != IAutomationConstants.EXP_STATUS_CANCELLED) {
						return expData;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first experiment whose code equals the argument. A null or empty code is
	 * rejected before any slot is scanned.
	 */
	public ExpData searchExpByCode(String code) {
		if (code == null || code.isEmpty()) {
			logger.error("code == null || code.isEmpty()");
			return null;
		}
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (code.equals(expData.getCode())) {
					return expData;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reports BUSY as soon as one experiment is in any status other than EDITABLE, DONE, ERROR or
	 * CANCELLED. It reports IDLE when no such experiment exists, including when every slot is
	 * empty.
	 */
	public int getExpDequeStatus() {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() != IAutomationConstants.EXP_STATUS_EDITABLE && expData.getStatus() != IAutomationConstants.EXP_STATUS_DONE
					&& expData.getStatus() != IAutomationConstants.EXP_STATUS_ERROR && expData.getStatus() != IAutomationConstants.EXP_STATUS_CANCELLED) {
					return IAutomationConstants.EXP_DEQUE_STATUS_BUSY;
				}
			}
		}
		return IAutomationConstants.EXP_DEQUE_STATUS_IDLE;
	}
	
	/**
	 * Uses the slot that containsExp finds first, so an experiment present in two slots reports
	 * only the earlier one. -1 means no slot holds it.
	 */
	public int getSlotIndex(ExpData expData) {
		for (SlotData slotData : slotDataList) {
			if (slotData.containsExp(expData)) {
				return slotDataList.indexOf(slotData);
			}
		}
		return -1;
	}
	/**
	 * Returns the position inside the slot that holds the experiment, or -1 when no slot holds it.
	 */
	public int getExpIndex(ExpData expData) {
		for (SlotData slotData : slotDataList) {
			if (slotData.containsExp(expData)) {
				return slotData.getExpIndex(expData);
			}
		}
		return -1;
	}
	/**
	 * Returns the experiments with status 3.
	 */
	public List<ExpData> getQueuedExpList() {
		List<ExpData> queuedExpList = new LinkedList<ExpData>();
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				int expStatus = expData.getStatus();
				if (expStatus == IAutomationConstants.EXP_STATUS_QUEUED) {
					queuedExpList.add(expData);
				}
			}
		}
		return queuedExpList;
	}
	/**
	 * Returns the experiments with status 2.
	 */
	public List<ExpData> getSubmittedExpList() {
		List<ExpData> submittedExpList = new LinkedList<ExpData>();
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				int expStatus = expData.getStatus();
				if (expStatus == IAutomationConstants.EXP_STATUS_SUBMITTED) {
					submittedExpList.add(expData);
				}
			}
		}
		return submittedExpList;
	}
	/**
	 * Returns the experiments held in the SubmitDequeue, in dequeue order.
	 */
	public List<ExpData> getExpDequeueList() {
		List<ExpData> expList = new LinkedList<ExpData>();
		int size = SubmitDequeue.getInst().getDequeueSize();
		if (size == 0) {
			return expList;
		}
		// Copies the dequeue entries by index into a new list. Callers such as stopMyselfExps can
		// then remove entries from the dequeue while they iterate this list.
		for (int i = 0; i < size; i++) {
			ExpData expData = SubmitDequeue.getInst().getExpDataByIndex(i);
			expList.add(expData);
		}
		return expList;
	}
	/**
	 * Returns the first running experiment, or null.
	 */
	public ExpData getRunningExp() {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (AutoExpDequeUtil.isExpRunning(expData)) {
					return expData;
				}
			}
		}
		return null;
	}
	
	public void setExpTableListener(IAutomationExpTableListener listener) {
		this.listener = listener;
	}
	
	public void removeExpTableListener() {
		this.listener = null;
	}
	
	/**
	 * Loads exp_list.xml from the automation directory into the two pending lists. A false result
	 * or an exception is only logged, and the lists keep whatever the reader added.
	 */
	public void loadAutomationRecords() {
		File expListDir = AutomationFileUtil.getAutomationExpListDirectory();
		if (expListDir == null) {
			logger.error("get automation data direcotry fail!");
			return;
		}
		
		File expListFile = new File(expListDir.getAbsolutePath() + "/exp_list.xml");
		try {
			boolean success = AutomationFileUtil.readAutomationFile(expListFile,
					pendingSubmitExpList, pendingSyncFidExpList, true);
			if (!success) {
				logger.error("Failed to load automation list!");
				return;
			}
		} catch(Exception e) {
			logger.error("failed to load automation exp list.");
		}
	}
	/**
	 * Synchronized on this instance, so concurrent saves to exp_list.xml run one after another.
	 * Failures are logged and not thrown.
	 */
	public synchronized void saveAutomationRecords() {
		File expListDir = AutomationFileUtil.getAutomationExpListDirectory();
		if (expListDir == null) {
			autoLog.error("get automation data direcotry fail!");
			logger.error("get automation data direcotry fail!");
			return;
		}
		
		File expListFile = new File(expListDir.getAbsolutePath() + "/exp_list.xml");
		try {
			AutomationFileUtil.writeAutomationFile(expListFile);
		} catch(Exception e) {
			autoLog.error("failed to load automation exp list.");
			logger.error("failed to load automation exp list.");
		}
	}
	
	/**
	 * Empties every slot but keeps the slot objects, so the slot count and indices do not change.
	 * The table listener is not told.
	 */
	public void clearAllSlot() {
		for (SlotData slotData : slotDataList) {
			slotData.removeAllExp();
		}
	}
	
	/**
	 * Produces a JSON array in which each slot gets one "slot" row followed by one "exp" row for
	 * each of its experiments. In a slot row the status field holds the slot's experiment count.
	 */
	public String getDequeByJSON() {
		StringBuilder s = new StringBuilder();
		s.append("[");
		
		for (SlotData slot : slotDataList) {
			int expCount = slot.getExpCount();
			// type;slot;status;directory;name;file;path;solvent;experiment;tune;lock;shim;gain;param;title;starttime;endtime;user;code;operation
			s.append("{")
			.append(" \"type\": \"slot\", ")
			.append(" \"slot\": \"1\", ")
			.append(String.format(" \"status\": \"%d\", ", expCount))
			.append(" \"directory\" : \"\", ")
			.append(" \"name\" : \"\", ")
			.append(" \"file\" : \"\",")
			.append(" \"path\" : \" \", ")
			.append(" \"solvent\" : \"\", ")
			.append(" \"experiment\" : \"\", ")
			.append(" \"tune\" : \"none\", ")
			.append(" \"lock\" : \"none\", ")
			.append(" \"shim\" : \"none\", ")
			.append(" \"gain\" : \"none\", ")
			.append(" \"param\" : \"none\", ")
			.append(" \"title\" : \"\", ")
			.append(" \"starttime\" : \"\", ")
			.append(" \"endtime\" : \"\", ")
			.append(" \"user\" : \"\", ")
			.append(" \"code\" : \"\", ")
			.append(" \"operation\" : \"\"},");
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slot.getExp(expIndex);
				String param = "";
				String operation = "";
				s.append("{")
				 .append(" \"type\": \"exp\", ")
				 .append(" \"slot\": \"\", ")
				 .append(String.format(" \"status\": \"%s\", ", expData.getStatusString()))
				 .append(String.format(" \"directory\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getDir())))
				 .append(String.format(" \"name\" : \"%s\",", AutomationUtil.jsonEscape(expData.getName())))
				 .append(String.format(" \"file\" : \"%s\",", expData.getExpno()))
				 .append(String.format(" \"path\" : \"%s\", ", expData.getPath()))
				 .append(String.format(" \"solvent\" : \"%s\", ", expData.getSolvent()))
				 .append(String.format(" \"experiment\" : \"%s\", ", expData.getExperiment()))
				 .append(String.format(" \"tune\" : \"%d\", ", expData.isTune() ? 1 : 0))
				 .append(String.format(" \"lock\" : \"%d\", ", expData.isLock() ? 1 : 0))
				 .append(String.format(" \"shim\" : \"%d\", ", expData.isShim() ? 1 : 0))
				 .append(String.format(" \"gain\" : \"%d\", ", expData.isGain() ? 1 : 0))
				 .append(String.format(" \"param\" : \"%s\", ", param))
				 .append(String.format(" \"title\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getTitle())))
				 .append(String.format(" \"starttime\" : \"%s\", ", expData.getStartDateString()))
				 .append(String.format(" \"endtime\" : \"%s\", ", expData.getEndDateString()))
				 .append(String.format(" \"user\" : \"%s\", ", expData.getUser()))
				 .append(String.format(" \"code\" : \"%s\", ", expData.getCode()))
				 .append(String.format(" \"operation\" : \"%s\"},", operation));
			}
		}
		// Every object is written with a trailing comma, and this drops the last one before the
		// closing bracket is added.
		s.deleteCharAt(s.length() - 1);
		s.append("]");
		return s.toString();
	}
	
	/**
	 * Copies every experiment of the source slot into each target slot. Each entry of copyNumber
	 * is a zero-based slot index parsed with Integer.parseInt, so text that is not numeric throws
	 * NumberFormatException.
	 */
	public boolean copySlot(int slot, String[] copyNumber, User user) {
		if (slot < 0) {
			return false;
		}
		AutoExpManager manager = AutoExpManager.getInstance();
		int expCount = manager.getExpCount(slot);
		if (expCount == 0) {
			logger.error("expCount == 0");
			return false;
		}
		// The source experiments are collected before any copy is added, so copies that land in
		// the source slot itself are not copied again.
		List<ExpData> slotExps = new LinkedList<ExpData>();
		for (int expIndex = 0; expIndex < expCount; expIndex++) {
			ExpData expData = manager.getExp(slot, expIndex);
			slotExps.add(expData);
		}
		for (String element : copyNumber) {
			SlotData slotData = manager.getSlot(Integer.parseInt(element));
			for (ExpData expData : slotExps) {
				// ExpData gets the target index plus one; for example, element "2" gives 3. User
				// and group are set before Copy takes the rest of the fields from the source.
				ExpData newExpData = new ExpData(Integer.parseInt(element) + 1);
				newExpData.setUser(user.getName());
				newExpData.setUserGroupId(user.getGroupId());
				newExpData.Copy(expData);
				List<String> directoryList = AutomationConfig.GetInstance().getDirectoryList(user.getId(), newExpData);
				// Uses the first directory that the configuration lists for this user, so that
				// list must not be empty. The new experiment number is worked out from dir/name
				// inside the target slot.
				newExpData.setDir(directoryList.get(0));
				newExpData.setExpno(AutomationUtil.getNewExpNo(expData, slotData, newExpData.getDir() + "/" + newExpData.getName()));
				// An empty solvent falls back first to the user's default solvent, then to CDCl3
				// when no default is set.
				if (newExpData.getSolvent().isEmpty()) {
					String solvent = AutomationConfig.GetInstance().getDefaultSolvent(user.getId());
					if (solvent.isEmpty()) {
						solvent = "CDCl3";
					}
					newExpData.setSolvent(solvent);
				}
				manager.addExpToSlot(Integer.parseInt(element), newExpData, -1, -1);
			}
		}
		return true;
	}
	
	/**
	 * Copies one experiment, found by code, into each listed slot, using the same directory,
	 * experiment-number and solvent rules as copySlot. It returns false only when the code matches
	 * nothing.
	 */
	public boolean copySingleExp(String expCode, String[] copyNumber, User user) {
		ExpData expData = AutoExpManager.getInstance().searchExpByCode(expCode);
		if (expData == null) {
			logger.error("expData == null");
			return false;
		}
		for (String element : copyNumber) {
			SlotData slotData = manager.getSlot(Integer.parseInt(element));
			ExpData newExpData = new ExpData(Integer.parseInt(element) + 1);
			newExpData.setUser(user.getName());
			newExpData.setUserGroupId(user.getGroupId());
			newExpData.Copy(expData);
			List<String> directoryList = AutomationConfig.GetInstance().getDirectoryList(user.getId(), newExpData);
			newExpData.setDir(directoryList.get(0));
			newExpData.setExpno(AutomationUtil.getNewExpNo(newExpData, slotData, newExpData.getDir() + "/" + newExpData.getName()));
			if (newExpData.getSolvent().isEmpty()) {
				String solvent = AutomationConfig.GetInstance().getDefaultSolvent(user.getId());
				if (solvent.isEmpty()) {
					solvent = "CDCl3";
				}
				newExpData.setSolvent(solvent);
			}
			manager.addExpToSlot(Integer.parseInt(element), newExpData, -1, -1);
		}
		return true;
	}

	public void stopMyselfExps(String username) {
		logger.debug("stop myself dequeue expdata....");
		//step1: find the user's experiments in the dequeue, remove them from the dequeue and reset their status.
		Map<ExpData, Integer> mapStopExp = new LinkedHashMap<ExpData, Integer>();
		
		List<ExpData> dequeueList = AutoExpManager.getInstance().getExpDequeueList();
		logger.debug("The dequeue siz is :" + dequeueList.size());
		// Dequeued experiments of this user are taken out of the dequeue and the time calculation
		// and set back to EDITABLE at once. They have not started, so they need no stop command.
		for (ExpData expData : dequeueList) {
			if (expData.isBelongToUser(username)) {
				SubmitDequeue.getInst().removeMyselfExp(expData);
				expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
				CalExpTimeThread.getInst().removeExp(expData);
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
			}
		}
		
		//step 2: collect the user's queued or running experiments to be stopped.
		List<ExpData> queuedList = AutoExpManager.getInstance().getQueuedExpList();
		// The running experiment is added to the queued ones, so the user's active work also goes
		// into the stop map passed to SubmitExpThread below.
		ExpData runningExp = AutoExpManager.getInstance().getRunningExp();
		if (runningExp != null) {
			queuedList.add(runningExp);
		}
		for (ExpData expData : queuedList) {
			if (expData.isBelongToUser(username)) {
				// Each map value is 0, the same argument that stopOneExp passes to
				// SubmitExpThread.stopOneExp.
				mapStopExp.put(expData, 0);
				
				CalExpTimeThread.getInst().removeExp(expData);
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
			}
		}
		logger.info("dequeue size :" + SubmitDequeue.getInst().getDequeueSize());		
		// The new head of the dequeue gets its default STM and lock/shim options reset. The
		// dequeue times are then recomputed while the head is marked for time calculation.
		if (SubmitDequeue.getInst().getDequeueSize() > 0) {
			ExpData expData = SubmitDequeue.getInst().getExpDataByIndex(0);
			expData.setCalTime(true);
			ExpDefaultOptionUtil.setDefaultSTM(expData, 4);
			ExpDefaultOptionUtil.setLockShim(expData, 4);
			SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
			expData.setCalTime(false);
		}
		if (SubmitDequeue.getInst().hasScheduledExps()) {
			SubmitDequeue.getInst().refreshExpDequeue();
		}
		SubmitDequeue.getInst().updateExpDequeuesTime(AutoExpTimeManager.getInstance());
		// Stop commands are handed over last, after the dequeue and the time estimates already
		// reflect the removals.
		SubmitExpThread.GetInst().addStopExps(mapStopExp);
	}
	
	/**
	 * Stops one experiment, and its composite partners if the user agrees. It chooses among three
	 * branches: active past submission, still submitted in the dequeue, or anything else, which
	 * only logs a warning.
	 */
	public void stopOneExp(ExpData expData, boolean isExternal) {
		List<ExpData> compositeExps = null;
		int slotIndex = AutoExpManager.getInstance().getSlotIndex(expData);
		SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
		// A stop still waiting in SubmitExpThread blocks any new stop, and a warning dialog is
		// shown.
		if (!SubmitExpThread.GetInst().isStopExpListEmpty()) {
			logger.warn("Failed to stop experiment, please wait for the experiment to stop completely!");
			MessageDialog.openWarning(null, "Warning", "Please wait for the experiment to stop completely!");
			return;
		}
		// The composite question is asked only for an experiment with an empty target whose slot
		// reports composite experiments. Answering no cancels the whole stop.
		if (expData.getTarget().isEmpty() && slotData.hasComposizeExps(expData)) {
			boolean isOk = MessageDialog.openQuestion(null, "Question", "The experiment is composite experiment, do you want to stop all related experiments?");
			if (!isOk) {
				return;
			}
			compositeExps = slotData.getCompositeExps(expData);
		}
		// Covers statuses strictly between SUBMITTED and DONE. Composite partners that are still
		// submitted are only dequeued, while active ones get stop commands.
		if (expData.getStatus() > IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
			if (compositeExps != null && !compositeExps.isEmpty()) {
				for (ExpData cExpData : compositeExps) {
					if (cExpData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
						cExpData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
						SubmitDequeue.getInst().removeExpData(cExpData);
					} else if (cExpData.getStatus() > IAutomationConstants.EXP_STATUS_SUBMITTED && cExpData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
						SubmitExpThread.GetInst().stopOneExp(cExpData, 0);
					}
				}
			}
			// stop the experiment and recalculate the times of the remaining experiments
			expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE, true);
			CalExpTimeThread.getInst().removeExp(expData);
			SubmitDequeue.getInst().removeExpData(expData);
			// The head of the dequeue inherits a tune reset only if the stopped experiment tuned,
			// and a lock/shim reset only if it locked or shimmed.
			if (SubmitDequeue.getInst().getDequeueSize() > 0) {
				ExpData expData2 = SubmitDequeue.getInst().getExpDataByIndex(0);
				expData2.setCalTime(true);
				if (expData.isTune()) {
					ExpDefaultOptionUtil.setDefaultSTM(expData2, 4);
				}
				if (expData.isShim() || expData.isLock()) {
					ExpDefaultOptionUtil.setLockShim(expData2, 4);
				}
				SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
				expData2.setCalTime(false);
			}
			if (SubmitDequeue.getInst().hasScheduledExps()) {
				SubmitDequeue.getInst().refreshExpDequeue();
				SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
			}
			// The stop command is sent after the dequeue and time updates, and the records are
			// then saved so that the file matches the new state.
			SubmitExpThread.GetInst().stopOneExp(expData, 0);
			expData.setExpTime(-1);
			expData.setAcquringTime(-1);
			AutoExpManager.getInstance().saveAutomationRecords();
		} else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
			// An experiment that is submitted but not found in the dequeue (index -1) skips all
			// changes here, and the records are only saved.
			int expIndex = SubmitDequeue.getInst().getExpIndex(expData);
			if (expIndex != -1) {
				if (compositeExps != null && !compositeExps.isEmpty()) {
					for (ExpData cExpData : compositeExps) {
						if (cExpData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
							cExpData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
							SubmitDequeue.getInst().removeExpData(cExpData);
						} else if (cExpData.getStatus() > IAutomationConstants.EXP_STATUS_SUBMITTED && cExpData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
							SubmitExpThread.GetInst().stopOneExp(cExpData, 0);
						}
					}
				}
				// The status is checked again because a composite loop above may already have
				// reset this experiment if it was in its own composite list.
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
					expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
					SubmitDequeue.getInst().removeExpData(expData);
				}
				expData.setExpTime(-1);
				expData.setAcquringTime(-1);
				CalExpTimeThread.getInst().removeExp(expData);
				SubmitExpThread.GetInst().stopOneExp(expData, 0);
				// reset the default stm and lock/shim of the next experiment
				final ExpData nextExp = SubmitDequeue.getInst().getExpDataByIndex(expIndex);
				// After the removal, the entry at the stopped experiment's old index is the one
				// that followed it. For example, stopping B in [A, B, C] at index 1 gives C. A
				// null means the stopped experiment was last.
				if (nextExp == null) {
					logger.error("nextExp == null");
					return;
				}
				nextExp.setCalTime(false);
				ExpDefaultOptionUtil.setDefaultSTM(nextExp, 4);
				ExpDefaultOptionUtil.setLockShim(nextExp, 4);
				nextExp.setCalTime(true);
				List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
				if (!submittedList.contains(nextExp)) {
					logger.error("submittedList not contains nextExp");
					return;
				}
				// Only the experiments from nextExp to the end of the dequeue are sent for time
				// recalculation, because earlier ones are not affected by the removal.
				List<ExpData> afterExpList = submittedList.subList(submittedList.indexOf(nextExp), submittedList.size());
				CalExpTimeThread.getInst().addExp(afterExpList);
			} 
			AutoExpManager.getInstance().saveAutomationRecords();
		} else {
			NMRLog.warn(IAutomationConstants.DIALOG_WARNING_MESSAGE_CONFIRM_TO_CANNOT_STOPEXP);
		}
	}
	
	/**
	 * Runs on the SWT UI thread through asyncExec, so this method returns before the map and the
	 * listener are updated.
	 */
	public void updateSlotStatus() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				slotStatusMap = AutoExpDequeUtil.getSlotStatus();
				if (statusListener != null) {
					statusListener.updateSlotStatus();
				}
			}
			
		});
	}
	
	public Map< Integer, List< Integer >> getSlotStatusMap() {
		return slotStatusMap;
	}
	
	public ISlotStatusListener getStatusListener() {
		return statusListener;
	}
	public void setStatusListener(ISlotStatusListener statusListener) {
		this.statusListener = statusListener;
	}
	
	public SlotStatusDialog getDialog() {
		return dialog;
	}
	public void setDialog(SlotStatusDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Fetches the IExpCommand service on each call and releases it with ungetService on every path
	 * that obtained it. It is false when the context, the reference, the service or the license
	 * check fails.
	 */
	public boolean checkLicense() {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCommand.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IExpCommand expService = (IExpCommand) Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			logger.error("expService == null");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		boolean isSuccess = expService.checkLicense();
		if (!isSuccess) {
			logger.warn("The license is invalid.");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Asks the license service for the acquisition module state. States 6, 4 and 1 return true,
	 * while 0 and any other state return false. Each branch logs the module name with the
	 * service's description of that state.
	 */
	public boolean checkLicenseForWeb() {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IRegistLicense.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IRegistLicense licenseService = (IRegistLicense) Activator.getOsgiContext().getService(ref);
		if (licenseService == null) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("licenseService == null");
			return false;
		}
		int acqState = licenseService.getModuleState(ParamRegist.moduleType.acquisition);
		String information = licenseService.getStateInfo(ParamRegist.moduleType.acquisition, acqState);
		String popupInfo = ParamRegist.moduleType.acquisition.toString() + information;
		if (acqState == 6) {	
			logger.debug(popupInfo);
			return true;
		} else if (acqState == 0) {
			logger.debug(popupInfo);
			return false;
		} else if (acqState == 4 ||
					acqState == 1) {
			logger.debug(popupInfo);
			return true;
		} else {
			logger.debug(popupInfo);
			return false;
		}
	}
	
	/**
	 * Returns the raw acquisition module state, or 0 when the OSGi context, the reference or the
	 * service cannot be obtained.
	 */
	public int checkLicense4Acquisiton() {
		if (Activator.getOsgiContext() == null) {
			return 0;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IRegistLicense.class.getName());
		if (ref == null) {
			return 0;
		}
		IRegistLicense licenseService = (IRegistLicense) Activator.getOsgiContext().getService(ref);
		if (licenseService == null) {
			Activator.getOsgiContext().ungetService(ref);
			return 0;
		}
		int modleState=licenseService.getModuleState(ParamRegist.moduleType.acquisition);
		Activator.getOsgiContext().ungetService(ref);
		return modleState;
	}
	/**
	 * Returns all experiments whose status is between 2 and 10.
	 */
	public List<ExpData> getSubmitExpList() {
		List<ExpData> submitExpList = new LinkedList<ExpData>();
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				int expStatus = expData.getStatus();
				if (expStatus >= IAutomationConstants.EXP_STATUS_SUBMITTED && expStatus <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
					submitExpList.add(expData);
				}
			}
		}
		return submitExpList;
	}
	
	/**
	 * True when no experiment is in SUBMITTED through ACQUIRING inclusive; empty slots count as
	 * finished.
	 */
	public boolean isAllExpsFinished() {
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				int expStatus = expData.getStatus();
				if (expStatus >= IAutomationConstants.EXP_STATUS_SUBMITTED && expStatus <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
					return false;
				}
			}
		}
		return true;
		
	}
	
	public String getSearchStartData() {
		return searchStartData;
	}
	public void setSearchStartData(String searchStartData) {
		this.searchStartData = searchStartData;
	}
	public String getSearchEndData() {
		return searchEndData;
	}
	public void setSearchEndData(String searchEndData) {
		this.searchEndData = searchEndData;
	}
	public String getSearchUserName() {
		return searchUserName;
	}
	public void setSearchUserName(String searchUserName) {
		this.searchUserName = searchUserName;
	}
	public String getSearchGroupName() {
		return searchGroupName;
	}
	public void setSearchGroupName(String searchGroupName) {
		this.searchGroupName = searchGroupName;
	}
	public String getIsPayment() {
		return isPayment;
	}
	public void setIsPayment(String isPayment) {
		this.isPayment = isPayment;
	}
	
	/**
	 * Static flag shared by every user of the class; this class only stores and returns it.
	 */
	public static boolean isScriptStop() {
		return isScriptStop;
	}
	public static void setScriptStop(boolean isStop) {
		AutoExpManager.isScriptStop = isStop;
	}
	
	/**
	 * Returns the first experiment in SUBMITTED..ACQUIRING that has instrument control on and
	 * whose flags call for a stop. It returns null when no experiment qualifies.
	 */
	public ExpData getStopSpinOrTempExp() {
		int slotCount = slotDataList.size();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = slotDataList.get(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() <= IAutomationConstants.EXP_STATUS_ACQUIRING
					&& expData.getInstCtrl()) {
					String instFlags = expData.getInstCtrlFlags();
					if (!instFlags.isEmpty()) {
						// The flags need exactly 7 fields separated by '|', with the sixth or
						// seventh equal to "true", for example "a|b|c|d|e|true|false". split drops
						// trailing empty fields, so a value ending in "|" yields fewer than 7
						// fields.
						String[] flags = instFlags.split("\\|");
						if (flags.length == 7 && (flags[5].equals("true") || flags[6].equals("true"))) {
							return expData;
						}
					}
				}
			}
		}
		return null;
	}
	
	public boolean isNonUniform(ExpData expData) {
		return isNonUniform(expData.getExperiment(), expData.getSolvent());
	}
	
	/**
	 * Loads the template workspace for this experiment and solvent. The result is true only when
	 * its "acqupara" set has a "sampling" parameter equal to "Non_uniform"; a missing workspace,
	 * set or parameter gives false.
	 */
	public boolean isNonUniform(String experiment, String solvent) {
		WorkSpace tempWorkspace = AutomationConfig.GetInstance().getTemplateWorkSpace(experiment, solvent);									
		if (tempWorkspace == null) {
			logger.error("template workspace is null");
			return false;
		}
		ParameterSet acquActiveParams = tempWorkspace.getParameterSet("acqupara");
		if (acquActiveParams == null) {
			logger.error("acqu active param is null!, failed to load template.");
			return false;
		}
		if (acquActiveParams.contains("sampling")) {
			Parameter sampling_para = acquActiveParams.getParameter("sampling");
			if (sampling_para.getValue().equals("Non_uniform")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The IST service is released before its result is checked, so the failure log comes after
	 * ungetService.
	 */
	public boolean istReconstruct(String nmrFilePath) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IISTService.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IISTService istService = (IISTService) Activator.getOsgiContext().getService(ref);
		if (istService == null) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("istService == null");
			return false;
		}
		boolean isOk = istService.startToReconstruct(nmrFilePath);
		Activator.getOsgiContext().ungetService(ref);
		if (!isOk) {
			logger.error("Failed to reconstruct for IST");
		}
		return isOk;
	}
	
	/**
	 * Starts the deep-learning Python environment if needed, waits for it to report ready, then
	 * asks for a reconstruction. The finally block releases the service on every path after
	 * getService succeeded.
	 */
	public boolean deeplearningReconstruct(String nmrFilePath) {
		logger.info("start deeplearning reconstruct for exp(" + nmrFilePath +")");
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IDeepLearningService.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IDeepLearningService deeplearningService = (IDeepLearningService) Activator.getOsgiContext().getService(ref);
		if (deeplearningService == null) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("deeplearningService == null");
			return false;
		}
		
		try {

			logger.info("start python envirement!");
			
			// The wait is 300 s, polled every 200 ms, which gives at most 300 * 5 = 1500 checks.
			int waitTimeSec = 5 * 60; // 5min
			int count = 0;
			// Reset before the start call so that a ready flag left from an earlier run cannot
			// skip the wait.
			isPythonStarted = false;
			int code =  deeplearningService.startDeepLearningEnv();
			logger.info("start python envirement :" + code);
			// Return codes 0 and 1 mean readiness has to come from propertyChange, 2 means the
			// environment counts as already started, and any other code fails at once.
			if (code == 0 || code == 1) {
				// wait until propertyChange reports that loading is over
				while (count++ < (waitTimeSec * 5) && !isPythonStarted) {
					Thread.sleep(200L);
				}
			} else if (code == 2) {
				isPythonStarted = true;
				logger.info("Python everiment is started!");
				
			} else {
				logger.error("Failed to startup Python environment!");
				return false;
			}
			
			if (!isPythonStarted) {
				logger.error("Python environment startup failed!");
				return false;
			}
			
			boolean isOk = deeplearningService.startToReconstruct(nmrFilePath, 60);
			if (!isOk) {
				logger.error("Failed to reconstruct for deeplearning!");
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return false;
		} finally {
			Activator.getOsgiContext().ungetService(ref);
		}
		
	}
	
	/**
	 * Registers under listener id 25 so that propertyChange receives the "nusOver" events that
	 * drive isPythonStarted.
	 */
	public void addPropertyChangeListener() {
		NmrListeners.getInstance().addPropertyChangeListener(25, this);
	}
	
	public void removePropertyChangeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(25, this);
	}
	
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("nusOver")) {	
			String tmp = (String) evt.getNewValue();
			String type = tmp.split("\\|")[1];
			logger.info("handler nusOver pkg:" + tmp);
			if (type.equals("LoadingProgress")
					|| type.equals("LoadingComplexList")
					|| type.equals("LoadingTPPIList")
					|| type.equals("LoadingValuse")
					|| type.equals("LoadingNewModule")
					|| type.equals("supportDefaultWeight")) {
				isPythonStarted = false;
			} else if (type.equals("LoadingOver")) {
				isPythonStarted = true;
			}
		}
	}
	
	/**
	 * The loop starts at currentSlotIndex but wraps around and covers every slot once. The result
	 * is therefore the total number of experiments in all slots.
	 */
	public int getCurrExpSize() {
		int currExpSize = 0;
		int slotCount = slotDataList.size();
		for (int slotIndex = currentSlotIndex; slotIndex < currentSlotIndex + slotCount; slotIndex++) {
			SlotData slotData = slotDataList.get(slotIndex % slotCount);
			int expCount = slotData.getExpCount();
			currExpSize += expCount;
		}
		return currExpSize;
	}
	public Date getStartStopAndLock() {
		return startStopAndLock;
	}
	
	public void setStartStopAndLock(Date startStopAndLock) {
		this.startStopAndLock = startStopAndLock;
	}
	
	/**
	 * Cancels the current timer. When monitoring is wanted, a new timer runs the task at once and
	 * then every 1000 ms. Passing false only cancels.
	 */
	public boolean setMonitorTimer(boolean isMonitor) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The task clears SubmitExpThread's stop list once more than 8000 ms have passed
				// since startStopAndLock, then cancels the timer, so the clearing runs a single
				// time.
				synchronized (startStopAndLock) {
					Date currTime = new Date();
					long milliSeconds = currTime.getTime() - startStopAndLock.getTime();
					if (milliSeconds > 8 * 1000L) {
						SubmitExpThread.GetInst().clearStopExpList();
						timer.cancel();
					}
				}
			}
		};
		//repeat every second, 1000ms.
		timer.cancel();
		long delay = 1000L;
		if (isMonitor) {
			timer = new Timer("Timer");
			timer.schedule(task, 0, delay);
		}
		return true;
	}

	/**
	 * Unlike the four-argument form, this collects every experiment with this path and exact
	 * status, not only the first. An empty list means none matched.
	 */
	public List<ExpData> searchExpByPathAndStatus(String nmrFilePath, String inFilePath, int status) {
		List<ExpData> statusExps = new ArrayList<ExpData>();
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			logger.info("slot :" + slotData.getSlotNumber() + ", exp size:" + expCount);
			autoLog.info("slot :" + slotData.getSlotNumber() + ", exp size:" + expCount);
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				String expNmrFilePath = expData.getNmrFilePath();
				logger.info("exp:" + expData.getNmrFilePath() + " exp status :" + expData.getStatusString());
				autoLog.info("exp:" + expData.getNmrFilePath() + " exp status :" + expData.getStatusString());
				if (expNmrFilePath.equals(nmrFilePath) && expData.getStatus() == status) {
					statusExps.add(expData);
				} 
			}
		}
		return statusExps;
	}
	
	public String getSearchSlotNo() {
		return searchSlotNo;
	}

	public void setSearchSlotNo(String searchSlotNo) {
		this.searchSlotNo = searchSlotNo;
	}

	public String getSearchExperiment() {
		return searchExperiment;
	}

	public void setSearchExperiment(String searchExperiment) {
		this.searchExperiment = searchExperiment;
	}
	
	/**
	 * Compares the given text with each experiment's status string, ignoring case, and returns all
	 * matches in slot and experiment order.
	 */
	public List<ExpData> searchExpsByStatus(String status) {
		List<ExpData> expDatas = new ArrayList<ExpData>();
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatusString().equalsIgnoreCase(status)) {
					expDatas.add(expData);
				}
			}
		}
		return expDatas;
	}
	
	public boolean isPlaceSampleDone() {
		return isLoadingSampleDone;
	}
	public void setLoadingSampleDone(boolean isLoadingSampleDone) {
		this.isLoadingSampleDone = isLoadingSampleDone;
	}
	
	public boolean isControlPlate2SlotFinished() {
		return isControlPlate2SlotFinished;
	}
	public void setControlPlate2SlotFinished(boolean isControlPlate2SlotFinished) {
		this.isControlPlate2SlotFinished = isControlPlate2SlotFinished;
	}
	public boolean isUnloadingSampleDone() {
		return isUnloadingSampleDone;
	}
	public void setUnloadingSampleDone(boolean isUnloadingSampleDone) {
		this.isUnloadingSampleDone = isUnloadingSampleDone;
	}
	 
	/**
	 * Fetches the experiment-control service and requests the plate move. True means only that the
	 * request was accepted. Completion is reported through setControlPlate2SlotFinished, which
	 * initAutosamplePosition4LoadingSample polls.
	 */
	public boolean controlPlate2Slot(int slotNum) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("expCtrlService == null");
			return false;
		}
		boolean isSuccess = expCtrlService.controlPlate2Slot(slotNum);
		if (!isSuccess) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("Failed to control plate to slot(" + slotNum + ")");
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	public boolean isProcessingLoadingSampleRequest() {
		return isProcessingLoadingSampleRequest;
	}
	public void setProcessingLoadingSampleRequest(boolean isProcessingLoadingSampleRequest) {
		this.isProcessingLoadingSampleRequest = isProcessingLoadingSampleRequest;
	}
	
	/**
	 * The service is released whether the start or stop succeeds or fails. False covers a missing
	 * context, reference or service as well as a failed call.
	 */
	public boolean startOrStopExtCtrlSocket(boolean isStartSocket, String clientIp, int clientPort, String serverIp, int serverPort) {
		logger.info("isStartSocket:" + isStartSocket + " clientIp:" + clientIp + " clientPort:" + clientPort
					+ " serverIp:" + serverIp + " serverPort:" + serverPort);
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
		boolean isSuccess = extCtrlService.startOrStopExtCtrlSocket(isStartSocket, clientIp, clientPort, serverIp, serverPort);
		if (!isSuccess) {
			Activator.getOsgiContext().ungetService(reference);
			logger.error("Failed to start or stop extctrl socket!");
			return false;
		}
		Activator.getOsgiContext().ungetService(reference);
		return true;
	}
	
	/**
	 * Opens the socket only when external sample loading is configured, using the configured
	 * client and server endpoints. A failure is logged to the class log, the automation log and
	 * NMRLog.
	 */
	public void startExtCtrlSocket() {
		boolean usePlaceAndTakeOutSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
		if (usePlaceAndTakeOutSampleMode) {
			String clientIp = AutomationConfig.GetInstance().getExtCtrlClientIp();
			int clientPort = AutomationConfig.GetInstance().getExtCtrlClientPort();
			String serverIp = AutomationConfig.GetInstance().getExtCtrlServerIp();
			int serverPort = AutomationConfig.GetInstance().getExtCtrlServerPort();
			boolean isSuccess = startOrStopExtCtrlSocket(true, clientIp, clientPort, serverIp, serverPort);
			if (!isSuccess) {
				logger.error("Failed to start socket of external control!");
				autoLog.error("Failed to start socket of external control!");
				NMRLog.error("Failed to start socket of external control!");
			}
		}
	}
	
	public void clearTable() {
		if (listener != null) {
			listener.clearTable();
		}
	}
	
	/**
	 * Fills serviceRef and expCtrlService for askDequeStatus, or nulls both when no service is
	 * available. With no OSGi context the earlier values are kept.
	 */
	private void checkExpCtrlService() {
		if (Activator.getOsgiContext() == null) {
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		serviceRef = ref;
		expCtrlService = expService;
	}
	public List<ExpData> getPendingSubmitExpList() {
		return pendingSubmitExpList;
	}
	public void setPendingSubmitExpList(List<ExpData> pendingSubmitExpList) {
		this.pendingSubmitExpList = pendingSubmitExpList;
	}
	
	/**
	 * Returns the NMR file paths of experiments in SUBMITTED..ACQUIRING inclusive, in slot and
	 * experiment order.
	 */
	public List<String> getSubmittedAndRunningExps() {
		List<String> expList = new ArrayList<String>();
		for (SlotData slotData : slotDataList) {
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
					expList.add(expData.getNmrFilePath());
				}
			}
		}
		return expList;
	}
	
	/**
	 * Unlike setExpsToEditable, this resets only SUBMITTED experiments. Queued and running ones
	 * keep their status.
	 */
	public void setSubmittedExpsToEditable() {
		int slotCount = slotDataList.size();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = slotDataList.get(slotIndex);
			int expCount = slotData.getExpCount();
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
					expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
					expData.setExpTime(-1);
					expData.setAcquringTime(-1);
					expData.setError(false);
				}
			}
		}
	}
	
	/**
	 * Refreshes the cached service first and releases it right after the single call.
	 */
	public boolean askDequeStatus() {
		checkExpCtrlService();
		if (expCtrlService == null) {
			return false;
		}
		boolean isSuccess = expCtrlService.askDequeStatus();
		Activator.getOsgiContext().ungetService(serviceRef);
		if (!isSuccess) {
			logger.error("ask deque status failed!");
		}
		return isSuccess;
	}
	/**
	 * True only when the pending submit list from the last load exists and holds at least one
	 * experiment.
	 */
	public boolean hasUnfinishedExps() {
		if (pendingSubmitExpList == null || pendingSubmitExpList.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	public List<ExpData> getPendingSyncFidExpList() {
		return pendingSyncFidExpList;
	}
	public void setPendingSyncFidExpList(List<ExpData> pendingSyncFidExpList) {
		this.pendingSyncFidExpList = pendingSyncFidExpList;
	}
	/**
	 * Requires a non-null path, because isEmpty is called on it before anything else. The
	 * IExpCommand service is fetched, used once and released on every path that obtained it.
	 */
	public void syncFidData(String nmrFilePath) {
		if (nmrFilePath.isEmpty()) {
			logger.error("nmrFilePath.isEmpty() || expStartTime.isEmpty()");
			return;
		}
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCommand.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCommand expService = (IExpCommand) Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			logger.error("expService == null");
			Activator.getOsgiContext().ungetService(ref);
			return;
		}
		boolean isSuccess = expService.syncFid(nmrFilePath);
		if (!isSuccess) {
			logger.error("Failed to ask fid data!");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	public Map<String, Integer> getTempAndSpinSlotMap() {
		return tempAndSpinSlotMap;
	}
	public void setTempAndSpinSlotMap(Map<String, Integer> tempAndSpinSlotMap) {
		this.tempAndSpinSlotMap = tempAndSpinSlotMap;
	}
	public void addTempOrSpinSlot2Map(String tempOrSpin, int slotNo) {
		if (tempAndSpinSlotMap != null) {
			tempAndSpinSlotMap.put(tempOrSpin, slotNo);
		}
	}
	
	public void removeTempOrSpinSlotFromMap(String tempOrSpin) {
		if (tempAndSpinSlotMap != null && tempAndSpinSlotMap.containsKey(tempOrSpin)) {
			tempAndSpinSlotMap.remove(tempOrSpin);
		}
	}
	
	/**
	 * -1 stands for no registered slot, both for a missing key and when the map has been set to
	 * null.
	 */
	public int getTempOrSpinSlotFromMap(String tempOrSpin) {
		if (tempAndSpinSlotMap != null && tempAndSpinSlotMap.containsKey(tempOrSpin)) {
			return tempAndSpinSlotMap.get(tempOrSpin);
		}
		return -1;
	}
	
	public String getSearchSolvent() {
		return searchSolvent;
	}
	public void setSearchSolvent(String searchSolvent) {
		this.searchSolvent = searchSolvent;
	}
	public boolean isHasSampleInPositionOfInject() {
		return hasSampleInPositionOfInject;
	}
	public void setHasSampleInPositionOfInject(boolean hasSampleInPositionOfInject) {
		this.hasSampleInPositionOfInject = hasSampleInPositionOfInject;
	}
	public boolean isHasSampleInPositionOfEject() {
		return hasSampleInPositionOfEject;
	}
	public void setHasSampleInPositionOfEject(boolean hasSampleInPositionOfEject) {
		this.hasSampleInPositionOfEject = hasSampleInPositionOfEject;
	}
	
	public boolean isStopAcceptLoadingSampleThread() {
		return stopAcceptLoadingSampleThread;
	}
	public void setStopAcceptLoadingSampleThread(boolean stopAcceptLoadingSampleThread) {
		this.stopAcceptLoadingSampleThread = stopAcceptLoadingSampleThread;
	}
	/**
	 * Starts a background thread and returns true at once; the result does not mean the plate has
	 * moved. The thread retries every 100 ms until a plate move to the configured eject position
	 * finishes.
	 */
	public boolean initAutosamplePosition4LoadingSample() {
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(100L);
						// Each of the three conditions below skips this round and tries again
						// after the next 100 ms sleep.
						boolean hasSampleInPositionOfEject = AutoExpManager.getInstance().isHasSampleInPositionOfEject();
						if (hasSampleInPositionOfEject) {
							logger.info("There is sample in the position of uploading sample!");
							autoLog.info("There is sample in the position of uploading sample!");
							UILogs.info("There is sample in the position of uploading sample!");
							continue;
						}
						boolean isProcessingLoadingSampleRequest = AutoExpManager.getInstance().isProcessingLoadingSampleRequest();
						if (isProcessingLoadingSampleRequest) {
							logger.info("Failed to eject, system is processing request for loading sample!");
							autoLog.info("Failed to eject, system is processing request for loading sample!");
							UILogs.info("Failed to eject, system is processing request for loading sample!");
							continue;
						}
						// Status 20 is the one that the log text calls 'loadingsample'.
						int currStatus = NmrGlobal.getInstance().getSysStatus();
						if (currStatus == 20) {
							logger.info("Failed to eject, system status is 'loadingsample'.");
							autoLog.info("Failed to eject, system status is 'loadingsample'.");
							UILogs.info("Failed to eject, system status is 'loadingsample'.");
							continue;
						}
						// The finished flag is cleared before the move is requested, so a true
						// value left from an earlier move cannot end the wait below.
						AutoExpManager.getInstance().setControlPlate2SlotFinished(false);
						int ejectSlotNum = AutomationConfig.GetInstance().getInitPositionOfEject();
						boolean isControlPlate2Slot = AutoExpManager.getInstance().controlPlate2Slot(ejectSlotNum);
						if (!isControlPlate2Slot) {
							logger.error("Failed to control plate to slot(" + ejectSlotNum + ")");
							continue;
						}
						int waitTimes = 0;
						boolean isControlPlate2SlotFinished = false;
						// Waits up to 1000 * 60 ms, about 60 s, for completion. On timeout the
						// outer loop requests the move again.
						while (waitTimes++ < 1000) {
							boolean isFinished = AutoExpManager.getInstance().isControlPlate2SlotFinished();
							if (isFinished) {
								isControlPlate2SlotFinished = true;
								break;
							}
							Thread.sleep(60L);
						}
						// Completion ends the thread. An exception, including an interrupt during
						// a sleep, also ends it, and the failure is logged.
						if (isControlPlate2SlotFinished) {
							logger.info("Init autosample ");
							return;
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					logger.error("Failed to control plate!");
					autoLog.error("Failed to wait control plate to slot finished!");
					return;
				}
			}
		});
		newThread.start();
		return true;
	}

	/**
	 * Reads the configured client and server endpoints and passes them on. Unlike
	 * startExtCtrlSocket, it does not check the external loading mode first.
	 */
	public boolean startOrStopExtCtrlSocket(boolean isStart) {
		String clientIp = AutomationConfig.GetInstance().getExtCtrlClientIp();
		int clientPort = AutomationConfig.GetInstance().getExtCtrlClientPort();
		String serverIp = AutomationConfig.GetInstance().getExtCtrlServerIp();
		int serverPort = AutomationConfig.GetInstance().getExtCtrlServerPort();
		return startOrStopExtCtrlSocket(isStart, clientIp, clientPort, serverIp, serverPort);
	}
}
