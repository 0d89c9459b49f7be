/*
 * Tracks the instrument's system status as one shared integer code and decides whether status
 * changes and numbered operations are allowed. getCurrStatus keeps three states locally and asks
 * the experiment-management OSGi service for all others. setSysStatus checks a change with
 * checkStatusTransfer before storing it. checkOperation combines the current status, the service's
 * dequeue status and a caller-supplied mode to permit or refuse an operation. The name lookups
 * turn codes into log and display text, and sendCurrStatus pushes the current status through the
 * experiment-control service.
 */
package com.solrotra.nmr.consolecomm.status;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.language.Messages;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class SysStatus {
	private static Logger logger = LoggerFactory.getLogger(SysStatus.class);
	/**
	 * Status codes are not contiguous: 3 and 5 are unassigned, and getStatusNameByNo names any
	 * unlisted number as undefined.
	 */
	public static final int unconnected = 0;
	public static final int idle = 1;
	public static final int handtuning = 2;
	public static final int autotuning = 4;
	public static final int autolocking = 6;
	public static final int gradmaping1D = 7;
	public static final int gradshim1D = 8;
	public static final int gradmaping3D = 9;
	public static final int gradshim3D = 10;
	public static final int searchshim = 11;
	public static final int acquiring = 12;
	public static final int autogain = 13;
	public static final int autosample = 14;
	public static final int autoz0 = 15;
	public static final int cycleacquiring = 16;
	public static final int tempctrl = 17;
	public static final int spinctrl = 18;
	public static final int mapping = 19;
	public static final int loadingsample = 20;
	public static final int stmcal = 21;
	public static final int gradcal = 22;
	public static final int shimcal = 23;
	public static final int stmmagical = 24;
	public static final int powercal = 25;
	/**
	 * Starts as unconnected. It is the answer only while it holds unconnected, handtuning or
	 * loadingsample; in any other state the service's value is returned, so this field can lag
	 * behind the real status.
	 */
	private int currStatus = unconnected;
	private static SysStatus sysStatus = null;
	private SysStatus() {};
	/**
	 * Lazily creates the single instance; the synchronized method keeps two first callers from
	 * building separate objects.
	 */
	public static synchronized SysStatus getInstance() {
		if (sysStatus == null)
		{
			sysStatus = new SysStatus();
		}
		return sysStatus;
	}
	public String getCurrStatusName() {
		return getStatusNameByNo(getCurrStatus());
	}	
	public int getCurrStatus() {
		// These three states are held only on this side, so no service call is made for them;
		// every other state is read live from the experiment service.
		if (currStatus == unconnected || 
			currStatus == handtuning ||
			currStatus == loadingsample) {
			logger.debug("current status is " + getStatusNameByNo(currStatus));
			return currStatus;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpManageInterf.class.getName());
		// With no service available, the last locally stored status is returned, so callers still
		// get a value rather than an error.
		if (ref == null) {
			logger.error("IExpManageInterf ref == null");
			return currStatus;
		}
		IExpManageInterf service = (IExpManageInterf)Activator.getOsgiContext().getService(ref);
		if (service == null) {
			logger.error("IExpManageInterf service is null");
			return currStatus;
		}
		int status = service.getCurrExpStatus();
		// The service is released right after its one value is read, and that value is returned
		// without being written back to currStatus.
		Activator.getOsgiContext().ungetService(ref);
		logger.debug("current status is " + getStatusNameByNo(status));
		return status;
	}	
	/**
	 * Synchronized on the instance so two callers cannot both pass the check and overwrite each
	 * other. The check uses getCurrStatus, so it may compare against the live service status
	 * rather than the field. For example, live acquiring (12) to handtuning (2) falls to the
	 * default rule and is refused, while acquiring to idle is accepted.
	 */
	public synchronized boolean setSysStatus(int targetStatus) {
		int currStatus = getCurrStatus();
		if (!checkStatusTransfer(currStatus, targetStatus)) {
			logger.error("failed to set system status " + getStatusNameByNo(targetStatus) + " from " + 
						 getStatusNameByNo(currStatus));
			return false;
		}
		// The local variable shadows the field, so this. is needed to store the new status.
		this.currStatus = targetStatus;
		return true;
	}
	/**
	 * Transition rules: idle may move anywhere; unconnected only stays or goes to idle; handtuning
	 * and loadingsample may stay or go to idle or unconnected; every other state may only go to
	 * idle or unconnected, so moving, say, from autolocking to itself is refused.
	 */
	public boolean checkStatusTransfer(int srcStatus, int targetStatus) {
		switch(srcStatus) {
		case unconnected:
			if (targetStatus == srcStatus ||
				targetStatus == idle) {
				return true;
			} else {
				return false;
			}
		case idle:
			return true;
		case handtuning:
			if (targetStatus == srcStatus ||
				targetStatus == idle ||
				targetStatus == unconnected) {
				return true;
			} else {
				return false;
			}
		case loadingsample:	
			if (targetStatus == srcStatus ||
					targetStatus == idle ||
					targetStatus == unconnected) {
					return true;
				} else {
					return false;
				}
		default:
			if (targetStatus == idle ||
				targetStatus == unconnected) {
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Operation numbers match getOperationName. Mode is tested against 1 and 0, and the dequeue
	 * status from the service against 0, 1 and 2; the warnings below treat dequeue 2 or mode 1 as
	 * automation and dequeue 1 or mode 0 as normal. A missing service refuses every operation and
	 * also reports to the UI log.
	 */
	public boolean checkOperation(int operation, int mode) {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpManageInterf.class.getName());
		if (ref == null) {
			logger.error("IExpManageInterf ref == null");
			UILog.error(Messages.SysStatus_Fialed_Get_ExpService);
			return false;
		}
		IExpManageInterf service = (IExpManageInterf)Activator.getOsgiContext().getService(ref);
		if (service == null) {
			logger.error("IExpManageInterf service is null");
			UILog.error(Messages.SysStatus_Fialed_Get_ExpService);
			return false;
		}
		int dequeueStatus = service.getExpDequeueStatus();
		int currStatus = getCurrStatus();
		logger.debug("operation " + getInstance().getOperationName(operation) + " mode " + mode + " exp dequeue status is " + dequeueStatus + 
				" currStatus is " + getStatusNameByNo(currStatus));
		// Every branch releases the service before returning, and those that still need a service
		// answer release it only after the call.
		switch(operation) {
		case 0: // hi
		case 1: // bye
			if (currStatus == idle ||
				currStatus == unconnected) { //problematic, because unconnected is initial status
				Activator.getOsgiContext().ungetService(ref);
				return true;
			} else {
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
		case 2: // go
		case 3: // ga
		case 8: // autotune
		case 10: // autolock
		case 17: // autogain
			// Starting an experiment is refused outright while unconnected, hand tuning or
			// calibrating gradient or shim, whatever the mode.
			if (currStatus == unconnected ||
				currStatus == handtuning ||
				currStatus == gradcal ||
				currStatus == shimcal) {
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
			// In mode 1 only dequeue status 0 or 2 is accepted; in other modes the experiment
			// service itself decides through canSubmitNormalExps for this operation.
			if (mode == 1) {
				Activator.getOsgiContext().ungetService(ref);
				if (dequeueStatus == 0 ||
					dequeueStatus == 2)
				{
					return true;
				} else {
					return false;
				}
			} else {
				boolean canSubmit = service.canSubmitNormalExps(operation);
				Activator.getOsgiContext().ungetService(ref);
				return canSubmit;
			}
		case 4: // gs
			Activator.getOsgiContext().ungetService(ref);
			if (currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 5: // inject
		case 6: // eject
			if (currStatus == unconnected ||
				currStatus == handtuning ||
				currStatus == gradcal ||
				currStatus == shimcal) {
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
			if (mode == 1) {
				Activator.getOsgiContext().ungetService(ref);
				if (dequeueStatus == 0 ||
					dequeueStatus == 2)
				{
					return true;
				} else {
					return false;
				}
			} else {
				// Outside mode 1, inject and eject are accepted only from idle.
				boolean result = currStatus == idle ? true:false;
				Activator.getOsgiContext().ungetService(ref);
				return result;
			}
		case 7: // handtune
			Activator.getOsgiContext().ungetService(ref);					
			if (currStatus == idle ||
				currStatus == handtuning) {
				return true;
			} else {
				return false;
			}
		case 9: // handlock
			Activator.getOsgiContext().ungetService(ref);					
			if (currStatus == idle ||
				currStatus == autosample) {
				return true;
			} else {
				return false;
			}
		case 13: // makegradmap
		case 14: // gradshim
		case 16: // searchshim
			Activator.getOsgiContext().ungetService(ref);					
			// Dequeue status 2 refuses these shimming operations before the status is looked at.
			if (dequeueStatus == 2) {
				return false;
			}
			if (currStatus == searchshim ||
				currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 15: // smartshim
			Activator.getOsgiContext().ungetService(ref);					
			// Idle is accepted first, regardless of dequeue status or mode. Otherwise mode must
			// fit the dequeue status: with acquiring and dequeue 1, mode 0 gives true and mode 1
			// gives false; dequeue 0 accepts any mode.
			if (currStatus == idle) {
				return true;
			}
			if (currStatus == handtuning ||
				currStatus == gradcal ||
				currStatus == shimcal) {
				return false;
			}
			if (dequeueStatus == 2) {
				if (mode == 1) {
					return true;
				} else {
					return false;
				}
			} 
			else if (dequeueStatus == 1) {
				if (mode == 0) {
					return true;
				} else {
					return false;
				}
			} else if (dequeueStatus == 0) {
				return true;
			} else {
				return false;
			}
		case 19: // config instrument parameters
		case 20: // restart EMC
			Activator.getOsgiContext().ungetService(ref);					
			if (currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 100: // stop handtune
		case 101: // stop autotune
			Activator.getOsgiContext().ungetService(ref);						
			if (dequeueStatus == 2) {
				return false;
			}
			// Only stop handtune (100) also accepts handtuning; stop autotune needs autotuning or
			// idle.
			if (currStatus == autotuning ||
				(operation == 100 && currStatus == handtuning) ||
				currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 102: // stop autolock
			Activator.getOsgiContext().ungetService(ref);					
			if (dequeueStatus == 2) {
				return false;
			}
			if (currStatus == autolocking ||
				currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 103: // stop smartshim
			if (dequeueStatus == 2) {
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
			// Whether to stop smart shimming is left to the service, which is released only after
			// it answers.
			boolean isSmartShim = service.isSmartShim();
			Activator.getOsgiContext().ungetService(ref);
			return isSmartShim;
		case 104: // stop searchshim
			Activator.getOsgiContext().ungetService(ref);	
			if (dequeueStatus == 2) {
				logger.warn("Current experiment mode is automation.");
				return false;
			}
			if (currStatus == searchshim ||
				currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 105: // stop current acquisition
			Activator.getOsgiContext().ungetService(ref);
			if (dequeueStatus == 2) {
				logger.warn("Current experiment mode is automation.");
				return false;
			}
			if (mode == 1) {
				logger.warn("Current experiment mode is automation.");
				return false;
			}
			if (currStatus == acquiring ||
				currStatus == cycleacquiring ||
				currStatus == mapping ||
				currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 106: // stop all experiments
			Activator.getOsgiContext().ungetService(ref);
			if (dequeueStatus == 2) {
				logger.warn("Current experiment mode is automation.");
				return false;
			}
			if (mode == 1) {
				logger.warn("Current experiment mode is automation.");
				return false;
			}
			return true;
		case 107: // stop auto experiments
			Activator.getOsgiContext().ungetService(ref);
			if (dequeueStatus == 1) {
				logger.warn("Current experiment mode is normal.");
				return false;
			}
			if (mode == 0) {
				logger.warn("Current experiment mode is normal.");
				return false;
			}
			// After the mode checks, stopping automatic experiments is allowed in any status
			// except unconnected.
			if (currStatus != unconnected) {
				return true;
			} else {
				return false;
			}
		case 108:
			// Same pattern as 103, but the service is asked about 3D smart shimming.
			if (dequeueStatus == 2) {
				Activator.getOsgiContext().ungetService(ref);
				return false;
			}
			boolean isSmartShim3d = service.isSmartShim3d();
			Activator.getOsgiContext().ungetService(ref);
			return isSmartShim3d;
		case 109: // smartshim3d
			Activator.getOsgiContext().ungetService(ref);					
			if (currStatus == idle) {
				return true;
			}
			// Unlike smartshim, only handtuning is refused here; gradcal and shimcal fall through
			// to the dequeue and mode checks.
			if (currStatus == handtuning) {
				return false;
			}
			if (dequeueStatus == 2) {
				if (mode == 1) {
					return true;
				} else {
					return false;
				}
			} 
			else if (dequeueStatus == 1) {
				if (mode == 0) {
					return true;
				} else {
					return false;
				}
			} else if (dequeueStatus == 0) {
				return true;
			} else {
				return false;
			}
		case 110: // Calibrate STM
			Activator.getOsgiContext().ungetService(ref);					
			if (currStatus == idle) {
				return true;
			} else {
				return false;
			}
		case 112: // Calibrate gradient
		case 113: // Calibrate shim
			Activator.getOsgiContext().ungetService(ref);
			if (currStatus == handtuning) {
				return false;
			}
			// Refused only when both the status is not idle and dequeue status is not 0; for
			// example, acquiring with dequeue 0 is allowed, acquiring with dequeue 1 is not.
			if (currStatus != idle && 
				dequeueStatus != 0) {
				return false;
			} else {
				return true;
			}
		case 114:
			Activator.getOsgiContext().ungetService(ref);						
			// Like the calibrate checks above, but an ongoing gradient calibration is also
			// accepted and handtuning is not singled out.
			if (currStatus != idle && 
				dequeueStatus != 0 &&
				currStatus != gradcal) {
				return false;
			} else {
				return true;
			}
		case 115:
			Activator.getOsgiContext().ungetService(ref);						
			// Same as 114, with an ongoing shim calibration accepted instead.
			if (currStatus != idle && 
				dequeueStatus != 0 &&
				currStatus != shimcal) {
				return false;
			} else {
				return true;
			}
		case 116: // startmagical
			Activator.getOsgiContext().ungetService(ref);						
			if (currStatus == idle ||
				currStatus == stmmagical) {
				return true;
			} else {
				return false;
			}
		default:
			// Any operation not listed, such as 11, 12, 18 or 111, is allowed without checks.
			Activator.getOsgiContext().ungetService(ref);						
			return true;
		}
	}
	
	/**
	 * Maps a status code to its localized display text from Messages; any unknown number yields
	 * the undefined text.
	 */
	public String getStatusNameByNo(int status) {
		switch(status) {
		case idle:
			return Messages.SysStatus_idle;
		case unconnected:
			return Messages.SysStatus_unconnected;
		case gradmaping1D:
			return Messages.SysStatus_gmap1d;
		case gradshim1D:
			return Messages.SysStatus_gshim1d;
		case gradmaping3D:
			return Messages.SysStatus_gmap3d;
		case gradshim3D:
			return Messages.SysStatus_gshim3d;
		case handtuning:
			return Messages.SysStatus_tuning;
		case autotuning:
			return Messages.SysStatus_stm;
		case searchshim:
			return Messages.SysStatus_searchshim;
		case autogain:
			return Messages.SysStatus_autogain;
		case cycleacquiring:
			return Messages.SysStatus_cycleacquire;
		case acquiring:
			return Messages.SysStatus_acquisition;
		case autoz0:
			return Messages.SysStatus_autoz0;
		case autolocking:
			return Messages.SysStatus_autolock;
		case autosample:
			return Messages.SysStatus_autosample;
		case tempctrl:
			return Messages.SysStatus_temp_ctrl;
		case spinctrl:
			return Messages.SysStatus_spin_ctrl;
		case mapping:
			return Messages.SysStatus_mapping;
		case loadingsample:
			return Messages.SysStatus_upOrDownSample;
		case stmcal:
			return Messages.SysStatus_stmcalibrate;
		case gradcal:
			return Messages.SysStatus_gradcalibrate;
		case shimcal:
			return Messages.SysStatus_shimcalibrate;	
		case stmmagical:
			return Messages.SysStatus_stmmagical;	
		case powercal:
			return Messages.SysStatus_powercal;	
		default:
			return Messages.SysStatus_undefined;
		}
	}
	/**
	 * Gives operation names for log lines; 22 uses localized text, and unlisted codes, including
	 * 108, 114 and 115, come back as "default".
	 */
	public String getOperationName(int operation) {
		switch(operation) {
		case 0:
			return "hi";
		case 1:
			return "bye";
		case 2:
			return "go";
		case 3:
			return "ga";
		case 4:
			return "gs";
		case 5:
			return "inject";
		case 6:
			return "eject";
		case 7:
			return "handtune";
		case 8:
			return "autotune";
		case 9:
			return "handlock";
		case 10:
			return "autolock";
		case 11:
			return "autoz0";
		case 12:
			return "handshim";
		case 13:
			return "makegradmap";
		case 14:
			return "gradshim";
		case 15:
			return "smartshim";
		case 16:
			return "searchshim";
		case 17:
			return "autogain";
		case 18:
			return "submit auto experiments";
		case 19:
			return "config instrument parameters";
		case 20:	
			return "restart EMC";
		case 22:
			return Messages.SysStatus_initialize;
		case 100:
			return "stop handtune";
		case 101:
			return "stop autotune";
		case 102:
			return "stop autolock";
		case 103:
			return "stop smartshim";
		case 104:
			return "stop searchshim";
		case 105:
			return "stop current acquisition";
		case 106:
			return "stop all experiments";
		case 107:
			return "stop auto experiments";
		case 109:
			return "smartshim3d";
		case 110:
			return "Calibrate STM";
		case 111:
			return "Start RF test";
		case 112:
			return "Calibrate gradient";
		case 113:
			return "Calibrate shim";
		case 116:
			return "startmagical";
		case 118:
			return "Start power calibration";	
		default:
			return "default";
		}
	}	
	/**
	 * Reads the status through getCurrStatus, so the live service value is what gets sent, and
	 * reports false when the control service is missing or sendSysStatus fails.
	 */
	public boolean sendCurrStatus() {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			return false;
		}
		int currStatus = this.getCurrStatus();
		if (!expCtrlService.sendSysStatus(currStatus)) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("Failed to send system status.");
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
}
