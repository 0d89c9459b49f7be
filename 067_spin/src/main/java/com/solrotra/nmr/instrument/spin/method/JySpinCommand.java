/*
 * Runs spin commands for scripts by driving the shared SpinManager singleton. Both wait paths take
 * the same steps in order: set the waiting-for-stable flag, request the target rate, empty the
 * recent spin list, size the stability window from the configured stable time, then poll
 * isSpinStableAt every 100 ms. Polling ends when the rate is stable, the Py4jUtil stop flag is
 * set, or the budget runs out. controlspin reports the outcome as a boolean, while spin throws
 * StopException or ErrorException. startSpinCtrlExp instead hands a filled SpinControlExpInfoParam
 * to the manager's spin experiment.
 */
package com.solrotra.nmr.instrument.spin.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.ISpinCommand;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.slf4j.Logger;

public class JySpinCommand implements ISpinCommand {

	Logger logger = LoggerFactory.getLogger(JySpinCommand.class);

	/**
	 * Returns true when the rate becomes stable, right after the request when isWaiting is false,
	 * and when the stop flag is already set on entry, in which case no rate is requested. Returns
	 * false on timeout, on a stop during the wait, or on interruption.
	 */
	@WrapToScript
	@Override
	public boolean controlspin(short targetSpin, boolean isWaiting) {
		SpinManager.getInstance().setWaitingSpinStable(isWaiting);
		if (Py4jUtil.isStopped()) {
			logger.info("Jython command controlspin is stopped.");
			return true;
		} else {
			// 开始控制转速，并等待稳定
			SpinManager.getInstance().controlSpinRate(true, targetSpin);
			// The list is emptied right after the request and again on every exit from the wait,
			// so each wait starts and ends with an empty recent list.
			SpinManager.getInstance().clearRecentSpinList();
			if (isWaiting) {
				try {
					int stableTime = SpinManager.getInstance().getSpinStableTime();// 获取稳定时间
					// 最近队列的大小由稳定时间决定
					SpinManager.getInstance().setWaitDequeueStableSize(stableTime * 1);
					// Wait for 600*100ms = 1 Minute
					int timeOut = 600;
					while (timeOut > 0) {
						timeOut--;
						// Stability is tested before the stop flag, so a stable reading wins over
						// a stop request made in the same poll.
						boolean isStable = SpinManager.getInstance().isSpinStableAt(targetSpin);
						if (isStable) {
							SpinManager.getInstance().setWaitingSpinStable(false);
							SpinManager.getInstance().clearRecentSpinList();
							logger.info("The spin has stabilized!");
							return true;
						}
						// 判断命令是否停止
						if (Py4jUtil.isStopped()) {
							logger.info("Jython command controlspin is stopped.");
							// A stop during the wait also halts the rotor before returning false.
							SpinManager.getInstance().stopSpin();
							return false;
						}
						Thread.sleep(100);
					}
					if (timeOut <= 0) {
						// 超时后认为转速并未稳定
						SpinManager.getInstance().setWaitingSpinStable(false);
						SpinManager.getInstance().clearRecentSpinList();
						logger.debug("Timeout for waiting spin stable!");
						return false;
					}
				} catch (InterruptedException ex) {
					logger.error(ex.getMessage());
					SpinManager.getInstance().setWaitingSpinStable(false);
					SpinManager.getInstance().clearRecentSpinList();
					// Sleep clears the interrupt flag when it throws, so it is set again here and
					// the script thread still sees the interruption.
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		return true;
	}
	

	@Override
	public boolean spin(short targetSpin) throws Exception {
		// Uses a 60 second budget.
		return spin(targetSpin, 60);
	}

	/**
	 * Throws StopException when the stop flag is set on entry or during the wait, and
	 * ErrorException when the rate request is refused or the budget runs out; a timeout or a stop
	 * halts the rotor first. A waittime of 0 or less skips polling and fails at once with the
	 * timeout error.
	 */
	@Override
	public boolean spin(short targetSpin, int waittime) throws Exception {
		try {
			SpinManager.getInstance().setWaitingSpinStable(true);
			if (Py4jUtil.isStopped()) {
				logger.info("Command spin is stopped.");
				NMRLog.info("Command spin is stopped.");
				throw new StopException("Command spin is stopped.");
			} else {
				// 开始控制转速，并等待稳定
				NMRLog.info("Start to control spin.");
				if (!SpinManager.getInstance().controlSpinRate(true, targetSpin)) {
					logger.error("Failed to control spin.");
					NMRLog.error("Failed to control spin.");
					throw new ErrorException("Failed to control spin.");
				}
				SpinManager.getInstance().clearRecentSpinList();
				int stableTime = SpinManager.getInstance().getSpinStableTime();// 获取稳定时间
				// 最近队列的大小由稳定时间决定
				SpinManager.getInstance().setWaitDequeueStableSize(stableTime * 1);
				logger.info("Waitting for spin finished.");
				// Wait for (waittime*10)*100ms = waittime seconds
				waittime *= 10;
				while (waittime > 0) {
					waittime--;
					boolean isStable = SpinManager.getInstance().isSpinStableAt(targetSpin);
					if (isStable) {
						SpinManager.getInstance().setWaitingSpinStable(false);
						SpinManager.getInstance().clearRecentSpinList();
						logger.info("The spin has stabilized!");
						return true;
					}
					// 判断命令是否停止
					if (Py4jUtil.isStopped()) {
						SpinManager.getInstance().setWaitingSpinStable(false);
						SpinManager.getInstance().clearRecentSpinList();
						SpinManager.getInstance().stopSpin();
						logger.info("Command spin is stopped.");
						logger.info("Command spin is stopped.");
						throw new StopException("Command spin is stopped.");
					}
					Thread.sleep(100);
				}
				if (waittime <= 0) {
					// 超时后认为转速并未稳定，所以停转
					SpinManager.getInstance().setWaitingSpinStable(false);
					SpinManager.getInstance().clearRecentSpinList();
					SpinManager.getInstance().stopSpin();
					logger.error("Timeout for waiting spin stable!");
					NMRLog.error("Timeout for waiting spin stable!");
					throw new ErrorException("Timeout for waiting spin stable!");
				}
			}
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
			logger.error("Failed to control spin.");
			// The InterruptedException is logged and rethrown unchanged.
			throw e;
		}
		return false;
	}
	
	/**
	 * A stop request always sends a target of 0, whatever targetSpin was given. The stability
	 * threshold is read from the manager's current setting, and the manager's result is returned.
	 */
	public boolean startSpinCtrlExp(boolean isStartOrStop, double targetSpin, int maxWaitTime, int stableTime) {
		if(!isStartOrStop) {
			targetSpin = 0;
		}
		SpinControlExpInfoParam spinCtrlInfo = new SpinControlExpInfoParam();
		spinCtrlInfo.expMode = 1;
		spinCtrlInfo.isStartOrStop = isStartOrStop;
		spinCtrlInfo.targetSpinRate = targetSpin;
		spinCtrlInfo.maxWaitTime = maxWaitTime;
		spinCtrlInfo.stableTime = stableTime;
		spinCtrlInfo.thresholdStable = SpinManager.getInstance().getSpinThreshold();
		return SpinManager.getInstance().startSpinExp(spinCtrlInfo);
	}
}
