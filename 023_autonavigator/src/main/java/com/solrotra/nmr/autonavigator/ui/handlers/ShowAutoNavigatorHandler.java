/*
 * Configures a toggle handler through updateExplorer with the explorer view id and sets the
 * localized view name.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;

public class ShowAutoNavigatorHandler extends ToggleShowViewStateHandler {
	public ShowAutoNavigatorHandler() {
		super();
		
		// Neither call is made when isGxPMode returns true, so the handler stays unconfigured.
		if (!NmrGlobal.getInstance().isGxPMode()) {
			updateExplorer("com.solrotra.nmr.autonavigator.ui.views.AutoExplorer");
			setViewName(Messages.autoViewName); 
		}
	}

}
