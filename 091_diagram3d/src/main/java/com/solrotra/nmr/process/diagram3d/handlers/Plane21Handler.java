/*
 * Loads slice 0 of the F2-F1 plane of three-dimensional acquisition data into the active
 * workspace, then refreshes the FID or spectrum view; nothing runs unless support and isValidState
 * both pass.
 */
package com.solrotra.nmr.process.diagram3d.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.diagram3d.helper.ShowUtil;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * 本类用于展示三维数据中二维平面 “F2-F1” 的第0个切面。
 */
public class Plane21Handler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		if (support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_3) && isValidState()) {

			String indexInfo = "F2-F1" + "-" + "0";
			ShowUtil.update3DPartShow(indexInfo, isSpec());

			updateFidSpecShow(isSpec(), true);
		}
	}

}
