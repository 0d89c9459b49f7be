/*
 * Base controller for bond connections drawn between atom edit parts: subclasses pick the figure,
 * while this class installs the replace policy, copies the model's selected flag onto the figure
 * and handles left clicks. While active it listens to its model and redraws on "Element_Selected"
 * events, the only property it reacts to.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.editpolicy.BondReplaceEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBondFigure;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public abstract class ChemicalBondAbstractEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Element_Selected"))
			refreshVisuals();
	}

	
	protected void createEditPolicies() {
		installEditPolicy("BondReplaceEditPolicy", new BondReplaceEditPolicy());
	}
	
	
	protected void refreshVisuals() {
		// Both casts assume the subclass figure extends ChemicalBondFigure and the model is a
		// ChemicalBond; otherwise a ClassCastException is thrown.
		ChemicalBondFigure f = (ChemicalBondFigure)this.getFigure();
		ChemicalBond mb = (ChemicalBond)this.getModel();
		f.setSelected(mb.isSelected());
		f.repaint();
	}
	

	@Override
	public void activate() {
		// The model listener is added after activation and removed in deactivate, so the model
		// keeps no reference to an inactive part.
		super.activate();
		((MoleculeStructureElement)getModel()).addPropertyChangeListener(this);
	}

	
	@Override
	public void deactivate() {
		super.deactivate();
		((MoleculeStructureElement)getModel()).removePropertyChangeListener(this);
	}
	
	
	public class MouseListenerForChemicalBond extends MouseListener.Stub {
		public void mousePressed(MouseEvent me) {
			// Only button 1 acts; presses with other buttons leave selection unchanged.
			if ( me.button==1 ){
				ChemicalBond mb = (ChemicalBond)getModel();
				// The container is reached through the bond's source atom, so that atom must
				// already have a MoleculeStructureContainer parent.
				MoleculeStructureContainer msc = (MoleculeStructureContainer)mb.getSrc().getParent();
				if ( msc.hasChildren() ){
					msc.unSelectChildren();
				}
				if ( msc.hasChemicalBond() ){
					// Atoms and bonds are cleared first, then this bond's flag is inverted from
					// whatever state it has after that clearing.
					msc.unSelectChemicalBondList();
					mb.setSelected(!mb.isSelected());	
				}
			}
		}
	}
	
}
