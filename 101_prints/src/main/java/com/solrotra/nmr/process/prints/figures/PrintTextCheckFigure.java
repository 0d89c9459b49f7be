/*
 * Draws a right-aligned text with a 16-pixel square checkbox at the right edge of the figure's
 * bounds, for printed layouts. paintFigure draws the box first, as an outline or, when checked, as
 * a square filled with the foreground color. It then lays the text out in the remaining width. The
 * font size follows the shared print zoom ratio that the image export handler sets, so the text
 * grows with export resolution.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

/**
 * 文本加checkBox组件
 * <p>标题:PrintTextCheckFigure.java
 *
 */
public class PrintTextCheckFigure extends Figure {

    private boolean checked = false;
    private boolean showBorder = true;
    private String text = "";
    private int index = -1;

    public PrintTextCheckFigure() {
        super();
         setOpaque(false);
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        // The box sits 21 px left of the right edge and is centered vertically; for example,
        // bounds at x 0, y 0 with width 200 and height 40 place it at x 179, y 12.
        int x = bounds.x + bounds.width - 21;
        int y = bounds.y + bounds.height / 2 - 8;

        // With the border off, no box is drawn whatever the checked state.
        if (showBorder) {
            if (!checked) {
                graphics.drawRectangle(x, y, 16, 16);
            } else {
                graphics.setBackgroundColor(getForegroundColor());
                graphics.fillRectangle(x, y, 16, 16);
            }
        }
       
        
        // A new layout is built and disposed on every paint; a line width of the bounds width
        // minus 30 keeps the right-aligned text clear of the box.
        TextLayout layout = new TextLayout(null); 
        layout.setFont(getDefaultFont());
        // 设置字符数据 
        layout.setText(text); 
        // 设置行宽 
        layout.setWidth(bounds.width-30); 
        // 文本右对齐
        layout.setAlignment(SWT.RIGHT); 
        graphics.drawTextLayout (layout,bounds.x,bounds.y); 
        layout.dispose(); 
        
        
    }

    /**
     * The parent must already be set and must use a constraint-based layout, because the rectangle
     * is passed to it as this figure's constraint.
     */
    public void setLayout(Rectangle rect) {
        getParent().setConstraint(this, rect);
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            repaint();
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * Unlike setChecked, this does not repaint, so callers that change the text later must trigger
     * a repaint themselves.
     */
    public void setText(String text) {
        this.text = text;
    }
    
    
    public String getText() {
        return text;
    }
    
    public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public Font getDefaultFont() {
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
    	// The ratio is truncated before scaling, so a ratio of 2.5 gives a 20-point font.
    	return ResourcesBuffer.getFont("Arial", 10 * (int)zoominratio, SWT.NORMAL);    	
    }
}
