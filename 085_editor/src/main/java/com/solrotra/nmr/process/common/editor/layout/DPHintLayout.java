/*
 * Positions up to five child figures inside a container's client area, one per named slot. A
 * caller picks a slot by passing one of the Integer constants to setConstraint, which stores the
 * child in the matching field. The layout method then sizes each visible slot figure from its
 * preferred size and puts it near a corner, an edge or the left middle. The layout reports no
 * preferred size of its own.
 */
package com.solrotra.nmr.process.common.editor.layout;

import org.eclipse.draw2d.AbstractHintLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class DPHintLayout extends AbstractHintLayout {
	/**
	 * Slot codes expected as the constraint object; setConstraint matches them by intValue.
	 */
	public final static Integer TOPRIGHT = 0;
	public final static Integer BOTTOMRIGHT = 1;
	public final static Integer LeftBOTTOM = 2;
	public final static Integer RIGHTBOTTOM = 3;
	public final static Integer LEFTMIDDLE = 4;
	private IFigure topRight;
	private IFigure bottomRight;
	private IFigure leftBottom;
	private IFigure rightBottom;
	private IFigure leftMiddle;
	/**
	 * Pixel inset kept from the right edge for the top-right slot and the bottom-right slot, and
	 * from the bottom edge for the two bottom slots.
	 */
	private int span = 5;


	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.LayoutManager#layout(org.eclipse.draw2d.IFigure)
	 */
	public void layout(IFigure container) {
		Rectangle r = container.getClientArea();
		// One rectangle is reused for every child; each block sets its size and position again
		// before setBounds.
		Rectangle r2 = new Rectangle();
		Dimension targetSize = r.getSize();
		Point origin = r.getTopLeft();
		//default is top-right
		if (topRight != null && topRight.isVisible()) {
			// Each child's preferred size is asked with the full client width and height as hints.
			Dimension tempSize = topRight.getPreferredSize(targetSize.width, targetSize.height);
			r2.setSize(tempSize);
			// Right-aligned with a span inset. Example: client x 0 and width 300 with a preferred
			// width of 40 give x = 300 - 40 - 5 = 255.
			r2.x = origin.x + r.width - tempSize.width -span;
			r2.y = origin.y;
			topRight.setBounds(r2);
		}
		//default is bottom-right
		if (bottomRight != null && bottomRight.isVisible()) {
			Dimension tempSize = bottomRight.getPreferredSize(targetSize.width,
					targetSize.height);
			r2.setSize(tempSize);
			r2.x = origin.x + r.width - tempSize.width -span;
			// Same right alignment as the top-right slot, but 11 pixels below the top.
			r2.y = origin.y + 8 + 3;
			bottomRight.setBounds(r2);
		}

		if(leftBottom != null && leftBottom.isVisible()){
			Dimension tempSize = leftBottom.getPreferredSize(targetSize.width,
					targetSize.height);
			r2.setSize(tempSize);
			// The leftBottom slot is aligned to the right edge with an 11-pixel inset and sits
			// span pixels above the bottom.
			r2.x = origin.x + r.width - tempSize.width - 8-3;
			r2.y = origin.y + r.height - r2.height - span;
			leftBottom.setBounds(r2);
		}
		if(rightBottom != null && rightBottom.isVisible()){
			Dimension tempSize = rightBottom.getPreferredSize(targetSize.width,
					targetSize.height);
			r2.setSize(tempSize);
			// The rightBottom slot starts 11 pixels from the left edge.
			r2.x = origin.x + 8+3;
			r2.y = origin.y + r.height - r2.height - span;
			rightBottom.setBounds(r2);
		}
		if(leftMiddle != null && leftMiddle.isVisible()){
			Dimension tempSize = leftMiddle.getPreferredSize(targetSize.width, targetSize.height);
			r2.width = tempSize.width;
			// The height is made 100 pixels taller than preferred, while the width stays as
			// preferred.
			r2.height = tempSize.height+100;
			//must use the specific leftMiddle figure's size
			r2.x = origin.x;
			// Centring uses the preferred height, not the enlarged one. Example: client height 200
			// and preferred height 20 give y = origin.y + 100 - 10 = 90.
			r2.y = origin.y + (targetSize.height/2) - (tempSize.height/2);
			leftMiddle.setBounds(r2);
		}
	}

	@Override
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
		// Always returns -1×-1 whatever the children are.
		return new Dimension(-1,-1);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.AbstractHintLayout#setConstraint(org.eclipse.draw2d.IFigure, java.lang.Object)
	 */
	@Override
	public void setConstraint(IFigure child, Object constraint) {
		// The old constraint entry is removed before the new one is stored. A null constraint
		// returns before any slot field is changed.
		remove(child);
		super.setConstraint(child, constraint);

		if(constraint == null)
			return;

		// Any slot the child already held is cleared, so the child ends up in at most one slot.
		if (topRight == child) topRight = null;
		if (bottomRight == child) bottomRight = null;
		if (leftBottom == child) leftBottom = null;
		if (rightBottom == child) rightBottom = null;
		if (leftMiddle == child) leftMiddle = null;

		// A constraint matching no slot code leaves the child in no slot, so layout does not place
		// it. A constraint that is not an Integer throws ClassCastException here.
		if (((Integer)constraint).intValue() == TOPRIGHT.intValue()){
			topRight = child;
		}else if(((Integer)constraint).intValue() == BOTTOMRIGHT.intValue()){
			bottomRight = child;
		}else if(((Integer)constraint).intValue() == RIGHTBOTTOM.intValue()){
			rightBottom = child;
		}else if(((Integer)constraint).intValue() == LeftBOTTOM.intValue()){
			leftBottom = child;
		}else if(((Integer)constraint).intValue() == LEFTMIDDLE.intValue()){
			leftMiddle = child;
		}
	}

}
