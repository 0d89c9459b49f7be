package com.solrotra.nmr.instrument.spin.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.spin.dialog.SpinDialog;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class SpinStatusHandler extends AbstractHandler {
	private static Logger log = LoggerFactory
			.getLogger(SpinStatusHandler.class);

	/**
	 * Checks the permission first, then opens the spin dialog. Always returns null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
			return null;
		}
		// Display.getCurrent() is non-null only on the SWT UI thread, so this handler must run
		// there.
		SpinDialog dialog = new SpinDialog(Display.getCurrent()
				.getActiveShell(), (short) 0);
		// SpinDialog starts or stops spinning itself when its button is pressed, as for the status item
		dialog.open();
		return null;
	}
}
