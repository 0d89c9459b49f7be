/*
 * Shared base for the atom and container edit parts: it subscribes to the model's property events
 * while the part is active and takes its child parts from the model's child list.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public abstract class StructureEleAbstractEditPart extends
		AbstractGraphicalEditPart implements PropertyChangeListener {

	@Override
	public void activate() {
		super.activate();
		((MoleculeStructureElement) this.getModel()).addPropertyChangeListener(this);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		((MoleculeStructureElement) this.getModel()).removePropertyChangeListener(this);
	}

	protected List getModelChildren() {
		return ((MoleculeStructureElement) getModel()).getChildren();
	}

}
