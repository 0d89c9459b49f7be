/*
 * Draws a 2D integral region as a rectangle outline with its value in parentheses just above the
 * start corner. The figure responds to hit tests only while the active workspace is in the
 * add-integral state. Start and end points are stored relative to the parent figure and shifted by
 * the parent's bounds both when painting and when hit-testing, so both points must be set before
 * either runs. When selected, the outline and text are drawn dark green instead of lineColor.
 */
package com.solrotra.nmr.analysis.integration.figure;

import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.TextLayout;

public class IntegrationLabel2D extends AbstractFigure {
    /**
     * Refreshed on every paint from the current font metrics; it sets how far the value text is
     * lifted above the start corner.
     */
    private int textHeight = 0;
    private Point startPoint;
    private Point endPoint;
    private float labelValue;
    private boolean selected = false;
    private float[][] values;
    private Color lineColor = ResourcesBuffer.getRedColor();
    private int FontHeight = 8;
	private int digits;
	private Font font = ResourcesBuffer.getFont("Arial", FontHeight, SWT.NONE);
    /**
     * Returns false in every process state except AddIntegral, so the label ignores clicks in
     * other modes; otherwise it tests the point against the box spanned by the two corners in
     * parent coordinates.
     */
    public boolean containsPoint(int x, int y) {
       if(ProcessState.AddIntegral==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()){
        	Rectangle parentBounds = getParent().getBounds();
			// The points are copied before translating because draw2d's translate changes a Point
			// in place and would otherwise move the stored corners; the two-point Rectangle
			// constructor orders the corners itself, so start (10,20) and end (40,5) with the
			// parent at (100,50) both give a box from (110,55) to (140,70).
			return new Rectangle(startPoint.getCopy().translate(parentBounds.x, parentBounds.y),
					endPoint.getCopy().translate(parentBounds.x, parentBounds.y)).contains(new Point(x, y));
        }    	
    	return false;
    }
    public IntegrationLabel2D() {
        type = DPElementType.Integral2D;
        this.setOpaque(false);
        
    }
    @Override
    protected void paintFigure(final Graphics graphics) {
        super.paintFigure(graphics);
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        textHeight = fontMetrics.getHeight();
        
        // The selection colour also applies to the value text, because drawTextLayout uses the
        // current foreground colour.
        if (selected) {
            graphics.setForegroundColor(ColorConstants.darkGreen);
        } else {
            graphics.setForegroundColor(lineColor);
        }

        Rectangle parentBounds = getParent().getBounds();

		graphics.drawRectangle(new Rectangle(startPoint.getCopy().translate(parentBounds.x, parentBounds.y),
						endPoint.getCopy().translate(parentBounds.x, parentBounds.y)));
		// A new layout is built on each paint and disposed at the end because it holds native
		// resources.
		TextLayout rowText = new TextLayout(null);
		rowText.setOrientation(SWT.LEFT_TO_RIGHT);
		rowText.setFont(font);
		// Read from the preferences on each paint, so a changed digit setting shows at the next
		// repaint.
		int digits = IntegralPrefHelper.getshowDigits();
		String text = String.valueOf(MathUtils.getStrForNDecimal(labelValue, digits));
		rowText.setText("("+text+")");
		// The translation is pushed and popped so the shifted origin does not leak into whatever
		// is painted after this figure.
		graphics.pushState();
		graphics.translate(startPoint.getCopy().translate(parentBounds.x, parentBounds.y));
		// The offset of 3 pixels right and one text height up puts the label just above and right
		// of the start corner.
		graphics.drawTextLayout(rowText, 3, -textHeight);		
		graphics.popState();
		rowText.dispose();
    }

    public Point getStartPoint() {
		return startPoint;
	}  
    public void setDigits(int digits) {
        this.digits = digits;
    }
    public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public void setValues(float[][] values) {
        this.values = values;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setLabelValue(final float labelRealValue) {
        this.labelValue = labelRealValue;
    }
    public void setLineColor(final Color color) {
        this.lineColor = color;
    }
}
