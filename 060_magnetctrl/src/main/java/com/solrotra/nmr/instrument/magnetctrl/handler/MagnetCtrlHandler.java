/*
 * Command that opens the magnet control view on its shim tab, once the user has the "Lock Control"
 * permission. It also shows the monitor data when the configured shim coil reports the V2 power
 * type.
 */
package com.solrotra.nmr.instrument.magnetctrl.handler;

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

/**
 * 打开磁控视图的操作
 */
public class MagnetCtrlHandler extends AbstractHandler {

	Logger logger = LoggerFactory.getLogger(MagnetCtrlHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Without the permission, the message is logged, sent to the UI log and shown in a dialog,
		// and the view is not opened.
		if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return null;
		}
		// The view is shown first, and its tab folder is then used to select the shim page.
		MagnetCtrlViewsUtil.showMagnetCtrlView();
		
		//把magnetCtrlView界面选中到匀场界面
		MagnetCtrlViewsUtil.getMagnetCtrlView().getMagnetCtrlTabFolder().setSelection(ExtensionConst.ShimTabView);

		//如果是V2的power，显示监视数据
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		// A missing shim coil skips the monitor instead of failing.
		if(shimCoil != null && shimCoil.isPowerTypeV2()){
			MagnetCtrlViewsUtil.getMagnetCtrlView().showMonitor();
		}
		return null;
	}

}
