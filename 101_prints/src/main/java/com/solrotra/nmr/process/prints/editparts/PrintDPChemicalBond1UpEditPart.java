/*
 * Connection edit part for a single bond drawn upward with PrintChemicalBond1UpFigure; listening
 * and refresh come from the base bond part, which needs a PrintChemicalBondFigure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBond1UpFigure;

import org.eclipse.draw2d.IFigure;

/**
 * <br>
 * <b>功能：</b>打印<br>
 */

public class PrintDPChemicalBond1UpEditPart extends PrintDPChemicalBondAbstractEditPart {
	
	/**
	 * @see com.solrotra.nmr.process.prints.editparts.PrintDPChemicalBondAbstractEditPart#createFigure()
	 * 分子结构图中单键的向上的线中分类
	 */
	protected IFigure createFigure() {
		IFigure figure = new PrintChemicalBond1UpFigure();
		
		return figure;
	}
}
