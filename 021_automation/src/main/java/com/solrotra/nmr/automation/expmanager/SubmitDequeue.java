/*
 * Keeps one process-wide, ordered list of experiments submitted for automatic NMR acquisition and
 * decides where each new or reprioritized experiment sits in it. addExpData runs the admission
 * checks, hands the experiment to CalExpTimeThread and polls until an acquisition time appears. It
 * then places the experiment next to queued experiments of the same slot or, in day-night mode, on
 * the daytime or night side of the list, sets default parameters and asks AutoExpTimeManager to
 * recompute estimated times for the whole list. The priority methods move given experiments toward
 * the head, each by its own placement rule, and refreshExpDequeue merges experiments that carry a
 * scheduled time among the others by comparing with estimated start times. Every method that
 * changes the list does so while holding the private mutex, and because Java monitors are
 * reentrant, code already holding it can call the other locking methods here.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.configmanager.AutoUserConfig;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

/**
 * The constructor is private, so getInst is the only way to an instance and all callers share one
 * queue.
 */
public class SubmitDequeue {

	/**
	 * logger is per class and autoLog writes to the channel named "automation"; most events go to
	 * both, with NMRLog, UILogs or AuditsysLog added for console and audit messages.
	 */
	private static Logger logger = LoggerFactory.getLogger(SubmitDequeue.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * volatile lets the unsynchronized first check in getInst see a fully constructed instance
	 * once another thread has published it.
	 */
	private static volatile SubmitDequeue instance = null;
	/**
	 * Index 0 is the head that getExpData reads, and the priority methods move entries toward it.
	 * refreshExpDequeue replaces this reference with a new list, so an updater handed the list
	 * earlier holds the old one after a refresh.
	 */
	private List<ExpData> dequeue = new LinkedList<ExpData>();
	/**
	 * Guards dequeue; a dedicated lock object means outside code synchronizing on the
	 * SubmitDequeue instance does not contend with queue operations.
	 */
	private Object mutex = new Object();

	private SubmitDequeue() {

	}

	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from creating two instances.
	 */
	public static SubmitDequeue getInst() {
		if (instance == null) {
			synchronized (SubmitDequeue.class) {
				if (instance == null) {
					instance = new SubmitDequeue();
				}
			}
		}
		return instance;
	}

	/**
	 * dequeue 清空
	 */
	public void clear() {
		synchronized (mutex) {
			dequeue.clear();
		}
	}

	/**
	 * 获取dequeue 第一个实验 不会移除实验
	 * 
	 * @return ExpData
	 */
	public ExpData getExpData() {
		synchronized (mutex) {
			// Peeks at the head without removing it; null means the queue is empty.
			if (dequeue.size() > 0) {
				return dequeue.get(0);
			}
			return null;
		}
	}

	/**
	 * 获取dequeue 指定索引的数据
	 * 
	 * @param i 索引号
	 * @return ExpData
	 */
	public ExpData getExpDataByIndex(int i) {
		synchronized (mutex) {
			// An index at or past the end logs an error and returns null instead of letting
			// LinkedList.get throw.
			if (i >= dequeue.size()) {
				logger.error("i:" + i + " is more than dequeue.size():" + dequeue.size());
				return null;
			}
			return dequeue.get(i);
		}
	}

	/**
	 * 添加实验到队列
	 * 
	 * @param expdata 实验数据
	 * @return 成功 true，失败false
	 */
	public boolean addExpData(ExpData expdata) {
		synchronized (mutex) {
			// Any exception from the checks, the wait or the placement is logged and turned into
			// false, so callers only see the boolean. The checks run in a fixed order and the
			// first failure returns false; the duplicate check compares NMR file paths under the
			// same mutex as the insertion below, so two submits of one path cannot both pass.
			try {
				// Check if the experiment exists and is locked.
				if (Util.isDataLock(new File(expdata.getNmrFilePath()))) {
					logger.warn("This data has been locked: " + expdata.getNmrFilePath());
					UILogs.warn("Failed to submit experiment, this data has been locked: " + expdata.getNmrFilePath());
					return false;
				}
				// Check if there are permissions.
				if (!UserPermissionsUtil.hasPermissions("Acquiring")) {
					logger.warn(UserPermissionsUtil.getPermisLog());
					logger.warn("Permission required for Acquiring");
					UILogs.warn("Permission required for Acquiring");
					return false;
				}
				// Check if exp name is valid.
				IStatus status = AutomationUtil.validateName(expdata.getName());
				// validateName reports through an IStatus; any status other than OK rejects the
				// submit and its message goes to both loggers and UILogs.
				if (!status.isOK()) {
					autoLog.info("path :" + expdata.getNmrFilePath());
					logger.info("path :" + expdata.getNmrFilePath());
					logger.warn(status.getMessage());
					autoLog.warn(status.getMessage());
					UILogs.warn(status.getMessage());
					return false;
				}
				// Check if the experiment has already exists.
				if (isExpExist(expdata)) {
					logger.error(
							"exp is already exists! file path " + expdata.getExpno() + " inFile Path " + expdata.getPath());
					autoLog.error(
							"exp is already exists! file path " + expdata.getExpno() + " inFile Path " + expdata.getPath());
					UILogs.error("The experiment(" + expdata.getNmrFilePath() + ") already exists!");
					return false;
				}

				// Check if the system state is suitable for submitting experiments.
				if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
					logger.error("Current system status is not suitable to submit");
					autoLog.error("Current system status is not suitable to submit");
					NMRLog.error("Current system status is not suitable to submit");
					return false;
				}

				// Check if there are permissions for nus.
				if (AutoExpManager.getInstance().isNonUniform(expdata) && !UserPermissionsUtil.hasPermissions("NUS")) {
					logger.warn(UserPermissionsUtil.getPermisLog());
					logger.warn("Permission required for NUS experiment.");
					UILogs.warn("Permission required for NUS experiment.");
					return false;
				}

				// Check if it is placed on the sample.
				boolean useUpAndDownSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
				// AutoExpManager must report the sample as placed only when the external
				// sample-loading mode is on; otherwise this gate is skipped.
				if (useUpAndDownSampleMode) {
					boolean isInjectDone = AutoExpManager.getInstance().isPlaceSampleDone();
					if (!isInjectDone) {
						logger.error("The experiment cannot be submitted until the sample loading is completed!");
						autoLog.error("The experiment cannot be submitted until the sample loading is completed!");
						NMRLog.error("The experiment cannot be submitted until the sample loading is completed!");
						return false;
					} else {
						logger.info("Sample loading completed.");
						autoLog.info("Sample loading completed.");
					}
				}

				// If the thread is terminated, it must be restarted.
				if (!SubmitExpThread.GetInst().checkThread()) {
					autoLog.debug("SubmitExpThread is disposed!");
					SubmitExpThread.GetInst().removeListener();
					SubmitExpThread.GetInst().restartSubmitExpThread();
				}

				// -1 marks both times as not yet calculated; the polling loop below waits for
				// CalExpTimeThread to replace the acquisition time, and a value still at -1 means
				// the calculation did not finish.
				expdata.setAcquringTime(-1);
				expdata.setExpTime(-1);

				// Day-night mode is on only for the string "1"; any other value leads to the
				// slot-based ordering below.
				boolean isDayNightMode = AutomationConfig.GetInstance().getEnableDayNightMode().equals("1");

				// A scheduled experiment is refused in day-night mode and also when its time has
				// already passed; an unscheduled one skips both checks.
				if (expdata.getScheduledTime() != null) {
					if (isDayNightMode) {
						logger.error("Failed to submit scheduled experiment(" + expdata.getNmrFilePath()
								+ "), system is day-night mode!");
						autoLog.error("Failed to submit scheduled experiment(" + expdata.getNmrFilePath()
								+ "), system is day-night mode!");
						NMRLog.error("Failed to submit scheduled experiment(" + expdata.getNmrFilePath()
								+ "), system is day-night mode!");
						return false;
					}
					// A negative difference in milliseconds means the scheduled time lies before
					// now; a time equal to now passes.
					if (expdata.getScheduledTime().getTime() - new Date().getTime() < 0) {
						logger.error("The scheduled experiment time cannot be earlier than the current time!");
						autoLog.error("The scheduled experiment time cannot be earlier than the current time!");
						NMRLog.error("Failed to submit experiment(" + expdata.getNmrFilePath()
								+ "), the scheduled experiment time cannot be earlier than the current time!");
						return false;
					}
				}

				logger.info("Submit experiment(" + expdata.getNmrFilePath() + ") to experiment dequeue!");
				autoLog.info("Submit experiment(" + expdata.getNmrFilePath() + ") to experiment dequeue!");
				NMRLog.info("Submit experiment(" + expdata.getNmrFilePath() + ").");
				AuditsysLog.audit("Submit experiment(" + expdata.getNmrFilePath() + ").",
						NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());

				// calTime is set before the experiment reaches CalExpTimeThread, which fills in
				// the acquisition time that the loop below polls for.
				expdata.setCalTime(true);
				CalExpTimeThread.getInst().addExp(expdata);
				// Wait up to about 10 seconds for the acquisition time to be calculated.
				int times = 1000;
				// The mutex stays held for the whole poll, so queue operations from other threads
				// block for up to the full wait; the loop exits as soon as the acquisition time
				// differs from -1.
				while (times > 0 && expdata.getAcquringTime() == -1) {
					Thread.sleep(10);
					times--;
				}
				// Still -1 after 1000 polls means no time arrived; the experiment is not queued,
				// although it has already been handed to CalExpTimeThread and logged and audited
				// as submitted.
				if (expdata.getAcquringTime() == -1) {
					logger.error("Failed to get acquring time for experiment(" + expdata.getNmrFilePath() + ").");
					autoLog.error("Failed to get acquring time for experiment(" + expdata.getNmrFilePath() + ").");
					NMRLog.error("Failed to get acquring time for experiment(" + expdata.getNmrFilePath() + ").");
					return false;
				}

				// Stays true in normal mode, so experiments queued outside day-night mode are
				// recorded as daytime.
				boolean isDayTimeExp = true;

				// Normal mode: an experiment joins right after the last queued one of the same
				// slot, so experiments of one slot stay together in submission order.
				if (!isDayNightMode) {
					// 多个exp，slot号相同，exp为子线程
					int slotNum = expdata.getSlot();
					// 记录相同slotNum的索引
					int index = -1;
					// Scanning from the tail finds the last same-slot entry. Example: queued slots
					// [3, 5, 3, 7] and a new slot-3 experiment give index 2, so it is inserted at
					// 3 and the slots read [3, 5, 3, 3, 7].
					for (int i = dequeue.size() - 1; i >= 0; i--) {
						ExpData deqExp = dequeue.get(i);
						if (deqExp.getSlot() == slotNum) {
							index = i;
							break;
						}
					}
					// 存在相同slotNum则加入父线程后
					if (index != -1) {
						// When the match is the tail, the experiment is appended, which is the
						// same place add(index + 1) would give.
						if (dequeue.size() - 1 == index) {
							dequeue.add(expdata);
						} else {
							dequeue.add(index + 1, expdata);
						}
					} else {
						// No queued experiment shares the slot: if the slot already has running
						// experiments the new one goes to the head of the queue, otherwise to the
						// tail.
						SlotData slotData = AutoExpManager.getInstance().getSlot(expdata.getSlotIndex());
						List<ExpData> runExps = slotData.getRunningExps();
						// 如果当前载片有正在运行的实验, 插入到队列最前面
						if (runExps.isEmpty()) {
							dequeue.add(expdata);
						} else {
							dequeue.add(0, expdata);
						}
					}
				} else {
					// Day-night mode: the acquisition time picks the side, and anything longer
					// than the configured daytime limit becomes a night experiment.
					isDayTimeExp = isDayTimeExp(expdata.getAcquringTime());
					// checkDayNightExp already logs the reason and opens an error dialog on
					// refusal, so only a short log line is added here.
					if (!checkDayNightExp(expdata, isDayNightMode, isDayTimeExp)) {
						logger.error("Failed to check day-night experiment!");
						return false;
					}

					// If the enable daytime/nighttime time limit has been checked, verify the permitted usage time of the
					// user's experiments.
					boolean isTimeLimitExceeded = checkUserExpsTimesExceeded(expdata, isDayTimeExp);
					// The per-user daily quota counts today's history and the user's queued
					// experiments of the same kind, plus this one.
					if (isTimeLimitExceeded) {
						autoLog.warn("Failed to submit experiment(" + expdata.getNmrFilePath()
								+ "), the total time of the user(" + expdata.getUser() + ") can do exceeds the set value!");
						logger.warn("Failed to submit experiment(" + expdata.getNmrFilePath()
								+ "), the total time of the user(" + expdata.getUser() + ") can do exceeds the set value!");
						NMRLog.warn("Failed to submit experiment(" + expdata.getNmrFilePath()
								+ "), the total time of the user(" + expdata.getUser() + ") can do exceeds the set value!");
						return false;
					}

					int index = -1;

					// This placement keeps daytime experiments ahead of night ones. Example: [D1,
					// D2, N1] gives index 2 and yields [D1, D2, Dnew, N1]; an empty queue gives 0,
					// which add accepts, and no night entry gives -1, so the experiment is
					// appended. Night experiments always go to the tail.
					if (isDayTimeExp) {
						// Get the first night shift experiment.
						index = getFirstNightExpIndex();
						if (index != -1) {
							dequeue.add(index, expdata);
						} else {
							dequeue.add(expdata);
						}
					} else {
						dequeue.add(expdata);
					}
				}

				// Refresh the nuclei list and set the default parameters.
				expdata.setNucList(null);
				// Both flags are stored on the experiment because checkUserExpsTimesExceeded,
				// getFirstNightExpIndex and checkDayNightExp read them back from queued entries.
				expdata.setDayTimeExp(isDayTimeExp);
				expdata.setDayNightModeExp(isDayNightMode);
				SubmitExpThread.GetInst().setAvailable(true);

				// Shim parameters are requested from the configuration only when the map from
				// getD1nsParams is null or empty.
				Map<String, String> d1nsParams = AutomationConfig.GetInstance().getD1nsParams();
				if (d1nsParams == null || d1nsParams.isEmpty()) {
					AutomationConfig.GetInstance().askGMapShimParams();
				}

				// The submitted status is set only once the experiment is in the list.
				expdata.setStatus(IAutomationConstants.EXP_STATUS_SUBMITTED);

				// The nuclei are re-read from the experiment's template after the earlier reset to
				// null, so the list follows the current template.
				List<String> nucList = ExpDefaultOptionUtil.getNucleusFromTemplate(expdata.getExperiment());
				expdata.setNucList(nucList);

				// Set the default parameters for the experiment (this line should be placed after the addition to the
				// queue).
				ExpDefaultOptionUtil.setDefaultSTM(expdata, 1);
				ExpDefaultOptionUtil.setLockShim(expdata, 1);

				// The placement above ignores scheduled times, so whenever any queued experiment
				// has one, the list is reordered before the times are recomputed.
				if (hasScheduledExps()) {
					refreshExpDequeue();
				}

				// Recomputes estimated times over the whole queue while the mutex is still held,
				// as updateExpDequeuesTime needs.
				updateExpDequeuesTime(AutoExpTimeManager.getInstance());
				NmrListeners.getInstance().fireCloseLockView();

				autoLog.info("Finished to add experiment(" + expdata.getNmrFilePath() + ") to dequeue!");
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage());
				autoLog.error(e.getMessage());
				e.printStackTrace();
				return false;
			}

		}
	}

	/**
	 * 删除一个指定实验
	 * 
	 * @param expdata 实验对象
	 */
	public void removeExpData(ExpData expdata) {
		// Matches by NMR file path rather than by identity, removes only the first match, and
		// recomputes the remaining times only when something was removed; an empty queue returns
		// at once.
		synchronized (mutex) {
			if (dequeue.isEmpty()) {
				return;
			}
			logger.info("start to remove experiment (" + expdata.getNmrFilePath() + ")");
			autoLog.info("start to remove experiment (" + expdata.getNmrFilePath() + ")");
			for (int i = 0; i < dequeue.size(); i++) {
				if (dequeue.get(i).getNmrFilePath().equals(expdata.getNmrFilePath())) {
					dequeue.remove(i);
					updateExpDequeuesTime(AutoExpTimeManager.getInstance());
					break;
				}
			}
		}
	}

	/**
	 * 删除一个实验中的第自己
	 * 
	 * @param expdata 实验对象
	 */
	public void removeMyselfExp(ExpData expdata) {
		// Uses the same path match as removeExpData but does not recompute times, so the entries
		// behind keep their old estimates until another update.
		synchronized (mutex) {
			logger.debug("start removeMyselfExps.......nmr file :" + expdata.getNmrFilePath());
			autoLog.debug("start removeMyselfExps.......nmr file :" + expdata.getNmrFilePath());
			if (dequeue.isEmpty()) {
				return;
			}

			for (int i = 0; i < dequeue.size(); i++) {
				if (dequeue.get(i).getNmrFilePath().equals(expdata.getNmrFilePath())) {
					autoLog.debug("start remove exp:" + expdata.getNmrFilePath());
					dequeue.remove(i);
					return;
				}
			}
			// Reached only when no entry matched, because a match returns straight away.
			autoLog.debug("end removeMyselfExps.......");
			logger.debug("end removeMyselfExps.......");
		}
	}

	/**
	 * 设置一个实验的优先级
	 * 
	 * @param expdata 对象
	 * @return 设置成功true，设置失败false
	 */
	public boolean setExpPriority(ExpData expdata) {
		synchronized (mutex) {
			// 默认插入到队列最前面
			int index = 0;
			// For the local user named admin the experiment goes to the head. For anyone else it
			// goes to the position of the first queued experiment of the same user, so it only
			// passes that user's own entries. The test is on the user name, not on a role.
			if (!UserManager.getInstance().getLocalUsername().equals("admin")) {
				for (int i = 0; i < dequeue.size(); i++) {
					if (dequeue.get(i).isBelongToUser(expdata.getUser())) {
						index = i;
						break;
					}
				}
			}
			// The experiment is found by identity, so an equal but distinct object is not moved
			// and false is returned. Example: for a non-admin, queue [A(u2), B(u1), C(u1)] and
			// moving C give index 1 and yield [A, C, B].
			for (int i = 0; i < dequeue.size(); i++) {
				if (dequeue.get(i) == expdata) {
					dequeue.remove(i);
					dequeue.add(index, expdata);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 拖动一个slot 实验的优先级
	 * 
	 * @param expDatas 实验列表
	 * @return 设置成功true，设置失败false
	 */
	public boolean setSlotExpPriority(List<ExpData> expDatas) {
		// A null or empty list counts as success without touching the queue.
		if (expDatas == null || expDatas.isEmpty()) {
			return true;
		}
		// Repeated inserts at 0 from the end keep expDatas in its given order at the head. The
		// queue is changed under the mutex.
		synchronized (mutex) {
			// Entries are found with indexOf, which uses equals; entries not in the queue are
			// skipped without error, and found ones are flagged as priority.
			for (int i = expDatas.size() - 1; i >= 0; i--) {
				ExpData data = expDatas.get(i);
				int index = dequeue.indexOf(data);
				if (index != -1) {
					dequeue.remove(index);
					dequeue.add(0, data);
					data.setPriority(true);
				}
			}
			// Only the new head gets fresh defaults, with calTime on during the time update and
			// off afterwards; expDatas.get(0) is used even if it was not found in the queue.
			expDatas.get(0).setCalTime(true);
			ExpDefaultOptionUtil.setDefaultSTM(expDatas.get(0), 2);
			ExpDefaultOptionUtil.setLockShim(expDatas.get(0), 2);
			getInst().updateExpDequeuesTime(AutoExpTimeManager.getInstance());
			expDatas.get(0).setCalTime(false);
		}
		return true;
	}

	/**
	 * 获取 dequeue 的列表的长度
	 * 
	 * @return 列表长度
	 */
	public int getDequeueSize() {
		synchronized (mutex) {
			return dequeue.size();
		}
	}

	/**
	 * 判断加入队列的实验是否已经存在
	 * 
	 * @param expdata 实验对象
	 * @return 如果存在true，否则false
	 */
	private boolean isExpExist(ExpData expdata) {
		for (int i = 0; i < dequeue.size(); i++) {
			if (dequeue.get(i).getNmrFilePath().equals(expdata.getNmrFilePath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 更新dequeue 的队列的预计完成实验时间
	 * 
	 * @param expDataUpdater 数据更新实现类对象
	 */
	public void updateExpDequeuesTime(IExpDataModifier expDataUpdater) {
		// Takes no lock itself; callers that do not already hold the mutex use updateExpDataSync.
		// refreshExpDequeue calls the updater directly with false for a partial list.
		expDataUpdater.updateExpDequeuesTime(dequeue, true);
	}

	/**
	 * 将更新dequeue 的队列的预计完成实验时间拆入到同步代码（两个事情拆入到同步代码中运行）
	 * 
	 * @param expDataUpdater 数据更新实现类对象
	 */
	public void updateExpDataSync(IExpDataModifier expDataUpdater) {
		// Holds the mutex so the list cannot change while the updater walks it.
		synchronized (mutex) {
			updateExpDequeuesTime(expDataUpdater);
		}

	}

	/**
	 * 判断 dequeue 是否为空
	 * 
	 * @return 为空为true，否则false
	 */
	public boolean isEmpty() {
		synchronized (mutex) {
			int size = dequeue.size();
			if (size == 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Uses equals through contains and indexOf; -1 means the experiment is not queued.
	 */
	public int getExpIndex(ExpData expData) {
		synchronized (mutex) {

			if (dequeue.contains(expData)) {
				return dequeue.indexOf(expData);
			} else {
				return -1;
			}

		}
	}

	/**
	 * 查询处于等待状态的slot中所有实验
	 *
	 */
	public List<ExpData> getSubmittedExpsInSlot(int slotNumber) {
		// Returns a new list in queue order, so changing it leaves the queue alone; the queue is
		// read without the mutex.
		List<ExpData> slotExps = new LinkedList<ExpData>();
		if (dequeue.isEmpty())
			return slotExps;
		for (int i = 0; i < dequeue.size(); i++) {
			ExpData expData = dequeue.get(i);
			if (expData.getSlot() == slotNumber) {
				slotExps.add(expData);
			}
		}
		return slotExps;
	}

	/**
	 * List form of setExpPriority with the same admin rule, using the first experiment's user to
	 * find the insertion point. Entries are matched by NMR file path, skipped when absent, flagged
	 * as priority, and true is returned even when nothing moved.
	 */
	public boolean setExpPriority2(List<ExpData> expList) {
		synchronized (mutex) {
			int index = 0;
			// 如果不是管理员，就放到用户的上一个exp的前面
			if (!UserManager.getInstance().getLocalUsername().equals("admin")) {
				for (int i = 0; i < dequeue.size(); i++) {
					if (dequeue.get(i).isBelongToUser(expList.get(0).getUser())) {
						index = i;
						break;
					}
				}
			}

			// Inserting from the last element to the first at one fixed index keeps the given
			// order. Example: list [X, Y] with index 1 puts Y at 1, then X at 1 ahead of it,
			// giving X, Y.
			for (int j = expList.size() - 1; j >= 0; j--) {
				ExpData eData = expList.get(j);
				for (int i = 0; i < dequeue.size(); i++) {
					if (dequeue.get(i).getNmrFilePath().equals(eData.getNmrFilePath())) {
						dequeue.remove(i);
						dequeue.add(index, eData);
						eData.setPriority(true);
						break;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Debug listing of each queued path and status, read without the mutex.
	 */
	public void dumpDeque(String info) {
		logger.debug("-----------------" + info + " start dump dequeue list-------------------");
		for (ExpData expData : dequeue) {
			logger.debug("nmr file :" + expData.getNmrFilePath() + ", status :" + expData.getStatusString());
		}
		logger.debug("-----------------end dump dequeue list-------------------");
	}

	/**
	 * 插队后仍然遵循FIFO的规则
	 * 
	 * 
	 * @param priorityExps
	 *            被插队的实验
	 */
	public boolean takePriorityWaitSlotCompleted(List<ExpData> priorityExps) {
		// New priority experiments normally go right after the last entry already marked priority,
		// so earlier requests keep their turn; the running experiment's slot and user can change
		// that position, as traced below.
		logger.info("start to take priority wait slot completed.");
		autoLog.info("start to take priority wait slot completed.");
		// An empty request returns false before the lock is taken.
		if (priorityExps.isEmpty()) {
			logger.error("No experiment can be prioritized!.");
			autoLog.error("No experiment can be prioritized!.");
			NMRLog.error("No experiment can be prioritized!.");
			return false;
		}

		synchronized (mutex) {
			try {
				// 获取正在运行的主线程和等待的子线程
				List<ExpData> runExps = AutoExpDequeUtil.getRunningAndQueuedExps();

				// runExp is the last of the running and queued experiments reported by
				// AutoExpDequeUtil, or null when there are none.
				ExpData runExp = null;
				if (!runExps.isEmpty()) {
					// 获取最后一个正在执行的载片的实验data
					runExp = runExps.get(runExps.size() - 1);
				}

				int index = -1;

				// 获取最后的优先级的实验的位置
				boolean sameslot = false;
				// Scanning from the tail finds the last priority entry; both branches set the
				// insert point to i + 1, and sameslot records whether that entry shares runExp's
				// slot.
				for (int i = dequeue.size() - 1; i >= 0; i--) {
					ExpData dExpData = dequeue.get(i);
					if (dExpData.isPriority()) {
						// 如果载片运行的exp不为空，且与最后一个优先级实验的载片是同一个
						if (runExp != null && runExp.getSlot() == dExpData.getSlot()) {
							sameslot = true;
							index = i + 1;
						} else {
							sameslot = false;
							// 在子实验的最后加入当前主实验
							index = i + 1;
						}
						// 如果优先级的实验列表中已经存在被插队的实验，则移除掉
						if (priorityExps.contains(dExpData)) {
							// That last priority entry is dropped from the request so it is not
							// moved again. This changes the caller's list, and if the list becomes
							// empty, get(0) below throws and the catch returns false.
							priorityExps.remove(dExpData);
						}
						break;
					}
				}

				logger.info("lastest priority exp index:" + index + ", running exp slot == lastest priority exp slot:"
						+ sameslot);
				autoLog.info("lastest priority exp index:" + index + ", running exp slot == lastest priority exp slot:"
						+ sameslot);

				// 获取被插队的实验data
				ExpData firstPriorityExp = priorityExps.get(0);
				// The user and slot of the first requested experiment decide the placement for the
				// whole list.
				String userName = firstPriorityExp.getUser();

				// index -1 means no queued entry is marked priority. With no runExp, or with
				// runExp in the requested slot, the request goes to the head. Otherwise a
				// non-admin whose user differs from runExp's goes to that user's first queued
				// entry, and anyone else goes right after the last queued entry of runExp's slot.
				if (index == -1) {
					// 如果实验不存在，表示没有插队过
					if (runExp == null) {
						// 运行队列没有等待和运行的实验
						// 则不用管理员权限，直接插在index为0的位置
						logger.info("there is no priority exp(before) and running exp");
						autoLog.info("there is no priority exp(before) and running exp");
						index = 0;
					} else {
						if (runExp.getSlot() != firstPriorityExp.getSlot()) {
							// 运行实验与插队实验不在同一slot内
							if (!"admin".equals(UserManager.getInstance().getLocalUsername())
									&& !runExp.getUser().equals(firstPriorityExp.getUser())) {

								// 如果不是管理员,并且当前运行实验和被插队实验的不是同一个用户
								// 则查找用户最前面的实验，index为该实验的位置
								for (int j = 0; j < dequeue.size(); j++) {
									// Leaves index at -1 when the user has no queued experiment,
									// which makes the method return false below.
									ExpData userExp = dequeue.get(j);
									// 如果是同一个用户
									if (userExp.getUser().equals(userName)) {
										index = j;
										break;
									}
								}
								logger.info("runExp.getUser().equals(firstPriorityExp.getUser()), index:" + index);
								autoLog.info("runExp.getUser().equals(firstPriorityExp.getUser()), index:" + index);
							} else {
								// 是管理员或者用户一致
								for (int j = dequeue.size() - 1; j >= 0; j--) {
									// Example: queued slots [4, 4, 6] with runExp in slot 4 give j
									// = 1 and index 2, so the request lands after slot 4's waiting
									// experiments; no match falls back to 0.
									ExpData userExp = dequeue.get(j);
									if (userExp.getSlot() == runExp.getSlot()) {
										// index=userExp+1
										index = j + 1;
										break;
									}
								}
								if (index == -1) {
									// 插队实验在数组的第一个
									index = 0;
								}
								logger.info("runExp.getUser().equals(firstPriorityExp.getUser()); index:" + index);
								autoLog.info("runExp.getUser().equals(firstPriorityExp.getUser()); index:" + index);
							}
						} else {
							logger.info("runExp.getSlot() == firstPriorityExp.getSlot()");
							autoLog.info("runExp.getSlot() == firstPriorityExp.getSlot()");
							index = 0;
						}
					}
				} else {

					// 已经插队过，比较运行实验的slot和当前实验的slot
					if (sameslot && runExp.getSlot() != firstPriorityExp.getSlot()) {
						// 与之前在同一个slot并且现在当前实验和之前实验的slot不是同一个slot
						// 如果不是管理员，并且当前运行实验和被插队实验不是同一个用户，相当于是给用户插队的
						if (!"admin".equals(UserManager.getInstance().getLocalUsername())
								&& !runExp.getUser().equals(firstPriorityExp.getUser())) {
							// Reached when the last priority entry shared runExp's slot but the
							// request is for another slot; sameslot is only true with a non-null
							// runExp. Both searches mirror the rules above, and if neither finds
							// an entry, index keeps i + 1.
							for (int j = 0; j < dequeue.size(); j++) {
								ExpData userExp = dequeue.get(j);
								if (userExp.getUser().equals(userName)) {
									index = j;
									break;
								}
							}
						} else {
							// 找到与运行实验同一slot的最后一个实验的下一个位置
							for (int j = dequeue.size() - 1; j >= 0; j--) {
								ExpData userExp = dequeue.get(j);
								if (userExp.getSlot() == runExp.getSlot()) {
									// 获取实验slot和正在运行的实验的slot相等的索引号
									// 来获取最新的被插队的位置
									index = j + 1;
									break;
								}
							}
							logger.info("");
						}

					}
				}
				// Only the no-priority branch can leave -1 here, when a non-admin of another user
				// has no queued experiment.
				if (index == -1) {
					logger.info("index == -1");
					// 找不到index，无法插队
					return false;
				}

				// Moves each request by path from last to first at one index, keeping request
				// order; entries no longer queued are skipped.
				for (int a = priorityExps.size() - 1; a >= 0; a--) {
					ExpData eData = priorityExps.get(a);
					for (int b = 0; b < dequeue.size(); b++) {
						if (dequeue.get(b).getNmrFilePath().equals(eData.getNmrFilePath())) {
							logger.info("exp:" + eData.getNmrFilePath() + ", index:" + index);
							autoLog.info("exp:" + eData.getNmrFilePath() + ", index:" + index);
							dequeue.remove(b);
							dequeue.add(index, eData);
							eData.setPriority(true);
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error("Faield to priority");
				autoLog.error("Faield to priority");
				logger.error(e.getMessage());
				autoLog.error(e.getMessage());
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * 插队后仍然遵循FIFO的规则
	 * 
	 * 
	 * @param priorityExps
	 *            被插队的实验
	 */
	public boolean takePriorityImmediately(List<ExpData> priorityExps) {
		// An empty request returns false without taking the lock.
		if (priorityExps.isEmpty()) {
			logger.error("There is no experiment need to take priority!");
			autoLog.error("There is no experiment need to take priority!");
			return false;
		}
		synchronized (mutex) {
			int index = -1;
			// New priority entries go right after the last entry already marked priority, or to
			// the head when there is none. Example: [P1, P2, A, B] with P1 and P2 flagged and
			// request [B] give index 2 and yield [P1, P2, B, A].
			for (int i = dequeue.size() - 1; i >= 0; i--) {
				ExpData dExpData = dequeue.get(i);
				if (dExpData.isPriority()) {
					index = i + 1;
					// That last priority entry is removed from the caller's list so it is not
					// moved onto its own position.
					if (priorityExps.contains(dExpData)) {
						priorityExps.remove(dExpData);
					}
					break;
				}
			}
			logger.info("index=" + index + " dequeue size = " + dequeue.size());
			autoLog.info("index=" + index + " dequeue size = " + dequeue.size());
			if (index == -1) {
				index = 0;
			}
			// 从后到前保存队列优先级
			for (int a = priorityExps.size() - 1; a >= 0; a--) {
				// Matching by path from last to first keeps the request order at the chosen index.
				ExpData eData = priorityExps.get(a);
				for (int b = 0; b < dequeue.size(); b++) {
					if (dequeue.get(b).getNmrFilePath().equals(eData.getNmrFilePath())) {
						logger.info("takePriorityImmediately: exp:" + eData.getNmrFilePath() + ", index :" + index
								+ " ,dequeue size " + dequeue.size());
						autoLog.info("takePriorityImmediately: exp:" + eData.getNmrFilePath() + ", index :" + index
								+ " ,dequeue size " + dequeue.size());
						dequeue.remove(b);
						dequeue.add(index, eData);
						eData.setPriority(true);
						break;
					}
				}
			}
			logger.info("Take Priority Immediately finished!");
			autoLog.info("Take Priority Immediately finished!");
			return true;
		}
	}

	/**
	 * 计算优先级实验的插入位置 如果不是管理员，就取上一个用户优先级实验的后面
	 * 
	 * @param priorityExps
	 *            被插队的实验
	 */
	public boolean takePriorityImmediately2(List<ExpData> priorityExps) {
		if (priorityExps.isEmpty()) {
			return false;
		}

		synchronized (mutex) {
			int index = -1;

			UserManager.getInstance().getRoleName();

			if ("admin".equals(UserManager.getInstance().getLocalUsername())) {
				for (int i = dequeue.size() - 1; i >= 0; i--) {
					ExpData dExpData = dequeue.get(i);
					if (dExpData.isPriority()) {
						index = i + 1;
						break;
					}
				}

				if (index == -1) {
					index = 0;
				}
			} else {
				// 如果不是管理员，就取上一个用户优先级实验的下一个
				// 被插队的实验data
				ExpData firstPriorityExp = priorityExps.get(0);
				// 被插队实验的用户名
				String userName = firstPriorityExp.getUser();

				for (int i = dequeue.size() - 1; i >= 0; i--) {
					ExpData dExpData = dequeue.get(i);
					if (dExpData.isPriority() && dExpData.getUser().equals(userName)) {
						index = i + 1;
						break;
					}
				}
				if (index == -1) {
					index = 0;
				}
			}

		}

		return true;
	}

	/**
	 * 超级优先级实验 将指定实验放到队列最前面
	 * 
	 * @param priorityExps
	 *            被插队的实验
	 */
	public boolean takeSuperPriority(List<ExpData> priorityExps) {
		// An empty request returns false; otherwise the experiments go to the very head in their
		// given order, ahead of any earlier priority entries.
		if (priorityExps.isEmpty()) {
			logger.info("The priority exps is empty!");
			return false;
		}

		synchronized (mutex) {

			for (int a = priorityExps.size() - 1; a >= 0; a--) {
				ExpData eData = priorityExps.get(a);
				// remove uses equals and does nothing when the entry is absent, while add(0) runs
				// in any case, so an experiment not yet queued is inserted too.
				dequeue.remove(eData);
				eData.setPriority(true);
				dequeue.add(0, eData);
			}

			// 优化第一个实验的计算时间
			priorityExps.get(0).setCalTime(true);
			ExpDefaultOptionUtil.setDefaultSTM(priorityExps.get(0), 2);
			ExpDefaultOptionUtil.setLockShim(priorityExps.get(0), 2);

			// refreshExpDequeue can then place a scheduled experiment ahead of the requested ones
			// when its time comes before their estimated start.
			if (hasScheduledExps()) {
				refreshExpDequeue();
			}

			// calTime is on only during this update and only for the first requested experiment.
			getInst().updateExpDequeuesTime(AutoExpTimeManager.getInstance());
			priorityExps.get(0).setCalTime(false);
		}

		return true;
	}

	/**
	 * Rebuilds the list so experiments with a scheduled time sit among the others by estimated
	 * start time, while unscheduled experiments keep their relative order.
	 */
	public void refreshExpDequeue() {
		// Both early exits read the list before the mutex is taken; hasScheduledExps takes the
		// mutex for its own scan.
		if (dequeue.isEmpty()) {
			return;
		}

		if (!hasScheduledExps()) {
			return;
		}

		synchronized (mutex) {
			autoLog.info("Start to refresh exp dequeue!");
			List<ExpData> queueExps = new LinkedList<ExpData>();
			List<ExpData> scheduledExps = new LinkedList<ExpData>();

			// Splits by presence of a scheduled time, keeping queue order within each part.
			for (ExpData expData : dequeue) {
				if (expData.getScheduledTime() != null) {
					scheduledExps.add(expData);
				} else {
					queueExps.add(expData);
				}
			}

			// Checked again under the mutex because the earlier check ran outside it.
			if (scheduledExps.isEmpty()) {
				logger.info("No scheduled experiment!");
				autoLog.info("No scheduled experiment!");
				return;
			}

			scheduledExps = sortScheduledExps(scheduledExps);
			// With no unscheduled experiments, the scheduled ones alone form the list in time
			// order.
			if (!queueExps.isEmpty()) {
				ExpDefaultOptionUtil.updateSTMForExps(queueExps, 7);
				ExpDefaultOptionUtil.updateLockAndShimForExps(queueExps, 7);
				// Start times are computed for the unscheduled experiments alone, as if the
				// scheduled ones were absent, and are not updated again during the merge below.
				AutoExpTimeManager.getInstance().updateExpDequeuesTime(queueExps, false);

				int beginIndex = 0;
				// 比较排序后实验预约时间
				for (ExpData scheduledExp : scheduledExps) {
					// beginIndex moves past each insertion, so a later scheduled experiment never
					// lands ahead of an earlier one. Example: starts A 10:00, B 10:30 and C 11:00
					// with S at 10:20 put S before B and set beginIndex to 2; T at 12:00 finds no
					// later start from B on and is appended.
					if (beginIndex >= queueExps.size()) {
						queueExps.add(scheduledExp);
						beginIndex = queueExps.size();
					} else {
						for (int index = beginIndex; index < queueExps.size(); index++) {
							ExpData queueExp = queueExps.get(index);
							// Strictly earlier only: a scheduled time equal to an experiment's
							// start goes after it.
							if (scheduledExp.getScheduledTime().getTime() - queueExp.getStartTime().getTime() < 0) {
								queueExps.add(index, scheduledExp);
								beginIndex = index + 1;
								break;
							}
						}
						// No later start was found from beginIndex on, so the scheduled experiment
						// goes to the tail.
						if (!queueExps.contains(scheduledExp)) {
							queueExps.add(scheduledExp);
							beginIndex = queueExps.size();
						}
					}
				}
			} else {
				queueExps.addAll(scheduledExps);
			}

			// Defaults are applied again over the merged list, which now includes the scheduled
			// experiments.
			ExpDefaultOptionUtil.updateSTMForExps(queueExps, 7);
			ExpDefaultOptionUtil.updateLockAndShimForExps(queueExps, 7);

			// The field now refers to the merged list.
			dequeue = queueExps;
			autoLog.info("End to refresh exp dequeue!");
		}
	}

	/**
	 * Insertion sort by scheduled time into a new list; the strict less-than puts an equal time
	 * after entries already placed, so ties keep input order. Example: times [9:00a, 8:00, 9:00b]
	 * give [8:00, 9:00a, 9:00b].
	 */
	private List<ExpData> sortScheduledExps(List<ExpData> scheduledExps) {
		List<ExpData> sortExps = new LinkedList<ExpData>();
		for (ExpData expData : scheduledExps) {
			if (sortExps.isEmpty()) {
				sortExps.add(expData);
			} else {
				for (int index = 0; index < sortExps.size(); index++) {
					ExpData sortExp = sortExps.get(index);
					if (expData.getScheduledTime().getTime() - sortExp.getScheduledTime().getTime() < 0) {
						sortExps.add(index, expData);
						break;
					}
				}
				// Not inserted ahead of any entry, so it has the latest time so far and goes to
				// the tail.
				if (!sortExps.contains(expData)) {
					sortExps.add(expData);
				}
			}
		}

		return sortExps;
	}

	/**
	 * Takes the mutex itself and returns true as soon as one queued experiment has a scheduled
	 * time.
	 */
	public boolean hasScheduledExps() {
		synchronized (mutex) {
			if (dequeue.isEmpty()) {
				return false;
			}
			for (ExpData dExpData : dequeue) {
				if (dExpData.getScheduledTime() != null) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Determine whether the experiment is an experiment during the day.
	 * 
	 * @param expTime acquisition time in seconds
	 * @return true is daytime;false is night
	 */
	private boolean isDayTimeExp(int expTime) {
		// expTime is in seconds and the configured limit in hours, so a time of at most limit ×
		// 3600 counts as daytime. Example: a limit of "2" gives 7200 s, and a 9000 s experiment is
		// a night one. -1 and any exception, such as an unparsable limit, count as night.
		try {
			if (expTime == -1) {
				return false;
			} else {
				String maxOneDayTimeExpTime = AutomationConfig.GetInstance().getMaxOneDayTimeExpLimit();
				double maxTime = Double.valueOf(maxOneDayTimeExpTime);
				/*
				 * The current experiment duration exceeds the automatic night shift
				 * experiment.
				 */
				if (expTime > maxTime * 60 * 60) {
					return false;
				} else {
					return true;
				}
			}

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Check if the total experiment time that the user can perform exceeds the set value.
	 * 
	 * @param expdata
	 * @param isDayTimeExp           - If false, the currently submitted experiment is
	 *                               a night shift experiment.
	 * @return true if the set value is exceeded
	 */
	public boolean checkUserExpsTimesExceeded(ExpData expdata, boolean isDayTimeExp) {
		// Returns false when the limit for the period is not switched on with "1"; otherwise it
		// compares the remaining allowance with this experiment's acquisition time.
		AutoUserConfig autoUserConfig = AutomationConfig.GetInstance().getAutoUserConfigByName(expdata.getUser());
		DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
		if (isDayTimeExp) {
			if (autoUserConfig.getEnableDayTimeLimit().equals("1")) {
				List<ExpHistory> historyRecords = HistoryManager.GetInstance().getExpHistoryFromDB();
				String dayTimeLimit = autoUserConfig.getDayTimeLimit();
				long totalExpTimes = 0;
				// Sums in milliseconds the start-to-end span of each history record of the same
				// user that was a day-night-mode daytime run and ended today; dates are parsed as
				// ISO date-times, and a parse failure throws to the caller.
				for (ExpHistory record : historyRecords) {
					if (record.getUser().equals(expdata.getUser()) && record.isDayNightModeExp.equals("1")
							&& record.getIsDayTimeExp().equals("1")) {
						if (AutomationUtil.timeIsToday(record.getEnddate())) {
							LocalDateTime dateTime1 = LocalDateTime.parse(record.getStartdate(), formatter);
							LocalDateTime dateTime2 = LocalDateTime.parse(record.getEnddate(), formatter);
							Duration duration = Duration.between(dateTime1, dateTime2);
							long milliseconds = duration.toMillis();
							totalExpTimes += milliseconds;
						} else {
							continue;
						}
					}
				}

				// The user's waiting experiments of the same kind count with their estimated end
				// minus start; the second list from AutoExpManager is added into the first.
				List<ExpData> submitExps = AutoExpManager.getInstance().getExpDequeueList();
				List<ExpData> queuedExps = AutoExpManager.getInstance().getQueuedExpList();
				submitExps.addAll(queuedExps);
				if (!submitExps.isEmpty()) {
					for (ExpData exp : submitExps) {
						if (exp.getUser().equals(expdata.getUser())) {
							if (exp.isDayNightModeExp && exp.isDayTimeExp) {
								totalExpTimes = totalExpTimes + exp.getEndTime().getTime() - exp.getStartTime().getTime();
							}
						}
					}
				}

				// 单位：毫秒
				long time = (long) (Double.valueOf(dayTimeLimit) * 60.0 * 60.0 * 1000) - totalExpTimes
						- expdata.getAcquringTime() * 1000;

				// Remaining time is the limit converted from hours to milliseconds, minus the
				// counted total and the acquisition seconds times 1000; zero or less means
				// exceeded. Example: 4 h = 14,400,000 ms, less 10,800,000 of history, 1,800,000
				// queued and a 1800 s experiment, leaves 0, so the submit is refused.
				if (time > 0) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			// Mirrors the daytime branch, counting records with the daytime flag "0" and queued
			// experiments not marked daytime against the night limit.
			if (autoUserConfig.getEnableNightTimeLimit().equals("1")) {
				List<ExpHistory> historyRecords = HistoryManager.GetInstance().getExpHistoryFromDB();
				String nightTimeLimit = autoUserConfig.getNightTimeLimit();
				long totalExpTimes = 0;
				for (ExpHistory record : historyRecords) {
					if (record.getUser().equals(expdata.getUser()) && record.isDayNightModeExp.equals("1")
							&& record.isDayTimeExp.equals("0")) {
						if (AutomationUtil.timeIsToday(record.getEnddate())) {
							LocalDateTime dateTime1 = LocalDateTime.parse(record.getStartdate(), formatter);
							LocalDateTime dateTime2 = LocalDateTime.parse(record.getEnddate(), formatter);
							Duration duration = Duration.between(dateTime1, dateTime2);
							long milliseconds = duration.toMillis();
							totalExpTimes += milliseconds;
						} else {
							continue;
						}
					}
				}

				List<ExpData> submitExps = AutoExpManager.getInstance().getExpDequeueList();
				List<ExpData> queuedExps = AutoExpManager.getInstance().getQueuedExpList();
				submitExps.addAll(queuedExps);
				if (!submitExps.isEmpty()) {
					for (ExpData exp : submitExps) {
						if (exp.getUser().equals(expdata.getUser())) {
							if (exp.isDayNightModeExp && !exp.isDayTimeExp) {
								totalExpTimes = totalExpTimes + exp.getEndTime().getTime() - exp.getStartTime().getTime();
							}
						}
					}
				}
				// 单位：毫秒
				long time = (long) (Double.valueOf(nightTimeLimit) * 60 * 60 * 1000) - totalExpTimes
						- expdata.getAcquringTime() * 1000;
				if (time > 0) {
					return false;
				} else {
					return true;
				}
			}
		}

		// Reached when the limit for the chosen period is not switched on.
		return false;
	}

	public void moveExp2DayOrNight(ExpData expData, String expMode) {
		// "daytime" puts the experiment in front of the first night entry, or at the tail when
		// there is none; any other mode string moves it to the tail as a night experiment.
		synchronized (mutex) {
			if (expMode.equals("daytime")) {
				// Calls through getInst take the mutex again while it is already held here, which
				// Java's reentrant monitors allow.
				int firstNightExpIndex = SubmitDequeue.getInst().getFirstNightExpIndex();
				dequeue.remove(expData);
				if (firstNightExpIndex == -1) {
					dequeue.add(expData);
				} else {
					dequeue.add(firstNightExpIndex, expData);
				}
				expData.setDayTimeExp(true);
			} else {
				dequeue.remove(expData);
				dequeue.add(expData);
				expData.setDayTimeExp(false);
			}
			// This experiment's defaults are reset, then times are recomputed over the whole queue
			// with calTime on for it only during the update.
			expData.setCalTime(true);
			ExpDefaultOptionUtil.setDefaultSTM(expData, 7);
			ExpDefaultOptionUtil.setLockShim(expData, 7);
			SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
			expData.setCalTime(false);

		}
	}

	/**
	 * Gives the index of the first day-night-mode night experiment, -1 when there is none, and 0
	 * for an empty queue, so 0 means either an empty queue or a night entry at the head; inserting
	 * at the result gives the right place in both cases.
	 */
	private int getFirstNightExpIndex() {
		synchronized (mutex) {
			int index = -1;
			if (dequeue.isEmpty()) {
				return 0;
			}
			for (int i = 0; i < dequeue.size(); i++) {
				ExpData expData = dequeue.get(i);
				if (expData.isDayNightModeExp && !expData.isDayTimeExp) {
					return i;
				}
			}

			return index;
		}
	}

	/**
	 * Checks that a new experiment, chained after those already waiting on its side, ends before
	 * the night period starts (daytime) or ends (night); each refusal logs and opens an error
	 * dialog.
	 */
	private boolean checkDayNightExp(ExpData expdata, boolean isDayNightMode, boolean isDayTimeExp) {
		// Starts as now and is replaced by the chained estimate below.
		Date expEndTime = new Date();

		if (isDayTimeExp) {
			// A quick test first: if night has already started, or the experiment would run past
			// its start even if begun now, it is refused before the queue is examined.
			if (expEndTime.after(AutomationUtil.getNightExpStartOrEndTim(true))
					|| (new Date(expEndTime.getTime() + expdata.getAcquringTime() * 1000))
							.after(AutomationUtil.getNightExpStartOrEndTim(true))) {
				logger.error("The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the start time of the night experiment");
				NMRLog.error("The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the start time of the night experiment");
				MessageDialog.openError(null, "Error", "The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the start time of the night experiment");
				return false;
			}

			// A result of 0 means no daytime experiment waits ahead in this queue. The
			// estimate then starts from the first queued experiment, else the running one, else
			// now.
			int firstNightExpIndex = getFirstNightExpIndex();
			if (firstNightExpIndex == 0) {
				List<ExpData> queuedExpDataList = AutoExpManager.getInstance().getQueuedExpList();
				if (!queuedExpDataList.isEmpty()) {
					ExpData queuedExp = queuedExpDataList.get(0);
					expEndTime = new Date(queuedExp.getEndTime().getTime() + expdata.getAcquringTime() * 1000);
				} else {
					ExpData runningExp = AutoExpManager.getInstance().getRunningExp();
					if (runningExp == null) {
						expEndTime = new Date((new Date()).getTime() + expdata.getAcquringTime() * 1000);
					} else {
						expEndTime = new Date(runningExp.getEndTime().getTime() + expdata.getAcquringTime() * 1000);
					}
				}
			} else {
				// Otherwise the new experiment follows the last daytime experiment, which sits
				// right before the first night one, or at the tail when there is none.
				ExpData lastDayExp = dequeue.get(firstNightExpIndex == -1 ? dequeue.size() - 1 : firstNightExpIndex - 1);
				expEndTime = new Date(lastDayExp.getEndTime().getTime() + expdata.getAcquringTime() * 1000);
			}

			// Example: with night starting at 20:00, a last daytime experiment ending at 19:00 and
			// a 5400 s acquisition give 20:30, so the submit is refused.
			if (expEndTime.after(AutomationUtil.getNightExpStartOrEndTim(true))) {
				logger.error("The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the start time of the night experiment!");
				NMRLog.error("The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the start time of the night experiment!");
				MessageDialog.openError(null, "Error", "The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the start time of the night experiment");
				return false;
			}
		} else {
			// A night experiment starts from now when the queue is empty or its last entry is not
			// a night one; otherwise it starts from the estimated end of that last night entry.
			if (dequeue.isEmpty()) {
				expEndTime = new Date((new Date()).getTime() + expdata.getAcquringTime() * 1000);
			} else {
				ExpData lastNightExp = dequeue.get(dequeue.size() - 1);
				if (lastNightExp.isDayNightModeExp && !lastNightExp.isDayTimeExp) {
					expEndTime = new Date(lastNightExp.getEndTime().getTime() + expdata.getAcquringTime() * 1000);
				} else {
					expEndTime = new Date((new Date()).getTime() + expdata.getAcquringTime() * 1000);
				}
			}

			// The limit here is the end of the night period, given by
			// getNightExpStartOrEndTim(false).
			if (expEndTime.after(AutomationUtil.getNightExpStartOrEndTim(false))) {
				logger.error("The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the end time of the night experiment");
				NMRLog.error("The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the end time of the night experiment");
				MessageDialog.openError(null, "Error", "The end time of the experiment(" + expdata.getNmrFilePath()
						+ ") exceeded the end time of the night experiment");
				return false;
			}
		}

		return true;
	}
}
