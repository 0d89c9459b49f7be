package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_expctrl.language.Messages;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Dispatches one '|'-delimited string package to a handler chosen by its first field. The same
 * class serves both sides: isUIProg decides whether some packages are dropped or skip their status
 * checks.
 */
public class ParseStringPkg {

	final org.slf4j.Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	
	HttpPkgParseThread httpParseThread = null;
	
	boolean isUIProg = true;	
	
	boolean isDisConnByHand = false;
	
	/**
	 * Hold the result of the latest checkConsoleService call. They are meaningful only between
	 * that call and the matching ungetService in the same switch case.
	 */
	private ServiceReference consoleRef = null;
	IConsoleInterf consoleService = null;
	/**
	 * Looks the console service up again for every package instead of caching it. On either
	 * failure both fields are reset to null, so a reference left by an earlier package is never
	 * reused. Callers test consoleService for null and, after using it, call ungetService on
	 * consoleRef to release the usage that getService added.
	 */
	private void checkConsoleService() {
		// getServiceReference returns null when no IConsoleInterf service is registered at this
		// moment. httpParseThread must be non-null here, since getContext() is called on it.
		ServiceReference ref = 
			httpParseThread.getContext().getServiceReference(IConsoleInterf.class.getName());
		if(ref == null) {
			logger.error("ref == null");
			this.consoleRef = null;
			this.consoleService = null;
			return;
		}		
		
		// getService can still return null if the service was unregistered between the reference
		// lookup and this call.
		IConsoleInterf consoService = 
			(IConsoleInterf) httpParseThread.getContext().getService(ref);		
		if(consoService == null){
			logger.error("consoleService == null");
			this.consoleRef = null;
			this.consoleService = null;
			return;
		}
		// Both fields are assigned only after both lookups succeed, so they are always either both
		// set or both null.
		this.consoleRef = ref;
		this.consoleService = consoService;	
	}
	
	/**
	 * isUIProg replaces the field's default of true. Any package whose case looks up the console
	 * service dereferences parseThread, so it has to be non-null for those cases.
	 */
	public ParseStringPkg(HttpPkgParseThread parseThread, boolean isUIProg) {
		this.httpParseThread = parseThread;
		this.isUIProg = isUIProg;
	}
	
	/**
	 * Each handler receives the whole pkg string rather than the split fields, so it parses its
	 * own arguments. A type that matches no case reaches default and is ignored without any log
	 * entry.
	 */
	public void parseStrPkg(String pkg) {
		try {				
			// A null pkg is logged as "null" here and then throws NullPointerException at split,
			// which the catch at the end absorbs.
			logger.debug("parseStrPkg:" + pkg);
			// The pipe is escaped because split takes a regular expression, and a bare "|" matches
			// the empty string, which would split between every character. Trailing empty fields
			// are dropped, so "tune|a|b" gives ["tune","a","b"] while "spin||" gives just
			// ["spin"].
			String[] pkgParas = pkg.split("\\|");			
			
			// Length zero happens only when the package consists of '|' characters alone, because
			// split then drops every field. Any other text yields at least one element.
			if(pkgParas.length == 0) {
				logger.error("string package is zero after split");
				return;
			}			
			
			// Field 0 is matched exactly and case-sensitively, so "sendtime2ui" and "SendTime2UI"
			// are different types. Mixed-case keys such as "SendSTMMagicalResult2UI" must be sent
			// exactly as written.
			String pkgType = pkgParas[0];			
			logger.debug("pkgParas.length: " + pkgParas.length + " pkgType:" + pkgType);
			
			switch(pkgType) {
			case "spin":
				checkConsoleService();
				// A console-backed handler runs only when the lookup succeeded. ungetService is
				// called inside the same check, so a release happens only for a service that was
				// actually obtained.
				if(consoleService != null) {
					handleSpinPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
			case "tune":				
				// On the UI side tune packages are dropped before the status gate, so no status
				// error is logged there either.
				if(isUIProg) {
					break;
				}
				// Status gate used throughout the switch. When checkOperation(op, 0) is false,
				// NLS.bind fills {0} with the current status name and {1} with the operation name.
				// The message goes to UILog and the package is skipped. Later cases repeat this
				// pattern with other operation numbers.
				if (!SysStatus.getInstance().checkOperation(7, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(7));						
					UILog.error(info);
					break;
				}								
				
				checkConsoleService();
				if(consoleService != null) {
					handleTunePkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}				
				break;
				
			case "controlSample":
				// Like tune, controlSample is dropped on the UI side before any check.
				if(isUIProg) {
					break;
				}
				if (!SysStatus.getInstance().checkOperation(5, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
						SysStatus.getInstance().getCurrStatusName(), 
						SysStatus.getInstance().getOperationName(5) + " or " + 
						SysStatus.getInstance().getOperationName(6));						
					UILog.error(info);
					break;
				}
								
				checkConsoleService();
				if(consoleService != null) {
					handleControlSample(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}				
				break;
				
			case "autoSample":
				// autoSample is likewise ignored on the UI side and has no status gate on the
				// other.
				if(isUIProg) {
					break;
				}
				checkConsoleService();
				handleAutoSamplePkg(consoleService, pkg);
				httpParseThread.getContext().ungetService(consoleRef);
	            break; 
	            
			// autoSampleInfo reaches its handler on both sides, without a status gate.
			case "autoSampleInfo":				
				handleAutoSampleInfoPkg(pkg);
				
	            break;
	            
			case "disconnByHand":
				// This gate runs on both sides, because disconnByHand has no isUIProg test.
				if (!SysStatus.getInstance().checkOperation(1, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(1));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					// The console's boolean result is only logged when false. Nothing is retried
					// or reported to UILog, and several cases below follow the same rule.
					if(!consoleService.disconnByHand()) {
						logger.error("failed to disconnect from EMC by hand");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "syncIpAddr":
				if (!SysStatus.getInstance().checkOperation(0, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(0));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.syncIpAddr()) {
						logger.error("failed to synchronize ip");
					} else {
					    // On a Q2 console, a successful sync clears the manual-disconnect flag
					    // kept by ExpCtrlConnInfo4Q2. A failed sync leaves that flag as it was.
					    if(NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                            ExpCtrlConnInfo4Q2.getInstance().setDisConnByHand(false);
                        }
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			// resetOneEMC and restartOneEMC share operation 20 for their gate but call different
			// handlers. restartAllEMC, resetAllEMC and shutdownAllEMC use the same operation.
			case "resetOneEMC":
				logger.debug("restart one EMC!");
				if (!SysStatus.getInstance().checkOperation(20, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(20));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					handleRestartOneEmc(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			// Reading EMC status has no status gate, so it is accepted in any system state.
			case "readEMCStatus":
				checkConsoleService();
				if(consoleService != null) {
					handleReadEMCStatusPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "restartOneEMC":
				if (!SysStatus.getInstance().checkOperation(20, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(20));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					handleRestartOneEMCPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "restartAllEMC":
				if (!SysStatus.getInstance().checkOperation(20, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(20));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.restartAllEMC()) {
						logger.error("failed to restart all EMC");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "resetAllEMC":
				if (!SysStatus.getInstance().checkOperation(20, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(20));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.resetAllEMC()) {
						logger.error("failed to synchronize ip");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
			
			case "readAllEMCStatus":
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.readAllEMCStatus()) {
						logger.error("failed to read all EMC status");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "shutdownAllEMC":
				if (!SysStatus.getInstance().checkOperation(20, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(20));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.shutdownAllEMC()) {
						logger.error("failed to shutdown all EMC");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "submitexp":
				handleSubmitExpPkg(pkg);
				
				break;
				
			case "sendprepareautosubmitfailed2ui":
				handSendPrepareAutoSubmitFailed2UI();
				
				break;
				
			case "callockphase":
				// Only the local handler runs after this gate; the console service is not looked
				// up for this package.
				if (!SysStatus.getInstance().checkOperation(21, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(21));						
					UILog.error(info);
					break;
				}												
				
				handleCalLockPhasePkg(pkg);
				
				break;
				
			case "drxNcoPh":
				handleDrxNcoPhPkg(pkg);
				
				break;
				
			case "autoLock":
			    handleAutoLockPkg(pkg);
			    
			    break;
			    
			case "rfAmpQueryVersion":
				hanldRFAmpQueryVersion(pkg);
				
				break;
			 
			case "sendRFAmpVersion2ui":
				hanldSendRFAmpVersion2UI(pkg);
				
				break;
			 
			case "sendRFAmpSwitchChannel2ui":
				hanldSendRFAmpSwitchChannel2UI(pkg);		
				
				break;
				
			case "rfAmpSwitchChannel":
				hanldRFAmpSwitchChannel(pkg);
				
				break;
				
			case "rfAmpQueryWorkStatus":
				hanldRFAmpQueryWorkStatus(pkg);
				
				break;
				
			case "sendRFAmpWorkStatus2ui":
				hanldSendRFAmpWorkStatus2UI(pkg);
				
				break;
				
			case "rfAmpQueryErrorStatus":
				hanldRFAmpQueryErrorStatus(pkg);
	
				break;
	
			case "sendRFAmpErrorStatus2ui":
				hanldSendRFAmpErrorStatus2UI(pkg);
	
				break;
				
			case "rfAmpRestartUpdate":
				hanldRFAmpRestartUpdate(pkg);
	
				break;
				
			case "mapperQueryVersion":
				hanldMapperQueryVersion(pkg);
	
				break;
				
			case "sendMapperQueryVersion2ui":
				hanldSendMapperVersion2UI(pkg);
	
				break;
				
			case "sendMapperErrorStatus2ui":
				hanldSendMapperErrorStatus2UI(pkg);
	
				break;
				
			case "sendMapperFreqs2UI":
				hanldSendMapperFreqs2UI(pkg);
	
				break;
				
			case "mapperStopRun":
				hanldMapperStopRun(pkg);
	
				break;
				
			case "mapperSetAndQueryParam":
				hanldMapperSetAndQueryParam(pkg);
	
				break;
	
			case "sendMapperSetAndQueryParam2ui":
				hanldSendMapperSetAndQueryParam2UI(pkg);
	
				break;
	
			case "mapperSendRestartUpdate":
				hanldMapperSendRestartUpdate(pkg);
	
				break;
				
			case "tempctrl":
				handleSendTempCtrlExp(pkg);
				
				break;	
				
			case "shimSetShimIntValue":
				hanldShimSetShimIntValue(pkg);
			
				break;
				
			case "sendShimErrorStatus2ui":
				hanldSendShimErrorStatus2UI(pkg);
			
				break;
			
			case "sendShimSystemTemp2ui":
				hanldSendShimSystemTemp2UI(pkg);
			
				break;
				
			case "shimQueryHWVersionNo":
				hanldShimQueryHWVersionNo(pkg);
			
				break;
				
			case "sendShimRestartTX2ui":
				hanldSendShimRestartTX2UI(pkg);
			
				break;
				
			case "sendShimRestartAX2ui":
				hanldSendShimRestartAX2UI(pkg);
			
				break;
				
			case "shimRestartTX":
				hanldShimRestartTX(pkg);
			
				break;
				
			case "shimRestartAX":
				hanldShimRestartAX(pkg);
			
				break;
				
			case "mapperSetTargetCodeValue":
				hanldMapperSetTargetCodeValue(pkg);
				
				break;
			case "sendMapperTargetCodeValue2ui":
				hanldSendMapperTargetLocationCode2UI(pkg);
				
				break;
			case "setShimHighResolution":
				handleSetShimHighResolution(pkg);
				
				break;

			case "getShimIsHighResolution":
				handleGetShimIsHighResolution(pkg);
				
				break;
				
			case "sendShimIsHighResolution2UI":
				handleSendShimHighResolution2UI(pkg);
				
				break;	
			case "setShimCalCoeffParams":
				handleShimSetCalCoeffParams(pkg);
				
				break;
				
			case "readShimCalCoeffParams":
				handleShimReadCalCoeffParams(pkg);
				
				break;
				
			case "autogainvalue":
				handleAutoRxgain(pkg);
				
				break;
				
			case "sendShimChannelValue2ui":
				hanldSendShimChannelValue2UI(pkg);
				
				break;
				
			case "setQueryChannelValueInterval":
				handleSetShimQueryChannelValueInterval(pkg);
				
				break;
				
			case "status":
				handleStatusPkg(pkg);
				
				break;
				
			case "updatesystemstatus":
				handelUpdateSystemStatus(pkg);
				
				break;
				
			case "serveron":
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.startSocketServer()) {
						logger.error("failed to start server");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				
				break;
				
			case "removeAutoExp":
				handleRemoveAutoExpPkg(pkg);
				
				break;
				
			case "serveroff":
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.stopSocketServer()) {
						logger.error("failed to stop server");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				
				break;
				
			case "removeAutoExpResult":
				handleRemoveAutoExpResultPkg(pkg);
				
				break;
				
			case "shim":	
				// On the UI side the status check is skipped and the package goes straight to
				// handleShimPkg. The lock case below treats the UI side the same way.
				if(!isUIProg && !SysStatus.getInstance().checkOperation(12, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(12));						
					UILog.error(info);
					break;
				}								
				
				handleShimPkg(pkg);
				
				break;
				
			case "searchshim":
			    // When GlobalConf reports useMoc, the status check is bypassed and the search runs
			    // in any state.
			    if(!GlobalConf.getInstance().useMoc() && !SysStatus.getInstance().checkOperation(16, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(16));						
					UILog.error(info);
					break;
				}								
				
				handleSearchShimPkg(pkg);
				
				break;
				
				
			case "stopmakemap1d":
				// Shares operation 103 with stopsmartshim, so both stop requests are accepted in
				// the same states.
				if(!SysStatus.getInstance().checkOperation(103, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(103));						
					UILog.error(info);
					break;
				}									
				
				handleStopMakeMap1DPkg(pkg);
				
				break;
				
				
			case "savePLCInitFileInfoState":
				handleSavePLCInitFileInfoState(pkg);
			
				break;	
			
			case "savePLCInitFileInfo":		
				handleSendSavePLCInitFileInfo(pkg);
			
				break;
				
			case "sendPLCInitFileInfo2UI":
				handleSendPLCInitFileToUI(pkg);
				
				break;
			case "readNoPLCInitParamFile":
				handleSendReadNoPLCInitParamFileInfo(pkg);
				
				break;
			case "saveNoPLCInitParamInfo":
				handleSendSaveNoPLCInitParamInfo(pkg);
				
				break;
			case "sendNoPLCInitFileParamInfo2UI":
				
				handleSendNoPLCInitParamFileToUI(pkg);
				
				break;
			case "readPLCInitFile":		
				handleSendReadPLCInitFileInfo(pkg);
				
				break;
			case "sendReadPLCInfo4File":
				hanleSendreadPLCInfo4File(pkg);
				
				break;
			case "updatePLCInfo4File":
				hanldUpdatePLCInfo4File(pkg);
			
				break;
			case "sendReadPLCInfo4PLC":
				handleSendReadPLCInfo4Plc(pkg);
			
			break;
			case "updatePLCInfo4PLC":
				hanleUpdatePLCInfo4PLC(pkg);
				
				break;
			case "matchDriveMotor":
				handleMatchDriveMotorPkg(pkg);
	
				break;
				
			case "tuneDriveMotor":
				handleTuneDriveMotorPkg(pkg);
	
				break;
				
			case "sendQOTReadMotorDriverFreq":
				hanldSendQOTReadMotorDriverFreq(pkg);
	
				break;
				
			case "sendQOTReplyMotorDriverFreq":
				hanldSendQOTReplyMotorDriverFreq2UI(pkg);
	
				break;
				
			case "sendQOTSetMotorDriverFreq":
				hanldSendQOTSetMotorDriverFreq(pkg);
	
				break;
				
			case "sendQOTControlMotorPulse":
				hanldSendQOTControlMotorPulse(pkg);
	
				break;
				
			case "sendQOTControlMotorPulse2UI":
				hanldSendQOTControlMotorPulse2UI(pkg);
	
				break;
				
			case "log":
				handleLogPkg(pkg);
				
				break;
				
			case "lock":
				if(!isUIProg && !SysStatus.getInstance().checkOperation(9, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(9));						
					UILog.error(info);
					break;
				}								
				
				handleLockPkg(pkg);
				
				break;	
				
			case "setLockType":
				handleSetLockType(pkg);
				
				break;	
				
			case "getLockType":
				handleGetLockType(pkg);
				
				break;	
				
			case "stopaLock":
				if (!SysStatus.getInstance().checkOperation(102, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(102));						
					UILog.error(info);
					break;
				}								
				
				handleStopAutoLockPkg(pkg);
				
				break;	
				
			case "autoZ0":
				if (!SysStatus.getInstance().checkOperation(11, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(11));						
					UILog.error(info);
					break;
				}								
				
				handleAutoZ0Pkg(pkg);
				
				break;	
				
			case "autoZ0finished":
				handleAutoZ0FinishedPkg(pkg);
				
				break;	
				
				
			case "lsfrq":
				handleLsfrqPkg(pkg);
				
				break;	
				
			case "sendexpmonitordata2ui":			
				handleSendExpMonitorData2UI(pkg);
				
				break;	
				
			case "uiStartSignal":	
				handelUIStartSignal(pkg);
				
				break;	
				
			case "updateexpparams":	
				handleUpdateExpParams(pkg);
				
				break;	
				
			case "sendthirdmanufprobeinitokui":	
				handleSendThirdManufProbeInitOk2UIPkg(pkg);
				
				break;	
				
			case "autoTune":		
				handleAutoTunePkg(pkg);
				
				break;	
				
			case "autoTuneCalibrate":		
				handleAutoTuneCalibratePkg(pkg);
				
				break;	
				
			case "sendautolockphaseexpend2ui":
				handleSendAutoLockPhaseExpEnd2UIPkg();
				
				break;	
				
			case "autoTuneParam":
				handleAutoTuneParamPkg(pkg);
				
				break;
				
			case "sendmagicalstatus2ui":				
				handleSendMagicalStatus2UI(pkg);
				
				break;
				
			case "ejectgas":
				checkConsoleService();
				if(consoleService != null) {
					handleEjectGasPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
				
			case "injectgas":
				checkConsoleService();
				if(consoleService != null) {
					handleInjectGasPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
		
			case "controlrfshimgasflow":
				checkConsoleService();
				if(consoleService != null) {
					handleRFShimGasFlowPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
								
			case "controlvtgasflow":
				checkConsoleService();
				if(consoleService != null) {
					handleSampleGasFlowPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
				
			case "controlinjectspeed":
				checkConsoleService();
				if(consoleService != null) {
					handleControlInjectSpeedParamsPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
				
			case "controlextgasmaxhumidiy":
				checkConsoleService();
				if(consoleService != null) {
					handleControlExtGasMaxHumidityPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
				
			case "controlextgasminpressure":
				checkConsoleService();
				if(consoleService != null) {
					handleControlExtGasMinPressPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
				
			case "sendsamplegasflow2ui":
				handleSendSampleGasFlowPkg(pkg);
				break;
				
			case "sendrfshimgasflow2ui":
				handleSendRFShimGasFlowPkg(pkg);
				break;
				
			case "sendextgaspressure2ui":
				handleSendExtGasPrePkg(pkg);
				break;
				
			case "sendextgashumidity2ui":
				handleSendExtGasHumPkg(pkg);
				break;
				
			case "coolerpwm":
				handleCoolerPWMPkg(pkg);
				
				break;
				
			case "pcalexp":
				handlPcalExpPkg(pkg);
				break;
				
			case "getcurrfield":
				handGet3DCurrFiledData(pkg);
				
				break;
				
			case "makegradmap3dandshim":
				handleGradShim3DPkg(pkg);
				
				break;
				
			case "makegradmap1dandshim":
				handleGradShim1DPkg(pkg);
				
				break;
				
			case "gmap1ddirs":
				handGMap1DDirList(pkg);
				
				break;	
				
			case "sendgmap1ddirs":
				handSendGMap1DDirList(pkg);
				
				break;	
				
			case "askgmap1ddata":
				handASKGMap1DData(pkg);
				
				break;	
				
			case "sendgmap1ddata":
				handSendGMap1DData2UI(pkg);
				
				break;
				
			case "askgmap1dparams":
				handASKGMap1DParams(pkg);
				
				break;	
				
			case "sendgmap1dparams2ui":
				handSendGMap1DParams2UI(pkg);
				
				break;	
				
			case "showmap1d":
				handleUpdateGMap1DPkg(pkg);
				
				break;	
				
			case "showmap3d":
				handleUpdateMap3DPkg(pkg);
				
				break;	
				
			case "askgmap3ddirs":
				handAskGMap3DDirList(pkg);
				
				break;	
				
			case "sendgmap3ddirs2ui":
				handSendGMap3DDirList2UI(pkg);
				
				break;	
				
			case "askgmap3ddata":
				handAskGMap3DData(pkg);
				
				break;	
				
			case "sendgmap3ddata2ui":
				handSendGMap3DData2UI(pkg);
				
				break;	
				
			case "askgmap3dparams":
				handAskGMap3DParams(pkg);
				
				break;	
				
			case "sendgmap3dparams2ui":
				handSendGMap3DParams2UI(pkg);
				
				break;	
				
			case "sendcurrfield":
				handSend3DCurrFiledData(pkg);

				break;
				
			case "stopgradmap3dandshim":
				if(!SysStatus.getInstance().checkOperation(108, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(108));						
					UILog.error(info);
					break;
				}								
				
				handleStopGradMap3DAndShim(pkg);

				break;

			case "startsmartshim":
				handleStartSmartShimPkg(pkg);

				break;
				
			case "stopsmartshim":
				if(!SysStatus.getInstance().checkOperation(103, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(103));						
					UILog.error(info);
					break;
				}									
				
				handleStopSmartShimPkg();
				
				break;
				
			case "stopsearchshim":
				if(!SysStatus.getInstance().checkOperation(104, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(104));						
					UILog.error(info);
					break;
				}									
				
				handleStopSearchShim();
				
				break;	
				
			case "askgmapshimparams":
				handleAskGMapShimParams();
				
				break;	
				
			case "sendgmapshimparams":
				handleSendGMapShimParams(pkg);
				
				break;	
				
			case "deleterftdatafile":
				handleDeleteRFTestDataPkg(pkg);
				
				break;	
				
			case "saverftestdata":
				handleSaveRFTestDataPkg(pkg);
				
				break;	
				
			case "savepcaldata":
				handlsavePcalDataPkg(pkg);
				
				break;	
			
			case "getpcaldata":
				handlgetPcalDataPkg(pkg);
				
				break;	
			case "sendpcaldata2ui":
				handlsendPcalData2UIPkg(pkg);
				
				break;	
			case "sendsaverftestdata2ui":
				handleSendSaveRFTestDataResult2UIPkg(pkg);
				
				break;	
				
			case "startexecutescript":
				handleExecuteScript(pkg);
				
				break;	
				
			case "stopallautoexpfinished":
				handleStopAllAutoExpsFinished(pkg);
				
				break;
				
			case "restartexpctrl":			
				handRestartExpCtrl(pkg);
				break;
				
			case "rfTest":
				handlRfTestPkg(pkg);
				break;
				
			case "acquireinfo":
				handleAcquireInfoPkg(pkg);
				break;
				
			case "asktempwarninginformation":
				checkConsoleService();
				if(consoleService != null) {
					handleAskTempWarningInfor(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "asktempconfigparams":
				checkConsoleService();
				if(consoleService != null) {
					handleAskTempConfigParams(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "askctrlconfiginfo":
				handAskCtrlConfig(pkg);
				break;
			case "aksprobeparams":
				handleAskProbeParams();
				break;
			case "askpneumaticconfigparams":
				checkConsoleService();
				if(consoleService != null) {
					handleAskPneumaticConfigParams(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "askpneumaticwarninginfomation":
				checkConsoleService();
				if(consoleService != null) {
					handleAskPneumaticWarningInfor(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "sendpneumaticconfigsetting2ui":
				handSendPneumaticConfigSetting2UI(pkg);
				break;
				
			case "asksampleposition":				
				checkConsoleService();
				if(consoleService != null) {
					handleAskSamplePosition(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "sendsampleposition2ui":
				handleSendSamplePositionPkg(pkg);
				break;
				
			case "asksysstatus":
				handleAskStatusPkg();
				break;
				
			case "askfiddata":
				handleAskFIDDataFromExpCtrl(pkg);
				
				break;
			case "sendsyncfidfailed2ui":
				handleSyncFIDFailed2UI(pkg);
				
				break;
			case "set3508PID":
				handleTempSet3508PID(pkg);
				break;
				
			case "get3508pid":
				handleTempGet3508PID(pkg);
				break;
				
			case "set3508Status":
				handleTempSet3508Status(pkg);
				break;
				
			case "set3508PID2UI":
				handleTempSend3508PID2UI(pkg);
				break;
				
			case "adjust3508PID":
				handleTempAdjust3508PID(pkg);
				break;
				
			case "sendtempwarninfo":
				handleTempWarnInfoPkg(pkg);
				break;
				
			case "sendtempconfigsetting2ui":
				handSendTempConfigSetting2UI(pkg);
				break;
				
			case "sendtempworkstatus2ui":
				handSendTempWorkStatus2UI(pkg);
				break;
				
			case "sendtempiscalibration":
				handleInforIfCalibration(pkg);
				break;
			case "getmagicalparamvalue":
				handleGetMagicalParamValuePkg(pkg);
				
				break;
			case "sendmagicalparamvalue2ui":
				handleSendMagicalParamValue2UIPkg(pkg);
				break;
				
			case "cancelSTMExp":
				handleCancelSTMPkg(pkg);
				break;
				
			case "stmpropertychange":
				handleSTMPropertyChangePkg(pkg);
				break;
				
			case "askstmcalibratecontents":
				handleAskSTMCalibrateContents();
				break;
				
			case "sendstmcalibratecontents2ui":
				handleSendSTMCaliContents2UI(pkg);
				break;
				
			case "SendSTMMagicalResult2UI":
				handleSTMMagicalResult(pkg);
				break;
				
			case "SendStopSTMMaicalExp":
				handleStopSTMMagicalExp(pkg);
				break;
				
			case "magnetsuspend":
				checkConsoleService();
				if(consoleService != null) {
					handleMagnetSuspendPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "suspendedgas":
				checkConsoleService();
				if(consoleService != null) {
					handleSuspendedGasPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "he":
				checkConsoleService();
				if(consoleService != null) {
					handleHePkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "sendHeMeasureData2UI":
				hanldSendHeMonitorData2UI(pkg);
				break;
				
			case "setSendHeMeasureDataFlag":
				checkConsoleService();
				if(consoleService != null) {
					hanldSetSendHeMonitorDataFlag(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "sendHeProbeParam2Emc":
				handelSendHeProbeParam2Emc(pkg);
				break;
				
			case "n2":
				checkConsoleService();
				if(consoleService != null) {
					handleN2Pkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;				
				
			case "instParam":
				logger.debug("send instrumental parameters");
				if (!SysStatus.getInstance().checkOperation(19, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(19));						
					UILog.error(info);
					break;
				}							
				
				checkConsoleService();				
				if(consoleService != null) {
					handleInsPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;
				
			case "currentSlot":
				handleCurrentSlotPkg(pkg);
				
				break;
				
			case "controlPlate2Slot":
				handelControlPlate2Slot(pkg);
				
				break;
				
			case "setprobemodule":
				checkConsoleService();
				if(consoleService != null) {
					handleSetProbeModulePkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "askprobeversionmodule":				
				checkConsoleService();				
				if(consoleService != null) {
					handleAskProbeInformationPkg(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;
				
			case "setprobemotorparams":
				checkConsoleService();
				if(consoleService != null) {
					handleSetProbeMotorDriveParamsPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "setnucleartoprobe":
				checkConsoleService();
				if(consoleService != null) {
					handleSetNuclearToProbePkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "setprobemotorposition":
				checkConsoleService();
				if(consoleService != null) {
					handleSetProbeMotorPositionPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				// Runs whether or not the console service was found, so the UI is sent a motor
				// position even when setting it could not be attempted.
				handleSendProbeMotorPosi2uiPkg(pkg);
				
				break;	
				
			case "stopallprobemotors":
				checkConsoleService();
				if(consoleService != null) {
					handleStopAllProbeMotorsPkg(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "saveactuatorpositions":
				checkConsoleService();
				if(consoleService != null) {
					handleSaveActuatorPositionsPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "updatetempclibparams":
				handleUpdateTempCalibParams(pkg);
				
				break;	
				
			case "updatectrlconfig":
				handUpdateCtrlConfig(pkg);
				
				break;
				
			case "queryhwversionno":
				checkConsoleService();
				if(consoleService != null) {
					handleQueryHWVersionNoPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "queryhwversionnoq2":
				checkConsoleService();
				if(consoleService != null) {
					handleQueryHWVersionNo4Q2Pkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;	
				
			case "autoexpdeque":
				handleAutoExpDequeInfoPkg(pkg);
				
				break;				
				
			case "askautoExpDequeInfo":
				handleAskAutoExpDequeueInfoPkg();
				
				break;				
				
			case "expstarted":				
				handleExpStartedPkg(pkg);
				
				break;
				
			case "cycleexpparam":
				handleCycleExpParam(pkg);
				
				break;
				
			case "setemcsystemtime":				
				checkConsoleService();				
				if(consoleService != null) {
					handleSettingEMCSystemTimePkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;
				
			case "reademcsystemtime":				
				checkConsoleService();				
				if(consoleService != null) {
					handleReadEMCSystemTimePkg(consoleService);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				
				break;
				
			case "waitdone":
				handleWaitDone(pkg);
				
				break;
				
			case "expfinished":				
				handleExpFinishedPkg(pkg);
				
				break;
				
			case "autoexpfailedmsg":				
				handleAutoExpFailedPkg(pkg);				
				
				break;
				
			case "refreshacquwks":
				handleRefreshAcquWksInfoPkg(pkg);
				break;
				
			case "expdeque":
				handleExpDequeInfoPkg(pkg);
				break;
				
			case "moveexp":
				handleMoveExpPkg(pkg);
				break;
				
			case "askExpDequeInfo":
				handleAskExpDequeueInfoPkg();
				break;
				
			case "cancelExperiment":
				if(!SysStatus.getInstance().checkOperation(105, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(105));						
					UILog.error(info);
					break;
				}				
				
				checkConsoleService();
				if(consoleService != null) {
					// The local cancel handling runs before the console is asked to cancel. It is
					// not undone when cancelExperiment returns false; that failure is only logged.
					handleCancelExpPkg();
					if(!consoleService.cancelExperiment()) {
						logger.error("failed to cancel experiment");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}										
				break;
				
			case "cancelAllExperiment":
				if(!SysStatus.getInstance().checkOperation(106, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(106));						
					UILog.error(info);
					break;
				}				
				
				checkConsoleService();
				if(consoleService != null) {
					// Cancelling all experiments issues the same consoleService.cancelExperiment
					// call as cancelling one. Only the local handler and the gate's operation
					// number differ.
					handleCancelAllExpPkg();
					if(!consoleService.cancelExperiment()) {
						logger.error("failed to cancel experiment");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}										
				break;
				
			case "stopautoexps":
				// This is the only check in the switch that passes 1 as the second argument to
				// checkOperation; every other one passes 0.
				if(!SysStatus.getInstance().checkOperation(107, 1)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(107));						
					UILog.error(info);
					break;
				}				
				
				// Stopping automatic experiments is handled locally; the console service is not
				// looked up here.
				handleStopAutoExpsPkg();
				break;
				
			case "vartemp":
				checkConsoleService();
				if(consoleService != null) {
					handleVarTempPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}										
				break;
				
			case "sendcontroltempvalue2ui":
				handleSendControlTemp2uiPkg(pkg);
				break;
				
			case "sendhalt":
				handleSendHaltPkg();
				break;
				
			case "sendctrlcomponentmodel2ui":
				handleSendCtrlComponentModel2UI(pkg);
				break;
				
			case "sendcoolern2level":
				handleCoolerN2LevelPkg(pkg);
				break;
				
			case "sendcoolerconnected":
				handleCoolerConnectedPkg(pkg);
				break;
				
			case "magical":
				handleMagicalPkg(pkg);
				break;
				
			case "sendconfiginfo2ui":
				handSendCtrlConfig2Ui(pkg);
				break;
				
			case "sendsavingresult2ui":
				handleSendSavingResult2UI(pkg);
				break;
				
			case "sendsuccessresult2ui":
				handleInforUI2SaveAgain();
				break;
				
			case "sethnuclearactuator":
				checkConsoleService();
				if(consoleService != null) {
					handleSetHNuclearActuatorPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}	
				break;
				
			case "setxnuclearactuator":
				checkConsoleService();
				if(consoleService != null) {
					handleSetXNuclearActuatorPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}	
				break;
				
			case "sendupgradehwresult2ui":
				handleSendUpgradeHWFirmwareResult2uiPkg(pkg);
				break;
				
			case "sendresetactuatorresult2ui":
				handleSendResetActuatorsResult2uiPkg(pkg);
				break;
				
			case "sendhwfwversion2ui":
				handleSendHWFWVersion2uiPkg(pkg);
				break;
				
			case "sendxactuatorsposition2ui":
				handleSendXNuclearActuatorsPosition2uiPkg(pkg);
				break;
				
			case "sendhactuatorsposition2ui":
				handleSendHNuclearActuatorsPosition2uiPkg(pkg);
				break;
				
			case "sendprobeactuatorwarn2ui":
				handleSendProbeActuatorsWarnInfo2uiPkg(pkg);
				break;
				
			case "sendprobeacrpositionerrot2ui":
				handleSendProbeActPositionError2UIPkg(pkg);
				break;
				
			case "sendprobeposisaveerror2ui":
				handSendProbePosiSaveError2UI(pkg);
				break;
				
			case "sendprobeparams2ui":
				handleSendProbeParams2UI(pkg);
				break;
				
			case "sendnewprobe":
				handleNewProbe();
				break;
				
			case "sendprobemotorposi2ui":
				handleSendProbeMotorPosi2uiPkg(pkg);
				break;
				
			case "sendprobeversionmodule2ui":
				handleSendProbeInformation2uiPkg(pkg);
				break;	
				
			case "sampleStatus":
				handleSampleStatus(pkg);
				break;	
	
			case "setasccontrolgas":
				checkConsoleService();
				if(consoleService != null) {
					handleSetASCControlGasPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}				
				break;
				
			case "sendascstatus2ui":	
				handleSendASCRotors2UIPkg(pkg);
				break;
				
			case "sendtime2ui":
				handleSendTime2UI(pkg);
				break;
				
			case "sendssh2expctrl":
				handleSendSaveShimValue2ExpCtrl(pkg);
				break;
				
			case "saveCalibrateInfo":
				handleSaveCalibrateInfo(pkg);
				break;
				
			case "deletecalibratedirectory":
				handleDeleteCalibrateDirectory(pkg);
				break;
				
			case "copyFieldMap2Target":
				handleCopyFieldMap2Target(pkg);
				break;
				
			case "StartStaticCurrentAutoCAL":
				handleStartGradAutoCal(pkg);
				break;
				
			case "StartStaticCurrentManualCAL":
				handleStartGradManualCal(pkg);
				break;
				
			case "StopStaticCurrentAutoCAL":
				handleStopGradAutoCal(pkg);
				break;
				
			case "SendShimStaticCurrentStart":
				handleShimStaticCurrentCalStart(pkg);
				break;
				
			case "SendGradADCValue2ui":
				handleGradStaticCurrent2UI(pkg);
				break;
				
			case "SendGradStaticCurrentCalOver2":
				handleGradStaticCurrentCalOver(pkg);
				break;
				
			case "sendcalitype2ui":
				handleSendClibrateResult(pkg);
				break;
				
			case "setdefault3dfieldmappath":
				handSetDefault3DFieldPath(pkg);
				break;
				
			case "setasdefaultgmap1d":
				handSetDefaultGMap1d(pkg);
				break;
				
			case "solvent":
				handleSolventPkg(pkg);
				break;
				
			case "updateSolvents":
				handleUpdateSolvents(pkg);
				break;
				
			case "sendSolventInfo2UI":
				handleSendSolventInfoUI(pkg);
				break;
				
			case "sendSolventNames2UI":
				handleSendSolventNames2UI(pkg);
				break;
				
			case "sendSolventDigitalParams":
				handleLockSolventDigitalParams(pkg);
				break;
				
			case "controlDigitalParam":
				handleControlDigitalLockParam(pkg);
				break;
				
			case "notifyexpctrlchangesolvent":
				checkConsoleService();
				if(consoleService != null) {
					handleNotifyExpCtrolChangeSolventPkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "configlanguage":
				handConfigLanguage(pkg);
				break;
				
			case "initialize":
				if(!SysStatus.getInstance().checkOperation(22, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(22));						
					UILog.error(info);
					break;
				}	
				
				// Only the non-UI side forwards this package, as listener event 353 with null
				// payloads. On the UI side the status gate above still runs and may log, but
				// nothing is sent. This case alone tests httpParseThread for null.
				if (!isUIProg && httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(353, 353, null, null);
				}
				break;	
				
			case "mapperctrl":
				handSendMapperExp(pkg);				
				break;		
			case "spinctrl":
				handSendSpinCtrlExp(pkg);
				break;
			case "sendspinwarninfo2ui":
				handleSendSpinWarnInfoPkg(pkg);				
				break;		
			case "reconfigsys":				
				handReConfigSys(pkg);
				break;		
			case "saveplcpidvalue":
				handleSavePlcPidPkg();				
				break;
			case "sendpidtune":
				handleSendPidTune(pkg);				
				break;
			// Unknown package types are silently ignored.
			default:
				break;
			
			}										
		} catch (Exception e) {
			// Every exception thrown by a status check or handler ends here and is not rethrown,
			// so a bad package only produces these two log lines. getMessage() may return null, so
			// the fixed second line is what always gives context.
			logger.error(e.getMessage());
			logger.error("Failed to parse string package.");
		}				
	}
	
	
}
