/*
 * Exposes sample handling to scripts and Python callers by forwarding to the shared SampleManager.
 * The plain inject, eject and solvent commands start their action and return, posting any solvent
 * selection to the display thread. The python variants block instead: they clear the manager's
 * response flags, start the automatic inject or eject, then poll those flags every 100 ms. They
 * stop when a response arrives, a stop is requested through Py4jUtil or the timeout runs out. A
 * solvent update is checked against NMRUtil's solvent list before the manager is told.
 */
package com.solrotra.nmr.instrument.sample.methods;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * It's a class for excuting sample command from method's process.
 * 
 *
 */
public class SampleCommand implements ISampleCommand{
    private static Logger logger = LoggerFactory.getLogger(SampleCommand.class);
    @WrapToScript
    @Override
    public void inject() {
        logger.debug("SampleCommand.inject");
        // selSolvent is posted with asyncExec, so it runs on the display thread after this call
        // returns; the inject result alone decides whether it is queued.
        if (SampleManager.getInstance().inject()) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    SampleManager.getInstance().selSolvent();
                }
            });
        } else {
            logger.error("failed to send inject command");
            NMRLog.error(Messages.SampleHandler_error_inject_failed);
        }
    }

    @WrapToScript
    @Override
    public void eject() {
        logger.debug("SampleCommand.eject");
        if (!SampleManager.getInstance().eject()) {
            NMRLog.error(Messages.SampleHandler_error_eject_failed);
            logger.error("failed to eject sample");
        }
    }
    
    @WrapToScript
    @Override
    public void aij(int sampleNo) {
    	// Unlike inject, a failed automatic inject is not logged here.
    	if (SampleManager.getInstance().aij(sampleNo)) {
    		Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
            		SampleManager.getInstance().selSolvent();
					
				}
			});
        	
        }
    }
    
    @WrapToScript
    @Override
    public void aej() {
    	SampleManager.getInstance().aej();
        
    }

    @WrapToScript
    @Override
    public void initasc() {
        SampleManager.getInstance().initasc();
        
    }

    @WrapToScript
    @Override
    public void selsolvent() {
        // The status check runs on the calling thread before anything is posted, so a refused
        // request never reaches the display thread.
        if (!SampleManager.getInstance().checkSysStatus()) {
            logger.warn("the operation is invalid in current system status");
            NMRLog.warn(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
            return;
        }
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                SampleManager.getInstance().selSolvent();
            }
        });
    }

    @Override
    public boolean setsolvent(String solvent) throws Exception {
        // The flag turns true only when solvent equals one of the listed names exactly; a null
        // solvent matches nothing and is rejected with an ErrorException.
        String[] solvents = NMRUtil.getSolvents();
        boolean invalidSol = false;
        for (String sol : solvents) {
            if (sol.equals(solvent)) {
                invalidSol = true;
                break;
            }
        }
        if (invalidSol) {
            NMRLog.info("Set system solvent to " + solvent + ".");
            SampleManager.getInstance().updateSolventInfo(solvent, true);
            return true;
        } else {
            throw new ErrorException("There solvent(" + solvent + ") is invalid.");
        }
    }

    @Override
    public int promptUpdateSystemSolvent(final String newSolvent, int promptStyle) {
        // promptStyle 0 asks with Yes, No and Cancel buttons and returns the pressed button's
        // index, so 0 is Yes, 1 is No and 2 is Cancel. A Yes whose setsolvent throws is reported
        // as 1, the same as No.
        if (promptStyle == 0) {
            MessageDialog messageDialog = new MessageDialog(Display.getDefault().getActiveShell(),
                    Messages.UpdateSolventDialog_Prompt, null,
                    NLS.bind(Messages.UpdateSolventDialog_Message, newSolvent), MessageDialog.QUESTION,
                    new String[] { Messages.UpdateSolventDialog_Yes, Messages.UpdateSolventDialog_No,
                            Messages.UpdateSolventDialog_Cancel },
                    0);
            int selected = messageDialog.open();
            if (selected == 0) {
                try {
					setsolvent(newSolvent);
				} catch (Exception e) {
					logger.error("faild to set system solvent");
					return 1;
				}
            }
            return selected;
        } else if (promptStyle == 1) {
            // promptStyle 1 asks a yes/no question and returns 0 only when the solvent was set; a
            // No answer or a failed update returns 1.
            boolean update = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), 
                    Messages.UpdateSolventDialog_Prompt, NLS.bind(Messages.UpdateSolventDialog_Message, newSolvent));
            if (update) {
                try {
                    setsolvent(newSolvent);
					return 0;
                } catch (Exception e) {
                    logger.error("faild to set system solvent");
                    return 1;
                }
            }
            return 1;
        }
        // Any other promptStyle returns 1 without showing a dialog.
        return 1;
    }

	@Override
	public boolean aij4python(int sampleNo) throws Exception {
		// The default automatic inject waits up to 180 seconds.
		int timeout = 180;
		return aij4python(sampleNo, timeout);
	}

	@Override
	public boolean aij4python(int sampleNo, int timeout) throws Exception {
		boolean result = false;
		try {
			logger.info("Start to inject sample automatically.");
			// The sample-in-magnet status is set to false before the stop check, so it stays false
			// even when the command stops at once.
			SpectrometerStatus.getInstance().setSampleInMagnet(false);
			if (Py4jUtil.isStopped()) {
				String msg = "Command aij is stopped.";
				logger.info(msg);
				NMRLog.info(msg);
				throw new StopException(msg);
			}
			// The three flags are cleared before the command is sent, so a response left over from
			// an earlier run cannot end this wait at once.
			SampleManager.getInstance().setAutosampleFinished(false);
			SampleManager.getInstance().setAutosampleMeg(false);
			SampleManager.getInstance().setResponsed(false);
			if (!SampleManager.getInstance().aij(sampleNo)) {
				String msg = "Failed to inject sample automatically.";
				logger.error(msg);
				NMRLog.error(msg);
				throw new ErrorException(msg);
			}
			// poll every 100 ms, timeout is given in seconds
			timeout = timeout * 10;
			while (timeout > 0) {
				timeout = timeout - 1;
				// A response decides the outcome. Finished with isAutosampleMeg false succeeds,
				// finished with it true fails, and not finished is treated as a cancel; both
				// failures throw ErrorException.
				if (SampleManager.getInstance().isResponsed()) {
					if (SampleManager.getInstance().isAutosampleFinished()) {
						if (!SampleManager.getInstance().isAutosampleMeg()) {
							result = true;
							logger.info("aij is finished.");
							NMRLog.info("aij is finished.");
						} else {
							String msg = "Failed to aij.";
							logger.error("Failed to auto sample.");
							throw new ErrorException(msg);
						}
					} else {
						String msg = "Failed to aij.";
						logger.error("Auto sample is cancelled.");
						throw new ErrorException(msg);
					}
					break;
				}
				// The stop request is checked after every sleep, so a stop ends the wait within
				// about 100 ms.
				Thread.sleep(100);
				if (Py4jUtil.isStopped()) {
					String msg = "Command aij is stopped.";
					logger.info(msg);
					NMRLog.info(msg);
					throw new StopException(msg);
				}
			}
			if (result) {
				return result;
			} else {
				String msg = "Time Out!Failed to inject sample automatically!";
				logger.error(msg);
				NMRLog.error(msg);
				throw new ErrorException(msg);
			}
		} catch (Exception e) {
			// Every exception, including StopException and the ones thrown above, is logged and
			// rethrown unchanged, so callers still see whether the command was stopped or failed.
			logger.error(e.getMessage());
			logger.error("Failed to inject sample automatically!");
			throw e;
		}
	}

	@Override
	public boolean aej4python() throws Exception {
		// The default automatic eject waits up to 30 seconds, that is at most 300 polls.
		int timeout = 30;
		return aej4python(timeout);
	}

	@Override
	public boolean aej4python(int timeout) throws Exception {
		boolean result = false;
		try {
			logger.info("Start to eject sample automatically.");
			// The sample-in-magnet status is set to true before the stop check; the rest follows
			// aij4python with the same flag protocol, except that aej returns no result, so only
			// the polled flags can show a failure.
			SpectrometerStatus.getInstance().setSampleInMagnet(true);
			if (Py4jUtil.isStopped()) {
				String msg = "Command aej is stopped.";
				logger.info(msg);
				NMRLog.info(msg);
				throw new StopException(msg);
			}
			SampleManager.getInstance().setAutosampleFinished(false);
			SampleManager.getInstance().setAutosampleMeg(false);
			SampleManager.getInstance().setResponsed(false);
			SampleManager.getInstance().aej();
			// poll every 100 ms, timeout is given in seconds
			timeout = timeout * 10;
			while (timeout > 0) {
				timeout = timeout - 1;
				if (SampleManager.getInstance().isResponsed()) {
					if (SampleManager.getInstance().isAutosampleFinished()) {
						if (!SampleManager.getInstance().isAutosampleMeg()) {
							result = true;
							logger.info("aej is finished.");
							NMRLog.info("aej is finished.");
						} else {
							String msg = "Failed to aej.";
							logger.error("Failed to auto sample.");
							throw new ErrorException(msg);
						}
					} else {
						String msg = "Failed to aej.";
						logger.error("Auto sample is cancelled.");
						throw new ErrorException(msg);
					}
					break;
				}
				Thread.sleep(100);
				if (Py4jUtil.isStopped()) {
					String msg = "Command aej is stopped.";
					logger.info(msg);
					NMRLog.info(msg);
					throw new StopException(msg);
				}
			}
			if (result) {
				return result;
			} else {
				String msg = "Time Out!Failed to eject sample automatically!";
				logger.error(msg);
				NMRLog.error(msg);
				throw new ErrorException(msg);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to eject sample automatically!");
			throw e;
		}
	}

    
}
