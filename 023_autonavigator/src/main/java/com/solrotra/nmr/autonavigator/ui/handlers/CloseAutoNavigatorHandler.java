/*
 * Configures a toggle handler for the explorer view id by passing it to closeView and setting the
 * localized view name.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;

public class CloseAutoNavigatorHandler extends ToggleShowViewStateHandler {
	public CloseAutoNavigatorHandler() {
		closeView("com.solrotra.nmr.autonavigator.ui.views.AutoExplorer");
		setViewName(Messages.autoViewName);
	}

}
