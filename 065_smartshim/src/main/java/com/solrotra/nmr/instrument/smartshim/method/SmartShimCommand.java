/*
 * Exposes shimming commands to scripts through Eclipse EASE's @WrapToScript and to Python
 * automation callers, and passes each request to the SmartShimManager singleton. The script
 * commands queue a Runnable on the SWT UI thread and return at once. That Runnable checks the
 * "Smart Shimming" permission and an idle system status, sends the job with
 * startSmartShimJsCommand, then refreshes the shim status display. The *4python methods do the
 * same checks on the calling thread and reset SmartShimManager's responsed, expFinished and
 * autoLock flags before sending with startSmartShimPyCommand. They then poll those flags every 100
 * ms until a response, a Py4jUtil stop request or the timeout. The flags are shared with whatever
 * code in SmartShimManager sets them when a job ends, so the reset must come before the send. Two
 * helpers check an NMR file and save the current field map as the solvent's default.
 */
package com.solrotra.nmr.instrument.smartshim.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.ISmartShimCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.communication.SmartShimManager;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * Keeps no shim state of its own apart from the logger; every flag and parameter it touches lives
 * in SmartShimManager, NmrGlobal or SmartShimParamManager singletons, so several instances act on
 * the same shared state.
 */
public class SmartShimCommand implements ISmartShimCommand {
    /**
     * Instance logger used for developer logs; user-facing messages go through NMRLog and UILogs
     * instead.
     */
    public Logger log = LoggerFactory.getLogger(SmartShimCommand.class);
    
    /**
     * execute the smart shim command
     */
    @WrapToScript
    public void smartshim() {
        // asyncExec queues the work on the SWT UI thread and returns immediately, so a script
        // calling this gets no result and no exception. Refusals and send failures are reported
        // only through the logs.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Permission is checked first, so a user without "Smart Shimming" gets only
                // warnings, and system status is never read.
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Permission required for Smart Shimming");
                    UILogs.warn("Permission required for Smart Shimming");
                    return ;
                }
                // "off" for both texts with FIDArea evaluation and optimisation on; the variants
                // below differ from this mainly in these two strings and the two booleans passed
                // to the manager.
                String beforeText = "off";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                
                // Any status other than 1 aborts with the idle-status error before anything is
                // sent to the manager.
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // The first argument is false for the plain commands and true for the map
                // commands, and it matches the flag later passed to updateSmartShimStatus. The
                // second argument is true for all except gshim and gmapshim.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshim command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
                }
                // Runs after the send attempt whether it succeeded or not, because the failure
                // branch above only logs and does not return.
                SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    /**
     * execute the smart field map shim command
     */
    @WrapToScript
    public void smartmapshim() {
        // Same flow as smartshim, but with true as the first argument to the manager and to
        // updateSmartShimStatus.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Unlike smartshim, the UI warning here shows the text from getPermisLog rather
                // than a fixed sentence.
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // Identical settings to smartshim; only the map flag differs.
                String beforeText = "off";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                
                // As in the other commands, the command is sent only when getSysStatus reports idle.
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // The map flag true selects the manager's map path; the label passed to NLS.bind
                // is the command name, used in the error text.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshim command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshim"));
                }
                // Refreshes the status display in map mode, matching the true flag used for the
                // send.
                SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Z shim commands
     */
    @WrapToScript
    public void smartshimaz() {
        // Naming pattern across this class: methods whose suffix starts with "a" put a shim set in
        // afterText with beforeText "off", and those starting with "b" swap the two. For example,
        // smartshimaz sends before "off", after "z1", and smartshimbz sends before "z1", after
        // "off".
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Same permission gate as smartshim, including the fixed UI warning text.
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Permission required for Smart Shimming");
                    UILogs.warn("Permission required for Smart Shimming");
                    return ;
                }
                // afterText "z1" with beforeText "off"; smartshimbz uses the reverse pair.
                String beforeText = "off";
                String afterText = "z1";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // Failure is logged with the command label but does not stop the status update
                // that follows.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshimaz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartshimaz"));
                }
                SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    @WrapToScript
    public void smartshimbz() {
        // Mirror of smartshimaz: the "z1" set moves into beforeText and afterText becomes "off".
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // Only this pair of strings separates it from smartshimaz; the booleans are
                // unchanged.
                String beforeText = "z1";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // Non-map send with the second flag true, as in smartshim.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshimbz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartshimbz"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    @WrapToScript
    public void smartshimaa() {
        // Uses the longest set string, "z1_x1_y1_zx_zy_z1", as afterText; smartshimba places the
        // same string in beforeText.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "off", so the set appears only on the after side.
                String beforeText = "off";
                String afterText = "z1_x1_y1_zx_zy_z1";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // Same manager call as the other non-map commands; only the strings change.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshimaa command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartshimaa"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    @WrapToScript
    public void smartshimba() {
        // Reverse of smartshimaa: the long set string is sent as beforeText.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // Passed to the manager as is; this class does not split or check the
                // underscore-separated tokens.
                String beforeText = "z1_x1_y1_zx_zy_z1";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshimba command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartshimba"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    /**
     * Uses "z1_x1_y1" as afterText, between the single "z1" and the longest set in length.
     */
    @WrapToScript
    public void smartshimaxyz() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "off" with afterText "z1_x1_y1".
                String beforeText = "off";
                String afterText = "z1_x1_y1";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshimaxyz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartshimaxyz"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    /**
     * Reverse of smartshimaxyz, with "z1_x1_y1" on the before side.
     */
    @WrapToScript
    public void smartshimbxyz() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "z1_x1_y1" with afterText "off".
                String beforeText = "z1_x1_y1";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartshimbxyz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartshimbxyz"));
                }
                SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    // the field map shim's command
    
    @WrapToScript
    public void smartmapshimaz() {
        // Map counterpart of smartshimaz: the same strings, with true as the first manager
        // argument and in the status update.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // Same before and after pair as smartshimaz.
                String beforeText = "off";
                String afterText = "z1";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // The map flag true is the only argument that differs from the smartshimaz call.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshimaz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshimaz"));
                }
                SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Map counterpart of smartshimbz, with "z1" as beforeText.
     */
    @WrapToScript
    public void smartmapshimbz() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "z1" with afterText "off".
                String beforeText = "z1";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshimbz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshimbz"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Map counterpart of smartshimaxyz, with "z1_x1_y1" as afterText.
     */
    @WrapToScript
    public void smartmapshimaxyz() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "off" with afterText "z1_x1_y1".
                String beforeText = "off";
                String afterText = "z1_x1_y1";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshimaxyz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshimaxyz"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Map counterpart of smartshimbxyz, with "z1_x1_y1" as beforeText.
     */
    @WrapToScript
    public void smartmapshimbxyz() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "z1_x1_y1" with afterText "off".
                String beforeText = "z1_x1_y1";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshimbxyz command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshimbxyz"));
                }
                SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    
    /**
     * Map counterpart of smartshimaa, with the longest set string as afterText.
     */
    @WrapToScript
    public void smartmapshimaa() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "off" with afterText "z1_x1_y1_zx_zy_z1".
                String beforeText = "off";
                String afterText = "z1_x1_y1_zx_zy_z1";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshimaa command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshimaa"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Map counterpart of smartshimba, with the longest set string as beforeText.
     */
    @WrapToScript
    public void smartmapshimba() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // beforeText "z1_x1_y1_zx_zy_z1" with afterText "off".
                String beforeText = "z1_x1_y1_zx_zy_z1";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, true, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send smartmapshimba command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshimba"));
                }
                SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Same strings and map flag as smartshim; the only difference is false as the second manager
     * argument.
     */
    @WrapToScript
    public void gshim() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                // Identical settings to smartshim, so the second flag alone selects a different
                // manager behaviour.
                String beforeText = "off";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // false, false: non-map, and the only non-map call here whose second flag is
                // false.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(false, false, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send gshim command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "gshim"));
                }
                 SmartShimManager.getInstance().updateSmartShimStatus(false);
            }
        });
    }
    
    /**
     * Map counterpart of gshim, with the status display refreshed in map mode.
     */
    @WrapToScript
    public void gmapshim() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                    log.warn(UserPermissionsUtil.getPermisLog());
                    log.warn("Do not have the permission to perform smart shimming!");
                    UILogs.warn(UserPermissionsUtil.getPermisLog());
                    return ;
                }
                String beforeText = "off";
                String afterText = "off";
                String evaluateType = "FIDArea";
                boolean isOptimize = true;
                if (NmrGlobal.getInstance().getSysStatus() != 1) {
                    log.error("Smart shim should be started when system is idle.");
                    NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                    return;
                }
                // Differs from smartmapshim only in the second argument, which is false here. Both
                // check idle status.
                if(SmartShimManager.getInstance().startSmartShimJsCommand(true, false, beforeText, afterText, evaluateType, isOptimize) == false ) {
                    log.error("Failed to send gmapshim command");
                    NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "gmapshim"));
                }
                SmartShimManager.getInstance().updateSmartShimStatus(true);
            }
        });
    }
    
    /**
     * Default wait of 500 seconds, which the loop below turns into 5000 polls of 100 ms each.
     */
    public boolean smartshim4python() throws Exception {
        return this.smartshim4python(500);
    }
    
    /**
     * start smart shim for the 1D path of automation
     * @param waittime the time to wait for the smart shim result, in seconds;
     *                 on timeout an error is thrown
     * @return smart shim result
     */
    public boolean smartshim4python(int waittime) throws Exception {
        // Any exception from the steps below is logged in the catch and rethrown unchanged, so
        // callers see the original StopException or ErrorException.
        try {
            //check smart shim permission
            if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                log.warn(UserPermissionsUtil.getPermisLog());
                log.warn("Do not have the permission to perform smart shimming!");
                UILogs.warn(UserPermissionsUtil.getPermisLog());
                return false;
            }
            // check system status
            if (NmrGlobal.getInstance().getSysStatus() != 1) {
                log.error("Smart shim should be started when system is idle.");
                NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                return false;
            }
            NMRLog.info("Start smart shimming.");
            String beforeText = "off";
            String afterText = "off";
            String evaluateType = "FIDArea";
            boolean isOptimize = true;
            // The current solvent is read once and passed to the Python-path send; the script
            // commands above do not send it.
            String solvent = NmrGlobal.getInstance().getSolvent();
            // A stop requested before the job starts throws StopException before any manager flag
            // is changed, so no shim has to be stopped.
            if(Py4jUtil.isStopped()) {
		log.info("Command smartshim is stopped!");
        	NMRLog.info("Command smartshim is stopped!");
        	throw new StopException("Command smartshim is stopped!");
            }
            // Clearing responsed and expFinished before sending keeps flags left over from an
            // earlier run from ending the poll below at once. Without this, a stale true responsed
            // would return or throw on the first iteration.
            SmartShimManager.getInstance().setResponsed(false);
            SmartShimManager.getInstance().setExpFinished(false);
            // Set on every Python-path start, unlike the script commands, which never touch
            // autoLock.
            SmartShimManager.getInstance().setAutoLock(true);
            //send the smart shim command
            if (SmartShimManager.getInstance().startSmartShimPyCommand(false, true, 
            		beforeText, afterText, evaluateType, isOptimize,solvent) == false ) {
                log.error("Failed to send smartshim command");
                NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
                throw new ErrorException(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smart shim 1d"));
            }
            // Posted to the UI thread so this thread can go straight on to polling without waiting
            // for the display refresh.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    //start to update UI information
                    SmartShimManager.getInstance().updateSmartShimStatus(false);
                }
           });
            
            // wait for the shim results
            log.info("waitting for smart shim finished.");
            // Converts seconds to 100 ms steps: 500 becomes 5000 steps, about 500 s plus polling
            // overhead. Zero or a negative value gives no poll at all, so it goes straight to the
            // timeout error. A value above Integer.MAX_VALUE / 10 overflows and can also turn
            // non-positive.
            waittime *= 10; // each step waits 100 ms
            
            // Each pass spends one step, checks for a response, sleeps 100 ms, then checks for a
            // stop request. Leaving the loop without a response means the time has run out.
            while (true) {
            	if(waittime <= 0) {
            		break;
            	}
                waittime -= 1;
                
                // Success needs both flags: responsed says the manager has answered and
                // expFinished says the experiment completed. A response without completion is
                // treated as failure.
                if (SmartShimManager.getInstance().isResponsed()) {
                    if (SmartShimManager.getInstance().isExpFinished()) {
                        log.info("Smartshim finished!");
                        NMRLog.info("Smartshim finished!");
                        // The response is consumed by clearing responsed, so the next call starts
                        // from a cleared flag even before its own reset.
                        SmartShimManager.getInstance().setResponsed(false);
                        return true;
                    } else {
                    	// The running shim is stopped before the failure is raised, so the
                    	// instrument is not left shimming after the caller gives up.
                    	SmartShimManager.getInstance().stopShim();
                        log.info("Failed to smartshim.");
                        SmartShimManager.getInstance().setResponsed(false);
                        throw new ErrorException("Failed to smartshim.");
                    }
                }
                // An interrupt during the sleep raises InterruptedException, which reaches the
                // catch and is rethrown like the other errors.
                Thread.sleep(100);
                // Checked after each sleep, so a stop request is noticed within about 100 ms. The
                // shim is then stopped and StopException is raised.
                if(Py4jUtil.isStopped()) {
		    log.info("Command smartshim is stopped!");
		    NMRLog.info("Command smartshim is stopped!");
		    SmartShimManager.getInstance().stopShim();
                    throw new StopException("Command smartshim is stopped!");
                }
            }
            // The timeout path stops the shim and raises ErrorException, so a timeout never comes
            // back as a plain false.
            if(waittime <= 0) {
            	log.info("Timeout for waiting smartshim!");
            	NMRLog.info("Timeout! Failed to wait smartshim!");
            	SmartShimManager.getInstance().stopShim();
            	// The ErrorException passes through the catch block below, which logs it and
            	// rethrows it to the caller.
            	throw new ErrorException("Timeout! Failed to wait smartshim!");
            }
            return false;
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to wait smartshim finished!");
            throw e;
        }
    }
    
    /**
     * Default wait of 500 seconds, the same as smartshim4python.
     */
    public boolean smartmapshim4python() throws Exception {
        return this.smartmapshim4python(500);
    }
    
    /**
     * start smart field map shim for the 1D path of automation
     * @param waittime the time to wait for the smart field map shim result, in seconds;
     *                 on timeout an error is thrown
     * @return the smart field map shim result
     */
    public boolean smartmapshim4python(int waittime) throws Exception {
        // Same structure as smartshim4python, but with the map flag true and map-specific
        // messages.
        try {
            // As in smartshim4python, the permission and idle checks return false.
            if(!UserPermissionsUtil.hasPermissions("Smart Shimming")) {
                log.warn(UserPermissionsUtil.getPermisLog());
                log.warn("Do not have the permission to perform smart shimming!");
                UILogs.warn(UserPermissionsUtil.getPermisLog());
                return false;
            }
            if (NmrGlobal.getInstance().getSysStatus() != 1) {
                log.error("Smart shim should be started when system is idle.");
                NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
                return false;
            }
            NMRLog.info("Start smart field map shimming");
            String beforeText = "off";
            String afterText = "off";
            String evaluateType = "FIDArea";
            boolean isOptimize = true;
            String solvent = NmrGlobal.getInstance().getSolvent();
            // The flags are reset before the stop check here, the reverse of smartshim4python. A
            // stop at this point therefore leaves responsed and expFinished false and autoLock
            // true.
            SmartShimManager.getInstance().setExpFinished(false);
            SmartShimManager.getInstance().setResponsed(false); 
            SmartShimManager.getInstance().setAutoLock(true);
            if(Py4jUtil.isStopped()) {
            	log.info("Command smartmapshim is stopped!");
            	NMRLog.info("Command smartmapshim is stopped!");
            	throw new StopException("Command smartmapshim is stopped!");
            }
            // Map send with the second flag true and the current solvent; a failure throws before
            // the UI update or the wait.
            if (SmartShimManager.getInstance().startSmartShimPyCommand(true, true, beforeText, afterText, 
            		evaluateType, isOptimize, solvent) == false ) {
                log.error("Failed to send smartmapshim command");
                NMRLog.error(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshim"));
                throw new ErrorException(NLS.bind(Messages.SmartShimCommand_Error_Failed_Send_Command, "smartmapshim"));
            }
            
            // Refreshes the display in map mode on the UI thread while this thread starts polling.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // start to update ui information
                    SmartShimManager.getInstance().updateSmartShimStatus(true);
                }
           });
            log.info("waitting for smart map shim finish！"); 
            // Same seconds-to-steps conversion: the default 500 becomes 5000 polls of 100 ms, and
            // a non-positive result skips polling and times out at once.
            waittime *= 10; // each step waits 100 ms
            // Same polling loop as smartshim4python, with success, failure, stop and timeout
            // handled in the same order.
            while (true) {
            	if(waittime <= 0) {
            		break;
            	}
            	waittime -= 1;
                // Both responsed and expFinished must be true for success; responsed alone stops
                // the shim and throws.
                if (SmartShimManager.getInstance().isResponsed()) {
                    if (SmartShimManager.getInstance().isExpFinished()) {
                        log.info("smart field map shim finished!");
                        NMRLog.info("smart field map shim finished!");
                        SmartShimManager.getInstance().setResponsed(false);
                        return true;
                    } else {
                    	// The shim is stopped and the response flag cleared before throwing,
                    	// leaving the manager ready for a new start.
                    	SmartShimManager.getInstance().stopShim();
                        log.info("Failed to smart field map.");
                        SmartShimManager.getInstance().setResponsed(false);
                        throw new ErrorException("Failed to smart field map.");
                    }
                }
                Thread.sleep(100);
                // A stop request raised through Py4jUtil stops the shim and ends the wait with
                // StopException.
                if(Py4jUtil.isStopped()) {
                	log.info("Command smartmapshim is stopped!");
                	NMRLog.info("Command smartmapshim is stopped!");
                	SmartShimManager.getInstance().stopShim();
                    throw new StopException("Command smartmapshim is stopped!");
                }
            }
            // As in smartshim4python, the timeout here throws ErrorException, so it passes
            // through the catch below and is logged there.
            if(waittime <= 0) {
            	log.error("Timeout for waiting smart map shim");
            	NMRLog.error("Timeout for waiting smart map shim!");
            	SmartShimManager.getInstance().stopShim();

                throw new ErrorException("Timeout for waiting smart map shim!");
            }
            return false;
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to wait smartshim finished!");
            throw e;
        }
    }
    
    
    /**
     * check the 1D NMR file for optimum 1D shimming
     * @param nmrFilePath is the NMR file path
     * @return the result of check NMR file
     */
    public boolean checkGShim1dNMRFile(String nmrFilePath) {
        // An empty path returns false without asking the manager; a null path throws
        // NullPointerException from isEmpty.
        if (nmrFilePath.isEmpty()) {
            log.error("nmr file path is empty!");
            return false;
        }
        
        // The check itself is done by SmartShimManager.checkNMRFile; this method only turns its
        // result into a log line and a boolean.
        if (SmartShimManager.getInstance().checkNMRFile(nmrFilePath) == false) {
            log.error("Failed to check nmr file!");
            return false;
        }
        return true;
    }
    
    /**
     * set current field map path to default field map for current solvent
     * @return set result
     */
    public boolean setAsDefaultMap() {
        // The current solvent names which solvent's default map is replaced.
        String solventName = NmrGlobal.getInstance().getSolvent();
        String filepath = SmartShimParamManager.getInstance().getCurrFieldMapPath();
        // A path equal to "default" is taken as already being the default: true is returned with
        // no audit entry and no manager call. A null path throws NullPointerException here.
        if(filepath.equals("default") == true) {
            log.info("Current filed map is default.");
            return true;
        }
        // The audit entry is written before the change is tried, so it is recorded even when
        // setDefaultMap then fails.
        AuditsysLog.audit("Set 1D filed map (" + filepath + ") as default for solvent '" + solventName + "'");
        // Passes the solvent, the current map path and the literal "default" to the manager; on
        // failure the user sees the dialog's error message and false is returned.
        if (SmartShimManager.getInstance().setDefaultMap(solventName, filepath, "default") == false) {
            NMRLog.error(Messages.SmartShimMapDialog_error_set_default_map_failed);
            log.error("failed to set current field map path as default");
            return false;
        }
        
        // Reached only after the manager reports success; the confirmation goes to the user log.
        NMRLog.info(Messages.SmartShimMapDialog_Msg_Saved_FieldMap_AsDefault);
        return true;
    }
    
}
