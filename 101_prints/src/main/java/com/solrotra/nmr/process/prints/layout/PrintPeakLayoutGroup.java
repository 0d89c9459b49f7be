/*
 * Groups figures under one rectangle, the bounds. union merges another group's figures and widens
 * these bounds to cover both. It shifts the merged span so it stays inside the container of the
 * other group's first figure. Equality and hash code depend on the figure list alone, not on the
 * bounds.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintPeakLayoutGroup {

	private List<IFigure> figures;
	private Rectangle bounds;
	
	public PrintPeakLayoutGroup() {
		super();
		figures = new ArrayList<IFigure>();
	}
	
	public List<IFigure> getFigures() {
		return figures;
	}

	public void setFigures(List<IFigure> figures) {
		this.figures = figures;
	}

	public void addFigure(IFigure figure) {
		figures.add(figure);
	}

	public void removeFigure(IFigure figure) {
		figures.remove(figure);
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	
	/**
	 * Changes this group's bounds in place and adds the other group's figures after its own. The
	 * other group's first figure must have a PrintDiagFigure parent. An empty group changes
	 * nothing.
	 */
	public void union(PrintPeakLayoutGroup group) {
		if (group.getFigures().isEmpty()) {
			return;
		}
		
		Rectangle containerBounds = ((PrintDiagFigure) group.getFigures().get(0).getParent()).getBounds();
		for (IFigure figure : group.getFigures()) {
			figures.add(figure);
		}
		
		// Example: this spans x 100..150, the other 140..170, and the container 0..300. Then
		// overlap = -10, move = -5, leftOffset = 100 and rightOffset = 130. The else branch shifts
		// x to 95, and the width grows by 30 to 80, giving 95..175.
		int overlap = group.getBounds().getBottomLeft().x - getBounds().getBottomRight().x;
		int leftOffset = getBounds().x - containerBounds.x;
		int rightOffset = containerBounds.getBottomRight().x - group.getBounds().getBottomRight().x;
		
		int move = MathUtils.ceil(overlap / 2.0f);
		if (leftOffset < -move) {
			getBounds().translate(-leftOffset, 0);
		} 
		else if (rightOffset < -move) {
			if (leftOffset >= -overlap) {
				getBounds().translate(overlap, 0);
			} 
			else {
				getBounds().translate(-leftOffset, 0);
			}
		}
		else {
			getBounds().translate(move, 0);
		}
		// The width grows by the other group's full width, whichever branch moved x.
		getBounds().width += group.bounds.width;
	}

	/**
	 * Two groups are equal when their figure lists are equal element by element, even if their
	 * bounds differ.
	 */
	@Override
	public boolean equals(Object obj) { 
		if (obj == null) {
			return false;
		} 
		else if (obj == this) {
			return true;
		} 
		else if (!(obj instanceof PrintPeakLayoutGroup)) {
			return false;
		} 
		else {
			PrintPeakLayoutGroup group = (PrintPeakLayoutGroup) obj;

			if (group.figures.equals(figures)) {
				return true;
			} 
			else {
				return false;
			}
		}
	}
	
	@Override
	public int hashCode() {
		return figures.hashCode();
	}
}
