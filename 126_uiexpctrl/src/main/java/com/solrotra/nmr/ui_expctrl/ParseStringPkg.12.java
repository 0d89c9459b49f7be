package com.solrotra.nmr.ui_expctrl;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim1DInterface;
import com.solrotra.nmr.consolecomm.interfaces.ILockInterface;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that parse incoming command packages and dispatch them to the UI
 * or to the console services, depending on the program mode.
 */
public class ParseStringPkg {
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	HttpPkgParseThread httpParseThread = null;
	
	/**
	 * Selects the branch taken by handlers that act differently in the UI program and in the
	 * console program.
	 */
	boolean isUIProg = true;
	
	/**
	 * Console reference released after use by handelControlPlate2Slot.
	 */
	private ServiceReference consoleRef = null;
	IConsoleInterf consoleService = null;

	private void handleControlDigitalLockParam(String pkg) {
		logger.debug("handleControlDigitalLockParam");

		try {
			// split takes a regex, so the pipe is escaped. Field 0 is the command and parameters
			// start at index 1. Trailing empty fields are dropped, so "C|x|" yields only two
			// entries.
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
				// Console mode needs httpParseThread to be set, because this lookup dereferences
				// it without a check.
				ServiceReference lockRef = httpParseThread.getContext().getServiceReference(
						ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread.getContext().getService(lockRef);
				if (null != lockService) {
					if (!lockService.controlDigtialLockParam(cmd, pkgParas[2])) {
						logger.error("failed to handleGetDigitalLockParam command");
					}

					// Every getService is paired with one ungetService on each path past a
					// non-null reference, including when the service came back null.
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
	
	/**
	 * Console mode only. This method has no try, so a package with fewer than 4 fields throws out
	 * of the handler.
	 */
	private void handleUpdateSolvents(String pkg) {
		if (!isUIProg) {
			String[] pkgParams = pkg.split("\\|");
			if (pkgParams.length != 4) {
				System.out.println("package length is not 4");
			}

			// List order is type, name, file, taken from fields 1 to 3.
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
			// consoleService is used only when it is non-null after checkConsoleService().
			checkConsoleService();
			if (null != consoleService) {
				String[] pkgParas = pkg.split("\\|");
				try {
					// The console side needs an integer slot, while the UI branch forwards the raw
					// string. A bad number is caught and logged, and the reference below is still
					// released.
					int slotNum = Integer.parseInt(pkgParas[1]);
					logger.debug("controlPlate2Slot: " + slotNum);
					if (!consoleService.controlPlate2Slot(slotNum)) {
						logger.error("failed to send controlPlate2Slot package");
					}
				} catch (Exception e) {
					logger.error("failed to send controlPlate2Slot package");
				}
				// Runs after the try, so the console reference is released whether or not the send
				// succeeded.
				httpParseThread.getContext().ungetService(consoleRef);
			}
		}
	}
	
	private void handelUpdateSystemStatus(String pkg) {
		logger.debug("handle update system status");

		try {
			String[] pkgParas = pkg.split("\\|");

			// A non-numeric status throws here, and the catch leaves the system status unchanged.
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
		logger.debug("handle UI Statr Signal");

		try {

			// Order matters: shim values are sent first, then the lock type.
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

			// The shim reference is released before the lock lookup starts. If the shim service is
			// missing, the method returns here and the lock step never runs.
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

	/**
	 * Console mode only. There is no try here, so a missing or non-numeric field throws to the
	 * caller.
	 */
	private void handelSendHeProbeParam2Emc(String pkg) {
		logger.debug("handelSendHeProbeParam2Emc");
		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handelSendHeProbeParam2Emc error");

			}
			int lenProbe = Integer.valueOf(pkgParas[1]);
			int deepHe = Integer.valueOf(pkgParas[2]);
			logger.debug("handelSendHeProbeParam2Emc, lenProbe:" + lenProbe + ", deepHe:" + deepHe);
			if (!consoleService.sendHeProbeParam2Emc(lenProbe, deepHe)) {
				logger.error("failed to send he control command");
			}
		}
	}
	
	private void handleAskFIDDataFromExpCtrl(String pkg) {
		logger.info("handle ask fid from expctrl pkg:" + pkg);

		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleAskFIDDataFromExpCtrl error");
				return;
			}
			// Needs at least three fields: the file path at index 1 and the submit time at index
			// 2.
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
			// The FID is fetched and pushed to the UI by the experiment service; this handler only
			// reports failure.
			if (!expManageService.getAndSyncedFid2UI(nmrfilepath, submitTime)) {
				logger.error("Failed to get and send fid to UI!");
			}
			httpParseThread.getContext().ungetService(expCtrlRef);

		}
	}
	
	private void handleSyncFIDFailed2UI(String pkg) {
		logger.info("handle Sync FID Failed 2 UI!");

		// UI mode only; only the file path at index 1 is forwarded.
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
		logger.info("handle Send Ctrl Component Mode 2 UI!");

		if (isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			// The length must be exactly 4, and split drops trailing empties, so "C|a|b|" arrives
			// as 3 entries and is rejected.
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
		logger.info("handleTempAdjust3508PID");
		
		if (isUIProg) {
			try {
				String[] pkgParas = pkg.split("\\|");
				// The UI side parses a status. The console branch below ignores the package and
				// notifies with null.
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
		logger.info("handleTempGet3508PID");
		// Console mode only; the UI program ignores this package.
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
			// Exactly 5 fields: "C|1|10|20|30" gives pidValue {1, 10, 20, 30}, that is channel, p,
			// i, d. Parsing runs in both modes, so a malformed package is logged even where
			// nothing is sent.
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
			// Only the console side forwards this. The UI side receives the same array layout
			// under 344 through handleTempSend3508PID2UI.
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
			// Mirrors handleTempSet3508PID with the opposite mode check. Both use code 344 with
			// the same [channel, p, i, d] layout.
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
		logger.info("handleTempSet3508Status");
		
		try {
			String[] pkgParas = pkg.split("\\|");
			// Exactly two fields: the command and an integer mode.
			if (pkgParas.length != 2) {
				logger.error("Component Model length is not 2");
				return;
			}

			int status = Integer.parseInt(pkgParas[1]);
			logger.debug("handleTempSet3508Status mode:" + status);
			// Only the console side forwards the status.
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
					// The whole split array goes to the service, command field 0 included.
					if (!lockService.setSolventDigtialParam(pkgParas)) {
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
		logger.info("handleStartGradAutoCal");

		try {
			String[] pkgParas = pkg.split("\\|");
			// The interval is the only parameter, and it must be an integer.
			int interval = Integer.valueOf(pkgParas[1]);
			if (null != httpParseThread) {
				httpParseThread.notifyHttpDataListeners(357, 357, interval, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send handleStartGradAutoCal");
		}
	}

	private void handleStopGradAutoCal(String pkg) {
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
		logger.info("handleStartGradManualCal");

		try {
			String[] pkgParas = pkg.split("\\|");
			// Boolean.valueOf never throws: only "true", ignoring case, gives true, and any other
			// text gives false. A bad timeout throws and is logged.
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
		logger.info("handleGradStaticCurrent2UI");

		try {
			String[] pkgParas = pkg.split("\\|");

			if (isUIProg) {
				// Forwards fields 1 to 3 unparsed. Fewer fields throw and are caught below.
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
		logger.info("handleCopyFieldMap2Target");
		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleCopyFieldMap2Target error");
			}
			// Source solvent at index 1, target at index 2.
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
		logger.info("handleSTMMagicalResult");
		
		try {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.equals("")) {
				logger.error("handleCopyFieldMap2Target error");
			}
			// Nucleus and status are passed on as strings, unparsed.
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
		// The package content is not read; only the mode decides whether the stop is issued.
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
		logger.info("handleSendExpMonitorData2UI");
		
		if (isUIProg) {
			// Field 3 is taken whole as the XML content, so that content must not contain '|', or
			// it would be cut at that character.
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas == null || pkgParas.length != 4) {
				logger.error("handleSendExpMonitorData2UI error");
			}
			// fileInfor holds fields 1 and 2, and the XML text goes as the second listener
			// argument.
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
