/*
 * Exposes four script commands through EASE @WrapToScript, each of which starts a smart shim run
 * through the SmartShimManager singleton. Each command first checks the Smart Shimming permission,
 * that the Jython engine is not stopped, and that the system status is idle. It then clears the
 * manager's finished flag, sets auto lock, sends the start command and updates the shim status.
 * The commands differ only in the isGradMap flag and auto lock: smartshim (no map, lock),
 * smartmapshim (map, lock), gshim (no map, no lock), gmapshim (map, no lock). With isWaiting true,
 * the caller's thread polls once a second until the run finishes, the script stops, or the poll
 * budget runs out.
 */
package com.solrotra.nmr.instrument.smartshim.method;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.communication.SmartShimManager;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class JySmartShimCommand {

	private Logger logger = LoggerFactory.getLogger(JySmartShimCommand.class);

    /**
     * Starts a run with isGradMap false and auto lock on. Every failed check logs a message and
     * returns without throwing, so a script cannot tell a refusal from success.
     */
    @WrapToScript
    public void smartshim(boolean isWaiting) {
        // Returns before touching the manager, so a refused call leaves the shim state unchanged.
        if (!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
        	logger.warn(UserPermissionsUtil.getPermisLog());
            logger.warn("Do not have the permission to perform smart shimming!");
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            return;
        }
        // A script that has already been stopped aborts here, before anything is sent.
        if (JythonEngineUtil.isJythonStopped()) {
            logger.info("Jython command smartshim is stopped!");
            return;
        }
        // 1 = system idle
        if (NmrGlobal.getInstance().getSysStatus() != 1) {
            logger.error("Smart shim should be started when system is idle.");
            NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
            return;
        }
        // Both map arguments are "off" in all four commands; only isGradMap and auto lock vary.
        String gradMap = "off";
        String shimMap = "off";
        Boolean isGradMap = false;

        String postMapComp = "FIDArea";
        Boolean isHisLock = true;
        boolean isAutoLock = true;

        isAutoLock = true;
        // Auto lock needs its own permission. Because this check comes after the other guards, a
        // user without Lock Control gets a warning and no shim is started.
        if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
            logger.warn(UserPermissionsUtil.getPermisLog());
            logger.warn("Do not have the permission to perform auto lock!");
            UILogs.warn("Permission required for Lock Control");
            return;
        }
        SmartShimManager.getInstance().setAutoLock(isAutoLock);
        // Clearing the flag before sending keeps a true value left over from an earlier run from
        // ending the wait loop at once. The loop ends on completion only once something sets the
        // flag back to true.
        SmartShimManager.getInstance().setExpFinished(false);
        // A false result means the command was not sent. The method then logs and returns without
        // updating the status or waiting.
        boolean boo = SmartShimManager.getInstance().startSmartShimJsCommand(isGradMap, isAutoLock, gradMap, shimMap, postMapComp,
                isHisLock);
        if (!boo) {
            logger.error("Failed to send smartshim command");
            NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
            return;
        }

        // Reached only after a successful send, so the status reflects a run that was actually
        // started.
        SmartShimManager.getInstance().updateSmartShimStatus(isGradMap);

        if (isWaiting == true) {
            try {
                // Poll budget of 600. The count is checked only after decrementing, so the loop
                // ends at the 600th pass before sleeping. That is 599 sleeps, roughly ten minutes.
                int maxCount = 60 * 10;
                while (true) {
                    if (JythonEngineUtil.isJythonStopped()) {
                        logger.info("Jython command smartshim is stopped!");
                        // Stopping the script also stops the shim run, so a cancelled script does
                        // not leave shimming active.
                        SmartShimManager.getInstance().stopShim();
                        break;
                    }
                    maxCount--;
                    if (SmartShimManager.getInstance().isExpFinished()) {
                        logger.info("smartshim finished!");
                        break;
                    }
                    if (maxCount <= 0) {
                        logger.info("Timeout for waiting smartshim finished!");
                        break;
                    }
                    // An interrupt during the sleep goes to the catch below, which only logs. The
                    // shim is not stopped on that path.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                // Any exception ends the wait but not the run; the method still returns normally.
                logger.error("Failed to smartshim!");
            }
        }
    }

    /**
     * Same sequence as smartshim, but with isGradMap true. Its UI warning for a missing permission
     * is fixed text rather than the permission log.
     */
    @WrapToScript
    public void smartmapshim(boolean isWaiting) {
        if (!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
            logger.warn(UserPermissionsUtil.getPermisLog());
            logger.warn("Do not have the permission to perform smart shimming!");
            UILogs.warn("Permission required for Smart Shimming");
            return;
        }
        if (JythonEngineUtil.isJythonStopped()) {
            logger.info("Jython command smartshim is stopped!");
            return;
        }
        if (NmrGlobal.getInstance().getSysStatus() != 1) {
            logger.error("Smart shim should be started when system is idle.");
            NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
            return;
        }
        String gradMap = "off";
        String shimMap = "off";
        Boolean isGradMap = true;
        String postMapComp = "FIDArea";
        Boolean isHisLock = true;
        boolean isAutoLock = true;
        if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
        	logger.warn(UserPermissionsUtil.getPermisLog());
            logger.warn("Do not have the permission to perform auto lock!");
            UILogs.warn("Permission required for Lock Control");
            return;
        }
        SmartShimManager.getInstance().setAutoLock(isAutoLock);
        SmartShimManager.getInstance().setExpFinished(false);
        boolean boo = SmartShimManager.getInstance().startSmartShimJsCommand(isGradMap, isAutoLock, gradMap, shimMap, postMapComp,
                isHisLock);
        if (!boo) {
            logger.error("Failed to send smartmapshim command");
            NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
            return;
        }

        SmartShimManager.getInstance().updateSmartShimStatus(isGradMap);

        if (isWaiting == true) {
            try {
                // Same 600 budget, but here the count is tested at the top of the loop. Starting
                // at 600, the loop sleeps after each of 600 passes before the else branch reports
                // the timeout, one sleep more than in smartshim.
                int maxCount = 60 * 10;
                while (true) {
                    if (maxCount > 0) {
                        if (JythonEngineUtil.isJythonStopped()) {
                            logger.info("Jython command smartmapshim is stopped!");
                            SmartShimManager.getInstance().stopShim();
                            break;
                        }
                        maxCount--;
                        if (SmartShimManager.getInstance().isExpFinished()) {
                            logger.info("smartmapshim finished!");
                            // Also written to the NMR system log, which the other three commands
                            // do not do on completion.
                            NMRLog.info("smartmapshim finished!");
                            break;
                        }
                        Thread.sleep(1000);
                    } else {
                        logger.info("Timeout for waiting smartmapshim finished!");
                        break;
                    }
                }
            } catch (Exception e) {
                logger.error("Failed to smartmapshim!");
            }
        }
    }

    /**
     * Starts a run with neither the gradient map nor auto lock, so the Lock Control permission is
     * not checked.
     */
    @WrapToScript
    public void gshim(boolean isWaiting) {
        if (!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
        	logger.warn(UserPermissionsUtil.getPermisLog());
            logger.warn("Do not have the permission to perform smart shimming!");
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            return;
        }
        if (JythonEngineUtil.isJythonStopped()) {
            logger.info("Jython command smartshim is stopped!");
            return;
        }
        if (NmrGlobal.getInstance().getSysStatus() != 1) {
            logger.error("Smart shim should be started when system is idle.");
            NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
            return;
        }
        String gradMap = "off";
        String shimMap = "off";
        Boolean isGradMap = false;
        String postMapComp = "FIDArea";
        Boolean isHisLock = true;

        SmartShimManager.getInstance().setExpFinished(false);
        // Auto lock is turned off both in the manager and in the start call below. Both must
        // agree, because each is set independently.
        SmartShimManager.getInstance().setAutoLock(false);

        boolean boo = SmartShimManager.getInstance().startSmartShimJsCommand(isGradMap, false, gradMap, shimMap, postMapComp, isHisLock);
        if (!boo) {
            logger.error("Failed to send gshim command");
            NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "gshim"));
            return;
        }

        // The status update uses isGradMap false, matching the flag that was sent.
        SmartShimManager.getInstance().updateSmartShimStatus(isGradMap);

        if (isWaiting == true) {
            try {
                // Polls the same way as in smartmapshim: up to 600 one-second sleeps before the
                // timeout message.
                int maxCount = 60 * 10;
                while (true) {
                    if (maxCount > 0) {
                        if (JythonEngineUtil.isJythonStopped()) {
                            logger.info("Jython command gshim is stopped!");
                            SmartShimManager.getInstance().stopShim();
                            break;
                        }
                        maxCount--;
                        if (SmartShimManager.getInstance().isExpFinished()) {
                            logger.info("gshim finished!");
                            break;
                        }
                        Thread.sleep(1000);
                    } else {
                        logger.info("Timeout for waiting gshim finished!");
                        break;
                    }

                }
            } catch (Exception e) {
                logger.error("Failed to gshim!");
            }
        }
    }

    /**
     * Starts a run with isGradMap true and auto lock off. Like gshim, it skips the Lock Control
     * check.
     */
    @WrapToScript
    public void gmapshim(boolean isWaiting) {
        if (!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
            logger.warn(UserPermissionsUtil.getPermisLog());
            logger.warn("Do not have the permission to perform smart shimming!");
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            return;
        }
        if (JythonEngineUtil.isJythonStopped()) {
            logger.info("Jython command gmapshim is stopped!");
            return;
        }
        if (NmrGlobal.getInstance().getSysStatus() != 1) {
            logger.error("Smart shim should be started when system is idle.");
            NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
            return;
        }
        String gradMap = "off";
        String shimMap = "off";
        Boolean isGradMap = true;
        String postMapComp = "FIDArea";
        Boolean isHisLock = true;

        SmartShimManager.getInstance().setExpFinished(false);
        // The finished flag is cleared before auto lock is set and before sending, so the wait
        // below cannot see a stale completion.
        SmartShimManager.getInstance().setAutoLock(false);

        boolean boo = SmartShimManager.getInstance().startSmartShimJsCommand(isGradMap, false, gradMap, shimMap, postMapComp, isHisLock);
        if (!boo) {
            logger.error("Failed to send gmapshim command");
            NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "gmapshim"));
            return;
        }

        SmartShimManager.getInstance().updateSmartShimStatus(isGradMap);

        if (isWaiting == true) {
            try {
                int maxCount = 60 * 10;
                while (true) {
                    if (maxCount > 0) {
                        if (JythonEngineUtil.isJythonStopped()) {
                            logger.info("Jython command gmapshim is stopped!");
                            // On a stopped script the run is stopped before leaving, so the
                            // instrument does not keep shimming unattended.
                            SmartShimManager.getInstance().stopShim();
                            break;
                        }
                        maxCount--;
                        if (SmartShimManager.getInstance().isExpFinished()) {
                            logger.info("gmapshim finished!");
                            break;
                        }
                        Thread.sleep(1000);
                    } else {
                        logger.info("Timeout for waiting gmapshim finished!");
                        break;
                    }

                }
            } catch (Exception e) {
                // Exceptions, including an interrupted sleep, only end the wait; the shim run
                // itself continues.
                logger.error("Failed to gmapshim!");
            }
        }
    }
}
