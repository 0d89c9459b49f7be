package com.solrotra.nmr.analysis.multiplets.model;

/**
 * A bond is listed as an output at src and an input at target. Attaching or detaching it changes
 * that element's bond value, charge and layout.
 */
public class DPChemicalBond extends MoleculeStructureDPElement{
	
	private DPChemicalElement src = null;
	private DPChemicalElement target = null;
	
	public DPChemicalElement getSrc() {
		return src;
	}
	public void setSrc(DPChemicalElement src) {
		this.src = src;
	}
	public DPChemicalElement getTarget() {
		return target;
	}
	public void setTarget(DPChemicalElement target) {
		this.target = target;
	}
	
	/**
	 * attach src of this chemical bond to output chemical bond list of src chemical element corresponding to them.
	 */
	public void attachSource(){
		// src must be set before this call. The check keeps the bond listed only once.
		if(!src.getOutputChemicalBondList().contains(this))
			src.addOutputChemicalBond(this);
	}
	
	/**
	 * attach target of this chemical bond to input chemical bond list of target chemical element corresponding to them.
	 */
	public void attachTarget(){
		if(!target.getInputChemicalBondList().contains(this))
			target.addInputChemicalBond(this);
	}
	
	/**
	 * deattach src of this chemical bond from output chemical bond list of src chemical element corresponding to them.
	 */
	public void deattachSource(){
		// Detaching subtracts this bond's order from the bond value of src.
		if(src.getOutputChemicalBondList().contains(this))
			src.removeOutputChemicalBond(this);
	}
	
	/**
	 * deattach target of this chemical bond from input chemical bond list of target chemical element corresponding to them.
	 */
	public void deattachTarget(){
		if(target.getInputChemicalBondList().contains(this))
			target.removeInputChemicalBond(this);
	}
}
