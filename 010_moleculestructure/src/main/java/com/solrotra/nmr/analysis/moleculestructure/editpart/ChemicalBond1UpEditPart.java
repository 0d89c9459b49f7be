/*
 * Creates the figure for an upward single bond, a ChemicalBond1UpFigure carrying the shared
 * listener that handles left-click selection of bonds.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond1UpFigure;

import org.eclipse.draw2d.IFigure;

public class ChemicalBond1UpEditPart extends ChemicalBondAbstractEditPart {
	protected IFigure createFigure () {
		ChemicalBond1UpFigure v = new ChemicalBond1UpFigure();
		
		v.addMouseListener (new MouseListenerForChemicalBond());

		return v;
	}

}
