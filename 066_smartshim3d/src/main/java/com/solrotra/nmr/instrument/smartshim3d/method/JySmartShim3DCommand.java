/*
 * Exposes two script commands, smartshim3d and smartmapshim3d, that start a 3D smart shim run
 * through SmartShim3DManager and optionally block until the manager reports it finished. Both
 * follow the same path: a permission check, an early return if Jython execution is stopped,
 * clearing the finished flag, starting the run, then polling once per second. During the wait, a
 * Jython stop also stops the shim run. The two differ only in the flag passed to
 * startSmartShim3DJsCommand and in their log text.
 */
package com.solrotra.nmr.instrument.smartshim3d.method;

import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim3d.exp.SmartShim3DManager;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.slf4j.Logger;

/**
 * 智能匀场命令
 *
 */
public class JySmartShim3DCommand {
	private Logger logger = LoggerFactory.getLogger(JySmartShim3DCommand.class);
	
	/**
     * 智能匀场
     * @param isWaiting true:等待
     */
    @WrapToScript(alias ="smartshim3d")
    public void smartshim3d(final boolean isWaiting) {
    	if(!UserPermissionsUtil.hasPermissions("3D Smart Shimming")) {
    		logger.warn(UserPermissionsUtil.getPermisLog());
    		logger.warn("Permission required for 3D Smart Shimming");
    		UILogs.warn("Permission required for 3D Smart Shimming");
    		return;
    	}
        // Stopped before anything started, so there is nothing to stop and the method just
        // returns.
        if(JythonEngineUtil.isJythonStopped()){
            logger.info("Jython command smartshim3d is stopped!");
            return;
        }
        // Cleared before starting, so a true left over from an earlier run cannot end the wait
        // loop at once.
        SmartShim3DManager.getInstance().setExpFinished(false);
        // Passes false; smartmapshim3d passes true, the only difference in the start path.
        boolean isOK = SmartShim3DManager.getInstance().startSmartShim3DJsCommand(false);
        if(!isOK){
            NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
            return;
        }
        // Without waiting, the method returns as soon as the run has started.
        if(isWaiting){
            try {
            	// 1200 passes one second apart: after about 20 minutes the wait ends, but the
            	// experiment keeps running.
            	int timeout = 1200;
                // The finished check sits at the bottom, so at least one one-second sleep happens
                // even if the run is already done; after 1200 sleeps the next pass sees timeout 0
                // and returns.
                do {
                    if(timeout<=0){
                        logger.info("Timeout for waiting smartshim3d!");
                        return;
                    }
                    if(JythonEngineUtil.isJythonStopped()){
                    	// Unlike the check before starting, a stop here also halts the running
                    	// shim.
                    	SmartShim3DManager.getInstance().stopSmartShim3D();
                        logger.info("Jython command smartshim3d is stopped!");
                        return;
                    }
                    timeout--;
                    Thread.sleep(1000);
                } while (!SmartShim3DManager.getInstance().isExpFinished());
                logger.info("smartshim3d finished!");
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }
    
    /**
     * 3D智能匀场
     * @param isWaiting true:等待
     */
    @WrapToScript(alias ="smartmapshim3d")
    public void smartmapshim3d(final boolean isWaiting) {
    	if(!UserPermissionsUtil.hasPermissions("3D Smart Shimming")) {
    		logger.warn(UserPermissionsUtil.getPermisLog());
    		logger.warn("Permission required for 3D Smart Shimming");
    		UILogs.warn("Permission required for 3D Smart Shimming");
    		return;
    	}
        if(JythonEngineUtil.isJythonStopped()){
            logger.info("Jython command smartmapshim3d is stopped!");
            return;
        }
        SmartShim3DManager.getInstance().setExpFinished(false);
        // Passes true to the manager; the rest matches smartshim3d.
        boolean isOK = SmartShim3DManager.getInstance().startSmartShim3DJsCommand(true);
        if(!isOK){
            NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
            return;
        }
        if(isWaiting){
            try {
            	// Same 1200-pass, about twenty-minute limit as smartshim3d.
            	int timeout = 1200;
                do {
                    if(timeout<=0){
                        logger.info("Timeout for waiting smartmapshim3d!");
                        return;
                    }
                    if(JythonEngineUtil.isJythonStopped()){
                    	SmartShim3DManager.getInstance().stopSmartShim3D();
                        logger.info("Jython command smartmapshim3d is stopped!");
                        return;
                    }
                    timeout--;
                    Thread.sleep(1000);
                } while (!SmartShim3DManager.getInstance().isExpFinished());
                logger.info("smartmapshim3d finished!");
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }
	
}
