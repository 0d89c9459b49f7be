/*
 * Decides whether each automation experiment should run tuning (the tune or STM flag), shimming
 * and locking, and refreshes its expected run time after each decision. setDefaultSTM and
 * setLockShim take an operation code: code 1 decides for a single new experiment, while the other
 * codes re-evaluate a slice or all of the submitted list through updateSTMForExps and
 * updateLockAndShimForExps. Every decision looks at what runs before the experiment, as built by
 * getBeforeExpList from finished, running, queued and earlier submitted entries. A flag that was
 * set manually is kept. A flag that was not set manually is cleared and then decided again from
 * the AutomationConfig defaults. Tuning compares nuclei per probe channel, and when an experiment
 * has no nucleus list getNucleusFromTemplate derives one from its template's pulse sequence.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.HistoryManager;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.core.converter.ParameterConverter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class ExpDefaultOptionUtil {
	private static Logger logger = LoggerFactory.getLogger(ExpDefaultOptionUtil.class);

	/**
	 * Returns false only when expData is null and true on every other path, including when nothing
	 * changes. The solvent of every experiment it touches must be non-null, because it is compared
	 * with "none" through equals on the returned value.
	 */
	public static boolean setDefaultSTM(ExpData expData, int operation) {
		if (expData == null) {
			logger.error("the expdate is null!");
			return false;
		}

		boolean isSTM = false;
		List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
		if (operation == 1) { // add exp
			if (!expData.getSolvent().equals("none")) {
				isSTM = expData.isTune();
				// A tune flag that was not set manually is treated as an earlier default. It is
				// cleared so the configured default can decide it again. A manually set flag stays
				// true and skips the default logic.
				if (isSTM && !expData.isManualSettingForSTM()) { // set for default
					isSTM = false;
					expData.setTune(false, false);
				}
				if (!isSTM) {
					if (AutomationConfig.GetInstance().getDefaultStm().equals("1")) { // always
						isSTM = true;
					} else if (AutomationConfig.GetInstance().getDefaultStm().equals("2")) { // never
						// With "never", the method returns here, so the cleared flag stands and
						// the expected time below is not recomputed on this path.
						return true;
					} else if (AutomationConfig.GetInstance().getDefaultStm().equals("3")) { // auto
						// With "auto", tuning is needed when the nuclei or the solvent differ from
						// the last tuning done on each probe channel by the experiments ahead of
						// this one.
						isSTM = getIsSTM(expData, submittedList);
					}
				}
				expData.setTune(isSTM);
			}
			// 更新经验的预计实验时间
			int expTime = expData.getAcquringTime() + AutomationExpTimeUtil.calSTMLockShimAndGainTime(expData);
			expData.setExpTime(expTime);
		} else if (operation == 2 || operation == 7 || operation == 8) { // delete exp or load queue or execute
			if (submittedList.isEmpty()) {
				return true;
			}

			// Deleting, loading or executing can change which experiment precedes each entry, so
			// the whole submitted list is re-evaluated in order.
			updateSTMForExps(submittedList, operation);
		} else if (operation == 3 || operation == 4) { // set prev queue or next queue
			if (!submittedList.contains(expData)) {
				return true;
			}
			// The view starts at the moved experiment and includes it. For example, with a list of
			// A, B, C, D and expData C, only C and D are re-evaluated, because the entries before
			// C keep their predecessors.
			List<ExpData> afterExpList = submittedList.subList(submittedList.indexOf(expData), submittedList.size());
			updateSTMForExps(afterExpList, operation);
		} else if (operation == 6) { // save queue
			if (!expData.isTune()) {
				return true;
			}

			List<ExpHistory> records = HistoryManager.GetInstance().getExpHistoryFromDB();
			if (records == null || records.isEmpty()) {
				return true;
			}
			// The first record returned by the history query is rebuilt into a path as
			// directory/name/file. Backslashes are turned into slashes so the path can be compared
			// with getNmrFilePath. For example, "D:\data" with name "exp1" and file "1" becomes
			// "D:/data/exp1/1". parseInt throws if the stored exptype is not numeric.
			ExpHistory record = records.get(0);
			String nmrFile = record.getDirectory() + "/" + record.getName() + "/" + record.getFile();
			int expType = Integer.parseInt(record.getExptype());

			nmrFile = nmrFile.replace("\\", "/");
			if (nmrFile.equals(expData.getNmrFilePath())) {
				// 操作的是历史经验
				if (expType == 6 || expType == 12) {
					logger.info("Update stm status.");
					updateSTMForExps(submittedList, operation);
				}
			}
			
		}
		return true;
	}

	/**
	 * Returns a new list of the experiments that run before currExp, oldest first. The order is
	 * finished experiments (only in external loading mode), then the running one, then queued
	 * ones, then submitted entries ahead of currExp. The last element is treated as the immediate
	 * predecessor. The result is never null, and it is empty when nothing precedes currExp.
	 */
	private static List<ExpData> getBeforeExpList(ExpData currExp, List<ExpData> submittedList) {
		List<ExpData> expDatas = new LinkedList<ExpData>();
		boolean usePlaceAndTakeOutSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
		if (usePlaceAndTakeOutSampleMode) {
			List<ExpData> doneExps = AutoExpDequeUtil.getFinishedExps4LoadingSample();
			if (!doneExps.isEmpty()) {
				expDatas.addAll(doneExps);
			}
		}

		ExpData runExp = AutoExpManager.getInstance().getRunningExp();
		if (runExp != null) {
			expDatas.add(runExp);
		}

		List<ExpData> queueList = AutoExpManager.getInstance().getQueuedExpList();
		if (!queueList.isEmpty()) {
			expDatas.addAll(queueList);
		}

		// If currExp is not in submittedList, no submitted entries are added, so the predecessor
		// becomes the last queued or running experiment. indexOf uses equals and finds the first
		// match, and subList excludes currExp itself.
		if (submittedList != null && !submittedList.isEmpty() && submittedList.contains(currExp)) {
			List<ExpData> subList = submittedList.subList(0, submittedList.indexOf(currExp));
			expDatas.addAll(subList);
		}

		return expDatas;
	}

	/**
	 * Returns false only for a null expData. For each of shim and lock, config "1" forces the flag
	 * on, "3" compares solvents, and "4" compares sample slots. Any other value leaves a
	 * non-manual flag off. Shim is always decided before lock.
	 */
	public static boolean setLockShim(ExpData expData, int operation) {
		if (expData == null) {
			logger.error("the expdata is null!");
			return false;
		}

		// autoShim 1 为 always，2 为 never, 3 为 auto, 4为 Auto(sample)
		if (operation == 1) { // add exp
			String currSolvent = expData.getSolvent();
			if (!currSolvent.equals("none")) {
				List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
				boolean isShim = expData.isShim(); // shim
				if (isShim && !expData.isManualSettingForShim()) { // set for default
					isShim = false;
					expData.setShim(false, false);
				}
				if (!isShim) { // set default value
					if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("3")) {
						// 设置auto时，如果上一条经验的solvent为none， 或者要执行的实验的solvent和上一条经验的solvent不一样，则执行shiming
						List<ExpData> beforeExps = getBeforeExpList(expData, submittedList);
						if (beforeExps == null || beforeExps.isEmpty()) {
							isShim = true;
						} else {
							ExpData previousExp = beforeExps.get(beforeExps.size() - 1);
							if (previousExp.getSolvent().equals("none")) {
								isShim = true;
							} else {
								String lastSolvent = findLastSolvent4LockShim("shim", expData, beforeExps);
								if (!currSolvent.equals(lastSolvent)) {
									isShim = true;
								}
							}
						}
					} else if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("4")) {
						// 设置 auto(sample)时，如果要执行的实验属于上一条经验不一样的sample, 则执行shiming
						List<ExpData> beforeExps = getBeforeExpList(expData, submittedList);
						if (beforeExps == null || beforeExps.isEmpty()) {
							isShim = true;
						} else {
							ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
							// Only the immediate predecessor's slot is checked. A different slot
							// means a different sample tube, so both shim and lock are turned on.
							if (beforeExp.getSlot() != expData.getSlot()) {
								isShim = true;
							}
						}
					} else if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("1")) {
						isShim = true;
					}
				}
				// The shim result is stored and the time recomputed before the lock decision, so
				// the lock step reads an experiment that already has its new shim flag.
				setDefaultShim(expData, isShim);

				boolean isLock = expData.isLock(); // lock
				if (isLock && !expData.isManualSettingForLock()) {
					isLock = false;
					expData.setLock(false, false);
				}
				if (!isLock) { // set default value
					if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("3")) {
						// 设置auto时，如果要执行的实验的solvent和上一条经验的solvent不一样, 则执行locking
						List<ExpData> beforeExps = getBeforeExpList(expData, submittedList);
						if (beforeExps == null || beforeExps.isEmpty()) {
							isLock = true;
						} else {
							ExpData previousExp = beforeExps.get(beforeExps.size() - 1);
							if (previousExp.getSolvent().equals("none")) {
								isLock = true;
							} else {
								String lastSolvent = findLastSolvent4LockShim("lock", expData, beforeExps);
								if (!currSolvent.equals(lastSolvent)) {
									isLock = true;
								}
							}
						}
					} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("4")) {
						// 设置 auto(sample)时，如果要执行的实验属于上一条经验不一样的sample, 则执行locking
						List<ExpData> beforeExps = getBeforeExpList(expData, submittedList);
						if (beforeExps == null || beforeExps.isEmpty()) {
							isLock = true;
						} else {
							ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
							if (beforeExp.getSlot() != expData.getSlot()) {
								isLock = true;
							}
						}
					} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("1")) { // LockUse为always
						isLock = true;
					}
				}
				setDefaultLock(expData, isLock);
			}
		} else if (operation == 2 || operation == 7 || operation == 8) { // delete exp or load queue or execute
			List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
			// The fixed code 7 is passed instead of the caller's operation. As a result, the
			// first-entry rule that updateLockAndShimForExps applies for code 8 is not used on
			// this path.
			updateLockAndShimForExps(submittedList, 7);

		} else if (operation == 3 || operation == 4) { // set prev queue or next queue
			List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
			if (!submittedList.contains(expData)) {
				return true;
			}
			List<ExpData> afterExpList = submittedList.subList(submittedList.indexOf(expData), submittedList.size());
			updateLockAndShimForExps(afterExpList, 7);

		} else if (operation == 6) { // save queue
			if (expData.getSolvent().equals("none")) {
				return true;
			}

			List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
			if (submittedList.isEmpty()) {
				return true;
			}

			List<ExpHistory> records = HistoryManager.GetInstance().getExpHistoryFromDB();
			if (records == null || records.isEmpty()) {
				return true;
			}
			ExpHistory record = records.get(0);
			int expType = Integer.parseInt(record.getExptype());

			if (expType == 6 || expType == 7 || expType == 8 || expType == 9 || expType == 10 || expType == 11 || expType == 12) {
				boolean isLock = expData.isLock();
				for (ExpData data : submittedList) {
					if (data.getSolvent().equals("none")) {
						continue;
					}

					boolean isShim = data.isShim();
					if (isShim && !data.isManualSettingForShim()) { // set for default
						isShim = false;
						data.setShim(false, false);
					}
					// This check reads the flag after the clearing above, so only manually shimmed
					// entries skip the default logic.
					if (!data.isShim()) { // set default value
						if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("3")) { // auto
							// 当前实验的solvent和上一条经验的solvent不一样，则执行shiming
							List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
							if (beforeExps == null || beforeExps.isEmpty()) {
								isShim = true;
							} else {
								ExpData previousExp = beforeExps.get(beforeExps.size() - 1);
								if (previousExp.getSolvent().equals("none")) {
									isShim = true;
								} else {
									String lastSolvent = findLastSolvent4LockShim("shim", data, beforeExps);
									if (!data.getSolvent().equals(lastSolvent)) {
										isShim = true;
									}
								}
							}
						} else if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("4")) {
							// 设置 auto(sample)时，实验属于上一条经验不一样的sample, 则执行shiming
							List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
							if (beforeExps.isEmpty()) {
								isShim = true;
							} else {
								ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
								if (beforeExp.getSlot() != data.getSlot()) {
									isShim = true;
								}
							}
						} else if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("1")) {
							isShim = true;
						}
					}

					setDefaultShim(data, isShim);

				}

				// The lock pass runs only when expData had lock set. Otherwise the lock flags of
				// the submitted entries are left as they are.
				if (isLock) {
					for (ExpData data : submittedList) {
						boolean isLocked = data.isLock(); // lock
						if (isLocked && !data.isManualSettingForLock()) {
							isLocked = false;
							data.setLock(false, false);
						}
						if (!isLocked) {

							if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("3")) {
								// 当前实验的solvent和上一条经验的solvent不一样，则执行locking
								String lastSolvent = findLastSolvent4LockShim("lock", data, submittedList);
								if (!lastSolvent.equals(data.getSolvent())) {
									isLocked = true;
								}
							} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("4")) {
								// 设置 auto(sample)时，实验属于上一条经验不一样的sample, 则执行locking
								List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
								if (beforeExps.isEmpty()) {
									isLocked = true;
								} else {
									ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
									if (beforeExp.getSlot() != data.getSlot()) {
										isLocked = true;
									}
								}
							} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("1")) {
								isLocked = true;
							}

						}
						setDefaultLock(data, isLocked);
					}
				}
			}

			// For history type 4, only the lock pass runs, and it does not depend on expData's own
			// lock flag.
			if (expType == 4) {
				for (ExpData data : submittedList) {
					boolean isLocked = data.isLock(); // lock
					if (isLocked && !data.isManualSettingForLock()) {
						isLocked = false;
						data.setLock(false, false);
					}
					if (!isLocked) {
						if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("3")) {
							// 当前实验的solvent和上一条经验的solvent不一样，则执行locking
							String lastSolvent = findLastSolvent4LockShim("lock", data, submittedList);
							if (!lastSolvent.equals(data.getSolvent())) {
								isLocked = true;
							}
						} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("4")) {
							// 设置 auto(sample)时，实验属于上一条经验不一样的sample, 则执行locking
							List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
							if (beforeExps.isEmpty()) {
								isLocked = true;
							} else {
								ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
								if (beforeExp.getSlot() != data.getSlot()) {
									isLocked = true;
								}
							}
						} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("1")) { // LockUse 为always
							isLocked = true;
						}
					}
					setDefaultLock(data, isLocked);
				}
			}
		}
		return true;
	}

	/**
	 * Always returns false and does not depend on any state.
	 */
	public boolean getIsShim() {
		return false;
	}

	/**
	 * Re-evaluates shim and then lock for each entry of updateList. The predecessors of each entry
	 * are always taken from the full submitted list, even when updateList is only a slice of it.
	 * Entries whose solvent is "none" are skipped entirely.
	 */
	public static void updateLockAndShimForExps(List<ExpData> updateList, int operation) {
		boolean isFirstUpdateShim = true;
		boolean isFirstUpdateLock = true;
		List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
		for (ExpData data : updateList) {
			if (data.getSolvent().equals("none")) {
				continue;
			}

			boolean isShim = data.isShim();
			if (isShim && !data.isManualSettingForShim()) { // set for default
				isShim = false;
				data.setShim(false, false);
			}

			if (!isShim) {
				// 设置auto时，第一个要执行的实验的shim，应默认勾选,应用于加载序列和全部执行的情况
				if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("3")) {
					// For code 8 in auto mode, the first entry that is not "none" is forced to
					// shim. For example, given A (solvent none), B and C, entry A is skipped, B is
					// forced on, and C is decided by solvent. The flag is shared across all
					// entries, so only one entry gets forced.
					if (operation == 8 && isFirstUpdateShim) {
						isShim = true;
						isFirstUpdateShim = false;
					} else {
						// 当前实验的solvent和上一条经验的solvent不一样，则执行shiming
						List<ExpData> beforeExps = getBeforeExpList(data, submittedList);

						if (beforeExps == null || beforeExps.isEmpty()) {
							isShim = true;
						} else {
							ExpData previousExp = beforeExps.get(beforeExps.size() - 1);
							if (previousExp.getSolvent().equals("none")) {
								isShim = true;
							} else {
								String lastSolvent = findLastSolvent4LockShim("shim", data, beforeExps);
								if (!data.getSolvent().equals(lastSolvent)) {
									isShim = true;
								}
							}
						}
					}
				} else if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("4")) {
					if (operation == 8 && isFirstUpdateShim) {
						isShim = true;
						isFirstUpdateShim = false;
					} else {
						// 设置 auto(sample)时，实验属于上一条经验不一样的sample, 则执行shiming
						List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
						if (beforeExps == null || beforeExps.isEmpty()) {
							isShim = true;
						} else {
							ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
							if (beforeExp.getSlot() != data.getSlot()) {
								isShim = true;
							}
						}
					}
				} else if (AutomationConfig.GetInstance().getDefaultAutoShim().equals("1")) {
					isShim = true;
				}
			} else {
				// A manually kept shim on an earlier entry counts as the first shim, so no later
				// entry gets forced.
				if (operation == 8) { // execute, first is always shim.
					isFirstUpdateShim = false;
				}
			}
			setDefaultShim(data, isShim);

			boolean isLocked = data.isLock(); // lock
			if (isLocked && !data.isManualSettingForLock()) {
				isLocked = false;
				data.setLock(false, false);
			}
			if (!isLocked) {
				// 设置auto时，第一个要执行的实验的lock，应默认勾选,应用于加载序列和全部执行的情况
				if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("3")) {
					// This is the same first-entry rule, tracked separately for lock, so the entry
					// forced for lock can differ from the one forced for shim.
					if (operation == 8 && isFirstUpdateLock) {
						isLocked = true;
						isFirstUpdateLock = false;
					} else {
						// 当前实验的solvent和上一条经验的solvent不一样，则执行设为true
						List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
						if (beforeExps == null || beforeExps.isEmpty()) {
							isLocked = true;
						} else {
							ExpData previousExp = beforeExps.get(beforeExps.size() - 1);
							if (previousExp.getSolvent().equals("none")) {
								isLocked = true;
							} else {
								String lastSolvent = findLastSolvent4LockShim("lock", data, beforeExps);
								if (!data.getSolvent().equals(lastSolvent)) {
									isLocked = true;
								}
							}
						}
					}

				} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("4")) {
					if (operation == 8 && isFirstUpdateLock) {
						isLocked = true;
						isFirstUpdateLock = false;
					} else {
						// 设置 auto(sample)时，如果要执行的实验属于上一条经验不一样的sample, 则执行locking
						List<ExpData> beforeExps = getBeforeExpList(data, submittedList);
						if (beforeExps.isEmpty()) {
							isLocked = true;
						} else {
							ExpData beforeExp = beforeExps.get(beforeExps.size() - 1);
							if (beforeExp.getSlot() != data.getSlot()) {
								isLocked = true;
							}
						}
					}


				} else if (AutomationConfig.GetInstance().getDefaultAutoLock().equals("1")) { // LockUse 为always
					isLocked = true;
				}
			} else {
				// A manually kept lock counts as the first lock for code 8, in the same way as for
				// shim.
				if (operation == 8) { // execute, first is always lock.
					isFirstUpdateLock = false;
				}
			}
			setDefaultLock(data, isLocked);
		}
	}

	/**
	 * Walks backwards from the newest entry. It stops at the first entry whose solvent is "none"
	 * and returns "none". Otherwise it returns the solvent of the newest entry with the requested
	 * flag set ("shim" or "lock"). It returns an empty string when no such entry exists or when
	 * type matches neither word.
	 */
	private static String findLastSolvent4LockShim(String type, ExpData expData, List<ExpData> beforeExps) {

		ExpData lastlockShimExp = null;
		for (int i = beforeExps.size() - 1; i >= 0; i--) {
			ExpData data = beforeExps.get(i);
			if (data.getSolvent().equals("none")) {
				return data.getSolvent();
			}
			if ("shim".equals(type)) {
				if (data.isShim()) {
					lastlockShimExp = data;
					break;
				}
			}
			if ("lock".equals(type)) {
				if (data.isLock()) {
					lastlockShimExp = data;
					break;
				}
			}
		}
		if (lastlockShimExp == null) {
			return "";
		}

		return lastlockShimExp.getSolvent();
	}

	/**
	 * Walks the list from newest to oldest and looks for an entry that has tune on and a status
	 * other than error. The first nucleus found on the requested channel in such an entry,
	 * scanning its nuclei from the end, is mapped to that entry's solvent. The map holds at most
	 * one pair, and it is empty when no match is found. A tuned entry with no nucleus on this
	 * channel does not stop the search.
	 */
	public static Map<String, String> getLastSTMNucleusOfProbeChannel(List<ExpData> expDataList, int channel, boolean isH1F19Dec) {
		Map<String, String> lastNucAndSolvent = new HashMap<String, String>();
		boolean isBreak = false;
		for (int j = expDataList.size() - 1; j >= 0; j--) {
			ExpData queueData = expDataList.get(j);
			if (queueData.isTune() && queueData.getStatus() != IAutomationConstants.EXP_STATUS_ERROR) {
				List<String> currNucleus = queueData.getNucList();
				if (currNucleus == null || currNucleus.isEmpty()) {
					currNucleus = getNucleusFromTemplate(queueData.getExperiment());
				}
				if (currNucleus == null || currNucleus.isEmpty()) {
					continue;
				} else {
					// A nucleus list derived from the template is stored back on the entry, so
					// later lookups skip the template load.
					queueData.setNucList(currNucleus);
				}
				for (int i = currNucleus.size() - 1; i >= 0; i--) {
					String nuc = currNucleus.get(i);
					logger.debug("getLastSTMNucleusOfProbeChannel : nucleus size:" + currNucleus.size() + " , nuc:" + nuc);
					int chann = ProbeHeadManager.getInstance().getChannelNoByNuc(nuc, isH1F19Dec);
					if (chann == channel) {
						lastNucAndSolvent.put(nuc, queueData.getSolvent());
						isBreak = true;
						break;
					}
				}
				if (isBreak) {
					break;
				}
			}
		}
		return lastNucAndSolvent;
	}

	/**
	 * Derives an experiment's nuclei from its template. The template's active pulse sequence is
	 * loaded, and the sequence is asked for its transmit channels using the parameters whose names
	 * contain "decon". Each channel from 1 to 4 is then mapped to a parameter name, and that
	 * parameter's value is collected. The method returns null when the template, the workspace,
	 * the sequence reference or the channels are missing. It returns an empty list when there is
	 * no active acquisition set or when the converted parameter map is null.
	 */
	public static List<String> getNucleusFromTemplate(String experiment) {
		List<String> nucleusList = new LinkedList<String>();
		File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();
		if (templateFile == null) {
			logger.error("failed to get template file");
			return null;
		}
		WorkSpace templateExp = TemplateProvider.getInstance().getWorkSpace(templateFile.toString(), experiment, "");
		if (templateExp == null) {
			logger.error("failed to get template workspace");
			return null;
		}

		ParameterSet activeAcquParaSet = templateExp.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		String seqText = templateExp.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return null;
		}
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		pulSeq.loadPulseSeq(seqText);
		if (activeAcquParaSet != null) {
			Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> paramsMap = convertParamsMap(activeAcquParaSet.getParaMap());

			if (paramsMap != null) {
				List<Integer> channList = pulSeq.getTransmChannel(paramsMap);

				if (channList == null || channList.isEmpty()) {
					logger.error("failed to analysis rf channels for active workspace.");
					return null;
				}

				// The values are collected in channel order. Channels outside 1 to 4, and
				// parameter names the set does not have, add nothing.
				for (int j = 0; j < channList.size(); j++) {
					String nuc = getNucOfRfChannel(channList.get(j));
					if (!nuc.isEmpty()) {
						com.solrotra.nmr.core.datacenter.parameter.Parameter para = activeAcquParaSet.getParameter(nuc);
						if (para != null) {
							String value = para.getStringValue();
							nucleusList.add(value);
						}
					}
				}
			}
		}

		return nucleusList;
	}

	/**
	 * Keeps only the entries whose key contains "decon" and converts each one to the console
	 * parameter type. Entries that fail to convert are dropped. The method returns null for null
	 * or empty input, but it can return an empty map.
	 */
	private static Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> convertParamsMap(Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> paramsMap) {
		if (paramsMap == null || paramsMap.isEmpty()) {
			logger.error("the paramsMap is empty!");
			return null;
		}

		com.solrotra.nmr.consolecomm.parameter.Parameter consoleParam = null;
		com.solrotra.nmr.core.datacenter.parameter.Parameter param = null;
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> consoleParamsMap = new HashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
		Iterator<Map.Entry<String, com.solrotra.nmr.core.datacenter.parameter.Parameter>> iterator = paramsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> entry = iterator.next();
			if (entry.getKey().contains("decon")) {
				param = entry.getValue();
				consoleParam = ParameterConverter.convert(param);
				if (consoleParam != null) {
					consoleParamsMap.put(entry.getKey(), consoleParam);
				}
			}
		}

		return consoleParamsMap;
	}

	/**
	 * Maps transmit channel 1 to "nuc", 2 to "nuc1", 3 to "nuc2" and 4 to "nuc3". Any other
	 * channel gives an empty string, which getNucleusFromTemplate skips.
	 */
	private static String getNucOfRfChannel(int channel) {
		String nuc = "";
		if (channel == 1) {
			nuc = "nuc";
		} else if (channel == 2) {
			nuc = "nuc1";
		} else if (channel == 3) {
			nuc = "nuc2";
		} else if (channel == 4) {
			nuc = "nuc3";
		}

		return nuc;
	}

	/**
	 * Re-decides the tune flag for each entry in list order and recomputes its expected time. For
	 * code 8 in auto mode, the first entry that is not "none" and not yet tuned is forced to tune.
	 * Any earlier entry that ends up tuned, whether manually or by the always default, counts as
	 * that first entry.
	 */
	public static void updateSTMForExps(List<ExpData> expDataList, int operation) {
		List<ExpData> submittedList = AutoExpManager.getInstance().getExpDequeueList();
		boolean isFirstUpdate = true;
		for (ExpData queueData : expDataList) {
			boolean isSTM = queueData.isTune();
			if (!queueData.getSolvent().equals("none")) {
				if (isSTM && !queueData.isManualSettingForSTM()) { // set for default
					isSTM = false;
					queueData.setTune(false, false);
				}
				if (!isSTM) {
					if (AutomationConfig.GetInstance().getDefaultStm().equals("2")) {
						// With "never", the entry is left with its cleared flag, and both setTune
						// and the time update below are skipped for it.
						continue;
					} else if (AutomationConfig.GetInstance().getDefaultStm().equals("3")) {
						// 设置auto时，第一个要执行的实验的STM，应默认勾选,应用于加载序列和全部执行
						if (operation == 8 && isFirstUpdate) {
							isSTM = true;
							isFirstUpdate = false;
						} else {
							isSTM = getIsSTM(queueData, submittedList);
						}
					} else if (AutomationConfig.GetInstance().getDefaultStm().equals("1")) {
						isSTM = true;
					}
				}
				if (isSTM) {
					if (operation == 8 && isFirstUpdate) {
						isFirstUpdate = false;
					}
				}
			}

			// Entries with solvent "none" reach this point with their current tune value
			// unchanged, and they do not count toward the first-entry rule.
			queueData.setTune(isSTM);
			// 更新经验的预计实验时间
			int expTime = queueData.getAcquringTime() + AutomationExpTimeUtil.calSTMLockShimAndGainTime(queueData);
			queueData.setExpTime(expTime);
		}
	}

	/**
	 * Returns true when tuning is needed. That is the case when nothing precedes the experiment,
	 * when the predecessor's solvent is "none", or when some probe channel was last tuned with a
	 * different nucleus or solvent. For example, take a CDCl3 experiment on H1 and C13. If the
	 * channel of C13 was last tuned for C13 in CDCl3, but the channel of H1 was last tuned for H1
	 * in DMSO, the result is true.
	 */
	private static boolean getIsSTM(ExpData expData, List<ExpData> expDataList) {
		if (expData == null) {
			logger.error("experiment data is null");
			return false;
		}

		List<String> currNucleus = expData.getNucList();
		if (currNucleus == null || currNucleus.isEmpty()) {
			currNucleus = getNucleusFromTemplate(expData.getExperiment());
		}

		if (currNucleus == null || currNucleus.isEmpty()) {
			logger.error("Failed to get nucleus.");
			return false;
		} else {
			// Duplicate nuclei are removed, and the result is stored on the experiment so each
			// channel is checked once.
			currNucleus = currNucleus.stream().distinct().collect(Collectors.toList());
			expData.setNucList(currNucleus);
		}

		boolean needSTM = false;
		List<ExpData> beforExpList = getBeforeExpList(expData, expDataList);
		boolean isH1F19Dec = false;
		if (beforExpList.isEmpty()) {
			needSTM = true;
		} else {
			ExpData previousExp = beforExpList.get(beforExpList.size() - 1);
			if (previousExp.getSolvent().equals("none")) {
				needSTM = true;
			} else {
				// A nucleus list of exactly H1 and F19 is passed to the channel lookup as the
				// H1/F19 decoupling case, which can change the channel reported for each nucleus.
				if ((currNucleus.size() == 2) && (currNucleus.contains("H1") && currNucleus.contains("F19"))) {
					// H1/F19 decoupling experiment
					isH1F19Dec = true;
				}
				for (String nuc : currNucleus) {
					int channel = ProbeHeadManager.getInstance().getChannelNoByNuc(nuc, isH1F19Dec);
					logger.info("current experiment:" + expData.getNmrFilePath() + ", nuc: " + nuc + " , channel :" + channel);
					// A negative channel means the nucleus has no probe channel. In that case the
					// experiment is withdrawn from the submit queue and made editable again, its
					// times are set to -1, and false is returned.
					if (channel < 0) {
						logger.error("Failed to get probe channel for nucleus(" + nuc + "), please check config file of probe.");
						NMRLog.error("Failed to get probe channel for nucleus(" + nuc + "), please check configure file of probe.");
						SubmitDequeue.getInst().removeExpData(expData);
						expData.setStatus(IAutomationConstants.EXP_STATUS_EDITABLE);
						expData.setExpTime(-1);
						expData.setAcquringTime(-1);
						return false;
					} else {
						Map<String, String> lastSTMnucOfProbChannel = getLastSTMNucleusOfProbeChannel(beforExpList, channel, isH1F19Dec);
						for (String nucleus : lastSTMnucOfProbChannel.keySet()) {
							logger.error("channel :" + channel + " last time make stm use " + nucleus);
						}
						if (!lastSTMnucOfProbChannel.containsKey(nuc)) {
							needSTM = true;
							break;
						} else {
							String lastSolvent = lastSTMnucOfProbChannel.get(nuc);
							if (!lastSolvent.equals(expData.getSolvent())) {
								needSTM = true;
								break;
							}
						}
					}
				}
			}
		}
		return needSTM;
	}

	/**
	 * Every default shim decision goes through this method, so the expected time always reflects
	 * the new shim flag.
	 */
	private static void setDefaultShim(ExpData expData, boolean isShim) {
		expData.setShim(isShim);
		// 更新经验的预计实验时间
		int exptime = expData.getAcquringTime() + AutomationExpTimeUtil.calSTMLockShimAndGainTime(expData);
		expData.setExpTime(exptime);
	}

	/**
	 * Every default lock decision goes through this method, so the expected time always reflects
	 * the new lock flag.
	 */
	private static void setDefaultLock(ExpData expData, boolean isLock) {
		expData.setLock(isLock);
		// 更新经验的预计实验时间
		int exptime = expData.getAcquringTime() + AutomationExpTimeUtil.calSTMLockShimAndGainTime(expData);
		expData.setExpTime(exptime);
	}
}
