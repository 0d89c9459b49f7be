/*
 * Opaque freeform layer behind the plot that fills its background and, when the grid flag is set,
 * hands its y interval, y offset, x axis map and x unit to DPFigureUtils.paintGrid. The setters
 * only store values that are read at the next paint, so callers set them before a repaint.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.process.common.editor.figures.helper.DPFigureUtils;

import java.util.Map;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;

public class DPGridLayer extends FreeformLayer {

	private float yInterval;

	private int yOffset;

	private Map<String, Float> coorHelper;

	private String xUnit;

	private Map<String, Float> xAxis;

    /**
     * False by default, so only the background is painted until setGrid(true) is called.
     */
    private boolean grid;
    
	public DPGridLayer() {
		super();
		setOpaque(true);
	}

	public void setYInterval(float interval) {
		this.yInterval = interval;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

    public void setGrid(boolean grid) {
		this.grid = grid;
	}
    
	public void setCoorHelper(Map<String, Float> helper) {
		coorHelper = helper;
	}

	public Map<String, Float> getCoorHelper() {
		return coorHelper;
	}

	public String getxUnit() {
		return xUnit;
	}

	public void setxUnit(String xUnit) {
		this.xUnit = xUnit;
	}

	public Map<String, Float> getxAxis() {
		return xAxis;
	}

	public void setxAxis(Map<String, Float> xAxis) {
		this.xAxis = xAxis;
	}

	/**
	 * Reports zero size so the layer never enlarges the freeform extent; its area comes from its
	 * parent.
	 */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (this.grid) {
			paintGrid(graphics);
		}
	}

	protected void paintGrid(Graphics g) {
		DPFigureUtils.paintGrid(g, this, yInterval, xAxis, xUnit, yOffset);
	}

	public float getyInterval() {
		return yInterval;
	}

	public int getyOffset() {
		return yOffset;
	}

}
