/*
 * Opens the Shape Kit view on command. It first checks the "Shape Kit" permission and only logs a
 * warning if it is missing. Otherwise it copies the bundled `shape_parameters.xml` into the global
 * config folder, which `ShapeHandler` reads by that name. It then shows the view, or warns and
 * returns if one is already open.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.ViewsUtil;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * @Description 打开波形工具视图
 */
public class ShapeKitHandler extends DPAbstractHandler {

    @Override
    public void performExecute(ExecutionEvent event) {
        if (!UserPermissionsUtil.hasPermissions("Shape Kit")) {
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            return;
        }
        String xmlPath = "/resources/config/shape_parameters.xml";
        String destPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
        ConfigFileManager.copyFileToSystemPath(getClass(), xmlPath, destPath, false);
        
        // A non-null view means one is already open, so a second one is never created.
        ShapeKitView view = ViewsUtil.getShapeKitView();
        if (view != null) {
            MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.ShapekitView_ReOpen_Tips);
            return;
        } else {
            ViewsUtil.showShapeKitView();
        }
    }

}
