/*
 * A toolbar action that opens the platform Properties view for the current selection and is always
 * enabled. run goes from the workbench to the active window and then to its page, and stops
 * quietly if any of these is missing. It takes the first selected element, closes an open
 * Properties view, and opens it again. If the element is a GEF edit part, keyboard focus then goes
 * back to that part's viewer control.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 造简单的show properties
 * 
 *
 */
public class ShowProperties extends WorkbenchPartAction{

	public static final String ID = Messages.ShowProperties_ID;

	public ShowProperties(IWorkbenchPart part) {
		super(part);
	}

	public ShowProperties(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	public void init() {
		super.init();
		// The ID doubles as the menu label, so changing it also changes the visible text.
		setText(ID);
		setId(ID);
		setImageDescriptor(SequenceDiagramEditorUtil.PROPERTIES);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {

		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;

		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null)
			return;

		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;

		ISelectionService service = window.getSelectionService();
		ISelection selection = service.getSelection();
		// The selection is treated as a structured selection, and only its first element is used.
		IStructuredSelection strSelection = (IStructuredSelection) selection;
		Object obj = strSelection.getFirstElement();

		// An open Properties view is hidden first, so that showView opens it again rather than
		// only bringing the existing view forward.
		IViewPart v = page.findView("org.eclipse.ui.views.PropertySheet");
		if (v != null)
			page.hideView(v);
		try {
			page.showView("org.eclipse.ui.views.PropertySheet");
			if (obj instanceof AbstractGraphicalEditPart) {
				AbstractGraphicalEditPart pp = (AbstractGraphicalEditPart) obj;
				// showView activates the Properties view. This line gives keyboard focus back to
				// the diagram control the selected part belongs to.
				pp.getViewer().getControl().setFocus();
			}
		} catch (PartInitException e) {
			// If the view cannot be opened, the stack trace is printed and nothing is reported to
			// the user.
			e.printStackTrace();
		}
	}
}
