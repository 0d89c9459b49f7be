/*
 * Creates the figure for a ChemicalBond4 model, a ChemicalBond4Figure carrying the shared listener
 * that handles left-click selection of bonds.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond4Figure;

import org.eclipse.draw2d.IFigure;

public class ChemicalBond4EditPart extends ChemicalBondAbstractEditPart {
	protected IFigure createFigure () {
		ChemicalBond4Figure v = new ChemicalBond4Figure();
		
		v.addMouseListener (new MouseListenerForChemicalBond());

		return v;
	}
}
