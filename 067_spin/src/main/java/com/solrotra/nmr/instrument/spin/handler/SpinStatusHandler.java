package com.solrotra.nmr.instrument.spin.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.spin.dialog.SpinDialog;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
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
	 * Checks the permission first. A dialog result of 0 starts spinning at the dialog's value, 101
	 * stops it, and any other code just closes the dialog. Always returns null.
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
		int open = dialog.open();
		if (open == 0) {
			short spinRate = dialog.getValue();
			if (!SpinManager.getInstance().startSpin(spinRate)) {
				NMRLog.error(Messages.SpinDialog_error_startSpin);
				log.error("failed to start spin");
			}
		} else if (open == 101) {
			if (!SpinManager.getInstance().stopSpin()) {
				NMRLog.error(Messages.SpinDialog_error_stopSpin);
				log.error("failed to stop spin");
			}
		} else {
			dialog.close();
		}
		return null;
	}
}
