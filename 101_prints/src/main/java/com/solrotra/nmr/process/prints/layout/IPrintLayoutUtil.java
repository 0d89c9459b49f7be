/*
 * A contract for placing a list of AbstractFigure children inside a draw2d parent figure.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.prints.figures.AbstractFigure;

import java.util.List;

import org.eclipse.draw2d.IFigure;

public interface IPrintLayoutUtil {
    public abstract void layOut(IFigure parentFig,
            List<AbstractFigure> figureChildren);
}
