/*
 * Bond variant whose configureModels only sets the ChemicalBond1Up type, without calling super.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class PrintDPChemicalBond1Up extends PrintDPChemicalBond1 {
	public void configureModels() {
		this.type = DPElementType.ChemicalBond1Up;
	}
}
