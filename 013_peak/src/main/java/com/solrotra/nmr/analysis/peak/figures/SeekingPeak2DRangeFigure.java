/*
 * Holds a rectangular selection range as two corner points relative to the figure's bounds origin
 * and outlines it when painted. Nothing is drawn until both corners and the bounds are set.
 */
package com.solrotra.nmr.analysis.peak.figures;

import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**  具体峰处理的一个选择范围  */
public class SeekingPeak2DRangeFigure extends AbstractFigure {

	/** 开始点,以左上角为坐标原点,坐标系为普通的,横向朝右,纵向朝下 */
	private PrecisionPoint startIndex;
	
	/** 结束点，上面所说的坐标系 */
	private PrecisionPoint endIndex;
	
	
	public SeekingPeak2DRangeFigure() {
		this.type = DPElementType.Range;
	}

	public PrecisionPoint getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(PrecisionPoint firstPoint) {
		this.startIndex = firstPoint;
	}

	public PrecisionPoint getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(PrecisionPoint firstPoint) {
		this.endIndex = firstPoint;
	}
 

	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
	 */
	protected void paintFigure(Graphics graphics) {
		if (endIndex != null && startIndex != null && bounds != null){
			// Width and height are end minus start; start (2,3) and end (12,8) on bounds at
			// (100,50) draw a 10x5 rectangle at (102,53).
			int w = endIndex.x - startIndex.x;
			int h = endIndex.y - startIndex.y;
			graphics.drawRectangle(startIndex.x+bounds.x,startIndex.y + bounds.y , w, h);
		}
	}
 


}
