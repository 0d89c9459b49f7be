/*
 * Grid layer for printing: paintGrid passes this layer's y interval, x axis, x unit and y offset
 * to PrintFigureUtils.paintGrid for drawing.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.process.common.editor.figures.DPGridLayer;
import com.solrotra.nmr.process.prints.utils.PrintFigureUtils;

import org.eclipse.draw2d.Graphics;

public class PrintGridLayer extends DPGridLayer
{
    protected void paintGrid(Graphics g)
    {
        PrintFigureUtils.paintGrid(g, this, getyInterval(), getxAxis(),
                getxUnit(), getyOffset());
    }
}
