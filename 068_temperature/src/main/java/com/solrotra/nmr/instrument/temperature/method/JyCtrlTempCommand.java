/*
 * Script-callable temperature control: controltemp checks permission, target range and cooler
 * presence, starts heating through the TempManager singleton and, if asked, polls until
 * TempManager reports the target stable. The script engine's stop flag is checked before heating
 * and on every poll, so a stopped script returns early.
 */
package com.solrotra.nmr.instrument.temperature.method;

import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class JyCtrlTempCommand {

	private Logger logger = LoggerFactory.getLogger(JyCtrlTempCommand.class);

	/**
	 * Returns false on missing permission, an out-of-range target, a missing cooler, a wait
	 * timeout or an interrupted wait. Returns true if the script is stopped, if isWaiting is
	 * false, or once the temperature is stable.
	 */
	@WrapToScript
	public boolean controltemp(double targetTemp, boolean isWaiting) {
		if (!UserPermissionsUtil.hasPermissions("Temperature Control")){
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			// The warning dialog is posted to the UI thread with asyncExec because this may be
			// called off that thread; the method returns without waiting for it.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
				}
			});
			return false;
		}

		logger.info("start control temp!");
		
		if (JythonEngineUtil.isJythonStopped()) {
			logger.debug("Jython command go is stopped!");
			return true;
		}

		TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
		if (targetTemp < tempCtrlUnit.minTemp || targetTemp > tempCtrlUnit.maxTemp) {
			logger.warn(Messages.TempDialog_Msg_Temp_Invalid);
			NMRLog.warn(Messages.TempDialog_Msg_Temp_Invalid);
			return false;
		}

		double jugeTemp = TempManager.getInstance().getDefaultParams().getIntermediateTempValue();
		boolean isCoolerConnected = TempManager.getInstance().isCoolingConnective();
		// Targets below the intermediate temperature need the cooler; e.g. with an intermediate
		// value of 0, a target of -10 is refused when none is connected.
		if (targetTemp < jugeTemp && !isCoolerConnected) {
			logger.error("Please connect the low temperature accessory!");
			NMRLog.error("Please connect the low temperature accessory!");
			return false;
		}
		
		// Stop is checked again right before heating so a stop raised during the checks never
		// starts the heater.
		if (JythonEngineUtil.isJythonStopped()) {
			logger.info("Jython command controltemp is stopped.");
			return true;
		}
		TempManager.getInstance().startHeating(targetTemp);
		// Clearing the recent samples keeps readings from before the new target out of the
		// stability check.
		TempManager.getInstance().clearRecentTempList();
		if (isWaiting) {
			try {
				int stableTime = (int) TempManager.getInstance().getTempStabTime();
				// stableTime is truncated to int before doubling, e.g. 30.7 gives 30 and a size of
				// 60.
				TempManager.getInstance().setWaitDequeueStableSize(stableTime * 2);
				// 1200 polls with a 100 ms sleep each bound the wait to roughly 120 s plus the
				// time spent in the checks.
				int timeout = 1200;
				while (timeout > 0 ) {
					timeout--;
					if (TempManager.getInstance().isTempStableAt(targetTemp)) {
						TempManager.getInstance().setWaitingTempStable(false);
						TempManager.getInstance().clearRecentTempList();
						logger.info("The temperature has stabilized.");
						NMRLog.info("The temperature has stabilized.");
						return true;
					}
					// 温度在控制过程中手动点击Stop按钮时：在while循环中休眠100 毫秒后会被唤醒, 从而退出等待过程
					if(JythonEngineUtil.isJythonStopped()) {
						logger.info("Jython command controltemp is stopped.");
						// A stop during the wait also stops temperature control and still returns
						// true.
						TempManager.getInstance().stopTemp();
						return true;
					}
					Thread.sleep(100);
				}
				if (timeout <= 0) {
					logger.error("timeout for waiting temperature stable!");
					NMRLog.error("Timeout for waiting temperature stable!");
					TempManager.getInstance().setWaitingTempStable(false);
					TempManager.getInstance().clearRecentTempList();
					return false;
				}
				return true;
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
				// Restores the interrupt flag so the caller's thread still sees the interruption.
				Thread.currentThread().interrupt();
				TempManager.getInstance().setWaitingTempStable(false);
				TempManager.getInstance().clearRecentTempList();
				return false;
			}
		}
		return true;
	}

}
