/*
 * Command handler that opens the firmware update dialog, but only for users holding the "Burning
 * Firmware" permission; other users get the permission log message and no dialog opens.
 */
package com.solrotra.nmr.instrument.hardware.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.hardware.dialog.UpdateDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class UpdateProgHandler extends AbstractHandler {

	public UpdateProgHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Checked before any dialog is built, so a refused user never reaches the update screen.
		if (!UserPermissionsUtil.hasPermissions("Burning Firmware")) 
		{
			UILogs.error(UserPermissionsUtil.getPermisLog());
			return null;
		}
		
		UpdateDialog dialog = new UpdateDialog(null);
        dialog.open();
		return null;
	}

}
