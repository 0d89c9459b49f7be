/*
 * Creates the figure for a plain single bond, a ChemicalBond1Figure carrying the shared listener
 * that handles left-click selection of bonds.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond1Figure;

import org.eclipse.draw2d.IFigure;

public class ChemicalBond1EditPart extends ChemicalBondAbstractEditPart {
	protected IFigure createFigure () {
		ChemicalBond1Figure v = new ChemicalBond1Figure();

		v.addMouseListener (new MouseListenerForChemicalBond());

		return v;
	}

}
