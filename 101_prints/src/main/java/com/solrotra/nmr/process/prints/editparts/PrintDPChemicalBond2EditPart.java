/*
 * Connection edit part for a double bond drawn with PrintChemicalBond2Figure; listening and
 * refresh come from the base bond part, which needs a PrintChemicalBondFigure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBond2Figure;

import org.eclipse.draw2d.IFigure;

public class PrintDPChemicalBond2EditPart extends PrintDPChemicalBondAbstractEditPart {
    
    /**
     * @see com.solrotra.nmr.process.prints.editparts.PrintDPChemicalBondAbstractEditPart#createFigure()
     * 分子结构图中双键的线中间分类
     */
    protected IFigure createFigure() {
        IFigure figure =  new PrintChemicalBond2Figure();
        
        return figure;
    }

}
