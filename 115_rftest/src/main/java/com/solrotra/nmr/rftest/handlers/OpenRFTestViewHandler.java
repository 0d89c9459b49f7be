/*
 * Runs the command that opens the RF test view. When the console reports the Q2 version, it asks
 * RFTestViewUtil to show the view; otherwise it shows a localized warning dialog and the view
 * stays closed.
 */
package com.solrotra.nmr.rftest.handlers;

import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.rftest.language.Messages;
import com.solrotra.nmr.rftest.utils.RFTestViewUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Open RF test view handler class
 * 
 */
public class OpenRFTestViewHandler extends AbstractHandler {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute( ExecutionEvent event ) throws ExecutionException {
        boolean isQ2Version = NMRGlobal.getInstance().isQ2ConsoleVersion();
        
        if (isQ2Version) {
            RFTestViewUtil.showRFTestView();
        } else {
            // The warning is parented to whichever shell is active on the default display.
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                    Messages.TITLE_WARING, Messages.MESS_ONLYQ2SUPPORT);
        }
        return null;
    }

}
