package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * On one dimension diagram,Used in the peak module to indicate the peak or range,PeakFigure is with label text 
 * below the diagram
 */
public class PrintPeakLabel extends AbstractFigure {
	
	/** The height of the label text. */
    private int textHeight = 70;
    
    /** The short line length. */
    private int shortLineLength = 8;
    
    /** The mid line length. */
    private int midLineLength = 16;
	
	/** The HEIGHT. */
    public int HEIGHT = textHeight + shortLineLength * 2 + midLineLength + 1;
	
	/** The MINWIDTH. */
    public int MINWIDTH = 14;

	/** The alignment. */
	private int alignment = SWT.LEFT;

	/** The text. */
    private String text;
    
    /** The index. */
    private int index = 0;
    
    /** The m line color. */
    private Color lineColor = ResourcesBuffer.getRedColor();
    
    /** The selected. */
    private boolean selected = false;
    
    /** The peak visible. */
    private boolean peakVisible = true;
    
    /** The label visible. */
    private boolean labelVisible = true;
    
    /** The points. */
    private PointList points = new PointList();
	
	/**
	 * Create a new peak label.
	 */
	public PrintPeakLabel() {
		type = DPElementType.Peak;
		setOpaque(false);
		
		Font font = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
		setFont(font);
		// MINWIDTH becomes the pixel height of one character in the 10 pt bold font.
		MINWIDTH = SWTUtil.convertHeightInCharsToPixels(font, 1);
		
		// On entry the current line color is saved and then restored on exit. A setLineColor call
		// made while hovering is overwritten on exit.
		addMouseMotionListener(new MouseMotionListener.Stub() {
			private Color old = null;
			public void mouseEntered(MouseEvent me) {
				old = lineColor;
				lineColor = ColorConstants.lightGreen;
				repaint();
			}

			public void mouseExited(MouseEvent me) {
				lineColor = old;
				repaint();
			}
		});
	}

	/**
	 * Sets the text value.
	 * 
	 * @param value
	 *            the ppm value
	 */
	public void setPPMValue(float value) {
		int digits = PeakPrefHelper.getshowDigits();
		
		final String strText = MathUtils.getStrForNDecimal(value, digits);
		// The value is compared after formatting to the preferred digits, so changes below that
		// precision cause no repaint.
		if (this.text == null || !this.text.equals(strText)) {
			this.text = strText;
			repaint();
		}
	}
	
	/**
	 * Gets start point.
	 * 
	 * @return the initial point
	 */
	public Point getStartPoint() {
		// The parent must be a PrintDiagFigure. Only x comes from the index; y is always 0 here
		// and is replaced in drawBrokenLine2.
		int x = ((PrintDiagFigure) getParent()).getCoordinateTf().transformX(index);
		return new Point(x, 0);
	}
	
	/**
	 * Sets the index.
	 * 
	 * @param index
	 *            the index value
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Sets the selected.
	 * 
	 * @param selected
	 *            the selected value
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Sets the alignment.
	 * 
	 * @param alignment
	 *            the new alignment
	 */
	public void setAligment(int alignment) {
		this.alignment = alignment;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (selected) {
			graphics.setForegroundColor(ColorConstants.darkGreen);
		} else {
			graphics.setForegroundColor(lineColor);
		}
		// Without text nothing is drawn, not even the connecting lines, and points keeps its old
		// contents.
		if (text == null || text.isEmpty()) {
            return;
        }
		//Get print-resolution ratio,and set print font
		double zoominratio =  PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		graphics.setLineWidth((int)(1 * zoominratio));
		if (peakVisible) {
			if (inParentBounds()) {
				graphics.pushState();
				graphics.translate(bounds.x, bounds.y);
				// After this rotation the first drawString coordinate runs along the label's
				// height and the second across its width. Alignments other than LEFT and RIGHT
				// draw no text.
				graphics.rotate(-90);
				graphics.setFont(ResourcesBuffer.getFont("Arial", (int)(10 * zoominratio), SWT.BOLD));

				if (alignment == SWT.LEFT) {
					graphics.drawString(text, (int)-(textHeight * zoominratio), -1);
				} else if (alignment == SWT.RIGHT) {
					graphics.drawString(text, (int)-(textHeight * zoominratio), (int)(getBounds().width - MINWIDTH * zoominratio - 1));
				}	
				graphics.popState();
			}
			
			drawBrokenLine2(graphics);
		}
	}
	
	/**
	 * In parent bounds.
	 *
	 * @return true, if successful
	 */
	private boolean inParentBounds() {
		Rectangle parentBounds = getParent().getBounds();
		// This also updates labelVisible, and paintFigure reaches it twice per paint.
		labelVisible = parentBounds.contains(getBounds());
		return labelVisible;
	}

	/**
	 * Draw broken lines.
	 * 
	 * @param graphics
	 *            the Graphics
	 */
	private void drawBrokenLine2(Graphics graphics) {
		double zoominratio =  PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		//Start point at the peak position, at the bottom of the label
		Point startPoint = getStartPoint();
		// The start sits at the label bottom. For example, HEIGHT 103 at zoom 2 puts it 206 below
		// bounds.y.
		startPoint.y = getBounds().y + (int)(HEIGHT * zoominratio);
		
		//left alignment
		int line2_X = (int)(getBounds().x + MINWIDTH * zoominratio / 2d);
		
		//First line of end point
		Point line1_EndPoint = new Point(startPoint.x, startPoint.y - shortLineLength * zoominratio);
		// With zoom 1 and start y 103, the segments end at y 95, 79 and 71: short rise, slanted
		// mid line, short rise.
		Point line2_StartPoint = new Point(line2_X, startPoint.y - shortLineLength * zoominratio - midLineLength * zoominratio);
		Point line2_EndPoint = new Point(line2_X, startPoint.y - shortLineLength * zoominratio * 2 - midLineLength * zoominratio);
		
		//right alignment
		if (alignment == SWT.RIGHT) {
			// The halving is integer division on the truncated scaled width. For example, 14 at
			// zoom 1.5 gives 21/2 = 10.
			line2_StartPoint.x = getBounds().getBottomRight().x - (int)(MINWIDTH * zoominratio) / 2;
			line2_EndPoint.x = getBounds().getBottomRight().x - (int)(MINWIDTH * zoominratio) / 2;
		}
		
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth((int)(1 * zoominratio));
		graphics.drawLine(startPoint, line1_EndPoint);
		// When the label leaves the parent, only the first segment is drawn, but points still
		// records all four corners.
		if(inParentBounds()){
			//Draw the second and third lines
			graphics.drawLine(line1_EndPoint, line2_StartPoint);
			graphics.drawLine(line2_StartPoint, line2_EndPoint);
		}
		
		points.removeAllPoints();
		points.addPoint(startPoint);
		points.addPoint(line1_EndPoint);
		points.addPoint(line2_StartPoint);
		points.addPoint(line2_EndPoint);
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		return false;
	}

	/**
	 * Sets the peak visible.
	 * 
	 * @param peakVisible
	 *            the new peak visible
	 */
	public void setPeakVisible(boolean peakVisible) {
		this.peakVisible = peakVisible;
	}
	
	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Checks if is peak visible.
	 * 
	 * @return true, if is peak visible
	 */
	public boolean isPeakVisible() {
		return peakVisible;
	}
	
	/**
	 * Gets the points.
	 * 
	 * @return the points
	 */
	public PointList getPoints() {
		return points;
	}

	/**
	 * Gets the alignment.
	 * 
	 * @return the alignment
	 */
	public int getAligment() {
		return alignment;
	}

	/**
	 * Gets the line color.
	 * 
	 * @return the line color
	 */
	public Color getLineColor() {
		return lineColor;
	}

	/**
	 * Sets the line color.
	 * 
	 * @param lineColor
	 *            the new line color
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * Checks if is selected.
	 * 
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets the text height.
	 * 
	 * @param textHeight
	 *            the new text height
	 */
	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
		// HEIGHT follows textHeight only through this setter. For example, 70 + 8*2 + 16 + 1 =
		// 103.
		HEIGHT = textHeight + shortLineLength * 2 + midLineLength + 1;
	}

	/**
	 * Gets the height of the text.
	 * 
	 * @return the text height
	 */
	public int getTextHeight() {
		return textHeight;
	}

	/**
	 * Gets the mINWIDTH.
	 * 
	 * @return the mINWIDTH
	 */
	public int getMINWIDTH() {
		return MINWIDTH;
	}

	/**
	 * Checks if is label visible.
	 * 
	 * @return true, if is label visible
	 */
	public boolean isLabelVisible() {
		return labelVisible;
	}
}
