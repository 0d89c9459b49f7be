/*
 * Swaps one bond for another between the same two elements. The old bond is deleted through
 * MoleculeStructureElementUtil. The new bond is attached, added to the old source's container and
 * left selected.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Down;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1Up;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;

import org.eclipse.gef.commands.Command;

public class ReplaceChemicalBondCommand extends Command {

	private ChemicalBond newBond = null;
	private ChemicalBond oldBond = null;

	public void setNewBond(Object newBond) {
		if (newBond instanceof ChemicalBond) {
			this.newBond = (ChemicalBond) newBond;
		}
	}

	public void setOldBond(Object oldBond) {
		if (oldBond instanceof ChemicalBond) {
			this.oldBond = (ChemicalBond) oldBond;
		}
	}

	public boolean canExecute() {

		if (oldBond == null || newBond == null) {
			return false;
		}

		return true;
	}

	public void execute() {
		// Replacing a bond with one of the same class does nothing, except when the class is
		// ChemicalBond1Down or ChemicalBond1Up.
		if (oldBond.getClass() == newBond.getClass() && oldBond instanceof ChemicalBond1Down == false && oldBond instanceof ChemicalBond1Up == false) {
			return;
		}

		// For those two same-class cases the new bond runs in reverse, so repeating the
		// replacement flips the bond's direction. A bond of a different class keeps the old source
		// and target.
		if (oldBond.getClass() == newBond.getClass()) {
			newBond.setSrc(oldBond.getTarget());
			newBond.setTarget(oldBond.getSrc());
		} else {
			newBond.setSrc(oldBond.getSrc());
			newBond.setTarget(oldBond.getTarget());
		}

		MoleculeStructureContainer msContainer = (MoleculeStructureContainer) oldBond.getSrc().getParent();
		MoleculeStructureElementUtil.deleteChemicalBond(oldBond);

		newBond.attachSource();
		newBond.attachTarget();

		msContainer.addChemicalBond(newBond);
		newBond.setSelected(true);
	}
}
