/*
 * Prepares NMR data files for acquisition and passes them to an experiment-control OSGi service,
 * and also drives auto gain, mapper runs, resumed acquisition, cancellation, halting and FID
 * resynchronisation. Most script commands check the global system status and the active workspace,
 * then post checkAndSubmitExp to the SWT display thread. That method checks license and
 * permission, may ask before overwriting FID data, and calls submit. For each file, submit runs
 * prepareExp, which writes status parameters, pulse sequence, shapes, a zeroed FID, lock and shim
 * data, then packs the resulting texts into ExpInfoParam records. The serviceRef and
 * expCtrlService fields are refreshed by checkExpCtrlService before each use and released with
 * ungetService, while the python variants block by polling ExpAcquManage flags.
 */
package com.solrotra.nmr.expmanage.methods;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterInt;
import com.solrotra.nmr.consolecomm.parameter.ParameterLong;
import com.solrotra.nmr.consolecomm.parameter.ParameterString;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.MapperExpInfoParam;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceAcquire;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.expmanage.dialog.GsEditer;
import com.solrotra.nmr.expmanage.exp.ExpAcquManage;
import com.solrotra.nmr.expmanage.exp.ExpDequeManage;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;
import com.solrotra.nmr.ftpui.FTP4JUIManager;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.AcquPara;
import com.solrotra.nmr.parameters.ParaCalculator;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.PulSeqInfo;
import com.solrotra.nmr.pulseseq.psdata.PsPhaseTable;
import com.solrotra.nmr.routings.RoutingsManager;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ExpCommand extends AbstractHandler implements IExpCommand {
	private static Logger logger = LoggerFactory.getLogger(ExpCommand.class);
	/**
	 * Reference from the latest successful checkExpCtrlService lookup; every method that looks the
	 * service up releases it with ungetService on its own exit paths, and it is set to null when
	 * no expctrl service is registered.
	 */
	private ServiceReference serviceRef = null;
	/**
	 * Service object matching serviceRef. Each caller tests it for null right after
	 * checkExpCtrlService, since it stays null while the expctrl service is not registered.
	 */
	private IExpCtrlInterf expCtrlService = null;

	/**
	 * Turns three parallel lists into one batch of ExpInfoParam records and submits them with a
	 * single submitExp call. Because submitExp is only reached after the loop, a failure on any
	 * entry returns false with nothing submitted, although prepareExp may already have rewritten
	 * the files of earlier entries.
	 */
	@Override
	public boolean submit(List<Integer> type, List<String> nmrFilePath, List<String> inFilePath, int expMode,
			int option, boolean isExecuteScript, int slotNo) {
		logger.debug("ExpCommand.submit nmrFilePath " + nmrFilePath + " inFilePath " + inFilePath);
		// Index i of the three lists describes one experiment, so all three must be non-empty and
		// of the same length.
		if (type.size() == 0 || type.size() != nmrFilePath.size() || type.size() != inFilePath.size()) {
			logger.error("list size is not equal");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			return false;
		}
		// The lookup happens once, before the loop, so the failure paths inside the loop can
		// release the same reference.
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("expCtrlService is null");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			return false;
		}

		List<ExpInfoParam> listExpInfo = new LinkedList<ExpInfoParam>();
		for (int i = 0; i < type.size(); i++) {
			ExpInfoParam expinfo = new ExpInfoParam();
			expinfo.expType = type.get(i);
			expinfo.nmrFilePath = nmrFilePath.get(i);
			expinfo.inFilePath = inFilePath.get(i);
			// startScanNo 0 starts acquisition from the first scan; goon is the path that submits
			// a later start scan.
			expinfo.estimateTime = -1;
			expinfo.startScanNo = 0;
			expinfo.slot = slotNo;
			expinfo.expMode = expMode;
			expinfo.isExecuteScript = isExecuteScript;

			// A locked data file stops the whole batch before prepareExp touches it.
			if (Util.isDataLock(new File(expinfo.nmrFilePath))) {
				logger.warn("This data has been locked: " + expinfo.nmrFilePath);
				UILogs.warn("Failed to submit experiment, this data has been locked.( " + expinfo.nmrFilePath + ")");
				Activator.getOsgiContext().ungetService(serviceRef);
				return false;
			}

			// prepareExp copies active acquisition parameters into the status set and writes them
			// into the file. The status reads below depend on it having run first, and a failure
			// here, or for any entry, ends the whole batch.
			if (!prepareExp(expinfo.nmrFilePath, expinfo.inFilePath, expinfo.expType, option)) {
				logger.error("failed to check workspace before experiment");
				NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
				Activator.getOsgiContext().ungetService(serviceRef);
				return false;
			}
			// The sequence name comes from the status parameters that prepareExp has just filled
			// from the active set.
			Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquStatusParams = ExpmanagerUtil
					.getParameters(expinfo.nmrFilePath, expinfo.inFilePath, ParaType.ACQU, ParaStatus.STATUS);
			if (acquStatusParams == null || !acquStatusParams.containsKey("pulseseq")) {
				logger.error("parameter pulseseq is not in the workspace");
				NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
				Activator.getOsgiContext().ungetService(serviceRef);
				return false;
			}
			Map<String, String> acquActiveMap=ExpmanagerUtil.getAcquParams(expinfo.nmrFilePath, expinfo.inFilePath, ParaType.ACQU,
					ParaStatus.ACTIVE);
			// Fires the wsubmit script event with the active acquisition parameters as name and
			// value strings before the sequence text is read.
			Py4jUtil.executeScriptEvent(acquActiveMap, "wsubmit");
			String psName = acquStatusParams.get("pulseseq").getStringValue();
			String paras = ExpmanagerUtil.getAcquParas(expinfo.nmrFilePath, expinfo.inFilePath, ParaStatus.STATUS);
			String pulSeq = ExpmanagerUtil.getPulSeq(expinfo.nmrFilePath, expinfo.inFilePath, psName,
					ParaStatus.STATUS);
			String shapeText = ExpmanagerUtil.getShapesText(expinfo.nmrFilePath, expinfo.inFilePath, ParaStatus.STATUS);
			// Parameter text and sequence text must both be non-empty; empty shape text is allowed
			// and sent as it is.
			if (paras.isEmpty() || pulSeq.isEmpty()) {
				logger.error("parameter or pulse sequence is empty");
				NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
				Activator.getOsgiContext().ungetService(serviceRef);
				return false;
			}
			expinfo.pulseSeq = pulSeq;
			expinfo.parameters = paras;
			expinfo.shapes = shapeText;
			listExpInfo.add(expinfo);
		}

		// Both flags are cleared before submitting, so anything polling isResponsed and
		// isExpFinished only sees this submission's outcome.
		ExpAcquManage.getInstance().setResponsed(false);
		ExpAcquManage.getInstance().setExpFinished(false);
		if (!expCtrlService.submitExp(listExpInfo)) {
			logger.error("failed to submit experiment.");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			Activator.getOsgiContext().ungetService(serviceRef);
			return false;
		}
		// The service reference taken by checkExpCtrlService is released before every return.
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}

	/**
	 * Starts a normal acquisition (type 0, option 0) on the active workspace and asks before
	 * overwriting existing FID data. It throws ErrorException when the status is neither 1 nor 12
	 * or when no workspace is active.
	 */
	@WrapToScript
	public void go() throws Exception{
		logger.debug("ExpCommand.go");
		if (NmrGlobal.getInstance().getSysStatus() != 1
				&& NmrGlobal.getInstance().getSysStatus() != 12) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
			throw new ErrorException(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
		}
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			logger.error("No active workspace!");
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			throw new ErrorException(Messages.ExpCommand_No_Active_Workspace);
		} else {
			// Submission is posted to the UI thread because checkAndSubmitExp may open dialogs. go
			// returns before submission runs, so later failures only show in the logs.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					checkAndSubmitExp(id, 0, 0, true);
				}
			});
		}
	}

	/**
	 * Python variant of go. It takes the current dataset from PythonDataCenter, requires status
	 * exactly 1, skips the overwrite question, and blocks until the experiment ends. It then
	 * reloads the workspace from disk into PythonDataCenter so python sees the acquired data.
	 */
	public void go4python() throws Exception {
		logger.debug("ExpCommand.go4python");
		try{
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			throw new ErrorException(Messages.ExpCommand_Command_Valid__Idle);
		}
		final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		if (id != null) {
			// The flags are reset before the submission is posted, so the loop below cannot read a
			// previous experiment's result.
			ExpAcquManage.getInstance().setResponsed(false);
			ExpAcquManage.getInstance().setExpFinished(false);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					checkAndSubmitExp(id, 0, 0, false);
				}
			});
			// Polls every 300 ms. A response ends the loop with success, or with ErrorException
			// when the finished flag is false. A stop from the python side cancels the current
			// experiment through aa and throws StopException.
			while (true) {
				if (ExpAcquManage.getInstance().isResponsed()) {
					if (ExpAcquManage.getInstance().isExpFinished()) {
						try {
							WnmrIn wnmrIn=new WnmrIn();
							// An empty tree path and password are passed when reading the whole
							// workspace back; an HDF read error becomes an ErrorException naming
							// the file.
							WorkSpace wks = wnmrIn.readWorkSpaceInNmrFile(new File(id.filePath), "", "", false, false);
							PythonDataCenter.getInstance().setCurrWorkSpace(id, wks);
						} catch (HDFException e) {
							throw new ErrorException("Failed to read file: " + id.filePath);
						}
						logger.info("Experiment is finished.");
						NMRLog.info("Experiment is finished.");
					} else {
						logger.info("Experiment is failed.");
						throw new ErrorException("Experiment is failed.");
					}
					break;
				} else if (Py4jUtil.isStopped()) {
					this.aa();
					logger.info("Experiment is stopped.");
					NMRLog.info("Experiment is stopped.");					
					throw new StopException("Experiment is stopped.");
				} else {
					Thread.sleep(300);
				}
			}
		} else {
			logger.error("No active workspace!");
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			throw new ErrorException(Messages.ExpCommand_No_Active_Workspace);
		}
		}catch(Exception e){
			// Logs the message and rethrows the same exception, so the python caller still
			// receives ErrorException or StopException unchanged.
			logger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Same as go but submits type 1. On a bad status or with no active workspace it only logs and
	 * returns, without throwing.
	 */
	@WrapToScript
	public void ga() {
		logger.debug("ExpCommand.ga");
		if (NmrGlobal.getInstance().getSysStatus() != 1
				&& NmrGlobal.getInstance().getSysStatus() != 12) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
			return;
		}
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					checkAndSubmitExp(id, 1, 0, true);
				}
			});
		}
	}

	/**
	 * Type 1 counterpart of go4python. It uses the same polling and reload steps, but has no outer
	 * catch that logs before rethrowing.
	 */
	public void ga4python() throws Exception {
		logger.debug("ExpCommand.ga4python");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			throw new ErrorException(Messages.ExpCommand_Command_Valid__Idle);
		}
		final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		if (id != null) {
			ExpAcquManage.getInstance().setResponsed(false);
			ExpAcquManage.getInstance().setExpFinished(false);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					checkAndSubmitExp(id, 1, 0, false);
				}
			});
			// Same wait loop as go4python: 300 ms polls, reload on success, ErrorException on
			// failure, StopException after cancelling on a python stop.
			while (true) {
				if (ExpAcquManage.getInstance().isResponsed()) {
					if (ExpAcquManage.getInstance().isExpFinished()) {
						try {
							WnmrIn wnmrIn=new WnmrIn();
							WorkSpace wks = wnmrIn.readWorkSpaceInNmrFile(new File(id.filePath), "", "", false, false);
							PythonDataCenter.getInstance().setCurrWorkSpace(id, wks);
						} catch (HDFException e) {
							throw new ErrorException("Failed to read file: " + id.filePath);
						}
						logger.info("Experiment is finished.");
						NMRLog.info("Experiment is finished.");
					} else {
						logger.info("Experiment is failed.");
						throw new ErrorException("Experiment is failed.");
					}
					break;
				} else if (Py4jUtil.isStopped()) {
					this.aa();
					logger.info("Experiment is stopped.");
					NMRLog.info("Experiment is stopped.");					
					throw new StopException("Experiment is stopped.");
				} else {
					Thread.sleep(300);
				}
			}
		} else {
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			throw new ErrorException(Messages.ExpCommand_No_Active_Workspace);
		}
	}

	/**
	 * Submits type 2, for which prepareExp empties the array parameter in both sets. Unlike go it
	 * requires status exactly 1.
	 */
	@WrapToScript
	public void gs() {
		logger.debug("ExpCommand.gs");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			return;
		}
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					checkAndSubmitExp(id, 2, 0, true);
					// The editor view is opened after the submit attempt on the same UI-thread
					// run, whatever that attempt's outcome.
					if (!GsEditer.getInstance().OpenGsEditer()) {
						logger.error("Failed to open gs editer view.");
						NMRLog.error(Messages.GsEditer_Error_Failed_Open_GsEditer_View);
					}
				}
			});
		}
	}

	/**
	 * Like go but with option 1. prepareExp then sets referred to "true" and skips the
	 * autoCalibrate call.
	 */
	@WrapToScript
	public void gk() throws Exception {
		logger.debug("ExpCommand.gk");
		if (NmrGlobal.getInstance().getSysStatus() != 1
				&& NmrGlobal.getInstance().getSysStatus() != 12) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
			throw new ErrorException(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
		}
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					checkAndSubmitExp(id, 0, 1, true);
				}
			});
		} else {
			logger.error("No active workspace!");
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			throw new ErrorException(Messages.ExpCommand_No_Active_Workspace);
		}
	}

	/**
	 * Asks the expctrl service to cancel the current experiment. It returns quietly when the
	 * service is not registered, and a refused cancel is only logged.
	 */
	@WrapToScript
	public void aa() {
		logger.debug("ExpCommand.aa");
		checkExpCtrlService();
		if (expCtrlService == null) {
			// not start expctrl programme
			return;
		}
		// The reference is released after the call whether or not the cancel succeeded.
		if (!expCtrlService.cancelExperiment()) {
			logger.error("Failed to cancel experiment.");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Cancel_Exp);
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * Same as aa but cancels every experiment through cancelAllExperiment; the python stop paths
	 * of autoGain4python use this one.
	 */
	@WrapToScript
	public void aaa() {
		logger.debug("ExpCommand.aaa");
		checkExpCtrlService();
		if (expCtrlService == null) {
			// not start expctrl programme
			return;
		}
		if (!expCtrlService.cancelAllExperiment()) {
			logger.error("failed to cancel all experiment");
			NMRLog.error(Messages.ExpCommand_error_cancelAllExp_failed);
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * Only looks up the service and releases it again; nothing is sent to the expctrl program.
	 */
	public void suspend() {
		logger.debug("ExpCommand.suspend");
		checkExpCtrlService();
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * Resumes acquisition into the active workspace. It finds the last trace that holds data,
	 * sends the existing FID to the expctrl program, then submits a type 0 experiment whose
	 * startScanNo continues after the acquired data. Unlike submit, no prepareExp runs, so the
	 * file's current status parameters and sequence are sent unchanged.
	 */
	@WrapToScript
	public void goon() {
		logger.debug("ExpCommand.goon");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			return;
		}
		// Permission is checked directly here, since goon does not go through checkAndSubmitExp.
		if (!UserPermissionsUtil.hasPermissions("Acquiring")) {
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			return;
		}
		// goon command need to know the latest scanNO and traceNo
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			logger.error("No active workspaces!");
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			return;
		}
		int startScanNo = 0;
		// The active ID always belongs to an open dataset here, which is cast to WorkSpace.
		WorkSpace wks = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(id);
		// get acqu status parameters
		Parameter cs = wks.getParameter(ParaStatus.STATUS, ParaType.ACQU, "cs");
		Parameter array = wks.getParameter(ParaStatus.STATUS, ParaType.ACQU, "array");
		if (cs == null || array == null) {
			logger.error("Failed to get parameter cs, array");
			NMRLog.error("Failed to get parameter cs, array");
			return;
		}
		// cs is read as the current scan number; zero or less means no scan has been recorded, so
		// go must be used instead.
		int currScanNo = (Integer) cs.getValue();
		String arrayValue = (String) array.getValue();
		if (currScanNo <= 0) {
			// need to set cs
			logger.error("Please use command go instead of goon because of cs <= 0");
			NMRLog.error("Please use command go instead of goon because of cs <= 0");
			return;
		}
		FidData fidData = wks.getFidData();
		if (fidData == null) {
			logger.error("Failed to get fid data.");
			NMRLog.error("Failed to get fid data.");
			return;
		}
		// find the first trace with all zero data
		int traceNo4AllZero = -1;
		// A trace counts as empty when every real point has magnitude at most 1e-6; imaginary data
		// is not examined. Example: traces 0 and 1 hold data and trace 2 is empty, so
		// traceNo4AllZero is 2 and the last filled trace becomes 1.
		for (int i = 0; i < fidData.getTraceNum(); i++) {
			boolean isAllZero = true;
			int np = fidData.getTrace(i).getRealData().length;
			for (int j = 0; j < np; j++) {
				if (Math.abs(fidData.getTrace(i).getRealData()[j]) > 1e-6) {
					isAllZero = false;
					break;
				}
			}
			if (isAllZero) {
				traceNo4AllZero = i;
				break;
			}
		}
		if (traceNo4AllZero == 0) {
			// the fid data is not acquired, need to use go instead of goon
			NMRLog.info("FID data is not acquired, please use command go instead");
			return;
		}
		// When no trace is empty, the loop leaves -1, which gives -2 here and is then mapped to
		// the last trace index.
		int traceNo = traceNo4AllZero - 1;
		if (traceNo < 0) {
			traceNo = fidData.getTraceNum() - 1;
		}

		// get parameters
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> statusParaMap = wks
				.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParaMap();
		// convert to consoleComm parameters
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> paraMap = new LinkedHashMap<>();
		// Converts each core status parameter into the consolecomm parameter of the same value
		// type so that ParaCalculator can read it. List values keep their list form, and types
		// other than string, integer, long and real are dropped from paraMap.
		for (String key : statusParaMap.keySet()) {
			com.solrotra.nmr.core.datacenter.parameter.Parameter statusParam = statusParaMap.get(key);
			Map<String, String> attributes = statusParam.getAttributes();
			// Attributes are copied into a fresh LinkedHashMap, which keeps their order and
			// separates them from the workspace's map.
			LinkedHashMap<String, String> attributes_new = new LinkedHashMap<String, String>();
			attributes_new.putAll(attributes);
			String type = statusParam.getType().toString();
			Object o = null;
			if (type.equals(ParaValueType.STRING.toString())) {
				if(statusParam.getValue() instanceof List){
					o = new ParameterString(key, (List)statusParam.getValue(), attributes_new, null, null);
				}else{
					o = new ParameterString(key, (String) statusParam.getValue(), attributes_new, null, null);
				}
			} else if (type.equals(ParaValueType.INTEGER.toString())) {
				if(statusParam.getValue() instanceof List){
					o = new ParameterInt(key, (List)statusParam.getValue(), attributes_new, null, null);
				}else{
					o = new ParameterInt(key, (Integer) statusParam.getValue(), attributes_new, null, null);
				}
			} else if (type.equals(ParaValueType.LONG.toString())) {
				if(statusParam.getValue() instanceof List){
					o = new ParameterLong(key, (List)statusParam.getValue(), attributes_new, null, null);
				}else{
					o = new ParameterLong(key, (Long) statusParam.getValue(), attributes_new, null, null);
				}
			} else if (type.equals(ParaValueType.REAL.toString())) {
				if(statusParam.getValue() instanceof List){
					o = new ParameterDouble(key, (List)statusParam.getValue(), attributes_new, null, null);
				}else{
					o = new ParameterDouble(key, (Double) statusParam.getValue(), attributes_new, null, null);
				}
			}
			if (o != null) {
				paraMap.put(key, (com.solrotra.nmr.consolecomm.parameter.Parameter) o);
			}
		}
		// These zero arrays are what sendUIFid receives for arrayed 1D and for nD data; only the
		// unarrayed 1D case replaces them with trace 0's own data.
		float[] realData = new float[fidData.getPointNum()];
		float[] imagData = new float[fidData.getPointNum()];
		ParaCalculator calculator = new ParaCalculator();
		// Unarrayed 1D data uses trace 0 and resumes at scan cs - 1, clamped at 0; for example cs
		// 8 gives startScanNo 7. Arrayed 1D and nD data ask ParaCalculator for the scan number
		// that matches the last filled trace.
		if (wks.getDimension() == Dimension.DIM_1) {
			// 1d
			if (arrayValue.isEmpty()) {
				traceNo = 0;
				startScanNo = currScanNo - 1;
				startScanNo = (startScanNo >= 0) ? startScanNo : 0;
				realData = fidData.getTrace(traceNo).getRealData();
				imagData = fidData.getTrace(traceNo).getImagData();
			} else {
				// get last trace related scanno
				startScanNo = calculator.getScanNo4FidTraceNo(paraMap, traceNo);
			}
		} else {
			// nd
			startScanNo = calculator.getScanNo4FidTraceNo(paraMap, traceNo);
		}
		checkExpCtrlService();
		if (expCtrlService == null) {
			// not start expctrl programme
			logger.error("expCtrlService is null");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			return;
		}
		// Sends the trace index, total trace count, file path and FID arrays to the expctrl
		// program before submitting; if this fails, nothing is submitted.
		if (!expCtrlService.sendUIFid(0, 0, traceNo, fidData.getTraceNum(), id.filePath, realData, imagData, true)) {
			logger.error("failed to send fid data to expctrl programme");
			Activator.getOsgiContext().ungetService(serviceRef);
			return;
		}
		// Pauses 300 ms between sending the FID and submitting the experiment.
		try {
			Thread.sleep(3 * 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NMRLog.info("The experiment will start from scan " + startScanNo);
		List<ExpInfoParam> listExpInfo = new LinkedList<ExpInfoParam>();
		ExpInfoParam expinfo = new ExpInfoParam();
		// Type 0 and mode 0 as in go, but with the computed startScanNo. No shapes are attached
		// and no slot is set.
		expinfo.expType = 0;
		expinfo.nmrFilePath = id.filePath;
		expinfo.inFilePath = id.treePath;
		expinfo.estimateTime = -1;
		expinfo.startScanNo = startScanNo;
		expinfo.expMode = 0;
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquStatusParams = ExpmanagerUtil
				.getParameters(expinfo.nmrFilePath, expinfo.inFilePath, ParaType.ACQU, ParaStatus.STATUS);
		if (acquStatusParams == null || !acquStatusParams.containsKey("pulseseq")) {
			logger.error("parameter pulseseq is not in the workspace");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			Activator.getOsgiContext().ungetService(serviceRef);
			return;
		}
		String psName = acquStatusParams.get("pulseseq").getStringValue();
		String paras = ExpmanagerUtil.getAcquParas(expinfo.nmrFilePath, expinfo.inFilePath, ParaStatus.STATUS);
		String pulSeq = ExpmanagerUtil.getPulSeq(expinfo.nmrFilePath, expinfo.inFilePath, psName, ParaStatus.STATUS);
		if (paras.isEmpty() || pulSeq.isEmpty()) {
			logger.error("parameter or pulse sequence is empty");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			Activator.getOsgiContext().ungetService(serviceRef);
			return;
		}
		expinfo.pulseSeq = pulSeq;
		expinfo.parameters = paras;
		listExpInfo.add(expinfo);
		// A failed submitExp is only logged; the reference is released on both outcomes.
		if (!expCtrlService.submitExp(listExpInfo)) {
			logger.error("failed to submit experiment.");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * Starts an auto gain run on the active workspace's file and tree path with mode 0 and no
	 * script. It requires status 1, and any exception is only logged.
	 */
	@WrapToScript
	public void again() {
		logger.debug("ExpCommand.again");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			return;
		}
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			logger.error("No active workspaces!");
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			return;
		}
		try {
			this.autogain(id.filePath, id.treePath, 0, false);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Regroups the active workspace's FID so that every trace holds np points. It joins all traces
	 * end to end, cuts the result into np-sized pieces, stores them back and writes the FID into
	 * the file. The inherited checks run first, and each one ends the command when it fails.
	 */
	@WrapToScript
	public void regfid() {
		logger.debug("ExpCommand.regfid start");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			return;
		}
		if (!verifyFileLock()) {
			return;
		}
		if (!hasFidData()) {
			return;
		}
		if (!isValidState()) {
			return;
		}
		if (!verifyPermission("Acquiring")) {
			return;
		}

		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();

		FidData fidData = wks.getFidData();
		List<Trace> traceList = fidData.getTraceList();
		if (traceList == null || traceList.isEmpty()) {
			logger.error("No trace data");
			NMRLog.error("No trace data");
			return;
		}
		Parameter npParam = wks.getParameter(ParaStatus.STATUS, ParaType.ACQU, "np");
		if (npParam == null) {
			logger.error("Parameter 'np' does not exist");
			NMRLog.error("Parameter 'np' does not exist");
			return;
		}

		// np: number of real or imaginary points per fid trace
		int np = Integer.parseInt(String.valueOf(npParam.getValue()));
		// Total number of real points over all traces, which is the length of the joined arrays.
		int fidTotalSize = 0;
		for (Trace trace : traceList) {
			fidTotalSize = fidTotalSize + trace.getRealData().length;
		}
		// The total must be an exact multiple of np. Example: 4 traces of 512 points with np 1024
		// give 2048 points, which becomes 2 traces.
		if (fidTotalSize % np != 0) {
			logger.error("Fid points are incorrect");
			NMRLog.error("Fid points are incorrect");
			return;
		}
		// When np1 exists, it must equal the new trace count; in the example above np1 must be 2.
		Parameter np1Param = wks.getParameter(ParaStatus.STATUS, ParaType.ACQU, "np1");
		if (np1Param != null) {
			int np1 = Integer.parseInt(String.valueOf(np1Param.getValue()));
			if (np1 != fidTotalSize / np) {
				logger.error("Fid points are incorrect");
				NMRLog.error("Fid points are incorrect");
				return;
			}

		}

		float[] combined_real = new float[fidTotalSize];
		float[] combined_imag = new float[fidTotalSize];
		int currentIndex = 0;

		// Imaginary data is copied with its own length, but the offset moves by the real length,
		// so each trace is expected to have equal real and imaginary lengths.
		for (Trace trace : traceList) {
			System.arraycopy(trace.getRealData(), 0, combined_real, currentIndex, trace.getRealData().length);
			System.arraycopy(trace.getImagData(), 0, combined_imag, currentIndex, trace.getImagData().length);
			currentIndex = currentIndex + trace.getRealData().length;
		}

		int traceNum = fidTotalSize / np;
		List<Trace> newTraceList = new ArrayList<Trace>(traceNum);
		// With a single resulting trace, the joined arrays are used as they are instead of being
		// copied again.
		if(traceNum!=1){
			for (int i = 0; i < traceNum; i++) {
				float[] newRealData = new float[np];
				float[] newImagData = new float[np];
	
				int startIndex = i * np;
				System.arraycopy(combined_real, startIndex, newRealData, 0, np);
				System.arraycopy(combined_imag, startIndex, newImagData, 0, np);
	
				Trace trace = new Trace(newRealData, newImagData);
				newTraceList.add(trace);
			}
		}else{
			Trace trace = new Trace(combined_real, combined_imag);
			newTraceList.add(trace);
		}
		// The regrouped traces replace the old ones in memory before the file write, so they stay
		// in place even if the write fails.
		fidData.setTraces(newTraceList);
		updateFidSpecShow(false, true);
		try {
			NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
			String filePath = id.filePath;
			// The FID is written under the tree path plus the FID name, such as "/fid". A write
			// failure is reported to the user.
			String treePath = id.treePath + "/" + fidData.getName();

			WnmrOut wnmrOut = new WnmrOut();
			wnmrOut.writeFidSpectrumDataInNmrFile(new File(filePath), treePath, fidData, false);
		} catch (HDFException e) {
			e.printStackTrace();
			logger.error("Failed to write fid data to nmr file.");
			NMRLog.error("Failed to write fid data to nmr file.");
		}
		logger.debug("ExpCommand.regfid end");
	}

	/**
	 * Uses a default wait of 300 polls, each about one second apart.
	 */
	public void autogain4python(String nmrfilePath) throws Exception {
		this.autogain4python(nmrfilePath, 300);
	}

	/**
	 * Delegates to autoGain4python; the two methods differ only in the case of one letter in their
	 * names.
	 */
	public void autogain4python(String nmrfilePath, int waitTime) throws Exception {
		this.autoGain4python(nmrfilePath, waitTime);
	}

	/**
	 * Submits auto gain for the file, then polls once a second until this run finishes, the python
	 * side stops, or waitTime polls have passed. Example: waitTime 300 allows roughly 300 seconds
	 * before the timeout ErrorException.
	 */
	public void autoGain4python(String nmrfilePath, int waitTime) throws Exception {
		try{
		// An empty in-file path is passed, and the completion check below compares the current
		// acquisition path against nmrfilePath followed by " autoGainExp".
		this.autogain(nmrfilePath, "", 0, false);
		while (waitTime > 0) {
			waitTime--;
			logger.debug("timeout :" + waitTime + " ; current acqu path :"
					+ ExpAcquManage.getInstance().getCurrAcquPath() + "; nmrfilepath:" + nmrfilePath
					+ ", infilepath : autoGainExp|/ autoGainExp");
			if (ExpAcquManage.getInstance().isExpFinished()) {
				// The finished flag alone is not enough; the path check ties it to this file's
				// auto gain run.
				if (ExpAcquManage.getInstance().getCurrAcquPath().equals(nmrfilePath + " autoGainExp")) {
					logger.info("experiment finished!");
					UILogs.info("Auto gain is finished!");
					return;
				}
			}
			if (Py4jUtil.isStopped()) {
				logger.info("Python command again is stopped.");
				(new ExpCommand()).aaa();
				throw new ErrorException("Python command again is stopped.");
			}
			Thread.sleep(1000);
		}
		// Reached only when the loop ran out, so waitTime is at most 0 here and the timeout error
		// always follows.
		if (waitTime <= 0) {
			logger.debug("Timeout for waiting auto gain experiment finished!");
			NMRLog.debug("Timeout for waiting auto gain experiment finished!");
			throw new ErrorException("Timeout for waiting auto gain experiment finished!");
		}
		}catch(Exception e){
			// Logs the message and rethrows, keeping the original exception type for the python
			// caller.
			logger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds a type 3 experiment from the active acquisition parameters and sequence, not the
	 * status ones, without running prepareExp. Every failure after a service is found logs an
	 * error, releases the reference and throws ErrorException.
	 */
	@Override
	public void autogain(String nmrfilePath, String inFilePath, int expMode, boolean isExecuteScript)
			throws Exception {
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("expCtrlService is null");
			NMRLog.error(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
			throw new ErrorException(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
		}
		logger.debug("ExpCommand.again");
		List<ExpInfoParam> listExpInfo = new LinkedList<ExpInfoParam>();
		ExpInfoParam expinfo = new ExpInfoParam();
		expinfo.expType = 3;
		expinfo.nmrFilePath = nmrfilePath;
		expinfo.inFilePath = inFilePath;
		expinfo.estimateTime = -1;
		expinfo.startScanNo = 0;
		expinfo.expMode = expMode;
		expinfo.isExecuteScript = isExecuteScript;
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquActiveParams = ExpmanagerUtil
				.getParameters(expinfo.nmrFilePath, expinfo.inFilePath, ParaType.ACQU, ParaStatus.ACTIVE);
		if (acquActiveParams == null || !acquActiveParams.containsKey("pulseseq")) {
			logger.error("parameter pulseseq is not in the workspace");
			NMRLog.error(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
			Activator.getOsgiContext().ungetService(serviceRef);
			throw new ErrorException(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
		}
		String psName = acquActiveParams.get("pulseseq").getStringValue();
		String paras = ExpmanagerUtil.getAcquParas(expinfo.nmrFilePath, expinfo.inFilePath, ParaStatus.ACTIVE);
		String pulSeq = ExpmanagerUtil.getPulSeq(expinfo.nmrFilePath, expinfo.inFilePath, psName, ParaStatus.ACTIVE);
		if (paras.isEmpty() || pulSeq.isEmpty()) {
			logger.error("parameter or pulse sequence is empty");
			NMRLog.error(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
			Activator.getOsgiContext().ungetService(serviceRef);
			throw new ErrorException(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
		}
		expinfo.pulseSeq = pulSeq;
		expinfo.parameters = paras;
		WnmrIn wnmrin = new WnmrIn();
		WnmrOut wnmrout = new WnmrOut();
		String shapeText = "";
		Map<String, String> mapShapes = new LinkedHashMap<>();
		try {
			// Shapes the active sequence needs are saved into the file first. When the dataset is
			// not open, a temporary WorkSpace is built from the file's acqupara and procpara
			// groups, each used as both the active and the status set.
			if (pulSeq != null && !pulSeq.isEmpty()) {
				WorkSpace wks = null;
				NmrDataSet dataset = NmrDataCenter.getInstance()
						.getNmrDataSet(new NmrDataID(expinfo.nmrFilePath, inFilePath));
				if (dataset == null) {
					ParameterSet acquActParam = wnmrin.readParamSetInNmrFile(new File(expinfo.nmrFilePath),
							"acqupara", NmrUser.nmrfilePasswd, false);
					ParameterSet procActParam = wnmrin.readParamSetInNmrFile(new File(expinfo.nmrFilePath),
							"procpara", NmrUser.nmrfilePasswd, false);
					wks = new WorkSpace("", acquActParam, acquActParam, procActParam, procActParam);
				} else {
					wks = (WorkSpace) dataset;
				}

				ParameterManager.saveWksShapes(expinfo.nmrFilePath, wks, pulSeq);
			}
			// Members of the group at inFilePath + "shape" are read into mapShapes; the shape text
			// actually sent comes from getShapesText below.
			List<String> activeShapes = wnmrin.getAllGroupMembers(expinfo.nmrFilePath, inFilePath + "shape");
			if (activeShapes != null) {
				for (int i = 0; i < activeShapes.size(); i++) {
					String shapeName = activeShapes.get(i);
					String shapeTxt = wnmrin.readShapeInNmrFile(new File(expinfo.nmrFilePath), ParaStatus.ACTIVE,
							shapeName, NmrUser.nmrfilePasswd, false);
					mapShapes.put(shapeName, shapeTxt);
				}
			}
			shapeText = ExpmanagerUtil.getShapesText(expinfo.nmrFilePath, expinfo.inFilePath, ParaStatus.ACTIVE);
			expinfo.shapes = shapeText;
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Automatic calculation of gain failed.");
			NMRLog.error(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
			Activator.getOsgiContext().ungetService(serviceRef);
			throw new ErrorException(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
		}
		listExpInfo.add(expinfo);
		if (!expCtrlService.submitExp(listExpInfo)) {
			logger.error("failed to submit auto gain experiment.");
			NMRLog.error(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
			Activator.getOsgiContext().ungetService(serviceRef);
			throw new ErrorException(Messages.ExpCommand_Error_Failed_AutoGain_Exp);
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * Runs a type 16 mapper experiment on mapper.nmr in the mapper folder. It prepares the file,
	 * replaces its FID with pointNum zero traces of np points, and sends a MapperExpInfoParam
	 * carrying the axial positions and the per-circle values. It returns true once sendMapperExp
	 * has been called.
	 */
	public boolean submitMapperExp(int subType, boolean initial, int pointNum, double initalAxialPos,
			double startAxialPos, double endAxialPos, int code4OneCirle, double zDistance4OneCircle) {
		File mapperFile = new File(SystemPathManager.getMapperPath(), "mapper.nmr");
		if (!mapperFile.exists()) {
			// mapper.nmr file does not exist
			logger.error("failed to get mapper.nmr file");
			return false;
		}
		// Backslashes become forward slashes before the path is used as a dataset key and as a
		// file path.
		String mapperFilePath = mapperFile.getAbsolutePath().replace("\\", "/");
		String inPath = "/";
		// prepareExp refuses the file if it is already queued, because only type 11 is exempt from
		// that check.
		if (!prepareExp(mapperFilePath, inPath, 16, 0)) {
			logger.error("Failed to prepare mapper experiment.");
			return false;
		}
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquStatusParams = ExpmanagerUtil
				.getParameters(mapperFilePath, inPath, ParaType.ACQU, ParaStatus.STATUS);
		if (acquStatusParams == null || !acquStatusParams.containsKey("pulseseq")) {
			logger.error("parameter pulseseq is not in the workspace");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			return false;
		}
		String psName = acquStatusParams.get("pulseseq").getStringValue();
		String paras = ExpmanagerUtil.getAcquParas(mapperFilePath, inPath, ParaStatus.STATUS);
		String pulSeq = ExpmanagerUtil.getPulSeq(mapperFilePath, inPath, psName, ParaStatus.STATUS);
		 
		if (paras.isEmpty() || pulSeq.isEmpty()) {
			logger.error("parameter or pulse sequence is empty");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			return false;
		}
		// np must exist because it sets the length of every mapper trace.
		if (!acquStatusParams.containsKey("np")) {
			logger.error("np is not contained in acquisition parametrs.");
			return false;
		}

		// need to prepare fid data for mapper experiment
		try {
			int acquPoint = acquStatusParams.get("np").getIntValue();
			int traceNum = pointNum;
			logger.debug("trace number " + traceNum);
			FidData fidData = new FidData();
			// Example: pointNum 20 and np 1024 give 20 zero traces of 1024 real and 1024 imaginary
			// values, written over the FID that prepareExp created.
			for (int i = 0; i < traceNum; i++) {
			
				fidData.addTrace(new float[ acquPoint ],
						new float[ acquPoint  ]);
			}
			// The open workspace, if any, gets the same FidData object that is written to inPath +
			// "/fid".
			NmrDataSet dataSet = NmrDataCenter.getInstance()
					.getNmrDataSet(new NmrDataID(mapperFilePath, inPath));
			if (dataSet != null && dataSet instanceof WorkSpace) {
				((WorkSpace) dataSet).setFidData(fidData);
			}
			WnmrOut out = new WnmrOut();
			File nmrFile = new File(mapperFilePath);
			out.writeFidSpectrumDataInNmrFile(nmrFile, inPath + "/fid", fidData, false);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("failed to prepare fid data for mapper experiment");
			return false;
		}

		MapperExpInfoParam mapperParam = new MapperExpInfoParam();
		mapperParam.subtype = subType;
		mapperParam.initial = initial;
		mapperParam.pointnum = pointNum;
		mapperParam.initalAxialPos = initalAxialPos;
		mapperParam.startAxialPos = startAxialPos;
		mapperParam.endAxialPos = endAxialPos;
		mapperParam.code4OneCirle = code4OneCirle;
		mapperParam.zDistance4OneCircle = zDistance4OneCircle;
		mapperParam.expType = 16;
		mapperParam.expMode = 0;
		mapperParam.nmrFilePath = mapperFilePath;
		mapperParam.inFilePath = inPath;
		mapperParam.estimateTime = -1;
		mapperParam.isExecuteScript = false;
		// User "admin", slot -1, empty shapes and no script are fixed for mapper runs.
		mapperParam.user = "admin";
		mapperParam.slot = -1;
		mapperParam.shapes = "";
		mapperParam.parameters = paras;
		mapperParam.pulseSeq = pulSeq;
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("expCtrlService is null");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
			return false;
		}
		expCtrlService.sendMapperExp(mapperParam);

		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}

	/**
	 * Refreshes serviceRef and expCtrlService from the OSGi registry. Each successful getService
	 * adds a use that the caller must release with ungetService. When the bundle context is null,
	 * both fields keep whatever the previous call left in them.
	 */
	private void checkExpCtrlService() {
		if (Activator.getOsgiContext() == null)
			return;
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

	/**
	 * Writes clones of the given parameters as a new ParameterSet at inFilePath + "/" + name,
	 * where the name comes from getParaFileName for the type and status. It returns false on an
	 * empty name or any exception, and otherwise returns the writer's result.
	 */
	private boolean saveParameters(String nmrFilePath, String inFilePath,
			Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> params, ParaType paraType,
			ParaStatus paraStatus) {
		WnmrOut wnmrOut = new WnmrOut();
		File nmrFile = new File(nmrFilePath);
		String paraFileName = ExpmanagerUtil.getParaFileName(paraType, paraStatus);
		if (paraFileName.isEmpty()) {
			logger.error("The file name of parameter is empty.");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Save_Params);
			return false;
		}
		String paraFilePath = inFilePath + "/" + paraFileName;
		ParameterSet paraSet = new ParameterSet(paraFileName);
		try {
			for (String paraName : params.keySet()) {
				// Cloning keeps the workspace's own parameter objects out of the set handed to the
				// writer.
				com.solrotra.nmr.core.datacenter.parameter.Parameter param = params.get(paraName).clone();
				paraSet.addParameter(param);
			}
			return wnmrOut.writeParameterSetInNmrFile(nmrFile, paraFilePath, paraSet, true);
		} catch (Exception e) {
			logger.error("failed to save parameters from " + nmrFilePath + "|" + inFilePath);
			NMRLog.error(Messages.ExpCommand_Error_Failed_Save_Params);
			return false;
		}
	}

	/**
	 * Writes the sequence text at inFilePath + "/statusps" for STATUS and at inFilePath +
	 * "/activeps" for any other status; an HDF error returns false.
	 */
	private boolean savePulSeq(String nmrFilePath, String inFilePath, String psText, ParaStatus psStatus) {
		File nmrFile = new File(nmrFilePath);

		WnmrOut wnmrOut = new WnmrOut();
		String type = "activeps";
		if (psStatus == ParaStatus.STATUS)
			type = "statusps";
		try {
			return wnmrOut.writePSInNmrFile(nmrFile, inFilePath + "/" + type, psText, true);
		} catch (HDFException e) {
			logger.error("failed to save pulse sequence to " + nmrFilePath + "|" + inFilePath);
			return false;
		}

	}

	/**
	 * Rejects a two-dimensional sequence that has a single transmit channel while nuc and nuc1
	 * differ, and also rejects a 2D sequence that lacks either parameter. Sequences of any other
	 * dimension pass at once, and any load or calculation failure returns false. The sequence
	 * service reference is released on every path.
	 */
	private boolean checkForHomo2DExp(String paraText, String psText) {
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return false;
		}

		// getPsInstance returns the service reference at index 0 and the IPulseSeq object at index
		// 1.
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(psText)) {
			NmrLog4j.log().error("Failed to load pulse sequence!");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		int dim = pulSeq.getDimension();
		if (dim != 2) {
			// not 2D experiment, no need to check
			PulSeqFactory.getInstance().ungetService(ref);
			return true;
		}
		AcquPara acquPara = new AcquPara();
		if (!acquPara.loadAcquParas(paraText)) {
			logger.error("failed to load acuisition parameter text!");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		PsPhaseTable phaseTable = pulSeq.getPhaseTable();
		if (phaseTable == null) {

			logger.error("failed to get phase table from pulse sequence");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		// put pulse sequence parameters into acquPara.
		acquPara.getParas().putAll(phaseTable.getPhaseMap());
		// get single parameters for this array status
		ParaCalculator paraCal = new ParaCalculator();
		// Values are resolved for scan number 0 only, and the transmit channel list is taken from
		// that result.
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> singleParas = paraCal.getParaValuesByScanNo(
				acquPara.getParas(), phaseTable.getPhaseMap(), 0);
		if (singleParas == null) {
			logger.error("failed to calculate single parameters.");
			NMRLog.error(Messages.ExpCommand_Failed_Calculate_Single_Params);
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		// Both nuc and nuc1 must exist for any 2D sequence, but they only have to match when
		// exactly one transmit channel is used.
		List<Integer> listChans = pulSeq.getTransmChannel(singleParas);
		if (singleParas.containsKey("nuc") && singleParas.containsKey("nuc1")) {
			String nuc = singleParas.get("nuc").getStringValue();
			String nuc1 = singleParas.get("nuc1").getStringValue();

			if (listChans.size() == 1) {

				if (!nuc.equals(nuc1)) {
					logger.error("Unequal parameters: nuc, nuc1");
					NMRLog.error(Messages.ExpCommand_Unequal_Params + "nuc, nuc1");
					PulSeqFactory.getInstance().ungetService(ref);
					return false;
				}
			}
		} else {
			logger.error("failed to get parameter nuc, nuc1");
			NMRLog.error(Messages.ExpCommand_Failed_Get_Params + "nuc, nuc1");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}

		PulSeqFactory.getInstance().ungetService(ref);
		return true;
	}

	/**
	 * Estimates the total experiment time as one scan's sequence time multiplied by the total scan
	 * count. It returns -1 when loading, conversion or scan counting fails, or when either factor
	 * is not positive.
	 */
	@Override
	public long getPulseqTime(String paraText, String psText) {
		logger.debug(paraText);
		AcquPara acquPara = new AcquPara();
		if (!acquPara.loadAcquParas(paraText)) {
			logger.error("failed to load acuisition parameter text!");
			return -1;
		}
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return -1;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(psText)) {
			logger.error("failed to load pulse sequence");
			PulSeqFactory.getInstance().ungetService(ref);
			return -1;
		}
		PsPhaseTable phaseTable = pulSeq.getPhaseTable();
		if (phaseTable == null) {
			logger.error("failed to get phase table from pulse sequence");
			PulSeqFactory.getInstance().ungetService(ref);
			return -1;
		}
		// put pulse sequence parameters into acquPara.
		acquPara.getParas().putAll(phaseTable.getPhaseMap());
		// get single parameters for this array status
		ParaCalculator paraCal = new ParaCalculator();
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> singleParas = paraCal.getParaValuesByScanNo(
				acquPara.getParas(), phaseTable.getPhaseMap(), 0);
		if (singleParas == null) {
			logger.error("failed to calculate single parameters.");
			NMRLog.error(Messages.ExpCommand_Failed_Calculate_Single_Params);
			PulSeqFactory.getInstance().ungetService(ref);
			return -1;
		}
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> definedParams = pulSeq.getPsDefineParams();
		Map<Integer, List<InterfaceElem>> seqElemsOnEMC = new LinkedHashMap<>();
		Map<Integer, Long> comPulseUnitTimeMap = new LinkedHashMap<>();
		PulSeqInfo pulseqInfo = new PulSeqInfo();
		StringBuffer errorMsg = new StringBuffer();
		// Conversion fills seqElemsOnEMC, comPulseUnitTimeMap and pulseqInfo, and writes its error
		// text into errorMsg, which is logged when it fails.
		if (!pulSeq.convertPulSeq(singleParas, acquPara.getParas(), definedParams, 0, seqElemsOnEMC, null,
				comPulseUnitTimeMap, pulseqInfo, errorMsg)) {
			logger.error("failed to convert pulse sequence");
			NMRLog.error(errorMsg.toString());
			NMRLog.error(Messages.ExpCommand_Failed_Convert_PulseSeq);
			PulSeqFactory.getInstance().ungetService(ref);
			return -1;
		}
		// psTime is scaled by 1e-6 and then rounded half up; for example, about 2,600,000 becomes
		// 3, while anything under 500,000 rounds to 0 and makes the method return -1.
		String oneScanTimeStr = String.valueOf(pulseqInfo.psTime * 0.000001); // unit
																				// is
																				// us
		BigDecimal oneScanTimeBig = new BigDecimal(oneScanTimeStr).setScale(0, BigDecimal.ROUND_HALF_UP);
		long oneScanTime = oneScanTimeBig.longValue();
		logger.debug("oneScanTime=" + oneScanTime);
		int totalScanNum = paraCal.getTotalScanNum(acquPara.getParas());
		if (oneScanTime <= 0 || totalScanNum <= 0) {
			logger.error("failed to calculate oneScanTime: " + oneScanTime + " or totalScanNum: " + totalScanNum);
			PulSeqFactory.getInstance().ungetService(ref);
			return -1;
		}
		PulSeqFactory.getInstance().ungetService(ref);
		// Example: one scan of 3 units and 16 total scans gives 48; time() divides this value by
		// 1000 and treats the result as seconds.
		return oneScanTime * totalScanNum;
	}

	/**
	 * Converts the sequence with the status parameters to learn how many points each receiver
	 * group acquires. It then records receiver routings, creates missing per-channel processing
	 * sets, and writes zero-filled FID data sized for the sequence's dimension. Finally it
	 * rewrites the file's log entry; returning false stops prepareExp.
	 */
	private boolean reconstructFid(String nmrFilePath, String inFilePath, String paraText, String psText,
			String userName) {
		logger.debug(paraText);
		AcquPara acquPara = new AcquPara();
		if (!acquPara.loadAcquParas(paraText)) {
			logger.error("failed to load acuisition parameter text!");
			return false;
		}
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return false;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(psText)) {
			logger.error("failed to load pulse sequence");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		PsPhaseTable phaseTable = pulSeq.getPhaseTable();
		if (phaseTable == null) {
			logger.error("failed to get phase table from pulse sequence");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		// put pulse sequence parameters into acquPara.
		acquPara.getParas().putAll(phaseTable.getPhaseMap());
		// get single parameters for this array status
		ParaCalculator paraCal = new ParaCalculator();
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> singleParas = paraCal.getParaValuesByScanNo(
				acquPara.getParas(), phaseTable.getPhaseMap(), 0);
		if (singleParas == null) {
			logger.error("failed to calculate single parameters.");
			NMRLog.error(Messages.ExpCommand_Failed_Calculate_Single_Params);
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> definedParams = pulSeq.getPsDefineParams();
		Map<Integer, List<InterfaceElem>> seqElemsOnEMC = new LinkedHashMap<>();
		Map<Integer, Long> comPulseUnitTimeMap = new LinkedHashMap<>();
		PulSeqInfo pulseqInfo = new PulSeqInfo();
		StringBuffer errorMsg = new StringBuffer();
		if (!pulSeq.convertPulSeq(singleParas, acquPara.getParas(), definedParams, 0, seqElemsOnEMC, null,
				comPulseUnitTimeMap, pulseqInfo, errorMsg)) {
			logger.error("failed to convert pulse sequence");
			NMRLog.error(errorMsg.toString());
			NMRLog.error(Messages.ExpCommand_Failed_Convert_PulseSeq);
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		// Both the element map and the receiver phase map must be non-empty to go on.
		if (seqElemsOnEMC.isEmpty() || pulseqInfo.recvPhaseMap.isEmpty()) {
			logger.error("Failed to convert pulse sequence, because seqElemsOnEMC or receiver phase map is empty.");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}
		WnmrOut out = new WnmrOut();
		File nmrFile = new File(nmrFilePath);

		// write routings
		Map<Integer, Integer> recvnoChannelRelations = new LinkedHashMap<Integer, Integer>();
		List<Integer> listXmtrFns = pulSeq.getTransmChannel(singleParas);
		List<Integer> listRecvFns = pulSeq.getRecvChannel();
		// The sequence service is released once the channel lists are taken; the same pulSeq
		// object is still asked for its dimension further down.
		PulSeqFactory.getInstance().ungetService(ref);
		// Receiver channels are sorted so that routing numbers are assigned in ascending channel
		// order.
		listRecvFns.sort(Comparator.naturalOrder());
		RoutingsManager routings = new RoutingsManager();
		// Maps each receiver number from RoutingsManager to its channel number fn.
		for (int j = 0; j < listRecvFns.size(); j++) {
			int recvNo = routings.getRecvNoByFn(listRecvFns.get(j), listXmtrFns, listRecvFns, singleParas);
			recvnoChannelRelations.put(recvNo, listRecvFns.get(j));
		}
		// The current channel defaults to 1 unless an open workspace supplies one; an error while
		// writing routings is printed and ignored.
		int currChannel = 1;
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (dataset != null) {
			currChannel = ((WorkSpace) dataset).getCurrchannel();
		}
		try {
			out.writeRoutings(nmrFile, inFilePath + "routings", currChannel, recvnoChannelRelations);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only indices inside the receiver range below produce FID data; all other indices are
		// skipped.
		for (Integer emcIndex : seqElemsOnEMC.keySet()) {
			List<InterfaceElem> emcElems = seqElemsOnEMC.get(emcIndex);
			if (emcElems == null || emcElems.isEmpty()) {
				continue;
			}
			// For console version Q1, receiver index 1 is corresponding to
			// emc 9; for console version Q2, receiver index is emc index
			// minus 10
			long acquPoint = 0;
			int acquNum = 0;
			int startRecvIndex = 9 + 0;
			int endRecvIndex = 12;
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				startRecvIndex = 9 + 1;
				endRecvIndex = 13 + 1;
			}
			String fidName = "fid";
			// Example: on Q1, index 10 gives receiver 2 (10 - 9 + 1); on Q2, index 11 gives
			// receiver 1 (11 - 9 - 1).
			if (emcIndex >= startRecvIndex && emcIndex <= endRecvIndex) {
				int recvIndex = emcIndex - 9 + 1;
				if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
					recvIndex = emcIndex - 9 - 1;
				}
				// A receiver number with no routing entry stops the reconstruction with false.
				if (!recvnoChannelRelations.containsKey(recvIndex)) {
					logger.error("failed to find receiver index " + recvIndex);
					return false;
				}
				int fn = recvnoChannelRelations.get(recvIndex);
				// Channel 1 writes to "fid" and channel n above 1 writes to "fid" + n; a channel
				// below 1 fails.
				if (fn == 1) {
					fidName = "fid";
				} else if (fn > 1) {
					fidName = "fid" + fn;
					WnmrIn in = new WnmrIn();
					try {
						// A read error is taken to mean procpara + fn is missing. Both procpara +
						// fn and procparas + fn are then created from the console's default
						// processing config, and for the open workspace's current channel they are
						// also added to the workspace.
						in.readParamSetInNmrFile(nmrFile, "procpara" + fn, "", false);
					} catch (HDFException e) {
						// not exist, need to generate for this channel
						// save procpara xxx procparas xxx

						ParameterSet procParas = getConfigParas(ParaType.PROC);
						if (procParas != null) {
							try {
								procParas.setName("procpara" + fn);
								out.writeParameterSetInNmrFile(nmrFile, "procpara" + fn, procParas, false);
								procParas.setName("procparas" + fn);
								out.writeParameterSetInNmrFile(nmrFile, "procparas" + fn, procParas, false);
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							if (dataset != null && fn == currChannel) {
								procParas.setName("procpara" + fn);
								((WorkSpace) dataset).addParameterSet(procParas);
								try {
									ParameterSet paraStatus = procParas.clone();
									paraStatus.setName("procparas" + fn);
									((WorkSpace) dataset).addParameterSet(paraStatus);
								} catch (CloneNotSupportedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				} else {
					logger.error("failed to get fn number " + fn);
					return false;
				}
			} else {
				continue;
			}
			// acquPoint keeps the largest point count among acquire elements, with differences
			// only warned about, and acquNum counts them. Example: elements with 512, 1024 and
			// 1024 points give acquPoint 1024 and acquNum 3.
			for (InterfaceElem elem : emcElems) {
				if (elem instanceof InterfaceAcquire) {
					if (acquPoint == 0) {
						acquPoint = ((InterfaceAcquire) elem).acquPoints;
					} else {
						if (acquPoint != ((InterfaceAcquire) elem).acquPoints) {
							logger.warn("acquPoint for every aquisition element is not equal");
							if (((InterfaceAcquire) elem).acquPoints > acquPoint) {
								acquPoint = ((InterfaceAcquire) elem).acquPoints;
							}
						}
					}
					acquNum++;
				}
			}
			// A group with no acquire element, or with zero points, stops the reconstruction.
			if (acquPoint == 0 || acquNum == 0) {
				logger.error("fid point or acqunum is 0");
				return false;
			}
			// nqf, when present, multiplies the trace length: acquPoint 1024 with nqf 2 gives
			// traces of 2048 points.
			int acquNumOneFid = 1;
			if (acquPara.getParas().containsKey("nqf")) {
				com.solrotra.nmr.consolecomm.parameter.Parameter para_nqf = acquPara.getParas().get("nqf");
				acquNumOneFid = ((ParameterInt) para_nqf).getSingleValue();
			}

			int traceNum = paraCal.getFidTraceNum(acquPara.getParas(), acquNum, acquNumOneFid);

			try {
				// For 1D and 2D, traceNum zero traces go into the open workspace and into the
				// channel's FID path. For 3D, np1 zero traces go into the workspace, and the file
				// FID at "//fid" is created as a zero block of sizes points, np1 and np2, whatever
				// the channel.
				if (pulSeq.getDimension() < 3) {
					logger.debug("trace number " + traceNum);
					FidData fidData = new FidData();
					fidData.setDimension(Dimension.toDimension(pulSeq.getDimension()));
					for (int i = 0; i < traceNum; i++) {
					
						fidData.addTrace(new float[ (int)acquPoint*acquNumOneFid ],
								new float[ (int)acquPoint*acquNumOneFid ]);
					}
					NmrDataSet dataSet = NmrDataCenter.getInstance()
							.getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
					if (dataSet != null && dataSet instanceof WorkSpace) {
						((WorkSpace) dataSet).setFidData(fidData);
					}
					out.writeFidSpectrumDataInNmrFile(nmrFile, inFilePath + "/" + fidName, fidData, false);
				} else if (pulSeq.getDimension() == 3) {
					com.solrotra.nmr.consolecomm.parameter.Parameter para_np1 = acquPara.getParas().get("np1");
					com.solrotra.nmr.consolecomm.parameter.Parameter para_np2 = acquPara.getParas().get("np2");
					if (para_np1 == null || para_np2 == null) {
						logger.error("failed to find parameter np1 or np2");
						return false;
					}
					int np1 = ((ParameterInt) para_np1).getSingleValue();
					int np2 = ((ParameterInt) para_np2).getSingleValue();
					logger.debug("trace number " + traceNum);
					FidData fidData = new FidData();
					for (int i = 0; i < np1; i++) {
						fidData.addTrace(new float[ (int)acquPoint*acquNumOneFid ],
								new float[ (int)acquPoint*acquNumOneFid]);
					}
					NmrDataSet dataSet = NmrDataCenter.getInstance()
							.getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
					if (dataSet != null && dataSet instanceof WorkSpace) {
						((WorkSpace) dataSet).setFidData(fidData);
					}
					int[] blocknum={(int) acquPoint * acquNumOneFid,np1,np2};
					out.createZeroFidSpec(nmrFile, "//fid", blocknum, CommonStruct.Dimension.DIM_3, false, "", false);
					if(!out.writeZero3DFidSpecData(nmrFile, "//fid", blocknum, false, "", false)){
						logger.error("failed to write fid data to nmr file.");
						return false;
					}
				}
				// The file log at "/" is cleared for each receiver handled and then given one line
				// with the user, software and console versions, traceNum and the point count;
				// prepareExp appends its own line afterwards.
				out.clearLog(new File(nmrFilePath), "/");
				String logText = "For acquisition, set fid data to zero, traceNum = " + traceNum + " point number = "
						+ (int) acquPoint;
				String log = userName + " , " + NmrGlobal.getInstance().getVersion() + " , "
						+ NMRGlobal.getInstance().getConsoleVersion() + " , " + logText;

				out.appendLog(nmrFile, "/", log);
			} catch (HDFException e) {
				logger.error("failed to reconstruct fid to nmr file");
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells listeners to clear diagrams for the file and tree path pair, and drops the open
	 * workspace's spectrum data so that no stale spectrum stays next to the new zeroed FID.
	 */
	private void clearSpectrum(String nmrFilePath, String inFilePath) {
		List<String> id = new LinkedList<>();
		id.add(nmrFilePath);
		id.add(inFilePath);
		NmrListeners.getInstance().fireClearDiagrams(id);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		if (dataset != null) {
			((WorkSpace) dataset).setSpectrumData(null);
		}
	}

	/**
	 * 
	 * @param nmrFilePath
	 * @param inFilePath
	 * @param expType
	 *            {@code ParamRegist.expCommandType}
	 * @param option
	 *            0 auto calibrate, auto offset correct, auto phase correct; 1
	 *            only auto offset correct, auto phase correct; 2 auto
	 *            calibrate, no offset and phase correct
	 * @return true if the experiment is prepared
	 */
	public boolean prepareExp(String nmrFilePath, String inFilePath, int expType, int option) {
		// Runs in this order: file and disk checks, queue check, workspace load, parameter checks,
		// sequence save, timestamps, hardware ids, status copy, the four parameter saves, shapes,
		// zero FID, calibration, shim and lock save, spectrum clear and audit log. Each failing
		// step returns false, possibly after earlier steps have already written to the file.
		File file = new File(nmrFilePath);
		if (!file.exists()) {
			logger.error("File is not exist: " + nmrFilePath);
			NMRLog.error(NLS.bind(Messages.ExpAcquManage_Error_nmrfile_notexist, nmrFilePath));
			return false;
		}

		// 判断盘符空间容量
		File rootFile = file.toPath().getRoot().toFile();
		// At least 200 MiB, that is 209,715,200 bytes, must be free on the root of the file's
		// drive.
		long rootSpace = rootFile.getUsableSpace();
		if (rootSpace < 200 * 1024 * 1024) { // 可用空间小于200M直接退出
			NMRLog.error(NLS.bind(Messages.ExpCommand_Error_NoSpace, rootFile.getAbsolutePath()));
			return false;
		}

		// A null queue list refuses the request. Otherwise a file and tree path pair that is
		// already queued is refused unless expType is 11.
		LinkedList<ExpInfo> expList = ExpDequeManage.getInstance().getExpInfoList();
		if (expList == null) {
			return false;
		}

		for (int i = 0; i < expList.size(); i++) {
			if (expList.get(i).nmrFilePath.equals(nmrFilePath) && expList.get(i).inFilePath.equals(inFilePath)) {
				if (expType != 11) {
					logger.error("experiment has been submitted to dequeue!");
					NMRLog.error(Messages.ExpCommand_error_experimentHasAlreadySubmitted);
					return false;
				}
			}
		}

		// Get acqu, procpara parameters, and check if parameters are correct
		// for this experiment
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		// The open dataset is used when there is one; a workspace read from the file here is only
		// a local copy and is not registered in NmrDataCenter.
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		WorkSpace wks = null;
		if (dataset != null) {
			wks = (WorkSpace) dataset;
		} else {
			try {
				WnmrIn wnmrin = new WnmrIn();
				wks = wnmrin.readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, NmrUser.nmrfilePasswd, false,
						false);
			} catch (HDFException e) {
				NMRLog.error(Messages.ExpCommand_error_readWorkspace_failed);
				return false;
			}
		}
		if (wks == null) {
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			return false;
		}
		// Only a workspace whose process state is Default may be acquired into.
		if (wks.getProcessState() != ProcessState.Default) {
			NMRLog.error(Messages.ExpCommand_Exit_Spectrum_Status + " \"" + wks.getProcessState().toString() + "\"");
			return false;
		}
		try {
			// Old spectrum, display parameters, peaks and integrals are deleted from the file; a
			// failure here is printed and ignored.
			WnmrOut wnmrOut = new WnmrOut();
			wnmrOut.deleteObjectInNmrFile(new File(nmrFilePath), "/spec");
			wnmrOut.deleteObjectInNmrFile(new File(nmrFilePath), "/specshowparas");
			wnmrOut.deleteObjectInNmrFile(new File(nmrFilePath), "/peaks");
			wnmrOut.deleteObjectInNmrFile(new File(nmrFilePath), "/integrals");
		} catch (HDFException e) {
			e.printStackTrace();
		}

		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquActParams = wks
				.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU).getParaMap();
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquStatusParams = wks
				.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParaMap();
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> procActParams = wks
				.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC).getParaMap();
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> procStatusParams = wks
				.getParameterSet(ParaStatus.STATUS, ParaType.PROC).getParaMap();
		if (acquActParams == null || procActParams == null || acquStatusParams == null || procStatusParams == null) {
			logger.error("failed to parse acqu or proc parameters");
			NMRLog.error(Messages.ExpCommand_error_parseAcquOrProcParams_failed);
			return false;
		}
		// Every name in this list must exist among the active acquisition parameters.
		List<String> params = new LinkedList<>();
		params.add("dimension");
		params.add("pulseseq");
		params.add("np");
		params.add("acqtime");
		params.add("swhz");
		params.add("gain");
		params.add("array");
		params.add("frqb");
		for (int i = 0; i < params.size(); i++) {
			if (!acquActParams.containsKey(params.get(i))) {
				logger.error("workspace does not contain parameter " + params.get(i));
				NMRLog.error(Messages.ExpCommand_error_workspaceDoesNotContainsParam + params.get(i));
				return false;
			}
		}
		// For dimension d of 2 or more, each extra dimension k needs acqmode, np and swhz with
		// suffix k - 1. Example: dimension 3 needs acqmode1, np1, swhz1, acqmode2, np2 and swhz2,
		// and array must then be empty.
		int dimension = (Integer) acquActParams.get("dimension").getSingleValue();
		if (dimension >= 2) {
			for (int k = 2; k <= dimension; k++) {
			List<String> paramsND = new LinkedList<>();
			paramsND.add("acqmode" + String.valueOf(k-1));
			paramsND.add("np" + String.valueOf(k-1));
			paramsND.add("swhz" + String.valueOf(k-1));
			for (int i = 0; i < paramsND.size(); i++) {
				if (!acquActParams.containsKey(paramsND.get(i))) {
					logger.error("workspace does not contain ND parameter " + paramsND.get(i));
					NMRLog.error(Messages.ExpCommand_error_workspaceDoesNotContain2DParam + paramsND.get(i));
					return false;
				}
			}
			}
			// array
			String array = (String) acquActParams.get("array").getSingleValue();
			if (!array.isEmpty()) {
				logger.error("parameter array should be empty for 2D or 3D experiment.");
				NMRLog.error(Messages.ExpCommand_error_experiment_array_shouldBeEmpty);
				return false;
			}

		}
		// get current user, default is "admin"
		String userName = "admin";
		// The user name recorded in the logs falls back to "admin" when no username parameter
		// exists.
		if (acquActParams.containsKey("username")) {
			userName = acquActParams.get("username").getStringValue();
		}
		String paraActiveText = ExpmanagerUtil.getAcquParas(nmrFilePath, inFilePath, ParaStatus.ACTIVE);
		String psName = (String) acquActParams.get("pulseseq").getSingleValue();
		String psText = ExpmanagerUtil.getPulSeq(nmrFilePath, inFilePath, psName, ParaStatus.ACTIVE);
		if (psText.isEmpty()) {
			logger.error("failed to read pulse sequence text");
			NMRLog.error(Messages.ExpCommand_Failed_Read_PulseSeq);
			return false;
		}

		// The homonuclear 2D check uses the active parameter text together with the active
		// sequence.
		if (!checkForHomo2DExp(paraActiveText, psText)) {
			return false;
		}
		// The active sequence text becomes the status sequence, both in memory and in the file.
		if (wks != null) {
			wks.setPulseSequence(ParaStatus.STATUS, psText);
		}
		if (!savePulSeq(nmrFilePath, inFilePath, psText, ParaStatus.STATUS)) {
			logger.error("failed to save pulse sequence text");
			NMRLog.error(Messages.ExpCommand_Error_Failed_Save_PulseSeq);
			return false;
		}
		// timesubmit is stamped into both sets with millisecond resolution, while timestart and
		// timefinish are only cleared in the active set.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String currTime = formatter.format(new Date()); // 当前系统时间
		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "timesubmit", currTime);
		wks.setParameterForce(ParaStatus.STATUS, ParaType.ACQU, "timesubmit", currTime);
		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "timestart", "");
		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "timefinish", "");

		// The magnet, probe and console ids and the lock frequency are recorded in both the active
		// and the status sets.
		String magnet = CompManager.getInstance().getMagnet().id;
		String probe = CompManager.getInstance().getProbe().id;
		String console = CompManager.getInstance().getConsole().id;
		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "magnet", magnet);
		wks.setParameterForce(ParaStatus.STATUS, ParaType.ACQU, "magnet", magnet);
		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "probe", probe);
		wks.setParameterForce(ParaStatus.STATUS, ParaType.ACQU, "probe", probe);
		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "console", console);
		wks.setParameterForce(ParaStatus.STATUS, ParaType.ACQU, "console", console);

		wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "lockfreq", NmrGlobal.getInstance().getLockFreq());
		wks.setParameterForce(ParaStatus.STATUS, ParaType.ACQU, "lockfreq", NmrGlobal.getInstance().getLockFreq());

		if (expType == 2) {
			// for gs experiment, array should be empty
			wks.setParameterForce(ParaStatus.ACTIVE, ParaType.ACQU, "array", "");
			wks.setParameterForce(ParaStatus.STATUS, ParaType.ACQU, "array", "");
		}
		// Runs only when the processing set has both sfidp and referred. swhz is replaced by the
		// first value from getSwHzArray when the two differ, and sfidp gets the shift point for
		// that swhz and deadtime. referred becomes "true" only for option 1.
		if (procActParams.containsKey("sfidp") && procActParams.containsKey("referred")) {
			int swhz = (Integer) acquActParams.get("swhz").getSingleValue();
			int[] swhzArray = ParameterManager.getSwHzArray(swhz);
			// Anything other than a three-element array stops preparation with a UI error.
			if (swhzArray == null || swhzArray.length != 3) {
				UILogs.error("get swhz params error. swhz:" + swhz);
				return false;
			}
			if (swhzArray[0] != swhz) {
				logger.debug("chaneg shwz, oldSwhz:" + swhz + ", newSwhz:" + swhzArray[0]);
				swhz = swhzArray[0];
				acquActParams.get("swhz").setValueWithJS(swhz);
			}
			double deadTime = (Double) acquActParams.get("deadtime").getSingleValue();
			int shiftPoint = getShiftPoint(swhz, deadTime);

			// sfidp is set in both processing sets so they agree before they are saved.
			procActParams.get("sfidp").setValue(shiftPoint, true, true);
			procStatusParams.get("sfidp").setValue(shiftPoint, true, true);
			if (option == 1) {
				procActParams.get("referred").setValue("true", true, true);
				procStatusParams.get("referred").setValue("true", true, true);
			} else {
				procActParams.get("referred").setValue("false", true, true);
				procStatusParams.get("referred").setValue("false", true, true);
			}
		}
		// Every active acquisition parameter overwrites the value of its status counterpart. Names
		// missing from status are added as the same parameter object, both to the map and to the
		// status set.
		for (String paraName : acquActParams.keySet()) {
			if (!acquStatusParams.containsKey(paraName)) {
				acquStatusParams.put(paraName, acquActParams.get(paraName));
				wks.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).addParameter(acquActParams.get(paraName));
			} else {
				acquStatusParams.get(paraName).setValue(acquActParams.get(paraName).getValue(), true, true);
			}
		}
		// Acquisition active, acquisition status, processing active and processing status sets are
		// written in that order; the first failure stops preparation.
		if (!saveParameters(nmrFilePath, inFilePath, acquActParams, ParaType.ACQU, ParaStatus.ACTIVE)) {
			logger.error("failed to save acqu active parameters of " + nmrFilePath + "|" + inFilePath);
			NMRLog.error(Messages.ExpCommand_Failed_Save_Params + nmrFilePath + "|" + inFilePath);
			return false;
		}
		if (!saveParameters(nmrFilePath, inFilePath, acquStatusParams, ParaType.ACQU, ParaStatus.STATUS)) {
			logger.error("failed to save acqu status parameters of " + nmrFilePath + "|" + inFilePath);
			NMRLog.error(Messages.ExpCommand_Failed_Save_Acqu_Status_Params + nmrFilePath + "|" + inFilePath);
			return false;
		}
		if (!saveParameters(nmrFilePath, inFilePath, procActParams, ParaType.PROC, ParaStatus.ACTIVE)) {
			logger.error("failed to save process active parameters of " + nmrFilePath + "|" + inFilePath);
			NMRLog.error(Messages.ExpCommand_Failed_Save_Process_Active_Params + nmrFilePath + "|" + inFilePath);
			return false;
		}
		if (!saveParameters(nmrFilePath, inFilePath, procStatusParams, ParaType.PROC, ParaStatus.STATUS)) {
			logger.error("failed to save process status parameters of " + nmrFilePath + "|" + inFilePath);
			NMRLog.error(Messages.ExpCommand_Failed_Save_Process_Status_Params + nmrFilePath + "|" + inFilePath);
			return false;
		}

		WnmrIn wnmrin = new WnmrIn();
		WnmrOut wnmrout = new WnmrOut();
		
		Map<String, String> mapShapes = new LinkedHashMap<>();
		// Saves the shapes the active sequence needs, reads every shape under inFilePath +
		// "shape", removes any old "shapes" object and rewrites them as status shapes. Any error
		// returns false.
		try {
			String pulSeqText = wks.getPulseSequence(ParaStatus.ACTIVE);
			if (pulSeqText != null && !pulSeqText.isEmpty()) {
				ParameterManager.saveWksShapes(nmrFilePath, wks, pulSeqText);
			}
			List<String> activeShapes = wnmrin.getAllGroupMembers(nmrFilePath, inFilePath + "shape");
			if (activeShapes != null) {
				for (int i = 0; i < activeShapes.size(); i++) {
					String shapeName = activeShapes.get(i);
					String shapeTxt = wnmrin.readShapeInNmrFile(new File(nmrFilePath), ParaStatus.ACTIVE, shapeName,
							NmrUser.nmrfilePasswd, false);
					mapShapes.put(shapeName, shapeTxt);
				}
				if (wnmrin.exists(new File(nmrFilePath), "shapes")) {
					wnmrout.deleteObjectInNmrFile(new File(nmrFilePath), "shapes");
				}
				wnmrout.writeShapeInNmrFile(new File(nmrFilePath), ParaStatus.STATUS, mapShapes, NmrUser.nmrfilePasswd,
						false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
		// The FID is rebuilt from the status parameter text that was just saved, together with the
		// active sequence text.
		String paraText = ExpmanagerUtil.getAcquParas(nmrFilePath, inFilePath, ParaStatus.STATUS);
		if (!reconstructFid(nmrFilePath, inFilePath, paraText, psText, userName)) {
			logger.error("failed to reconstruct fid for " + nmrFilePath + "|" + inFilePath);
			NMRLog.error(NLS.bind(Messages.ExpCommand_Failed_Reconstruct_Fid_Path, nmrFilePath));
			return false;
		}
		List<String> nmrDataID = new LinkedList<>();
		nmrDataID.add(nmrFilePath);
		nmrDataID.add(inFilePath);
		// autoCalibrate receiver, fr, offset, phase
		if (option != 1) {
			// only calibrate when option = 0 or option = 2
			NmrListeners.getInstance().autoCalibrate(nmrDataID, true, true, false);
		}
		// save lock, shim parameters to nmrfile
		saveShimAndLockParam(nmrFilePath, inFilePath);

		// clear UI, clear spectrum data
		clearSpectrum(nmrFilePath, inFilePath);

		try {
			String logText = "For acquisition, create and save status parameters.";
			// getAuditLog returns null on failure, and string concatenation then writes the word
			// null into the log line.
			String acqparaLogText = getAuditLog(paraText, psText);

			String log = userName + " , " + NmrGlobal.getInstance().getVersion() + " , "
					+ NMRGlobal.getInstance().getConsoleVersion() + " , " + logText + " " + acqparaLogText;

			wnmrout.appendLog(new File(nmrFilePath), "/", log);
		} catch (HDFException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Builds a space-separated summary: sample, or "--" when it is empty, then solvent, then all
	 * sw, np and acqtime parameters with their suffixes, then the frqo values picked from the
	 * sequence's dimension channels. Returns null when the parameter or sequence text cannot be
	 * loaded.
	 */
	private String getAuditLog(String paraText,String psText){
		StringBuilder sb = new StringBuilder();
		AcquPara acquPara=new AcquPara();
		if (!acquPara.loadAcquParas(paraText)) {
			logger.error("failed to load acuisition parameter text!");
			return null;
		}
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return null;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(psText)) {
			logger.error("failed to load pulse sequence");
			PulSeqFactory.getInstance().ungetService(ref);
			return null;
		}
		
		String para_sample=acquPara.getParas().get("sample").getStringValue();
		String para_solvent=acquPara.getParas().get("solvent").getStringValue();
		if(para_sample==null||para_sample.isEmpty()){
			para_sample="--";
		}
		
		sb.append("sample="+para_sample).append(" ");
		sb.append("solvent="+para_solvent).append(" ");
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> paraMap = acquPara.getParas();
		
		for(String key:paraMap.keySet()){
			// Each pattern matches the base name plus optional digits: sw, sw1 and np2 match,
			// while swhz does not.
			Pattern p1=Pattern.compile("^sw\\d*$");
			Matcher m1 = p1.matcher(key);
			if(m1.matches()){
				sb.append(key+"="+paraMap.get(key).getStringValue()).append(" ");
			}
		}
		
		for(String key:paraMap.keySet()){
			Pattern p2=Pattern.compile("^np\\d*$");
			Matcher m2 = p2.matcher(key);
			if(m2.matches()){
				sb.append(key+"="+paraMap.get(key).getStringValue()).append(" ");
			}
		}
		
		for(String key:paraMap.keySet()){
			Pattern p3=Pattern.compile("^acqtime\\d*$");
			Matcher m3 = p3.matcher(key);
			if(m3.matches()){
				sb.append(key+"="+paraMap.get(key).getStringValue()).append(" ");
			}
		}
		
		// The string form of the channel list is taken before the sequence service is released.
		String dimfns = pulSeq.getDimensionFns().toString();
		PulSeqFactory.getInstance().ungetService(ref);
		// indexOf greater than 0 means the digit appears after the first character of that string.
		// For a list printed as "[1, 2]", "1" sits at index 1 and "2" at index 4, so frqo and
		// frqo1 are added.
		if (dimfns.indexOf("1") > 0) {
			sb.append("frqo="+paraMap.get("frqo").getStringValue()).append(" ");
		}
		if (dimfns.indexOf("2") > 0) {
			//nd
			sb.append("frqo1="+paraMap.get("frqo1").getStringValue()).append(" ");
		}
		if (dimfns.indexOf("3") > 0) {
			//tnd
			sb.append("frqo2="+paraMap.get("frqo2").getStringValue()).append(" ");
		}
		if (dimfns.indexOf("4") > 0) {
			//sp4
			sb.append("frqo3="+paraMap.get("frqo3").getStringValue()).append(" ");
		}
		
		return sb.toString();
	}

	/**
	 * Copies the system lock and shim parameter groups into inFilePath + "/lock" and inFilePath +
	 * "/shim", and sets the ishighresolution attribute on "/shim", which is false when no shim
	 * coil is configured. Missing groups or write errors are logged and not reported to the
	 * caller.
	 */
	private void saveShimAndLockParam(String nmrFilePath, String inFilePath) {
		File nmrFile = new File(nmrFilePath);
		String shimParamFilePath = inFilePath + "/shim";
		String lockParamFilePath = inFilePath + "/lock";
		ParameterSet lockParaSet = SysParameters.getInstance().getGroup("lock");
		ParameterSet shimParaSet = SysParameters.getInstance().getGroup("shim");

		if (lockParaSet == null || shimParaSet == null) {
			logger.error("failed to get lock or shim parameter set");
			return;
		}
		WnmrOut wnmrOut = new WnmrOut();
		try {
			boolean isHighResolution = false;
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			if (shimCoil != null) {
				isHighResolution = shimCoil.isHighResolution();
			}
			wnmrOut.writeParameterSetInNmrFile(nmrFile, lockParamFilePath, lockParaSet, true);
			wnmrOut.writeParameterSetInNmrFile(nmrFile, shimParamFilePath, shimParaSet, true);
			wnmrOut.writeAttr(nmrFile, "/shim", "ishighresolution", String.valueOf(isHighResolution));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Failed to save lock and shim parameters for nmr file :" + nmrFile.getAbsolutePath());
			return;
		}
	}

	/**
	 * Returns the shift points under this bandwidth.
	 *
	 * @param swhz
	 *            bandwidth
	 * @return shift points
	 */
	public int getShiftPoint(double swhz, double deadTime) {

		// Returns 32 when Sw.txt (Sw2.txt on Q2 consoles) is missing, when the algorithm factory
		// is absent, or when the calculation throws. Q2 consoles get 31 once the factory is found;
		// otherwise the algorithm computes the value from swhz, the file and deadTime.
		String swFileName = "Sw.txt";
		String consoleVersion = CompManager.getInstance().getConsoleVersion();

		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			swFileName = "Sw2.txt";
		}
		// get UseSwTxt
		File swFile = new File(SystemPathManager.getConsoleConfigPath(consoleVersion) + "/" + swFileName);
		if (!swFile.exists()) {
			logger.error("Failed to find sw.txt");
			UILogs.error("Failed to find sw.txt");
			return 32;
		}
		int shiftPoint = 32;
		// The file's existence was checked just above, so this branch mainly adds the requirement
		// that it be a regular file.
		if (swFile.exists() && swFile.isFile()) {

			try {
				ServiceReference ref = Activator.getOsgiContext()
						.getServiceReference(IAlgorithmFactory.class.getName());
				if (ref == null) {
					logger.error("IAlgorithmFactory is not exist");
					NMRLog.error(Messages.ExpCommand_Failed_Calculate_ShiftPoint);
					return shiftPoint;
				}

				IAlgorithmFactory algorithmFactory = (IAlgorithmFactory) Activator.getOsgiContext().getService(ref);
				if (null != algorithmFactory) {
					IAlgorithm algorithmImp = algorithmFactory.getAlgorithm();
					// The factory reference is released on both outcomes before returning.
					if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
						shiftPoint = 31;
					} else {
						shiftPoint = algorithmImp.getShiftPoint((float) swhz, swFile, deadTime);
					}
					Activator.getOsgiContext().ungetService(ref);
					return shiftPoint;
				} else {
					logger.error("AlgorithmFactory is not exist");
					NMRLog.error(Messages.ExpCommand_Failed_Calculate_ShiftPoint);
					Activator.getOsgiContext().ungetService(ref);
					return shiftPoint;
				}
			} catch (Exception e) {
				logger.error("Failed to calculate shiftpoint.");
				NMRLog.error(Messages.ExpCommand_Failed_Calculate_ShiftPoint);
				return shiftPoint;
			}
		} else {
			logger.error("Can not find file SwFile!");
			NMRLog.error(Messages.ExpCommand_CanNot_Find_SWTXT);
			return shiftPoint;
		}
	}

	/**
	 * Read-only version of prepareExp's parameter checks. It loads the open or stored workspace
	 * and checks the required acquisition names; only a dimension of exactly 2 is checked for
	 * acqmode1, np1, swhz1 and an empty array.
	 */
	public boolean checkExp(String nmrFilePath, String inFilePath) {
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		WorkSpace wks = null;
		if (dataset != null) {
			wks = (WorkSpace) dataset;
		} else {
			try {
				WnmrIn wnmrin = new WnmrIn();
				wks = wnmrin.readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, NmrUser.nmrfilePasswd, false,
						false);
			} catch (HDFException e) {
				logger.error("Failed to read workspace.");
				NMRLog.error(Messages.ExpCommand_error_readWorkspace_failed);
				return false;
			}
		}
		if (wks == null) {
			logger.error("Invalid workspace.");
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
			return false;
		}
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquActParams = wks
				.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU).getParaMap();
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquStatusParams = wks
				.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParaMap();
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> procActParams = wks
				.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC).getParaMap();
		Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> procStatusParams = wks
				.getParameterSet(ParaStatus.STATUS, ParaType.PROC).getParaMap();
		if (acquActParams == null || procActParams == null || acquStatusParams == null || procStatusParams == null) {
			logger.error("Failed to parse acqusition or processing parameters.");
			NMRLog.error(Messages.ExpCommand_error_parseAcquOrProcParams_failed);
			return false;
		}
		List<String> params = new LinkedList<>();
		params.add("dimension");
		params.add("pulseseq");
		params.add("np");
		params.add("acqtime");
		params.add("swhz");
		params.add("gain");
		params.add("array");
		params.add("frqb");
		for (int i = 0; i < params.size(); i++) {
			if (!acquActParams.containsKey(params.get(i))) {
				logger.error("workspace does not contain parameter " + params.get(i));
				NMRLog.error(Messages.ExpCommand_error_workspaceDoesNotContainsParam + params.get(i));
				return false;
			}
		}
		int dimension = (Integer) acquActParams.get("dimension").getSingleValue();
		if (dimension == 2) {
			List<String> params2D = new LinkedList<>();
			params2D.add("acqmode1");
			params2D.add("np1");
			params2D.add("swhz1");
			for (int i = 0; i < params2D.size(); i++) {
				if (!acquActParams.containsKey(params2D.get(i))) {
					logger.error("workspace does not contain 2D parameter " + params2D.get(i));
					NMRLog.error(Messages.ExpCommand_error_workspaceDoesNotContain2DParam + params2D.get(i));
					return false;
				}
			}
			// array
			String array = (String) acquActParams.get("array").getSingleValue();
			if (!array.isEmpty()) {
				logger.error("parameter array should be empty for 2D or 3D experiment.");
				NMRLog.error(Messages.ExpCommand_error_experiment_array_shouldBeEmpty);
				return false;
			}
		}
		return true;
	}

	/**
	 * License states 6, 4 and 1 allow acquisition. State 0 shows the license error text in a
	 * dialog, and any other state shows the module information; both of those refuse. Because
	 * dialogs open here, callers run it on the UI thread.
	 */
	public boolean checkLicense() {
		int acqState = ExpmanagerUtil.checkLicense4Acquisiton();
		String information = ExpmanagerUtil.getLicenseInformation(ParamRegist.moduleType.acquisition, acqState);
		String popupInfo = ParamRegist.moduleType.acquisition.toString() + information;
		if (acqState == 6) {
			logger.debug(popupInfo);
			return true;
		} else if (acqState == 0) {
			popupInfo = Messages.GetLicenseError;
			MessageDialog.open(2, null, Messages.ExpCommand_msg_warning, popupInfo, 0);
			logger.debug(popupInfo);
			return false;
		} else if (acqState == 4 || acqState == 1) {
			logger.debug(popupInfo);
			return true;
		} else {
			MessageDialog.open(2, null, Messages.ExpCommand_msg_warning, popupInfo, 0);
			logger.debug(popupInfo);
			return false;
		}
	}

	/**
	 * Returns the console's default acqupara.xml or procpara.xml parsed into a ParameterSet. When
	 * the file is absent from the console config folder, it is first copied from the common
	 * bundle: acqupara from resource/data under Q1 or Q2, procpara from the bundle root. Returns
	 * null when the copy still leaves no file.
	 */
	public ParameterSet getConfigParas(ParaType paraType) {
		String fileName = "acqupara.xml";
		if (paraType == ParaType.PROC) {
			fileName = "procpara.xml";
		}
		String relateveFile = "/" + fileName;
		if (fileName.equals("acqupara.xml")) {
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				consoleType = "Q2";
			}
			relateveFile = "/resource/data/" + consoleType + "/" + fileName;
		}
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		File destPath = SystemPathManager.getConsoleConfigPath(consoleVersion);
		File destFile = new File(destPath, fileName);
		if (!destFile.exists()) {
			ConfigFileManager.copyFileToSystemPath(com.solrotra.nmr.common.Activator.class, relateveFile,
					destPath.getAbsolutePath(), false);
			if (!destFile.exists()) {
				NmrLog4j.log().error("Get config para failed!");
				return null;
			}
		}

		WNMRParamReader reader = new WNMRParamReader(destFile.getAbsolutePath());
		return reader.GetParameterSet();
	}

	/**
	 * Starts two concurrent threads on one local nmr file and returns without waiting. One queues
	 * 50 uploads of the file; the other rewrites the file's acqupara set at the tree root 50
	 * times, with 10 ms between steps.
	 */
	public void testMultiThread() {
		final WnmrOut out = new WnmrOut();
		final WnmrIn wnmrin = new WnmrIn();
		final String filePath = "F:/0827-test1.nmr";
		final String treePath = "/";
		final File nmrFile = new File(filePath);
		if (!nmrFile.exists() || !nmrFile.isFile()) {
			System.out.println("nmrfile does not exist.");
			return;
		}
		Thread thread1 = new Thread() {
			public void run() {
				int i = 0;
				while (i++ < 50) {
					FTP4JUIManager.getInstance().addToFTPDeque("Global", new File(filePath), "/aaa", "upload");
					try {
						this.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Thread thread2 = new Thread() {
			public void run() {
				try {
					ParameterSet paras = wnmrin.readParamSetInNmrFile(nmrFile, treePath + "/acqupara",
							NmrUser.nmrfilePasswd, false);
					int j = 0;
					while (j++ < 50) {
						try {
							out.writeParameterSetInNmrFile(nmrFile, treePath, paras, false);
							this.sleep(10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (HDFException e2) {
					e2.printStackTrace();
				}
			}
		};
		thread1.setName("thread1");
		thread2.setName("thread2");
		thread1.start();
		thread2.start();
	}

	/**
	 * Estimates the experiment duration for the active workspace on the UI thread and logs it as
	 * HH:MM:SS; any failure is logged as an error.
	 */
	@WrapToScript
	public void time() {
		logger.debug("ExpCommand.time");
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					String nmrFilePath = id.filePath.toString();
					String inFilePath = id.treePath;
					// The inner id shadows the outer one but holds the same file and tree path.
					NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
					NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
					WorkSpace wks = null;
					try {
						if (dataset != null) {
							wks = (WorkSpace) dataset;
						} else {
							WnmrIn wnmrin = new WnmrIn();
							wks = wnmrin.readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath,
									NmrUser.nmrfilePasswd, false, false);
						}
						if (wks == null) {
							NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
							return;
						}
						Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquStatusParams = ExpmanagerUtil
								.getParameters(id.filePath, id.treePath, ParaType.ACQU, ParaStatus.STATUS);
						if (acquStatusParams == null || !acquStatusParams.containsKey("pulseseq")) {
							logger.error("parameter pulseseq is not in the workspace");
							NMRLog.error(Messages.ExpCommand_Error_Failed_Submit_Experiment);
							return;
						}
						Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquActiveParams = ExpmanagerUtil
								.getParameters(id.filePath, id.treePath, ParaType.ACQU, ParaStatus.ACTIVE);
						// The sequence name comes from the status set, while the parameter text
						// and sequence text come from the active set.
						String psName = acquStatusParams.get("pulseseq").getStringValue();
						String paraText = ExpmanagerUtil.getAcquParas(id.filePath, id.treePath, ParaStatus.ACTIVE);
						String psText = ExpmanagerUtil.getPulSeq(id.filePath, id.treePath, psName, ParaStatus.ACTIVE);
						long pulseqTime = getPulseqTime(paraText, psText);
						if (pulseqTime < 0) {
							NMRLog.error("Failed to calculate experiment time!");
							return;
						}
						// getPulseqTime's result divided by 1000 is treated as seconds from here
						// on.
						long acqtime = pulseqTime / 1000;

						// check if Non_uniform sampling or not
						if (acquActiveParams.containsKey("sampling")) {
							// Non_uniform sampling scales the time by samplingrate percent: 3600
							// seconds at a rate of 25 gives 900.
							Parameter sampling_para = acquActiveParams.get("sampling");
							if (sampling_para.getValue().equals("Non_uniform")
									&& acquActiveParams.containsKey("samplingrate")) {
								int sampledrate = acquActiveParams.get("samplingrate").getIntValue();
								acqtime = (acqtime * sampledrate) / 100;
							}
						}
						// Example: 3725 seconds gives 01:02:05; hours above 99 are printed in
						// full.
						long hour = acqtime / 3600;
						long min = (acqtime % 3600) / 60;
						long ss = acqtime % 60;
						ss = ss < 0 ? 0 : ss;
						String times = (hour < 10 ? ("0" + hour) : (hour)) + ":" + (min < 10 ? ("0" + min) : (min))
								+ ":" + (ss < 10 ? ("0" + ss) : (ss));

						NMRLog.info(times);
					} catch (Exception e) {
						e.printStackTrace();
						NMRLog.error("Failed to calculate experiment time!");
					}
				}
			});
		}
	}

	@WrapToScript
	public void runningexp() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ExpAcquManage.getInstance().openAndActivateRunningExp();
			}
		});
	}

	/**
	 * Valid only when an acquisition path is recorded and the status is 12; the halt is then sent
	 * to the expctrl service.
	 */
	@WrapToScript
	public void halt() {
		String currAcquPath = ExpAcquManage.getInstance().getCurrAcquPath();
		if (currAcquPath.isEmpty() || NmrGlobal.getInstance().getSysStatus() != 12) {
			logger.warn("Command halt is not valid in current system status!");
			NMRLog.warn("Command halt is not valid in current system status!");
			return;
		}
		logger.info("Start to halt.");
		NMRLog.info("Start to halt.");
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("expCtrlService is null");
			return;
		}
		expCtrlService.sendHalt();
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * Like go4python, but targets the root "/" of the given file. After success it does not reload
	 * the workspace into PythonDataCenter.
	 */
	public void go4python(final String path) throws Exception{
		logger.debug("ExpCommand.go");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			throw new ErrorException(Messages.ExpCommand_Command_Valid__Idle);
		}
		File nmrFile = new File(path);
		if (!nmrFile.exists()) {
			logger.error("Nmr file:" + path + " does not exist!");
			NMRLog.error("Nmr file:" + path + " does not exist!");
			throw new ErrorException("Nmr file:" + path + " does not exist!");
		}
		ExpAcquManage.getInstance().setResponsed(false);
		ExpAcquManage.getInstance().setExpFinished(false);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				NmrDataID id = new NmrDataID(path, "/");
				checkAndSubmitExp(id, 0, 0, false);
			}
		});
		// Same 300 ms wait loop as go4python: a response decides success or ErrorException, and a
		// python stop cancels through aa and throws StopException.
		while (true) {
			if (ExpAcquManage.getInstance().isResponsed()) {
				if (ExpAcquManage.getInstance().isExpFinished()) {
					logger.info("Experiment is finished.");
					NMRLog.info("Experiment is finished.");
				} else {
					logger.info("Experiment is failed.");
					throw new ErrorException("Experiment is failed.");
				}
				break;
			} else if (Py4jUtil.isStopped()) {
				this.aa();
				logger.info("Experiment is stopped.");
				NMRLog.info("Experiment is stopped.");				
				throw new StopException("Experiment is stopped.");
			} else {
				Thread.sleep(300);
			}
		}
	}

	/**
	 * Type 1 counterpart of the path-based go4python, with the same wait loop and the same lack of
	 * workspace reload.
	 */
	public void ga4python(final String path) throws Exception{
		logger.debug("ExpCommand.ga");
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error(Messages.ExpCommand_Command_Valid__Idle);
			throw new ErrorException(Messages.ExpCommand_Command_Valid__Idle);
		}
		File nmrFile = new File(path);
		if (!nmrFile.exists()) {
			logger.error("Nmr file:" + path + " does not exist!");
			NMRLog.error("Nmr file:" + path + " does not exist!");
			throw new ErrorException("Nmr file:" + path + " does not exist!");
		}
		ExpAcquManage.getInstance().setResponsed(false);
		ExpAcquManage.getInstance().setExpFinished(false);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				NmrDataID id = new NmrDataID(path, "/");
				checkAndSubmitExp(id, 1, 0, false);
			}
		});
		while (true) {
			if (ExpAcquManage.getInstance().isResponsed()) {
				if (ExpAcquManage.getInstance().isExpFinished()) {
					logger.info("Experiment is finished.");
					NMRLog.info("Experiment is finished.");
				} else {
					logger.info("Experiment is failed.");
					throw new ErrorException("Experiment is failed.");
				}
				break;
			} else if (Py4jUtil.isStopped()) {
				this.aa();
				logger.info("Experiment is stopped.");
				NMRLog.info("Experiment is stopped.");				
				throw new StopException("Experiment is stopped.");
			} else {
				Thread.sleep(300);
			}
		}
	}

	// experimentType:0,go;1,ga
	private void checkAndSubmitExp(final NmrDataID id, int expType, int option, boolean isCheckExistFid) {
		// The license, then the Acquiring permission, then the optional overwrite question must
		// all pass before submit runs; each refusal just returns.
		if (!checkLicense()) {
			return;
		}
		if (!UserPermissionsUtil.hasPermissions("Acquiring")) {
			logger.warn(UserPermissionsUtil.getPermisLog());
			logger.warn("Permission required for Acquiring");
			UILogs.warn("Permission required for Acquiring");
			return;
		}

		// Only asked when isCheckExistFid is true, as in go, ga, gs and gk; the python variants
		// pass false and overwrite without asking.
		if (isCheckExistFid && ExpmanagerUtil.checkExistFid(id)) {
			if (!MessageDialog.open(3, null, Messages.ExpCommand_msg_warning,
					Messages.ExpCommand_Warn_OverWrite_Fid, 0)) {
				return;
			}
		}
		String nmrFilePath = id.filePath.toString();
		String inFilePath = id.treePath;
		int expMode = 0;

		List<Integer> typeList = new LinkedList<>();
		List<String> nmrFilePathList = new LinkedList<>();
		List<String> inFilePathList = new LinkedList<>();

		typeList.add(expType);
		nmrFilePathList.add(nmrFilePath);
		inFilePathList.add(inFilePath);

		// One-element lists are passed with mode 0, no script execution and slot -1. submit's
		// result is not used, so failures surface only through its logs.
		submit(typeList, nmrFilePathList, inFilePathList, expMode, option, false, -1);
	}
	
	/**
	 * Asks the expctrl service to resend FID data for the active workspace's file, reporting
	 * failures to the UI log.
	 */
	@WrapToScript
	public void syncfid(){
		try{
			final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
			if (id == null) {
				logger.error(Messages.ExpCommand_No_Active_Workspace);
				NMRLog.error(Messages.ExpCommand_No_Active_Workspace);
				return;
			}
			String nmrFilePath = id.filePath;
			if(!syncFid(nmrFilePath)){
				logger.error("Data synchronization failed.('"+nmrFilePath+"'))");
				UILogs.error("Data synchronization failed.('"+nmrFilePath+"'))");
				return;
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			logger.info("Failed to excute command 'syncfid'!");
			UILogs.info("Failed to excute command 'syncfid'!");
			return;
		}
	}
	
	/**
	 * Accepts a file path, optionally followed by "|" and a tree path, and uses only the file
	 * part. It reads that file's workspace and sends the file path with its active timesubmit
	 * value to askFidData. Example: "a.nmr|/" gives "a.nmr", while a string with two separators is
	 * rejected.
	 */
	@Override
	public boolean syncFid(String nmrFilePath){
		try{
			logger.info("Start synchronizing experimental data.('"+nmrFilePath+"'))");
			UILogs.info("Start synchronizing experimental data.('"+nmrFilePath+"'))");
			if(nmrFilePath.isEmpty()){
				logger.error("nmrFilePath.isEmpty()");
				UILogs.error("The experiment path is invalid!");
				return false;
			}
			// Refused when the system status is 0.
			if (NmrGlobal.getInstance().getSysStatus() == 0) {
				logger.error("This command can't be executed when the system state is 'unconnected'!");
				UILogs.error("This command can't be executed when the system state is 'unconnected'!");
				return false;
			}
			String filePath="";
			String[] wksFilePath = nmrFilePath.split("\\|");		
			if(wksFilePath.length==1){
				filePath=wksFilePath[0];
			}else if (wksFilePath.length==2) {
				filePath=wksFilePath[0];
			} else {
				NMRLog.error(Messages.ExpAcquManage_error_nmrfilepath_notseperated);   
				logger.error("nmr file path error: " + nmrFilePath);
				return false;
			}
			WnmrIn wnmrin = new WnmrIn();
			// The whole file is read with an empty tree path and password, only to reach its
			// active acquisition parameters.
			WorkSpace wks = wnmrin.readWorkSpaceInNmrFile(new File(filePath), "", "", false, false);		
			if(wks == null){
				logger.error("Failed to read workspace of nmr file!");
				UILogs.error("Failed to read data of nmr file!('"+filePath+"')");
				return false;
			}
			Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> acquActParams 
					= wks.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU).getParaMap();
           if(acquActParams == null || !acquActParams.containsKey("timesubmit")){
        	   logger.error("Failed to get parameter 'timesubmit'!"); 
        	   UILogs.error("Failed to get experiment parameter value of 'timesubmit'!"); 
        	   return false; 
           }           
                   
			Parameter  submitPara = acquActParams.get("timesubmit");
			if(submitPara == null) {
				logger.error("submitPara == null");
				UILogs.error("Failed to get experiment parameter value of 'timesubmit'!");
				return false;
			}
			String timeSubmit = submitPara.getStringValue();
		    checkExpCtrlService();
			if (expCtrlService == null) {
				logger.error("expCtrlService is null");
				return false;
			}
			// The timesubmit value is what askFidData receives together with the file path.
			if (!expCtrlService.askFidData(filePath, timeSubmit)) {
				logger.error("Failed to synchronize FID data!('"+nmrFilePath+"')");
				Activator.getOsgiContext().ungetService(serviceRef);
				return false;
			}
			Activator.getOsgiContext().ungetService(serviceRef);
			return true;
		}catch(Exception e){
			logger.error("Failed to synchronize FID data.('"+nmrFilePath+"')");
			logger.error(e.getMessage());
			Activator.getOsgiContext().ungetService(serviceRef);
			return false;
		}	
	}


}
