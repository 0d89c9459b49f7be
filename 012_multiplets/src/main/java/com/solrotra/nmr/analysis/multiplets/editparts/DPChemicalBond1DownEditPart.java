/*
 * Builds a ChemicalBond1DownFigure for a bond connection; refresh and model listening come from
 * DPChemicalBondAbstractEditPart.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond1DownFigure;

import org.eclipse.draw2d.IFigure;

public class DPChemicalBond1DownEditPart extends DPChemicalBondAbstractEditPart{

	@Override
	protected IFigure createFigure() {
		return new ChemicalBond1DownFigure();
	}
}
