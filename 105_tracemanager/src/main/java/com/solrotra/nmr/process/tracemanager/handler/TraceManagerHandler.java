/*
 * Command handler that opens the trace view only when several checks pass in order: an active data
 * set exists, the controller flag equals 1, the active editor is an NMREditor on its first page,
 * and that editor's inner editor is a DiagEditorPage. Each failed check returns null, and some of
 * them log an error or a warning first.
 */
package com.solrotra.nmr.process.tracemanager.handler;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.tracemanager.others.Messages;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TraceManagerHandler extends AbstractHandler {

	/**
	 * The constructor.
	 */
	public TraceManagerHandler() {
	}

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (NmrDataCenter.getInstance().getActiveNmrDataSet() == null) {
			NmrDPLog.doubleProError(Messages.TraceManagerHandler_noActiveWks);
			return null;
		}
		IEditorPart activeEditor;
		try {
			// Any flag value other than 1 exits without logging anything.
			if (WorkbenchController.flag != 1) {
				return null;
			}
			activeEditor = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();
			if (!((activeEditor) instanceof NMREditor)) {
				return null;
			}
			// Only page index 0 is accepted, and the DiagEditorPage check runs only after this one
			// passes.
			if ((((NMREditor) activeEditor).getActivePage()) != 0) {
				NmrDPLog.doubleProWarn(Messages.TraceManagerHandler_notFidSpecPage);
				return null;
			} else if (!(((NMREditor) activeEditor).getActiveEditor() instanceof DiagEditorPage)) {
				NmrDPLog.doubleProWarn(Messages.TraceManagerHandler_only1DArray);
				return null;
			}
			IWorkbenchPage activePage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// If the view cannot be opened, the PartInitException is printed and otherwise
			// ignored, and execute still returns null.
			activePage.showView("com.solrotra.nmr.process.tracemanager.views.TraceView");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}
}
