/*
 * Undoable command that connects two chemical elements with a bond object supplied by the caller.
 * execute attaches the bond to its ends and registers it in the source element's parent container,
 * and undo detaches and removes it. canExecute rejects a bond from an element to itself and a bond
 * between a pair already joined in either direction. Source and target must be set, through the
 * setters or on the bond itself, before canExecute or execute runs.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;

import java.util.List;

import org.eclipse.gef.commands.Command;

public class AddChemicalBondCommand extends Command {

	private ChemicalBond chemicalBond = null;

	public AddChemicalBondCommand(ChemicalBond chemicalBond) {
		this.chemicalBond = chemicalBond;
	}

	public void setSrc(ChemicalElement src) {
		this.chemicalBond.setSrc(src);
	}

	public void setTarget(ChemicalElement target) {
		this.chemicalBond.setTarget(target);
	}

	public void setChemicalBond(ChemicalBond chemicalBond) {
		this.chemicalBond = chemicalBond;
	}

	@Override
	public void execute() {

		this.chemicalBond.attachSource();
		this.chemicalBond.attachTarget();

		// The container is taken from the source element's parent, so the source must already
		// belong to a MoleculeStructureContainer.
		MoleculeStructureContainer container = (MoleculeStructureContainer) this.chemicalBond.getSrc().getParent();
		container.addChemicalBond(this.chemicalBond);
	}

	@Override
	public boolean canExecute() {
		if (chemicalBond.getSrc() == chemicalBond.getTarget()) {
			return false;
		}

		List<ChemicalBond> sbList = chemicalBond.getSrc().getInputChemicalBondList();
		List<ChemicalBond> scList = chemicalBond.getSrc().getOutputChemicalBondList();
		for (ChemicalBond bond : sbList) {
			if (bond.getSrc() == chemicalBond.getTarget()) {
				return false;
			}
		}
		for (ChemicalBond bond : scList) {
			if (bond.getTarget() == chemicalBond.getTarget()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void undo() {
		this.chemicalBond.deattachSource();
		this.chemicalBond.deattachTarget();

		MoleculeStructureContainer container = (MoleculeStructureContainer) this.chemicalBond.getSrc().getParent();
		container.removeChemicalBond(this.chemicalBond);
	}
}
