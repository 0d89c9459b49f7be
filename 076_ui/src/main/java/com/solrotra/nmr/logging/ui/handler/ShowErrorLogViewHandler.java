package com.solrotra.nmr.logging.ui.handler;

import com.solrotra.nmr.logging.ui.ErrorLogViewDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Handler for the Show Error Log View command. Opens the ErrorLogViewDialog to display error and warning logs.
 */
public class ShowErrorLogViewHandler extends AbstractHandler {

    /**
     * Builds a new dialog on each invocation, parented to whichever shell is active when the
     * command runs.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Open the ErrorLogViewDialog
        ErrorLogViewDialog dialog = new ErrorLogViewDialog(Display.getDefault().getActiveShell());
        dialog.open();
        // The command framework reserves the result of execute and expects null.
        return null;
    }
}
