/*
 * Opens the magnet control view on its lock tab as an Eclipse command handler, and lets the guide
 * process run the same action through the argument-free execute. Both paths go through one
 * permission check for "Lock Control". Without that permission the user is warned in the log, the
 * UI log and a dialog, and the view is left unchanged.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.magnetctrl.extension.ExtensionConst;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

public class LockHandler extends AbstractHandler implements INMRGuideProcess  {
	private Logger logger = LoggerFactory.getLogger(LockHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!UserPermissionsUtil.hasPermissions("Lock Control")) {    
		       	logger.warn(UserPermissionsUtil.getPermisLog());
		       	UILogs.warn(UserPermissionsUtil.getPermisLog());
		       	MessageDialog.openWarning(null,"Warning",UserPermissionsUtil.getPermisLog());
	         return null;
		}
		MagnetCtrlViewsUtil.showMagnetCtrlView();
		MagnetCtrlViewsUtil.getMagnetCtrlView().getMagnetCtrlTabFolder().setSelection(ExtensionConst.LockTabView);
		MagnetCtrlViewsUtil.getMagnetCtrlView().hiddenMonitor();
		return null;
	}

	@Override
	public void execute() {
		// The guide path passes a null event, which execute(ExecutionEvent) never reads; a checked
		// exception is only printed.
		try {
			execute(null);
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}
