/*
 * Handles the command that opens the template container view. It needs an active workbench window
 * and loads the system templates. When no system template exists it informs the user and does not
 * open the view; otherwise it asks the active page to show the view.
 */
package com.solrotra.nmr.experiment.template.ui.handlers;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowTemplateContainerHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		if (window == null) {
			NmrLog4j.log().error("No active workbench window.");
			return null;
		}
		
        //检测是否有系统模版
		TemplateProvider.getInstance().loadSystemTemplates();
		if (TemplateProvider.getInstance().getSystemTemplates().size() == 0) {
			MessageDialog.openInformation(HandlerUtil.getActiveShell(event), Messages.information,
					Messages.noRSTemplate);
			return null;
		}		

		IWorkbenchPage page = window.getActivePage();
		// Without an active page nothing is shown and no message appears.
		if (page != null) {
			try {
				page.showView("com.solrotra.nmr.experiment.template.ui.TemplateContainer");
			} catch (PartInitException e) {
				// A view that fails to open is only logged, so the user gets no feedback.
				NmrLog4j.log().error("Show template container error");
			}
		}
		return null;
	}

}
