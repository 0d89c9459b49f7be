/*
 * Builds a ChemicalBond1UpFigure for a bond connection; refresh and model listening come from
 * DPChemicalBondAbstractEditPart.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond1UpFigure;

import org.eclipse.draw2d.IFigure;

public class DPChemicalBond1UpEditPart extends DPChemicalBondAbstractEditPart{

	@Override
	protected IFigure createFigure() {
		return new ChemicalBond1UpFigure();
	}
}
