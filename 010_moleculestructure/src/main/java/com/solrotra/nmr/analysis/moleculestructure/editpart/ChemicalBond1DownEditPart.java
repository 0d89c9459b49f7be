/*
 * Supplies the figure for a downward single bond: a ChemicalBond1DownFigure with the shared bond
 * click listener attached, so pressing it changes bond selection.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalBond1DownFigure;

import org.eclipse.draw2d.IFigure;

public class ChemicalBond1DownEditPart extends ChemicalBondAbstractEditPart {
	protected IFigure createFigure () {
		ChemicalBond1DownFigure v = new ChemicalBond1DownFigure();
		
		v.addMouseListener (new MouseListenerForChemicalBond());

		return v;
	}

}
