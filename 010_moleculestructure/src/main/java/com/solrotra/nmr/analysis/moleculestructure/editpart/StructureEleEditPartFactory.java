/*
 * Maps each model object to its edit part when GEF builds the viewer. Containers and atoms become
 * node parts, while bonds become connection parts chosen by concrete class: up, down or plain
 * single bond, then ChemicalBond2, 3 and 4.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Down;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Up;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond2;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond3;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond4;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class StructureEleEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		// This variable holds only node parts; bond parts are returned directly from their own
		// branches.
		StructureEleAbstractEditPart part = null;

		if (model instanceof MoleculeStructureContainer)
			part = new MoleculeStructureContainerEditPart();

		if (model instanceof ChemicalElement)
			part = new ChemicalElementEditPart();

		// Node parts get their model here, before the bond checks run.
		if (part != null)
			part.setModel(model);

		// Up and Down are tested only inside this ChemicalBond1 branch, and the plain
		// ChemicalBond1EditPart is the fallback for any other ChemicalBond1.
		if (model instanceof ChemicalBond1) {
			ChemicalBondAbstractEditPart ep = null;

			if (model instanceof ChemicalBond1Up) {
				ep = new ChemicalBond1UpEditPart();
			} else if (model instanceof ChemicalBond1Down) {
				ep = new ChemicalBond1DownEditPart();
			} else {
				ep = new ChemicalBond1EditPart();
			}

			ep.setModel(model);
			return ep;

		}
		
		if (model instanceof ChemicalBond2) {
			ChemicalBond2EditPart ep = new ChemicalBond2EditPart();
			ep.setModel(model);
			return ep;
		}
		
		if (model instanceof ChemicalBond3) {
			ChemicalBond3EditPart ep = new ChemicalBond3EditPart();
			ep.setModel(model);
			return ep;
		}
		
		if (model instanceof ChemicalBond4) {
			ChemicalBond4EditPart ep = new ChemicalBond4EditPart();
			ep.setModel(model);
			return ep;
		}
		
		// For a container or atom this returns the configured node part; a model matching none of
		// the types yields null.
		return part;
	}

}
