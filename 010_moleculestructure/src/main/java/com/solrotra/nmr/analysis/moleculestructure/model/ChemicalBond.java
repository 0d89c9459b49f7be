/*
 * Links a source and a target ChemicalElement. The attach methods register the bond in the
 * source's output list and the target's input list, which updates each element's bond total,
 * charge and layout. The deattach methods undo this.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

/**
 * 化学元素之间的化学键
 * 
 *
 */
public class ChemicalBond extends MoleculeStructureElement {

	/**
	 * 连接的源元素
	 */
	private ChemicalElement src = null;

	/**
	 * 连接的目标元素
	 */
	private ChemicalElement target = null;

	public ChemicalElement getSrc() {
		return src;
	}

	public void setSrc(ChemicalElement src) {
		this.src = src;
	}

	public ChemicalElement getTarget() {
		return target;
	}

	public void setTarget(ChemicalElement target) {
		this.target = target;
	}

	/**
	 * src must be set before this is called; the contains check skips an element that already
	 * holds this bond, so attaching twice has no effect.
	 */
	public void attachSource() {
		if (!src.getOutputChemicalBondList().contains(this)) {
			src.addOutputChemicalBond(this);
		}
	}

	public void attachTarget() {
		if (!target.getInputChemicalBondList().contains(this)) {
			target.addInputChemicalBond(this);
		}
	}

	public void deattachSource() {
		if (src.getOutputChemicalBondList().contains(this)) {
			src.removeOutputChemicalBond(this);
		}
	}

	public void deattachTarget() {
		if (target.getInputChemicalBondList().contains(this)) {
			target.removeInputChemicalBond(this);
		}
	}

}
