/*
 * Draws a diagram with an optional text tip near its top right corner, showing either an area or
 * three resolution widths. The setters only store values, and paintFigure reads them on the next
 * repaint. The up flag picks blue or red. setFidArea derives it from the direction of the last
 * area change, and setHalfWidth resets it to true.
 */
package com.solrotra.nmr.process.acqudiagram.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextLayout;

public class AcquDiagFigure extends DiagFigure
{
    private float fidArea;
    /**
     * True when the last accepted area change was an increase; it selects the tip colour and, for
     * area text, the arrow.
     */
    private boolean up;
    private boolean showFidArea;
    private boolean showSpecRes;
    private float specResolution;
    private float halfWidth;
    private float milliFiveWidth;
    private float milliOneWidth;

    public AcquDiagFigure()
    {
        up = true;
        showFidArea = false;
        showSpecRes = false;
    }

    public float getFidArea()
    {
        return fidArea;
    }

    public void setFidArea(float fidArea)
    {
        // Changes of 1e-06 or less are ignored and leave up as it was; for example, going from 2.5
        // to 2.4 sets up false, giving a red tip with a down arrow.
        if(Math.abs(this.fidArea - fidArea) > 1e-06)
        {
            up = fidArea > this.fidArea;
            this.fidArea = fidArea;
        }
    }

    public void setShowFidArea(boolean showFidArea)
    {
        this.showFidArea = showFidArea;
    }

    public void setShowSpecRes(boolean showSpecRes)
    {
        this.showSpecRes = showSpecRes;
    }

    public void setSpecResolution(float specResolution)
    {
        this.specResolution = specResolution;
    }

    public void setHalfWidth(float halfWidth)
    {
        // Resolution text shows in blue after a width update because setting the half width forces
        // up to true.
        up = true;
        this.halfWidth = halfWidth;
    }

    public void setMilliFiveWidth(float milliFiveWidth)
    {
        this.milliFiveWidth = milliFiveWidth;
    }

    public void setMilliOneWidth(float milliOneWidth)
    {
        this.milliOneWidth = milliOneWidth;
    }

    protected void paintFigure(Graphics graphics)
    {
        super.paintFigure(graphics);
        if(showFidArea || showSpecRes)
        {
            String text = "";
            if(showFidArea)
                text = (new StringBuilder("Area=")).append(String.valueOf(fidArea)).toString();
            // When both flags are set, this replaces the area text. The arrow below is still
            // prefixed because showFidArea is checked again.
            if(showSpecRes)
                text = (new StringBuilder("Resolution\n50%=")).append(String.valueOf(halfWidth)).append("\n0.55%=").append(String.valueOf(milliFiveWidth)).append("\n0.11%=").append(String.valueOf(milliOneWidth)).toString();
            Color foreColor = up ? ColorConstants.blue : ColorConstants.red;
            Color oldColor = graphics.getForegroundColor();
            graphics.pushState();
            graphics.setForegroundColor(foreColor);
            int tipWidth = 170;
            if(showFidArea)
                if(up)
                    text = (new StringBuilder("\u2191")).append(text).toString();
                else
                    text = (new StringBuilder("\u2193")).append(text).toString();
            TextLayout textLayout = new TextLayout(null);
            textLayout.setText(text);
            textLayout.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
            // The tip starts 170 pixels left of the right edge and 10 below the top; with bounds
            // x=0 and width=600 it is drawn at x=430, y=10.
            graphics.drawTextLayout(textLayout, (bounds.x + bounds.width) - tipWidth, bounds.y + 10);
            graphics.setForegroundColor(oldColor);
            graphics.popState();
            // TextLayout holds an SWT resource, so a new one is created and disposed on every
            // paint.
            textLayout.dispose();
        }
    }
}
