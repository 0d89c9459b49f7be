/*
 * Command handler that opens a PythonTemplateDialog on the active shell for users holding the
 * Python Editor permission; without the permission it only logs the permission message.
 */
package com.solrotra.nmr.core.python.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.python.ui.dialog.PythonTemplateDialog;
import com.solrotra.nmr.core.syslog.NMRLog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * PythonIDEManualHandler is responsible for open python IDE Manual
 */

public class PythonIDEManualHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!UserPermissionsUtil.hasPermissions("Python Editor")){
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return null;
		}
		
		// getActiveShell can return null when no shell of this display has focus, and the dialog
		// is then created without a parent.
		PythonTemplateDialog dialog = new PythonTemplateDialog(Display.getDefault().getActiveShell());
		dialog.open();
		return null;
	}
}
