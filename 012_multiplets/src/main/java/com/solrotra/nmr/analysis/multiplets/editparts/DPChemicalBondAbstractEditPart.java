/*
 * Keeps a bond connection's figure in step with its model. While the part is active it listens to
 * the model, and on a selection or visibility change it copies both flags onto the figure and
 * repaints it. Subclasses supply the concrete figure, which must be a ChemicalBondFigure for the
 * cast in refreshVisuals.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBondFigure;
import com.solrotra.nmr.analysis.multiplets.model.DPChemicalBond;
import com.solrotra.nmr.analysis.multiplets.model.MoleculeStructureDPElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public class DPChemicalBondAbstractEditPart extends AbstractConnectionEditPart implements
		PropertyChangeListener {

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("StructureElement_Selected") || 
				evt.getPropertyName().equals("StructureElement_IsVisible"))
		{
			refreshVisuals();
		}
	}

	protected void refreshVisuals()
	{
		ChemicalBondFigure figure = (ChemicalBondFigure)getFigure();
		DPChemicalBond model = (DPChemicalBond)getModel();
		figure.setSelected(model.isSelected());
		figure.setVisible(model.isVisible());
		figure.repaint();
	}
	
	@Override
	protected void createEditPolicies() {
		
	}
	
	@Override
	public void activate() {
		// Registration follows super.activate and removal follows super.deactivate. The model must
		// be a MoleculeStructureDPElement for these casts and also a DPChemicalBond for
		// refreshVisuals.
		super.activate();
		((MoleculeStructureDPElement)getModel()).addPropertyChangeListener(this);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		((MoleculeStructureDPElement)getModel()).removePropertyChangeListener(this);
	}
}
