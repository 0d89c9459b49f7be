/*
 * Builds a ChemicalBond4Figure for a bond connection; refresh and model listening come from
 * DPChemicalBondAbstractEditPart.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond4Figure;

import org.eclipse.draw2d.IFigure;

public class DPChemicalBond4EditPart extends DPChemicalBondAbstractEditPart{

	@Override
	protected IFigure createFigure() {
		return new ChemicalBond4Figure();
	}
}
