/*
 * Polls a configured setup directory for .txt files, turns each file's holder entries into
 * automation experiments, and then archives the file. A pass waits while the system status is 0 or
 * 14, while external setup is off, or while the directory is absent. In external-loading mode it
 * also waits until sample placement is reported done, with status 1 and the eject position, magnet
 * and plotting all clear. Each holder either removes the user's finished experiments from its
 * slot, or has its user checked and its experiments built, created, optionally queued and
 * optionally given priority. close() sets a volatile flag that the loop checks between steps.
 */
package com.solrotra.nmr.automation.setup;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.AutoExpTimeManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDataUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;

public class SetupThread extends Thread {
	private Logger logger = LoggerFactory.getLogger(SetupThread.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");
	/**
	 * Written by close() from another thread and read by the loop; volatile makes the write
	 * visible without locking.
	 */
	private volatile boolean isStop = false;

	/**
	 * Only sets the flag and does not interrupt, so a sleep in progress (up to 3000 ms) finishes
	 * before the loop sees it.
	 */
	public void close() {
		isStop = true;
	}

	@Override
	public void run() {
		// The loop ends only through a return on the stop flag. Every continue inside the try
		// still runs the finally block, so each pass adds ten one-second sleeps after its own
		// wait. With status 0 that gives about 3000 + 10×1000 = 13 s between checks.
		while (true) {
			try {
				if (isStop) {
					return;
				}

				// 系统运行过程中自动检测相关setup文件
				int sysstatus = NmrGlobal.getInstance().getSysStatus();
				// Statuses 0 and 14 pause processing; any other value goes on to the setup checks.
				if (sysstatus == 0 || sysstatus == 14) {
					Thread.sleep(3000);
					continue;
				}

				if (AutomationConfig.GetInstance().isUseExternSetup() == false) {
					Thread.sleep(100);
					continue;
				}

				String setuppath = AutomationConfig.GetInstance().getSetuppath();
				if (setuppath.isEmpty()) {
					Thread.sleep(100);
					continue;
				}

				File setupFile = new File(setuppath);
				if (!setupFile.exists()) {
					Thread.sleep(100);
					continue;
				}

				boolean usePlaceAndTakeOutSampleMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
				// When any of the five conditions below fails, the pass is skipped without its own
				// sleep and relies on the wait in the finally block.
				if (usePlaceAndTakeOutSampleMode) {
					boolean hasSampleInPositionOfEject = AutoExpManager.getInstance().isHasSampleInPositionOfEject();
					boolean isInjectDone = AutoExpManager.getInstance().isPlaceSampleDone();
					boolean hasSampleInMagnet = SpectrometerStatus.getInstance().isSampleInMagnet();
					boolean isPlotRunnning = AutomationConfig.GetInstance().isPlotRunning();

					logger.info("hasSampleInPositionOfEject:" + hasSampleInPositionOfEject + ", isInjectDone:"
							+ isInjectDone + ", sysstatus:" + sysstatus + ", hasSampleInMagnet:" + hasSampleInMagnet
							+ ", isPlotRunnning:" + isPlotRunnning);
					if (!(isInjectDone && (!hasSampleInPositionOfEject) && sysstatus == 1 && (!hasSampleInMagnet)
							&& (!isPlotRunnning))) {
						continue;
					}

					logger.info("Inject Done.");
				}

				File[] filelist = setupFile.listFiles();
				// Only regular files ending in .txt are handled, in whatever order listFiles
				// returns them.
				for (File file : filelist) {
					if (file.isFile() && file.getName().endsWith(".txt")) {
						if (isStop) {
							return;
						}
						logger.info("setup file path:" + file.getAbsolutePath());
						
						//文件自动处理前先check license
						logger.info("start to check license");
						// The license is checked per file. On failure the file is deleted rather
						// than archived, and the break leaves the remaining files for a later
						// pass.
						if (AutoExpManager.getInstance().checkLicenseForWeb() == false) {
							logger.info("delete setup file(" + file.getAbsolutePath() + ").");
							file.delete();						
							logger.warn("The license is invalid.");
							NMRLog.warn(Messages.SetupThread_invalid_license);
							break;
						}
						logger.info("end to check license");

						List<Holder> holders = AutomationFileUtil.getHolderListFromFile(file.getAbsolutePath());
						// An unreadable or empty file is archived anyway, so it is not read again
						// on every pass.
						if (holders == null || holders.isEmpty()) {
							logger.info("Failed to read experiment info from file(" + file.getAbsolutePath() + ")");
							moveSetUpFile(file);
							continue;
						}

						// Read once per file and used to reject experiments whose name is not in
						// the configured list.
						List<String> expList = AutomationConfig.GetInstance().getExperimentList();
						for (Holder holder : holders) {
							// Holder numbers start at 1 and map to slot index slot - 1. A
							// non-numeric or out-of-range holder is logged and skipped.
							int slot;
							try {
								slot = Integer.parseInt(holder.getHolder());
							} catch (NumberFormatException e) {
								logger.warn("The holder num(" + holder.getHolder() + ") is invalid.");
								NMRLog.warn("The holder num(" + holder.getHolder() + ") is invalid.");
								continue;
							}
							int slotcount = AutoExpManager.getInstance().getSlotCount();
							if (slot < 1 || slot > slotcount) {
								logger.warn("The holder num(" + slot + ") is exceed, the max slot number is " + slotcount
										+ ".");
								NMRLog.warn("The holder num(" + slot + ") is exceed, the max slot number is "
										+ slotcount + ".");
								continue;
							}

							// Holders that pass the range check always map to an existing slot
							// index from 0 to slotcount - 1.
							SlotData slotData = AutoExpManager.getInstance().getSlot(slot - 1);
							if (holder.isDelete()) {
								if (isStop) {
									logger.info("stop thread");
									return;
								}

								int expCount = slotData.getExpCount();
								logger.info("delete holder(" + slot + ")");
								// Walks from the last index down, so if removeExp shrinks the
								// slot's list, the indexes still to visit stay valid; with 3
								// experiments it visits 2, 1, 0.
								for (int i = expCount - 1; i >= 0; i--) {
									ExpData expData = slotData.getExp(i);
									// Only this user's experiments in done or error status are
									// removed. Every other experiment logs one warning, so a mixed
									// slot yields one warning per skipped entry.
									if (expData.getUser().equals(holder.getUser())
											&& (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE
													|| expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)) {
										AutoExpManager.getInstance().removeExp(expData);
									} else {
										NMRLog.warn("Can't delete the experiment not belong"
												+ " to you or the status of experiment is not suitable to delete.");
										logger.warn("Can't delete the experiment not belong"
												+ " to you or the status of experiment is not suitable to delete.");
									}
								}
								// A delete holder does nothing beyond removal; its experiment
								// entries are ignored.
								continue;
							}

							if (holder.getUser().isEmpty()) {
								logger.error("The holder name is invalid!");
								NMRLog.error("The holder name is invalid!");
								continue;
							}

							User user = AutomationDBUtil.getUserByName(holder.getUser());
							if (user == null) {
								logger.error("User '" + holder.getUser() + "' is not automation user!");
								NMRLog.error("User '" + holder.getUser() + "' is not automation user!");
								continue;
							}

							// 检查自动实验的特殊性
							if (slotData.isSlotHasOthersExp(holder.getUser())) {
								logger.warn("Failed to submit experiment, someone else's experiments in slot" + " "
										+ slot + ".");
								NMRLog.warn("Failed to submit experiment, someone else's experiments in slot" + " "
										+ slot + ".");
								continue;
							}

							// Collects, in file order, the experiments created for this holder
							// when its priority flag is set; the first one later receives the
							// default options.
							List<ExpData> priorityExps = new LinkedList<ExpData>();
							List<SetupExpData> setupExpDatas = holder.getSetupExpDatas();
							for (SetupExpData setupExpData : setupExpDatas) {
								ExpData expData = setupExpData.getExpData();
								if (expData != null) {
									if (isStop) {
										return;
									}

									String experiment = expData.getExperiment();
									if (!expList.contains(experiment)) {
										logger.error("The experiment(" + experiment + ") not found in template.");
										NMRLog.error("The experiment(" + experiment + ") not found in template.");
										continue;
									}

									Map<String, String> paramsMap = AutomationConfig.GetInstance().getParamsMap();
									// The entry's own parameters are resolved against the
									// configured parameter map, and the result replaces the
									// experiment's parameters.
									Map<String, String> customParam = AutomationUtil.getParams(setupExpData.getParams(),
											paramsMap);
									expData.setParam(customParam);

									String solvent = expData.getSolvent();
									// Fallback order for an empty solvent: the user's configured
									// default, then CDCl3 if that is empty too.
									if (solvent.isEmpty()) {
										solvent = AutomationConfig.GetInstance().getDefaultSolvent(user.getId());
										if (solvent.isEmpty()) {
											solvent = "CDCl3";
										}
										expData.setSolvent(solvent);
									}
									UserGroup userGroup = UserUtils.getUserGroupByGroupName(user.getGroupName());
									// An experiment whose user group is not found is skipped
									// without any log.
									if (userGroup == null) {
										continue;
									}
									expData.setUserGroupId(userGroup.getId());
									// From here on, the object returned by createExpData is used
									// for validation, creation, submission and the priority list.
									expData = ExpDataUtil.createExpData(slotData, expData, null, user.getId());

									// Checks run in order (name, deque validity, full-path
									// conflict, creation); each failure skips only this experiment
									// and the rest of the holder continues.
									IStatus status = AutomationUtil.validateName(expData.getName());
									if (!status.isOK()) {
										autoLog.info("path :" + expData.getNmrFilePath());
										logger.info("path :" + expData.getNmrFilePath());
										logger.warn(status.getMessage());
										autoLog.warn(status.getMessage());
										UILogs.warn(status.getMessage());
										continue;
									}

									if (AutoExpDequeUtil.checkExpValid(expData) != AutoExpDequeUtil.EXP_VALIDATION_VALID_EXP) {
										logger.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
										NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID);
										continue;
									}

									if (!AutoExpDequeUtil.checkFullPathForSetup(expData)) {
										NMRLog.error(IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT);
										continue;
									}

									boolean isSuccess = ExpDataUtil.createNewExp(slotData, expData, null, -1,
											user.getId(), -1);
									if (!isSuccess) {
										logger.error("Failed to create new experiment.");
										NMRLog.error("Failed to create new experiment.");
										continue;
									}

									// Only entries marked for submission are queued. Existing data
									// on disk produces a warning but does not stop submission.
									if (setupExpData.isSubmit()) {
										if (isStop) {
											return;
										}

										File nmrFile = new File(expData.getNmrFilePath());
										if (nmrFile.exists()) {
											logger.warn("The data of experiemnt(" + expData.getNmrFilePath()
													+ ") is exist, the data will be overwrited!");
											NMRLog.warn("The data of experiemnt(" + expData.getNmrFilePath()
													+ ") is exist, the data will be overwrited!");
										}

										// Submit exp
										SubmitDequeue.getInst().addExpData(expData);
									}
									// Created experiments join the priority list whether or not
									// they were submitted.
									if (holder.isPriority()) {
										priorityExps.add(expData);
									}
								}
							}

							if (holder.isPriority() && !priorityExps.isEmpty()) {
								logger.info("Set slot exp priority!");
								boolean isPriority = false;
								String defaultPriority = AutomationConfig.GetInstance().getDefaultPriority();
								// A default priority of "1" waits for the current slot to
								// complete; any other value takes priority immediately.
								if (defaultPriority.equals("1")) {
									isPriority = SubmitDequeue.getInst().takePriorityWaitSlotCompleted(priorityExps);
								} else {
									isPriority = SubmitDequeue.getInst().takePriorityImmediately(priorityExps);
								}

								if (isPriority) {
									// The time-calculation flag is on only while the default STM
									// and lock/shim options are applied to the first experiment,
									// and is turned off again afterwards.
									ExpData first = priorityExps.get(0);
									first.setCalTime(true);
									ExpDefaultOptionUtil.setDefaultSTM(first, 2);
									ExpDefaultOptionUtil.setLockShim(first, 2);
									first.setCalTime(false);
									// The deque is refreshed only when scheduled experiments
									// exist; the time sync runs after every successful priority
									// change.
									if (SubmitDequeue.getInst().hasScheduledExps()) {
										SubmitDequeue.getInst().refreshExpDequeue();
									}
									SubmitDequeue.getInst().updateExpDataSync(AutoExpTimeManager.getInstance());
								}
							}

						}
						// Reached only after every holder is handled. A return on stop earlier
						// leaves the file in place, so it is read again on the next run.
						AutomationFileUtil.saveSetupFile();
						moveSetUpFile(file);
					}
				}
			} catch (Exception e) {
				// Any exception ends the current pass. The file being handled is not archived and
				// is retried on the next pass.
				logger.error(e.getMessage());
				continue;
			} finally {
				try {
					// Ten one-second sleeps instead of one long sleep let a stop be noticed within
					// about a second; a return here overrides the pending continue.
					for (int i = 0; i < 10; i++) {
						sleep(1000);
						if (isStop) {
							return;
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Archives /dir/a.txt as /dir/save/a.txt by copying and then deleting the original. If the
	 * copy throws, the original stays and is processed again later.
	 */
	private void moveSetUpFile(File setUpFile) {
		try {
			File parentpath = setUpFile.getParentFile();
			String fileName = setUpFile.getName();
			File copyPath = new File(parentpath, "save" + "/" + fileName);
			if (!copyPath.getParentFile().exists()) {
				copyPath.getParentFile().mkdirs();
			}

			// Files.copy without options fails when the target exists, so an earlier copy of the
			// same name is deleted first.
			if (copyPath.exists()) {
				logger.info("delete setup copy file(" + copyPath.getAbsolutePath() + ").");
				copyPath.delete();
			}

			Files.copy(setUpFile.toPath(), copyPath.toPath());
			logger.info("delete setup file(" + copyPath.getAbsolutePath() + ").");
			setUpFile.delete();
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to move setUp file.");
		}
	}
}
