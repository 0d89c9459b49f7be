/*
 * Single bond whose configureModels overrides the type to ChemicalBond1Down; as a DPChemicalBond1
 * it still adds 1 to each attached element's bond value.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class DPChemicalBond1Down extends DPChemicalBond1{
	
	@Override
	public void configureModels(){
		type = DPElementType.ChemicalBond1Down;
	}
}
