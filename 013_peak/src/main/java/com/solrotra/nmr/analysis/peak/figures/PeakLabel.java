/*
 * Draws a 1D peak label: the ppm value written vertically in a narrow text column, with a broken
 * lead line from the peak's x position at the bottom of the figure up to that column. The x
 * position comes from the parent DiagFigure's coordinate transform applied to index, so the figure
 * must sit in a DiagFigure before painting. Each paint records the lead line's corner points, and
 * containsPoint reuses them together with the text column for hit testing while the active editor
 * is in a peak-related process state. Hovering switches the line colour between light green and
 * red, but a selected label paints dark green regardless.
 */
package com.solrotra.nmr.analysis.peak.figures;

import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * 峰标签图标
 * 
 */
public class PeakLabel extends AbstractFigure {

	/** 高 */
	private int textHeight = 70;

	/** 短边长 */
	private final int shortLineLength = 8;

	/** 中间边长 */
	private final int midLineLength = 16;

	/** 图标的总高度 */
	private int HEIGHT = 103;

	/** 图标最小宽度 */
	private int MINWIDTH = 14;

	/** 对齐方式 */
	private int alignment = SWT.LEFT;

	/** ppm值 */
	private Float ppmValue = null;

	/** 索引位置 */
	private int index = 0;

	/** 峰标签线的颜色 */
	private Color lineColor = ResourcesBuffer.getRedColor();

	/** 是否选中标签 */
	private boolean selected = false;

	/**
	 * Corners of the lead line from the latest paint, bottom to top; containsPoint reads them.
	 */
	private PointList points = new PointList();

	public PeakLabel() {
		type = DPElementType.Peak;
		setOpaque(false);
		Font font = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
		setFont(font);
		// Because the text is rotated, the column width is set to one character height of the
		// font.
		MINWIDTH = SWTUtil.convertHeightInCharsToPixels(font, 1);
		addMouseMotionListener(new MouseMotionListener.Stub() {
			public void mouseEntered(MouseEvent me) {
				lineColor = ColorConstants.lightGreen;
				repaint();
			}

			public void mouseExited(MouseEvent me) {
				lineColor = ColorConstants.red;
				repaint();
			}
		});
	}

	public void setPPMValue(float value) {
		ppmValue = value;
	}

	/**
	 * Returns "" when no value was set; otherwise formats with the digit count from the peak
	 * preferences.
	 */
	public String getPPMValue() {
		if (ppmValue == null) {
			return "";
		}

		int digits = PeakPrefHelper.getshowDigits();
		return MathUtils.getStrForNDecimal(ppmValue, digits);
	}

	public Point getStartPoint() {
		// index is a data point position; the parent transform turns it into a pixel x, while y is
		// left at 0 for the caller to replace.
		int x = ((DiagFigure) getParent()).getCoordinateTf().transformX(index);
		return new Point(x, 0);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setAligment(int alignment) {
		this.alignment = alignment;
	}

	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
		// The figure height adds room for two middle segments plus one pixel, so the default 70
		// gives 103.
		HEIGHT = textHeight + midLineLength + midLineLength + 1;
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (selected) {
			graphics.setForegroundColor(ColorConstants.darkGreen);
		} else {
			graphics.setForegroundColor(lineColor);
		}
		graphics.setFont(getFont());
		// 要显示的ppm的信息
		int digits = PeakPrefHelper.getshowDigits();
		String text = MathUtils.getStrForNDecimal(ppmValue, digits);
		// When the formatted value is empty nothing is drawn, not even the lead line.
		if (text == null || text.isEmpty()) {
			return;
		}
		// 标签文字不越过下边
		if (inParentBounds()) {
			graphics.pushState();
			graphics.translate(getBounds().x, getBounds().y);
			// Rotating a quarter turn about the figure origin makes the string read vertically;
			// the RIGHT branch shifts it across to a column at the right edge.
			graphics.rotate(-90);
			if (alignment == SWT.LEFT) {
				graphics.drawString(text, -textHeight, -1);
			} else if (alignment == SWT.RIGHT) {
				graphics.drawString(text, -textHeight, getBounds().width - MINWIDTH - 1);
			}

			graphics.popState();
		}
		// 绘制断层线
		drawBrokenLine(graphics);
	}

	/**
	 * 画断层折线
	 * 
	 * @param graphics
	 */
	private void drawBrokenLine(Graphics graphics) {
		Point startPoint = getStartPoint();
		// With textHeight 70 and bounds y 0: the start is at y 103, the first segment ends at y
		// 95, the slanted one at y 79, and the vertical one at y 71, just below the text.
		startPoint.y = getBounds().y + HEIGHT;
		// For left alignment the slanted and vertical segments sit at the centre of the left text
		// column; right alignment moves them to the centre of a column at the right edge.
		int line2_X = getBounds().x + MINWIDTH / 2;
		Point line1_EndPoint = new Point(startPoint.x, startPoint.y - shortLineLength);
		Point line2_StartPoint = new Point(line2_X, startPoint.y - shortLineLength - midLineLength);
		Point line2_EndPoint = new Point(line2_X, startPoint.y - midLineLength - midLineLength);
		if (alignment == SWT.RIGHT) {
			line2_StartPoint.x = getBounds().getBottomRight().x - MINWIDTH / 2;
			line2_EndPoint.x = getBounds().getBottomRight().x - MINWIDTH / 2;
		}

		graphics.setAntialias(SWT.ON);//抗锯齿
		
		// The bottom stub is drawn even when the figure overhangs its parent; only the upper
		// segments are dropped.
		graphics.drawLine(startPoint, line1_EndPoint);
		// 标签线不越过下边
		if (inParentBounds()) {
			graphics.drawLine(line1_EndPoint, line2_StartPoint);
			graphics.drawLine(line2_StartPoint, line2_EndPoint);
		}

		/* 用于判断鼠标点是否在标签线上 */
		points.removeAllPoints();
		points.addPoint(startPoint);
		points.addPoint(line1_EndPoint);
		points.addPoint(line2_StartPoint);
		points.addPoint(line2_EndPoint);
	}

	private boolean inParentBounds() {
		Rectangle parentBounds = this.getParent().getBounds();
		// Compares the parent's bounds with this figure's bounds, so the text and upper lead
		// segments are drawn only when the label lies fully inside the parent.
		return parentBounds.contains(getBounds());
	}

	public boolean containsPoint(int x, int y) {
		DiagCommonEditor graphicalEditor = DPUtils.getActiveGraphicalEditor();
		// Hit testing is on only in the four listed states; in any other state, or with no active
		// editor, the label cannot be hit.
		if(graphicalEditor != null && (ProcessState.PickPeaks == graphicalEditor.getWorkSpace().getProcessState() 
			|| ProcessState.MultipletAnalysis == graphicalEditor.getWorkSpace().getProcessState() 
			|| ProcessState.Fitting == graphicalEditor.getWorkSpace().getProcessState() 
			|| ProcessState.ExponentialFitting == graphicalEditor.getWorkSpace().getProcessState())) {
			
			Polyline hitLine = new Polyline();
			hitLine.setPoints(points);
			// A tolerance of 1 lets a point about a pixel off the lead line still count.
			hitLine.setTolerance(1);
			boolean lineContains = hitLine.containsPoint(x, y);
			Rectangle textBounds = new Rectangle();
			// The text box is MINWIDTH wide and textHeight tall at the top of the figure, on the
			// side chosen by alignment.
			textBounds.width = MINWIDTH;
			textBounds.height = textHeight;
			textBounds.y = getBounds().y;
			if(alignment == SWT.LEFT){
				textBounds.x = getBounds().x;
			}else{
				textBounds.x = getBounds().getBottomRight().x - MINWIDTH;
			}
			
			if(textBounds.contains(x, y) || lineContains){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	public int getHEIGHT() {
		return HEIGHT;
	}

	public int getMINWIDTH() {
		return MINWIDTH;
	}
}
