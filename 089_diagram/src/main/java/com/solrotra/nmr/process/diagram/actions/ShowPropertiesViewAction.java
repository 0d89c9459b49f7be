/*
 * Popup action that opens the platform Properties view for the diagram editor. It is enabled only
 * in a DiagEditorPage whose workspace is in the AddIllustration state, and only when the first
 * selected object is a DPAbstractEditPart of type DiagContainer or Projection. run() shows the
 * view on the active workbench page and logs a PartInitException if the view cannot be created.
 */
package com.solrotra.nmr.process.diagram.actions;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.others.Messages;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 显示属性窗口
 */
public class ShowPropertiesViewAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.diagram.popupactions.properties";

	public ShowPropertiesViewAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(ResourcesBuffer.getImageDescriptor(
				"com.solrotra.nmr.process.diagram", "/resource/icos/properties16.png"));
		setText(Messages.ShowPropertiesAction_name);
	}

	@Override
	protected boolean calculateEnabled() {
		if (this.getWorkbenchPart() == null)
			return false;

		if (!(this.getWorkbenchPart() instanceof DiagEditorPage))
			return false;

		DiagEditorPage editor = (DiagEditorPage)this.getWorkbenchPart(); 
		// Unlike the delete action, the Default state does not enable this one; only
		// AddIllustration does.
		if (ProcessState.AddIllustration != editor.getWorkSpace().getProcessState())
			return false;
		
		// Only the first selected element decides. A null or empty selection disables the action,
		// and any later elements are ignored.
		List<?> list = this.getSelectedObjects();
		if (list != null && list.size() > 0) {
			Object o = list.get(0);
			if (o instanceof DPAbstractEditPart) {
				DPAbstractEditPart ep = (DPAbstractEditPart) o;
				DPElementType type = ep.getType();
				if (type == DPElementType.DiagContainer || type == DPElementType.Projection) {
					return true;
				}
				
			}
		}

		return false;
	}

	@Override
	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			// The Property Sheet follows the workbench selection, so no selection is handed over
			// here.
			page.showView("org.eclipse.ui.views.PropertySheet");
		} catch (PartInitException e) {
			NmrDPLog.proLogger().error("Init properties view error.");
		}
	}

}
