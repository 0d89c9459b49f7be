/*
 * Command handler that opens the 3D gradient shim view only when the user holds the "3D Smart
 * Shimming" permission. Otherwise the permission message goes to the logger, the UI log and a
 * warning dialog.
 */
package com.solrotra.nmr.instrument.smartshim3d.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.smartshim3d.view.ViewUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

/**
 * 3D智能匀场
 *
 *
 */
public class SmartShim3DHandler extends AbstractHandler {
	Logger logger = LoggerFactory.getLogger(SmartShim3DHandler.class);
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!UserPermissionsUtil.hasPermissions("3D Smart Shimming")) {
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			// A null parent shell lets the dialog open without an owning window.
			MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
			return null;
		}
		ViewUtil.showGradShim3DView();
		// Both paths return null, so callers receive no result value.
		return null;
		
	}

}
