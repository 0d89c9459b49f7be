/*
 * Sets up the inherited view-toggling handler for the console view, using its fixed view id and
 * the localized view name from Messages.
 */
package com.solrotra.nmr.core.scriptengine.ui.handlers;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.core.scriptengine.ui.util.Messages;

public class HideConsoleHandler extends ToggleShowViewStateHandler {

    public HideConsoleHandler() {
        super();
        setViewId("com.solrotra.nmr.core.scriptengine.ui.NMRConsole");
        setViewName(Messages.viewName);
    }

}
