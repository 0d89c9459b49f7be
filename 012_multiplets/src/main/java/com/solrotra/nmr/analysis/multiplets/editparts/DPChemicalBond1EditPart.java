/*
 * Builds a ChemicalBond1Figure for a bond connection; refresh and model listening come from
 * DPChemicalBondAbstractEditPart.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond1Figure;

import org.eclipse.draw2d.IFigure;

public class DPChemicalBond1EditPart extends DPChemicalBondAbstractEditPart{

	@Override
	protected IFigure createFigure() {
		return new ChemicalBond1Figure();
	}
}
