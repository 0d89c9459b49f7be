/*
 * Command handler that opens the user configuration dialog, parented to the active shell, when GxP
 * mode is off. The current user must also hold the "User Management" permission and pass the
 * instrument password check. Each refusal returns null without opening the dialog, and GxP mode
 * and a missing permission each show their own message.
 */
package com.solrotra.nmr.usermanage.handlers;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.view.UseConfigDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * 
 * show view user handler
 *
 */
public class ShowUserViewHandler extends AbstractHandler {
	private Logger log = LoggerFactory.getLogger(ShowUserViewHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(NmrGlobal.getInstance().isGxPMode()) {
			MessageDialog.openInformation(null, "Information", "The current mode is GxP. Please manage users on the GxP server!");
			return null;
		}
		// The same permission name guards UserGroupHandler, but that handler skips the GxP and
		// password checks.
		if(!UserPermissionsUtil.hasPermissions("User Management")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return null;
		}
		if(!Utils.checkInstrumentPwd()) {
			return null;
		}
		UseConfigDialog configDialog = new UseConfigDialog(Display.getCurrent().getActiveShell());
        configDialog.open();
		return null;
	}

}
