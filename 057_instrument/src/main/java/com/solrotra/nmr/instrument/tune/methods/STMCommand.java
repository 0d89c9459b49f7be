/*
 * Provides script-callable commands that start STM tuning runs, either from the transmit channels
 * of a workspace's pulse sequence or for one named nucleus. stm4Wks loads the workspace, has the
 * pulse sequence report which RF channels transmit, maps each channel to its nucleus and frequency
 * parameters, and passes the resulting parallel lists to STMManager. stm() and the blocking
 * stm4wks variants feed it a workspace path, stm(nucleus, ...) builds single-entry lists itself,
 * and magical sends a fixed H1 sweep built around a template workspace. The blocking variants
 * share state with STMManager through its responsed and finished flags, which they reset, then
 * poll every 100 ms until success, failure, a stop request or a timeout.
 */
package com.solrotra.nmr.instrument.tune.methods;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.ISTMCommand;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.converter.ParameterConverter;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class STMCommand implements ISTMCommand {
	/**
	 * Shared by every instance.
	 */
	public static Logger logger = LoggerFactory.getLogger(STMCommand.class);

	public void STMCommand() {
	}

	/**
	 * 
	 * @param nmrFilePath
	 *            nmr文件路径
	 * @param inFilePath
	 *            工作区
	 * @param isAutoExpMode
	 *            是否自动执行实验
	 * @param isExecuteScript
	 *            是否执行脚本
	 * @param initSTM
	 *            是否初始化STM只限流程二使用
	 */
	public boolean stm4Wks(String nmrFilePath, String inFilePath, boolean isAutoExpMode, boolean isExecuteScript, boolean initSTM) {
		// Stays null if the data-center lookup misses and the file read throws; the exception is
		// only printed, and the null check below turns that case into a false return.
		WorkSpace workspace = null;
		try {
			// A dataset already held under the same file and tree path is reused only when it is a
			// WorkSpace; anything else is read fresh from the nmr file.
			NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
			if (dataSet != null && dataSet instanceof WorkSpace) {
				workspace = (WorkSpace) dataSet;
			} else {
				WnmrIn wnmrin = new WnmrIn();
				workspace = wnmrin.readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, NmrUser.nmrfilePasswd, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (workspace == null) {
			logger.error("failed to read data nmrFile " + nmrFilePath + " inFilePath " + inFilePath);
			NMRLog.error(Messages.STMCommand_Error_Failed_Get_STM_Wks);
			return false;
		}
		// Parallel lists: index i of nucList and index i of sfrqList describe the same channel,
		// and they are handed to STMManager pairwise.
		List<String> nucList = new LinkedList<String>();
		List<Double> sfrqList = new LinkedList<Double>();
		ParameterSet activeAcquParaSet = workspace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);

		// 通过扫描脉冲程序，转换为控制台参数
		String seqText = workspace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		// Element 0 is the service reference and element 1 the IPulseSeq; every return after this
		// point releases the reference through ungetService, so a new exit path must do the same.
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return false;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(seqText)) {
			NmrLog4j.log().error("Failed to load pulse sequence!");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		// 获取decoupling参数
		if (null != activeAcquParaSet) {
			// convertParamsMap returns null for an empty or null map, which skips the channel loop
			// and leaves both lists empty so the size check below fails.
			Map<String, Parameter> consoleParamsMap = convertParamsMap(activeAcquParaSet.getParaMap());
			if (consoleParamsMap != null) {
				// The pulse sequence decides which transmit channels are used, based on the
				// converted decoupling parameters.
				List<Integer> channList = pulSeq.getTransmChannel(consoleParamsMap);
				if (channList == null || channList.isEmpty()) {
					logger.error("failed to analysis rf channels for active workspace.");
					NMRLog.error(Messages.STMCommand_Error_Failed_Analysis_RF_Channels_ActiveWks);
					PulSeqFactory.getInstance().ungetService(ref);
					return false;
				}
				// Example: channel 2 reads parameters nuc1 and sfrq1. Channels outside 1 to 4 map
				// to empty names and add nothing; a missing parameter skips only its own list, so
				// the lists can drift apart, which the size check below catches.
				for (int j = 0; j < channList.size(); j++) {
					// 获取道所在的核和频率
					String nucParaName = this.getNucOfRfChannel(channList.get(j));
					String sfrqParamName = this.getSfrqOfRfChannel(channList.get(j));
					if (!nucParaName.isEmpty()) {
						com.solrotra.nmr.core.datacenter.parameter.Parameter nuc = activeAcquParaSet.getParameter((nucParaName));
						if (nuc != null) {
							String nucValue = nuc.getStringValue();
							nucList.add(nucValue);
						}
					}
					if (!sfrqParamName.isEmpty()) {
						com.solrotra.nmr.core.datacenter.parameter.Parameter sfrq = activeAcquParaSet.getParameter(sfrqParamName);
						if (sfrq != null) {
							// The frequency is stored as text; a non-numeric value throws
							// NumberFormatException out of this method.
							double sfrqValue = Double.parseDouble(sfrq.getStringValue());
							sfrqList.add(sfrqValue);
						}
					}
				}
			}
		} else {
			logger.error("failed to read parameters of active workspace.");
			NMRLog.error(Messages.STMCommand_Error_Failed_Read_Params_ActiveWks);
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		// Released once the channels have been read, before the STM request is sent.
		PulSeqFactory.getInstance().ungetService(ref);
		// At least one pair is required, and the counts must match because nuclei and frequencies
		// are paired by position.
		if (nucList.isEmpty() || sfrqList.isEmpty() || nucList.size() != sfrqList.size()) {
			logger.error("failed to analysis the nuclues of rf channels.");
			NMRLog.error(Messages.STMCommand_Error_Failed_Analysis_Nuclues_RF_Channels);
			return false;
		}
		if (nucList.size() > 1 && nucList.contains("H1")) {// 存在pulse sequence加载H1，检查是在扫描脉冲序列的第几个通道
			int sourceIndex = nucList.indexOf("H1");
			int lastIndex = nucList.size() - 1;
			// Swapping the same two indices in both lists keeps each frequency with its nucleus.
			// Example: [N15, H1, C13] becomes [N15, C13, H1]. Only the first H1 is moved, and if
			// it is already last the swap changes nothing.
			Collections.swap(nucList, sourceIndex, lastIndex);
			Collections.swap(sfrqList, sourceIndex, lastIndex);
		}
		// Passes initSTM, the auto-experiment flag and the script flag through unchanged.
		if (!STMManager.getInstance().startSTMForCommand(nucList, sfrqList, 2, initSTM, isAutoExpMode, isExecuteScript)) { // 启动流程2
			logger.error("Failed to send STM command.");
			NMRLog.error(Messages.STMCommand_Error_Failed_Send_Stm_Command);
			return false;
		}
		// Set only after the request was accepted.
		STMParamsManager.getInstance().setFirstShow(true);
		return true;
	}

	// 命令stm
	@WrapToScript
	public void stm() {
		// Each entry point checks the "Tuning Control" permission before touching the instrument.
		if (!UserPermissionsUtil.hasPermissions("Tuning Control")) {
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			return;
		}

		// 判断当前探头类型
		int tunetype = ProbeHeadManager.getInstance().getTuneType();
		// A tune type of 0 is treated as manual tuning, under which STM is refused.
		if (tunetype == 0) {
			NMRLog.error(Messages.STMCommand_Error_Failed_STM_ManualTune);
			return;
		}

		// Status 1 is treated as idle; STM may only start then.
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.STMCommand_Error_Start_STM_Idle);
			return;
		}
		// The active workspace is only checked for presence; the active dataset ID is what gets
		// passed on.
		WorkSpace workspace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workspace == null) {
			logger.error("Failed to get active workspace.");
			NMRLog.error("Failed to get active workspace.");
			return;
		}
		NMRLog.info(Messages.STMCommand_info_startSTMCommand);
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// Initialises STM without auto experiment or script; a failure is only logged because this
		// script command returns nothing.
		if (!stm4Wks(id.filePath, id.treePath, false, false, true)) {
			logger.error("failed to stm4Wks file path " + id.filePath + " inPath " + id.treePath);
		}
	}

	@WrapToScript
	public void magical() {

		if (!UserPermissionsUtil.hasPermissions("Tuning Control")) {
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			return;
		}

		// 判断当前探头类型
		int tunetype = ProbeHeadManager.getInstance().getTuneType();
		if (tunetype == 0) {
			NMRLog.error(Messages.STMCommand_Error_Failed_STM_ManualTune);
			return;
		}

		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.STMCommand_Error_Start_STM_Idle);
			return;
		}

		// The template workspace lives in the auto directory for the current console version.
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return;
		}

		// 检查该用户目录下是否存在stm.nmr文件
		String stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm.nmr";
		// The Q2 console uses its own template file.
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm2.nmr";
		}
		// Backslashes are normalised to forward slashes so the same string serves as both the file
		// path and the experiment's nmr path.
		stmWorkSpacePath = stmWorkSpacePath.replace("\\", "/");
		File stmFile = new File(stmWorkSpacePath);
		boolean isCopy = false;
		if (stmFile.exists()) {
			// Integer division by 1024 means the file is replaced only from 5001 × 1024 =
			// 5,121,024 bytes upward; a missing file is copied in as well.
			if (stmFile.length() / 1024 > 5000) {
				stmFile.delete();
				isCopy = true;
			}
		} else {
			isCopy = true;
		}

		if (isCopy) {
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm2.nmr", autoPath.getAbsolutePath(), false);
			} else {
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm.nmr", autoPath.getAbsolutePath(), false);
			}
		}

		NMRLog.info("Start Magical for STM");

		// Fixed single-nucleus sweep: the window is centred on the H1 frequency derived from the
		// lock frequency and spans bandwidth/2 on each side.
		String nucleus = "H1";
		double bandwidth = 8.0;
		String inFilePath = "/";

		double lockFreq = NMRGlobal.getInstance().getLockFreq();
		double freq0ppm = NMRUtil.getNuclearFrq(nucleus, lockFreq);

		STMExpInfoParam stmInfoParamList = new STMExpInfoParam();
		STMInfoParam stmInfoParam = new STMInfoParam();

		stmInfoParamList.expType = 25;
		stmInfoParamList.expMode = 0;
		stmInfoParamList.nmrFilePath = stmWorkSpacePath;
		stmInfoParamList.inFilePath = inFilePath;

		stmInfoParam.nucleus = nucleus;
		stmInfoParam.tuneFreq = freq0ppm;
		// Example: if freq0ppm were 400.0, the sweep runs from 396.0 to 404.0 in 200 points.
		stmInfoParam.startFreq = freq0ppm - 0.5 * bandwidth;
		stmInfoParam.endFreq = freq0ppm + 0.5 * bandwidth;
		stmInfoParam.tunePoints = 200;
		stmInfoParam.isCalibrate = false;
		stmInfoParam.tuneMode = 1;
		stmInfoParam.method = 1;
		stmInfoParam.useCalPhase = true;
		stmInfoParam.useDefaultPos = true;

		// The experiment carries exactly one STM entry.
		stmInfoParamList.addSTMParam(stmInfoParam);

		// Sent without checking a result; this method does not wait for completion.
		STMManager.getInstance().sendStartMagical2ExpCtrl(stmInfoParamList, 0);

	}

	/**
	 * Keeps only entries whose key contains "decon" and whose conversion is not null. Null or
	 * empty input gives null, but a non-empty map with no matches gives an empty map, which passes
	 * the caller's null check.
	 */
	private static Map<String, Parameter> convertParamsMap(Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> paramsMap) {
		if (paramsMap == null || paramsMap.isEmpty()) {
			return null;
		}

		Parameter consoleParam = null;
		com.solrotra.nmr.core.datacenter.parameter.Parameter param = null;
		Map<String, Parameter> consoleParamsMap = new HashMap<String, Parameter>();

		for (Map.Entry<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> entry : paramsMap.entrySet()) {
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
	 * Maps a 1-based RF channel to the name of its nucleus parameter; any other number gives "".
	 */
	private String getNucOfRfChannel(int channel) {
		if (channel == 1) {
			return "nuc";
		} else if (channel == 2) {
			return "nuc1";
		} else if (channel == 3) {
			return "nuc2";
		} else if (channel == 4) {
			return "nuc3";
		}
		return "";
	}

	/**
	 * Must stay in step with getNucOfRfChannel, because both names for a channel are read in the
	 * same loop pass.
	 */
	private String getSfrqOfRfChannel(int channel) {
		if (channel == 1) {
			return "sfrq";
		} else if (channel == 2) {
			return "sfrq1";
		} else if (channel == 3) {
			return "sfrq2";
		} else if (channel == 4) {
			return "sfrq3";
		}
		return "";
	}

	/**
	 * stm command
	 * 
	 * @param nucleus
	 *            指定核
	 * @throws Exception
	 *             执行stm期间 检查是否有停止标志 有则抛stopException
	 */

	public boolean stm(String nucleus) throws Exception {
		// The wait time is in seconds; the default of 70 allows about 70 s.
		return stm(nucleus, false, 70);
	}

	public boolean stm(String nucleus, int waittime) throws Exception {
		return stm(nucleus, false, waittime);
	}

	public boolean stm(String nucleus, boolean isH1F19Dec) throws Exception {
		return stm(nucleus, isH1F19Dec, 70);
	}

	/**
	 * Blocking command: it returns true on success and throws ErrorException on refusal, failure
	 * or timeout, or StopException when a stop is requested.
	 */
	public boolean stm(String nucleus, boolean isH1F19Dec, int waittime) throws Exception {
		try {
			if (!UserPermissionsUtil.hasPermissions("Tuning Control")) {
				logger.warn(UserPermissionsUtil.getPermisLog());
				UILogs.warn(UserPermissionsUtil.getPermisLog());
				throw new ErrorException(UserPermissionsUtil.getPermisLog());
			}
			if (NmrGlobal.getInstance().getSysStatus() != 1) {
				NMRLog.error(Messages.STMCommand_Error_Start_STM_Idle);
				logger.error("The system status is not idle! Start STM procedure in idle status.");
				throw new ErrorException(Messages.STMCommand_Error_Start_STM_Idle);
			}
			// 判断当前探头类型
			int tunetype = ProbeHeadManager.getInstance().getTuneType();
			if (tunetype == 0) {
				NMRLog.error(Messages.STMCommand_Error_Failed_STM_ManualTune);
				logger.error("Can't start STM procedure under manual tune mode!");
				throw new ErrorException(Messages.STMCommand_Error_Failed_STM_ManualTune);
			}
			NMRLog.info(Messages.STMCommand_info_startSTMCommand);
			List<String> nucList = new LinkedList<String>();
			nucList.add(nucleus);
			// The tuning frequency comes from the nucleus name alone, not from any workspace.
			double sfrq = TuneParamUtil.getNuclearFrq(nucleus);
			List<Double> sfrqList = new LinkedList<Double>();
			sfrqList.add(sfrq);
			// Both flags are cleared before sending so that a result left over from an earlier run
			// is not taken as this run's answer.
			STMManager.getInstance().setSTMFinished(false);
			STMManager.getInstance().setResponsed(false);
			// Checked before sending so that nothing starts once a stop has been requested.
			if (Py4jUtil.isStopped()) { // 检查停止标志
				logger.info("Command stm is stopped!");
				NMRLog.info("Command stm is stopped!");
				throw new StopException("Command stm is stopped!");
			}
			if (!STMManager.getInstance().startSTMForCommand(nucList, sfrqList, 2, true, false, false)) {
				logger.error("Failed to send STM command.");
				NMRLog.error(Messages.STMCommand_Error_Failed_Send_Stm_Command);
				throw new ErrorException(Messages.STMCommand_Error_Failed_Send_Stm_Command);
			}
			logger.info("waitting for stm finish!");
			// Converts seconds to 100 ms polling ticks; example: 70 gives 700 polls, about 70 s.
			// Zero or a negative value skips the loop and goes straight to the timeout path.
			waittime *= 10;
			while (waittime > 0) {
				waittime--;
				// responsed signals that an answer arrived and finished says whether it succeeded;
				// responsed is reset in both branches so the next command starts clean.
				if (STMManager.getInstance().isResponsed()) {
					if (STMManager.getInstance().isSTMFinished()) {
						logger.info("stm finished!");
						NMRLog.info("STM finished!");
						STMManager.getInstance().setResponsed(false);
						return true;
					} else {
						STMManager.getInstance().setResponsed(false);
						logger.error("Failed to STM.");
						throw new ErrorException("Failed to STM.");
					}
				}
				Thread.sleep(100);
				// On a stop request, stopSTM is called before StopException is thrown.
				if (Py4jUtil.isStopped()) { // 检查停止标志
					logger.info("Command stm is stopped!");
					NMRLog.info("Command stm is stopped!");
					STMManager.getInstance().stopSTM();
					throw new StopException("Command stm is stopped!");
				}
			}
			// The loop only ends with waittime at zero, so this branch runs whenever the loop runs
			// out: it stops STM and throws.
			if (waittime <= 0) {
				logger.info("Timeout! STM procedure failed!");
				NMRLog.info("Timeout! STM procedure failed!");
				STMManager.getInstance().stopSTM();
				throw new ErrorException("Timeout! STM procedure failed!");

			}
			return false;
		} catch (Exception e) {
			// Logs, then rethrows the same exception so callers can still tell StopException from
			// ErrorException.
			logger.error(e.getMessage());
			logger.error("STM procedure failed!");
			throw e;
		}
	}

	/**
	 * 根据数据文件名执行stm
	 * 
	 * @param filepath
	 *            数据文件路径：xxxx/xxxx.nmr
	 * @throws Exception
	 *             执行stm期间 检查是否有停止标志 有则抛异常
	 */

	public boolean stm4wks(String filepath) throws Exception {
		// Same 70 s default as stm(nucleus).
		return stm4wks(filepath, 70);
	}

	/**
	 * Blocking counterpart of stm4Wks for the workspace at the root tree path "/". Unlike
	 * stm(nucleus), a missing permission returns false rather than throwing.
	 */
	public boolean stm4wks(String filepath, int waittime) throws Exception {
		try {
			if (!UserPermissionsUtil.hasPermissions("Tuning Control")) {
				logger.warn(UserPermissionsUtil.getPermisLog());
				UILogs.warn(UserPermissionsUtil.getPermisLog());
				return false;
			}
			// 判断当前探头类型
			int tunetype = ProbeHeadManager.getInstance().getTuneType();
			if (tunetype == 0) {
				logger.error("Can't start STM procedure under manual tune mode!");
				NMRLog.error(Messages.STMCommand_Error_Failed_STM_ManualTune);
				throw new ErrorException(Messages.STMCommand_Error_Failed_STM_ManualTune);
			}
			if (NmrGlobal.getInstance().getSysStatus() != 1) {
				logger.error("The system status is not idle! Start STM procedure in idle status.");
				NMRLog.error(Messages.STMCommand_Error_Start_STM_Idle);
				throw new ErrorException(Messages.STMCommand_Error_Start_STM_Idle);
			}
			NMRLog.info(Messages.STMCommand_info_startSTMCommand);
			// The finished flag is cleared here; startSTMForCommand clears the responsed flag just
			// before it sends the request.
			STMManager.getInstance().setSTMFinished(false);
			if (Py4jUtil.isStopped()) { // 检查停止标志
				logger.info("Command stm4wks is stopped!");
				NMRLog.info("Command stm4wks is stopped!");
				throw new StopException("Command stm4wks is stopped!");
			}
			// A false return from stm4Wks becomes an ErrorException.
			if (!stm4Wks(filepath, "/", false, false, true)) {
				logger.error("Failed to stm for workspace.");
				NMRLog.error("Failed to stm for workspace.");
				throw new ErrorException("Failed to stm for workspace.");
			}
			logger.info("Waitting for stm4wks finish.");
			// Same timing as stm(nucleus, ...): one tick per 100 ms, ten ticks per second of wait
			// time.
			waittime *= 10;
			while (waittime > 0) {
				waittime--;
				// Same handshake as in stm(nucleus, ...): an answer ends the wait, and responsed
				// is reset whichever way it went.
				if (STMManager.getInstance().isResponsed()) {
					if (STMManager.getInstance().isSTMFinished()) {
						logger.info("stm finished!");
						NMRLog.info("STM finished!");
						STMManager.getInstance().setResponsed(false);
						return true;
					} else {
						STMManager.getInstance().setResponsed(false);
						logger.error("Failed to STM.");
						throw new ErrorException("Failed to STM.");
					}
				}
				Thread.sleep(100);
				// A stop request halts the running procedure through stopSTM before StopException
				// is raised.
				if (Py4jUtil.isStopped()) { // 检查停止标志
					logger.info("Command stm4wks is stopped!");
					NMRLog.info("Command stm4wks is stopped!");
					STMManager.getInstance().stopSTM();
					throw new StopException("Command stm4wks is stopped!");
				}
			}
			// Reached once every tick is used up; STM is stopped before the timeout error.
			if (waittime <= 0) {
				logger.info("Timeout for waiting stm finished!");
				NMRLog.info("Timeout for waiting stm finished!");
				STMManager.getInstance().stopSTM();
				throw new ErrorException("Timeout for waiting stm finished!");
			}
			return false;
		} catch (Exception e) {
			// The original exception is rethrown after logging.
			logger.error(e.getMessage());
			logger.error("Failed to stm for wks!");
			throw e;
		}
	}
}
