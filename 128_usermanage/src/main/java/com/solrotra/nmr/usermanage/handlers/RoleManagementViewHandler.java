/*
 * Command handler that opens the role management dialog after three checks in order. In GxP mode
 * it points the user to the GxP server instead; a missing "Role Management" permission is logged
 * and shown as a warning; a failed instrument password check ends the command without opening the
 * dialog. Every path returns null.
 */
package com.solrotra.nmr.usermanage.handlers;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.permission.RoleManagementDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class RoleManagementViewHandler extends AbstractHandler {
	private Logger log = LoggerFactory.getLogger(RoleManagementViewHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The GxP check comes before the permission check, so in GxP mode no permission warning is
		// logged.
		if(NmrGlobal.getInstance().isGxPMode()) {
			MessageDialog.openInformation(null, "Information", "The current mode is GxP. Please manage roles on the GxP server!");
			return null;
		}
		if(!UserPermissionsUtil.hasPermissions("Role Management")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return null;
		}
		if(!Utils.checkInstrumentPwd()) {
			return null;
		}
		RoleManagementDialog roleDialog = new RoleManagementDialog(Display.getCurrent().getActiveShell());
		roleDialog.open();
		return null;
	}

}
