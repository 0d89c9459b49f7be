/*
 * Command handler that opens the permissions management dialog only after two gates pass in order.
 * First the current user must hold the "Permissions Management" permission, then the instrument
 * password check must succeed. Failing the permission check logs and shows a warning; failing the
 * password check returns without opening the dialog.
 */
package com.solrotra.nmr.usermanage.handlers;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.permission.PermsManagementDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class PermissionsManagementViewHandler extends AbstractHandler {
	private Logger log = LoggerFactory.getLogger(PermissionsManagementViewHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!UserPermissionsUtil.hasPermissions("Permissions Management")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return null;
		}
		if(!Utils.checkInstrumentPwd()) {
			return null;
		}
		// Display.getCurrent() returns null off the UI thread, so this line relies on execute
		// being called on the UI thread.
		PermsManagementDialog roleDialog = new PermsManagementDialog(Display.getCurrent().getActiveShell());
		roleDialog.open();
		return null;
	}

}
