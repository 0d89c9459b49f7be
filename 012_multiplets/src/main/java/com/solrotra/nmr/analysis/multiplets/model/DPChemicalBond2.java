/*
 * Double bond: configureModels sets the type to ChemicalBond2, and DPChemicalElement adds 2 to the
 * bond value of each attached element.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class DPChemicalBond2 extends DPChemicalBond{

	public void configureModels() {
		type = DPElementType.ChemicalBond2;
	}
	
}
