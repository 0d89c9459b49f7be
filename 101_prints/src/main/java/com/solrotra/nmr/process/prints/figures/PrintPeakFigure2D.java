package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

/**
 * On two dimension diagram
 */
public class PrintPeakFigure2D extends AbstractFigure {
	/** The m font. */
	private Font font = ResourcesBuffer.getFont("Arial", 8, SWT.NORMAL);
	
	/** The text width. */
	public int textWidth = 0;

	/** The text height. */
	public int textHeight = 0;

	/** The Constant lineLength. */
	public final int lineLength = 5;
	
	/** The Constant crossLength. */
	public final int crossLength = 3;
	
	/** Rectangle bounds. */
	public Rectangle textBounds;
	
	/** Rectangle bounds. */
	public Rectangle crossBounds;

	/**
	 * The Enum Dir.
	 */
	public static enum Dir {

		/** The Left up. */
		LEFT_UP,
		/** The Right up. */
		RIGHT_UP,
		/** The Left down. */
		LEFT_DOWN,
		/** The Right down. */
		RIGHT_DOWN
	}

	/** The dir. */
	public Dir dir = Dir.LEFT_UP;

	/** The m show value. */
	private boolean ShowValue = false;

	/** The row index. */
	private int rowIndex;
	
	/** The text. */
	private String text;
	
	/** The col index. */
	private int colIndex;

	/** The m focus point. */
	private Point focusPoint;
	
	/** The lines. */
	private int[] lines = new int[3];
	
	/** The text point. */
	private Point textPoint;

	/** The peak point start. */
	private Point peakPointStart;
	
	/** The peak point end. */
	private Point peakPointEnd;
	
	/** The selected. */
	private boolean selected = false;
	
	/** The m line color. */
	private Color lineColor = ResourcesBuffer.getRedColor();
	
	/** The row text. */
	private static TextLayout rowText = new TextLayout(null);
	
	/**
	 * Create a new peak figure with the given foreground color.
	 * 
	 * @param foreColor		the foreground color
	 */
	public PrintPeakFigure2D(Color foreColor) {
		setOpaque(false);
		setForegroundColor(foreColor);
		type = DPElementType.Peak2D;
		setFont(font);
		// rowText is static and shared by every instance, so each constructor resets its
		// orientation and font.
		rowText.setOrientation(SWT.LEFT_TO_RIGHT);
		rowText.setFont(font);
		
	}

	/**
	 * Gets the focus point.
	 * 
	 * @return the focus point
	 */
	public Point getFocusPoint() {
		return focusPoint;
	}

	/**
	 * Sets the focus point.
	 * 
	 * @param focusPoint
	 *            the new focus point
	 */
	public void setFocusPoint(Point focusPoint) {
		this.focusPoint = focusPoint;
		refreshCrossBounds();
	}
	
	/**
	 * Refresh bounds.
	 */
	public void refreshCrossBounds(){
		// A null focus point leaves crossBounds as it was, which may still be null.
		if(focusPoint == null){
			 return;
		}
		
        // The parent must be a PrintDiagFigure2D. The focus point is relative to the parent, so
        // the parent's origin is added. For example, focus (10,20) in a parent at (100,50) gives
        // center (110,70) and a 6x6 box at (107,67).
        PrintDiagFigure2D df2D = (PrintDiagFigure2D)getParent();
		Point centerPoint = new Point(focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y);
		// This box is not scaled by the print zoom ratio, which matches textBounds from setDir.
		// The two are compared in foldOrNotBefore and foldOrNotAfter.
		crossBounds = new Rectangle(centerPoint.x - 3, centerPoint.y - 3, 6, 6);
	}


	/**
	 * Sets the focus point.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public void setFocusPoint(int x, int y) {
		setFocusPoint(new Point(x, y));
	}

	/**
	 * Gets the row index.
	 * 
	 * @return the row index
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * Sets the row index.
	 * 
	 * @param rowIndex
	 *            the new row index
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * Gets the col index.
	 * 
	 * @return the col index
	 */
	public int getColIndex() {
		return colIndex;
	}

	/**
	 * Sets the col index.
	 * 
	 * @param colIndex
	 *            the new col index
	 */
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the new text
	 */
	public void setText(String text) {
		this.text = text;
		// Measuring through the shared layout means textWidth and textHeight reflect only the
		// latest call on any instance. They are taken at the 8 pt base font and are multiplied by
		// the zoom ratio later in drawLine.
		rowText.setText("(" + text + ")");
        textWidth = rowText.getBounds().width;
        textHeight = rowText.getBounds().height;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		if (selected) {
			graphics.setForegroundColor(ColorConstants.darkGreen);
		} else {
			graphics.setForegroundColor(lineColor);
		}
        PrintDiagFigure2D df2D = (PrintDiagFigure2D)getParent();
		graphics.pushState();
		
		//Get the print resolution ratio,and set the print font
    	double zoominratio =  PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		// The font size is truncated to an int. For example, zoom 1.5 gives 12 pt.
		setFont(ResourcesBuffer.getFont("Arial", (int)(8 * zoominratio), SWT.NORMAL));
		
		graphics.setLineWidth((int)(1 * zoominratio));
		// Unselected crosses are drawn gray, except when lineColor is the very lightGreen constant
		// (identity comparison).
		if(!selected){
			graphics.setForegroundColor(ColorConstants.gray);
			if(lineColor == ColorConstants.lightGreen){
				graphics.setForegroundColor(lineColor);
			}
		}
		// focusPoint must be set before painting. Only the focus offset is scaled; the parent
		// origin is added unscaled. For example, focus (10,20), zoom 2, parent at (100,50) gives
		// (120,90).
		int x = (int)(focusPoint.x * zoominratio) + df2D.getBounds().x;
		int y = (int)(focusPoint.y * zoominratio) + df2D.getBounds().y;
		
		int half = (int)(crossLength * zoominratio);
		graphics.drawLine(x - half, y, x + half, y);
		graphics.drawLine(x, y - half, x, y + half);

		graphics.popState();
		// lines holds x, y and half of the last painted cross, and getLines hands out this same
		// array.
		lines[0] = x;
		lines[1] = y;
		lines[2] = half;
		
		if(ShowValue){
			drawLine(graphics, zoominratio);
		}
	}

	/**
	 * Draw line.
	 * 
	 * @param graphics the graphics
	 * @param zoominratio zoom in ratio
	 */
	private void drawLine(Graphics graphics, double zoominratio){
        PrintDiagFigure2D df2D = (PrintDiagFigure2D)getParent();
		Point startPoint = new Point((int)(focusPoint.x * zoominratio) + df2D.getBounds().x,
				(int)(focusPoint.y * zoominratio) + df2D.getBounds().y);
		
		// LEFT_UP is the default. The negative width and height offsets put the text's
		// bottom-right corner at the line end.
		Point endPoint = new Point(startPoint.x - (int)(lineLength * zoominratio), startPoint.y - (int)(lineLength * zoominratio));
		int text_offset_X = (int)(-textWidth * zoominratio), text_offset_Y = (int)(-textHeight * zoominratio);
		if(PrintPeakFigure2D.Dir.RIGHT_UP == dir){
			endPoint = new Point(startPoint.x + (int)(lineLength * zoominratio), startPoint.y - (int)(lineLength * zoominratio));
			text_offset_X = 0;
			text_offset_Y = (int)(-textHeight * zoominratio);
		} else if(PrintPeakFigure2D.Dir.LEFT_DOWN == dir){
			endPoint = new Point(startPoint.x - (int)(lineLength * zoominratio), startPoint.y + (int)(lineLength * zoominratio));
			text_offset_X = (int)(-textWidth * zoominratio);
			text_offset_Y = 0;
		} else if(PrintPeakFigure2D.Dir.RIGHT_DOWN == dir){
			endPoint = new Point(startPoint.x + (int)(lineLength * zoominratio), startPoint.y + (int)(lineLength * zoominratio));
			text_offset_X = 0;
			text_offset_Y = 0;
		}
		
		graphics.setLineWidth((int)(1 * zoominratio));
		graphics.drawLine(endPoint, startPoint);
		
		graphics.pushState();
		graphics.translate(endPoint);
		// This layout is built at the scaled font, unlike the shared rowText, and is disposed
		// after drawing.
		TextLayout temp = new TextLayout(null);
        temp.setOrientation(SWT.LEFT_TO_RIGHT);
    	temp.setFont(ResourcesBuffer.getFont("Arial", (int)(8 * zoominratio), SWT.NORMAL));
    	
    	temp.setText("(" + text + ")");
		graphics.drawTextLayout(temp, text_offset_X, text_offset_Y);
		graphics.popState();

		temp.dispose();
		peakPointStart = startPoint;
		peakPointEnd = endPoint;
		// textPoint holds the offset relative to endPoint, not an absolute position.
		textPoint = new Point(text_offset_X, text_offset_Y);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		// Returning false keeps draw2d hit-testing from ever selecting this figure.
		return false;
	}

	/**
	 * Sets the selected.
	 * 
	 * @param selected
	 *            the new selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Sets the show value.
	 * 
	 * @param ShowValue
	 *            the new show value
	 */
	public void setShowValue(boolean ShowValue) {
		this.ShowValue = ShowValue;
	}

	/**
	 * Sets the dir.
	 * 
	 * @param dir
	 *            the new dir
	 */
	public void setDir(PrintPeakFigure2D.Dir dir) {
		this.dir = dir;
		
		if(focusPoint == null){
			 return;
		}
		// textBounds uses textWidth and textHeight, so setText has to come before setDir. For
		// example, LEFT_UP with center (110,70) and text 30x12 gives (75,53,30,12). A null dir
		// keeps the previous textBounds.
		PrintDiagFigure2D df2D = (PrintDiagFigure2D)getParent();
		Point centerPoint = new Point(focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y);
        if(this.dir == PrintPeakFigure2D.Dir.LEFT_UP){
        	textBounds = new Rectangle(centerPoint.x - lineLength - textWidth, centerPoint.y - lineLength - textHeight, textWidth, textHeight);
        } else if(this.dir == PrintPeakFigure2D.Dir.RIGHT_UP){
        	textBounds = new Rectangle(centerPoint.x + lineLength, centerPoint.y - lineLength - textHeight, textWidth, textHeight);
        } else if(this.dir == PrintPeakFigure2D.Dir.LEFT_DOWN){
        	textBounds = new Rectangle(centerPoint.x - lineLength - textWidth, centerPoint.y + lineLength, textWidth, textHeight);
        } else if(this.dir == PrintPeakFigure2D.Dir.RIGHT_DOWN){
        	textBounds = new Rectangle(centerPoint.x + lineLength, centerPoint.y + lineLength, textWidth, textHeight);
        }
	}
	
	
	/**
	 * Fold or not before.
	 *
	 * @param other the other
	 * @return true, if successful
	 */
	public boolean foldOrNotBefore(PrintPeakFigure2D other){
		// textBounds of this figure and crossBounds of the other must already be set. The other's
		// text only counts while it shows its value.
		if(other.ShowValue){
			if(textBounds.intersects(other.crossBounds) 
					|| textBounds.intersects(other.textBounds)){
				return true;
			}
		}else{
			if(textBounds.intersects(other.crossBounds)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fold or not after.
	 *
	 * @param other the other
	 * @return true, if successful
	 */
	public boolean foldOrNotAfter(PrintPeakFigure2D other){
		if(textBounds.intersects(other.crossBounds)){
			return true;
		}
		return false;
	}
	
	/**
	 * Out of range, checks whether the text bounds lie outside the given bounds.
	 *
	 * @param parentBounds the parent bounds
	 * @return true, if successful
	 */
	public boolean outOfRange(Rectangle parentBounds){
		// Partial overlap with the parent bounds counts as out of range.
		if(parentBounds.contains(textBounds)){
			return false;
		}
		return true;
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
	 * Checks if is show value.
	 * 
	 * @return true, if is show value
	 */
	public boolean isShowValue() {
		return ShowValue;
	}

	/**
	 * Gets the lines.
	 * 
	 * @return the lines
	 */
	public int[] getLines() {
		return lines;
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
	 * Gets the text point.
	 * 
	 * @return the text point
	 */
	public Point getTextPoint() {
		return textPoint;
	}

	/**
	 * Gets the peak point start.
	 * 
	 * @return the peak point start
	 */
	public Point getPeakPointStart() {
		return peakPointStart;
	}

	/**
	 * Gets the peak point end.
	 * 
	 * @return the peak point end
	 */
	public Point getPeakPointEnd() {
		return peakPointEnd;
	}

	/**
	 * Checks if is selected.
	 * 
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		return selected;
	}
}
