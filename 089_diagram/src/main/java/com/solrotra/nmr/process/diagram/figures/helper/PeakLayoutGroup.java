/*
 * Groups figures with one shared bounding rectangle so that neighbouring groups can be merged.
 * union moves the other group's figures into this one, then shifts and widens this group's
 * rectangle, keeping it inside the parent DiagFigure's bounds. Equality and hashing depend only on
 * the figure list.
 */
package com.solrotra.nmr.process.diagram.figures.helper;

import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * {@link IFigure}组的布局包装对象。
 * 
 *
 */
public class PeakLayoutGroup {

	private List<IFigure> figures = new ArrayList<IFigure>();
	/**
	 * setBounds keeps the passed Rectangle itself and union translates and widens it in place, so
	 * whoever set it sees those changes.
	 */
	private Rectangle bounds;
	
	/**
	 * @return the figures
	 */
	public List<IFigure> getFigures() {
		return figures;
	}

	/**
	 * @param figures the figures to set
	 */
	public void setFigures(List<IFigure> figures) {
		this.figures = figures;
	}

	/**
	 * 添加一个元素。
	 * 
	 * @param figure
	 */
	public void addFigure(IFigure figure) {
		this.figures.add(figure);
	}
	
	/**
	 * 删除一个元素。
	 * 
	 * @param figure
	 */
	public void removeFigure(IFigure figure) {
		this.figures.remove(figure);
	}
	
	/**
	 * @return the bounds
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * @param bounds the bounds to set
	 */
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	/**
	 * 合并另一组的元素，并在容器范围内平移和加宽本组的边界。
	 * 
	 * @param group    要合并的组
	 */
	public void union(PeakLayoutGroup group) {
		// An empty group changes nothing; otherwise both groups must already have bounds.
		if (group.getFigures().isEmpty()) {
			return;
		}
		
		// The first figure's parent must be a DiagFigure or this cast fails; that parent's bounds
		// limit the shift below.
		Rectangle containerBounds = ((DiagFigure)group.getFigures().get(0).getParent()).getBounds();
		for (IFigure figure : group.getFigures()) {
			this.figures.add(figure);
		}
		
		// Example: this at x=10 width 20, the group at x=40 width 10, the container at x=0 width
		// 100 give space 10, leftSpace 10, rightSpace 50 and distance 5. The last branch moves x
		// to 15 and width becomes 30, so the box spans 15 to 45, centred on the old 10 to 50.
		int space = group.getBounds().getBottomLeft().x - this.getBounds().getBottomRight().x;
		int leftSpace = this.getBounds().x - containerBounds.x;
		int rightSpace = containerBounds.getBottomRight().x - group.getBounds().getBottomRight().x;
		int distance = MathUtils.ceil(space/2f);
		
		if (leftSpace < -distance) {
			this.getBounds().translate(-leftSpace, 0);
		} else if (rightSpace < -distance) {
			if (leftSpace >= -space) {
				this.getBounds().translate(space, 0);
			} else {
				this.getBounds().translate(-leftSpace, 0);
			}
		} else {
			this.getBounds().translate(distance, 0);
		}
		
		// 调整宽度
		this.getBounds().width += group.getBounds().width;
		
	}

	/**
	 * Bounds play no part in equality, and adding or removing figures changes the hash, so a group
	 * should not change while it sits in a hashed collection.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof PeakLayoutGroup)){
		    return false;
		}
		
		PeakLayoutGroup group = (PeakLayoutGroup) obj;
		if (group.figures.equals(this.figures)) {
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return figures.hashCode();
	}

}
