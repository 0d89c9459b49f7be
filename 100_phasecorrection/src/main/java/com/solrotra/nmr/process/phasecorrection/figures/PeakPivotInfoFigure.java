/*
 * Adds a text label to the vertical pivot line. For dimension D1 the label is the row message
 * followed by the focus point's y; for any other dimension it is the column message followed by
 * its x. The text is drawn 100 pixels left of the right edge and 20 pixels below the top.
 */
package com.solrotra.nmr.process.phasecorrection.figures;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.phasecorrection.others.Messages;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

public class PeakPivotInfoFigure extends PivotLineFigure {

    private PrecisionPoint focusPoint;
    private CommonStruct.DimensionType dimension;
    private Font font = ResourcesBuffer.getFont("Arial", 10, SWT.NONE);

    public PeakPivotInfoFigure(Color foreColor) {
        super(foreColor);
    }


    public PrecisionPoint getFocusPoint() {
        return focusPoint;
    }

    public void setFocusPoint(PrecisionPoint focus) {
        this.focusPoint = focus;
    }


    public CommonStruct.DimensionType getDimension() {
        return dimension;
    }

    public void setDimension(CommonStruct.DimensionType dimension) {
        this.dimension = dimension;
    }


    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        TextLayout layout = new TextLayout(null);
        layout.setFont(font);
        // Both dimension and focusPoint must be set before the first paint, since each is
        // dereferenced here without a null check.
        if (dimension.equals(CommonStruct.DimensionType.D1)) {
            layout.setText(Messages.PeakPivotInfoFigure_row + focusPoint.y);
        } else {
            layout.setText(Messages.PeakPivotInfoFigure_col + focusPoint.x);
        }

        graphics.drawTextLayout(layout, bounds.x + bounds.width - 100, bounds.y + 20);
        layout.dispose();
    }
}
