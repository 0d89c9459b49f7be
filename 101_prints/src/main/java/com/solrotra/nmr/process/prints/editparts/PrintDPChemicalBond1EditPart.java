/*
 * Connection edit part for a single bond drawn with PrintChemicalBond1Figure; the base bond part
 * supplies listening and refresh and needs a PrintChemicalBondFigure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBond1Figure;

import org.eclipse.draw2d.IFigure;

/**
 * 分子结构图中单键的线中分类
 *
 */
public class PrintDPChemicalBond1EditPart extends PrintDPChemicalBondAbstractEditPart {
	
	/**
	 * @see com.solrotra.nmr.process.prints.editparts.PrintDPChemicalBondAbstractEditPart#createFigure()
	 * 分子结构图中单键的线中分类
	 */
	protected IFigure createFigure() {
		IFigure figure = new PrintChemicalBond1Figure();

		return figure;
	}
}
