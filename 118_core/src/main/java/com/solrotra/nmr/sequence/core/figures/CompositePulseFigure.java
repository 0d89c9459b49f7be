/*
 * Draws a composite pulse as an orange-to-white gradient rectangle whose bottom edge sits at three
 * quarters of the figure height. Its height grows with power, and vertical lines every ninth of
 * its width divide it. The bottom label starts at that baseline, and the top label sits in the
 * free space above the pulse.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class CompositePulseFigure extends ElementFigure {

    private double power = 10;
    /**
     * The base height is a tenth of the figure height. paintFigure recomputes it from the current
     * bounds before each use.
     */
    private int BASEHEIGHT = bounds.height / 10;;

    public CompositePulseFigure(Align align, double duration, double power) {
        super(duration, align);
        this.power = power;

    }

    @Override
    public void paintFigure(Graphics g) {
        super.paintFigure(g);
        g.pushState();
        super.paintFigure(g);

        // This must be updated before calPulseHeight, which reads it.
        this.BASEHEIGHT = bounds.height * 1 / 10;
        int height = this.calPulseHeight();
        // 将矩形的底边放到脉冲通道高度3/4处
        int startY = bounds.y + bounds.height * 3 / 4 - height;
        int startX = bounds.x;
        int width = bounds.width - 1;

        Color color = g.getBackgroundColor();
        g.setForegroundColor(ResourcesBuffer.getColor(250, 182, 38));
        g.setBackgroundColor(ColorConstants.white);
        g.fillGradient(startX, startY, width, height, false);

        g.setForegroundColor(ColorConstants.black);
        g.setBackgroundColor(color);
        g.setLineWidth(1);

        g.drawRectangle(startX, startY, width, height);
        // For width 90 the step is 10, giving lines at offsets 10 to 80: eight lines and nine
        // strips. The width/9 > 0 guard keeps the loop from running forever when the width is
        // under 9.
        int x = startX + width / 9;
        int bottomY = startY + height;
        g.setForegroundColor(ColorConstants.black);
        while (width / 9 > 0 && x < startX + width) {
            g.drawLine(x, startY, x, bottomY);
            x += width / 9;
        }

        g.popState();
    }

    @Override
    protected void refreshLabelConstrains(Rectangle rect) {
        if ((bottomLabel != null) && (bottomLabel.getParent() != null)) {
            Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
            int y = rect.y + rect.height * 3 / 4;
            bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width,
                preSize.height));
        }

        if ((topLabel != null) && (topLabel.getParent() != null)) {
            Dimension preSize = topLabel.getPreferredSize(-1, -1);
            topLabel.getParent().setConstraint(
                topLabel,
                new Rectangle(rect.x, rect.y + ((rect.height * 3 / 4 - this.calPulseHeight()) / 3) - 10, rect.width,
                    preSize.height));
        }

        if (toolTip != null) {
            toolTip.setSize(rect.width, rect.height);
            toolTip.setText(bottomLabel.getText());

        }

    }

    /**
     * @param power
     *            the power to set
     */
    public void setPower(double power) {

        // This does not repaint, so the new height shows at the next paint.
        this.power = power;

    }

    /**
     * 计算复合脉冲高度
     * 
     * @return 输出高度
     */
    private int calPulseHeight() {

        // 返回基准高度
        if (this.power <= 1) {
            // A power of 1 or less yields just the base height. Larger values add
            // power·height/232.
            return this.BASEHEIGHT;
        }
        return (int) (this.BASEHEIGHT + this.power * this.bounds.height / 232);
    }
}
