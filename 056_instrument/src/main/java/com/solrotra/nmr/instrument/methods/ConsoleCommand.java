/*
 * Script-callable console commands, where @WrapToScript marks the methods that Eclipse EASE
 * exposes to scripts. Most commands share one pattern: checkExpCtrlService fills the serviceRef
 * and expCtrlService fields, the command returns silently if either is null, calls one
 * IExpCtrlInterf operation and then ungets the reference. The configuration commands syscf, syscf2
 * and cfrf instead queue work on the SWT UI thread. There they check the "syscf" permission, the
 * system status and the instrument password in that order before opening a dialog. hi and bye go
 * through the Connection singleton and skip the service lookup.
 */
package com.solrotra.nmr.instrument.methods;

import com.solrotra.nmr.common.interfaces.IConsoleCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.FileOperator;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.connection.Connection;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.dialog.ChannelConfigurationDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.CustomizedWizardDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.InitSysConfig;
import com.solrotra.nmr.instrument.sysconfig.wizard.SysConfigWizard;
import com.solrotra.nmr.instrument.util.ChannelUtil;
import com.solrotra.nmr.instrument.util.ServicesUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ConsoleCommand implements IConsoleCommand {
    private Logger logger = LoggerFactory.getLogger(ConsoleCommand.class);

    /**
     * Both fields hold the result of the latest checkExpCtrlService call and are reused by the
     * command that called it, so they are only valid between that lookup and the following
     * ungetService.
     */
    private ServiceReference serviceRef = null;

    private IExpCtrlInterf expCtrlService = null;

    @WrapToScript
    public void hi() {
        System.out.println("Console Command hi");
        Connection.getInstance().connectConsole();
    }

    @WrapToScript
    public void bye() {
        System.out.println("bye");
        Connection.getInstance().disconnectConsole();
    }

    /**
     * Starts the socket server through the service. If the lookup fails it does nothing and logs
     * nothing.
     */
    public void serveron() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.startSocketServer();

        // Releases the usage taken by getService in checkExpCtrlService. It runs only after a
        // successful lookup, because the null check above returns before reaching it.
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    public void serveroff() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.stopSocketServer();

        Activator.getOsgiContext().ungetService(serviceRef);
    }
    
    /**
     * Looks up the service and releases it again without calling any operation on it.
     */
    public void config() {
    	checkExpCtrlService();
    	if (null == serviceRef || null == expCtrlService) {
    		return;
    	}
    	
    	
    	Activator.getOsgiContext().ungetService(serviceRef);
    }

    @WrapToScript
    public void restart() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.restartAllEMC();
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    public void restartemc(int emcIndex) {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.restartOneEMC(emcIndex);
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    @WrapToScript
    public void shutdown() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.shutdownAllEMC();
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    @WrapToScript
    public void reset() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.resetAllEMC();
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    /**
     * Resets the controller at index 0.
     */
    public void resetmaster() {
        int emcNo = 0;
        resetemc(emcNo);
    }

    /**
     * Passes the transmitter number unchanged as the controller index, so resetxmtr(2) resets
     * index 2.
     */
    public void resetxmtr(int xmtrNo) {
        int emcNo = xmtrNo;
        resetemc(emcNo);
    }
    /**
     * Shifts receiver numbers by 4 before the reset, so resetrecv(1) resets index 5.
     */
    public void resetrecv(int recvNo) {
        int emcNo = recvNo + 4;
        resetemc(emcNo);
    }

    public void resetemc(int emcIndex) {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.resetOneEMC(emcIndex);
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    @WrapToScript
    public void suspendon() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.setMagnetSuspendOnOff(true);
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    @WrapToScript
    public void suspendoff() {
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.setMagnetSuspendOnOff(false);
        Activator.getOsgiContext().ungetService(serviceRef);
    }
    /**
     * Applies a phase change to the given drx number. Like init, it first checks the console
     * version and returns with two error logs before any service lookup when isQ2ConsoleVersion is
     * false.
     */
    @WrapToScript
    public void rxph(int drxNO, double deltaPh) {
        if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            logger.error("command caldrxph is only valid in Quantum-II");
            NMRLog.error("command caldrxph is only valid in Quantum—II");
            return;
        }
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.setDrxNcoDeltaPhase(drxNO, deltaPh);
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    //通过实验控制服务调用initialize
    @WrapToScript
    public void init() {
        if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            logger.error("command init is only valid in Quantum-II");
            NMRLog.error("command init is only valid in Quantum-II");
            return;
        }
        checkExpCtrlService();
        if (null == serviceRef || null == expCtrlService) {
            return;
        }
        expCtrlService.initialize();
        Activator.getOsgiContext().ungetService(serviceRef);
    }

    /**
     * If the OSGi context is null this returns at once and leaves both fields untouched. A missing
     * reference or a null service object clears both fields, so callers see null and stop.
     */
    private void checkExpCtrlService() {
        if (null == Activator.getOsgiContext()) {
            return;
        }
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (null == ref) {
            serviceRef = null;
            expCtrlService = null;
            return;
        }
        IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (null == expService) {
            serviceRef = null;
            expCtrlService = null;
            return;
        }

        serviceRef = ref;
        expCtrlService = expService;
    }
	  
	/**
	 * Runs the same permission, status and password checks as syscf, but opens InitSysConfig
	 * instead of the wizard and does nothing after the dialog closes.
	 */
	public void syscf2() {
		// asyncExec queues the work on the UI thread and returns at once, so the caller never sees
		// whether the dialog opened.
		Display.getDefault().asyncExec(new Runnable(){
    		public void run() {
    			if (!UserPermissionsUtil.hasPermissions("syscf")) {
    				logger.warn(UserPermissionsUtil.getPermisLog());
    				UILogs.warn(UserPermissionsUtil.getPermisLog());
    				MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
    				return;
    			}
    			
    			// Only status values 0 and 1 let configuration go on. Any other value shows an
    			// error dialog and stops.
    			int currStatus = NmrGlobal.getInstance().getSysStatus();
                if (currStatus != 1 && currStatus != 0) {
                    MessageDialog.openError(null, "Error", Messages.ConsoleCommand_Msg_idle_unconnected_syscf_can_start);
                    return;
                }
                //校验Console权限密码
                if (!Utils.checkInstrumentPwd()) {
                	return;
                }
                
                InitSysConfig dialog = new InitSysConfig(null);
                dialog.open();
			}
    	});
	}

	@WrapToScript
	public void syscf() {
    	Display.getDefault().asyncExec(new Runnable(){
    		public void run() {
    			if (!UserPermissionsUtil.hasPermissions("syscf")) {
    				logger.warn(UserPermissionsUtil.getPermisLog());
    				UILogs.warn(UserPermissionsUtil.getPermisLog());
    				MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
    				return;
    			}
    			
    			int currStatus = NmrGlobal.getInstance().getSysStatus();
                if (currStatus != 1 && currStatus != 0) {
                    MessageDialog.openError(null, "Error", Messages.ConsoleCommand_Msg_idle_unconnected_syscf_can_start);
                    return;
                }
                //校验Console权限密码
                if (!Utils.checkInstrumentPwd()) {
                	return;
                }
                
                SysConfigWizard wizard = new SysConfigWizard();
    			// The dialog is parented to the active shell of the current UI thread. create()
    			// must run before getShell so the shell exists to be resized.
    			CustomizedWizardDialog dialog = new CustomizedWizardDialog(Display.getCurrent().getActiveShell(),wizard);
    			dialog.create();
                Shell shell  = dialog.getShell();
                int x = shell.getSize().x;
                // Stretches only the height, truncating to int. For example, a 400 by 300 shell
                // becomes 400 by 630.
                int y = (int)(shell.getSize().y * 2.1);
                shell.setSize(x, y);
                int result = dialog.open();
                // Only Window.CANCEL (Exit, or closing the window) together with a changed console
                // setting deletes the workspace examdata file and restarts experiment control.
                if (result == Window.CANCEL && wizard.isConsoleModify()) {
                    MessageDialog.openWarning(null, Messages.ConsoleCommand_msg_warn, Messages.InitSysConfig_Info_Console_Switch);
                    //删除examdata文件
                    File examDataFile = new File(NmrUser.wksRoot+"/examdata");
                    FileOperator.deleteFile(examDataFile);
                    //重启expctrl
                    ServicesUtil.restartExpCtrl();
                }
    		}
    	});
	}

    /**
     * Opens the RF channel configuration after the same permission, status and password checks as
     * syscf, using the CFRF message texts in its dialogs.
     */
    @WrapToScript
	public void cfrf() {
    	Display.getDefault().asyncExec(new Runnable(){
    		public void run() {
    			if (!UserPermissionsUtil.hasPermissions("syscf")) {
    				logger.warn(UserPermissionsUtil.getPermisLog());
    				UILogs.warn(UserPermissionsUtil.getPermisLog());
    				MessageDialog.openWarning(null, Messages.CFRFDialog_WARNING, UserPermissionsUtil.getPermisLog());
    				return;
    			}
    			
    			int currStatus = NmrGlobal.getInstance().getSysStatus();
    			if (currStatus != 1 && currStatus != 0) {
    				MessageDialog.openError(null, Messages.CFRFDialog_RCCFError, Messages.ConsoleCommand_Msg_idle_unconnected_syscf_can_start);
    				return;
    			}
    			//校验Console权限密码
    			if (!Utils.checkInstrumentPwd()) {
    				return;
    			}
    			
    			//1 获取当前系统类型
    			int currentChannelType = ChannelUtil.getCurrentChannelType();
    			// A channel type of -1 shows a warning and opens no dialog. Any other value is
    			// handed to ChannelConfigurationDialog, which picks its content from that type.
    			if(-1 == currentChannelType){
    				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.CFRFDialog_WARNING, Messages.CFRFDialog_RCCFError);
    				return;
    			}
    			
				/* 2 弹出RF配置会话框
				   	 根据系统类型，显示不同的dialog
				 */
				ChannelConfigurationDialog dialog = new ChannelConfigurationDialog(currentChannelType);
				dialog.open();
    		}
    	});
	}
}
