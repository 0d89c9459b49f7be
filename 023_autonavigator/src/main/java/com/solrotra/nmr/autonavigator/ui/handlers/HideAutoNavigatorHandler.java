/*
 * Configures a toggle handler in its constructor by setting the explorer view id through setViewId
 * and assigning the localized view name.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;

public class HideAutoNavigatorHandler extends ToggleShowViewStateHandler {
	public HideAutoNavigatorHandler() {
		super();
 
		setViewId("com.solrotra.nmr.autonavigator.ui.views.AutoExplorer");
		setViewName(Messages.autoViewName);
	}

}
