/*
 * Command handler that opens the user group dialog once the current user holds the "User
 * Management" permission. Unlike the other management handlers, it neither checks GxP mode nor
 * asks for the instrument password. A missing permission is logged and shown as a warning.
 */
package com.solrotra.nmr.usermanage.handlers;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.view.UserGroupDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class UserGroupHandler extends AbstractHandler{
	private Logger log = LoggerFactory.getLogger(UserGroupHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!UserPermissionsUtil.hasPermissions("User Management")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return null;
		}
		// show user group dialog
		UserGroupDialog userGroupDialog = new UserGroupDialog(Display.getCurrent().getActiveShell());
		// Whether the dialog returns OK or not, execute returns null.
		int open = userGroupDialog.open();
		if (open != Window.OK) {
			return null;
		}
		return null;
	}

}
