/*
 * Parses '|'-separated text packages and routes each one by its first field, either calling OSGi
 * services that drive the console hardware or handing the parsed values to listeners through
 * HttpPkgParseThread.notifyHttpDataListeners with an integer event code. One class serves both
 * programs: isUIProg, set in the constructor, decides whether a handler forwards data to UI
 * listeners or acts on the control side, and many handlers do nothing in the other role. Service
 * access follows one pattern on the bundle context that httpParseThread supplies:
 * getServiceReference, getService, call, then ungetService. The console service is cached in
 * consoleRef and consoleService by checkConsoleService, which must run before those fields are
 * read and must be balanced by ungetService(consoleRef). Many commands are first gated by
 * SysStatus.checkOperation, and refused ones are reported through UILog.
 */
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
import com.solrotra.nmr.consolecomm.interfaces.ILockInterface;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleExpInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import java.util.LinkedList;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim1DInterface;
import com.solrotra.nmr.consolecomm.interfaces.IHardwareTest;
import com.solrotra.nmr.consolecomm.interfaces.ISearchShimInterface;
import com.solrotra.nmr.consolecomm.params.InsParam;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim3DInterface;
import com.solrotra.nmr.consolecomm.params.PowerCalExpParam;
import com.solrotra.nmr.consolecomm.params.PowerCalParam;
import com.solrotra.nmr.consolecomm.params.STMCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.RemoveAutoExpResultParam;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import com.solrotra.nmr.consolecomm.interfaces.ITempControl;
import com.solrotra.nmr.consolecomm.params.MapperExpInfoParam;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.consolecomm.interfaces.IMapperControl;
import com.solrotra.nmr.consolecomm.interfaces.IRFAmpControl;

public class ParseStringPkg {

	/**
	 * One SLF4J logger for the class; handlers use it for parse and service failures, while
	 * refusals by the SysStatus gates are reported through UILog instead.
	 */
	final org.slf4j.Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	
	/**
	 * Owner of this parser: it supplies the OSGi bundle context through getContext() and the
	 * listener fan-out through notifyHttpDataListeners. Several control-side handlers call
	 * getContext() on it without a null test, so a parser that handles those packages must be
	 * built with a non-null thread.
	 */
	HttpPkgParseThread httpParseThread = null;
	
	/**
	 * Role flag fixed at construction. When true the instance belongs to the UI program and most
	 * handlers only forward parsed data to listeners; when false it belongs to the
	 * experiment-control side and handlers call console services. A number of handlers return at
	 * once when the flag does not match their side.
	 */
	boolean isUIProg = true;	
	
	boolean isDisConnByHand = false;
	
	/**
	 * Cached console service reference, written only by checkConsoleService. It is null after a
	 * failed lookup, and each dispatcher case that used the service hands it back with
	 * ungetService(consoleRef) so the use count goes back down.
	 */
	private ServiceReference consoleRef = null;
	/**
	 * Console service object paired with consoleRef; the dispatcher cases read it right after
	 * checkConsoleService and pass it into the handlers that talk to the console.
	 */
	IConsoleInterf consoleService = null;
	/**
	 * Looks the console service up again for every package instead of keeping it across packages,
	 * so a console bundle that was restarted or removed is picked up by the next package. Both
	 * fields are cleared on either failure, so callers only need to test consoleService for null
	 * before use.
	 */
	private void checkConsoleService() {
		ServiceReference ref = 
			httpParseThread.getContext().getServiceReference(IConsoleInterf.class.getName());
		// No registered IConsoleInterf: both fields are cleared so a reference left from an
		// earlier package cannot be used or released again.
		if(ref == null) {
			logger.error("ref == null");
			this.consoleRef = null;
			this.consoleService = null;
			return;
		}		
		
		IConsoleInterf consoService = 
			(IConsoleInterf) httpParseThread.getContext().getService(ref);		
		// The reference exists but getService gave nothing back, which OSGi allows when the
		// service goes away in between; both fields are cleared just as for a missing reference.
		if(consoService == null){
			logger.error("consoleService == null");
			this.consoleRef = null;
			this.consoleService = null;
			return;
		}
		// Both fields are set together so consoleRef always names the registration that
		// consoleService came from, which the later ungetService(consoleRef) relies on.
		this.consoleRef = ref;
		this.consoleService = consoService;	
	}
	
	/**
	 * Stores the owning thread and role only; no service is looked up here, so construction works
	 * before the console bundle has started.
	 */
	public ParseStringPkg(HttpPkgParseThread parseThread, boolean isUIProg) {
		this.httpParseThread = parseThread;
		this.isUIProg = isUIProg;
	}
	
	/**
	 * Entry point for one text package. The first '|' field is the command tag and picks a case;
	 * the full original string, not the split array, is handed to the handler, which splits it
	 * again with its own rules. Unknown tags fall through to default and are ignored without a
	 * log.
	 */
	public void parseStrPkg(String pkg) {
		try {				
			logger.debug("parseStrPkg:" + pkg);
			// split takes a regular expression, so the bar must be escaped; an unescaped '|' would
			// match the empty string and split between every character. split also drops trailing
			// empty fields, so 'spin|true|' yields two fields, not three, which matters for the
			// handlers' length checks.
			String[] pkgParas = pkg.split("\\|");			
			
			// Length 0 happens only for input made entirely of bars, such as '|||', because all
			// its fields are empty and trailing empties are dropped; an empty string still gives
			// one empty field and ends in the default case.
			if(pkgParas.length == 0) {
				logger.error("string package is zero after split");
				return;
			}			
			
			String pkgType = pkgParas[0];			
			logger.debug("pkgParas.length: " + pkgParas.length + " pkgType:" + pkgType);
			
			switch(pkgType) {
			// Spin rate: no role or status check here. The console service is looked up for this
			// package and released right after the handler returns.
			case "spin":
				checkConsoleService();
				if(consoleService != null) {
					handleSpinPkg(consoleService, pkg);
					// Balances the getService done inside checkConsoleService; it is only reached
					// when the lookup succeeded, since consoleService is non-null only then.
					httpParseThread.getContext().ungetService(consoleRef);
				}					
				break;
			case "tune":				
				// The UI program does not run tune commands; only the control side sends them on
				// to the tune service.
				if(isUIProg) {
					break;
				}
				// Operation 7 must be allowed in the current system status with mode 0. When it is
				// not, the localized message is filled with the current status name and the
				// operation name, reported through UILog, and the package is dropped before any
				// service lookup.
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
				// Sample control is also control-side only and is gated on operation 5 with mode 0
				// before the console is looked up.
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
				
			// Auto sample: the handler does its own status test with the mode carried in the
			// package and does not depend on the console lookup, so it runs either way and the
			// reference is released only if the lookup succeeded.
			case "autoSample":
				if(isUIProg) {
					break;
				}
				checkConsoleService();
				handleAutoSamplePkg(consoleService, pkg);
				if(consoleRef != null) {
					httpParseThread.getContext().ungetService(consoleRef);
				}
	            break; 
	            
			// Dispatched on both sides; the handler itself only notifies listeners when running in
			// the UI program.
			case "autoSampleInfo":				
				handleAutoSampleInfoPkg(pkg);
				
	            break;
	            
			case "disconnByHand":
				// Manual disconnect is gated on operation 1; the console reports success as a
				// boolean that is only logged when false.
				if (!SysStatus.getInstance().checkOperation(1, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(1));						
					UILog.error(info);
					break;
				}												
				
				checkConsoleService();
				if(consoleService != null) {
					if(!consoleService.disconnByHand()) {
						logger.error("failed to disconnect from EMC by hand");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "syncIpAddr":
				// Address synchronization is gated on operation 0 with mode 0.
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
					    // On a Q2 console a successful sync also resets the manual-disconnect flag
					    // held by the ExpCtrlConnInfo4Q2 singleton; a failed sync leaves that flag
					    // as it was.
					    if(NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                            ExpCtrlConnInfo4Q2.getInstance().setDisConnByHand(false);
                        }
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}			
				break;
				
			case "resetOneEMC":
				// resetOneEMC here and restartOneEMC below are both gated on operation 20 and both
				// end in the console's restartOneEMC call, through two handlers that parse the EMC
				// index the same way.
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
				
			case "readEMCStatus":
				// Reading the status of one EMC has no status gate and runs on either side
				// whenever the console service is present.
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
				// Restarting, resetting and shutting down all EMCs share operation 20, the same
				// gate as the single-EMC restart cases; a false console result is only logged.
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
				// Reading all EMC statuses is ungated; only a false result from the console is
				// logged.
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
				// The submit handler picks its own operation number from the first experiment's
				// type and checks it with that experiment's mode, so no gate is applied here.
				handleSubmitExpPkg(pkg);
				
				break;
				
			case "sendprepareautosubmitfailed2ui":
				// Tells UI listeners that an auto submission could not be prepared; the handler
				// acts only in the UI program.
				handSendPrepareAutoSubmitFailed2UI();
				
				break;
				
			case "callockphase":
				// Lock phase calibration is gated on operation 21 with mode 0 before its
				// parameters are forwarded.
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
			    // Auto lock reads its mode from the package and checks the status itself, so it is
			    // dispatched without a gate here.
			    handleAutoLockPkg(pkg);
			    
			    break;
			    
			case "rfAmpQueryVersion":
				// The RF amplifier, mapper and shim hardware cases below each obtain their own
				// service inside the handler and act on the control side, while the variants whose
				// tags end in 2ui act in the UI program.
				handleRFAmpQueryVersion(pkg);
				
				break;
			 
			case "sendRFAmpVersion2ui":
				handleSendRFAmpVersion2UI(pkg);
				
				break;
			 
			case "sendRFAmpSwitchChannel2ui":
				handleSendRFAmpSwitchChannel2UI(pkg);		
				
				break;
				
			case "rfAmpSwitchChannel":
				handleRFAmpSwitchChannel(pkg);
				
				break;
				
			case "rfAmpQueryWorkStatus":
				handleRFAmpQueryWorkStatus(pkg);
				
				break;
				
			case "sendRFAmpWorkStatus2ui":
				handleSendRFAmpWorkStatus2UI(pkg);
				
				break;
				
			case "rfAmpQueryErrorStatus":
				handleRFAmpQueryErrorStatus(pkg);
	
				break;
	
			case "sendRFAmpErrorStatus2ui":
				handleSendRFAmpErrorStatus2UI(pkg);
	
				break;
				
			case "rfAmpRestartUpdate":
				handleRFAmpRestartUpdate(pkg);
	
				break;
				
			case "mapperQueryVersion":
				handleMapperQueryVersion(pkg);
	
				break;
				
			case "sendMapperQueryVersion2ui":
				handleSendMapperVersion2UI(pkg);
	
				break;
				
			case "sendMapperErrorStatus2ui":
				handleSendMapperErrorStatus2UI(pkg);
	
				break;
				
			case "sendMapperFreqs2UI":
				handleSendMapperFreqs2UI(pkg);
	
				break;
				
			case "mapperStopRun":
				handleMapperStopRun(pkg);
	
				break;
				
			case "mapperSetAndQueryParam":
				handleMapperSetAndQueryParam(pkg);
	
				break;
	
			case "sendMapperSetAndQueryParam2ui":
				handleSendMapperSetAndQueryParam2UI(pkg);
	
				break;
	
			case "mapperSendRestartUpdate":
				handleMapperSendRestartUpdate(pkg);
	
				break;
				
			case "tempctrl":
				// Temperature control experiment: parsed into TempControlExpInfoParam and passed
				// to the temperature service, with no role check.
				handleSendTempCtrlExp(pkg);
				
				break;	
				
			case "shimSetShimIntValue":
				handleShimSetShimIntValue(pkg);
			
				break;
				
			case "sendShimErrorStatus2ui":
				handleSendShimErrorStatus2UI(pkg);
			
				break;
			
			case "sendShimSystemTemp2ui":
				handleSendShimSystemTemp2UI(pkg);
			
				break;
				
			case "shimQueryHWVersionNo":
				handleShimQueryHWVersionNo(pkg);
			
				break;
				
			case "sendShimRestartTX2ui":
				handleSendShimRestartTX2UI(pkg);
			
				break;
				
			case "sendShimRestartAX2ui":
				handleSendShimRestartAX2UI(pkg);
			
				break;
				
			case "shimRestartTX":
				handleShimRestartTX(pkg);
			
				break;
				
			case "shimRestartAX":
				handleShimRestartAX(pkg);
			
				break;
				
			case "mapperSetTargetCodeValue":
				handleMapperSetTargetCodeValue(pkg);
				
				break;
			case "sendMapperTargetCodeValue2ui":
				handleSendMapperTargetLocationCode2UI(pkg);
				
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
				handleSendShimChannelValue2UI(pkg);
				
				break;
				
			case "setQueryChannelValueInterval":
				handleSetShimQueryChannelValueInterval(pkg);
				
				break;
				
			case "status":
				// Raw status number for listeners; the number is forwarded and SysStatus is not
				// changed here.
				handleStatusPkg(pkg);
				
				break;
				
			case "updatesystemstatus":
				// Writes the status number straight into SysStatus, which changes the outcome of
				// every later checkOperation gate in this dispatcher.
				handelUpdateSystemStatus(pkg);
				
				break;
				
			case "serveron":
				// Starts the console's socket server; serveroff below stops it. Neither is gated
				// or limited to one role.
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
				// Shim values: on the control side operation 12 must be allowed, while the UI
				// program always accepts the package because it only forwards the values to
				// listeners.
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
			    // When the simulator is in use (useMoc) the status gate is skipped, so search shim
			    // can run in any status.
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
				// Stopping the 1D map is gated on operation 103 with mode 0, the same operation
				// number stopsmartshim uses below.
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
				// The PLC initialization cases pair requests handled on the control side with
				// reply and state packages handled in the UI program; each handler checks the role
				// itself.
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
				handleSendreadPLCInfo4File(pkg);
				
				break;
			case "updatePLCInfo4File":
				handleUpdatePLCInfo4File(pkg);
			
				break;
			case "sendReadPLCInfo4PLC":
				handleSendReadPLCInfo4Plc(pkg);
			
			break;
			case "updatePLCInfo4PLC":
				handleUpdatePLCInfo4PLC(pkg);
				
				break;
			case "matchDriveMotor":
				// Tune and match drive motors are driven through the tune service with a direction
				// flag and a speed.
				handleMatchDriveMotorPkg(pkg);
	
				break;
				
			case "tuneDriveMotor":
				handleTuneDriveMotorPkg(pkg);
	
				break;
				
			case "sendQOTReadMotorDriverFreq":
				handleSendQOTReadMotorDriverFreq(pkg);
	
				break;
				
			case "sendQOTReplyMotorDriverFreq":
				handleSendQOTReplyMotorDriverFreq2UI(pkg);
	
				break;
				
			case "sendQOTSetMotorDriverFreq":
				handleSendQOTSetMotorDriverFreq(pkg);
	
				break;
				
			case "sendQOTControlMotorPulse":
				handleSendQOTControlMotorPulse(pkg);
	
				break;
				
			case "sendQOTControlMotorPulse2UI":
				handleSendQOTControlMotorPulse2UI(pkg);
	
				break;
				
			case "log":
				// Log lines are forwarded only by the UI program; the handler ignores them on the
				// control side.
				handleLogPkg(pkg);
				
				break;
				
			case "lock":
				// Lock on or off: gated on operation 9 only on the control side; the UI program
				// always takes the package and forwards the parameters.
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
				// Stopping auto lock requires operation 102 with mode 0.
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
				// Auto Z0 requires operation 11 with mode 0 before the solvent is forwarded.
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
				// Start signal from the UI: the handler pushes the current shim values and the
				// lock type back through the shim and lock services.
				handelUIStartSignal(pkg);
				
				break;	
				
			case "updateexpparams":	
				handleUpdateExpParams(pkg);
				
				break;	
				
			case "sendthirdmanufprobeinitokui":	
				handleSendThirdManufProbeInitOk2UIPkg(pkg);
				
				break;	
				
			case "autoTune":		
				// Auto tune validates its mode from the package itself and raises event 153 on
				// mode 1 failures.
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
				// The gas, flow, speed, humidity and pressure cases below each forward one or two
				// integers to the console service; none is gated by SysStatus.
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
				// The send cases for gas values turn one integer field into a listener event; they
				// run on both sides.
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
				
			// Power calibration is gated inside its handler with operation 118 and the package's
			// mode.
			case "pcalexp":
				handlePcalExpPkg(pkg);
				break;
				
			case "getcurrfield":
				handGet3DCurrFiledData(pkg);
				
				break;
				
			case "makegradmap3dandshim":
				// 3D and 1D gradient shimming: the 3D case is a compound package with optional
				// search-shim and auto-lock segments, the 1D case starts only the gradient step
				// and has no gate here.
				handleGradShim3DPkg(pkg);
				
				break;
				
			case "makegradmap1dandshim":
				handleGradShim1DPkg(pkg);
				
				break;
				
			case "gmap1ddirs":
				// The gmap1d and gmap3d cases split into ask requests served on the control side
				// through the gradient shim services and send replies forwarded in the UI program.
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
				// Stopping the 3D map-and-shim requires operation 108 with mode 0.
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
				// Smart shim is gated inside its handler because the mode comes from the package's
				// flag field.
				handleStartSmartShimPkg(pkg);

				break;
				
			case "stopsmartshim":
				// Stopping smart shim requires operation 103 with mode 0.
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
				// Stopping search shim requires operation 104 with mode 0.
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
				handleSavePcalDataPkg(pkg);
				
				break;	
			
			case "getpcaldata":
				handleGetPcalDataPkg(pkg);
				
				break;	
			case "sendpcaldata2ui":
				handleSendPcalData2UIPkg(pkg);
				
				break;	
			case "sendsaverftestdata2ui":
				handleSendSaveRFTestDataResult2UIPkg(pkg);
				
				break;	
				
			case "startexecutescript":
				// Execute-script requests carry one path and are forwarded to listeners on both
				// sides.
				handleExecuteScript(pkg);
				
				break;	
				
			case "stopallautoexpfinished":
				handleStopAllAutoExpsFinished(pkg);
				
				break;
				
			case "restartexpctrl":			
				// Restart of the experiment control is forwarded to listeners on the control side
				// only.
				handRestartExpCtrl(pkg);
				break;
				
			case "rfTest":
				// RF test is gated inside its handler with operation 111 and the package's mode.
				handleRfTestPkg(pkg);
				break;
				
			case "acquireinfo":
				handleAcquireInfoPkg(pkg);
				break;
				
			case "asktempwarninginformation":
				// The warning and configuration queries for temperature and pneumatics carry no
				// arguments; the console service is only asked to report them.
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
				// The 3508 PID cases route set, get and status requests to control-side listeners
				// and the PID reply to UI listeners; set and reply both use event 344, and the
				// role decides which side raises it.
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
				// Cancelling an STM experiment calls stopExp(101) on the experiment manager from
				// the control side.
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
				// Magnet suspend on or off reaches the console only on the control side.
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
				// He parameters go to the console as one HeParam built from fifteen fields.
				checkConsoleService();
				if(consoleService != null) {
					handleHePkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "sendHeMeasureData2UI":
				handleSendHeMonitorData2UI(pkg);
				break;
				
			case "setSendHeMeasureDataFlag":
				// Enables or disables the console's sending of He monitor data; the handler acts
				// on the control side only.
				checkConsoleService();
				if(consoleService != null) {
					handleSetSendHeMonitorDataFlag(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;
				
			case "sendHeProbeParam2Emc":
				handelSendHeProbeParam2Emc(pkg);
				break;
				
			case "n2":
				// N2 parameters are built from twelve fields into one N2Param for the console.
				checkConsoleService();
				if(consoleService != null) {
					handleN2Pkg(consoleService, pkg);
					httpParseThread.getContext().ungetService(consoleRef);
				}
				break;				
				
			case "instParam":
				logger.debug("send instrumental parameters");
				// Instrument parameters require operation 19 with mode 0; the handler parses them
				// on both sides but writes them to all EMCs only from the control side.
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
				// Current slot: the UI side parses slot and section numbers, the control side only
				// raises event 54.
				handleCurrentSlotPkg(pkg);
				
				break;
				
			case "controlPlate2Slot":
				// Plate-to-slot control: the UI side forwards the slot text, the control side
				// sends the slot number to the console.
				handelControlPlate2Slot(pkg);
				
				break;
				
			case "setprobemodule":
				// The probe module, motor and actuator cases forward small integer fields to the
				// console; see each handler for the byte and short ranges.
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
				
				// After the console call the same package is also offered to the position reply
				// handler; this runs even when the console lookup failed.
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
				// Queue contents of auto experiments for UI listeners, raised as event 112.
				handleAutoExpDequeInfoPkg(pkg);
				
				break;				
				
			case "askautoExpDequeInfo":
				// Request for the auto experiment queue, raised to control-side listeners as event
				// 105.
				handleAskAutoExpDequeueInfoPkg();
				
				break;				
				
			case "expstarted":				
				// Experiment start notice for the UI; exactly six fields are required.
				handleExpStartedPkg(pkg);
				
				break;
				
			case "cycleexpparam":
				handleCycleExpParam(pkg);
				
				break;
				
			case "setemcsystemtime":				
				// Sets the EMC clock from a long value; reademcsystemtime below asks the console
				// to read it.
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
				// Script completion report with a success flag and a path, handled on the control
				// side.
				handleWaitDone(pkg);
				
				break;
				
			case "expfinished":				
				// Experiment finish notice for the UI; exactly seven fields including the halt
				// flag.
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
				// Cancel requires operation 105. Control-side listeners are told first (event 19),
				// then the console's cancelExperiment is called; both happen only when the console
				// service was found.
				if(!SysStatus.getInstance().checkOperation(105, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(105));						
					UILog.error(info);
					break;
				}				
				
				checkConsoleService();
				if(consoleService != null) {
					handleCancelExpPkg();
					if(!consoleService.cancelExperiment()) {
						logger.error("failed to cancel experiment");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}										
				break;
				
			case "cancelAllExperiment":
				// Cancel-all requires operation 106 and uses event 36 for the listeners, but the
				// console call is the same cancelExperiment as the single cancel.
				if(!SysStatus.getInstance().checkOperation(106, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(106));						
					UILog.error(info);
					break;
				}				
				
				checkConsoleService();
				if(consoleService != null) {
					handleCancelAllExpPkg();
					if(!consoleService.cancelExperiment()) {
						logger.error("failed to cancel experiment");
					}
					httpParseThread.getContext().ungetService(consoleRef);
				}										
				break;
				
			case "stopautoexps":
				// Unlike the other gates in this dispatcher, stopping auto experiments checks
				// operation 107 with mode 1.
				if(!SysStatus.getInstance().checkOperation(107, 1)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(107));						
					UILog.error(info);
					break;
				}				
				
				handleStopAutoExpsPkg();
				break;
				
			case "vartemp":
				// Variable temperature: the console service must be found, though the handler
				// forwards the flag and target to listeners.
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
				// Magical experiment: same layout as auto tune, gated inside the handler on
				// operation 116.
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
				// H and X nucleus actuator settings go to the console; X takes exactly seven
				// comma-separated positions.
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
				handleSendCalibrateResult(pkg);
				break;
				
			case "setdefault3dfieldmappath":
				handSetDefault3DFieldPath(pkg);
				break;
				
			case "setasdefaultgmap1d":
				handSetDefaultGMap1d(pkg);
				break;
				
			case "solvent":
				// Solvent name for UI listeners, raised as event 16.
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
				// Solvent digital lock parameters are passed as the whole split package to the
				// lock service on the control side.
				handleLockSolventDigitalParams(pkg);
				break;
				
			case "controlDigitalParam":
				handleControlDigitalLockParam(pkg);
				break;
				
			case "notifyexpctrlchangesolvent":
				// Solvent change notice: the console service must be found, and the handler
				// forwards the solvent to control-side listeners rather than calling the console.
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
				// Initialize requires operation 22 with mode 0; the control side then raises event
				// 353 with no payload and the UI side does nothing further.
				if(!SysStatus.getInstance().checkOperation(22, 0)) {
					final String info = NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, 
							SysStatus.getInstance().getCurrStatusName(), 
							SysStatus.getInstance().getOperationName(22));						
					UILog.error(info);
					break;
				}	
				
				if (!isUIProg && httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(353, 353, null, null);
				}
				break;	
				
			case "mapperctrl":
				// Mapper and spin control experiments are parsed and submitted to the experiment
				// manager by their handlers.
				handSendMapperExp(pkg);				
				break;		
			case "spinctrl":
				handSendSpinCtrlExp(pkg);
				break;
			case "sendspinwarninfo2ui":
				handleSendSpinWarnInfoPkg(pkg);				
				break;		
			case "reconfigsys":				
				// Reconfiguration forwards four fields, rejoined with '|', to control-side
				// listeners.
				handReConfigSys(pkg);
				break;		
			case "saveplcpidvalue":
				// PLC PID values are saved, and PID tuning started, through the temperature
				// control service on the control side.
				handleSavePlcPidPkg();				
				break;
			case "sendpidtune":
				handleSendPidTune(pkg);				
				break;
			default:
				break;
			
			}										
		} catch (Exception e) {
			// Any runtime exception thrown by a handler, such as a NumberFormatException or an
			// index past the end of the split array, ends up here; only its message is logged and
			// the package is discarded, so the calling thread goes on with later packages.
			logger.error(e.getMessage());
			logger.error("Failed to parse string package.");
		}				
	}
	
	
 //if the current program is ui program
	
	private void handleControlExtGasMinPressPkg(IConsoleInterf consoleService,String pkg){
		// Expects 'controlextgasminpressure|<int>' and sends the integer to the console as the
		// minimum external gas pressure setting.
		String[] pkgParas = pkg.split("\\|");
		// Exactly two fields: a missing value or any extra field rejects the package before
		// parsing.
		if (pkgParas.length != 2) {
			logger.error("parameter number is not 2 for ControlExtGasMinPressPkg");
			return;
		}
		// A non-integer value throws NumberFormatException, which is caught here, so the console
		// call is skipped and only the failure is logged.
		try {
			int extGasMinPress =  Integer.parseInt(pkgParas[1]);
			logger.debug("extGasMinPress:"+extGasMinPress);
			if (!consoleService.controlExtGasMinPressure(extGasMinPress)) {
				logger.error("failed to send ControlExtGasMinPressPkg package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send ControlExtGasMinPressPkg package");
		}
	}
	
	private void handleControlExtGasMaxHumidityPkg(IConsoleInterf consoleService,String pkg){
		// Expects 'controlextgasmaxhumidiy|<int>'; the same two-field rule and error handling as
		// the minimum pressure handler apply.
		String[] pkgParas = pkg.split("\\|");
		if (pkgParas.length != 2) {
			logger.error("parameter number is not 2 for ControlExtGasMaxHumidityPkg");
			return;
		}
		try {
			int extGasMaxHumidity =  Integer.parseInt(pkgParas[1]);
			logger.debug("extGasMaxHumidity:"+extGasMaxHumidity);
			if (!consoleService.controlExtGasMaxHumidity(extGasMaxHumidity)) {
				logger.error("failed to send ControlExtGasMaxHumidityPkg package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send ControlExtGasMaxHumidityPkg package");
		}
	}
	
	private void handleControlInjectSpeedParamsPkg(IConsoleInterf consoleService,String pkg){
		// Expects exactly three fields: tag, closed counts and bearing decrease steps;
		// 'controlinjectspeed|5|20' sends counts 5 and steps 20.
		String[] pkgParas = pkg.split("\\|");
		if (pkgParas.length != 3) {
			logger.error("parameter number is not 3 for ControlInjectSpeedParamsPkg");
			return;
		}
		try {
			int counts =  Integer.parseInt(pkgParas[1]);
			int steps =  Integer.parseInt(pkgParas[2]);
			logger.debug("InjectClosedCounts:"+counts);
			logger.debug("BearingDecreaseSteps:"+steps);
			if (!consoleService.controlInjectSpeed(counts, steps)) {
				logger.error("failed to send ControlInjectSpeedParamsPkg");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send ControlInjectSpeedParamsPkg");
		}
	}
	
	private void handleRestartOneEmc(IConsoleInterf consoleService, String restartPackage) {
		// At least two fields; anything after the EMC index is ignored, so 'resetOneEMC|2|x'
		// restarts index 2.
		String[] pkgParas = restartPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for restart one EMC");
			return;
		}
		try {
            int emcIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("Restart EMC index:"+emcIndex);
			if (!consoleService.restartOneEMC(emcIndex)) {
				logger.error("failed to send restart one EMC");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send restartOneEmc");
		}
	}
	
	private void handleLockPkg(String lockPackage) {
		// Layout: tag, on/off flag, then seven lock fields that LockParam parses from one
		// '|'-joined string. Fields past index 8 are ignored.
		String[] pkgParas = lockPackage.split("\\|");
		if (pkgParas.length < 9) {
			logger.error("parameter number is less than 9 for lock");
			return;
		}
		try {
			// parseBoolean yields true only for 'true' in any letter case; any other text, such as
			// '1', means off instead of an error.
			boolean isLockOn =  Boolean.parseBoolean(pkgParas[1]);
			String lockParas = "";
			// Rebuilds fields 2 to 8 into one string; 'lock|true|a|b|c|d|e|f|g' gives
			// 'a|b|c|d|e|f|g|' before the trim below.
			for (int i = 2; i < 9; i++) {
				lockParas += pkgParas[i]+"|";
			}
			// Removes the trailing '|' left by the loop so the last lock field is not followed by
			// an empty one.
			lockParas = lockParas.substring(0, lockParas.length()-1);
			LockParam lockPara = LockParam.parseLockParam(lockParas);
			logger.debug("lockPara is:"+lockPara.getString());
			if (lockPara != null) {
				// UI program: listeners get event 3 with the parsed parameters and the flag; the
				// lock service is not contacted.
				if (isUIProg) { //ui program
					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(3, 
								3, lockPara, isLockOn);
					}
					return;
				}
				
				// Control side: ILockInterface is looked up for this call only, and each exit
				// after getService releases the reference.
				ServiceReference<?> lockRef = 
						httpParseThread.getContext().getServiceReference(ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface)httpParseThread.getContext().getService(lockRef);
				if (lockService == null) {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
					return;
				}
				// On a Q2 console the lock service is switched with switch2LockMode(false) before
				// the lock command is sent.
				if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
					lockService.switch2LockMode(false);
				}
				if (!lockService.sendLockCommand(isLockOn, lockPara)) {
					logger.error("failed to send lock control command");
				}
				httpParseThread.getContext().ungetService(lockRef);
			}
		} catch (Exception e) {
			logger.error("failed to parse lock package");
		}
	}
	
	private void handleTunePkg(IConsoleInterf consoleService, String tunePackage) {
		// Layout: tag, start flag, then five tune fields rejoined with '|' for TuneParam; at least
		// seven fields are required and the rest are ignored.
		String[] pkgParas = tunePackage.split("\\|");
		if (pkgParas.length < 7) {
			logger.error("parameter number is less than 7 for tune");
			return;
		}
		try {
			boolean isStartTune =  Boolean.parseBoolean(pkgParas[1]);
			String tuneParas = "";
			for (int i = 2; i < 7; i++) {
				tuneParas += pkgParas[i]+"|";
			}
			tuneParas = tuneParas.substring(0, tuneParas.length()-1);
			TuneParam tunePara = TuneParam.parseTuneParam(tuneParas);
			logger.debug("tunePara is:"+tunePara.getString());
			if (tunePara != null) {
				// In the UI program the parsed parameters go to listeners as event 5 without the
				// start flag.
				if (isUIProg) { //ui program
					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(5,
								5, tunePara, null);
					}
					return;
				}
				
				// Control side: the tune service receives the start flag and parameters, and the
				// reference is released on every path after it was obtained.
				ServiceReference<?> tuneRef = 
						httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
				if (tuneRef == null) {
					logger.error("tuneRef == null");
					return;
				}
				ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
				if (tuneService == null) {
					logger.error("tuneService == null");
					httpParseThread.getContext().ungetService(tuneRef);
					return;
				}
				
				if (!tuneService.controlTune(isStartTune, tunePara)) {
					logger.error("failed to send tune control command");
				}
				httpParseThread.getContext().ungetService(tuneRef);
			}
		} catch (Exception e) {
			logger.error("failed to parse tune package");
		}
	}
	
	private void handleControlSample(IConsoleInterf consoleService, String ctrlSamplePackage) {
		// Sends a sample control command index to the console, then raises event 67 with the index
		// as both arguments; the event is raised even when the console reports failure.
		String[] pkgParas = ctrlSamplePackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for Controlling sample");
			return;
		}
		try {
			int cmdIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("control sample:"+cmdIndex);
			if (!consoleService.controlSample(cmdIndex)) {
				logger.error("failed to send sample controlling package");
			}
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(67, 
						67, cmdIndex, cmdIndex);
			}
		} catch (Exception e) {
			logger.error("failed to parse or sample controlling package");
		}
	}
	
	private void handleSampleStatus(String sampleStatusPackage) {
		// Reports whether the sample is in; only the UI program forwards the flag, as event 80
		// with the same value in both arguments.
		String[] pkgParas = sampleStatusPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for sample status package");
			return;
		}
		try {
			boolean isSampleIn = Boolean.parseBoolean(pkgParas[1]);

			if (isSampleIn) {
				logger.debug("current sample status is sampleIn");
			} else {
				logger.debug("current sample status is sampleOut");
			}
			
			if (isUIProg) { //ui program
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(80, 
							80, isSampleIn, isSampleIn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleVarTempPkg(IConsoleInterf consoleService, String varTempPackage) {
		// Takes a flag and a target temperature as a short, e.g. 'vartemp|true|300'; the values go
		// to listeners as event 68 rather than to the console service. A value outside the short
		// range of -32768 to 32767 throws and is only logged.
		String[] pkgParas = varTempPackage.split("\\|");
		if (pkgParas.length < 3) {
			logger.error("parameter number is less than 3 for vary temperature");
			return;
		}
		try {
			boolean isVarTemp = Boolean.parseBoolean(pkgParas[1]);
			short distTemp = Short.parseShort(pkgParas[2]);
			logger.debug("var temp is:"+isVarTemp + ", temp is:"+distTemp);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(68, 
						68, isVarTemp, distTemp);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
	private void handleCoolerPWMPkg(String coolerPWMPackage) {
		// Cooler PWM integer forwarded as event 69 on both sides; a non-integer is caught and
		// logged.
		String[] pkgParas = coolerPWMPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for handleCoolerPWMPkg");
			return;
		}
		try {
			
			int coolerPWM = Integer.parseInt(pkgParas[1]);
			logger.debug("coolPower is : "+coolerPWM );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(69, 
						69, coolerPWM, null);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
	private void handleCoolerN2LevelPkg(String coolerN2LevelPackage) {
		// Cooler N2 level integer forwarded as event 102 on both sides.
		String[] pkgParas = coolerN2LevelPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for coolerN2LevelPackage");
			return;
		}
		try {
			
			int coolerN2Level = Integer.parseInt(pkgParas[1]);
			logger.debug("coolerN2Level is : "+coolerN2Level );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(102, 
						102, coolerN2Level, null);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
	private void handleCoolerConnectedPkg(String coolerConnectedPackage) {
		// Cooler connection state as an integer, forwarded as event 103 on both sides.
		String[] pkgParas = coolerConnectedPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for handleCoolerConnectedPkg");
			return;
		}
		try {
			
			int coolerConnected = Integer.parseInt(pkgParas[1]);
			logger.debug("coolerConncted is : "+coolerConnected );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(103, 
						103, coolerConnected, null);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleTempWarnInfoPkg(String tempWarnInfoPackage) {
		// Needs three fields; the warning text and warning flag are passed unparsed as strings
		// with event 104.
		String[] pkgParas = tempWarnInfoPackage.split("\\|");
		if (pkgParas.length < 3) {
			logger.error("parameter number is less than 2 for handletempWarnInfoPackage");
			return;
		}
		try {
			
			String tempWarnInfo = pkgParas[1];
			String isWarning = pkgParas[2];
			logger.debug("TempWarnInfo is : "+tempWarnInfo +",is warning:"+isWarning );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(104, 
						104, tempWarnInfo,isWarning);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	

	private void handleSpinPkg(IConsoleInterf consoleService, String spinPackage){
		// Layout 'spin|<on>|<rate>'. The rate is parsed as a short, so '40000' fails and nothing
		// is sent; a flag other than 'true' turns spinning off.
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 3) {
			logger.error("parameter number is less than 3 for spin command");
			return;
		}
		try {
			boolean isSpin = Boolean.parseBoolean(pkgParas[1]);
			short distSpinRate = Short.parseShort(pkgParas[2]);
			logger.debug("spin is:"+isSpin + ", spin rate:"+distSpinRate);
			if (!consoleService.controlSpinRate(isSpin, distSpinRate)) {
				logger.error("failed to send spin rate controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send rate controlling package");
		}
		
	}
	
	private void handleRFShimGasFlowPkg(IConsoleInterf consoleService, String spinPackage){
		// One integer flow value, sent to the console through controlFlushCoolingGas; fields after
		// it are ignored.
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin RFShimGasFlow command");
			return;
		}
		try {
			int RFShimGasFlow =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin RFShimGasFlow : "+RFShimGasFlow);
			if (!consoleService.controlFlushCoolingGas(RFShimGasFlow)) {
				logger.error("failed to send spin RFShimGasFlow controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send RFShimGasFlow controlling package");
		}
	}
	
	private void handleSampleGasFlowPkg(IConsoleInterf consoleService, String spinPackage){
		// One integer flow value, sent to the console through controlSampleGasFlow.
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin SampleGasFlowPkg command");
			return;
		}
		try {
			int sampleGasFlow =  Integer.parseInt(pkgParas[1]);
			logger.debug(" sampleGasFlow : "+sampleGasFlow);
			if (!consoleService.controlSampleGasFlow(sampleGasFlow)) {
				logger.error("failed to send spin VTGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send VTGas controlling package");
		}
	}
	
	private void handleInjectGasPkg(IConsoleInterf consoleService, String spinPackage){
		// One integer value for controlInjectGas; extra fields are ignored because only a minimum
		// length is checked.
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin InjectGas command");
			return;
		}
		try {
			int injectGas =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin injectGas:"+injectGas);
			if (!consoleService.controlInjectGas(injectGas)) {
				logger.error("failed to send spin InjectGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send InjectGas controlling package");
		}
	}
	
	private void handleEjectGasPkg(IConsoleInterf consoleService, String spinPackage){
		// One integer value for controlEjectGas, with the same length rule as inject gas.
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin ejectGas command");
			return;
		}
		try {
			int ejectGas =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin injectGas:"+ejectGas);
			if (!consoleService.controlEjectGas(ejectGas)) {
				logger.error("failed to send spin ejectGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send ejectGas controlling package");
		}
	}
	
	private void handleSuspendedGasPkg(IConsoleInterf consoleService, String spinPackage){
		// One integer value for controlsuspendedGas, with the same length rule.
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin suspendedGas command");
			return;
		}
		try {
			int suspendedGas =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin suspendedGas:"+suspendedGas);
			if (!consoleService.controlsuspendedGas(suspendedGas)) {
				logger.error("failed to send spin suspendedGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send suspendedGas controlling package");
		}
	}
	
	private void handleReadEMCStatusPkg(IConsoleInterf consoleService, String readEMCStatusPackage) {
		// EMC index at field 1; the console is asked to read that EMC's status.
		String[] pkgParas = readEMCStatusPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for read EMC status package");
			return;
		}
		try {
			int emcIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("read status of EMC index:"+emcIndex);
			if (!consoleService.readEMCStatus(emcIndex)) {
				logger.error("failed to send reading EMC status package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or reading EMC status package");
		}
	}
	
	private void handleRestartOneEMCPkg(IConsoleInterf consoleService, String restartOneEMCPackage) {
		// Same parsing as handleRestartOneEmc: the index at field 1 goes to restartOneEMC and
		// extra fields are ignored.
		String[] pkgParas = restartOneEMCPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for restarting one EMC package");
			return;
		}
		try {
            int emcIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("restart EMC index:"+emcIndex);
			if (!consoleService.restartOneEMC(emcIndex)) {
				logger.error("failed to send restarting one EMC package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or restarting one EMC package");
		}
	}
	
	private void handleStatusPkg(String statusPackage) {
		// Status number for listeners as event 1, raised on both sides.
		String[] pkgParas = statusPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for status Package");
			return;
		}
		try {
			// trim allows spaces around the number, so 'status| 4 ' is read as 4.
			int statusNo = Integer.parseInt(pkgParas[1].trim());
			logger.debug("statusNo is:"+statusNo);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(1, 
						1, statusNo, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse status package");
			e.printStackTrace();
		}
	}
	
	private void handleShimPkg(String shimPackage) {
		// Parses a variable-length shim package whose size is set by the channel count in field 1.
		String[] pkgParas = shimPackage.split("\\|");
		//channel count, one name=value entry per channel, then type, high resolution, LVDS mode and forced set flags
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for shim");
			return;
		}
		int channelNumber;
		try {
			// A non-numeric count stops here with its own log message, before any length test.
			channelNumber = Integer.parseInt(pkgParas[1].trim());
		} catch (NumberFormatException e) {
			logger.error("failed to parse channel number for shim");
			return;
		}
		// Total fields must be count + 6: tag, count, one name=value entry per channel and four
		// trailing flags. With two channels 'shim|2|z1=100|z2=-50|t=a|h=true|l=false|f=false' has
		// eight fields.
		if (channelNumber < 0 || pkgParas.length != channelNumber+6) {
			logger.error("parameter number is not  match to channel number for shim");
			return;
		}
		try {
			String[] shimChannels = new String[channelNumber];
			Integer[] shimValues = new Integer[channelNumber];
			// The four trailing fields are read by position after the channels; only the text
			// after the first '=' counts, and the flags are true only for exactly 'true', since
			// equals is case-sensitive. A trailing field without '=' makes index 1 throw, which
			// the outer catch logs.
			String type = pkgParas[channelNumber+2].split("=",2)[1];
			boolean highResolution = pkgParas[channelNumber+3].split("=",2)[1].equals("true");
			boolean isLVDSMode = pkgParas[channelNumber+4].split("=",2)[1].equals("true");
			boolean isForcedSet = pkgParas[channelNumber+5].split("=",2)[1].equals("true");
			// Each channel entry is split at its first '='; an entry without '=' rejects the whole
			// package before anything is sent, and a non-integer value throws to the outer catch.
			for (int i=0;i<channelNumber;i++) {
				logger.info("pkg :"+pkgParas[i+2]);
				String[] shimParas = pkgParas[i+2].split("=",2);
				if (shimParas.length != 2) {
					logger.error("failed to parse shim value: "+pkgParas[i+2]);
					return;
				}
				shimChannels[i] = shimParas[0];
				shimValues[i] = Integer.parseInt(shimParas[1]);
			}
			// Arrays.asList wraps the arrays as fixed-size lists in channel order, keeping names
			// and values aligned by index.
			List<String> channelList = Arrays.asList(shimChannels);
			List<Integer> valueList = Arrays.asList(shimValues);
			if (!isUIProg) { //not ui program, send to console
				// Control side: the shim service applies all channels together with the type and
				// the three flags, and the reference is released on each exit.
				ServiceReference<?> shimRef = 
						httpParseThread.getContext().getServiceReference(IShimControl.class.getName());
				if (shimRef == null) {
					logger.error("shimRef == null");
					return;
				}
				
				IShimControl shimService = (IShimControl)httpParseThread.getContext().getService(shimRef);
				if (shimService == null) {
					logger.error("shimService == null");
					httpParseThread.getContext().ungetService(shimRef);
					return;
				}
				
				if (!shimService.setShimValues(channelList, valueList, type, highResolution, isLVDSMode, isForcedSet)) {
					logger.error("failed to send shim control command");
				}
				
				httpParseThread.getContext().ungetService(shimRef);
				return;
				
			} else {//ui program , send to ui
				// UI side: names and values are joined with '_' in the same order, e.g. 'z1_z2'
				// and '100_-50', and put in a map with the type and the high-resolution flag for
				// event 34; the LVDS and forced flags are not included.
				String channel = "";
				String value = "";
				for (int i=0;i<channelNumber;i++) {
					channel += channelList.get(i);
					value += valueList.get(i);
					if (i != channelNumber-1) {
						channel += "_";
						value += "_";
					}
				}
				
				Map<String,String> shimInfoMap = new HashMap<String,String>();
				shimInfoMap.put("channel", channel);
				shimInfoMap.put("value", value);
				shimInfoMap.put("type", type);
				shimInfoMap.put("highResolution", String.valueOf(highResolution));
				
				UILog.debug(Messages.ParseStringPkg_Send_ShimValue_ToUI + channel
						+Messages.ParseStringPkg_ShimValue + value);
				
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(34,34, shimInfoMap, null);
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse shim package");
		}
	}

	private void handleN2Pkg (IConsoleInterf consoleService, final String n2Package) {
		// Needs at least thirteen fields; fields 1 to 12 are rejoined with '|' and parsed as one
		// N2Param.
		final String[] pkgParas = n2Package.split("\\|");
		if(pkgParas.length < 13) {
			logger.error("parameter number is less than 13 for n2 param");
			return;
		}
		
		try {
			String n2Paras = "";
			for(int i = 1; i < 13; i++) {
				n2Paras += pkgParas[i] + "|";
			}
			n2Paras = n2Paras.substring(0, n2Paras.length() - 1);
			N2Param n2Para = N2Param.parseN2Param(n2Paras);
			// A null result from parseN2Param is logged and nothing is sent.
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
		// Needs at least sixteen fields; fields 1 to 15 are rejoined and parsed as one HeParam for
		// controlHe.
		final String[] pkgParas = hePackage.split("\\|");
		if(pkgParas.length < 16) {
			logger.error("parameter number is less than 16 for he param");
			return;
		}
		
		try {
			String heParas = "";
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
		// Accepts three to six fields: tag, mode, operation, then up to three more. The mode is
		// parsed before the try block, so a non-numeric mode propagates to the dispatcher's catch.
		final String[] pkgParas = autoSamplePackage.split("\\|");
		if(pkgParas.length>6||pkgParas.length<3) {
			logger.error("parameter number is less than 3 or more than 6 for autosample param");
			return;
		}
		int mode = Integer.parseInt(pkgParas[1]);
		String operate=pkgParas[2];
		// Only the 'inject' operation is checked against operation 5 with the package's mode;
		// other operations pass without a status test.
		if(operate.equals("inject")){
			if (!SysStatus.getInstance().checkOperation(5, mode)) {
				UILog.error(Messages.ParseStringPkg_Command_Auto + SysStatus.getInstance().getOperationName(5) + 
						Messages.ParseStringPkg_Not_Valid_CurrStatus + SysStatus.getInstance().getCurrStatusName());
				return;
			}
		}
		
		try {
			String autoSampleParas = "";
			// Fields from the operation onwards are rejoined, so 'autoSample|1|inject|3' gives
			// 'inject|3' for AutoSampleParam.
			for(int i = 2; i < pkgParas.length; i++) {
				autoSampleParas += pkgParas[i] + "|";
			}
			autoSampleParas = autoSampleParas.substring(0, autoSampleParas.length() - 1);
			logger.info("autoSampleParas is " + autoSampleParas);
			AutoSampleParam autoSample = AutoSampleParam.parseAutoSampleParam(autoSampleParas);
			if(autoSample == null){
				logger.info("(autoSample == null) ");
			}
			// The sample command is wrapped as a one-element experiment list with the package's
			// mode and raised as event 17, the same event a submitted experiment uses.
			AutoSampleExpInfoParam expInfo = new AutoSampleExpInfoParam(autoSample);
			expInfo.expMode = mode;
			logger.info("autoSample is " + autoSample.getString() + " expInfo.expMode "+expInfo.expMode+ " expInfo.solvent "+expInfo.solvent);
			List<ExpInfoParam> expList = new LinkedList<ExpInfoParam>();
			expList.add(expInfo);
			if(httpParseThread != null) {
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
		// Accepts two to six fields; the last field is the experiment mode and the ones between
		// tag and mode form the sample info.
		final String[] pkgParas = autoSampleInfoPackage.split("\\|");
		if(pkgParas.length>6||pkgParas.length<2) {
			logger.error("parameter number is less than 1 or more than 4 for autosample param");
			return;
		}
		try {
			String autoSampleParas = "";
			// Joins fields 1 to length-2, so 'autoSampleInfo|a|b|0' gives 'a|b' and mode 0. With
			// only two fields the loop does not run and substring(0, -1) throws, which the catch
			// logs.
			for(int i = 1; i < pkgParas.length-1; i++) {
				autoSampleParas += pkgParas[i] + "|";		//params are separated by |
			}
			autoSampleParas = autoSampleParas.substring(0, autoSampleParas.length() - 1);
			logger.info("autoSampleParas is " + autoSampleParas);
			String strExpMode =pkgParas[pkgParas.length-1];
			int expMode= Integer.valueOf(strExpMode);
			AutoSampleInfoParam autoSampleInfo = AutoSampleInfoParam.parseAutoSampleInfoParam(autoSampleParas);
			// Only the UI program raises event 14, with the parsed info and the mode.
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
		// Needs at least three fields: level and message. Text after a further '|' is not part of
		// the message, because only field 2 is read.
		final String[] pkgParas = logPackage.split("\\|");
		if(pkgParas.length < 3) {
			logger.error("parameter number is less than 3 for log param");
			return;
		}
		
		try {
			// Log events (15) are raised only in the UI program.
			if(isUIProg){
				String level = pkgParas[1];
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
		// Returns true when the request was accepted, which lets handleStartSmartShimPkg and
		// handleGradShim3DPkg decide whether to go on. Needs six fields: tag, mode, solvent, nmr
		// file, in-file path and script flag; the mode is parsed before any check, so a bad mode
		// throws to the caller.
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
		// The four string parameters are packed in a fixed order, solvent, nmr file, in-file path
		// and script flag, which the listener for event 23 receives by index.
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
		// Operation 10 is checked with the package's mode, so mode 1 requests follow whatever
		// rules SysStatus keeps for that mode.
		if(!SysStatus.getInstance().checkOperation(10, mode)){
			UILog.error(NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus,
					SysStatus.getInstance().getCurrStatusName(),
					SysStatus.getInstance().getOperationName(10)));
			// For mode 1 a refusal also raises event 153 with no payload; other handlers here
			// raise the same event when a mode 1 request fails.
			if(mode==1&&httpParseThread!=null){
				httpParseThread.notifyHttpDataListeners(153, 153, null, null);
			}
			return false;
		}
		try {
			logger.debug("auto lock for solvent: " + solvent);
			// Only the control side raises event 23; in the UI program the method still returns
			// true without sending anything.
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
		
		// Reached after any forwarding attempt, including one that threw inside the try.
		return true;
	}
	
	public void handleAutoZ0Pkg(final String autoZ0Package) {
		// Needs the solvent at field 1; fields after it are ignored.
		final String[] pkgParas = autoZ0Package.split("\\|");
		if(pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for autoz0 param");
			return;
		}
		final String solvent = pkgParas[1];
		try {
			logger.debug("auto z0 for solvent: " + solvent);
			// Control side only: event 24 with the solvent in both arguments.
			if(!isUIProg &&  httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						24, 24,solvent, solvent);
			}
		} catch(Exception e) {
			logger.error("failed to parse auto z0 package");
		}
	}
	
	public void handleCalLockPhasePkg(final String calLockPhasePackage) {
		// Needs five fields: solvent, nucleus, nmr file path and in-file path, kept in that order
		// in the list for event 352.
		final String[] pkgParas = calLockPhasePackage.split("\\|");
		if(pkgParas.length < 5) {
			logger.error("parameter number is less than 3 for autoz0 param");
			return;
		}
		final String solvent = pkgParas[1];
		final String nucleus = pkgParas[2];
		final String nmrfilepath = pkgParas[3];
		final String inpath = pkgParas[4];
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
		// UI program only: event 355 with no payload.
		if(isUIProg && httpParseThread != null) {
			
			httpParseThread.notifyHttpDataListeners(
					355, 355,
					null, null);
		}
	}
	
	private void handleSolventPkg(final String solventPackage) {
		// The solvent name is forwarded only in the UI program, as event 16.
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
		// Control side only: answers a status request by sending the current system status through
		// the experiment control service.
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
						httpParseThread.getContext().ungetService(consoleRef);
					}
				}
				// Within the Q2 branch only status 0 is raised to 1; any other current status is
				// sent unchanged.
				if(SysStatus.getInstance().getCurrStatus() == 0){
					SysStatus.getInstance().setSysStatus(1);
				}
			}
			// The status is read again after the possible change above, so the reply includes it.
			expctrlService.sendSysStatus(SysStatus.getInstance().getCurrStatus());
			httpParseThread.getContext().ungetService(ref);
		}
	}
	
	public void handleSubmitExpPkg(final String expsPkg) {
		
		if(!isUIProg){
			logger.debug("expsPkg " + expsPkg);
			// The prefix is stripped by length instead of splitting the package, because the
			// experiment text after it has its own '|' separators that ExpInfoParam.parseParams
			// reads.
			String prefix = "submitexp|";
			if(!expsPkg.startsWith(prefix)) {
				logger.error("expsPkg does not start with " + prefix);
				return;
			}
			
			String exps = expsPkg.substring(prefix.length());
			List<ExpInfoParam> expList = ExpInfoParam.parseParams(exps);
			// An empty list is treated like a parse failure and only logged.
			if(expList != null && expList.size() > 0) {
				ExpInfoParam expinfo=expList.get(0);
				// Experiment type maps to operation: 0 gives 2, 1 gives 3, 2 gives 4 and 3 gives
				// 17; any other type keeps the default 2.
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
					// Mode 1 refusals notify listeners: event 153 when the operation is 17, event
					// 257 otherwise; mode 0 refusals are only reported through UILog.
					if(httpParseThread!=null&&expinfo.expMode==1){
						if(opType!=17){
							httpParseThread.notifyHttpDataListeners(257, 257, null, null);
						}else{
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						}
					}
					return;
				}else{
					// Accepted: the whole list, not only the first experiment, goes out as event
					// 17.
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
		// UI program only: the queue content after 'expdeque|' is parsed and raised as event 18;
		// an empty list is still forwarded, only a null result is refused.
		if(isUIProg){
			logger.debug("expDequePkg " + expDequePkg);
			String prefix = "expdeque|";
			if(!expDequePkg.startsWith(prefix)) {
				logger.error("expDequePkg does not start with " + prefix);
				return;
			}
			
			String exps = expDequePkg.substring(prefix.length());
			List<ExpInfoParam> expList = ExpInfoParam.parseParams(exps);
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
		// Same as handleExpDequeInfoPkg for the auto experiment queue, with prefix 'autoexpdeque|'
		// and event 112.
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
		// Control side request for the experiment queue: event 39 with no payload.
		logger.debug("handleAskExpDequeueInfoPkg");
		if(!isUIProg &&  httpParseThread != null) {
			httpParseThread.notifyHttpDataListeners(
					39, 39, null, null);
		}
	}
	
	public void handleAskAutoExpDequeueInfoPkg(){
		// Control side request for the auto experiment queue: event 105 with no payload.
		logger.debug("handleautoAskExpDequeueInfoPkg");
		if(!isUIProg &&  httpParseThread != null) {
			httpParseThread.notifyHttpDataListeners(
					105, 105, null, null);
		}
	}
	
	
	public void handleAcquireInfoPkg(final String acquireInfopkg) {
		// Runs on both sides; only the UI program logs the raw package.
		if(isUIProg){
			logger.debug("acquireInfopkg " + acquireInfopkg);
		}
		
		String prefix = "acquireinfo|";
		if(!acquireInfopkg.startsWith(prefix)) {
			logger.error("acquireInfopkg does not start with " + prefix);
			return;
		}
		
		// Everything after the prefix goes to AcquireInfoParam.parseParams, and its result is
		// raised as event 20 in both arguments.
		String acqInfo = acquireInfopkg.substring(prefix.length());
		AcquireInfoParam acqInfoParam = AcquireInfoParam.parseParams(acqInfo);
		if(httpParseThread != null) {
			httpParseThread.notifyHttpDataListeners(
					20, 20, acqInfoParam, acqInfoParam);
		}
	}

	
	private void handleExpStartedPkg(final String expStartedPackage) {
		// Exactly six fields: nmr file path, in-file path, start time, experiment type and mode,
		// all kept as strings.
		final String[] pkgParas = expStartedPackage.split("\\|");
		if(pkgParas.length != 6) {
			logger.error("parameter number should be 3 for experiment package");
			return;
		}
		
		
		// UI program only: the five values go as an array in package order with event 48; the
		// control side ignores the package.
		if(isUIProg){
			final String nmrFilePath = pkgParas[1];
			final String inFilePath = pkgParas[2];
			final String startTime = pkgParas[3];
			final String expType = pkgParas[4];
			final String expMode = pkgParas[5];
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
		// Exactly seven fields. The five values after the tag form the array for event 21 and the
		// halt flag is passed separately as the second argument.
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
		// Exactly five fields: the two paths, the failed experiment type and a remark, forwarded
		// in that order as event 56 in the UI program.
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
		// Exactly five fields: tag, nmr path, in path, gain and gain type.
		if(pkgParas.length != 5) {
			logger.error("parameter number should be 4 for autoRxgain package.");
			return;
		}
		if(isUIProg){
			// The gain is taken out and the other three values are rejoined, so
			// 'autogainvalue|/a|/b|12.5|auto' gives '/a|/b|auto' and 12.5 for event 33.
			// Double.valueOf is outside any try, so a bad gain reaches the dispatcher's catch.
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
		// Control side only: event 19 asks listeners to cancel the current experiment.
		if(!isUIProg){
			logger.debug("handleCancelExpPkg");
			
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						19, 19, null, null);
			}
		}
	}
	
	public void handleCancelAllExpPkg(){
		// Control side only: event 36 asks listeners to cancel all experiments. The smart shim and
		// 3D shim handlers also call this to abort a chain in mode 0.
		if(!isUIProg){
			logger.debug("handleCancelAllExpPkg");
			if(httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(
						36, 36, null, null);
			}
		}
	}
	
	private void handleInsPkg(IConsoleInterf console, String insPackage)
	{
		// Needs at least thirty fields; fields 1 to 29 are rejoined and parsed into one InsParam,
		// and later fields are ignored.
		String[] pkgParas = insPackage.split("\\|");
		
		if (pkgParas.length < 30)				
		{	
			logger.error("parameter number is less than 30 for instrument param");
			return;
		}
		
		String strinsPkg = "";
		for (int i = 1; i < 30; i++)
		{
			strinsPkg += pkgParas[i] + "|";
		} 
		
		strinsPkg = strinsPkg.substring(0, strinsPkg.length() - 1);
		
		InsParam ins = InsParam.parseInsParam(strinsPkg);
		
		// A failed parse stops on both sides before any write.
		if (ins == null)
		{
			logger.error("failed to parse instrument parameter");
			return;
		}
		
		logger.debug("parsed insParam is:" + ins.getString());
		
		// only the non-UI program writes the instrument parameters to the consoles
		try
		{
			// Only the control side writes the parameters to all EMCs; the UI program parses and
			// logs them only.
			if (!isUIProg)
			{			
				if ( !console.writeInsParam2AllEMC(ins))
					logger.error("failed to send autosample control command");
			}
		}
		catch(Exception e)
		{
			logger.error("failed to parse solvent package");		
		}
	}
	
	public void handleRefreshAcquWksInfoPkg(String refreshAcquWksInfopkg)
	{
		// UI program only: the text after 'refreshacquwks|' must parse to exactly one experiment,
		// which is raised as event 22 in both arguments.
		if (isUIProg)// send ExpInfoParamList to UI	
		{		
			logger.debug("handleRefreshAcquWksInfoPkg " + refreshAcquWksInfopkg);
			
			String strKey = "refreshacquwks|";
			if(!refreshAcquWksInfopkg.startsWith(strKey))
			{
				logger.error("refreshAcquWksInfoPkg does not start with "+strKey);
				return;
			}
			
			String strExpInfo = refreshAcquWksInfopkg.substring(strKey.length());
			List<ExpInfoParam>expInfoList = ExpInfoParam.parseParams(strExpInfo);

			if(expInfoList==null || expInfoList.size() != 1)
			{
				logger.error("failed to parse acqu workspace info");
				return;
			}
			
			if(httpParseThread != null)
				httpParseThread.notifyHttpDataListeners(22, 22, expInfoList.get(0), expInfoList.get(0));
		}
		else
			logger.error("command refreshacquwks should be sent to UI");
	}
	
	private boolean handleStartSmartShimPkg(String smartShimPkg)
	{
		// Runs a chain of shim steps described by one package. Field 1 holds four '*'-separated
		// flags: mode, pre-search, post-search and auto-lock. Field 2 is the gradient shim segment
		// and the optional segments follow from field 3 in the order pre-search, post-search,
		// auto-lock, each written with '*' in place of '|'. Returns true only when every requested
		// step was accepted.
		logger.debug("handleStartSmartShimPkg " + smartShimPkg);
		
		String [] strSmartShimParas=smartShimPkg.split("\\|");
		try{
			// Tag, flags and gradient segment are the minimum; the count for the optional steps is
			// checked after the flags are read.
			if(strSmartShimParas.length < 3)
			{
				logger.error("the length of smartshim pkg can not be less than 4");
				return false;
			}
			
			String[] strSmartShimFlags = strSmartShimParas[1].split("\\*");
			// Exactly four flags are required, e.g. '1*true*false*true'.
			if(strSmartShimFlags.length != 4)
			{
				logger.error("the length of smartshim flags can not be less than 4");
				return false;
			}
			
			int openSmartShimFlag = Integer.parseInt(strSmartShimFlags[0]);
			boolean prescan = Boolean.parseBoolean(strSmartShimFlags[1]);
			boolean post = Boolean.parseBoolean(strSmartShimFlags[2]);
			boolean autolock = Boolean.parseBoolean(strSmartShimFlags[3]);
			
			// Counts the optional segments; for '1*true*false*true' baseLength is 2, so at least
			// five fields are needed.
			int baseLength = 0;
			if(prescan) baseLength++; //pre-search
			if(post) baseLength++;	//post-search
			if(autolock) baseLength++;
			
			if(strSmartShimParas.length < 3+baseLength)
			{
				logger.error("the length of smartshim pkg can not be less than " + (3+baseLength));
				
				// For mode 1 this failure also raises event 153; with other modes the method just
				// returns false here.
				if(openSmartShimFlag == 1 && httpParseThread != null)	
					httpParseThread.notifyHttpDataListeners(153, 153, null, null);

				return false;
			}
			
			// The status gate uses operation 15 with the flag field's mode and is skipped when the
			// simulator is in use.
			if (!(GlobalConf.getInstance().useMoc() ||SysStatus.getInstance().checkOperation(15, openSmartShimFlag)))
			{
				UILog.error(NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus,
						SysStatus.getInstance().getCurrStatusName(), SysStatus.getInstance().getOperationName(15)));

				if(openSmartShimFlag == 1 && httpParseThread != null)	
					httpParseThread.notifyHttpDataListeners(153, 153, null, null);

				return false;
			}
			
			// Optional segments start at index 3 because index 2 always holds the gradient shim
			// segment; segIndex moves on by one for each optional step consumed.
			int segIndex = 3;
			if(prescan)
			{
				String strSearchShimPkg = strSmartShimParas[segIndex];
				if(!strSearchShimPkg.startsWith("searchshim"))
				{
					logger.error("invalid search shim package segment " + strSearchShimPkg);
					
					if(openSmartShimFlag == 1 && httpParseThread != null)	
						httpParseThread.notifyHttpDataListeners(153, 153, null, null);

					return false;
				}
				
				// Turns the segment into a normal package, so 'searchshim*1*CDCl3' becomes
				// 'searchshim|1|CDCl3', before reusing the search shim handler.
				strSearchShimPkg = strSearchShimPkg.replace("*", "|");	
				
				if (!handleSearchShimPkg(strSearchShimPkg))
				{
					logger.error("failed to handle search shim package");
					
					// From here on a failure in mode 1 raises event 153, and in other modes
					// cancels all experiments through handleCancelAllExpPkg.
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				segIndex ++;
			}
			
			// The gradient step always runs and comes after the pre-search step, although its
			// segment sits before the optional ones in the package.
			String strGradShimPkg = strSmartShimParas[2];
			if(!strGradShimPkg.startsWith("makegradmap1dandshim"))
			{
				logger.error("invalid gradient shim package segment " + strGradShimPkg);
				
				if(openSmartShimFlag == 1)
				{
					if(httpParseThread != null)	
						httpParseThread.notifyHttpDataListeners(153, 153, null, null);
					return false;
				}
				else
				{
					handleCancelAllExpPkg();
					return false;
				}
			}
			
			strGradShimPkg = strGradShimPkg.replace("*", "|");	
			// handleGradShim1DPkg returns false for a parse failure, a missing service or a
			// refused start.
			if (!handleGradShim1DPkg(strGradShimPkg))
			{
				logger.error("failed to handle gradient shim package");
				
				if(openSmartShimFlag == 1)
				{
					if(httpParseThread != null)	
						httpParseThread.notifyHttpDataListeners(153, 153, null, null);
					return false;
				}
				else
				{
					handleCancelAllExpPkg();
					return false;
				}
			}
			
			if(post)
			{
				// Post-search uses the next unused optional segment, which is index 3 when no
				// pre-search was requested and index 4 otherwise.
				String strSearchShimPkg = strSmartShimParas[segIndex];
				if(!strSearchShimPkg.startsWith("searchshim"))
				{
					logger.error("invalid search shim package segment " + strSearchShimPkg);

					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				
				strSearchShimPkg = strSearchShimPkg.replace("*", "|");	
				if (!handleSearchShimPkg(strSearchShimPkg))
				{
					logger.error("failed to handle search shim package");
					
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				segIndex ++;
			}
			
			if(autolock)
			{
				// Auto lock uses the segment after the search steps; its own mode field drives its
				// status check inside handleAutoLockPkg.
				String strAutolockPkg = strSmartShimParas[segIndex];
				if(!strAutolockPkg.startsWith("autoLock"))
				{
					logger.error("invalid auto lock package segment " + strAutolockPkg);
					
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				
				strAutolockPkg = strAutolockPkg.replace("*", "|");	
				if(handleAutoLockPkg(strAutolockPkg))
				{
					segIndex++;
				}
				else
				{
					logger.error("Failed to handle autolock pak");
					
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
					}
					else
					{
						handleCancelAllExpPkg();
						
					}

					return false;
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			// Any exception, such as a bad flag or mode number, raises event 153 regardless of
			// mode and the method returns false.
			logger.error(e.getMessage());
			if(httpParseThread != null)	
				httpParseThread.notifyHttpDataListeners(153, 153, null, null);
		}
		return false;
	}
	
	private void handleStopSmartShimPkg()
	{
		// Control side only: asks the experiment manager to stop with stopExp(103).
		if(!isUIProg)
		{
			logger.debug("handleStopSmartShimPkg");
			
			ServiceReference exptcaseRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
			if (exptcaseRef == null)
			{
				logger.error("expCtrlRef == null");
				return;
			}
			
			IExpManageInterf smartshimService = (IExpManageInterf)httpParseThread.getContext().getService(exptcaseRef);
			if (smartshimService == null)
			{
				logger.error("stopSmartService == null");
				httpParseThread.getContext().ungetService(exptcaseRef);
				return;
			}
				
			if (!smartshimService.stopExp(103))
				logger.error(" stop smartshim failed");
					
			httpParseThread.getContext().ungetService(exptcaseRef);
		}
	}
	
	private boolean handleGradShim1DPkg(String gshim1dpkg)
	{
		// Starts a 1D gradient map and shim. Fields 1 to 13 are positional: mode, solvent,
		// optimize, make-map, Z1 option, map path, nmr and in-file paths, repeat flag, script
		// flag, default-shim flag, load-solvent-shim flag and compensation flag. A package shorter
		// than fourteen fields throws and the method returns false.
		logger.info("gradShim1DPkg" + gshim1dpkg);
		String strGShimParas[]=gshim1dpkg.split("\\|");
		
		try 
		{			
			int mode = Integer.parseInt(strGShimParas[1]);
			
			String solventName = strGShimParas[2];
			String optimize = strGShimParas[3];
			String needmakemap = strGShimParas[4];
			String isoptZ1ForMetabonomics = strGShimParas[5];
			String mapPath = strGShimParas[6];
			String nmrFilePath = strGShimParas[7];
			String inFilePath = strGShimParas[8];
			String needGradShimAgain = strGShimParas[9];
			String isExecuteScriptStr = strGShimParas[10];
			
			String useDefaultShimValueBeforeGradShimStr = strGShimParas[11];
			String isLoadSolventShimValueStr = strGShimParas[12];
			String isOptConvcompensateStr = strGShimParas[13];
			// generic parameters after the fixed fields, given as name=value
			Map<String,String> gshimparas = new HashMap<String,String>();
			// Fields from index 14 on are extra name=value parameters; splitting with limit 2
			// keeps later '=' in the value, so 'bar=x=y' maps bar to 'x=y'. Any extra field
			// without '=' returns false before a service is looked up.
			if(strGShimParas.length>14){
				for(int i =0;i<strGShimParas.length-14;i++){
					logger.info(strGShimParas[i+14]);
					String[] paraArray =strGShimParas[i+14].split("=",2);
					if(paraArray.length!=2){
						logger.error("get parameter failed ");
						return false;
					}
					gshimparas.put(paraArray[0], paraArray[1]);		
				}
			}
			
			
			// The service is obtained only after parsing succeeded, so malformed packages do not
			// take a reference.
			ServiceReference gshim1dRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
			if (gshim1dRef == null)
			{
				logger.error("gshim1dRef == null");
				return false;
			}
			
			IGradShim1DInterface gshim1dService = (IGradShim1DInterface)httpParseThread.getContext().getService(gshim1dRef);
			if (gshim1dService == null)
			{
				logger.error("gshim1dService == null");
				httpParseThread.getContext().ungetService(gshim1dRef);
				return false;
			}
			
			// Boolean.valueOf gives true only for 'true' in any case; other text is false.
			boolean isOptimize = Boolean.valueOf(optimize);
			boolean  needMake = Boolean.valueOf(needmakemap);
			boolean optZ1ForMetabonomics = Boolean.valueOf(isoptZ1ForMetabonomics);
			
			boolean needGradShimAgainWhenShimBad=Boolean.valueOf(needGradShimAgain);
			boolean isExecuteScript=Boolean.valueOf(isExecuteScriptStr);
			
			boolean useDefaultShimValueBeforeGradShim=Boolean.valueOf(useDefaultShimValueBeforeGradShimStr);
			boolean isLoadSolventShimValue=Boolean.valueOf(isLoadSolventShimValueStr);
			boolean isOptConvcompensate =Boolean.valueOf(isOptConvcompensateStr);
			// The argument between the script flag and the default-shim flag is passed as a
			// constant true. A false result releases the service and returns false.
			if (!gshim1dService.startMakeGrad1DMapAndShim(isOptimize, needMake, optZ1ForMetabonomics, mapPath, gshimparas, solventName, nmrFilePath,inFilePath,mode,needGradShimAgainWhenShimBad,isExecuteScript,true,useDefaultShimValueBeforeGradShim,isLoadSolventShimValue,isOptConvcompensate))
			{					
				logger.error("failed to send gradshim1d control command");
				httpParseThread.getContext().ungetService(gshim1dRef);
				return false;
			}
		
			httpParseThread.getContext().ungetService(gshim1dRef);
			return true;	
		}
		catch(Exception e)
		{
			logger.error("failed to parse gradshim1d package");
		}
		
		return false;
	}
	
	private void handleUpdateGMap1DPkg(String showgmap1dpkg)
	{
		// UI program only: field 1 is the map file path and field 2 the solvent, raised as event
		// 32; a package with fewer fields is caught and logged.
		logger.debug("handle showmap1d " + showgmap1dpkg);
		try 
		{
			String[] strGMap1DParas = showgmap1dpkg.split("\\|") ;		
			String filePath = strGMap1DParas[1];
			String solventName = strGMap1DParas[2];
		
			if(isUIProg && httpParseThread != null)	
				httpParseThread.notifyHttpDataListeners(32, 32, filePath, solventName);
		}
		catch(Exception e)
		{
			logger.error("failed to send showgmap1d package");
		}
	}
	
	private void handleStopMakeMap1DPkg(String makemap1dpkg)
	{		
		// Asks the experiment manager to stop with stopExp(13); no role check is made here.
		ServiceReference stopMakeMap1dRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if (stopMakeMap1dRef == null)
		{
			logger.error("stopMakeMap1dRef == null");
			return;
		}
		
		IExpManageInterf stopMakeMap1dService = (IExpManageInterf)httpParseThread.getContext().getService(stopMakeMap1dRef);
		if (stopMakeMap1dService == null)
		{
			logger.error("stopMakeMap1dService == null");
			httpParseThread.getContext().ungetService(stopMakeMap1dRef);
			return;
		}
			
		if (!stopMakeMap1dService.stopExp(13))
			logger.error(" stopMakeMap1d failed");
				
		httpParseThread.getContext().ungetService(stopMakeMap1dRef);
	}
	
	private void handleStopSearchShim()
	{		
		// Asks the experiment manager to stop with stopExp(104); no role check is made here.
		ServiceReference stopSearchShimdRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if (stopSearchShimdRef == null)
		{
			logger.error("stopSearchShimdRef == null");
			return;
		}
		
		IExpManageInterf stopSearchShimService = (IExpManageInterf)httpParseThread.getContext().getService(stopSearchShimdRef);
		if(stopSearchShimService == null)
		{
			logger.error("stopSearchShimService == null");
			httpParseThread.getContext().ungetService(stopSearchShimdRef);
			return;
		}
			
		if(!stopSearchShimService.stopExp(104))
			logger.error(" stopSearchShim failed");
				
		httpParseThread.getContext().ungetService(stopSearchShimdRef);
	}
	
	private boolean handleSearchShimPkg(String strSearchShimpkg)
	{
		// Reads mode, solvent, nmr file path, in-file path, shim type, evaluate type, coils and
		// iterations from fields 1 to 8; only the 'tuning' shim type also reads tune steps from
		// field 9. Any exception, including a short package, returns false without a log.
		try 
		{
			String[] strSearchShimParas = strSearchShimpkg.split("\\|") ;	
                        
			int mode = Integer.parseInt(strSearchShimParas[1]);
			
			String solventName = strSearchShimParas[2];
			String nmrfilepath = strSearchShimParas[3];
			String infilepath = strSearchShimParas[4];
			
			SearchShimParam shimParam = new SearchShimParam();
			shimParam.shimType = strSearchShimParas[5];
			shimParam.evaluateType = strSearchShimParas[6];
			shimParam.shimCoils = strSearchShimParas[7];
			shimParam.iterations = strSearchShimParas[8];
			if(strSearchShimParas[5].equals("tuning"))//tuning shim
				shimParam.tuneSteps = strSearchShimParas[9];
						
			ServiceReference searchShimRef = httpParseThread.getContext().getServiceReference(ISearchShimInterface.class.getName());
			if (searchShimRef == null)
			{
				logger.error("searchShimRef == null");
				return false;
			}
			
			ISearchShimInterface searchShimService = (ISearchShimInterface)httpParseThread.getContext().getService(searchShimRef);
			if (searchShimService == null)
			{
				logger.error("searchShimService == null");
				httpParseThread.getContext().ungetService(searchShimRef);
				return false;
			}
			
			// A refused submission releases the service and returns false; the caller decides
			// whether to cancel or notify.
			if (!searchShimService.submitSearchShim(nmrfilepath,infilepath,solventName,shimParam,mode))
			{ 					
				logger.error(" submitSearchShim failed");
				httpParseThread.getContext().ungetService(searchShimRef);
				return false;
			}
			
			httpParseThread.getContext().ungetService(searchShimRef);
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;	
	}
	
	private void handleAutoTuneParamPkg(String autoTuneParamPkg)
	{
		// Exactly three fields: mode and one STM parameter string; a parsed parameter is raised as
		// event 66 with the mode.
		try
		{
			String[] strSTMPkg = autoTuneParamPkg.split("\\|");
			if(strSTMPkg.length != 3)
			{
				logger.error("length of stm param package should be 3");
				return;
			}
			int mode = Integer.parseInt(strSTMPkg[1]);
			String strStmParam = strSTMPkg[2];
			STMInfoParam param=STMInfoParam.parseSTMParam(strStmParam);
			
			if (param != null && httpParseThread != null)
			{
				httpParseThread.notifyHttpDataListeners(66, 66, param,mode);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void handleRfTestPkg(String strRfTestPkg)
	{
		// Layout: tag, mode, entry count, nmr path, in path, script flag, then the entries. This
		// check fixes the total at seven fields, so only the entry at index 6 can be present.
		String[] pkgParas = strRfTestPkg.split("\\|");
		if(pkgParas.length != 7)
		{
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		
		int expMode = 0;
		RFTestExpParam rfTestExpParams = new RFTestExpParam();
		
		try
		{
			expMode = Integer.parseInt(pkgParas[1]);
			int rfTestInfoSize = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];
			
			rfTestExpParams.expMode = expMode;
			rfTestExpParams.nmrFilePath = nmrFilePath;
			rfTestExpParams.inFilePath = inFilePath;
			rfTestExpParams.isExecuteScript = Boolean.parseBoolean(isExecuteScript);
			
			// Operation 111 is checked with the package's mode before any entries are parsed.
			if(!(SysStatus.getInstance().checkOperation(111, expMode)))
			{
				UILog.error(NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus,
						SysStatus.getInstance().getCurrStatusName(), SysStatus.getInstance().getOperationName(111)));
				return;
			}
			
			// A count that does not match the field total is only logged here; the loop below then
			// reads as many entries as the count says.
			if (pkgParas.length != rfTestInfoSize + 6)// 6 leading fields: tag, expmode, rf test info size, nmrfilepath, infilepath, executeScript
			{
				logger.error("the length of stm calibration package is invalid, pkgParas.length = " + pkgParas.length +
						", calInfoSize + 6 = " + (rfTestInfoSize + 6));
			}
			
			for(int i = 0; i < rfTestInfoSize; ++i)
			{
				String rfTestInfo = pkgParas[i + 6];
				// A null entry stops the whole request before the hardware test service is
				// contacted.
				RFTestParam rfTestParam = RFTestParam.parseRFTestParam(rfTestInfo);
				if(rfTestParam == null)
				{
					logger.error("rfTestParam == null");
					return;
				}
				
				rfTestExpParams.addRFTestParam(rfTestParam);
			}
			
			// IHardwareTest receives all parsed entries together with the mode.
			ServiceReference hardwareTestRef = httpParseThread.getContext().getServiceReference(IHardwareTest.class.getName());			
			if (hardwareTestRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
			
			IHardwareTest hardwareTestService = (IHardwareTest)httpParseThread.getContext().getService(hardwareTestRef);
			if (hardwareTestService == null)
			{
				logger.error("hardwareTestService == null");
				return;
			}
			
			if(!hardwareTestService.startRFTest(rfTestExpParams, expMode))
				logger.error("failed to send rf test command");
			httpParseThread.getContext().ungetService(hardwareTestRef);
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());
		}	
	}
	
	private void handlePcalExpPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// Same layout as the RF test: seven fields, so the entry count must be 1 to pass the count
		// + 6 check below.
		if(pkgParas.length != 7) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		PowerCalExpParam pcalExpParams = new PowerCalExpParam();
		int expMode = 0;
		try {
			expMode = Integer.parseInt(pkgParas[1]);
			int size = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];
			
			pcalExpParams.expMode = expMode;
			pcalExpParams.nmrFilePath = nmrFilePath;
			pcalExpParams.inFilePath = inFilePath;
			pcalExpParams.isExecuteScript = Boolean.parseBoolean(isExecuteScript);
			// Operation 118 is checked with the package's mode.
			if(!SysStatus.getInstance().checkOperation(
					118, expMode)) {
				UILog.error(NLS
						.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
								.getInstance().getCurrStatusName(), SysStatus
								.getInstance().getOperationName(118)));
				return;
			}
			
			// Unlike the RF test, a mismatched count ends the request here.
			if(pkgParas.length != size + 6) {
				logger.error("the length of power calibration package is invalid, pkgParas.length = " + pkgParas.length + 
						", calInfoSize + 6 = " + (size + 6));
				return;
			}
			
			for(int i = 0; i < size; i++) {
				String pcalInfo = pkgParas[6 + i];
				PowerCalParam pcalParam = PowerCalParam.parsePowerCalParam(pcalInfo);
				if(pcalParam ==  null) {
					logger.error("pcalParam == null");
					return;
				}
				pcalExpParams.addPowerCalParam(pcalParam);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return;
		}
		
		// The service lookup happens after parsing and outside the try, so exceptions here reach
		// the dispatcher's catch.
		ServiceReference<?> hardwareTestRef =httpParseThread. getContext()
				.getServiceReference(IHardwareTest.class.getName());
		if(hardwareTestRef == null) {
			logger.error("hardwareTestRef == null");
			return;
		}
		IHardwareTest hardwareTestService = (IHardwareTest)httpParseThread.getContext()
																 .getService(hardwareTestRef);
		if(hardwareTestService == null) {
			logger.error("hardwareTestService == null");
			return;
		}
		
		if(!hardwareTestService.submitPowerCalExp(pcalExpParams, expMode)) {
			logger.error("failed to send rf test command");
		}
		
		httpParseThread.getContext().ungetService(hardwareTestRef);
	}

	private void handleGetPcalDataPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// Exactly two fields: the nucleus whose power calibration file content is requested.
		if(pkgParas.length != 2) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		
		String nuc = pkgParas[1];
		
		ServiceReference<?> hardwareTestRef =httpParseThread. getContext()
				.getServiceReference(IHardwareTest.class.getName());
		if(hardwareTestRef == null) {
			logger.error("hardwareTestRef == null");
			return;
		}
		IHardwareTest hardwareTestService = (IHardwareTest)httpParseThread.getContext()
																 .getService(hardwareTestRef);
		if(hardwareTestService == null) {
			logger.error("hardwareTestService == null");
			return;
		}
		
		if(!hardwareTestService.getPowerCalFileContent(nuc)) {
			logger.error("failed to send getPcalData command");
		}
		
		httpParseThread.getContext().ungetService(hardwareTestRef);
	}

	private void handleSavePcalDataPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// Exactly three fields: nucleus and XML content; content containing '|' would split into
		// more fields and be refused.
		if(pkgParas.length != 3) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		
		String nuc = pkgParas[1];
		String xmlContent = pkgParas[2];
		
		ServiceReference<?> hardwareTestRef =httpParseThread. getContext()
				.getServiceReference(IHardwareTest.class.getName());
		if(hardwareTestRef == null) {
			logger.error("hardwareTestRef == null");
			return;
		}
		IHardwareTest hardwareTestService = (IHardwareTest)httpParseThread.getContext()
																 .getService(hardwareTestRef);
		if(hardwareTestService == null) {
			logger.error("hardwareTestService == null");
			return;
		}
		
		if(!hardwareTestService.savePowerCalFileContent(nuc, xmlContent)) {
			logger.error("failed to send savePcalData command");
		}
		
		httpParseThread.getContext().ungetService(hardwareTestRef);
	}
	
	private void handleSendPcalData2UIPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// Exactly three fields, forwarded unchanged as event 372 on both sides.
		if(pkgParas.length != 3) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		
		String nuc = pkgParas[1];
		String xmlContent = pkgParas[2];
		
		httpParseThread.notifyHttpDataListeners(372,
				372, nuc, xmlContent);
	}
	
	
	private void handleAutoTuneCalibratePkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// Seven fields with one calibration entry, matching the calInfoSize + 6 check below;
		// operation 110 is checked with the package's mode.
		if(pkgParas.length != 7) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		int expMode = 0;
		
		STMExpCalParam stmCalExpParams = new STMExpCalParam();
		try {
			expMode = Integer.parseInt(pkgParas[1]);
			int calInfoSize = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];

			stmCalExpParams.expMode = expMode;
			stmCalExpParams.nmrFilePath = nmrFilePath;
			stmCalExpParams.inFilePath = inFilePath;
			stmCalExpParams.isExecuteScript = Boolean.parseBoolean(isExecuteScript);

			if(!SysStatus.getInstance().checkOperation(
					110, expMode)) {
				UILog.error(NLS
						.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
								.getInstance().getCurrStatusName(), SysStatus
								.getInstance().getOperationName(110)));
				return;
			}
			
			if(pkgParas.length != calInfoSize + 6) {
				logger.error("the length of stm calibration package is invalid, pkgParas.length = " + pkgParas.length + 
						", calInfoSize + 6 = " + (calInfoSize + 6));
				return;
			}
			
			// Each entry parses into an STMCalParam; a null entry aborts before the tune service
			// is contacted.
			for(int i = 0; i < calInfoSize; i++) {
				String stmCalInfo = pkgParas[6 + i];
				STMCalParam stmCalParam = STMCalParam.parseSTMCalParam(stmCalInfo);
				if(stmCalParam ==  null) {
					logger.error("stmCalParam == null");
					return;
				}
				stmCalExpParams.addSTMCalParam(stmCalParam);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return;
		}
		
		ServiceReference<?> tuneRef =httpParseThread. getContext()
				.getServiceReference(ITuneControl.class.getName());
		if(tuneRef == null) {
			logger.error("tuneRef == null");
			return;
		}
		ITuneControl tuneService = (ITuneControl)httpParseThread.getContext()
																 .getService(tuneRef);
		if(tuneService == null) {
			logger.error("tuneService == null");
			return;
		}
		
		// The tune service runs the calibration with the collected entries and the mode.
		if(!tuneService.STMCalibrate(stmCalExpParams, expMode)) {
			logger.error("failed to send auto tune control command");
		}
		
		httpParseThread.getContext().ungetService(tuneRef);
	}
	
	private void handleAutoTunePkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// Needs more than five fields: tag, mode, entry count, nmr path, in path, script flag,
		// then exactly count entries; 'autoTune|1|2|/n|/i|false|s1|s2' has eight fields for two
		// entries.
		if(pkgParas.length <= 5) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		int expMode = 0;
		STMExpInfoParam stmExpInfoParam = new STMExpInfoParam();
		try {
			expMode = Integer.parseInt(pkgParas[1]);
			int stmSize = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];

			stmExpInfoParam.expMode = expMode;
			stmExpInfoParam.nmrFilePath = nmrFilePath;
			stmExpInfoParam.inFilePath = inFilePath;
			stmExpInfoParam.isExecuteScript = Boolean.parseBoolean(isExecuteScript);


			// Operation 8 is checked with the package's mode.
			if(!SysStatus.getInstance().checkOperation(
					8, expMode)) {
				UILog.error(NLS
						.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
								.getInstance().getCurrStatusName(), SysStatus
								.getInstance().getOperationName(8)));
				// Each failure from here on raises event 153 when the mode is 1, so a mode 1
				// caller hears about refusals, parse errors, a missing service and a refused start
				// alike.
				if(expMode == 1 && httpParseThread != null){
					httpParseThread.notifyHttpDataListeners(153, 153,
							null, null);
				}
				return;
			}
				
			// The field total must equal the entry count plus six.
			if(pkgParas.length != stmSize + 6) {
				logger.error("the length of stm package is invalid, pkgParas.length = " + pkgParas.length + 
						", stmSize + 3 = " + (stmSize + 3));
				if(expMode == 1 && httpParseThread != null){
					httpParseThread.notifyHttpDataListeners(153, 153,
							null, null);
				}
				return;
			}
			
			for(int i = 0; i < stmSize; i++) {
				String stmInfo = pkgParas[6 + i];
				STMInfoParam stmInfoParam = STMInfoParam.parseSTMParam(stmInfo);
				if(stmInfoParam ==  null) {
					logger.error("stmInfoParam == null");
					if(expMode == 1 && httpParseThread != null){
						httpParseThread.notifyHttpDataListeners(153, 153,
								null, null);
					}
					return;
				}
				stmExpInfoParam.addSTMParam(stmInfoParam);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			if(expMode == 1 && httpParseThread != null){
				httpParseThread.notifyHttpDataListeners(153, 153,
						null, null);
			}
			return;
		}
		
		ServiceReference<?> tuneRef =httpParseThread. getContext()
				.getServiceReference(ITuneControl.class.getName());
		if(tuneRef == null) {
			logger.error("tuneRef == null");
			if(expMode == 1 && httpParseThread != null){
				httpParseThread.notifyHttpDataListeners(153, 153,
						null, null);
			}
			return;
		}
		ITuneControl tuneService = (ITuneControl)httpParseThread.getContext()
																 .getService(tuneRef);
		if(tuneService == null) {
			logger.error("tuneService == null");
			httpParseThread.getContext().ungetService(tuneRef);
			if(expMode == 1 && httpParseThread != null){
				httpParseThread.notifyHttpDataListeners(153, 153,
						null, null);
			}
			return;
		}
		
		// A false result from controlAutoTune also raises event 153 in mode 1 before the reference
		// is released.
		if(!tuneService.controlAutoTune(stmExpInfoParam, expMode)) {
			if(expMode == 1 && httpParseThread != null){
				httpParseThread.notifyHttpDataListeners(153, 153,
						null, null);
			}
			logger.error("failed to send auto tune control command");
		}
		
		httpParseThread.getContext().ungetService(tuneRef);
	}
	
	private void handleMagicalPkg(String pkg) {
		logger.debug("handleMagicalPkg " + pkg);
		// Same layout and length rules as auto tune, with operation 116 as the gate and no event
		// 153 on failure.
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length <= 5) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		int expMode = 0;
		STMExpInfoParam stmExpInfoParam = new STMExpInfoParam();
		try {
			expMode = Integer.parseInt(pkgParas[1]);
			int stmSize = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];
			
			// The experiment type is fixed at 25 for every magical request.
			stmExpInfoParam.expType = 25;
			stmExpInfoParam.expMode = expMode;
			stmExpInfoParam.expType = 25;
			stmExpInfoParam.nmrFilePath = nmrFilePath;
			stmExpInfoParam.inFilePath = inFilePath;
			stmExpInfoParam.isExecuteScript = Boolean.parseBoolean(isExecuteScript);
			
			if(!SysStatus.getInstance().checkOperation(
					116, expMode)) {
				UILog.error(NLS
						.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
								.getInstance().getCurrStatusName(), SysStatus
								.getInstance().getOperationName(116)));
				return;
			}
				
			if(pkgParas.length != stmSize + 6) {
				logger.error("the length of stm package is invalid, pkgParas.length = " + pkgParas.length + 
						", stmSize + 3 = " + (stmSize + 3));
				return;
			}
			
			for(int i = 0; i < stmSize; i++) {
				String stmInfo = pkgParas[6 + i];
				STMInfoParam stmInfoParam = STMInfoParam.parseSTMParam(stmInfo);
				if(stmInfoParam ==  null) {
					logger.error("stmInfoParam == null");
					return;
				}
				stmExpInfoParam.addSTMParam(stmInfoParam);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return;
		}
		
		ServiceReference<?> tuneRef =httpParseThread. getContext()
				.getServiceReference(ITuneControl.class.getName());
		if(tuneRef == null) {
			logger.error("tuneRef == null");
			return;
		}
		ITuneControl tuneService = (ITuneControl)httpParseThread.getContext()
																 .getService(tuneRef);
		if(tuneService == null) {
			logger.error("tuneService == null");
			httpParseThread.getContext().ungetService(tuneRef);
			return;
		}
		
		// The tune service runs the entries through controlMagical with the mode.
		if(!tuneService.controlMagical(stmExpInfoParam, expMode)) {
			logger.error("failed to send auto tune control command");
		}
		
		httpParseThread.getContext().ungetService(tuneRef);
	}
	
	private void handleGradShim3DPkg(String pkg) {
		logger.debug("handleStartGradShim3dPkg " + pkg);
		
		// Compound 3D shim package: field 1 holds the flags mode*tuneBefore*tuneAfter*autoLock,
		// field 2 the 3D map-and-shim segment, and the optional segments follow from field 3 with
		// '*' in place of '|'.
		String[] pkgParas = pkg.split("\\|");
		try {
			
			if(pkgParas.length < 3) {
				logger.error("the length of gradshim3d pkg can not be less than 3");
				return;
			}
			
			String[] shimFlags = pkgParas[1].split("\\*");
			if(shimFlags.length != 4) {
				logger.error("the length of gradshim3d flags can not be less than 4");
				return;
			}
			
			int mode = Integer.parseInt(shimFlags[0]);
			boolean needTuneBefore = Boolean.parseBoolean(shimFlags[1]);
			boolean needTuneAfter = Boolean.parseBoolean(shimFlags[2]);
			boolean needAutoLock = Boolean.parseBoolean(shimFlags[3]);
			
			// Counts the optional segments that must be present; flags '0*true*true*false' need at
			// least five fields.
			int truenum = 0;
			if(needTuneBefore) {
				truenum++;
			}
			if (needTuneAfter) {
				truenum++;
			}
			if(needAutoLock) {
				truenum++;
			}
			if(pkgParas.length < (truenum + 3)) {
				logger.error("the length of gradshim3d pkg can not be less than "
							 + (truenum + 3));
				return;
			}
			//if use simulator do not check current operation
			if(!GlobalConf.getInstance().useMoc()){
				// Operation 109 is checked with the flag field's mode.
				if(!SysStatus.getInstance().checkOperation(
						109, mode)) {
					UILog.error(NLS
							.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
									.getInstance().getCurrStatusName(), SysStatus
									.getInstance().getOperationName(109)));
					return;
				}
			}
		
			// Optional segments start at index 3, since index 2 holds the 3D segment; i advances
			// once per optional segment used.
			int i = 3;
			if(needTuneBefore) {
				String tuneBeforePkg = pkgParas[i];
				// A pre-search failure only returns, without cancelling experiments.
				if(!tuneBeforePkg.startsWith("searchshim")) {
					logger.error("invalid search shim package segment " + tuneBeforePkg);
					return;
				}
				
				tuneBeforePkg = tuneBeforePkg.replace("*", "|");
				if(!handleSearchShimPkg(tuneBeforePkg)) {
					logger.error("failed to handle search shim package");
					return;
				}
				i++;
			}
			
			String gradShimPkg = pkgParas[2];
			if(!gradShimPkg.startsWith("makegradmap3dandshim")) {
				logger.error("invalid gradient shim 3d package segment " + gradShimPkg);
				// Failures of the 3D step and of the post-search step cancel all experiments
				// through handleCancelAllExpPkg.
				handleCancelAllExpPkg();
				return;
			}
			
			gradShimPkg = gradShimPkg.replace("*", "|");
			if(!handleMakeMapAndShim3DPkg(gradShimPkg)) {
				logger.error("failed to handle gradient shim 3d package");
				handleCancelAllExpPkg();
				return;
			}
			
			if(needTuneAfter) {
				String tuneAfterPkg = pkgParas[i];
				if(!tuneAfterPkg.startsWith("searchshim")) {
					logger.error("invalid search shim package segment " + tuneAfterPkg);
					handleCancelAllExpPkg();
					return;
				}
				
				tuneAfterPkg = tuneAfterPkg.replace("*", "|");
				if(!handleSearchShimPkg(tuneAfterPkg)) {
					logger.error("failed to handle search shim package");
					handleCancelAllExpPkg();
					return;
				}
				i++;
			}
			
			// Without auto lock the chain ends after the post-search step.
			if(!needAutoLock) {
				return;
			}
			
			String autoLockPkg = pkgParas[i];
			// An invalid or refused auto lock segment only returns; handleAutoLockPkg raises event
			// 153 itself for mode 1 refusals.
			if(!autoLockPkg.startsWith("autoLock")) {
				logger.error("invalid auto lock package segment " + autoLockPkg);
				return;
			}
			autoLockPkg = autoLockPkg.replace("*", "|");
			if(!handleAutoLockPkg(autoLockPkg)){
				return;
			}
			i++;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return;
		}
	}
	
	/**
	 * Returns false when the package cannot be parsed, an extra parameter lacks '=' or the service
	 * cannot be obtained.
	 */
	private boolean handleMakeMapAndShim3DPkg(String gradShimPkg) {
		String [] pkgParas = gradShimPkg.split("\\|");
		// Positional fields 1 to 14: mode, optimize, show-map, make-map, theory-map flag, map
		// path, nucleus, nx, ny, nmr and in-file paths, channels, solvent and compensation flag. A
		// shorter package throws and returns false.
		try {
			int mode = Integer.parseInt(pkgParas[1]);
			boolean isOptimize = Boolean.valueOf(pkgParas[2]);
			boolean showMap = Boolean.valueOf(pkgParas[3]);
			boolean needMake = Boolean.valueOf(pkgParas[4]);	
			boolean useTheoryFieldMap = Boolean.valueOf(pkgParas[5]);	
			String mapPath = pkgParas[6];	
			String nuclear = pkgParas[7];	
			String strNx = pkgParas[8];	
			String strNy = pkgParas[9];	
			String nmrFilePath = pkgParas[10];	
			String inFilePath = pkgParas[11];	
			String channels = pkgParas[12];	
			String solvent = pkgParas[13];
			boolean isOptConvcompensate =  Boolean.valueOf(pkgParas[14]);
						
			// nx and ny are parsed as integers; a non-numeric value also leads to false.
			int nx = Integer.valueOf(strNx);
			int ny = Integer.valueOf(strNy);
			
			Map<String, String> gshimparas = new HashMap<String, String>();
			// Fields from index 15 are name=value extras split at the first '='; one without '='
			// returns false before a service is looked up.
			for(int i = 0; i < (pkgParas.length - 15); i++) {
				logger.info(pkgParas[i + 15]);
				String[] params = pkgParas[i + 15].split("=", 2);
				if(params.length != 2) {
					logger.error("get parameter failed ");
					return false;
				}
				gshimparas.put(params[0], params[1]);
			}
			
			ServiceReference<?> gradShim3DRef =httpParseThread. getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if(gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return false;
			}
			IGradShim3DInterface service = (IGradShim3DInterface)httpParseThread.getContext()
																	 .getService(gradShim3DRef);
			if(service == null) {
				logger.error("service == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return false;
			}
			
			// A false result from the service is only logged; the method still returns true once
			// the call was made.
			if(!service.startMakeGrad3DMapAndShim(isOptimize, showMap, needMake, useTheoryFieldMap,
					mapPath, gshimparas, nuclear, nx, ny, nmrFilePath, inFilePath, channels, mode, solvent,isOptConvcompensate)) {
				logger.error("failed to send gradshim3d control command");
			}
			
			httpParseThread.getContext().ungetService(gradShim3DRef);
			return true;
		} catch (Exception e) {
			logger.error("failed to send gradshim3d control command");
		}
		return false;
	}
	
	private void handleStopGradMap3DAndShim(String pkg) {
		try {
			
			// Asks the experiment manager to stop with stopExp(108). Only NumberFormatException is
			// caught here; other runtime exceptions reach the dispatcher.
			ServiceReference<?> stopMakeMap3dRef =httpParseThread. getContext()
					.getServiceReference(IExpManageInterf.class.getName());
			if(stopMakeMap3dRef == null) {
				logger.error("stopMakeMap3dRef == null");
				return;
			}
			IExpManageInterf stopMakeMap3dService = (IExpManageInterf)httpParseThread.getContext()
					.getService(stopMakeMap3dRef);
			if(stopMakeMap3dService == null) {
				logger.error("stopMakeMap3dService == null");
				httpParseThread.getContext().ungetService(stopMakeMap3dRef);
				return;
			}
		
			if(!stopMakeMap3dService.stopExp(108)) {
				logger.error(" stopMakeMap3DAndShim failed");
			}
			
			httpParseThread.getContext().ungetService(stopMakeMap3dRef);
		} catch (NumberFormatException e) {
			logger.error(" failed to pase pkg");
		}
	}
	
	public void handleStopAutoExpsPkg()
	{
		// Control side only: event 40 asks listeners to stop the auto experiments.
		if(isUIProg) return;
		logger.debug("handleStopAutoExpsPkg");
		if(httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(40, 40,null,null);
		}
	}
	
	private void handleStopAutoLockPkg(String pkg){
		try{
			// Asks the experiment manager to stop with stopExp(102); no role check is made here.
			ServiceReference<?> stopALockRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
			if(stopALockRef == null)
			{
				logger.error("stopALockRef == null");
				return;
			}
			IExpManageInterf stopALockService = (IExpManageInterf)httpParseThread.getContext().getService(stopALockRef);
			if(stopALockService == null)
			{
				logger.error("stopALockService == null");
				httpParseThread.getContext().ungetService(stopALockRef);
				return;
			}
			if(!stopALockService.stopExp(102)){
				logger.error("stop auto lock failed");
			}
			httpParseThread.getContext().ungetService(stopALockRef);
		}catch(Exception e){
			logger.error("stop auto lock failed");
		}
	}
	
	private void handleMoveExpPkg(String pkg)
	{
		// Exactly three fields or the package is dropped without a log; the UI program ignores it.
		String[] pkgs = pkg.split("\\|");
		if(pkgs.length != 3)
		{
			return;
		}
		if(isUIProg)
			return;
		// Experiment number as long and move operator as int, forwarded as event 49. A parse error
		// propagates to the dispatcher's catch.
		long expNo = Long.parseLong(pkgs[1]);
		int   operator = Integer.parseInt(pkgs[2]);
		logger.debug("handle move exp pkg");
		if(httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(49, 49,expNo,operator);
		}
	}
	
	private void handleAutoZ0FinishedPkg(String pkg)
	{
		// UI program only: event 50 with no payload.
		if(isUIProg == false)
			return;
		if(httpParseThread == null)
			return;
		
		httpParseThread.notifyHttpDataListeners(50, 50, null, null);
	}
		
	private void handleUpdateMap3DPkg(String pkg)
	{
		logger.debug("handle showmap3d " + pkg);
		
		try{
			// Field 1 is the 3D map file path, raised as event 52 with true in the UI program; the
			// split runs first, so a missing field is caught even on the control side.
			String[] pkgParas = pkg.split("\\|");
			String filePath = pkgParas[1];			
			
			if(isUIProg == false)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(52, 52, filePath, true);
		}
		catch(Exception e)
		{
			logger.error("failed to send showgmap1d package");
		}
	}
	
	private void handleLsfrqPkg(String pkg)
	{
		logger.debug("handle lsfrq " + pkg);
		
		try{
			// Two string values read before the role test and raised unparsed as event 51 in the
			// UI program.
			String[] pkgParas = pkg.split("\\|");
			String imBefore = pkgParas[1];
			String imAfter = pkgParas[2];			
			
			if(isUIProg == false)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(51, 51, imBefore, imAfter);
		}
		catch(Exception e)
		{
			logger.error("failed to send lsfrq package");
		}
	}
	
	private void handleDrxNcoPhPkg(String pkg)
	{
		logger.debug("handle drx nco phase " + pkg);
		
		try{
			// Both values are parsed before the role test, so malformed packages are logged on
			// either side; only the control side raises event 324 with the DRX number and the
			// phase as a double.
			String[] pkgParas = pkg.split("\\|");
			String strDrxNo = pkgParas[1];
			String strNcoDeltaPhase = pkgParas[2];			
			int drxNo = Integer.parseInt(strDrxNo);
			double ncoDeltaPhase = Double.parseDouble(strNcoDeltaPhase);
			
			if(isUIProg == true)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(324, 324, drxNo, ncoDeltaPhase);
		}
		catch(Exception e)
		{
			logger.error("failed to handle drx delta phase package");
		}
	}
	
	private void handleSTMPropertyChangePkg(String pkg)
	{
		logger.debug("handle stmPropertyChangePkg " + pkg);
		
		try{
			// Property name and value are passed as strings; the control side raises event 53 and
			// the UI program ignores the package.
			String[] pkgParas = pkg.split("\\|");
			String propertyName = pkgParas[1];
			Object value = pkgParas[2];			
			
			if(isUIProg == true)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(53, 53, propertyName, value);
		}
		catch(Exception e)
		{
			logger.error("failed to handle stmPropertyChangePkg");
		}
	}
	
	private void handleCurrentSlotPkg(String pkg)
	{
		logger.debug("handle current slot " + pkg);
		if(isUIProg == true){
			// UI side: field 1 is the slot and field 2 the section, and event 54 receives them as
			// section then slot.
			String[] pkgParas = pkg.split("\\|");
			String section = pkgParas[2];
			String slot = pkgParas[1];
			int sectionNo = Integer.parseInt(section);
			int slotNo = Integer.parseInt(slot);
			
			if(httpParseThread != null)
				httpParseThread.notifyHttpDataListeners(54, 54, sectionNo, slotNo);
		}else{
			// Control side: event 54 with no payload; the package fields are not read.
			if(httpParseThread != null)
				httpParseThread.notifyHttpDataListeners(54, 54, null, null);
		}	
	}
 

	
	public void handleAskDequeStatusPkg()
	{
		// Control side only: event 55 with no payload.
		if(isUIProg == true)
			return;
		if(httpParseThread == null)
			return;
		httpParseThread.notifyHttpDataListeners(55, 55, null, null);
	}
	
	public void handleRemoveAutoExpPkg(String pkg)
    {
        // Control side only. Fields: nmr path, in path and an operation number; fewer than four
        // fields throw to the dispatcher's catch.
        if(isUIProg == true)
        {
            return;
        }
        ExpInfoParam expInfo = new ExpInfoParam();
        String[] pkgParas = pkg.split("\\|");
        String nmrFilePath = pkgParas[1];
        String inFilePath = pkgParas[2];
        String operationString = pkgParas[3];
        int operation =  Integer.parseInt(operationString);
        expInfo.nmrFilePath = nmrFilePath;
        expInfo.inFilePath = inFilePath;
        if(httpParseThread != null)
        {
            // Listeners get an ExpInfoParam carrying only the two paths, plus the operation, as
            // event 57.
            httpParseThread.notifyHttpDataListeners(57, 57, expInfo, operation);
        }
    }
	public void handleRemoveAutoExpResultPkg(String pkg)
    {
        // UI program only. Fields: nmr path, in path, operation and result; when the result is 1 a
        // message is read from field 5, otherwise the message stays empty.
        if(isUIProg == false)
        {
            return;
        }
        ExpInfoParam expInfo = new ExpInfoParam();
        String[] pkgParas = pkg.split("\\|");
        String nmrFilePath = pkgParas[1];
        String inFilePath = pkgParas[2];
        String operationString = pkgParas[3];
        String resultString = pkgParas[4];
        String msg = "";
        int operation =  Integer.parseInt(operationString);
        expInfo.nmrFilePath = nmrFilePath;
        expInfo.inFilePath = inFilePath;
        int result = Integer.parseInt(resultString);
        if(result==1){
            msg=pkgParas[5];
        }
        RemoveAutoExpResultParam param=new RemoveAutoExpResultParam();
        param.setResult(result);
        param.setOperation(operation);
        param.setMsg(msg);
        if(httpParseThread != null)
        {
            // Event 64 carries the paths and a RemoveAutoExpResultParam with result, operation and
            // message.
            httpParseThread.notifyHttpDataListeners(64, 64, expInfo, param);
        }
    }
	
	private void handleMatchDriveMotorPkg(String pkg)
	{
		
		String[] pkgParas = pkg.split("\\|");
		try{
			// Exactly three fields, a direction flag and an integer speed; other lengths return
			// without a log.
			if(pkgParas.length != 3)
				return;
		
			boolean isLeft = Boolean.parseBoolean(pkgParas[1]);
			int speed = Integer.parseInt(pkgParas[2]);
			ServiceReference<?> tuneRef =  httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
			if(tuneRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
					
			ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
			if(tuneService == null)
			{
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			
			// The tune service moves the match drive motor; a false result is only logged.
			if(tuneService.controlMatchDriveMotor(isLeft, speed) == false)
			{
				logger.error("failed to control tune drive motor");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
		catch(Exception e)
		{
			logger.error("failed to control tune drive motor");
		}
	}
	private void handleTuneDriveMotorPkg(String pkg)
	{
		String[] pkgParas = pkg.split("\\|");
		try{
			// Same three-field layout as the match motor, sent to controlTuneDriveMotor.
			if(pkgParas.length != 3)
				return;
		
			boolean isLeft = Boolean.parseBoolean(pkgParas[1]);
			int speed = Integer.parseInt(pkgParas[2]);
			ServiceReference<?> tuneRef =  httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
			if(tuneRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
					
			ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
			if(tuneService == null)
			{
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			
			if(tuneService.controlTuneDriveMotor(isLeft, speed) == false)
			{
				logger.error("failed to control match drive motor");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
		catch(Exception e)
		{
			logger.error("failed to control tune drive motor");
		}
	}
	
	private void handleCycleExpParam(String pkg)
	{
		// Control side only. Exactly five fields: the two data paths and a parameter name and
		// value, raised as two lists with event 81.
		if(isUIProg == true)
			return;
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 5)
		{
			logger.error("package length is not 5");
			return;
		}
		String nmrFilePath = pkgParas[1];
		String inFilePath = pkgParas[2];
		String paraName = pkgParas[3];
		String paraValue = pkgParas[4];
		List<String> listDataPath = new ArrayList<String>();
		List<String> listParamInfo = new ArrayList<String>();
		listDataPath.add(nmrFilePath);
		listDataPath.add(inFilePath);
		listParamInfo.add(paraName);
		listParamInfo.add(paraValue);
		
		if(httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(81,81, listDataPath, listParamInfo);
		}
	}
	
	private void handleCancelSTMPkg(String pkg){
		// Control side only: asks the experiment manager to stop with stopExp(101).
		if(isUIProg)
			return;
		logger.debug("handleStopSTMExpPkg");
		ServiceReference<?> expCtrlRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if(expCtrlRef == null)
		{
			logger.error("expCtrlRef == null");
			return;
		}
		
		IExpManageInterf stopSmartService = (IExpManageInterf) 
				httpParseThread.getContext().getService(expCtrlRef);
		
		if(stopSmartService == null)
		{
			logger.error("stopSTMExpService == null");
			httpParseThread.getContext().ungetService(expCtrlRef);
			return;
		}
		
		if(!stopSmartService.stopExp(101)){
			logger.error(" stop stm failed");
		}
		
		httpParseThread.getContext().ungetService(expCtrlRef);
	}
	private void handleMagnetSuspendPkg(IConsoleInterf consoleService, String pkg)
	{
		logger.debug("handleMagnetSuspendPkg: " + pkg);
		String[] pkgParas = pkg.split("\\|");
		// Exactly two fields; the on/off flag reaches the console only on the control side, and
		// the call's result is not checked.
		if(pkgParas.length != 2)
		{
			logger.error("package length is not 2");
			return;
		}
		boolean isSuspendOn = Boolean.parseBoolean(pkgParas[1]);
		
		if(isUIProg == false)
		{
			consoleService.setMagnetSuspendOnOff(isSuspendOn);
		}
	}
	
	private void handReConfigSys(String pkg)
	{
		logger.debug("handleReConfigSys: " + pkg);
		String[] pkgParas = pkg.split("\\|");
		// Exactly five fields; fields 1 to 4 are rejoined with '|' into one string for event 82 on
		// the control side.
		if(pkgParas.length != 5)
		{
			logger.error("package length is not 5");
			return;
		}
		String params = pkgParas[1] + "|" + pkgParas[2] + "|" + pkgParas[3] + "|" + pkgParas[4];
		if(isUIProg == false && httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(82, 82, params,null);
		}
	}
	private void handConfigLanguage(String pkg)
	{
		
		String[] pkgParas = pkg.split("\\|");
		// Exactly two fields; the language value is raised as event 83 on the control side.
		if(pkgParas.length != 2)
		{
			logger.error("package length is not 2");
			return;
		}
		String language = pkgParas[1];
		if(isUIProg == false && httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(83, 83, language,null);
		}
	}
	
	private void handRestartExpCtrl(String pkg)
	{
		// Control side only: event 84 with no payload; the package content is not read.
		if(isUIProg == false && httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(84, 84, null,null);
		}
	}
	private void handGMap1DDirList(String pkg)
	{
		// Control side only. The service is obtained before the fields are checked, so the length
		// failure path also releases it.
		if(isUIProg ==true)
			return;
		logger.debug("handleGetGMap1DDirsListPkg");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		// getService returns Object here and is type-checked before the cast, so an unexpected
		// service object is logged instead of throwing ClassCastException.
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 2)
			{
				logger.error(" the pkgParas of getting GMap1D list wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			// Field 1 is passed to getGrad1DMapPathDirs; a false result is also reported through
			// UILogs.
			if(!getGMap1DDirsListService.getGrad1DMapPathDirs(pkgParas[1]))
			{
				logger.error(" get GMap1D Dirs List Failed");
				UILogs.error("Failed to get 1D gradient map directory!");
			}
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}

		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	
	private void handSendGMap1DDirList(String pkg)
	{
		logger.debug("handle send grad map 1d dirs " + pkg);
		
		try{
			// UI program only. A package without exactly one data field raises event 85 with a
			// null list, for example 'sendgmap1ddirs|', which split shrinks to one field.
			if(isUIProg == false)
				return;
			String[] pkgParas = pkg.split("\\|");
			String[] gmap1dDirList=null;
			
			if(pkgParas==null||pkgParas.length!= 2) {
				if(httpParseThread != null)
				{
					httpParseThread.notifyHttpDataListeners(85,85, gmap1dDirList, null);
				}
				logger.error("the current solvent has no field map");
				return;
			}
			else
				gmap1dDirList = pkgParas[1].split(",");
			
			if(isUIProg == true && httpParseThread != null)
			{
				httpParseThread.notifyHttpDataListeners(85,85, gmap1dDirList, null);
			}
		}
		catch(Exception e)
		{
			logger.error("handle send grad map 1d dirs");
		}
	}
	public void handASKGMap1DData(String pkg)
	{
		// Control side only; needs exactly three fields, which are passed to getGMap1DDatas.
		if(isUIProg ==true)
			return;
		logger.debug("handleGetGMap1DDatasPkg");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 3)
			{
				logger.error(" the pkgParas of getting GMap1D datas wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.getGMap1DDatas(pkgParas[1],pkgParas[2])){
				logger.error("  get GMap1D datas Failed");
			}
			
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}

		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	private void handSendGMap1DData2UI(String pkg)
	{
		logger.debug("handle send grad map 1d dirs " + pkg);
		
		try{
			// Field 1 is split on '_'; a wrong field count raises event 86 with null in the UI
			// program.
			String[] pkgParas = pkg.split("\\|");
			String[] gmap1dDirs=null;	
			if(pkgParas==null||pkgParas.length!= 2) {
				if(isUIProg== true && httpParseThread != null)
					httpParseThread.notifyHttpDataListeners(86,86, gmap1dDirs, null);
				
				logger.error("field map's data is invalid");
				return;
			}
			else
				 gmap1dDirs = pkgParas[1].split("_");
			
			if(isUIProg== true && httpParseThread != null)
			httpParseThread.notifyHttpDataListeners(86,86, gmap1dDirs, null);
		}
		catch(Exception e)
		{
			logger.error("failed to handle send grad map 1d datas");
		}
	}
	
	private void handASKGMap1DParams(String pkg)
	{
		// Control side only; needs exactly three fields for the parameter request to the 1D
		// gradient shim service.
		if(isUIProg ==true)
			return;
		logger.debug("handle ask Gmap1D params");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 3)
			{
				logger.error(" the pkgParas of asking Gmap1D params wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.aksGMap1DParams(pkgParas[1],pkgParas[2])){
				logger.error("  ask Gmap1D params Failed");
			}
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}
		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	private void handSendGMap1DParams2UI(String pkg)
	{
		logger.debug("handle send grad map 1d dirs " + pkg);
		
		try{
			// UI program only. Exactly three fields raise event 87 with both strings; any other
			// count raises it with nulls.
			if(isUIProg == false)
				return;
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas==null||pkgParas.length!= 3)
			{
				if(httpParseThread != null)
				{
					httpParseThread.notifyHttpDataListeners(87,87, null, null);
				}
				logger.error("field map's data is invalid");
				return;
			}
			
			if(httpParseThread != null)
			{
				httpParseThread.notifyHttpDataListeners(87,87, pkgParas[1], pkgParas[2]);
			}
		}
		catch(Exception e)
		{
			logger.error("failed to handle send grad map 1d params");
		}
	}
	
	private void handSetDefaultGMap1d(String pkg)
	{
		// Control side only; needs exactly four fields, passed in order to setAsDefaultGMap1D.
		if(isUIProg ==true)
			return;
		logger.debug("handleGetGMap1DDatasPkg");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 4)
			{
				logger.error(" the pkgParas of setting default Gmap1d wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.setAsDefaultGMap1D(pkgParas[1],pkgParas[2],pkgParas[3])){
				logger.error("set default GMap1d failed");
			}
			
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}

		httpParseThread.getContext().ungetService(gradShim1DRef);
	}

	/**
	 * 主程序： 设置设定的3D场地图数据的路径给控制台
	 */
	private void handSetDefault3DFieldPath(String pkg) {
		// Control side only. Each failure branch releases the reference before returning; the
		// package needs exactly four fields.
		if (!isUIProg) {
			logger.debug("handleSetDefault3DFieldPathPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 4) {
						logger.error(" the pkgParas of SetDefault3DFieldPath was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.setDefault3DFieldMapPath(pkgParas[1], pkgParas[2], pkgParas[3])) {
							logger.error("SetDefault3DFieldPath failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/**
	 * 界面UI程序： handle send grad map 3DParams.向UI传送场地图参数
	 */
	private void handSendGMap3DParams2UI(String pkg) {
		logger.debug("handle send grad map 3d DParams " + pkg);
		// UI program only. The single data field holds two '_'-separated key=value lists joined by
		// '+', so 'nx=8_ny=8+a=1_b=2' gives {nx=8, ny=8} and {a=1, b=2} for event 96. If the field
		// does not split into two halves no event is raised; a wrong field count raises event 96
		// with nulls.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String[] data = pkgParas[1].split("\\+");
						if (data.length == 2) {
							Map<String, String> params = transform3DDataToMap(data[0]);
							Map<String, String> fieldMap = transform3DDataToMap(data[1]);
							httpParseThread.notifyHttpDataListeners(96, 96, params, fieldMap);
						}

					} else {
						httpParseThread.notifyHttpDataListeners(96, 96, null, null);
						logger.error("The mapPath has no valid  Params");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send grad map 3d Params");
		}
	}

	private void handAskGMap3DParams(String pkg) {
		// Control side only; needs exactly four fields for getAndSendGMap3DParams2UI.
		if (!isUIProg) {
			logger.debug("handleAskGMap3DParamsPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 4) {
						logger.error(" the pkgParas of AskGMap3DParams was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.getAndSendGMap3DParams2UI(pkgParas[1], pkgParas[2], pkgParas[3])) {
							logger.error("Ask GMap 3DParams failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/**
	 * 界面UI程序： handle send grad map 3Ddatas. 向UI传送场地图数据
	 */
	private void handSendGMap3DData2UI(String pkg) {
		logger.debug("handle send grad map 3d datas " + pkg);
		// UI program only. Exactly three fields give two maps for event 89; otherwise event 89
		// carries nulls.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 3) {
						Map<String, String> params = transform3DDataToMap(pkgParas[1]);
						Map<String, String> fieldMap = transform3DDataToMap(pkgParas[2]);
						httpParseThread.notifyHttpDataListeners(89, 89, params, fieldMap);

					} else {
						httpParseThread.notifyHttpDataListeners(89, 89, null, null);
						logger.error("The current mapPath has no valid  map");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send grad map 3d datas");
		}
	}

	private Map<String, String> transform3DDataToMap(String gMap3Ddata) {
		// LinkedHashMap keeps the keys in the order they appear in the text.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Null or empty input returns null rather than an empty map, so listeners receive null for
		// an empty part.
		if (gMap3Ddata == null || gMap3Ddata.isEmpty()) {
			return null;
		}
		// Entries are split on '_' and then on '=' without a limit: 'x=1_y=2_z' gives {x=1, y=2},
		// 'a=1=2' keeps only '1', and a repeated key keeps its last value.
		String[] datas = gMap3Ddata.split("\\_");
		for (String data : datas) {
			String[] params = data.split("\\=");
			if (params.length > 1) {
				map.put(params[0], params[1]);
			}
		}
		return map;
	}

	/**
	 * 主程序：询问3D场地图数据
	 */
	private void handAskGMap3DData(String pkg) {
		if (!isUIProg) {
			// Control side only; needs exactly four fields for getAndSendGMap3DDatas2UI.
			logger.debug("handleAskGMap3DDatasPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 4) {
						logger.error(" the pkgParas of AskGMap3DDatas was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.getAndSendGMap3DDatas2UI(pkgParas[1], pkgParas[2], pkgParas[3])) {
							logger.error("Ask GMap 3DDatas failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/**
	 * 界面UI程序： handle send grad map 3dirs.向UI接口传送3D场地图目录信息
	 */
	private void handSendGMap3DDirList2UI(String pkg) {
		logger.debug("handle send grad map 3d dirs " + pkg);
		// UI program only. Field 1 holds comma-separated directory names for event 88; a wrong
		// field count raises it with nulls.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String[] gmap3dDirList = pkgParas[1].split(",");
						httpParseThread.notifyHttpDataListeners(88, 88, gmap3dDirList, null);
					} else {
						httpParseThread.notifyHttpDataListeners(88, 88, null, null);
						logger.error("The current combination of nucleus and phaseCode has no valid  map");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send grad map 3d dirs");
		}
	}

	/**
	 * 主程序：询问3D场地图目录名称集合
	 */
	private void handAskGMap3DDirList(String pkg) {
		if (!isUIProg) {
			// Control side only; needs exactly three fields for getAndSendGMap3DDirs2UI.
			logger.debug("handleAskGMap3DDirsPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 3) {
						logger.error(" the pkgParas of AskGMap3DDirs was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.getAndSendGMap3DDirs2UI(pkgParas[1], pkgParas[2])) {
							logger.error("Ask GMap 3DDirs failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/***
	 * 主程序： save RF testing data
	 */
	private void handleSaveRFTestDataPkg(String pkg) {
		if (!isUIProg) {
			// Control side only. Exactly five fields: channel number, start and end frequency,
			// path type. The channel is parsed without a local try, so a bad number reaches the
			// dispatcher's catch.
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 5) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			int channelNo = Integer.parseInt(pkgParas[1]);
			String startFreq = pkgParas[2];
			String endFreq = pkgParas[3];
			String rfPathType = pkgParas[4];
			logger.debug("Save RFTestdata param: channel=" + channelNo + ",startFreq=" + startFreq + ",endFreq="
					+ endFreq + ",rfPathType=" + rfPathType);
			ServiceReference<?> hardwareTestRef = httpParseThread.getContext()
					.getServiceReference(IHardwareTest.class.getName());
			if (hardwareTestRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			IHardwareTest hardwareTestService = (IHardwareTest) httpParseThread.getContext().getService(hardwareTestRef);
			if (hardwareTestService == null) {
				logger.error("hardwareTestService == null");
				return;
			}
			if (!hardwareTestService.saveRFTestData(channelNo, startFreq, endFreq, rfPathType)) {
				logger.error("failed to send save rf test data command");
			}
			httpParseThread.getContext().ungetService(hardwareTestRef);
		}
	}

	/**
	 * 界面UI程序：handle send saving the files' results of save rf test data
	 */
	private void handleSendSaveRFTestDataResult2UIPkg(String pkg) {
		if (isUIProg) {
			// UI program only: file path and result code from an RF test save, raised as event
			// 354.
			if (httpParseThread != null) {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas.length != 3) {
					logger.error("the length of pkgParas is " + pkgParas.length);
					return;
				}
				logger.debug("SaveRFTestDataResult: filePath=" + pkgParas[1] + " ,result code=" + pkgParas[2]);
				httpParseThread.notifyHttpDataListeners(354, 354, pkgParas[1], pkgParas[2]);
			}
		}
	}

	/**
	 * 主程序：delete the test data directory which had saved.
	 */
	private void handleDeleteRFTestDataPkg(String pkg) {
		if (!isUIProg) {
			// Control side only: exactly two fields, the path given to deleteRFTestData.
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 2) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			logger.debug("Delete RFTest data: filePath=" + pkgParas[1]);
			ServiceReference<?> hardwareTestRef = httpParseThread.getContext()
					.getServiceReference(IHardwareTest.class.getName());
			if (hardwareTestRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			IHardwareTest hardwareTestService = (IHardwareTest) httpParseThread.getContext().getService(hardwareTestRef);
			if (hardwareTestService == null) {
				logger.error("hardwareTestService == null");
				return;
			}
			if (!hardwareTestService.deleteRFTestData(pkgParas[1])) {
				logger.error("failed to send DeleteRFTestData command");
			}
			httpParseThread.getContext().ungetService(hardwareTestRef);
		}
	}

	/**
	 * 主程序： handle save calibrate information
	 */
	private void handleSaveCalibrateInfo(String pkg) {
		if (!isUIProg) {
			// Control side only: exactly six fields, the five values passed in order to
			// saveCalibrateInfo.
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 6) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.saveCalibrateInfo(pkgParas[1], pkgParas[2], pkgParas[3], pkgParas[4], pkgParas[5])) {
				logger.error("failed to send save calibrate information command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * 主程序： handle asking STM calibrate contents
	 */
	private void handleAskSTMCalibrateContents() {
		if (!isUIProg) {
			// Control side only: asks the tune service for the STM calibration contents.
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.askSTMCalibrateContents()) {
				logger.error("failed to send asking STM calibrate contents command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}

	}

	/**
	 * 界面UI程序： HTTP 发送所有STM校准数据到UI接口
	 */
	private void handleSendSTMCaliContents2UI(String pkg) {
		logger.debug("handle send STM calibrate contents 2 UI " + pkg);
		// UI program only: comma-separated content names raised as event 97, or nulls when the
		// package does not have exactly two fields.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String[] contents = pkgParas[1].split("\\,");
						httpParseThread.notifyHttpDataListeners(97, 97, contents, null);
					} else {
						httpParseThread.notifyHttpDataListeners(97, 97, null, null);
						logger.error("The calibrate do not contain file or directory");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send STM calibrate contents 2 UI");
		}
	}

	/**
	 * 界面UI程序：HTTP 发送保存结果到UI接口
	 */
	private void handleSendSavingResult2UI(String pkg) {
		logger.debug("handle send STM saving result 2 UI " + pkg);
		// UI program only: a file name in field 1 is raised as event 98 and a save failure is
		// logged; other field counts raise event 98 with nulls.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String fileName = pkgParas[1];
						httpParseThread.notifyHttpDataListeners(98, 98, fileName, null);
						logger.error("Saving STM calibrate data failed");
					} else {
						httpParseThread.notifyHttpDataListeners(98, 98, null, null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send STM saving result 2 UI");
		}
	}

	/**
	 * 主程序：删除校准的数据目录
	 */
	private void handleDeleteCalibrateDirectory(String pkg) {
		if (!isUIProg) {
			// Control side only: exactly two fields, the directory given to
			// deleteCalibrateDirectory.
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 2) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.deleteCalibrateDirectory(pkgParas[1])) {
				logger.error("failed to send save calibrate information command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * 界面UI程序：HTTP 通知UI接口要求重新保存校准参数
	 */
	private void handleInforUI2SaveAgain() {
		logger.debug("handle  STM infor UI to resave calibrate content ");
		// UI program only: event 101 with no payload.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(101, 101, null, null);
				}
			}
		} catch (Exception e) {
			logger.error("handle STM infor UI resave calibrate content was  failed");
		}
	}

	/**************** auto tune part ***************************/
	/**
	 * 主程序：询问探头参数
	 */
	private void handleAskProbeParams() {
		if (!isUIProg) {
			// Control side only: asks the tune service to read the probe parameters.
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.readProbeParams()) {
				logger.error("failed to send read probe params command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * 界面UI程序：HTTP 发送探头参数到UI接口
	 */
	private void handleSendProbeParams2UI(String pkg) {
		logger.debug("handle send probe params 2 UI " + pkg);
		// UI program only: field 1 is split on '-', so no single parameter can carry a minus sign;
		// the parts are raised as event 99, or nulls on a wrong field count.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String[] params = pkgParas[1].split("\\-");
						httpParseThread.notifyHttpDataListeners(99, 99, params, null);
					} else {
						httpParseThread.notifyHttpDataListeners(99, 99, null, null);
						logger.error("probe params is empty");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send probe params 2 UI");
		}
	}

	/**
	 * 界面UI程序：HTTP 发送校准结果到UI接口
	 */
	private void handleSendCalibrateResult(String pkg) {
		logger.debug("handle send probe params 2 UI " + pkg);
		// UI program only: field 1 is the calibration type for event 100, or null on a wrong field
		// count.
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String caliType = pkgParas[1];
						httpParseThread.notifyHttpDataListeners(100, 100, caliType, null);
					} else {
						httpParseThread.notifyHttpDataListeners(100, 100, null, null);
						logger.error("probe params is empty");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send probe params 2 UI");
		}
	}

	/**
	 * 主程序：新换探头
	 */
	private void handleNewProbe() {
		if (!isUIProg) {
			// Control side only: asks the tune service to run readNewProbe.
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.readNewProbe()) {
				logger.error("failed to send read new probe command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * Handle asking sample height position package
	 */
	private void handleAskSamplePosition(IConsoleInterf consoleService) {
		logger.debug("handle ask sample position pkg");
		// Asks the console for the sample height position; a false result is only logged.
		if (!consoleService.askSamplePosition()) {
			logger.error("failed to send handle ask sample position package");
		}

	}

	private void handleSendSampleGasFlowPkg(String SampleGasFlowPackage) {
		// One integer field raised as event 117 on both sides.
		String[] pkgParas = SampleGasFlowPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for SampleGasFlowPackage");
			return;
		}
		try {
			int SampleGasFlow = Integer.parseInt(pkgParas[1]);
			logger.debug("SampleGasFlow is : " + SampleGasFlow);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(117, 117, SampleGasFlow, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleSendRFShimGasFlowPkg(String RFShimGasFlowPackage) {
		// One integer field raised as event 118 on both sides.
		String[] pkgParas = RFShimGasFlowPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for RFShimGasFlowPackage");
			return;
		}
		try {
			int RFShimGasFlow = Integer.parseInt(pkgParas[1]);
			logger.debug("RFShimGasFlow is:" + RFShimGasFlow);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(118, 118, RFShimGasFlow, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleSendSamplePositionPkg(String SamplePositionPackage) {
		// Sample position integer raised as event 115 on both sides.
		String[] pkgParas = SamplePositionPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for SamplePositionPackage");
			return;
		}
		try {
			int SamplePosition = Integer.parseInt(pkgParas[1]);
			logger.debug("SamplePosition is : " + SamplePosition);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(115, 115, SamplePosition, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

    private void handleSendExtGasPrePkg(String ExtGasPrePackage)
	{
		// Integer pressure value raised as event 0x72 on both sides.
		String [] pkgParas = ExtGasPrePackage.split("\\|");
		//there are 2 parts in this package
		// TYPE|ExtGasPre

		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 2 for ExtGasPressurePackage");
			return ;
		}
		try
		{
			int ExtGasPre = Integer.parseInt(pkgParas[1]);
			
			logger.debug("ExtGasPressure is:"+ExtGasPre);
            
            if(httpParseThread != null)
            {
                httpParseThread.notifyHttpDataListeners(0x72, 0x72, ExtGasPre,null);
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleSendExtGasHumPkg(String ExtGasHumPkg)
	{
		// Integer humidity value raised as event 0x71 on both sides.
		String [] pkgParas = ExtGasHumPkg.split("\\|");
		//there are 2 parts in this package
		// TYPE|ExtGasHum

		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 2 for ExtGasHumidityPkg");
			return ;
		}
		try
		{
			int ExtGasHum = Integer.parseInt(pkgParas[1]);
			
			logger.debug("ExtGasHumidity is:"+ExtGasHum);
            
            if(httpParseThread != null)
            {
                httpParseThread.notifyHttpDataListeners(0x71, 0x71, ExtGasHum,null);
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
    private void handleSendSpinWarnInfoPkg(String SpinWarnInfoPackage)
    {
       String [] pkgParas = SpinWarnInfoPackage.split("\\|");
       //there are 3 parts in this package
       // TYPE|SpinWarnId|whether_warning

       if( pkgParas.length < 3 )
       {
          logger.error("parameter number is less than 3 for SpinWarnInfoPackage");
          return ;
       }
       try
       {
          // Both values stay strings and are raised as event 0x74.
          String WarnId = pkgParas[1];
          String isWarning = pkgParas[2];
          logger.debug("SpinWarnId is : "+WarnId + " ,is warning:"+isWarning);
            
          if(httpParseThread != null)
          {
              httpParseThread.notifyHttpDataListeners(0x74, 0x74, WarnId,isWarning);
          }
       }
       catch(Exception e)
       {
          logger.error("failed to parse or send temperature controlling package");
       }
    }

   private void handleSendMagicalStatus2UI(String pkg)
   {
      // Field 1 is passed unparsed as event 0x80.
      String[] pkgParas = pkg.split("\\|");

      if(pkgParas.length < 2)
      {
         logger.error("parameter number is less than 2 for SendMagicalStatus2UIPackage");
         return;
      }
      
      try
      {
         String magicalStatus = pkgParas[1];
         logger.debug("magicalStatus is : " + magicalStatus);
         if(httpParseThread != null)
         {
            httpParseThread.notifyHttpDataListeners(0x80, 0x80, magicalStatus, null);
         }
      }
      catch(Exception e)
      {
         logger.error("failed to parse or send MagicalStatus2UI package");
      }
   }

   private void handleExecuteScript(String pkg)
   {
      // Exactly two fields: the nmr file path raised as event 0x77 on both sides.
      String[] paramPkg = pkg.split("\\|");

      if( paramPkg.length!=2 )
      {
         logger.error("parameter number is not 2");
         return;
      }

      try
      {
         String nmrfilepath = paramPkg[1];
      
         if(httpParseThread!=null)
         {
            httpParseThread.notifyHttpDataListeners(0x77, 0x77,nmrfilepath,null);
         }
      }catch(Exception e)
      {
         logger.error("Failed to parse or send execute script to UI.");
      }
   }

   private void handleWaitDone(String pkg)
   {
       try
      { 
          // Control side only. Exactly three fields: a script success flag, parsed with
          // Boolean.valueOf, and the nmr path, raised as event 0x78.
          if ( isUIProg )
          {
              return;
          }
          String[] paramsPkg = pkg.split("\\|");
	     if( paramsPkg.length !=3 )
	     {
	        logger.error("parameter number is not 3");
	        return;
	     }
             boolean isExeScriptSuccess = Boolean.valueOf(paramsPkg[1]);
             String nmrfilepath = paramsPkg[2];
              if ( httpParseThread != null )
              {
                     httpParseThread.notifyHttpDataListeners(0x78, 0x78, isExeScriptSuccess,nmrfilepath);
              }
	  }catch(Exception e)
	{
	   logger.error("Failed to handle wait down js information");
	}
   }

        private void handleUpdateExpParams(String pkg)
        {
             try
            { 
                // Control side only. Exactly three fields: target nmr path and acquisition
                // parameters, raised as event 0x79; the parameters cannot contain '|'.
                if ( isUIProg )
                {
                    return;
                }
                String[] paramsPkg = pkg.split("\\|");
                if ( paramsPkg.length == 3 )
                {

                    String targetNmrPath = paramsPkg[1];
                    String acquParams = paramsPkg[2];
                    if ( httpParseThread != null )
                    {
                        httpParseThread.notifyHttpDataListeners(0x79, 0x79, targetNmrPath, acquParams);
                    }
                } else
                {
                    logger.error("parameter number is not 3");
                }
            } catch ( Exception e )
            {
                logger.error("Failed to handle update experiment paramestes.");
            }
	}

        private void handleUpdateTempCalibParams(String temperCalibPkg)
        {
            try
           { 
               // Control side only. Field 1 holds four comma-separated values: slope, offset, file
               // name and create flag, e.g. '1.02,-0.5,cal.txt,true'. Slope and offset are parsed
               // only to check and log them; the raw string array is raised as event 0x81.
               if ( isUIProg )
               {
                   return;
               }
               String[] paramsPkg = temperCalibPkg.split("\\|");
               // A wrong field count returns without a log.
               if ( paramsPkg.length != 2 )
               {
                   return;
               }
               String[] calibParams = paramsPkg[1].split("\\,");
               if ( calibParams.length == 4 )
               {

                    double slope = Double.parseDouble(calibParams[0]);
                    double offset = Double.parseDouble(calibParams[1]);
                    String calibFileName = calibParams[2];
                    boolean isCreateCalibFile = Boolean.parseBoolean(calibParams[3]);
                    logger.debug("slope is:" + slope + ", offset is:" + offset + ",calibFileName:" + calibFileName + ",isCreateCalibFile:" + isCreateCalibFile);
                   if ( httpParseThread != null )
                   {
                    httpParseThread.notifyHttpDataListeners(0x81, 0x81, calibParams, null);
                   }
               } else
               {
                   logger.error("Length of updateTempCalibParams pkg is not 4");
               }
           } catch ( Exception e )
           {
               logger.error("Failed to handle update experiment paramestes.");
           }
        }
        
        private void handleInforIfCalibration(String isCalibrationPkg)
        {
            try
           { 
               // Control side only: a calibration flag raised as event 0x82.
               if ( isUIProg )
               {
                   return;
               }
               String[] paramsPkg = isCalibrationPkg.split("\\|");
               if ( paramsPkg.length == 2 )
               {

                    boolean isCalibration = Boolean.parseBoolean(paramsPkg[1]);
                    logger.debug("isCalibration : " + isCalibration);
                   if ( httpParseThread != null )
                   {
                    httpParseThread.notifyHttpDataListeners(0x82, 0x82, isCalibration, null);
                   }
               } else
               {
                   logger.error("Length of InforTEMPIfCalibration pkg is not 1");
               }
           } catch ( Exception e )
           {
               logger.error("Failed to handle update experiment paramestes.");
           }

        }

	private void handleSetProbeMotorDriveParamsPkg(IConsoleInterf consoleService, String pkg)
	{
		// At least six fields: motor number, direction, speed, drive time and drive unit. Bytes
		// accept -128 to 127 and the time is a short, so '200' as speed fails parsing and nothing
		// is sent.
		String [] pkgParas = pkg.split("\\|");
		if( pkgParas.length < 6 )
		{
			logger.error("parameter number is less than 5 for SetProbeMotorDriveParams");
			return ;
		}
		
		try
		{
		    byte motorNum = Byte.parseByte(pkgParas[1]);
		    byte direction = Byte.parseByte(pkgParas[2]);
		    byte speed = Byte.parseByte(pkgParas[3]);
		    short driveTime = Short.parseShort(pkgParas[4]);
		    byte driveUnit = Byte.parseByte(pkgParas[5]);
		    
		    logger.debug("motorNum:" + motorNum +
		            ",direction :" + direction +
		            ",speed :" + speed +
		            ",driveTime :" + driveTime +
		            ",driveUnit :"+driveUnit);

		    if( !consoleService.controlActuatorPosition(motorNum, direction, speed ,driveTime , driveUnit) )
	        {
	            logger.error("failed to send SetProbeMotorDriveParams package");
	        }
		    
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send SetProbeMotorDriveParams package");
		}
	}


	private void handleSetNuclearToProbePkg(IConsoleInterf consoleService, String pkg)
	{
		String [] pkgParas = pkg.split("\\|");
		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 1 for SetNuclearToProbe");
			return ;
		}

		try
		{
		    byte nuclearNum = Byte.parseByte(pkgParas[1]);
		    logger.debug("NuclearNum:" + nuclearNum);

		    if(!consoleService.resetActuatorsPosition(nuclearNum,(byte)0x00))
            {
                logger.error("failed to send SetNuclearToProbe package");
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send SetNuclearToProbe package");
		}
	}

	private void handleSetProbeModulePkg(IConsoleInterf consoleService, String pkg)
	{
		String [] pkgParas = pkg.split("\\|");
		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 1 for SetProbeModule");
			return ;
		}
		
		try
		{
		    short probeModule = Short.parseShort(pkgParas[1]);
		    
		    logger.debug("probeModule:" + probeModule);

		    if(!consoleService.setProbeModule(probeModule))
            {
                logger.error("failed to send SetProbeModule package");
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send SetProbeModule package");
		}
	}
	
	private void handleAskProbeInformationPkg(IConsoleInterf consoleService)
    {
        logger.debug("handleAskProbeInformationPkg");
        
        if( !consoleService.askProbeVersionAndModule() )
        {
            logger.error("failed to send AskProbeInformation package");
        }
    }
	
	private void handleStopAllProbeMotorsPkg(IConsoleInterf consoleService)
    {
        logger.debug("handleStopAllProbeMotorsPkg");
        
        if( !consoleService.stopAllProbeMotors() )
        {
            logger.error("failed to send StopAllProbeMotors package");
        }
    }
	
	private void handleSetProbeMotorPositionPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        if( pkgParas.length < 4 )
        {
            logger.error("parameter number is less than 3 for SetProbeMotorPosition");
            return ;
        }
        
        try
        {
            byte motorNum = Byte.parseByte(pkgParas[1]);
            byte cleanPosi = Byte.parseByte(pkgParas[2]);
            byte positionValue = Byte.parseByte(pkgParas[3]);
            
            logger.debug("motorNum:" + motorNum+",cleanPosi:"+cleanPosi+",positionValue:"+positionValue);

            if(!consoleService.setProbeMotorPosition(motorNum, cleanPosi, positionValue))
            {
                logger.error("failed to send SetProbeMotorPosition package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send SetProbeModule package");
        }
                
    }

	private void handleSetHNuclearActuatorPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        if( pkgParas.length < 3 )
        {
            logger.error("parameter number is less than 3 for SetHNuclearActuatorPkg");
            return ;
        }
        
        try
        {
            int tuningActuator = Integer.parseInt(pkgParas[1]);
            int matchingActuator = Integer.parseInt(pkgParas[2]);
            logger.debug("HActuator1:" + tuningActuator+",HActuator2:"+matchingActuator);

            if(!consoleService.setHNuclearActuators(tuningActuator, matchingActuator))
            {
                logger.error("failed to send SetHNuclearActuator package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send SetHNuclearActuator package");
        }
    }
	
	private void handleSetXNuclearActuatorPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        if( pkgParas.length < 2 )
        {
            logger.error("parameter number is less than 2 for SetXNuclearActuatorPkg");
            return ;
        }
        
        try
        {
            int x_len = 7;
            int xInfo [] = new int [x_len];
            String[] stringPosi = pkgParas[1].split("\\,");
            if ( stringPosi.length != 7 )
            {
                return;
            }
            for ( int i = 0; i < 7; i ++ )
            {
                xInfo[i] = Integer.parseInt(stringPosi[i]);
            }
            logger.debug("XActuator:" + Arrays.toString(xInfo));

            if(!consoleService.setXNuclearActuators(x_len,xInfo))
            {
                logger.error("failed to send SetXNuclearActuator package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send SetXNuclearActuator package");
        }
    }
	
    private void handleSendProbeMotorPosi2uiPkg(String pkg)
    {
       // Exactly two fields; field 1 must hold two comma-separated values, raised unparsed as
       // event 0x83.
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
        logger.error("parameter number is not 2");
          return;
       }
       try
       {
        String [] positionData = paramPkg[1].split("\\,");
        if(positionData.length!=2)
        {
           return;
        }
        if(httpParseThread!=null)
        {
           httpParseThread.notifyHttpDataListeners(0x83,0x83,positionData[0],positionData[1]);
        }
       }catch(Exception e)
       {
        logger.error("Failed to parse or send ProbeMotorPosi to UI.");
       }
    }
	 private void handleSendProbeInformation2uiPkg(String pkg)
    {
       // Same layout as the motor position reply; the two values are raised as event 0x84.
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
          String [] probeData = paramPkg[1].split("\\,");
          if(probeData.length!=2)
          {
             return;
          }
          
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x84,0x84,probeData[0],probeData[1]);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send ProbeInformation to UI.");
       }
    }
	 
	 private void handleSendHNuclearActuatorsPosition2uiPkg(String pkg)
	    {
	      // Two comma-separated H actuator positions raised as event 0x86.
	      String[] paramPkg = pkg.split("\\|");

	      if( paramPkg.length!=2 )
	      {
	         logger.error("parameter number is not 2");
	         return;
	      }
	      try
	      {
	         String [] posiData = paramPkg[1].split("\\,");
	         if(posiData.length!=2)
	         {
	            return;
	         }
	         if(httpParseThread!=null)
	         {
	            httpParseThread.notifyHttpDataListeners(0x86,0x86,posiData[0],posiData[1]);
	         }
	      }catch(Exception e)
	      {
	         logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
	      }
	    }
	 
	 private void handleSendXNuclearActuatorsPosition2uiPkg(String pkg)
		{
		   // Field 1 must hold eight comma-separated X actuator values; the whole array is raised
		   // as event 0x87.
		   String[] paramPkg = pkg.split("\\|");

		   if( paramPkg.length!=2 )
		   {
		      logger.error("parameter number is not 2");
		      return;
		   }
		   try
		   {
		      String [] posiData = paramPkg[1].split("\\,");
		      if(posiData.length!=8)
		      {
		         return;
		      }
		      if(httpParseThread!=null)
		      {
		         httpParseThread.notifyHttpDataListeners(0x87,0x87,posiData,null);
		      }
		   }catch(Exception e)
		   {
		      logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
		   }
		 }
		 
	private void handleSendControlTemp2uiPkg(String pkg)
    {
       // A double temperature value raised as event 0x85.
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
    	  double temp = Double.parseDouble(paramPkg[1]);
    	     	  
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x85,0x85,temp,null);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send ProbeInformation to UI.");
       }
    }
	
	private void handleSaveActuatorPositionsPkg(IConsoleInterf consoleService, String pkg)
    {
        // Exactly four fields: two strings and an integer for saveActuatorPositions on the tune
        // service. The integer is parsed without a local try, so a bad value reaches the
        // dispatcher's catch.
        String [] paramPkg = pkg.split("\\|");
        if( paramPkg.length!=4 )
        {
            logger.error("parameter number is not 4");
            return ;
        }
        
           ServiceReference<?> tuneRef = httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
           if(tuneRef == null)
           {
               logger.error("tuneRef == null");
               return;
           }
           ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
           if(tuneService == null)
           {
               logger.error("tuneService == null");
               httpParseThread.getContext().ungetService(tuneRef);
               return;
           }
            
            if(tuneService.saveActuatorPositions(paramPkg[1], paramPkg[2], Integer.parseInt(paramPkg[3]))==false)
            {
                logger.error("failed to send SaveActuatorPositions");
            }
            httpParseThread.getContext().ungetService(tuneRef);
    }


	private void handleSendProbeActuatorsWarnInfo2uiPkg(String pkg)
    {
       // Four comma-separated warning values raised as an array with event 0x88.
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
          String [] resultInfo = paramPkg[1].split("\\,");
          if(resultInfo.length!=4)
          {
             return;
          }
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x88,0x88,resultInfo,null);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
       }
    }
    
	private void handleSendResetActuatorsResult2uiPkg(String pkg)
    {
       // Integer reset result raised as event 0x89.
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
          int result = Integer.parseInt(paramPkg[1]);
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x89,0x89,result,null);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
       }
    }
    
	private void handleNotifyExpCtrolChangeSolventPkg(IConsoleInterf consoleService, String pkg)
    {
       // Exactly two fields; the solvent is raised as event 0x141 on the control side.
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("ChangeSolventPkg parameter number is not 2");
          return;
       }
       if(!isUIProg)
       {
          if(httpParseThread!=null)
          {
               httpParseThread.notifyHttpDataListeners(0x141,0x141,paramPkg[1],null);
          }
       }
    }

	private void handleSendUpgradeHWFirmwareResult2uiPkg(String pkg)
      {
         // UI program only: integer firmware upgrade result raised as event 0x91.
         String[] paramPkg = pkg.split("\\|");

         if( paramPkg.length!=2 )
         {
            logger.error("parameter number is not 2");
            return;
         }
         try
         {
            int result = Integer.parseInt(paramPkg[1]);
            if(isUIProg && (httpParseThread!=null))
            {
             httpParseThread.notifyHttpDataListeners(0x91,0x91,result,null);
            }
         }catch(Exception e)
         {
            logger.error("Failed to parse or send UpgradeHWFirmwareResult to UI.");
         }
      }
	
	private void handleQueryHWVersionNoPkg(IConsoleInterf consoleService,String pkg)
    {
        // Exactly two fields; the hardware number is sent to queryVersionNo.
        String [] pkgParas = pkg.split("\\|");
        if( pkgParas.length!=2 )
        {
            logger.error("parameter number is not 2 for QueryHWVersionNoPkg");
            return ;
        }
        
        try
        {
        	int hardwareNo = Integer.parseInt(pkgParas[1]);
        	logger.debug("hardwareNo:" + hardwareNo );
        	if(!consoleService.queryVersionNo(hardwareNo))
            {
                logger.error("failed to send QueryHWVersionNo package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send QueryHWVersionNo package");
        }
    }	

    private void handleQueryHWVersionNo4Q2Pkg(IConsoleInterf consoleService, String pkg)
    {
        String[] pkgParas = pkg.split("\\|");
        // Exactly four fields: type, hardware number and function number. A returned version of -1
        // means none was read; otherwise only type 2 is formatted and sent toward the UI.
        if ( pkgParas.length != 4 )
        {
            logger.error("parameter number is not 4 for Q2QueryHWVersionNoPkg");
            return;
        }

        try
        {
            int type = Integer.parseInt(pkgParas[1]);
            int hardwareNo = Integer.parseInt(pkgParas[2]);
            int functionNo = Integer.parseInt(pkgParas[3]);
            logger.debug("type: " + type + "hardwareNo : " + hardwareNo + "functionNo: " + functionNo);
            long version = consoleService.queryVersionNo4Q2(type, hardwareNo, functionNo);
            if ( version != -1 )
            {
                if ( type == 2 )
                {
                    // card number in bits 16-19, major in bits 12-15, minor in bits 0-11
                    int majorNo = ((int) (version & 0xf000)) >> 12;
                    int minorNo = (int) (version & 0xfff);
                    int cardNo = (int)(version & 0xf0000) >> 16;
                    // Example: version 0x32005 gives card 3, major 2 and minor 5, so the string is
                    // '2_3_0,2.5'.
                    String versionStr = type + "_" + cardNo+"_0" + "," + majorNo + "." + minorNo;
                    // The experiment control service sends the formatted string on; it is obtained
                    // only for this call.
                    ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpCtrlInterf.class.getName());
                    if ( ref != null )
                    {
                        IExpCtrlInterf expctrlService = (IExpCtrlInterf) httpParseThread.getContext().getService(ref);
                        if ( expctrlService != null )
                        {
                            expctrlService.sendHWFirmwareVersion2UI(versionStr);
                            httpParseThread.getContext().ungetService(ref);
                        }
                        else
                        {
                            logger.error("expctrlService == null");
                        }
                    }
                    else
                    {
                        logger.error("failed to find service reference");
                        return;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            logger.error("Failed to parse or send queryVersionNo4Q2 to EMC.");
        }
    }

    
    private void handleSendHWFWVersion2uiPkg(String pkg)
      {
         // UI program only: comma-separated version values raised as an array with event 0x92.
         String[] paramPkg = pkg.split("\\|");

         if( paramPkg.length!=2 )
         {
            logger.error("parameter number is not 2");
            return;
         }
         try
         {
            String [] result = paramPkg[1].split("\\,");
            if(isUIProg && (httpParseThread!=null))
            {
             httpParseThread.notifyHttpDataListeners(0x92,0x92,result,null);
            }
         }catch(Exception e)
         {
            logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
         }
      }
      
    private void handleSendASCRotors2UIPkg(String pkg)
      {
         // UI program only: comma-separated ASC status values raised as event 0x94.
         String[] paramPkg = pkg.split("\\|");

         if( paramPkg.length!=2 )
         {
            logger.error("parameter number is not 2");
            return;
         }
         try
         {
            String [] result = paramPkg[1].split("\\,");
            if(isUIProg && (httpParseThread!=null))
            {
             httpParseThread.notifyHttpDataListeners(0x94,0x94,result,null);
            }
         }catch(Exception e)
         {
            logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
         }
      }

	private void handleSendProbeActPositionError2UIPkg(String pkg)
	{
		// UI program only: integer probe number for event 149.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			int probeNo = Integer.parseInt(paramPkg[1]);
			if (isUIProg && null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(149, 149,probeNo, null);
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
		}
	}
	
	private void handleSendThirdManufProbeInitOk2UIPkg(String pkg){
		try
		{
			if (isUIProg && null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(150, 150,null, null);
			}	
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
		}
	}
	
	private void handleSetASCControlGasPkg(IConsoleInterf consoleService, String pkg){
		// Exactly two fields; the gas setting must fit a byte.
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 2){
			logger.error("parameter number is not 2 for ControlAutoSampleMode");
			return;
		}
		try{
			byte ascControlGas = Byte.parseByte(pkgParas[1]);
			logger.debug("ascControlGas:"+ ascControlGas);
			if(!consoleService.setASCControlGas(ascControlGas)){
				logger.error("failed to send ControlAutoSampleMode package");
			}
		}catch(Exception e){
			logger.error("failed to parse or send ControlAutoSampleMode package");
		}
	}
	private void handleAskGMapShimParams(){
		// Control side only: asks the 1D gradient shim service for its shim parameters; the call's
		// result is not checked.
		if (!isUIProg)
		{
			ServiceReference<?> gradShim1DRef = httpParseThread
						.getContext()
						.getServiceReference(
								IGradShim1DInterface.class.getName());
			if (gradShim1DRef == null)
			{
				logger.error("gradShim1DRef == null");
				return;
			}
			IGradShim1DInterface gradShim1dService = (IGradShim1DInterface) httpParseThread.getContext()
						.getService(gradShim1DRef);
			if (gradShim1dService == null)
			{
				logger.error("gradShim1dService == null");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			gradShim1dService.askGMapShimParams();
			httpParseThread.getContext().ungetService(gradShim1DRef);
		}
	}
	private void handleSendGMapShimParams(String pkg){
		// UI program only: '_'-separated values raised as an array with event 147.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			String[] result=paramPkg[1].split("_");
			 if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(147, 147, result, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
		}
	}
	private void handleGetMagicalParamValuePkg(String pkg){
		// Exactly two fields, checked before the role test; the control side passes the identifier
		// to getMagicalParamValue.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		
		if (!isUIProg)
		{
			ServiceReference<?> tuneRef = httpParseThread
						.getContext()
						.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread
						.getContext().getService(tuneRef);
			if (tuneService == null)
			{
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			String paramIdentifier= paramPkg[1];
			if(!tuneService.getMagicalParamValue(paramIdentifier)){
				logger.error("failed to send GetMagicalParamValue command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}
	
	private void handleSendMagicalParamValue2UIPkg(String pkg){
		// UI program only: exactly three fields, identifier and value, raised as event 151.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("parameter number is not 3");
			return;
		}
		try
		{
			if (isUIProg && null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(151, 151,paramPkg[1], paramPkg[2]);
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send MagicalParamValue to UI.");
		}	
	}
	
	private void handleSendSaveShimValue2ExpCtrl(String pkg){
		// Control side only. Layout: save type, then comma-separated shim name=value pairs and
		// lock name=value pairs, e.g. 'sendssh2expctrl|1|z1=10,z2=-3|field=5'. Any pair that does
		// not split into exactly two parts on '=' ends the request without a log.
		try{
			if(!isUIProg){
				logger.info("handle send ssh to expctrl command");
				String[] pkgParas = pkg.split("\\|");
				int saveType = Integer.parseInt(pkgParas[1]);
				String shimParams = pkgParas[2];
				String lockParams = pkgParas[3];
				// LinkedHashMap keeps the channel order of the package for the file write.
				Map<String,String> shimMap = new LinkedHashMap<String, String>();
				for (String shimParam : shimParams.split(",")) {
					String[] shimArr = shimParam.split("=");
					if (shimArr.length != 2)
					{
						return;
					}
					shimMap.put(shimArr[0], shimArr[1]);
				}
				Map<String,String> lockMap = new LinkedHashMap<String, String>();
				for (String lockParam : lockParams.split(",")) {
					String[] lockArr = lockParam.split("=");
					if (lockArr.length != 2)
					{
						return;
					}
					lockMap.put(lockArr[0],lockArr[1]);
				}
				ServiceReference<?> shimRef = httpParseThread
							.getContext()
							.getServiceReference(IShimControl.class.getName());
				if (shimRef == null)
				{
					logger.error("shimRef == null");
					return;
				}
				IShimControl shimService = (IShimControl) httpParseThread
							.getContext().getService(shimRef);
				if (shimService == null)
				{
					logger.error("shimService == null");
					httpParseThread.getContext().ungetService(shimRef);
					return;
				}
				if(!shimService.saveShimValue2File(saveType, shimMap, lockMap)){
					logger.error("Failed to excute ssh command.");
				}
			}
		}catch(Exception e)
		{
			logger.error("failed to parse shim package");
		}
	}
	
	private void handleReadEMCSystemTimePkg(IConsoleInterf consoleService){
		// Asks the console to read the EMC system time.
		try{
			logger.debug("handleReadEMCSystemTimePkg");
			if(!consoleService.readEMCSystemTime()){
				logger.error("failed to send ReadEMCSystemTimePkg");
			}
		}catch(Exception e){
			logger.error("failed to parse or send ReadEMCSystemTimePkg");
		}
	}
	
	private void handleSettingEMCSystemTimePkg(IConsoleInterf consoleService, String pkg){
		// At least two fields; field 1 is the time as a long for settingEMCSystemTime.
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length < 2){
			logger.error("parameter number is less than 2 for SettingEMCSystemTime");
			return;
		}
		try{
			long time = Long.parseLong(pkgParas[1]);
			logger.debug("SettingEMCSystemTime:"+ time);
			if(!consoleService.settingEMCSystemTime(time)){
				logger.error("failed to send SettingEMCSystemTime package");
			}
		}catch(Exception e){
			logger.error("failed to parse or send SettingEMCSystemTime package");
		}
	}
	
	private void handleSendTime2UI(String pkg){
		// UI program only: the EMC time as a long, raised as event 256.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			long emcTime = Long.parseLong(paramPkg[1]);
			 if (isUIProg && null != httpParseThread)
			 {
				 httpParseThread.notifyHttpDataListeners(256, 256,emcTime, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handleSendTime2UI to UI.");
		}
	}
	private void handSendPrepareAutoSubmitFailed2UI(){
		// UI program only: event 153 with no payload.
		if (isUIProg && null != httpParseThread)
		 {
			httpParseThread.notifyHttpDataListeners(153, 153,null, null);
		 }
	}
	private void handUpdateCtrlConfig(String pkg){
		// At least three fields: a type, then content that may itself contain '|'; fields 2 onward
		// are rejoined, so 'updatectrlconfig|probe|a|b' gives type 'probe' and contents 'a|b'.
		// Trailing empty fields are lost by split. Raised as event 263 on both sides.
		try
		{
			String[] paramPkg = pkg.split("\\|");
			if (paramPkg.length < 3)
			{
				logger.error("parameter number is not 2");
				return;
			}
			String type = paramPkg[1];
			StringBuffer contents = new StringBuffer(paramPkg[2]);
			if(paramPkg.length > 3) {
				for (int i = 3; i < paramPkg.length; i++) {
					contents.append("|"+paramPkg[i]);
				}
			}
			if (null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(263, 263,type, contents.toString());
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to hand update ctrl config.");
		}
	}
	
	private void handAskCtrlConfig(String pkg){
		// Exactly two fields; the configuration type is raised as event 264 on both sides.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2.");
			return;
		}
		String type = paramPkg[1];
		if (null != httpParseThread)
		{
			httpParseThread.notifyHttpDataListeners(264, 264,type, null);
		}
	}
	
	private void handSendCtrlConfig2Ui(String pkg){
		// Exactly three fields; type name and contents raised as event 265 in the UI program.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("parameter number is not 2.");
			return;
		}
		String typeName = paramPkg[1];
		String contents = paramPkg[2];
		if (isUIProg && null != httpParseThread)
		{
			httpParseThread.notifyHttpDataListeners(265, 265,typeName, contents);
		}
	}
	
	private void handSendProbePosiSaveError2UI(String pkg){
		// UI program only: integer error code for event 259.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			int errorMessage = Integer.parseInt(paramPkg[1]);
			 if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(259, 259,errorMessage, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handleSendTime2UI to UI.");
		}
	}
	
	private void handSendPneumaticConfigSetting2UI(String pkg){
		// Exactly three fields: id and value integers for event 261 in the UI program.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("handSendPneumaticConfigSetting2UI,parameter number is not 9");
			return;
		}
		try
		{
			int id = Integer.parseInt(paramPkg[1]);
			int value = Integer.parseInt(paramPkg[2]);
			logger.debug("PneumaticConfig,id="+id+", value="+value);
			if (isUIProg && null != httpParseThread)
			 {
				 httpParseThread.notifyHttpDataListeners(261,261,id, value);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handSendPneumaticConfigSetting2UI to UI.");
		}
	}
	
	private void handSendTempConfigSetting2UI(String pkg){
		// Same layout for temperature configuration, raised as event 260.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("handSendPneumaticConfigSetting2UI,parameter number is not 9");
			return;
		}
		try
		{
			int id = Integer.parseInt(paramPkg[1]);
			int value = Integer.parseInt(paramPkg[2]);
			if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(260,260,id, value);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handSendTempConfigSetting to UI.");
		}
	}
	
	private void handSendTempWorkStatus2UI(String pkg){
		// Exactly four fields; the three values are joined with commas into one string, e.g.
		// '1,0,0', raised as event 262.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 4)
		{
			logger.error("handSendTempWorkStatus2UI,parameter number is not 9");
			return;
		}
		try
		{
			String controlStatus= paramPkg[1];
			String coolingStatus = paramPkg[2];
			String errorStatus = paramPkg[3];
			String workStatusData= controlStatus+","+coolingStatus+","+errorStatus;
			logger.debug("Temp work Status:"+workStatusData);
			if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(262,262,workStatusData, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handSendTempWorkStatus2UI to UI.");
		}
	}
	
	private void handleAskPneumaticWarningInfor(IConsoleInterf consoleService)
	{
		logger.debug("handle ask PneumaticWarningInfor pkg");
		if(!consoleService.askPneumaticWarningInfomation()){
			logger.error("failed to send handle ask PneumaticWarningInfor package");
		}
	}
	
	private void handleAskTempWarningInfor(IConsoleInterf consoleService){
		// Asks the console for temperature warnings.
		logger.debug("handle askTempWarningInformation pkg");
		if(!consoleService.askTempWarningInformation()){
			logger.error("failed to send handle askTempWarningInformation package");
		}
	}
	
	private void handleAskPneumaticConfigParams(IConsoleInterf consoleService){
		// Asks the console for pneumatic configuration parameters.
		logger.debug("handle PneumaticConfigParam pkg");
		if(!consoleService.askPneumaticConfigParams()){
			logger.error("failed to send handle PneumaticConfigParam package");
		}
	}
	
	private void handleAskTempConfigParams(IConsoleInterf consoleService){
		// Asks the console for temperature configuration parameters.
		logger.debug("handle ask TempConfigParams pkg");
		if(!consoleService.askTempConfigParams()){
			logger.error("failed to send handle ask TempConfigParams package");
		}
	}
	
	private void handleSendHaltPkg(){
		// Control side only: event 272 with no payload.
		logger.info("handle send halt pkg.");
		if (!isUIProg && null != httpParseThread)
		{
			httpParseThread.notifyHttpDataListeners(272, 272,null, null);
		}
	}
	
	private void handleStopAllAutoExpsFinished(String pkg){
		// UI program only: exactly two fields, field 1 raised as event 273.
		logger.info("handle send halt pkg.");
		if (isUIProg && null != httpParseThread)
		{
			String[] paramPkg = pkg.split("\\|");
			if (paramPkg.length != 2)
			{
				logger.error("the pkg length is not 2");
				return;
			}
			httpParseThread.notifyHttpDataListeners(273, 273,paramPkg[1], null);
		}
	}
	
	private void handleSendPidTune(String pkg){
		// Control side only. Exactly three fields: maximum PID power and maximum oscillation power
		// as integers for pidTune.
		logger.info("handle Send Pid Tune pkg");
		if (!isUIProg && null != httpParseThread)
		{
			String[] paramPkg = pkg.split("\\|");
			if(paramPkg.length != 3){
				logger.error("the pkg length is not 3");
				return;
			}
			int maxPidPwr = Integer.parseInt(paramPkg[1]);
			int maxOscPwr = Integer.parseInt(paramPkg[2]);
			logger.debug("maxPidPwr:"+maxPidPwr+",maxOscPwr"+maxOscPwr);
			ServiceReference ref = httpParseThread.getContext().getServiceReference(ITempControl.class.getName());
			if(ref == null){
				logger.error("ref == null");
				return;
			}
			ITempControl tempService = (ITempControl)httpParseThread.getContext().getService(ref);
			if(tempService == null){
				logger.error("tempService == null");
				return;
			}
			tempService.pidTune(maxPidPwr, maxOscPwr);
			httpParseThread.getContext().ungetService(ref);
		}
	}
	
	private void handleSavePlcPidPkg(){
		// Control side only: asks the temperature service to save the PLC PID values.
		logger.info("handle Send Pid Tune pkg");
		if (!isUIProg)
		{
			ServiceReference ref = httpParseThread.getContext().getServiceReference(ITempControl.class.getName());
			if(ref == null){
				logger.error("ref == null");
				return;
			}
			ITempControl tempService = (ITempControl)httpParseThread.getContext().getService(ref);
			if(tempService == null){
				logger.error("tempService == null");
				return;
			}
			tempService.savePlcPidValue();
			httpParseThread.getContext().ungetService(ref);
		}
	}
	
	private void handleSendTempCtrlExp(String pkg){
		// Runs on both sides. Exactly two fields; field 1 is parsed by TempControlExpInfoParam and
		// a null result stops before the service lookup.
		logger.info("handle Send temp control exp pkg");
		String[] paramPkg = pkg.split("\\|");
		if(paramPkg.length != 2){
			logger.error("The temp pkg is invalid!");
			return;
		}
		String tempParams = paramPkg[1];
		TempControlExpInfoParam expInfoParam = TempControlExpInfoParam.parseTempInfo(tempParams);
		if(expInfoParam == null){
			logger.error("Failed to get temp information!");
			return;
		}
		ServiceReference ref = httpParseThread.getContext().getServiceReference(ITempControl.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		ITempControl tempService = (ITempControl)httpParseThread.getContext().getService(ref);
		if(tempService == null){
			logger.error("tempService == null");
			return;
		}
		tempService.sendTempCtrlExp(expInfoParam);
		httpParseThread.getContext().ungetService(ref);
	}
	
	private void handSendSpinCtrlExp(String pkg){
		// Exactly two fields; the spin parameters are submitted as an experiment with their own
		// mode and true as the third argument. A refused submission is logged and reported through
		// UILog.
		logger.info("handle Send spin control exp pkg");
		String[] paramPkg = pkg.split("\\|");
		if(paramPkg.length != 2){
			logger.error("The spin pkg is invalid!");
			return;
		}
		String spinParams = paramPkg[1];
		SpinControlExpInfoParam expInfoParam = SpinControlExpInfoParam.parseSpinParams(spinParams);
		if(expInfoParam == null){
			logger.error("Failed to get spin information!");
			return;
		}
		ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		IExpManageInterf expService = (IExpManageInterf)httpParseThread.getContext().getService(ref);
		if(expService == null){
			logger.error("tempService == null");
			httpParseThread.getContext().ungetService(ref);
			return;
		}
		if(!expService.submitExp(expInfoParam, expInfoParam.expMode, true)){
			logger.error("Failed to submit spin experiment!");
			UILog.error("Failed to submit spin experiment!");
		}
		httpParseThread.getContext().ungetService(ref);
	}
	
	private void handSendMapperExp(String pkg){
		// Same flow as the spin case, with MapperExpInfoParam.parseParam building the experiment.
		logger.info("handle Send mapper exp pkg");
		String[] paramPkg = pkg.split("\\|");
		if(paramPkg.length != 2){
			logger.error("The mapper pkg is invalid!");
			return;
		}
		String mapperParams = paramPkg[1];
		ExpInfoParam mapperExpInfo = MapperExpInfoParam.parseParam(mapperParams);
		if(mapperExpInfo == null){
			logger.error("mapperExpInfo == null");
			return;
		}
		ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		IExpManageInterf expService = (IExpManageInterf)httpParseThread.getContext().getService(ref);
		if(expService == null){
			logger.error("tempService == null");
			httpParseThread.getContext().ungetService(ref);
			return;
		}
		if(!expService.submitExp(mapperExpInfo, mapperExpInfo.expMode, true)){
			logger.error("Failed to submit mapper experiment!");
			UILog.error("Failed to submit mapper experiment!");
		}
		httpParseThread.getContext().ungetService(ref);
	}
	
	private void handGet3DCurrFiledData(String pkg){
		// Control side only; exactly four fields for getAndSend3DCurrFieldDatas2UI, with the
		// instanceof check before the cast.
		if (!isUIProg)
		{
			logger.debug("handleAskGMap3DDatasPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread
						.getContext()
						.getServiceReference(
								IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null)
			{
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread
						.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null)
			{
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			}
			if (getGradShim3dRef instanceof IGradShim3DInterface)
			{
				IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas.length != 4)
				{
					logger.error(" the pkgParas of AskGMap3DDatas was wrong");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				}
				if (!getGMap3DDirsListService.getAndSend3DCurrFieldDatas2UI(
						pkgParas[1], pkgParas[2], pkgParas[3]))
				{
					logger.error("Failed to get 3d current field datas!");
				}
			}
			else
			{
				logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
			}
			httpParseThread.getContext().ungetService(gradShim3DRef);
		}
	}




    private void handSend3DCurrFiledData(String pkg) {
        // UI program only: two key=value lists parsed with transform3DDataToMap and raised as
        // event 274, or nulls on a wrong field count.
        logger.debug("handle send 3d current field datas " + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas!=null && pkgParas.length==3) {
                        Map<String, String> params = transform3DDataToMap(pkgParas[1]);
                        Map<String, String> currField = transform3DDataToMap(pkgParas[2]);
                        httpParseThread.notifyHttpDataListeners(274, 274, params, currField);
                    } else {
                        httpParseThread.notifyHttpDataListeners(274, 274,null,null);
                        logger.error("The current mapPath has no valid  map");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Failed to send 3d current field datas");
        }
    }

    private void handleSendReadPLCInitFileInfo(String pkg) {
        logger.info("handle Send readPLCInitFile pkg");
        // Control side only: the tune service reads the PLC initialization file.
        if (!isUIProg) {
            ITuneControl tuneService;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tuneService = (ITuneControl)httpParseThread.getContext().getService(ref);
            if (tuneService == null) {
                logger.error("tuneService == null");
                return;
            };

            // read PLCInit Data from file
            tuneService.readPLCInitFileInfo();
            httpParseThread.getContext().ungetService(ref);
        }
    }
    private void handleSendReadNoPLCInitParamFileInfo(String pkg) {
        logger.info("handle Send readNoPLCInitParamFile pkg");
        // Control side only: the tune service reads the non-PLC initialization parameter file.
        if (!isUIProg) {
            ITuneControl tuneService;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tuneService = (ITuneControl) httpParseThread.getContext().getService(ref);
            if (tuneService == null) {
                logger.error("tuneService == null");
                return;
            }

            // read PLCInit Data from file
            tuneService.readNoPLCInitParamFileInfo();
            httpParseThread.getContext().ungetService(ref);
        }
    }

    private void handleSendPLCInitFileToUI(String pkg) {
        logger.debug("handle send PLCInitFileInfo to UI " + pkg);
        // UI program only: field 1 is raised as event 275; a package without it throws and is
        // logged.
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        httpParseThread.notifyHttpDataListeners(275, 275, pkgParas[1],null);

                    } else {
                        logger.error("send PLCInitFileInfo to UI error");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("handle send PLCInitFileInfo to UI error");
        }
    }
    private void handleSendNoPLCInitParamFileToUI(String pkg) {
        logger.debug("handle send NoPLCInitFileInfo to UI " + pkg);
        // UI program only: field 1 raised as event 371.
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        httpParseThread.notifyHttpDataListeners(371, 371, pkgParas[1],null);

                    } else {
                        logger.error("send PLCInitFileInfo to UI error");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("handle send NoPLCInitFileInfo to UI error");
        }
    }
    private void handleSendSavePLCInitFileInfo(String pkg) {
        logger.debug("handle Send savePLCInitFile " + pkg);
        // Control side only: field 1 is given to savePLCInfo2File on the tune service.
        try {
            if (isUIProg) {
            } else {
                String[] pkgParas = pkg.split("\\|");
                ITuneControl tempService;
                ServiceReference ref = httpParseThread.getContext().getServiceReference(
                        ITuneControl.class.getName());
                if (ref == null) {
                    logger.error("ref == null");
                    return;
                }
                tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
                if (tempService != null) {
                    if (pkgParas != null && !pkgParas.equals("")) {
                        tempService.savePLCInfo2File(pkgParas[1]);
                    } else {
                        logger.error("handle Send savePLCInitFile error");
                        return;
                    }
                } else {
                    logger.error("tempService == null");
                }
                httpParseThread.getContext().ungetService(ref);
            }
        } catch (Exception e) {
            logger.error("handle Send savePLCInitFile error");
        }

    }
    private void handleSendSaveNoPLCInitParamInfo(String pkg) {
        logger.debug("handle Send saveNoPLCInitParamFile " + pkg);
        // Control side only: field 1 goes to saveNoPLCInitInfo2File on the tune service.
        try {
            if (isUIProg) {
            } else {
                String[] pkgParas = pkg.split("\\|");
                ITuneControl tempService;
                ServiceReference ref = httpParseThread.getContext().getServiceReference(
                        ITuneControl.class.getName());
                if (ref == null) {
                    logger.error("ref == null");
                    return;
                }
                tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
                if (tempService != null) {
                    if (pkgParas != null && !pkgParas.equals("")) {
                        tempService.saveNoPLCInitInfo2File(pkgParas[1]);
                    } else {
                        logger.error("handle Send saveNoPLCInitParamFile error");
                        return;
                    }
                } else {
                    logger.error("tempService == null");
                }
                httpParseThread.getContext().ungetService(ref);
            }
        } catch (Exception e) {
            logger.error("handle Send saveNoPLCInitParamFile error");
        }

    }

    private void handleSavePLCInitFileInfoState(String pkg) {
        logger.debug("handle savePLCInfoState " + pkg);
        // UI program only: field 1 raised as event 276.
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        httpParseThread.notifyHttpDataListeners(
                                276, 276, pkgParas[1], null);

                    } else {
                        logger.error("handle savePLCInfoState error");
                    }
                }
            } else {
            }
        } catch (Exception e) {
            logger.error("handle savePLCInfoState error");
        }
    }

    private void handleSendReadPLCInfo4Plc(String pkg) {
        logger.debug("handle Send readPLCInfo from PLC " + pkg);
        // Control side only: every field after the tag goes, in order, into the list for
        // readPLCInfo4PLC; 'sendReadPLCInfo4PLC|a|b' gives ['a', 'b'] and a bare tag gives an
        // empty list.
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            ITuneControl tempService;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
            if (tempService != null) {
                if (pkgParams.length >= 1) {
                    List<String> param = new ArrayList<String>();
                    for (int i = 1; i < pkgParams.length; ++i) {
                        param.add(pkgParams[i]);
                    }
                    tempService.readPLCInfo4PLC(param);
                }
            } else {
                logger.error("tempService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle Send readPLCInfo from PLC error");
        }
    }

    private void handleUpdatePLCInfo4PLC(String pkg) {
        logger.debug("handle updataPLCInfo from PLC" + pkg);
        // UI program only: the whole package string, tag included, is raised as event 277.
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        httpParseThread.notifyHttpDataListeners(
                                277, 277, pkg, null);
                    } else {
                        logger.error("handle updataPLCInfo from PLC error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("handle updataPLCInfo from PLC error");
        }
    }

    private void handleSendreadPLCInfo4File(String pkg) {
        logger.debug("handle Send read PLCInfo from File");
        // Control side only: asks the tune service for readPLCInfo4File.
        try {
            if (isUIProg) {
                return;
            }

            ITuneControl tempService;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
            if (tempService != null) {
                tempService.readPLCInfo4File();
            } else {
                logger.error("tempService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle Send read PLCInfo from File error");
        }
    }

    private void handleUpdatePLCInfo4File(String pkg) {
        logger.debug("handle updatePLCInfo from File: " + pkg);
        // UI program only: field 1 raised as event 278.
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                278, 278, pkgParas[1], null);

                    } else {
                        logger.error("handle updatePLCInfo from File error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("handle updatePLCInfo from File error");
        }
    }

    private void handleRFAmpRestartUpdate(String pkg) {
        logger.debug("handle Send rfAmp restart or Update");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {

            } else {
                logger.error("RFAmpService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle Send rfAmp restart or Update error");
        }
    }

    private void handleRFAmpQueryVersion(String pkg) {
        logger.debug("handle rfAmp QueryVersion");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {
                int rfampNo = Integer.valueOf(pkgParams[1]);
            } else {
                logger.error("RFAmpService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle rfAmp QueryVersion error");
        }
    }

    private void handleRFAmpQueryWorkStatus(String pkg) {
        // Control side only: field 1 is the amplifier number for queryWorkStatus.
        logger.debug("handle rfAmp QueryWorkStatus");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {
                int rfampNo = Integer.valueOf(pkgParams[1]);
                rfampControl.queryWorkStatus(rfampNo);
            } else {
                logger.error("RFAmpService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle rfAmp QueryWorkStatus error");
        }
    }

    private void handleRFAmpQueryErrorStatus(String pkg) {
        // Control side only: field 1 is the amplifier number for queryErrorStatus.
        logger.debug("handle rfAmp QueryErrorStatus");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {
                int rfampNo = Integer.valueOf(pkgParams[1]);
                rfampControl.queryErrorStatus(rfampNo);
            } else {
                logger.error("RFAmpService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle rfAmp QueryErrorStatus error");
        }
    }

    private void handleRFAmpSwitchChannel(String pkg) {
        // Control side only: amplifier, channel and switch numbers from fields 1 to 3, passed with
        // false as the last argument.
        logger.debug("handle rfAmp switch channel");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {

                int rfampNo = Integer.valueOf(pkgParams[1]);
                int channelNo = Integer.valueOf(pkgParams[2]);
                int switchNo = Integer.valueOf(pkgParams[3]);
                rfampControl.switchChannelNo(rfampNo, channelNo, switchNo,false);
            } else {
                logger.error("RFAmpService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle rfAmp switch channel error");
        }
    }

    private void handleSendRFAmpVersion2UI(String pkg) {
        // UI program only: the whole split array, tag included, is raised as event 279.
        logger.debug("hanldSendRFAmpVersion2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                279, 279, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpVersion2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpVersion2UI error");
        }
    }

    private void handleSendRFAmpWorkStatus2UI(String pkg) {
        // UI program only: the whole split array raised as event 280.
        logger.debug("hanldSendRFAmpWorkStatus2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                280, 280, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpWorkStatus2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpWorkStatus2UI error");
        }
    }


    private void handleSendRFAmpErrorStatus2UI(String pkg) {
        // UI program only: the whole split array raised as event 281.
        logger.debug("hanldSendRFAmpErrorStatus2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                281, 281, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpErrorStatus2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpErrorStatus2UI error");
        }
    }

    private void handleSendRFAmpSwitchChannel2UI(String pkg) {
        // UI program only: the whole split array raised as event 288.
        logger.debug("hanldSendRFAmpSwitchChannel2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                288, 288, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpSwitchChannel2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpSwitchChannel2UI error");
        }
    }

    private void handleMapperSendRestartUpdate(String pkg) {
        // Control side only: calls sendRestartUpdata on the mapper service.
        logger.debug("handle mapper Send Restart or Update");
        try {
            if (isUIProg) {
                return;
            }
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.sendRestartUpdata();
            } else {
                logger.error("mapperService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle mapper Send Restart or Update error");
        }
    }


    private void handleMapperQueryVersion(String pkg) {
        // Control side only: calls queryVersion on the mapper service.
        logger.debug("handle mapper QueryVersion");
        try {
            if (isUIProg) {
                return;
            }
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.queryVersion();

            } else {
                logger.error("mapperService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle mapper QueryVersion error");
        }
    }

    private void handleMapperStopRun(String pkg) {
        // Control side only: calls stopRun on the mapper service.
        logger.debug("handle mapper StopRun");
        try {
            if (isUIProg) {
                return;
            }
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.stopRun();
            } else {
                logger.error("mapperService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle mapper StopRun error");
        }
    }

    private void handleMapperSetAndQueryParam(String pkg) {
        // Control side only: two integers from fields 1 and 2 for setAndQueryParam.
        logger.debug("handle mapper SetAndQueryParam");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.setAndQueryParam(Integer.valueOf(pkgParams[1]), Integer.valueOf(pkgParams[2]));
            } else {
                logger.error("mapperService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle mapper SetAndQueryParam");
        }
    }

    private void handleMapperSetTargetCodeValue(String pkg) {
        // Control side only: integer from field 1 for setTargetCodeValue2Actuator.
        logger.debug("handle mapper setTargetCodeValue");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.setTargetCodeValue2Actuator(Integer.valueOf(pkgParams[1]));
            } else {
                logger.error("mapperService == null");
            }
            httpParseThread.getContext().ungetService(ref);
        } catch (Exception e) {
            logger.error("handle mapper setTargetCodeValue");
        }
    }


    private void handleSendMapperTargetLocationCode2UI(String pkg) {
        logger.debug("hanldSendMapperTargetLocationCode2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                int codeValue = 0;
                // assemble four bytes, most significant first
                for (int i = 0; i < 4; ++i) {
                    // Fields 1 to 4 are bytes; each is masked with 0xFF, so fields 1, 2, 3, 4 give
                    // 0x01020304 and '-1' contributes 0xFF.
                    codeValue = (codeValue << 8) | (Integer.valueOf(pkgParams[i + 1]) & 0xFF);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperTargetLocationCode2UI error");
        }
    }

    private void handleSendMapperSetAndQueryParam2UI(String pkg) {
        logger.debug("hanldSendMapperSetAndQueryParam2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                String s = pkgParams[1];
                int value = 0;
                for (int i = 0; i < 4; ++i) {
                    // Field 1 is a name and fields 2 to 5 form one integer, most significant byte
                    // first, the same way as the target code.
                    value = (value << 8) | (Integer.valueOf(pkgParams[i + 2]) & 0xFF);
                }

            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperSetAndQueryParam2UI error");
        }
    }

    private void handleSendMapperErrorStatus2UI(String pkg) {
        logger.debug("hanldSendMapperErrorStatus2UI");
        try {
            if (isUIProg) {
                // UI program only: error number and status raised as strings with event 295.
                String[] pkgParams = pkg.split("\\|");
                String errorNo = pkgParams[1];
                String errorStatus = pkgParams[2];
                logger.debug("ErrorNo:" + errorNo + ",ErrorStatus:" + errorStatus);

                // ui operator
                if (null != httpParseThread) {
                    httpParseThread.notifyHttpDataListeners(295, 295, errorNo, errorStatus);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperErrorStatus2UI error");
        }
    }

    private void handleSendMapperVersion2UI(String pkg) {
        logger.debug("hanldSendMapperVersion2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                String s = pkgParams[1] + "." + pkgParams[2];
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperVersion2UI error");
        }
    }

	private void handleShimSetShimIntValue(String pkg) {
		// Control side only: two strings from fields 1 and 2 for setShimIntValue.
		logger.debug("handle shim SetShimIntValue");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.setShimIntValue(pkgParams[1], pkgParams[2]);
			} else {
				logger.error("shimService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle shim SetShimIntValue Error");
		}
	}

	private void handleShimQueryHWVersionNo(String pkg) {
		// Control side only: calls queryHWVersionNo on the shim service.
		logger.debug("handle shim QueryHWVersionNo");

		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.queryHWVersionNo();
			} else {
				logger.error("shimService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle shim QueryHWVersionNo Error");
		}
	}

	private void handleShimRestartAX(String pkg) {
		// Control side only: calls restartAX on the shim service.
		logger.debug("handle shim RestartAX");

		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.restartAX();
			} else {
				logger.error("shimService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle shim RestartAX Error");
		}
	}

	private void handleShimRestartTX(String pkg) {
		// Control side only: calls restartTX on the shim service.
		logger.debug("handle shim RestartTX");

		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.restartTX();
			} else {
				logger.error("shimService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle shim RestartTX Error");
		}
	}

	private void handleSendShimRestartAX2UI(String pkg) {
		logger.debug("hanldSendShimRestartAX2UI");

		String errMsg = null;
		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				errMsg = pkgParams[1] + "." + pkgParams[2];

			}
		} catch (Exception e) {
			logger.error("hanldSendShimRestartAX2UI error");
		}
	}

	private void handleSendShimRestartTX2UI(String pkg) {
		logger.debug("hanldSendShimRestartTX2UI");

		String errMsg = null;
		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				errMsg = pkgParams[1] + "." + pkgParams[2];

			}
		} catch (Exception e) {
			logger.error("hanldSendShimRestartTX2UI error");
		}
	}

	private void handleSendShimSystemTemp2UI(String pkg) {
		logger.debug("hanldSendShimSystemTemp2UI");

		String temp = null;
		int redtemp = 0;
		int greentemp = 0;

		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				temp = pkgParams[1];
				redtemp = Integer.valueOf(pkgParams[2]);
				greentemp = Integer.valueOf(pkgParams[3]);
			}
		} catch (Exception e) {
			logger.error("hanldSendShimSystemTemp2UI error");
		}
	}

	private void handleSendShimErrorStatus2UI(String pkg) {
		logger.debug("hanldSendShimErrorStatus2UI");

		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");
				String status = pkgParams[1];
				String data = pkgParams[2];
			}
		} catch (Exception e) {
			logger.error("hanldSendShimErrorStatus2UI error");
		}
	}

	private void handleSendShimChannelValue2UI(String pkg) {
		logger.debug("hanldSendShimChannelValue2UI2");
		try {
			if (isUIProg) {
				// UI program only. The package is split on '*' rather than '|', giving three
				// segments when well formed; other segment counts send empty maps with event 294.
				String[] pkgParams = pkg.split("\\*");
				Map<Integer, Integer> expectValueMap = new HashMap<Integer, Integer>();
				Map<Integer, Integer> measureValueMap = new HashMap<Integer, Integer>();
				if (pkgParams.length == 3) {
					// expect
					String[] expectArr = pkgParams[1].substring(1).split("\\|");
					for (int i = 0; i + 1 < expectArr.length; i = i + 2) {
						expectValueMap.put(Integer.parseInt(expectArr[i]),
								Integer.parseInt(expectArr[i + 1]));
					}

					// measure
					String[] measureArr = pkgParams[2].substring(1).split("\\|");
					for (int i = 0; i + 1 < measureArr.length; i = i + 2) {
						measureValueMap.put(Integer.parseInt(measureArr[i]),
								Integer.parseInt(measureArr[i + 1]));
					}
				}
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(294, 294,
							expectValueMap, measureValueMap);
				}
			}
		} catch (Exception e) {
			logger.error("hanldSendShimChannelValue2UI error");
		}

	}

	private void handleSendQOTControlMotorPulse(String pkg) {
		// Control side only: four integers from fields 1 to 4 for QOTControlMotorPulse.
		logger.debug("hanldSendQOTControlMotorPulse");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			ITuneControl tuneService = (ITuneControl) httpParseThread
					.getContext().getService(ref);
			if (tuneService != null) {
				tuneService.QOTControlMotorPulse(
						Integer.valueOf(pkgParams[1]),
						Integer.valueOf(pkgParams[2]),
						Integer.valueOf(pkgParams[3]),
						Integer.valueOf(pkgParams[4]));
			} else {
				logger.error("tuneService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle QOT SendQOTControlMotorPulse error");
		}
	}

	private void handleSendQOTControlMotorPulse2UI(String pkg) {
		logger.debug("hanldSendControlMotorPulse2UI");

		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					// UI program only: the whole split array is raised as event 290.
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("hanldSendControlMotorPulse2UI error");
					}

					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(290, 290,
								pkgParas, null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("hanldSendControlMotorPulse2UI error");
		}
	}

	private void handleSendQOTSetMotorDriverFreq(String pkg) {
		// Control side only: three integers for QOTSetMotorDriverFreq.
		logger.debug("hanldSendQOTSetMotorDriverFreq");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			ITuneControl tuneService = (ITuneControl) httpParseThread
					.getContext().getService(ref);
			if (tuneService != null) {
				tuneService.QOTSetMotorDriverFreq(
						Integer.valueOf(pkgParams[1]),
						Integer.valueOf(pkgParams[2]),
						Integer.valueOf(pkgParams[3]));
			} else {
				logger.error("tuneService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle QOT SendQOTSetMotorDriverFreq error");
		}
	}

	private void handleSendQOTReadMotorDriverFreq(String pkg) {
		// Control side only: two integers for QOTReadMotorDriverFreq.
		logger.debug("hanldSendQOTReadMotorDriverFreq");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			ITuneControl tuneService = (ITuneControl) httpParseThread
					.getContext().getService(ref);
			if (tuneService != null) {
				tuneService.QOTReadMotorDriverFreq(
						Integer.valueOf(pkgParams[1]),
						Integer.valueOf(pkgParams[2]));
			} else {
				logger.error("tuneService == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle QOT SendQOTReadMotorDriverFreq error");
		}
	}

	private void handleSendQOTReplyMotorDriverFreq2UI(String pkg) {
		logger.debug("hanldSendQOTReplyMotorDriverFreq2UI");

		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("hanldReplyQOTSetMotorDriverFreq2UI error");
					}

					// Fields 1 to 3, motor number, db and frequency, are copied into an array for
					// event 289.
					String[] replyDate = new String[3];
					replyDate[0] = pkgParas[1];
					replyDate[1] = pkgParas[2];
					replyDate[2] = pkgParas[3];

					logger.debug("motorNo:" + replyDate[0] + ", db:"
							+ replyDate[1] + " motorFreq:" + replyDate[2]);

					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(289, 289,
								replyDate, null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle QOT SendQOTReplyMotorDriverFreq2UI error");
		}
	}

	private void handleSetSendHeMonitorDataFlag(IConsoleInterf consoleService2,
			String pkg) {
		// Control side only. The body uses the consoleService field; the dispatcher passes that
		// same field as consoleService2, so both name one object. Field 1 is parsed with
		// Boolean.valueOf.
		logger.debug("hanldSetSendHeMonitorDataFlag");

		try {
			if (!isUIProg) {
				String[] pkgParams = pkg.split("\\|");
				if (!consoleService.setSendHeMonitorDataFlag(Boolean
						.valueOf(pkgParams[1]))) {
					logger.error("failed to set send He Monitor Data Flag command");
				}
			}
		} catch (Exception e) {
			logger.error("handle setSendHeMonitorDataFlag error");
		}
	}

	private void handleSendHeMonitorData2UI(String pkg) {
		logger.debug("hanldSendHeMonitor2UI");

		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("hanldSendHeMonitor2UI error");
					}
					// Each value is a high part shifted left 8 bits joined with a low byte masked
					// by 0xFF: fields 2 and 10 give 522, and a low field of 300 contributes only
					// 44. The high part is not masked.
					int resistance = (Integer.valueOf(pkgParas[1]) << 8)
							| (Integer.valueOf(pkgParas[2]) & 0xFF);

					int current = (Integer.valueOf(pkgParas[3]) << 8)
							| (Integer.valueOf(pkgParas[4]) & 0xFF);

					logger.debug("resistance:" + resistance + " current:"
							+ current);

					// Both values are sent as decimal strings with event 291.
					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(291, 291,
								String.valueOf(resistance),
								String.valueOf(current));
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle sendHeMonitor2UI error");
		}
	}

	private void handleSendMapperFreqs2UI(String pkg) {
		logger.debug("hanldSendMapperFreqs2UI");

		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");
				// UI program only. Exactly three fields: a sub type and a '*'-separated list of
				// channel groups, e.g. 'sendMapperFreqs2UI|1|0.5,400.1,3,90*1.0,400.2,2,45' for
				// two groups.
				if (pkgParams.length != 3) {
					logger.error("length of MapperFreqs is not valid, actual length = "
							+ pkgParams.length);
					return;
				}

				final int subType = Integer.parseInt(pkgParams[1]);

				String allfreqs = pkgParams[2];

				String[] pkgAllFreqs = allfreqs.split("\\*");

				Double[] zPoses = new Double[pkgAllFreqs.length];
				Double[] freqs = new Double[pkgAllFreqs.length];
				Double[] weights = new Double[pkgAllFreqs.length];
				Double[] angles = new Double[pkgAllFreqs.length];
				// separate parameters of each channel freq
				for (int i = 0; i < pkgAllFreqs.length; ++i) {
					// Each group is 'zPos,freq,weight,angle'; the weight is parsed as an integer,
					// so '3.5' throws. A group with another size stops the whole package.
					String[] tempFreqAngle = pkgAllFreqs[i].split(",");
					if (tempFreqAngle.length != 4) {
						logger.error("invalid temp frequency length "
								+ tempFreqAngle.length);
						return;
					}

					final double zPos = Double.parseDouble(tempFreqAngle[0]);
					final double freq = Double.parseDouble(tempFreqAngle[1]);
					final double weight = Integer.parseInt(tempFreqAngle[2]);
					final double angle = Double.parseDouble(tempFreqAngle[3]);
					zPoses[i] = zPos;
					freqs[i] = freq;
					weights[i] = weight;
					angles[i] = angle;
				}

				if (httpParseThread != null) {
					// four elements in list: z pos, frequency, weight, angle;
					List<Double[]> listPosFreqsWeightAngle = new LinkedList<Double[]>();
					// The four arrays are added in that fixed order and raised as event 293 with
					// the sub type.
					listPosFreqsWeightAngle.add(zPoses);
					listPosFreqsWeightAngle.add(freqs);
					listPosFreqsWeightAngle.add(weights);
					listPosFreqsWeightAngle.add(angles);
					httpParseThread.notifyHttpDataListeners(293, 293, subType,
							listPosFreqsWeightAngle);

				}
			}
		} catch (Exception e) {
			logger.error("handle hanldSendMapperFreqs2UI error");
		}
	}

	private void handleSetShimQueryChannelValueInterval(String pkg) {
		// Control side only: field 1 passed as a string to setQueryChannelValueInterval.
		logger.debug("handle handleSetShimQueryChannelValueInterval");
		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.setQueryChannelValueInterval(pkgParams[1]);
			} else {
				logger.error("shimControl == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle handleSetShimQueryChannelValueInterval error");
		}
	}

	private void handleSetShimHighResolution(String pkg) {
		// Control side only: field 1 passed as a string to setHighResolution.
		logger.debug("handle handleSetShimHighResolution");
		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.setHighResolution(pkgParams[1]);
			} else {
				logger.error("shimControl == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle handleSetShimHighResolution error");
		}
	}

	private void handleGetShimIsHighResolution(String pkg) {
		// Control side only: calls getIsHighResolution on the shim service.
		logger.debug("handle handleGetShimIsHighResolution");
		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.getIsHighResolution();
			} else {
				logger.error("shimControl == null");
			}
			httpParseThread.getContext().ungetService(ref);
		} catch (Exception e) {
			logger.error("handle handleGetShimIsHighResolution error");
		}
	}

	private void handleSendShimHighResolution2UI(String pkg) {
		logger.debug("handle handleGetShimIsHighResolution");
		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				int g1 = Integer.valueOf(pkgParams[1]);
				int g2 = Integer.valueOf(pkgParams[2]);
				int g3 = Integer.valueOf(pkgParams[3]);
				int g4 = Integer.valueOf(pkgParams[4]);

				int r1 = Integer.valueOf(pkgParams[5]);
				int r2 = Integer.valueOf(pkgParams[6]);
				int r3 = Integer.valueOf(pkgParams[7]);
				int r4 = Integer.valueOf(pkgParams[8]);
			}
		} catch (Exception e) {
			logger.error("handle handleGetShimIsHighResolution error");
		}
	}

	private void handleSendSolventNames2UI(String pkg) {
		// UI program only: names and type strings raised as event 296.
		logger.debug("handleSendSolventNames2UI");
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("handleSendSolventNames2UI error");
					}
					String names = pkgParas[1];
					String type = pkgParas[2];
					logger.debug("names:" + names);

					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(296, 296,
								names, type);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle SendSolventNames2UI error");
		}
	}

	private void handleSendSolventInfoUI(String pkg) {
		// UI program only: field 1 raised as event 312.
		logger.debug("handleSendSolventInfoUI");
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("handleSendSolventInfoUI error");
					}

					if (httpParseThread != null) {
						httpParseThread
								.notifyHttpDataListeners(312, 312,
										pkgParas[1], null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle SendSolventInfoUI error");
		}
	}

	private void handleSetLockType(String pkg) {
		// Both roles handle this tag: the UI program raises the lock type from field 1 as event
		// 297, the control side passes it to setLockType on the lock service.
		logger.debug("handleSetLockType");
		try {
			if (isUIProg) {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleSetZ0Direction2UI error");
				}
				String ret = pkgParas[1];
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(297, 297, ret, null);
				}
			} else {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleSetLockType error");
				}
				String lockType = pkgParas[1];
				ServiceReference<?> lockRef = httpParseThread.getContext()
						.getServiceReference(ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread
						.getContext().getService(lockRef);
				if (lockService != null) {
					if (!lockService.setLockType(lockType)) {
						logger.error("failed to handleSetLockType command");
					}

					httpParseThread.getContext().ungetService(lockRef);
				} else {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
				}
			}
		} catch (Exception e) {
			logger.error("handle handleSetLockType error");
		}
	}

	private void handleGetLockType(String pkg) {
		// The UI program raises field 1 as event 304; the control side asks the lock service with
		// getEMCLockType and reads no field.
		logger.debug("handleGetLockType");
		try {

			if (isUIProg) {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleGetLockType2UI error");
				}

				String ret = pkgParas[1];

				if (httpParseThread != null) {
					httpParseThread
							.notifyHttpDataListeners(304, 304, ret, null);
				}
			} else {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleGetLockType error");
				}
				ServiceReference<?> lockRef = httpParseThread.getContext()
						.getServiceReference(ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread
						.getContext().getService(lockRef);
				if (lockService != null) {
					if (!lockService.getEMCLockType()) {
						logger.error("failed to handleGetLockType command");
					}
					httpParseThread.getContext().ungetService(lockRef);
				} else {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
				}
			}
		} catch (Exception e) {
			logger.error("handle handleGetLockType error");
		}
	}

	private void handleControlDigitalLockParam(String pkg) {
		// Field 1 is a command and field 2 its value; the UI program raises them as event 307 and
		// the control side passes them to controlDigitalLockParam.
		logger.debug("handleControlDigitalLockParam");

		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleGetDigitalLockParam2UI error");
			}

			String cmd = pkgParas[1];
			if (isUIProg) {
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(307, 307, cmd, pkgParas[2]);
				}
			} else {
				ServiceReference lockRef = httpParseThread.getContext().getServiceReference(
						ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread.getContext().getService(lockRef);
				if (null != lockService) {
					if (!lockService.controlDigitalLockParam(cmd, pkgParas[2])) {
						logger.error("failed to handleGetDigitalLockParam command");
					}

					httpParseThread.getContext().ungetService(lockRef);
				} else {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
					return;
				}
			}

		} catch (Exception e) {
			logger.error("handle handleGetDigitalLockParam error");
		}
	}
	
	private void handleUpdateSolvents(String pkg) {
		// Control side only: type, name and file from fields 1 to 3 go as a list with event 320. A
		// wrong field count is printed but processing goes on.
		if (!isUIProg) {
			String[] pkgParams = pkg.split("\\|");
			if (pkgParams.length != 4) {
				System.out.println("package length is not 4");
			}

			List<String> solventDatas = new ArrayList<String>();
			solventDatas.add(pkgParams[1]);// type
			solventDatas.add(pkgParams[2]);// name
			solventDatas.add(pkgParams[3]);// file
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(320, 320, solventDatas, null);
			}
		}

	}

	private void handelControlPlate2Slot(String pkg) {
		// The UI program raises the slot string as event 322; the control side parses it as an int
		// and sends it to the console.
		logger.debug("handelControlPlate2Slot");

		if (isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
			logger.error("handelControlPlate2Slot error");
			}
			String slotNum = pkgParas[1];
			System.out.println("slotNum" + slotNum);
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(322, 322, slotNum, null);
			}
		} else {
			checkConsoleService();
			if (null != consoleService) {
				String[] pkgParas = pkg.split("\\|");
				try {
					int slotNum = Integer.parseInt(pkgParas[1]);
					logger.debug("controlPlate2Slot: " + slotNum);
					if (!consoleService.controlPlate2Slot(slotNum)) {
						logger.error("failed to send controlPlate2Slot package");
					}
				} catch (Exception e) {
					logger.error("failed to send controlPlate2Slot package");
				}
				// The console reference is released after the try, so it is returned whether or
				// not the slot parsed.
				httpParseThread.getContext().ungetService(consoleRef);
			}
		}
	}
	
	private void handelUpdateSystemStatus(String pkg) {
		// Runs on both sides: sets the system status number directly, which every later
		// checkOperation gate sees.
		logger.debug("handle update system status");

		try {
			String[] pkgParas = pkg.split("\\|");

			int statusNo = Integer.parseInt(pkgParas[1]);
			logger.debug("change system status to : " + statusNo);

			// notify system status listener to update system status
			
			SysStatus.getInstance().setSysStatus(statusNo);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to update system status!");
		}

	}

	private void handelUIStartSignal(String pkg) {
		// Runs on both sides: first the shim service sends the current shim values, then the lock
		// service sends the lock type. A missing shim service stops before the lock step.
		logger.debug("handle UI Statr Signal");

		try {

			ServiceReference shimRef = httpParseThread.getContext().getServiceReference(
					IShimControl.class.getName());
			if (shimRef == null) {
				logger.error("shimRef == null");
				return;
			}
			IShimControl shimService = (IShimControl) httpParseThread.getContext().getService(shimRef);
			if (null != shimService) {
				if (!shimService.sendCurrShimValues2UI()) {
					logger.error("failed to send shim control command");
				}
			} else {
				logger.error("shimService == null");
				httpParseThread.getContext().ungetService(shimRef);
				return;
			}

			httpParseThread.getContext().ungetService(shimRef);

			ServiceReference lockRef = httpParseThread.getContext().getServiceReference(
					ILockInterface.class.getName());
			if (lockRef == null) {
				logger.error("lockRef == null");
				return;
			}
			ILockInterface lockService = (ILockInterface) httpParseThread.getContext().getService(lockRef);
			if (null != lockService) {
				if (!lockService.setLockType2UI()) {
					logger.error("failed to send shim control command");
				}
			} else {
				logger.error("lockService == null");
				httpParseThread.getContext().ungetService(lockRef);
				return;
			}

			httpParseThread.getContext().ungetService(lockRef);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to handel UI Statr Signal!");
		}

	}

	private void handelSendHeProbeParam2Emc(String pkg) {
		// Control side only: probe length and He depth integers from fields 1 and 2 for
		// sendHeProbeParam2Emc.
		logger.debug("handelSendHeProbeParam2Emc");
		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handelSendHeProbeParam2Emc error");

			}
			int lenProbe = Integer.valueOf(pkgParas[1]);
			int deepHe = Integer.valueOf(pkgParas[2]);
			logger.debug("handelSendHeProbeParam2Emc, lenProbe:" + lenProbe + ", deepHe:" + deepHe);
			checkConsoleService();
			if (consoleService == null) {
				return;
			}
			if (!consoleService.sendHeProbeParam2Emc(lenProbe, deepHe)) {
				logger.error("failed to send he control command");
			}
			httpParseThread.getContext().ungetService(consoleRef);
		}
	}
	
	private void handleAskFIDDataFromExpCtrl(String pkg) {
		// Control side only: nmr path and submit time are given to getAndSyncedFid2UI on the
		// experiment manager.
		logger.info("handle ask fid from expctrl pkg:" + pkg);

		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleAskFIDDataFromExpCtrl error");
				return;
			}
			String nmrfilepath = pkgParas[1];
			String submitTime = pkgParas[2];
			
			ServiceReference expCtrlRef = httpParseThread.getContext().getServiceReference(
					IExpManageInterf.class.getName());
			if (expCtrlRef == null) {
				logger.error("expCtrlRef == null");
				return;
			}
			IExpManageInterf expManageService = (IExpManageInterf) httpParseThread.getContext()
					.getService(expCtrlRef);
			if (null == expManageService) {
				logger.error("expManageService == null == null");
				httpParseThread.getContext().ungetService(expCtrlRef);
				return;
			}
			if (!expManageService.getAndSyncedFid2UI(nmrfilepath, submitTime)) {
				logger.error("Failed to get and send fid to UI!");
			}
			httpParseThread.getContext().ungetService(expCtrlRef);

		}
	}
	
	private void handleSyncFIDFailed2UI(String pkg) {
		// UI program only: nmr path raised as event 326.
		logger.info("handle Sync FID Failed 2 UI!");

		if (isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleSyncFIDFailed2UI error");
				return;
			}
			String nmrfilepath = pkgParas[1];

			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(326, 326, nmrfilepath, null);
			}
		}
	}
	
	private void handleSendCtrlComponentModel2UI(String pkg) {
		// UI program only: exactly four fields, the three values raised as an array with event
		// 336.
		logger.info("handle Send Ctrl Component Mode 2 UI!");

		if (isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 4) {
				logger.error("Component Model length is not 4");
				return;
			}

			String[] componentModel = new String[3];
			componentModel[0] = pkgParas[1];
			componentModel[1] = pkgParas[2];
			componentModel[2] = pkgParas[3];
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(336, 336, componentModel, null);
			}
		}
	}
	
	private void handleTempAdjust3508PID(String pkg) {
		// The UI program raises the integer status from field 1 as event 342; the control side
		// raises event 342 with no payload and reads no field.
		logger.info("handleTempAdjust3508PID");
		
		if (isUIProg) {
			try {
				String[] pkgParas = pkg.split("\\|");
				int status = Integer.valueOf(pkgParas[1]);
				logger.debug("handleTempSet3508PID channelNo:" + status);
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(342, 342, status, null);
				}
			} catch (Exception e) {
				logger.error("failed to parse or send handleTempAdjust3508PID");
			}
		} else {
			try {
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(342, 342, null, null);
				}
			} catch (Exception e) {
				logger.error("failed to parse or send handleTemp3508AdjStart");
			}
		}
	}
	
	private void handleTempGet3508PID(String pkg) {
		// Control side only: channel number from field 1 raised as event 343.
		logger.info("handleTempGet3508PID");
		if (isUIProg) {
			return;
		}
		try {
			String[] pkgParas = pkg.split("\\|");
			int channelNo = Integer.valueOf(pkgParas[1]);
			logger.debug("handleTempSet3508PID channelNo:" + channelNo);
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(343, 343, channelNo, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleTempGet3508PID");
		}
	}
	
	private void handleTempSet3508PID(String pkg) {
		logger.info("handleTempSet3508PID");
		
		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 5) {
				logger.error("Component Model length is not 5");
				return;
			}

			int[] pidValue = new int[4];
			pidValue[0] = Integer.parseInt(pkgParas[1]);
			pidValue[1] = Integer.parseInt(pkgParas[2]);
			pidValue[2] = Integer.parseInt(pkgParas[3]);
			pidValue[3] = Integer.parseInt(pkgParas[4]);

			logger.debug("handleTempSet3508PID channel:" + pidValue[0] +
					", p:" + pidValue[1] + ", i:" + pidValue[2] + ", d:" + pidValue[3]);
			if (!isUIProg) {
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(344, 344, pidValue, null);
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleTempSet3508PID");
		}
	}
	
	private void handleTempSend3508PID2UI(String pkg) {
		// Same parsing as handleTempSet3508PID; raised as event 344 in the UI program instead.
		logger.info("handleTempSend508PID2UI");

		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 5) {
				logger.error("Component Model length is not 5");
				return;
			}

			int[] pidValue = new int[4];
			pidValue[0] = Integer.parseInt(pkgParas[1]);
			pidValue[1] = Integer.parseInt(pkgParas[2]);
			pidValue[2] = Integer.parseInt(pkgParas[3]);
			pidValue[3] = Integer.parseInt(pkgParas[4]);

			logger.debug("handleTempSet3508PID channel:" + pidValue[0] +
					", p:" + pidValue[1] + ", i:" + pidValue[2] + ", d:" + pidValue[3]);
			if (isUIProg) {
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(344, 344, pidValue, null);
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleTempSend3508PID2UI");
		}
	}
	
	private void handleTempSet3508Status(String pkg) {
		// Exactly two fields; the status integer is raised as event 345 on the control side.
		logger.info("handleTempSet3508Status");
		
		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 2) {
				logger.error("Component Model length is not 2");
				return;
			}

			int status = Integer.parseInt(pkgParas[1]);
			logger.debug("handleTempSet3508Status mode:" + status);
			if (!isUIProg) {
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(345, 345, status, null);
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleTempSet3508Status");
		}
	}

	private void handleLockSolventDigitalParams(String pkg) {
		// Control side only: the whole split array, tag included, is passed to
		// setSolventDigitalParam.
		logger.info("handleLockSolventDigitalParams");
		try {
			String[] pkgParas = pkg.split("\\|");
			logger.debug("handleLockSolventDigitalParams");
			
			if (isUIProg) {
				return;
			} else {
				ServiceReference lockRef = httpParseThread.getContext().getServiceReference(
						ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread.getContext().getService(lockRef);
				if (null != lockService) {
					if (!lockService.setSolventDigitalParam(pkgParas)) {
						logger.error("failed to send lock control command");
					}
					httpParseThread.getContext().ungetService(lockRef);
				} else {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
					return;
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleLockSolventDigitalParams");
		}
	}
	
	private void handleStartGradAutoCal(String pkg) {
		// Integer interval from field 1 raised as event 357 on both sides.
		logger.info("handleStartGradAutoCal");

		try {
			String[] pkgParas = pkg.split("\\|");
			int interval = Integer.valueOf(pkgParas[1]);
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(357, 357, interval, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleStartGradAutoCal");
		}
	}

	private void handleStopGradAutoCal(String pkg) {
		// Event 358 with no payload on both sides.
		logger.info("handleStopGradAutoCal");

		try {
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(358, 358, null, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleStopGradAutoCal");
		}
	}
	
	private void handleStartGradManualCal(String pkg) {
		// Flag and timeout raised as event 359 on both sides.
		logger.info("handleStartGradManualCal");

		try {
			String[] pkgParas = pkg.split("\\|");
			boolean needCal = Boolean.valueOf(pkgParas[1]);
			int timeout = Integer.valueOf(pkgParas[2]);
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(359, 359, needCal, timeout);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleStartGradManualCal");
		}
	}

	private void handleGradStaticCurrent2UI(String pkg) {
		// UI program only: three string values from fields 1 to 3 raised as an array with event
		// 361.
		logger.info("handleGradStaticCurrent2UI");

		try {
			String[] pkgParas = pkg.split("\\|");

			if (isUIProg) {
				String[] valueArray = new String[3];
				valueArray[0] = pkgParas[1];
				valueArray[1] = pkgParas[2];
				valueArray[2] = pkgParas[3];
				if (null != httpParseThread) {
					httpParseThread.notifyHttpDataListeners(361, 361, valueArray, null);
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleGradStaticCurrent2UI");
		}
	}

	private void handleGradStaticCurrentCalOver(String pkg) {
		// Event 360 with no payload on both sides.
		logger.info("handleGradStaticCurrentCalOver");

		try {
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(360, 360, null, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleGradStaticCurrentCalOver");
		}
	}
	
	private void handleCopyFieldMap2Target(String pkg) {
		// Runs on both sides: source and target solvents from fields 1 and 2 go to
		// copyFieldMap2Tart on the 1D gradient shim service.
		logger.info("handleCopyFieldMap2Target");
		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleCopyFieldMap2Target error");
			}
			String solvent = pkgParas[1];
			String targetSolvent = pkgParas[2];

			ServiceReference gshimRef = httpParseThread.getContext().getServiceReference(
					IGradShim1DInterface.class.getName());
			if (gshimRef == null) {
				logger.error("gshimRef == null");
				return;
			}
			IGradShim1DInterface gshimService = (IGradShim1DInterface) httpParseThread.getContext().getService(
					gshimRef);
			if (null != gshimService) {
				if (!gshimService.copyFieldMap2Tart(solvent, targetSolvent)) {
					logger.error("failed to handleCopyFieldMap2Target command");
				}
			} else {
				logger.error("gshimService == null");
				httpParseThread.getContext().ungetService(gshimRef);
				return;
			}
			httpParseThread.getContext().ungetService(gshimRef);
		} catch (Exception e) {
			logger.error("Failed to parse or handleCopyFieldMap2Target.");
		}
	}
	
	private void handleShimStaticCurrentCalStart(String pkg) {
		// Timeout integer from field 1 raised as event 362 on both sides.
		logger.info("handleShimStaticCurrentCalStart");

		try {
			String[] pkgParas = pkg.split("\\|");

			int timeout = Integer.valueOf(pkgParas[1]);
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(362, 362, timeout, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleShimStaticCurrentCalStart");
		}
	}
	
	private void handleShimSetCalCoeffParams(String pkg) { 
		// Event 363 with no payload; the package content is not read.
		logger.info("handleShimSetCalCoeffParams");

		try {
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(363, 363, null, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleShimSetCalCoeffParams");
		}
	}
	
	private void handleShimReadCalCoeffParams(String pkg) {
		// Event 364 with no payload; the package content is not read.
		logger.info("handleShimSetCalCoeffParams");
		
		try {
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(364, 364, null, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleShimSetCalCoeffParams");
		}
	}
	
	private void handleSTMMagicalResult(String pkg) {
		// Nucleus and status strings raised as event 370 on both sides.
		logger.info("handleSTMMagicalResult");
		
		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleCopyFieldMap2Target error");
			}
			String nucleus = pkgParas[1];
			String status = pkgParas[2];
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(370, 370, nucleus, status);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleShimSetCalCoeffParams");
		}
	}

	private void handleStopSTMMagicalExp(String pkg) {
		// Control side only: asks the experiment manager to stop with stopExp(117).
		if (!isUIProg) {
			logger.debug("handleStopSTMMagicalExp");
			ServiceReference expCtrlRef = httpParseThread.getContext().getServiceReference(
					IExpManageInterf.class.getName());
			if (expCtrlRef == null) {
				logger.error("expCtrlRef == null");
				return;
			}
			IExpManageInterf stopSmartService = (IExpManageInterf) httpParseThread.getContext().getService(
					expCtrlRef);
			if (stopSmartService == null) {
				logger.error("stopSTMExpService == null");
				httpParseThread.getContext().ungetService(expCtrlRef);
				return;
			}

			if (!stopSmartService.stopExp(117)) {
				logger.error(" stop stm magical failed");
			}
			httpParseThread.getContext().ungetService(expCtrlRef);
		}
	}
	
	private void handleSendExpMonitorData2UI(String pkg) {
		// UI program only: fields 1 and 2 form a file info array and field 3 is XML content,
		// raised together as event 373.
		logger.info("handleSendExpMonitorData2UI");
		
		if (isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.length != 4) {
				logger.error("handleSendExpMonitorData2UI error");
			}
			String[] fileInfor = new String[2];
			fileInfor[0] = pkgParas[1];
			fileInfor[1] = pkgParas[2];
			String xmlContent = pkgParas[3];
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(373, 373, fileInfor, xmlContent);
			}
		}
	}
}
