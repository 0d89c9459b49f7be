package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim3DInterface;
import com.solrotra.nmr.consolecomm.interfaces.IHardwareTest;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.params.PowerCalExpParam;
import com.solrotra.nmr.consolecomm.params.PowerCalParam;
import com.solrotra.nmr.consolecomm.params.STMCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_expctrl.language.Messages;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Parses pipe-delimited request packages and forwards them to hardware,
 * tuning and gradient shim services.
 */
public class ParseStringPkg {
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);

	/**
	 * Supplies the bundle context for service lookups and the listener notifications. Handlers
	 * dereference it, so it must be set before any package is handled.
	 */
	HttpPkgParseThread httpParseThread = null;
	
	private void handlPcalExpPkg(String pkg) {
		// String.split drops trailing empty fields, so a package ending in an empty field fails
		// the length check.
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 7) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		PowerCalExpParam pcalExpParams = new PowerCalExpParam();
		int expMode = 0;
		try {
			// A non-numeric mode or count throws and is caught below. The package is then dropped
			// without calling the service.
			expMode = Integer.parseInt(pkgParas[1]);
			int size = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];
			
			pcalExpParams.expMode = expMode;
			pcalExpParams.nmrFilePath = nmrFilePath;
			pcalExpParams.inFilePath = inFilePath;
			pcalExpParams.isExecuteScript = Boolean.parseBoolean(isExecuteScript);
			// The status rejection goes to UILog with localized text. Every other failure here
			// reaches only the logger.
			if(!SysStatus.getInstance().checkOperation(
					118, expMode)) {
				UILog.error(NLS
						.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
								.getInstance().getCurrStatusName(), SysStatus
								.getInstance().getOperationName(118)));
				return;
			}
			
			// Fields 0 to 5 are the header and each field from index 6 is one calibration record,
			// so the count in field 2 must equal length minus 6. With the length fixed at 7 above,
			// only a count of 1 passes.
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

	private void handlgetPcalDataPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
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

	private void handlsavePcalDataPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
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
	
	private void handlsendPcalData2UIPkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
		// The XML content is a single field, so any '|' inside it yields more than 3 fields and
		// the package is dropped.
		if(pkgParas.length != 3) {
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		
		String nuc = pkgParas[1];
		String xmlContent = pkgParas[2];
		
		httpParseThread.notifyHttpDataListeners(372,
				372, nuc, xmlContent);
	}
	
	
	/**
	 * Same header layout as power calibration: exactly 7 fields, with each field from index 6 one
	 * STM calibration record.
	 */
	private void handleAutoTuneCalibratePkg(String pkg) {
		String[] pkgParas = pkg.split("\\|");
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
		
		if(!tuneService.STMCalibrate(stmCalExpParams, expMode)) {
			logger.error("failed to send auto tune control command");
		}
		
		httpParseThread.getContext().ungetService(tuneRef);
	}
	
	/**
	 * Here the header length is only a lower bound. The exact field count is checked against
	 * stmSize after the status check. With expMode 1, every failure path notifies listeners with
	 * 153, so a mode-1 request always reports its failure.
	 */
	private void handleAutoTunePkg(String pkg) {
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

			stmExpInfoParam.expMode = expMode;
			stmExpInfoParam.nmrFilePath = nmrFilePath;
			stmExpInfoParam.inFilePath = inFilePath;
			stmExpInfoParam.isExecuteScript = Boolean.parseBoolean(isExecuteScript);


			if(!SysStatus.getInstance().checkOperation(
					8, expMode)) {
				UILog.error(NLS
						.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
								.getInstance().getCurrStatusName(), SysStatus
								.getInstance().getOperationName(8)));
				if(expMode == 1 && httpParseThread != null){
					httpParseThread.notifyHttpDataListeners(153, 153,
							null, null);
				}
				return;
			}
				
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
		
		if(!tuneService.controlAutoTune(stmExpInfoParam, expMode)) {
			if(expMode == 1 && httpParseThread != null){
				httpParseThread.notifyHttpDataListeners(153, 153,
						null, null);
			}
			logger.error("failed to send auto tune control command");
		}
		
		httpParseThread.getContext().ungetService(tuneRef);
	}
	
	/**
	 * Same layout and checks as handleAutoTunePkg, but with operation 116, expType 25 and
	 * controlMagical, and with no failure notice to listeners.
	 */
	private void handleMagicalPkg(String pkg) {
		logger.debug("handleMagicalPkg " + pkg);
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
			
			// expType is fixed at 25 whatever the package holds.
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
		
		if(!tuneService.controlMagical(stmExpInfoParam, expMode)) {
			logger.error("failed to send auto tune control command");
		}
		
		httpParseThread.getContext().ungetService(tuneRef);
	}
	
	/**
	 * Layout: field 1 is "mode*tuneBefore*tuneAfter*autoLock", field 2 the grad shim segment, and
	 * from field 3 one segment per true flag, in the order tune-before, tune-after, auto lock.
	 * Inner segments use '*' in place of '|' so the outer split leaves each one whole.
	 */
	private void handleGradShim3DPkg(String pkg) {
		logger.debug("handleStartGradShim3dPkg " + pkg);
		
		String[] pkgParas = pkg.split("\\|");
		try {
			
			if(pkgParas.length < 3) {
				logger.error("the length of gradshim3d pkg can not be less than 3");
				return;
			}
			
			// Boolean.parseBoolean yields false for any text but "true" in any case, so a
			// misspelled flag counts as false and needs no segment.
			String[] shimFlags = pkgParas[1].split("\\*");
			if(shimFlags.length != 4) {
				logger.error("the length of gradshim3d flags can not be less than 4");
				return;
			}
			
			int mode = Integer.parseInt(shimFlags[0]);
			boolean needTuneBefore = Boolean.parseBoolean(shimFlags[1]);
			boolean needTuneAfter = Boolean.parseBoolean(shimFlags[2]);
			boolean needAutoLock = Boolean.parseBoolean(shimFlags[3]);
			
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
			// Each true flag needs one more field after index 2, so with all three true the
			// package needs at least 6 fields.
			if(pkgParas.length < (truenum + 3)) {
				logger.error("the length of gradshim3d pkg can not be less than "
							 + (truenum + 3));
				return;
			}
			//if use simulator do not check current operation
			if(!GlobalConf.getInstance().useMoc()){
				if(!SysStatus.getInstance().checkOperation(
						109, mode)) {
					UILog.error(NLS
							.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus, SysStatus
									.getInstance().getCurrStatusName(), SysStatus
									.getInstance().getOperationName(109)));
					return;
				}
			}
		
			// i walks the optional segments from index 3. The grad shim segment at index 2 still
			// runs after the tune-before segment, so execution order differs from field order.
			int i = 3;
			if(needTuneBefore) {
				String tuneBeforePkg = pkgParas[i];
				if(!tuneBeforePkg.startsWith("searchshim")) {
					logger.error("invalid search shim package segment " + tuneBeforePkg);
					return;
				}
				
				// Restores the inner '|' separators so the segment splits like a standalone
				// package.
				tuneBeforePkg = tuneBeforePkg.replace("*", "|");
				if(!handleSearchShimPkg(tuneBeforePkg)) {
					logger.error("failed to handle search shim package");
					return;
				}
				i++;
			}
			
			// From here on, a failed step cancels all experiments. A failed tune-before step or
			// auto lock step returns without cancelling.
			String gradShimPkg = pkgParas[2];
			if(!gradShimPkg.startsWith("makegradmap3dandshim")) {
				logger.error("invalid gradient shim 3d package segment " + gradShimPkg);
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
			
			// Without auto lock the request ends after the grad shim and tune-after steps.
			if(!needAutoLock) {
				return;
			}
			
			String autoLockPkg = pkgParas[i];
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
	 * Returns false only when an extra parameter lacks '=' or the service cannot be obtained.
	 */
	private boolean handleMakeMapAndShim3DPkg(String gradShimPkg) {
		// Fields 1 to 14 are fixed; every field from index 15 on is a "key=value" shim parameter.
		String [] pkgParas = gradShimPkg.split("\\|");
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
						
			int nx = Integer.valueOf(strNx);
			int ny = Integer.valueOf(strNy);
			
			Map<String, String> gshimparas = new HashMap<String, String>();
			for(int i = 0; i < (pkgParas.length - 15); i++) {
				logger.info(pkgParas[i + 15]);
				// Limit 2 keeps any further '=' inside the value. A later duplicate key replaces
				// the earlier one.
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
			
			// A rejected start is only logged. The method still returns true, so the caller goes
			// on to the following steps.
			if(!service.startMakeGrad3DMapAndShim(isOptimize, showMap, needMake, useTheoryFieldMap,
					mapPath, gshimparas, nuclear, nx, ny, nmrFilePath, inFilePath, channels, mode, solvent,isOptConvcompensate)) {
				logger.error("failed to send gradshim3d control command");
			}
			
			httpParseThread.getContext().ungetService(gradShim3DRef);
			return true;
		} catch (Exception e) {
			logger.error("failed to send gradshim3d control command");
		}
		return true;
	}
	
	private void handleStopGradMap3DAndShim(String pkg) {
		try {
			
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

}
