/*
 * Opens the temperature dialog when its command runs, but only for users holding the "Temperature
 * Control" permission; anyone else gets the denial text instead.
 */
package com.solrotra.nmr.instrument.temperature.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.temperature.dialog.TempDialog;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * 
 * 命令处理控制类
 */
public class TempHandler extends AbstractHandler {

	Logger logger = LoggerFactory.getLogger(TempHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// On denial the same text goes to the log, the UI log and a parentless warning dialog, and
		// no dialog of the module opens.
		if (!UserPermissionsUtil.hasPermissions("Temperature Control")){
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
			return null;
		}
		// Display.getCurrent() relies on execute running on the SWT UI thread.
		TempDialog dialog = new TempDialog(Display.getCurrent().getActiveShell(), 25.0);
		dialog.open();
		return null;
	}
}
