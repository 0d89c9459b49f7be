/*
 * Connection edit part for a single bond drawn downward with PrintChemicalBond1DownFigure;
 * listening and refreshing come from the base bond part, which casts the figure to
 * PrintChemicalBondFigure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBond1DownFigure;

import org.eclipse.draw2d.IFigure;

public class PrintDPChemicalBond1DownEditPart extends PrintDPChemicalBondAbstractEditPart {
    
    /**
     * @see com.solrotra.nmr.process.prints.editparts.PrintDPChemicalBondAbstractEditPart#createFigure()
     * 分子结构图中单键的向下的线中分类
     */
    protected IFigure createFigure() {
        IFigure figure =  new PrintChemicalBond1DownFigure();
        
        return figure;
    }
}
