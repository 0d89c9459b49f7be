/*
 * Deselects, in the active part's graphical viewer, each selected edit part that is a
 * DiagContainerEditPart; other selected parts stay selected.
 */
package com.solrotra.nmr.process.visualoperation.actions;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.AbstractEditPartViewer;

/**
 * 取消选中图的选择状态
 *
 */
public class CancelSelectionStateAction extends DPAbstractAction {

	public CancelSelectionStateAction() {
		String id = "com.solrotra.nmr.process.visualoperation.actions.CancelSelectionStateAction";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.CancelSelectionStateAction_cancelSelectionStateName);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected boolean calculateEnabled() {
		return false;
	}

	public void run() {

		// If the part gives no viewer, this only fails once a DiagContainerEditPart is found in
		// the selection.
		AbstractEditPartViewer viewer = (AbstractEditPartViewer) getWorkbenchPart().getAdapter(GraphicalViewer.class);
		List list = getSelectedObjects();
		for (Object sel : list) {
			if (sel instanceof DiagContainerEditPart) {
				viewer.deselect((EditPart)sel);
			}
		}
	}
}
