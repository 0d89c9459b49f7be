/*
 * Builds the key F3-F2-0, which makes ShowUtil read slice 0 of the F3-F2 plane, bounded by the F1
 * block count, into the workspace; the view is refreshed afterwards, for three-dimensional
 * acquisition data only.
 */
package com.solrotra.nmr.process.diagram3d.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.diagram3d.helper.ShowUtil;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * 本类用于展示三维数据中二维平面 “F3-F2” 的第0个切面。
 */
public class Plane32Handler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		if (support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_3) && isValidState()) {

			String indexInfo = "F3-F2" + "-" + "0";
			ShowUtil.update3DPartShow(indexInfo, isSpec());

			updateFidSpecShow(isSpec(), true);
		}
	}

}
