/*
 * Gives the inherited view handler the no-D experiment guide view's id and localized name, and
 * replaces its element update with an empty one.
 */
package com.solrotra.nmr.guide.handler;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.guide.language.Messages;

import java.util.Map;

import org.eclipse.ui.menus.UIElement;

/**
 *
 * 显示或隐藏无D实验模式视图入口
 */
public class ShowNoDViewHandler extends ToggleShowViewStateHandler {
	public ShowNoDViewHandler() {
		this.setViewId("com.solrotra.nmr.guide.views.NoDExpGuideView");
		this.setViewName(Messages.ShowNoDViewHandler_NoDView);
	}

	/**
	 * With this empty body, whatever the inherited updateElement would do to the element is not
	 * done.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) {
	}
}
