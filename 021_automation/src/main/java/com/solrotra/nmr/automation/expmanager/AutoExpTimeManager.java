/*
 * Estimates start time, end time and duration for automation experiments and writes them into each
 * ExpData. updateExpDequeuesTime places newly submitted experiments after the running experiment
 * and the queued ones, applying day/night mode and scheduled times. updateQueuedExpEstimateTime
 * rebuilds the times for the queue described in an incoming message and records in autoSampleTime
 * when a sampling step began. Both methods use the AutoExpManager singleton and an
 * AutomationConfig switch that decides whether sample-change time falls inside an experiment or
 * before it. The instance is a lazily created singleton.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationExpTimeUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

/*
 * 在自动实验开始一二级队列的实验之后，按照收到的实验顺序，估算实验时间。
 */
public class AutoExpTimeManager implements IExpDataModifier {
	private static Logger logger = LoggerFactory
			.getLogger(AutoExpTimeManager.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	private static AutoExpTimeManager autoExpTimeManager = null;
	/**
	 * Records the moment the first queue entry was first seen with expType 12. Any other
	 * first-entry type resets it to null.
	 */
	private Date autoSampleTime = null;
	private int currentStatus = -1;
	private ExpData currentExp = null;
	private Date currentStatusStartTime = null;

	private AutoExpTimeManager() {
	}

	/**
	 * The method is synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AutoExpTimeManager getInstance() {
		if (autoExpTimeManager == null) {
			autoExpTimeManager = new AutoExpTimeManager();
		}
		return autoExpTimeManager;
	}

	/**
	 * Walks the list in order, and each submitted entry starts where the previous estimate ended.
	 * Entries in any other status are skipped and do not move the chain.
	 */
	@Override
	public void updateExpDequeuesTime(List<ExpData> expDataList,
			boolean updateUI) {
		try {
			if (expDataList == null || expDataList.isEmpty()) {
				logger.error("the expDataList is null or empty.");
				return;
			}
			ExpData preExp = null;
			// Starts as now, then takes the running experiment's end and then the last queued
			// experiment's end, so new entries are appended after all queued work.
			Date lastExpEndTime = new Date();
			ExpData runningExp = AutoExpManager.getInstance().getRunningExp();
			if (runningExp != null) {
				lastExpEndTime = runningExp.getEndTime();
				preExp = runningExp;
			} else {
				logger.error("No running experiments!");
				autoLog.error("No running experiments!");
			}
			List<ExpData> queuedExpDataList = AutoExpManager.getInstance()
					.getQueuedExpList();
			// Only the last queued element's end time and ExpData remain after this loop.
			if (!queuedExpDataList.isEmpty()) {
				for (ExpData expData : queuedExpDataList) {
					lastExpEndTime = expData.getEndTime();
					preExp = expData;
				}
			}
			// 是否将自动进样时间计入实验时间
			boolean addAutosampleTime2Exp = AutomationConfig.GetInstance()
					.isAddAutoSampleTime2ExpTime();
			Date currExpEndTime = lastExpEndTime;
			for (ExpData expData : expDataList) {
				if (expData.getStatus() != IAutomationConstants.EXP_STATUS_SUBMITTED) {
					continue;
				}
				// This setting is re-read for every entry, and the mode is on only when the value
				// equals "1".
				boolean isDayNightMode = AutomationConfig.GetInstance()
						.getEnableDayNightMode().equals("1");
				if (isDayNightMode) {
					// With no anchor, a night experiment starts now if it is already night, and
					// otherwise at the time getNightExpStartOrEndTim(true) returns. A day
					// experiment keeps the null anchor and so starts now.
					if (lastExpEndTime == null) {
						if (!expData.isDayTimeExp) {
							boolean isNightTime = AutomationUtil.isNightTime(new Date());
							if (isNightTime) {
								lastExpEndTime = new Date();
							} else {
								lastExpEndTime = AutomationUtil.getNightExpStartOrEndTim(true);
							}
						}
					} else {
						if (!expData.isDayTimeExp) {
							boolean isNightTime = AutomationUtil.isNightTime(lastExpEndTime);
							if (!isNightTime) {
								lastExpEndTime = AutomationUtil.getNightExpStartOrEndTim(true);
							}
						}
					}
				}
				// preExp is null for the first entry when nothing is running or queued.
				int estimateSampleInTime = AutomationExpTimeUtil
						.calSampleInTime(preExp, expData);
				int estimateExpDuration = expData.getExpTime();
				if (estimateExpDuration == -1) {
					estimateExpDuration = 0;
				}
				if (lastExpEndTime != null) {
					currExpEndTime = new Date(lastExpEndTime.getTime());
				} else {
					currExpEndTime = new Date();
				}
				// 如果设置了计划实验时间
				if (expData.getScheduledTime() != null) {
					// A scheduled time can only delay the start; a scheduled time earlier than the
					// anchor is ignored.
					long beforeDuration = expData.getScheduledTime().getTime()
							- currExpEndTime.getTime();
					if (beforeDuration > 0) {
						currExpEndTime = expData.getScheduledTime();
					}
				}
				// Example with the flag off, anchor 10:00:00, sample-in 120 s and duration 600 s:
				// start 10:02:00, end 10:12:00, estimate 600 s. With the flag on: start 10:00:00,
				// end 10:12:00, estimate 720 s.
				if (!addAutosampleTime2Exp) {
					currExpEndTime = new Date(currExpEndTime.getTime()
							+ estimateSampleInTime * 1000);
				}
				expData.setStartTime(currExpEndTime, updateUI);
				currExpEndTime = new Date(currExpEndTime.getTime()
						+ estimateExpDuration * 1000);
				// 如果加上自动采样时间，则从autosampler的状态变化后开始估算
				if (addAutosampleTime2Exp) {
					currExpEndTime = new Date(currExpEndTime.getTime()
							+ estimateSampleInTime * 1000);
					expData.setContainsAutoSampleTime(true);
				}
				expData.setEndTime(currExpEndTime, updateUI);
				int estimateTime = (int) ((currExpEndTime.getTime() - expData
						.getStartTime().getTime()) / 1000);
				expData.setEstimateTime(estimateTime);
				// The next entry is chained from this end time and uses this entry as the
				// predecessor for its sample-change time.
				lastExpEndTime = currExpEndTime;
				preExp = expData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			logger.error("Failed to update time of experiments!");
			autoLog.error(e.getMessage());
			autoLog.error("Failed to update time of experiments!");
		}
	}

	/**
	 * data is a list that AutoExpDequeUtil decodes into ExpInfoParam entries. The method checks
	 * the queue and its first entry, finds the running experiment from the paths of the first
	 * normal entry, then walks the list once, passing each estimate on through startTime and
	 * preExp. At the end it asks SubmitDequeue to refresh and to resynchronise through this object
	 * as the IExpDataModifier.
	 */
	public void updateQueuedExpEstimateTime(Object data) {
		try {
			if (data == null) {
				logger.error("the data is null");
			}
			if (!(data instanceof List<?>)) {
				logger.error("The type of data is not List<?>!");
			}
			List<?> expDeque = (List<?>) data;
			List<NmrDataID> listDeque = AutoExpDequeUtil
					.getQueuedExp(expDeque);
			if (listDeque == null || listDeque.isEmpty()) {
				logger.error("Failed to get experiment queue list!");
				return;
			}

			ExpInfoParam firstExpInfo = AutoExpDequeUtil.getExpInfoInDeque(
					data, 0);
			if (firstExpInfo == null) {
				logger.error("Failed to get first experiment infomation.");
				return;
			}
			// Setting the value only when it is null keeps the earliest timestamp while repeated
			// messages report the same first-entry type.
			if (firstExpInfo.expType == 12) {
				if (autoSampleTime == null) {
					// 采样后需要延时自动采样时间
					autoSampleTime = new Date();
				}
			} else {
				// reset autoSampleTime;
				autoSampleTime = null;
			}
			ExpInfoParam firstNormalExpInfo = AutoExpDequeUtil
					.getFirstNormalExp(data);
			if (firstNormalExpInfo == null) {
				logger.error("Failed to get first normal experiment infomation.");
				return;
			}
			String nmrFilePath;
			String inFilePath;
			ExpData runningExp = null;
			nmrFilePath = firstNormalExpInfo.nmrFilePath;
			inFilePath = firstNormalExpInfo.inFilePath;
			runningExp = AutoExpManager.getInstance().searchActiveExpByPath(
					nmrFilePath, inFilePath);
			if (runningExp == null) {
				logger.error("Failed to get running experiment.");
				return;
			}
			// The type of currExpInfo selects the branch used for every entry in the loop below.
			// Through getAutoDequeueStatus, it also sets the status passed to calRunningExpTime.
			ExpInfoParam currExpInfo = AutoExpDequeUtil.getExpInfoInDeque(data,
					0);
			if (currExpInfo == null) {
				logger.error("Failed to get current experiment infomation.");
				return;
			}
			int expStatus = AutoExpDequeUtil.getAutoDequeueStatus(
					currExpInfo.expType);
			// Running anchor: each handled entry moves startTime to its own end, so the next entry
			// begins there.
			Date startTime = new Date();

			Date endTime = startTime;
			ExpData preExp = null;
			int i = 0;
			// 是否将自动进样时间计入实验时间
			boolean addAutosampleTime2Exp = AutomationConfig.GetInstance()
					.isAddAutoSampleTime2ExpTime();
			for (; i < expDeque.size(); i++) { 
				ExpInfoParam expInfo = AutoExpDequeUtil.getExpInfoInDeque(data,
						i);
				if (expInfo == null) {
					logger.error("Failed to get current experiment infomation.");
					return;
				}
				// Only entries of type 0 get times; all other entries are passed over.
				if (expInfo.expType != 0) {
					continue;
				}
				nmrFilePath = expInfo.nmrFilePath;
				inFilePath = expInfo.inFilePath;
				// The entry is matched to an ExpData by its two paths. A miss ends the whole
				// update, so SubmitDequeue is not notified.
				ExpData expData = AutoExpManager.getInstance()
						.searchExpByPathAndStatus(nmrFilePath, inFilePath,
								2,
								10);
				if (expData == null) {
					logger.error("search exp data failed! exp path is "
							+ nmrFilePath + "/" + inFilePath);
					return;
				}
				int estimateExpDuration = 0;
				int estimateSampleInTime = 0;
				if (currExpInfo.expType == 12) {
					if (expData.equals(runningExp)) {//第一个是正在采样的实验开始从采样时间开始计时。
						if (autoSampleTime != null) {
							if (addAutosampleTime2Exp) {
								startTime = new Date(autoSampleTime.getTime());// 将采样时间算作实验时间内去的版本
							} else {
								startTime = new Date(autoSampleTime.getTime()
										+ AutomationExpTimeUtil.getAutoSampleTime() * 1000);
							}
						} else {
							startTime = new Date();
						}
						estimateExpDuration = expData.getExpTime();
						expData.setStartTime(startTime);
						expData.setContainsAutoSampleTime(addAutosampleTime2Exp);
					} else {
						// preExp stays null until the running experiment has been handled, so
						// entries before it are skipped.
						if (preExp == null) {
							logger.error("preExp is null.");
							continue;
						}
						estimateSampleInTime = AutomationExpTimeUtil
								.calSampleInTime(preExp, expData);
						estimateExpDuration = expData.getExpTime();
						if (addAutosampleTime2Exp) {
							startTime = new Date(preExp.getEndTime().getTime());// 将采样时间算作实验时间内去的版本
							expData.setContainsAutoSampleTime(true);
						} else {
							startTime = new Date(preExp.getEndTime().getTime()
									+ estimateSampleInTime * 1000);// 采样时间新增到实验时间的截至时间之后的情况。
						}
						expData.setStartTime(startTime);
					}
					if (estimateExpDuration == -1) {
						estimateExpDuration = 0;
					}
					// 是否将自动进样时间计入实验时间
					if (addAutosampleTime2Exp) {
						// 将采样时间算作实验时间
						endTime = new Date(startTime.getTime()
								+ estimateSampleInTime * 1000
								+ estimateExpDuration * 1000);
					} else {
						endTime = new Date(startTime.getTime()
								+ estimateExpDuration * 1000);
					}
					// For the running entry estimateSampleInTime stays 0. With the flag on,
					// autoSampleTime 10:00:00 and duration 300 s, the end is 10:05:00. With the
					// flag off and a 60 s autosample time, start is 10:01:00 and end is 10:06:00.
					expData.setEndTime(endTime);
					int estimateTime = (int) ((endTime.getTime() -
							startTime.getTime()) / 1000);// 实验预估时间
					expData.setEstimateTime(estimateTime);

					startTime = endTime;
					preExp = expData;
				} else {
					// The running experiment keeps its recorded start unless it is still queued or
					// submitted; in that case it takes the current startTime, which is now.
					if (expData.equals(runningExp)) {
						if (runningExp.getStatus() == IAutomationConstants.EXP_STATUS_QUEUED
								|| runningExp.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED) {
							expData.setStartTime(startTime);
						}
						startTime = expData.getStartTime();
						logger.info("current expstatus :" + currExpInfo.expType);
						// The first '|'-separated token of the shim flags is parsed as a boolean.
						// For expType 11, or expType 8 with that flag true, the method returns
						// here, leaving every later entry unchanged and SubmitDequeue not
						// notified.
						String[] flags = expData.getAfterGradShimFlags()
								.trim().split("\\|");
						boolean needMakeMap = Boolean
								.parseBoolean(flags[0]);
						if ((needMakeMap
								&& currExpInfo.expType == 8)
								|| currExpInfo.expType == 11) {
							logger.info("grad shim 1d has calculated time.");
							return;
						}
						// 正在运行的实验，按当前状态重新估算剩余时间
						estimateExpDuration = AutomationExpTimeUtil
								.calRunningExpTime(expData, expStatus);
						if (estimateExpDuration == -1) {
							estimateExpDuration = 0;
						}
						endTime = new Date(new Date().getTime()
								+ estimateExpDuration * 1000);
						expData.setEndTime(endTime);
						int estimateTime = (int) ((endTime.getTime() -
								startTime.getTime()) / 1000);// 实验预估时间（正在执行的实验，需要减去暂停的时间，但是可以先不管）
						expData.setEstimateTime(estimateTime);

						startTime = endTime;
						preExp = expData;
						continue;
					}

					if (preExp == null) {
						logger.error("preExp is null.");
						continue;
					}
					estimateSampleInTime = AutomationExpTimeUtil
							.calSampleInTime(preExp, expData);
					estimateExpDuration = expData.getExpTime();
					// Same chaining as the type 12 branch: with the flag on, sample-change seconds
					// go into the duration; with it off, they delay the start.
					if (addAutosampleTime2Exp) {
						startTime = new Date(preExp.getEndTime().getTime());// 实验开始时间
						expData.setContainsAutoSampleTime(true);
					} else {
						startTime = new Date(preExp.getEndTime().getTime()
								+ estimateSampleInTime * 1000);
					}
					expData.setStartTime(startTime);
					if (estimateExpDuration == -1) {
						estimateExpDuration = 0;
					}
					if (addAutosampleTime2Exp) {
						endTime = new Date(startTime.getTime()
								+ estimateSampleInTime * 1000
								+ estimateExpDuration * 1000);
					} else {
						endTime = new Date(startTime.getTime()
								+ estimateExpDuration * 1000);
					}
					expData.setEndTime(endTime);
					int estimateTime = (int) ((endTime.getTime() - startTime
							.getTime()) / 1000);// 实验预估时间
					expData.setEstimateTime(estimateTime);
					startTime = endTime;
					preExp = expData;
				}

			}
			// Both calls run only after the loop completes; every early return above skips them.
			if (SubmitDequeue.getInst().hasScheduledExps()) {
				SubmitDequeue.getInst().refreshExpDequeue();
			}
			SubmitDequeue.getInst().updateExpDataSync(this);
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to update time !");
		}
	}

	/**
	 * Returns true when expStatus is the first preparation step the experiment performs, checking
	 * tune, shim, lock and gain in that order and falling back to acquiring when none of them is
	 * set.
	 */
	private boolean isSetExpStartTime(ExpData expData, int expStatus) {
		if ((expData.isTune() && expStatus == IAutomationConstants.EXP_STATUS_TUNING)
				|| (!expData.isTune()
						&& expData.isShim()
						&& expStatus == IAutomationConstants.EXP_STATUS_SHIMMING)
				|| (!expData.isTune()
						&& !expData.isShim()
						&& expData.isLock() && expStatus == IAutomationConstants.EXP_STATUS_LOCKING)
				|| (!expData.isTune()
						&& !expData.isShim()
						&& !expData.isLock()
						&& expData.isGain() && expStatus == IAutomationConstants.EXP_STATUS_GAINING)
				|| (!expData.isTune() && !expData.isShim() && !expData.isLock()
						&& !expData.isGain() && expStatus == IAutomationConstants.EXP_STATUS_ACQUIRING)) {
			return true;
		}
		return false;
	}
}
