/*
 * Creates the figure for a ChemicalBond3 model, a ChemicalBond3Figure carrying the shared listener
 * that handles left-click selection of bonds.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond3Figure;

import org.eclipse.draw2d.IFigure;

public class ChemicalBond3EditPart extends ChemicalBondAbstractEditPart {
	protected IFigure createFigure () {
		ChemicalBond3Figure v = new ChemicalBond3Figure();
		
		v.addMouseListener (new MouseListenerForChemicalBond());

		return v;
	}
}
