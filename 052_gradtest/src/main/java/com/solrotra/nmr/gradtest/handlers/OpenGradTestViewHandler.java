/*
 * Opens the gradient test view when the system state allows it, and then asks the
 * experiment-control service for the current gradient calibration settings. A system status of 0,
 * or a console that is not the Q2 version, stops it with a warning dialog and opens nothing.
 */
package com.solrotra.nmr.gradtest.handlers;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.gradtest.language.Messages;
import com.solrotra.nmr.gradtest.manager.GradStaticCurrenCalManager;
import com.solrotra.nmr.gradtest.utils.GradTestViewUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class OpenGradTestViewHandler extends AbstractHandler {
	public OpenGradTestViewHandler() { 
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The status check comes first, so the Q2 version check only runs once the system status
		// is non-zero.
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if(currstatus == 0){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.TITLE_WARING,
					Messages.MESS_OPERATIONERRORSYSSTATUS);
			return null;
		}
	
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.TITLE_WARING,
					Messages.MESS_ONLYQ2SUPPORT);
			return null;
		}

		// The view is opened before the config request; askCtrlConfig's boolean result is ignored,
		// so a missing service shows up only in the log.
		GradTestViewUtil.showGradTestView();
		
		//加载线程中更新参数
		GradStaticCurrenCalManager.getInstance().askCtrlConfig();
	
		return null;
	}
}
