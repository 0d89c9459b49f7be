/*
 * Context-menu action that opens the atom property dialog for the first selected edit part. It is
 * enabled only when the active part is the molecule structure editor and the first selected object
 * is a chemical element edit part.
 */
package com.solrotra.nmr.analysis.moleculestructure.action;

import com.solrotra.nmr.analysis.moleculestructure.editor.AtomPropertyEditDialog;
import com.solrotra.nmr.analysis.moleculestructure.editor.MoleculeStructureEditor;
import com.solrotra.nmr.analysis.moleculestructure.editpart.ChemicalElementEditPart;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class EditAtomAction extends DPAbstractAction {
	public static final String ID = "com.solrotra.nmr.analysis.moleculestructure.popupactions.EditAtom";

	public EditAtomAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText("Edit Atom");
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null)
			return false;
		if (!(getWorkbenchPart() instanceof MoleculeStructureEditor))
			return false;
		// Only the first selected object is checked; any other selected items, of any type, do not
		// affect whether the action is enabled.
		List selectedList = getSelectedObjects();
		if (!selectedList.isEmpty() && selectedList.get(0) instanceof ChemicalElementEditPart) {
			return true;
		} else {
			return false;
		}
	}

	public void run() {

		// Casts the first selected object as calculateEnabled() checked it. A null model is logged
		// and the dialog is not opened.
		ChemicalElementEditPart elementPart = (ChemicalElementEditPart) getSelectedObjects().get(0);
		ChemicalElement element = (ChemicalElement) elementPart.getModel();

		if (element == null) {
			NmrDPLog.proLogger().error("The element is null in EditAtomAction.run() function!");
			return;
		}

		AtomPropertyEditDialog dialog = new AtomPropertyEditDialog(Display.getDefault().getActiveShell(), element);
		dialog.open();

	}
}
