/*
 * Bond variant whose configureModels only sets the ChemicalBond1 type, without calling super.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class PrintDPChemicalBond1 extends PrintDPChemicalBond {
	public void configureModels() {
		this.type = DPElementType.ChemicalBond1;
	}
}
