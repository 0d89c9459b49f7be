/*
 * Offers Jython scripts a blocking or non-blocking auto lock and a stop command through
 * LockManager, checking before each step whether the Jython engine has been stopped.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.method;

import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.lock.exp.LockManager;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.slf4j.Logger;

/** 自动锁场。
 **/
public class JyAutoLockCommand{
	private Logger logger = LoggerFactory.getLogger(JyAutoLockCommand.class);
	
	@WrapToScript
	public boolean alock(boolean isWaiting) {
		// Unlike AutoLockCommand.alock, a missing permission shows no dialog and is reported to
		// the script as false.
		if(!UserPermissionsUtil.hasPermissions("Lock Control")) {    
		       	logger.warn(UserPermissionsUtil.getPermisLog());
		       	UILogs.warn(UserPermissionsUtil.getPermisLog());
		 	    return false;     
		  } 
		// A stopped engine counts as success, so the script sees true without any lock being sent.
		if(JythonEngineUtil.isJythonStopped()){
			logger.info("Python command alock is stopped!");
			return true;
		}
		LockManager.getInstance().setAutoLockFinished(false);
		if(!LockManager.getInstance().controlAutoLock()){
			logger.error("Failed to lock automatically.");
			NMRLog.error(Messages.AutoLockCommand_Error_Failed_Send_alock_Command);
			return false;
		}
		if(!isWaiting){
			return true;
		}
		try {

			int timeout = 300;//5 mins.
			// Polls once per second. Each pass first checks for a Jython stop, which ends the wait
			// through AutoLockCommand.stopalock; that stop request is posted to the UI thread and
			// runs later.
			do{
				if(timeout<=0){
					break;
				}
				if(JythonEngineUtil.isJythonStopped()){
					logger.info("Python command alock is stopped!");
					new AutoLockCommand().stopalock();
					return true;
				}
				timeout--;
				if(LockManager.getInstance().isAutoLockFinished()){
					logger.info("auto lock finished!");
					return true;
				}else{
					Thread.sleep(1000);
				}
			}while (timeout>0);
			logger.info("Timeout for waiting alock finish!");
			return false;
		}catch(InterruptedException e){
				logger.error(e.getMessage());
				return true;
		}
	}
	
	@WrapToScript
	public void stopalock(){
		if(JythonEngineUtil.isJythonStopped()){
			logger.info("Python command stopalock is stopped!");
			return;
		}
		if(!LockManager.getInstance().stopAutoLock()){
			logger.error("Faield to stop locking automatically.");
			NMRLog.error(Messages.AutoLockCommand_Error_Failed_Send_stopalock_Command);
		}
	}
	

}
