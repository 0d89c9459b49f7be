/*
 * Command handler that opens the user security dialog after the "User Security" permission check
 * and then the instrument password check both pass. The dialog gets no parent shell, unlike the
 * management dialogs that use the active shell.
 */
package com.solrotra.nmr.usermanage.handlers;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.view.UserSecurityDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

public class UserSecurityHandler extends AbstractHandler {
	private Logger log = LoggerFactory.getLogger(UserSecurityHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!UserPermissionsUtil.hasPermissions("User Security")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return null;
		}
		// This runs only after the permission check, so users without the permission are never
		// asked for the password.
		if(!Utils.checkInstrumentPwd()) {
			return null;
		}
		UserSecurityDialog dialog = new UserSecurityDialog(null);
		dialog.open();
		return null;
	}

}
