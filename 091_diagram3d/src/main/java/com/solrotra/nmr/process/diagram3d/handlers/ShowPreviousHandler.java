/*
 * Moves the shown plane of three-dimensional acquisition data one slice back: it reads the
 * workspace's recorded key, reloads the same plane one index lower and refreshes the FID or
 * spectrum view.
 */
package com.solrotra.nmr.process.diagram3d.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.diagram3d.helper.ShowUtil;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * 本类用于展示当前二维平面的上一个切面。
 */
public class ShowPreviousHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		if (support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_3) && isValidState()) {
			String currPlaneInfo = NmrDataCenter.getInstance().getActiveWorkSpace().getShowPlaneInfo(isSpec());
			// F3-F1-5 gives F3-F1-4, and at index 0 the helper returns an empty string rather than
			// a negative index.
			String previousPlaneInfo = ShowUtil.getPreviousPlaneInfo(currPlaneInfo);

			// 已是第0个切面，没有上一个
			if (previousPlaneInfo.isEmpty()) {
				return;
			}

			ShowUtil.update3DPartShow(previousPlaneInfo, isSpec());
			updateFidSpecShow(isSpec(), true);
		}
	}

}
