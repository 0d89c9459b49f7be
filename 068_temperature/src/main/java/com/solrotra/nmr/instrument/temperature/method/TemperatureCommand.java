/*
 * Implements ITemperatureCommand for the line command, Python scripts and the GUI experiment flow.
 * Each start path checks the target against the temperature unit's min/max range and, below the
 * intermediate temperature, requires the cooler, then hands control to the TempManager singleton;
 * they differ in how failures surface: dialogs in controlTemp, exceptions in controlTemp4Python,
 * log entries in startTempExp. controlTemp4Python also polls TempManager until the target is
 * stable, honouring the Py4jUtil stop flag.
 */
package com.solrotra.nmr.instrument.temperature.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.ITemperatureCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.temperature.dialog.TempControlDialog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * 
 * 通过命令行调用的温度控制命令
 */
public class TemperatureCommand implements ITemperatureCommand {

	private Logger logger = LoggerFactory.getLogger(TemperatureCommand.class);
	
	@Override
	public void edtem() {
		// Posted to the UI thread via asyncExec because the dialog must be created there; edtem
		// returns before the dialog opens.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				int currStatus = NmrGlobal.getInstance().getSysStatus();
				// 0: 未连接
				if (currStatus == 0) {
					NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
					return;
				}
				// Display.getCurrent() is valid here since the runnable executes on the UI thread.
				TempControlDialog edtem = new TempControlDialog(Display.getCurrent().getActiveShell());
				 edtem.open();
			}
		});
		
	}
	
	public boolean controlTemp(double targetTemp) {
		// Shows its dialogs synchronously, so controlTemp must be called on the UI thread.
		if (!UserPermissionsUtil.hasPermissions("Temperature Control")){
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
			return false;
		}
		
		TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
		if (targetTemp < tempCtrlUnit.minTemp || targetTemp > tempCtrlUnit.maxTemp) {
			MessageDialog.openWarning(null, "Warning", Messages.TempDialog_Msg_Temp_Invalid);
			return false;
		}
		double jugeTemp = TempManager.getInstance().getDefaultParams().getIntermediateTempValue();
		boolean isCoolerConnected = TempManager.getInstance().isCoolingConnective();
		if (targetTemp < jugeTemp && !isCoolerConnected) {
			MessageDialog.openError(null, "Error", "Please connect the low temperature accessory");
			return false;
		}

		// Unlike the script variants, this returns as soon as heating is requested and does not
		// wait for stability.
		return TempManager.getInstance().startHeating(targetTemp);
	}
	
	public boolean controlTemp4Python(double targetTemp) throws Exception {
		// Default wait of 120, which the overload scales to 1200 polls of 100 ms, about 120 s.
		return controlTemp4Python(targetTemp,120);
	}

	@Override
	public boolean controlTemp4Python(double targetTemp,int waittime) throws Exception {
		try {
			// A missing permission returns false, while the range, cooler, stop and start failures
			// below throw ErrorException or StopException.
			if (!UserPermissionsUtil.hasPermissions("Temperature Control")){
				logger.warn(UserPermissionsUtil.getPermisLog());
				UILogs.warn(UserPermissionsUtil.getPermisLog());
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
					}
				});
				return false;
			}
			
			TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
			if (targetTemp < tempCtrlUnit.minTemp || targetTemp > tempCtrlUnit.maxTemp) {
				logger.warn(Messages.TempDialog_Msg_Temp_Invalid);
				NMRLog.warn(Messages.TempDialog_Msg_Temp_Invalid);
				throw new ErrorException(Messages.TempDialog_Msg_Temp_Invalid);
			}

			double jugeTemp = TempManager.getInstance().getDefaultParams().getIntermediateTempValue();
			boolean isCoolerConnected = TempManager.getInstance().isCoolingConnective();
			if (targetTemp < jugeTemp && !isCoolerConnected) {
				logger.error("Please connect the low temperature accessory!");
				NMRLog.error("Please connect the low temperature accessory!");
				throw new ErrorException("Please connect the low temperature accessory!");
			}

			if (Py4jUtil.isStopped()) {
				logger.info("Command vartemp is stopped.");
				NMRLog.info("Command vartemp is stopped.");
				throw new StopException("Command vartemp is stopped.");
			}
			// A failed start throws before any wait state is set, so nothing needs resetting.
			if (!TempManager.getInstance().startHeating(targetTemp)) {
				logger.error("Failed to control temperature.");
				NMRLog.error("Failed to control temperature.");
				throw new ErrorException("Failed to control temperature.");
			}
			TempManager.getInstance().clearRecentTempList();

			int stableTime = (int) TempManager.getInstance().getTempStabTime();
			// The dequeue size is twice the truncated stability time, e.g. 30.9 gives 60.
			TempManager.getInstance().setWaitDequeueStableSize(stableTime * 2);

			logger.info("Waitting for temp finished.");
			// waittime is in seconds: each unit becomes ten 100 ms polls. A value of 0 or less
			// skips the loop and goes straight to the timeout error.
			waittime = waittime*10;
			while (waittime > 0) {
				waittime--;
				if (TempManager.getInstance().isTempStableAt(targetTemp)) {
					TempManager.getInstance().setWaitingTempStable(false);
					TempManager.getInstance().clearRecentTempList();
					logger.info("The temperature has stabilized.");
					NMRLog.info("The temperature has stabilized.");
					return true;
				}

				// On stop, the wait state is reset and control stopped before StopException
				// reaches the script.
				if (Py4jUtil.isStopped()) {
					TempManager.getInstance().setWaitingTempStable(false);
					TempManager.getInstance().clearRecentTempList();
					TempManager.getInstance().stopTemp();
					logger.info("Command controltemp is stopped.");
					NMRLog.info("Command controltemp is stopped.");
					throw new StopException("Command vartemp is stopped.");
				}

				Thread.sleep(100);
			}

			if (waittime <= 0) {
				logger.error("timeout for waiting temperature stable!");
				NMRLog.error("Timeout for waiting temperature stable!");
				// Unlike JyCtrlTempCommand.controltemp, a timeout here also stops temperature
				// control.
				TempManager.getInstance().stopTemp();
				TempManager.getInstance().setWaitingTempStable(false);
				TempManager.getInstance().clearRecentTempList();
				throw new ErrorException("Timeout for waiting temperature stable!");
			}

		} catch (InterruptedException e2) {
			logger.error(e2.getMessage());
			logger.error("Failed to control temperature.");
			// The interruption is logged and rethrown unchanged to the caller.
			throw e2;
		}
		return false;
	}

	@Override
	public boolean stopControlTemp4Py() throws Exception {
		// No permission check is done before stopping.
		return TempManager.getInstance().stopTemp();
	}

	//GUI实验过程中
	@Override
	public boolean startTempExp(boolean isStartOrStop, double targetTemp, int maxWaitTime,int stableTime) {
		// Stop requests skip validation; only a start is checked against range and cooler.
		if (isStartOrStop) {
			TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
			if (targetTemp < tempCtrlUnit.minTemp || targetTemp > tempCtrlUnit.maxTemp) {
				NMRLog.error(Messages.TempDialog_Msg_Temp_Invalid);
				return false;
			}

			double jugeTemp = TempManager.getInstance().getDefaultParams().getIntermediateTempValue();
			boolean isCoolerConnected = TempManager.getInstance().isCoolingConnective();
			if (targetTemp < jugeTemp && !isCoolerConnected) {
				NMRLog.error("Please connect the low temperature accessory");
				return false;
			}
		} else {
			// A stop ignores the caller's target and sends 25 instead.
			targetTemp = 25d;
		}
		TempControlExpInfoParam tempExpInfo = new TempControlExpInfoParam();
		tempExpInfo.expMode = 1;
		tempExpInfo.isStartOrStop = isStartOrStop;
		tempExpInfo.targetTemp = targetTemp;
		tempExpInfo.maxWaitTime = maxWaitTime;
		// The stability threshold comes from TempManager's temperature error setting, not from the
		// caller.
		tempExpInfo.thresholdStable = TempManager.getInstance().getTempError();
		tempExpInfo.stableTime = stableTime;
		// Success depends solely on tempCtrl; no waiting happens here, and maxWaitTime and
		// stableTime are only passed on.
		return TempManager.getInstance().tempCtrl(tempExpInfo);
	}

}
