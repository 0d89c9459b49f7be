/*
 * A bond between a source and a target chemical element, which it registers in the source's output
 * list and the target's input list.
 */
package com.solrotra.nmr.process.prints.models;

public class PrintDPChemicalBond extends PrintMoleculeStructureDPElement {
	private PrintDPChemicalElement src = null;
	private PrintDPChemicalElement target = null;

	public PrintDPChemicalElement getSrc() {
		return src;
	}

	public void setSrc(PrintDPChemicalElement src) {
		this.src = src;
	}

	public PrintDPChemicalElement getTarget() {
		return target;
	}

	public void setTarget(PrintDPChemicalElement target) {
		this.target = target;
	}

	/**
	 * src must be set first; the contains check keeps the bond from being added twice.
	 */
	public void attachSource() {
		if (!this.src.getOutputChemicalBondList().contains(this)) {
			this.src.addOutputChemicalBond(this);
		}
	}

	public void attachTarget() {
		if (!this.target.getInputChemicalBondList().contains(this)) {
			this.target.addInputChemicalBond(this);
		}
	}

	/**
	 * Removes only when present, so repeated calls have no effect; the target methods mirror this.
	 */
	public void deattachSource() {
		if (this.src.getOutputChemicalBondList().contains(this)) {
			this.src.removeOutputChemicalBond(this);
		}
	}

	public void deattachTarget() {
		if (this.target.getInputChemicalBondList().contains(this)) {
			this.target.removeInputChemicalBond(this);
		}
	}
}
