/*
 * Draws a cross-circle peak marker labelled with its row and column indices, and limits mouse hits
 * to a small square around the marker's centre. The row number is drawn horizontally near the
 * right edge, just above the focus height. The column number is drawn rotated to read upward from
 * near the bottom edge, at the focus x. focusPoint is added to the bounds origin everywhere, so it
 * is treated as relative to the figure.
 */
package com.solrotra.nmr.process.phasecorrection.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.ui.figures.CrossCircleFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

public class PeakFigure2DForPhase extends CrossCircleFigure {

    private Font font = ResourcesBuffer.getFont("Arial", 11, SWT.NONE);

    private int rowIndex;        // row coordinate in datagram
    private int colIndex;     // col coordinate in datagram

    public PeakFigure2DForPhase(Color foreColor) {
        super(foreColor);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);

        // Both layouts are built on each paint with no device and disposed at the end, because
        // each TextLayout holds native resources.
        TextLayout colText = new TextLayout(null);
        TextLayout rowText = new TextLayout(null);
        colText.setOrientation(SWT.LEFT_TO_RIGHT);
        rowText.setOrientation(SWT.LEFT_TO_RIGHT);
        colText.setFont(font);
        rowText.setFont(font);
        colText.setText(String.valueOf(colIndex));
        rowText.setText(String.valueOf(rowIndex));
        int relativeX = focusPoint.x;

        // draw row index
        graphics.drawTextLayout(rowText, bounds.x + bounds.width - 50, focusPoint.y + bounds.y - 16);
        // draw col index
        graphics.pushState();
        // After translating to the bounds origin and rotating -90 degrees, a layout point (u, v)
        // lands on screen at (bounds.x + v, bounds.y - u). So u = -height + 10 sits 10 pixels
        // above the bottom edge, and v = focus x - 16 places the label at the marker's column.
        // push/popState stop the transform from reaching later drawing.
        graphics.translate(bounds.x, bounds.y);
        graphics.rotate(-90);
        graphics.drawTextLayout(colText, -bounds.height + 10, relativeX - 16);
        graphics.popState();
        rowText.dispose();
        colText.dispose();
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // Example: with focus (30, 40) and bounds at (100, 200), the hit square runs from (120,
        // 230) to just under (140, 250).
        Rectangle rect = new Rectangle(focusPoint.x + bounds.x - 10, focusPoint.y + bounds.y - 10, 20, 20);
        return rect.contains(x, y);
    }
}
