/*
 * Opens the magnet control view on its shim tab when the command runs, after checking the "Manual
 * Shimming" permission. A user without it gets the permission text three ways: in the class
 * logger, in the UI log and in a warning dialog. Nothing is opened in that case.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.magnetctrl.extension.ExtensionConst;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

public class ManualShimHandler extends AbstractHandler {
	/**
	 * Created once per handler instance and used only for the permission warning.
	 */
	Logger logger = LoggerFactory.getLogger(ManualShimHandler.class);
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
		if (!UserPermissionsUtil.hasPermissions("Manual Shimming"))
		{
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null,"Warning",UserPermissionsUtil.getPermisLog());
			return null;
		}
    	// Shows the view before the tab is selected in it. The monitor opens only when a shim coil
    	// is configured and reports the V2 power type. A null coil skips the monitor.
    	MagnetCtrlViewsUtil.showMagnetCtrlView();
        MagnetCtrlViewsUtil.getMagnetCtrlView().getMagnetCtrlTabFolder().setSelection(ExtensionConst.ShimTabView);
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (shimCoil != null && shimCoil.isPowerTypeV2()) {
        	MagnetCtrlViewsUtil.getMagnetCtrlView().showMonitor();
		}
        return null;
    }
}
