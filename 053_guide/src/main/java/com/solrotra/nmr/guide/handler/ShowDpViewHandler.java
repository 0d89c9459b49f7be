/*
 * Gives the inherited view handler the data-processing guide view's id, which equals
 * DataProcessGuideView.ID, and that view's localized display name.
 */
package com.solrotra.nmr.guide.handler;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.guide.language.Messages;

/**
 *
 * 显示或隐藏数据处理模式视图入口
 */
public class ShowDpViewHandler extends ToggleShowViewStateHandler {

	public ShowDpViewHandler() {
		this.setViewId("com.solrotra.nmr.guide.views.DPGuideView");
		this.setViewName(Messages.ShowDpViewHandler_DPView);
	}
}
