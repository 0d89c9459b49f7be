/*
 * Creates the figure for a ChemicalBond2 model, a ChemicalBond2Figure carrying the shared listener
 * that handles left-click selection of bonds.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond2Figure;

import org.eclipse.draw2d.IFigure;

public class ChemicalBond2EditPart extends ChemicalBondAbstractEditPart {
	protected IFigure createFigure () {
		ChemicalBond2Figure v = new ChemicalBond2Figure();
		
		v.addMouseListener (new MouseListenerForChemicalBond());

		return v;
	}
}
