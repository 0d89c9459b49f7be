/*
 * For three-dimensional acquisition data, opens the exact-plane dialog seeded with the plane key
 * that the active workspace records for the current FID or spectrum view, so the user can pick a
 * plane and slice directly.
 */
package com.solrotra.nmr.process.diagram3d.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.diagram3d.ui.PlaneSetExactDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * 本类用于打开对话框，精确设置三维数据中要展示的二维切面。
 */
public class SetExactlyHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		if (support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_3) && isValidState()) {
			boolean isSpec = isSpec();
			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			String planeInfo = ws.getShowPlaneInfo(isSpec);

			// Display.getCurrent() yields a display only on the UI thread, and the dialog takes
			// its active shell as parent.
			PlaneSetExactDialog dialog = new PlaneSetExactDialog(Display.getCurrent().getActiveShell(), isSpec, planeInfo);
			dialog.open();
		}
	}

}
