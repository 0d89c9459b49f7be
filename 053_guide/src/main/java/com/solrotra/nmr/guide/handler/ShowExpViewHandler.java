/*
 * Gives the inherited view handler the 1D experiment guide view's id, which equals
 * ExpGuideView.ID, and that view's localized display name.
 */
package com.solrotra.nmr.guide.handler;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.guide.language.Messages;

/**
 *
 * 显示或隐藏1D实验模式视图入口
 */
public class ShowExpViewHandler extends ToggleShowViewStateHandler {

	public ShowExpViewHandler() {
		this.setViewId("com.solrotra.nmr.guide.views.ExpGuideView");
		this.setViewName(Messages.ShowExpViewHandler_ExpView);
	}
}
