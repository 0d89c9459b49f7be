/*
 * Opens the workbench Properties view from the print editors' context menu. calculateEnabled
 * requires the active part to be a print or DOSY print editor and the first selected object to
 * resolve to a diagram container of a suitable type. run then opens the view without consulting
 * the selection.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.language.Messages;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShowPropertiesViewAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.prints.popupactions.showpropertyview";
	
	public ShowPropertiesViewAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ShowPropertiesViewAction_name);
		setImageDescriptor(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.prints", "/icons/properties16.png"));
	}
	
	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof PrintGraphicalEditor)
				&& (!(getWorkbenchPart() instanceof PrintDosyGraphicalEditor))) {
			return false;
		}
		// Only the first selected object is examined; a selected workspace is resolved to its
		// first child, which is cast to a container.
		List list = getSelectedObjects();
		if (list != null && list.size() > 0) {
			PrintDiagContainerEditPart pdcep = null;
			if (list.get(0) instanceof PWorkspaceEditPart) {
				PWorkspaceEditPart pwsep = (PWorkspaceEditPart) list.get(0);
				// A workspace with no children has no container to resolve, so the action stays
				// disabled.
				if(pwsep.getChildren() == null || pwsep.getChildren().size() < 1) {
					return false;
				}
				pdcep = (PrintDiagContainerEditPart) pwsep.getChildren().get(0);
			}
			if (list.get(0) instanceof PrintDiagContainerEditPart) {
				pdcep = (PrintDiagContainerEditPart) list.get(0);
			}
			if(pdcep != null) {
				DPElementType type = pdcep.getType();
				// Containers of any other element type keep the action disabled.
				if(type == DPElementType.PrintDiagContainer 
						|| type == DPElementType.Projection) {
					return true;
				}
			}
		}
		return false;
	}

	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();       
		try {
			// The ID is the standard Eclipse Property Sheet view; showView opens it or brings it
			// to the front of the active page.
			page.showView("org.eclipse.ui.views.PropertySheet");
		} catch (PartInitException e) {
			// If the view cannot be created, the error is logged and the action simply ends.
			NmrDPLog.proLogger().error("Init properties view error.");
		}  	
	}
}
