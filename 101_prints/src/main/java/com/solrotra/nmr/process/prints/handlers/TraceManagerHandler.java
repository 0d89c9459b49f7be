/*
 * Opens the print trace view when the active part is a PrintGraphicalEditor showing DIM_1 data.
 * Any other dimension shows a warning instead, and other active parts are ignored.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * trace manager handler.
 * 
 * 
 */
public class TraceManagerHandler extends AbstractHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The part is read from the same active page as above; only a print editor leads to any
		// action.
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (activePart instanceof PrintGraphicalEditor) {
			if (((PrintGraphicalEditor) activePart).getDimension().equals(CommonStruct.Dimension.DIM_1)) {
				try {
					activePage.showView("com.solrotra.nmr.process.prints.view.PrintTraceView");
				} catch (PartInitException e) {
					// A view that fails to open is logged, and the handler still returns null.
					NmrDPLog.proLogger().error(e.getMessage());
				}
			} else {
				// Display.getCurrent gives the display of the calling thread, which is the UI
				// thread when the command runs from the workbench.
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
						Messages.TraceManagerAction_title, Messages.TraceManagerAction_message);
			}
		}
		return null;
	}

}
