/*
 * Connection edit part for a triple bond drawn with PrintChemicalBond3Figure; listening and
 * refreshing are inherited from the base bond part, which casts the figure to
 * PrintChemicalBondFigure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBond3Figure;

import org.eclipse.draw2d.IFigure;

/**
 * 打印结构图中的键
 *
 */
public class PrintDPChemicalBond3EditPart extends PrintDPChemicalBondAbstractEditPart {
    
    /**
     * @see com.solrotra.nmr.process.prints.editparts.PrintDPChemicalBondAbstractEditPart#createFigure()
     * 分子结构图中三键的线中间分类
     */
    protected IFigure createFigure() {
        IFigure figure =  new PrintChemicalBond3Figure();
        
        return figure;
    }

}
