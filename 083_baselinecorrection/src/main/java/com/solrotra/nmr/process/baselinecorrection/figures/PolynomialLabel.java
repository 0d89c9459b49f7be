/*
 * Shows the formula of the chosen fit model as red Arial 10 text inside a rectangle.
 * setPolynomialType stores the model and picks the matching formula string. calculateSize measures
 * that string plus padding, and paintFigure draws the frame and the text within the current
 * bounds.
 */
package com.solrotra.nmr.process.baselinecorrection.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.baselinecorrection.others.PolynomialType;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextLayout;

/**
 * <p>
 * Title: 显示拟合多项式
 * </p>
 */
public class PolynomialLabel extends Figure {

    private PolynomialType polynomialType;
    /**
     * Starts empty; a type not matched by the switch in setPolynomialType leaves the earlier text
     * in place.
     */
    private String polynomial = "";

    public PolynomialLabel(PolynomialType type) {
        super();
        setPolynomialType(type);
        this.setForegroundColor(ColorConstants.red);
        this.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
    }

    public PolynomialLabel() {
        this(PolynomialType.FourOrder);
    }

    public PolynomialType getPolynomialType() {
        return polynomialType;
    }

    public void setPolynomialType(PolynomialType type) {
        polynomialType = type;
        switch (type) {
        case FourOrder:
            polynomial = "f(x) = A + B*x + C*x^2+ D*x^3 + E*x^4";
            break;
        case ExpOrder:
            polynomial = "f(x) = A + B*Exp(C*x)";
            break;
        case Sine:
            polynomial = "f(x) = A + B*Sin(C*x + D)";
            break;
        }
    }

    public Dimension calculateSize() {
        // Adds 10 pixels of width and 5 of height to the text size, so a 200x14 string gives
        // 210x19, leaving room for the frame and the 3 and 2 pixel text offsets used in
        // paintFigure.
        Dimension stringSize = FigureUtilities.getStringExtents(polynomial, getFont());
        return new Dimension(stringSize.width + 10, stringSize.height + 5);
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        // SWT text layouts hold native resources, so this one is disposed as soon as it has been
        // drawn.
        TextLayout tl = new TextLayout(null);
        tl.setText(polynomial);
        tl.setFont(getFont());
        tl.setAlignment(SWT.RIGHT);
        graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 2, bounds.height - 2);
        graphics.drawTextLayout(tl, bounds.x + 3, bounds.y + 2);
        tl.dispose();
    }

}
