/*
 * Quadruple bond: configureModels sets the type to ChemicalBond4, and DPChemicalElement adds 4 to
 * the bond value of each attached element.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class DPChemicalBond4 extends DPChemicalBond{
	
	public void configureModels(){
		type = DPElementType.ChemicalBond4;
	}
}
