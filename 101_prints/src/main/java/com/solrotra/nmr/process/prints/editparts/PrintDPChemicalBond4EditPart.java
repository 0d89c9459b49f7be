/*
 * Connection edit part whose only change is drawing the bond with PrintChemicalBond4Figure; the
 * base bond part does the listening and refreshing.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBond4Figure;

import org.eclipse.draw2d.IFigure;

public class PrintDPChemicalBond4EditPart extends PrintDPChemicalBondAbstractEditPart {

    /**
     * @see PrintDPChemicalBondAbstractEditPart#createFigure()
     */
    protected IFigure createFigure() {
        IFigure figure = new PrintChemicalBond4Figure();
        
        return figure;
    }

}
