/*
 * Gives scripts and Python callers commands to start and stop the automatic field lock, delegating
 * each of them to the LockManager singleton. alock and stopalock post their work to the SWT
 * display thread and return at once. alock4python instead blocks the calling thread, polling the
 * response and finished flags held by LockManager until the lock succeeds, fails, times out or
 * Py4J reports a stop. checkAutoLockFile resolves the auto directory for the current console
 * version and asks LockManager to verify autolock.nmr in it.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.IAutoLockCommand;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.lock.exp.LockManager;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class AutoLockCommand implements IAutoLockCommand {

    public Logger log = LoggerFactory.getLogger(AutoLockCommand.class);

    @WrapToScript
    public void alock() {
        // Runs asynchronously on the UI thread, so the permission check, the warning dialog and
        // the LockManager call happen after alock has returned, and their outcome never reaches
        // the caller.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
		if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
				log.warn(UserPermissionsUtil.getPermisLog());
				UILogs.warn(UserPermissionsUtil.getPermisLog());
				MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
		 		return;
		}
                if (!LockManager.getInstance().controlAutoLock()) {
                    log.error("Failed to lock automatically.");
                    NMRLog.error(Messages.AutoLockCommand_Error_Failed_Send_alock_Command);
                }
            }
        });
    }

    @WrapToScript
    public void stopalock() {
        // Unlike alock, stopping needs no Lock Control permission; a failure is only logged.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!LockManager.getInstance().stopAutoLock()) {
                    log.error("Faield to stop locking automatically.");
                    NMRLog.error(Messages.AutoLockCommand_Error_Failed_Send_stopalock_Command);
                }
            }
        });
    }

    @WrapToScript
    public void disposelockstatus() {
        new StatusLineManager().dispose();
    }

    /**
     * waittime is in seconds. Throws StopException when Py4J reports a stop, and ErrorException on
     * a send failure, a failed lock or a timeout; the auto lock is stopped in the stop and timeout
     * cases.
     */
    public boolean alock4python(int waittime) throws Exception {
        try {
            NMRLog.info("Start to lock field automatically.");
            if (Py4jUtil.isStopped()) {
                this.log.info("Command alock is stopped!");
                NMRLog.info("Command alock is stopped!");
                LockManager.getInstance().stopAutoLock();
                throw new StopException("Command alock is stopped!");
            }
            // Both flags are cleared before the command is sent, so a response left over from an
            // earlier run cannot end the wait below.
            LockManager.getInstance().setResponsed(false);
            LockManager.getInstance().setAutoLockFinished(false);
            if (!LockManager.getInstance().controlAutoLock()) {
                this.log.error("Failed to lock field automatically!");
                NMRLog.error("Failed to lock field automatically!");
                throw new ErrorException("Failed to lock field automatically!");
            }
            this.log.info("Waitting for auto lock finished.");
            // poll every 100 ms, so the timeout is counted in tenths of a second
            waittime *= 10;
            // The timeout test comes first, so a waittime of 0 or less fails on the first pass
            // before any response is read. With the default of 60 the loop allows 600 passes,
            // about 60 seconds of sleeping.
            do {
                if (waittime <= 0) {
                    log.info("Timeout, Failed to lock field automatically!");
                    NMRLog.info("Timeout, Failed to lock field automatically!");
                    LockManager.getInstance().stopAutoLock();
                    throw new ErrorException("Timeout, Failed to lock field automatically!");
                }
                --waittime;
                // A response with the finished flag unset counts as a failed lock, not as still
                // running; the responsed flag is cleared either way for the next call.
                if (LockManager.getInstance().isResponsed()) {
                    if (LockManager.getInstance().isAutoLockFinished()) {
                        this.log.info("Finished to lock field automatically!");
                        NMRLog.info("Finished to lock field automatically!");
                        LockManager.getInstance().setResponsed(false);
                        return true;
                    }
                    LockManager.getInstance().setResponsed(false);
                    this.log.error("Failed to auto lock.");
                    throw new ErrorException("Failed to lock field automatically!");
                }
                Thread.sleep(100L);
            } while (!Py4jUtil.isStopped());
            this.log.info("Command alock is stopped!");
            NMRLog.info("Command alock is stopped!");
            LockManager.getInstance().stopAutoLock();
            throw new StopException("Command alock is stopped!");
        } catch (InterruptedException e) {
            log.error(e.getMessage());
            NMRLog.error("Failed to lock field automatically!");
            throw e;
        }
    }

    public boolean alock4python() throws Exception {
        int waittime = 60;
        return this.alock4python(waittime);
    }

    /**
     * Returns false when there is no auto path or the file check fails. A missing autolock.nmr is
     * copied by LockManager.checkAutoLockNMRFile from the Q2 resources on a Q2 console, otherwise
     * from Q1.
     */
    public boolean checkAutoLockFile() {
        String nmrfile;
        File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
        if (autoPath == null) {
            log.error("autoPath == null");
            return false;
        }
        // nmrfile is assigned inside the call, so the same name builds the File and is passed to
        // checkAutoLockNMRFile.
        File autoLockFile = new File(autoPath.getAbsoluteFile(), nmrfile = "autolock.nmr");
        if (!LockManager.getInstance().checkAutoLockNMRFile(autoPath, autoLockFile, nmrfile)) {
            log.error("Failed to check auto lock file!");
            return false;
        }
        return true;
    }
}
