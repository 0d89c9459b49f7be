/*
 * Narrows the workbench Show View dialog so views whose IDs start with the process or analysis
 * prefixes cannot be opened from it. updateButtons disables OK while any such view is selected,
 * and doubleClick confirms only when OK is enabled.
 */
package com.solrotra.nmr.app;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class ShowViewDialog extends
		org.eclipse.ui.internal.dialogs.ShowViewDialog {

	public ShowViewDialog(Shell shell, MApplication application,
			MWindow window, EModelService modelService, EPartService partService,
			IEclipseContext context) {
		super(shell, application, window, modelService, partService, context);
	}

	@Override
	protected void updateButtons() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			MPartDescriptor[] viewDescs = getSelection();
			// An empty selection leaves OK as the base dialog set it; one selected process or
			// analysis view among allowed ones disables OK.
			if (viewDescs.length > 0) {
				boolean allowed = true;
				for (MPartDescriptor viewDesc : viewDescs) {
					String viewId = viewDesc.getElementId();
					if (viewId.startsWith("com.solrotra.nmr.process")
							|| viewId.startsWith("com.solrotra.nmr.analysis")) {
						allowed = false;
					}
				}
				okButton.setEnabled(allowed);
			}
		}
	}
	
	@SuppressWarnings("restriction")
	@Override
	public void doubleClick(DoubleClickEvent event) {
		IStructuredSelection s = (IStructuredSelection) event.getSelection();
        Object element = s.getFirstElement();
        TreeViewer treeViewer = (TreeViewer) event.getViewer();

        // Expandable nodes toggle open or closed on double-click instead of confirming.
        if (treeViewer.isExpandable(element)) {
            treeViewer.setExpandedState(element, !treeViewer.getExpandedState(element));
        } else if (getSelection().length > 0 && getButton(IDialogConstants.OK_ID).isEnabled()) {
            saveWidgetValues();
            setReturnCode(OK);
            close();
        }
	}
}
