/*
 * Toggles whether the NMR explorer view is shown, by giving the shared toggle handler that view's
 * id and its localized name.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.navigator.util.Messages;

public class HideNavigatorHandler extends ToggleShowViewStateHandler {
	public HideNavigatorHandler() {
		this.setViewId("com.solrotra.nmr.navigator.ui.views.NMRExplorer");
		this.setViewName(Messages.viewName);
	}
}
