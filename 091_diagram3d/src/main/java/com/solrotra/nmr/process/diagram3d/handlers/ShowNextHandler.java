/*
 * Moves the shown plane of three-dimensional acquisition data one slice forward: it reads the
 * recorded key from the workspace, loads the next slice and refreshes the view.
 */
package com.solrotra.nmr.process.diagram3d.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.diagram3d.helper.ShowUtil;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * 本类用于展示当前二维平面的下一个切面。
 */
public class ShowNextHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		if (support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_3) && isValidState()) {
			String currPlaneInfo = NmrDataCenter.getInstance().getActiveWorkSpace().getShowPlaneInfo(isSpec());
			// The index is not capped here, so F3-F2-63 becomes F3-F2-64; update3DPartShow then
			// rejects that key with a warning when F1 has 64 blocks.
			String nextPlaneInfo = ShowUtil.getNextPlaneInfo(currPlaneInfo);

			ShowUtil.update3DPartShow(nextPlaneInfo, isSpec());
			updateFidSpecShow(isSpec(), true);
		}
	}

}
