package com.solrotra.nmr.logging.ui.handler;

import com.solrotra.nmr.logging.ui.LogGuiDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Handler for the Show Audit Trail View command. Opens the LogGuiDialog to display audit logs.
 */
public class ShowAuditTrailViewHandler extends AbstractHandler {

    /**
     * Runs each time the command fires and builds a new dialog every time, parented to the shell
     * that is active then.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Open the LogGuiDialog
        LogGuiDialog dialog = new LogGuiDialog(Display.getDefault().getActiveShell());
        dialog.open();
        // The command framework reserves the result of execute and expects null.
        return null;
    }
}
