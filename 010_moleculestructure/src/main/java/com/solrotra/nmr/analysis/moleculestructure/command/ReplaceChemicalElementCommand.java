/*
 * Replaces an element in its container with another one and moves the old element's bonds onto the
 * replacement. Bonds arriving at the old element get the new one as target, and bonds leaving it
 * get it as source; each is then re-attached. Setters ignore arguments of the wrong type, so
 * canExecute fails until all three are set.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;

import java.util.List;

import org.eclipse.gef.commands.Command;

public class ReplaceChemicalElementCommand extends Command {

	private MoleculeStructureContainer parent = null;// 父结构容器
	private ChemicalElement newElement = null;// 新元素
	private ChemicalElement oldElement = null;// 原始元素

	public void setParent(Object parent) {
		if (parent instanceof MoleculeStructureContainer) {
			this.parent = (MoleculeStructureContainer) parent;
		}
	}

	public void setNewElement(Object newElement) {
		if (newElement instanceof ChemicalElement) {
			this.newElement = (ChemicalElement) newElement;
		}
	}

	public void setOldElement(Object oldElement) {
		if (oldElement instanceof ChemicalElement) {
			this.oldElement = (ChemicalElement) oldElement;
		}
	}

	@Override
	public boolean canExecute() {
		if (newElement == null || oldElement == null || parent == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void execute() {

		// An element with the same name and mass counts as unchanged, so nothing is replaced.
		if (newElement.getName().equals(oldElement.getName()) && newElement.getMass() == oldElement.getMass()) {
			return;
		}

		// Both lists are fetched from the old element before replaceChild, then walked to move
		// each bond onto the new element.
		List<ChemicalBond> inputChemicalBondList = oldElement.getInputChemicalBondList();
		List<ChemicalBond> outputChemicalBondList = oldElement.getOutputChemicalBondList();

		parent.replaceChild(oldElement, newElement);

		if (inputChemicalBondList.size() > 0) {
			for (ChemicalBond bond : inputChemicalBondList) {
				bond.setTarget(newElement);
				bond.attachTarget();
			}
		}

		if (outputChemicalBondList.size() > 0) {
			for (ChemicalBond bond : outputChemicalBondList) {
				bond.setSrc(newElement);
				bond.attachSource();
			}
		}
		newElement.updateLayout();
	}
}
