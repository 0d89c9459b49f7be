/*
 * Context-menu action that opens the workbench Properties view from the diagram editor. It is
 * enabled only for a DiagCommonEditor in the Default process state whose first selected object is
 * a DiagContainer or Projection edit part. Running it asks the active page to show the property
 * sheet, and if the view cannot be created it logs an error.
 */
package com.solrotra.nmr.process.diagramswitch.actions;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagramswitch.others.Messages;

import java.util.List;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShowPropertiesViewAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.diagramswitch.popupactions.properties";

	public ShowPropertiesViewAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ShowPropertiesAction_name);
		// The icon is loaded from this plug-in's resource folder by bundle id and path.
		setImageDescriptor(ResourcesBuffer.getImageDescriptor("com.solrotra.nmr.process.diagramswitch",
				"/resource/icons/properties16.png"));
	}

	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagCommonEditor)) {
			return false;
		}
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();

		if (ProcessState.Default != editor.getWorkSpace().getProcessState()) {
			return false;
		}
		// A null or empty selection disables the action, and only the first element's type is
		// checked.
		List list = getSelectedObjects();
		if (list == null || list.size() <= 0) {
			return false;
		}
		if (list.get(0) instanceof DPAbstractEditPart) {
			DPAbstractEditPart ce = (DPAbstractEditPart) list.get(0);

			DPElementType elementType = ce.getType();
			if (elementType == DPElementType.DiagContainer
					|| elementType == DPElementType.Projection) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void run() {
		IWorkbenchPage iwc = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			// showView opens the Properties view, or activates it if it is already open.
			iwc.showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
			NmrDPLog.proLogger().error("Init properties view error.");
		}
	}

}
