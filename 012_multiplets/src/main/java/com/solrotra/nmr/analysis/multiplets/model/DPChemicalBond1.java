/*
 * Marks a bond as single: configureModels sets the type to ChemicalBond1, and DPChemicalElement
 * counts any instance, subclasses included, as bond order 1.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class DPChemicalBond1 extends DPChemicalBond{

	public void configureModels() {
		type = DPElementType.ChemicalBond1;
	}
}
