/*
 * Implements a menu action that opens the workbench Properties view from the 2D diagram editor. It
 * is enabled only when the active part is a DiagEditorPage2D whose workspace is in the
 * AddIllustration process state and the first selected edit part is a diagram container or a
 * projection. run simply shows the standard property sheet.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;

import java.util.List;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * show properties view
 */
public class ShowPropertiesViewAction extends DPAbstractAction {

	/**
	 * The ID for this action.
	 */
	public static final String ID = "com.solrotra.nmr.process.diagram2d.popupactions.properties";

	/**
	 * Create an instance of this class
	 */
	public ShowPropertiesViewAction() {
		setId(ID);
		setActionDefinitionId(ID);
		// The icon is loaded through ResourcesBuffer from the diagram bundle's resources, not from
		// this 2D bundle.
		setImageDescriptor(ResourcesBuffer.getImageDescriptor(
				"com.solrotra.nmr.process.diagram", "/resource/icos/properties16.png"));//$NON-NLS-1$
		setText(Messages.ShowPropertiesAction_name);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() {

		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagEditorPage2D))
			return false;

		DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
		// Any process state other than AddIllustration disables the action, even when the
		// selection would qualify.
		if (ProcessState.AddIllustration != editor.getWorkSpace()
				.getProcessState()) {
			return false;
		}

		List list = getSelectedObjects();

		// Only the first selected object is checked, so a mixed selection is accepted whenever it
		// starts with a container or a projection.
		if (list != null && list.size() > 0
				&& list.get(0) instanceof DPAbstractEditPart) {
			DPElementType type = ((DPAbstractEditPart) list.get(0)).getType();
			if (type == DPElementType.DiagContainer
					|| type == DPElementType.Projection) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {

		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			// showView opens or activates the standard property sheet; if it throws
			// PartInitException, the error is logged and the action ends.
			page.showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
			NmrDPLog.proLogger().error("Init properties view error.");
		}
	}
}
