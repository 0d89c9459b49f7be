/*
 * Controls the canvas that holds the atoms and bonds of one molecule. Its children come from the
 * model's child list through the base class and are rebuilt only on "Element_Child_Add" events. A
 * left click that reaches this figure clears atom and bond selection. Policies cover layout of
 * child atoms, adding element chains and multiple selection.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.editpolicy.AddElementChainEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.editpolicy.ChemicalElementLayoutChangeEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.editpolicy.ElementMultipleSelectionEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.figure.MoleculeStructureContainerFigure;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.EditPolicy;

public class MoleculeStructureContainerEditPart extends StructureEleAbstractEditPart {

	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only additions trigger refreshChildren here; every other property name is ignored.
		if (evt.getPropertyName().equals("Element_Child_Add")){
			this.refreshChildren();
		}
	}

	protected IFigure createFigure() {
		IFigure f = new MoleculeStructureContainerFigure();

		f.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(org.eclipse.draw2d.MouseEvent me) {
				// Unlike an atom or bond press, nothing is selected afterwards; both the atom and
				// bond selections are simply cleared.
				if (me.button == 1) {
					MoleculeStructureContainer msc = (MoleculeStructureContainer) getModel();
					if (msc.hasChildren()) {
						msc.unSelectChildren();
					}
					if (msc.hasChemicalBond()) {
						msc.unSelectChemicalBondList();
					}
				}
			}
		});

		return f;
	}

	protected void createEditPolicies() {
		// LAYOUT_ROLE receives the create and move requests for atoms placed on this container.
		installEditPolicy(EditPolicy.LAYOUT_ROLE,
				new ChemicalElementLayoutChangeEditPolicy());

		installEditPolicy("AddElementChainEditPolicy", new AddElementChainEditPolicy());
		installEditPolicy("ElementMultipleSelectionEditPolicy", new ElementMultipleSelectionEditPolicy());
	}

	protected void refreshVisuals() {
		MoleculeStructureContainerFigure f = (MoleculeStructureContainerFigure) this
				.getFigure();
		MoleculeStructureContainer c = (MoleculeStructureContainer) getModel();
		// Only the layout is copied from the model; children and connections are refreshed
		// elsewhere.
		f.setLayout(c.getLayout());
		f.repaint();
	}
}
