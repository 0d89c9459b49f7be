package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleExpInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_expctrl.language.Messages;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

// Parses incoming text packages and passes the results on to the HTTP data listeners.
public class ParseStringPkg {
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);

	/**
	 * While null, every notification is skipped and the handlers only parse and log.
	 */
	HttpPkgParseThread httpParseThread = null; 
	
	/**
	 * Selects which handlers act: status packages are handled only when true, command packages
	 * only when false.
	 */
	boolean isUIProg = true;
	
	private ServiceReference consoleRef = null;
	IConsoleInterf consoleService = null;

	private void handleN2Pkg (IConsoleInterf consoleService, final String n2Package) {
		final String[] pkgParas = n2Package.split("\\|");
		if(pkgParas.length < 13) {
			logger.error("parameter number is less than 13 for n2 param");
			return;
		}
		
		try {
			String n2Paras = "";
			// Field 0 is the package tag. Fields 1..12 are rejoined with "|" so the parser gets
			// only the twelve values, and fields after index 12 are dropped.
			for(int i = 1; i < 13; i++) {
				n2Paras += pkgParas[i] + "|";
			}
			// Strips the trailing "|" left by the loop. The loop always runs, so the string is
			// never empty here.
			n2Paras = n2Paras.substring(0, n2Paras.length() - 1);
			N2Param n2Para = N2Param.parseN2Param(n2Paras);
			if(n2Para != null) {
				logger.debug("n2Para is:" + n2Para.getString());
				if(!consoleService.controlN2(n2Para)) {
					logger.error("failed to send n2 control command");
				}
			}
			else {
				logger.error("n2para is null!");
			}
		} catch(Exception e) {
			logger.error("failed to parse n2 package");
		}
	}
	
	private void handleHePkg(IConsoleInterf consoleService, final String hePackage) {
		final String[] pkgParas = hePackage.split("\\|");
		if(pkgParas.length < 16) {
			logger.error("parameter number is less than 16 for he param");
			return;
		}
		
		try {
			String heParas = "";
			// Same rejoin as for N2, with fields 1..15. Anything past index 15 is ignored.
			for(int i = 1; i < 16; i++) {
				heParas += pkgParas[i] + "|";
			}
			heParas = heParas.substring(0, heParas.length() - 1);
			logger.debug("heParas is:" + heParas);
			HeParam hePara = HeParam.parseHeParam(heParas);
			if(hePara != null) {
				if(!consoleService.controlHe(hePara)) {
					logger.error("failed to send he control command");
				}
			}
			else {
				logger.error("hePara is null!");
			}
		} catch(Exception e) {
			logger.error("failed to parse he package");
			logger.error(e.toString());
		}
	}
	
	private void handleAutoSamplePkg(IConsoleInterf consoleService, final String autoSamplePackage) {
		final String[] pkgParas = autoSamplePackage.split("\\|");
		// Accepts 3 to 6 fields. Field 1 is the mode and field 2 the operation.
		if(pkgParas.length>6||pkgParas.length<3) {
			logger.error("parameter number is less than 3 or more than 6 for autosample param");
			return;
		}
		// Mode is parsed before the try, so a non-numeric mode throws out of this method instead
		// of being logged.
		int mode = Integer.parseInt(pkgParas[1]);
		String operate=pkgParas[2];
		if(operate.equals("inject")){
			// Only "inject" is checked against the current system status; other operations go
			// through without this check.
			if (!SysStatus.getInstance().checkOperation(5, mode)) {
				UILog.error(Messages.ParseStringPkg_Command_Auto + SysStatus.getInstance().getOperationName(5) + 
						Messages.ParseStringPkg_Not_Valid_CurrStatus + SysStatus.getInstance().getCurrStatusName());
				return;
			}
		}
		
		try {
			String autoSampleParas = "";
			// Joining starts at index 2, so the operation word stays first in the parameter
			// string, e.g. "x|1|inject|a|b" gives "inject|a|b".
			for(int i = 2; i < pkgParas.length; i++) {
				autoSampleParas += pkgParas[i] + "|";
			}
			autoSampleParas = autoSampleParas.substring(0, autoSampleParas.length() - 1);
			logger.info("autoSampleParas is " + autoSampleParas);
			AutoSampleParam autoSample = AutoSampleParam.parseAutoSampleParam(autoSampleParas);
			if(autoSample == null){
				logger.info("(autoSample == null) ");
			}
			AutoSampleExpInfoParam expInfo = new AutoSampleExpInfoParam(autoSample);
			expInfo.expMode = mode;
			logger.info("autoSample is " + autoSample.getString() + " expInfo.expMode "+expInfo.expMode+ " expInfo.solvent "+expInfo.solvent);
			List<ExpInfoParam> expList = new LinkedList<ExpInfoParam>();
			expList.add(expInfo);
			if(httpParseThread != null) {
				// The same list goes in both argument slots.
				httpParseThread.notifyHttpDataListeners(
						17, 17,
						expList, expList);
				logger.info("notifyHttpDataListeners()");

			}
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	private void handleAutoSampleInfoPkg( final String autoSampleInfoPackage) {
		final String[] pkgParas = autoSampleInfoPackage.split("\\|");
		if(pkgParas.length>6||pkgParas.length<2) {
			logger.error("parameter number is less than 1 or more than 4 for autosample param");
			return;
		}
		try {
			String autoSampleParas = "";
			// Fields 1..n-2 are rejoined as the info parameters and the last field is read
			// separately as the experiment mode, e.g. "x|a|b|1" gives "a|b" and mode 1. With
			// exactly two fields the loop adds nothing, so substring(0, -1) throws and the catch
			// only logs it.
			for(int i = 1; i < pkgParas.length-1; i++) {
				autoSampleParas += pkgParas[i] + "|";		//params are separated by |
			}
			autoSampleParas = autoSampleParas.substring(0, autoSampleParas.length() - 1);
			logger.info("autoSampleParas is " + autoSampleParas);
			String strExpMode =pkgParas[pkgParas.length-1];
			int expMode= Integer.valueOf(strExpMode);
			AutoSampleInfoParam autoSampleInfo = AutoSampleInfoParam.parseAutoSampleInfoParam(autoSampleParas);
			if(isUIProg && httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						14, 14,
						autoSampleInfo, expMode);
			}
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}

	public void handleLogPkg(final String logPackage) {
		final String[] pkgParas = logPackage.split("\\|");
		if(pkgParas.length < 3) {
			logger.error("parameter number is less than 3 for log param");
			return;
		}
		
		try {
			if(isUIProg){
				String level = pkgParas[1];
				// Only fields 1 and 2 are used, so a message containing "|" is cut at its first
				// "|".
				String message = pkgParas[2];
				logger.debug("log level is:" + level + "; message is: " + message);
				if(httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(
							15, 15,
							level, message);
				}
			}
		} catch(Exception e) {
			logger.error("failed to parse log package");
		}
	}

	public boolean handleAutoLockPkg(final String autoLockPackage) {
		final String[] pkgParas = autoLockPackage.split("\\|");
		if(pkgParas.length < 6) {
			logger.error("parameter number is less than 6 for autolock param");
			return false;
		}
		final int mode = Integer.parseInt(pkgParas[1]);
		final String solvent = pkgParas[2];
		final String nmrFile=pkgParas[3];
		final String inFilePath=pkgParas[4];
		final String isExecuteScript = pkgParas[5];
		// Array order is solvent, nmr file, in-file path, script flag. Listeners read it by
		// position.
		String[]  alockParams=new String[4];
		alockParams[0]=solvent;
		alockParams[1]=nmrFile;
		alockParams[2]=inFilePath;
		alockParams[3]=isExecuteScript;
		
		//check lock valid for current operation
		if(mode!=0&&mode!=1){
			UILog.error(Messages.ParseStringPkg_ExpMode);
			return false;
		}
		if(!SysStatus.getInstance().checkOperation(10, mode)){
			UILog.error(NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus,
					SysStatus.getInstance().getCurrStatusName(),
					SysStatus.getInstance().getOperationName(10)));
			// Only mode 1 sends 153, so the waiting side learns the lock was refused. Mode 0 only
			// logs.
			if(mode==1&&httpParseThread!=null){
				httpParseThread.notifyHttpDataListeners(153, 153, null, null);
			}
			return false;
		}
		try {
			logger.debug("auto lock for solvent: " + solvent);
			if(!isUIProg &&  httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						23, 23,
						alockParams, mode);
			}
		} catch(Exception e) {
			logger.error("failed to parse auto lock package");
			if(mode==1&&httpParseThread!=null){
				httpParseThread.notifyHttpDataListeners(153, 153, null, null);
			}
		}
		
		// Returns true whenever mode and status checks pass, even when no listener was notified or
		// the notify threw.
		return true;
	}
	
	public void handleAutoZ0Pkg(final String autoZ0Package) {
		final String[] pkgParas = autoZ0Package.split("\\|");
		if(pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for autoz0 param");
			return;
		}
		final String solvent = pkgParas[1];
		try {
			logger.debug("auto z0 for solvent: " + solvent);
			if(!isUIProg &&  httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						24, 24,solvent, solvent);
			}
		} catch(Exception e) {
			logger.error("failed to parse auto z0 package");
		}
	}
	
	public void handleCalLockPhasePkg(final String calLockPhasePackage) {
		final String[] pkgParas = calLockPhasePackage.split("\\|");
		if(pkgParas.length < 5) {
			logger.error("parameter number is less than 3 for autoz0 param");
			return;
		}
		final String solvent = pkgParas[1];
		final String nucleus = pkgParas[2];
		final String nmrfilepath = pkgParas[3];
		final String inpath = pkgParas[4];
		// List order is solvent, nucleus, nmr file path, in path. Listeners read it by position.
		List<String> lockPhaseParas = new LinkedList<String>();
		lockPhaseParas.add(solvent);
		lockPhaseParas.add(nucleus);
		lockPhaseParas.add(nmrfilepath);
		lockPhaseParas.add(inpath);
		try {
			logger.debug("calibrate lock phase for solvent: " + solvent);
			if(!isUIProg &&  httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						352, 352,lockPhaseParas, null);
			}
		} catch(Exception e) {
			logger.error("failed to parse auto z0 package");
		}
	}
	private void handleSendAutoLockPhaseExpEnd2UIPkg(){//发送自动相位校正结束信号
		if(isUIProg && httpParseThread != null) {
			
			httpParseThread.notifyHttpDataListeners(
					355, 355,
					null, null);
		}
	}
	
	private void handleSolventPkg(final String solventPackage) {
		final String[] pkgParas = solventPackage.split("\\|");
		if(pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for solvent param");
			return;
		}
		
		if(isUIProg){
			final String solvent = pkgParas[1];
			
			logger.debug("solvent is:" + solvent);
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						16, 16,
						solvent, null);
			}
		}
	}

	public void handleAskStatusPkg(){
		// httpParseThread is used here without a null check. It must be set before a status
		// request is handled.
		if(!isUIProg){
			ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpCtrlInterf.class.getName());
			if(ref == null){
				logger.error("failed to find service reference");
				return;
			}
			IExpCtrlInterf expctrlService = (IExpCtrlInterf)httpParseThread.getContext().getService(ref);
			if(expctrlService==null){
				logger.error("expctrlService == null");
				return;
			}
			
			/*
			 * on a Q2 console server: synchronize the IP address with the console
			 * if that has not been done yet, then move the status on from 0 to 1
			 */
			if(NMRGlobal.getInstance().isQ2ConsoleVersion()&&!GlobalConf.getInstance().isUI()){
				if(!ExpCtrlConnInfo4Q2.getInstance().isIpAddressSync()){
					checkConsoleService();
					if(consoleService != null){
						if(!consoleService.syncIpAddr()){
							logger.error("failed to synchronize ip");
						}
						// Releases the console service once the IP sync call has returned, whether
						// the sync worked or not.
						httpParseThread.getContext().ungetService(consoleRef);
					}
				}
				// Status 0 is moved to 1 before it is sent below, so the reply carries the
				// advanced value. This happens only on a Q2 console that is not the UI.
				if(SysStatus.getInstance().getCurrStatus() == 0){
					SysStatus.getInstance().setSysStatus(1);
				}
			}
			expctrlService.sendSysStatus(SysStatus.getInstance().getCurrStatus());
			// Releases the reference taken at the top; every path that gets past both null checks
			// reaches this.
			httpParseThread.getContext().ungetService(ref);
		}
	}
	
	public void handleSubmitExpPkg(final String expsPkg) {
		
		if(!isUIProg){
			logger.debug("expsPkg " + expsPkg);
			String prefix = "submitexp|";
			if(!expsPkg.startsWith(prefix)) {
				logger.error("expsPkg does not start with " + prefix);
				return;
			}
			
			String exps = expsPkg.substring(prefix.length());
			List<ExpInfoParam> expList = ExpInfoParam.parseParams(exps);
			// An empty list counts as a parse failure here, unlike the deque handlers.
			if(expList != null && expList.size() > 0) {
				ExpInfoParam expinfo=expList.get(0);
				// Operation code is taken from the first experiment only: expType 0, 1, 2 and 3
				// map to 2, 3, 4 and 17, and any other value keeps 2. The whole list is forwarded
				// once that one check passes.
				int opType=2;
				if(expinfo.expType==0){
					opType=2;
				}else if(expinfo.expType==1){
					opType=3;
				}else if(expinfo.expType==2){
					opType=4;
				}else if(expinfo.expType==3){
					opType=17;
				}
				
				//在这儿 判断操作是否有效
				if(!SysStatus.getInstance().checkOperation(opType, expinfo.expMode)){
					UILog.error(NLS.bind
							(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
									SysStatus.getInstance().getCurrStatusName(), 
									SysStatus.getInstance().getOperationName(opType)));
					// Listeners are told of a rejection only in mode 1: 153 for expType 3 and 257
					// for the others. Mode 0 only logs.
					if(httpParseThread!=null&&expinfo.expMode==1){
						if(opType!=17){
							httpParseThread.notifyHttpDataListeners(257, 257, null, null);
						}else{
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						}
					}
					return;
				}else{
					if(httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(
								17, 17, expList, expList);
					}
				}
					
			}
			else {
				logger.error("failed to parse exp info.");
			}
		}
	}
	
	public void handleExpDequeInfoPkg(final String expDequePkg) {
		if(isUIProg){
			logger.debug("expDequePkg " + expDequePkg);
			String prefix = "expdeque|";
			if(!expDequePkg.startsWith(prefix)) {
				logger.error("expDequePkg does not start with " + prefix);
				return;
			}
			
			String exps = expDequePkg.substring(prefix.length());
			List<ExpInfoParam> expList = ExpInfoParam.parseParams(exps);
			// Only null is a parse failure. An empty list is still passed on to the listeners.
			if(expList != null) {
				if(httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(
							18, 18, expList, expList);
				}
			}
			else {
				logger.error("failed to parse exp info.");
			}
		}
	}
	//解析自动实验队列的数据包
	private void handleAutoExpDequeInfoPkg(final String expDequePkg) {
		if(isUIProg){
			logger.debug("expDequePkg " + expDequePkg);
			String prefix = "autoexpdeque|";
			if(!expDequePkg.startsWith(prefix)) {
				logger.error("expDequePkg does not start with " + prefix);
				return;
			}
			
			String exps = expDequePkg.substring(prefix.length());
			List<ExpInfoParam> expList = ExpInfoParam.parseParams(exps);
			if(expList != null) {
				if(httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(
							112, 112, expList, expList);
				}
			}
			else {
				logger.error("failed to parse exp info\uff1a"+exps);
			}
		}
	}
	
	public void handleAskExpDequeueInfoPkg(){
		logger.debug("handleAskExpDequeueInfoPkg");
		if(!isUIProg &&  httpParseThread != null) {
			httpParseThread.notifyHttpDataListeners(
					39, 39, null, null);
		}
	}
	
	public void handleAskAutoExpDequeueInfoPkg(){
		logger.debug("handleautoAskExpDequeueInfoPkg");
		if(!isUIProg &&  httpParseThread != null) {
			httpParseThread.notifyHttpDataListeners(
					105, 105, null, null);
		}
	}
	
	
	public void handleAcquireInfoPkg(final String acquireInfopkg) {
		// Parsing and notifying run on both sides. Only the debug log is limited to the UI
		// program.
		if(isUIProg){
			logger.debug("acquireInfopkg " + acquireInfopkg);
		}
		
		String prefix = "acquireinfo|";
		if(!acquireInfopkg.startsWith(prefix)) {
			logger.error("acquireInfopkg does not start with " + prefix);
			return;
		}
		
		String acqInfo = acquireInfopkg.substring(prefix.length());
		AcquireInfoParam acqInfoParam = AcquireInfoParam.parseParams(acqInfo);
		if(httpParseThread != null) {
			httpParseThread.notifyHttpDataListeners(
					20, 20, acqInfoParam, acqInfoParam);
		}
	}

	
	private void handleExpStartedPkg(final String expStartedPackage) {
		// Exact count: split drops trailing empty strings, so a package whose last field is empty
		// has fewer fields and is rejected.
		final String[] pkgParas = expStartedPackage.split("\\|");
		if(pkgParas.length != 6) {
			logger.error("parameter number should be 3 for experiment package");
			return;
		}
		
		
		if(isUIProg){
			final String nmrFilePath = pkgParas[1];
			final String inFilePath = pkgParas[2];
			final String startTime = pkgParas[3];
			final String expType = pkgParas[4];
			final String expMode = pkgParas[5];
			// Order is nmr file, in-file, start time, exp type, exp mode. Listeners read it by
			// position.
			final String[] expInfos = new String[5];
			expInfos[0] = nmrFilePath;
			expInfos[1] = inFilePath;
			expInfos[2] = startTime;
			expInfos[3] = expType;
			expInfos[4] = expMode;
		
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						48, 48,
						expInfos, null);
			}

		}
	}

	private void handleExpFinishedPkg(final String expFinishedPackage) {
		final String[] pkgParas = expFinishedPackage.split("\\|");
		if(pkgParas.length != 7) {
			logger.error("parameter number should be 5 for experiment package");
			return;
		}
		
		if(isUIProg){
			final String nmrFilePath = pkgParas[1];
			final String inFilePath = pkgParas[2];
			final String expType = pkgParas[3];
			final String expMode = pkgParas[4];
			final String isFinished = pkgParas[5];
			final String isHalt = pkgParas[6];
			
			final String[] expInfos = new String[5];
			expInfos[0] = nmrFilePath;
			expInfos[1] = inFilePath;
			expInfos[2] = expType;
			expInfos[3] = expMode;
			expInfos[4] = isFinished;
			logger.debug("nmrFilePath is:" + nmrFilePath + " inFilePath " + inFilePath + " expType " + expType +
					"expMode " + expMode + " isFinished " + isFinished + " isHalt " + isHalt);
			
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						21, 21,
						expInfos, isHalt);
			}
		}
		else {
			logger.error("experiment finished package should be sent to UI");
		}
	}
	
	private void handleAutoExpFailedPkg(final String autoExpFailedPackage) {
		final String[] pkgParas = autoExpFailedPackage.split("\\|");
		if(pkgParas.length != 5) {
			logger.error("parameter number should be 4 for experiment package");
			return;
		}
		
		if(isUIProg){
			final String nmrFilePath = pkgParas[1];
			final String inFilePath = pkgParas[2];
			final String failedExpType = pkgParas[3];
			final String remark = pkgParas[4];
			
			final String[] expInfos = new String[4];
			expInfos[0] = nmrFilePath;
			expInfos[1] = inFilePath;
			expInfos[2] = failedExpType;
			expInfos[3] = remark;
			logger.debug("nmrFilePath is:" + nmrFilePath + " inFilePath " + inFilePath + " failedExpType " + failedExpType +
					" remark " + remark);
			
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						56, 56,
						expInfos, null);
			}
		}
		else {
			logger.error("experiment finished package should be sent to UI");
		}
	}
	/**
	 * Passes an auto rxgain package (file paths, gain type and gain value) on to the listeners.
	 */
	private void handleAutoRxgain(String autoRxgainPackage) {
		final String[] pkgParas = autoRxgainPackage.split("\\|");
		if(pkgParas.length != 5) {
			logger.error("parameter number should be 4 for autoRxgain package.");
			return;
		}
		if(isUIProg){
			// Paths and gain type are rejoined into one string, and the gain goes on as a double,
			// e.g. fields "a|b|12.5|g" give "a|b|g" and 12.5. The gain is parsed outside any try,
			// so a non-numeric gain throws out of this method.
			final String nmrFilePath = pkgParas[1]+"|"+pkgParas[2]+"|"+pkgParas[4];
			final double rxgain = Double.valueOf(pkgParas[3]);
			logger.debug("nmrFilePath is: " + pkgParas[1] + " inFilePath: " + pkgParas[2] + " rxgain: " + pkgParas[3] + " gainType: " + pkgParas[4]);
			
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						33, 33,
						nmrFilePath, rxgain);
			}
		} 
		else {
			logger.error("autoRxgain package should be sent to UI");
		}
	}

	
	public void handleCancelExpPkg(){
		if(!isUIProg){
			logger.debug("handleCancelExpPkg");
			
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						19, 19, null, null);
			}
		}
	}
	
	public void handleCancelAllExpPkg(){
		if(!isUIProg){
			logger.debug("handleCancelAllExpPkg");
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						36, 36, null, null);
			}
		}
	}

}
