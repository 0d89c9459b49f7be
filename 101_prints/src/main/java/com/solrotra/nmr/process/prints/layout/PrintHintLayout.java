/*
 * Places up to six printed text figures, such as scale labels, at fixed spots around the edges of
 * the container's client area. setConstraint files each child into one slot field according to its
 * Integer position constant. layout then visits the slots, skips empty or hidden ones, gives each
 * child its preferred size and positions it from the client-area edges. Most of the gaps are
 * scaled by the print zoom-in ratio from PrintResolutionRatio.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.AbstractHintLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 把要打印的一些文字性的东西，比如坐标刻度等东西放到不同的位置。
 *
 */
public class PrintHintLayout extends AbstractHintLayout {

	/**
	 * These are the position keys for setConstraint. A constraint value outside these six is still
	 * stored by the superclass but fills no slot, so layout never places that child.
	 */
	public final static Integer TOPRIGHT = 0;
	public final static Integer BOTTOMRIGHT = 1;
	public final static Integer LeftBOTTOM = 2;
	public final static Integer RIGHTBOTTOM = 3;
	public final static Integer LEFTMIDDLE = 4;
	public final static Integer RIGHTMIDDLE = 5;
	
	private IFigure topRight;
	private IFigure bottomRight;
	private IFigure leftBottom;
	private IFigure rightBottom;
	private IFigure leftMiddle;
	private IFigure rightMiddle;
	/**
	 * Base gap from the right or bottom edge in unscaled pixels. layout multiplies it by the
	 * zoom-in ratio, so a ratio of 2 gives a 10-pixel gap.
	 */
	private int span = 5;


	/**
	 * @see LayoutManager#layout(IFigure)
	 */

	public void layout(IFigure container) {
		Rectangle parentRect = container.getClientArea();
		Rectangle childRect = new Rectangle();
		Dimension childSize;

		Dimension parentSize = parentRect.getSize();

		Point origin = parentRect.getTopLeft();
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

		if (topRight != null && topRight.isVisible()) {
			childSize = topRight.getPreferredSize(parentSize.width,
					parentSize.height);
			childRect.setSize(childSize);
			// Right-aligned with the span gap: client x 0, width 400, child width 60 and ratio 2
			// give x = 400 - 60 - 10 = 330.
			childRect.x =  (int)(origin.x  + parentRect.width - childSize.width - span*zoominratio);
			childRect.y = origin.y;

			topRight.setBounds(childRect);
		}
		if (bottomRight != null && bottomRight.isVisible()) {
			childSize = bottomRight.getPreferredSize(parentSize.width,
					parentSize.height);
			childRect.setSize(childSize);
			childRect.x =  (int)(origin.x + parentRect.width - childSize.width - span*zoominratio);
			// Sits 11 scaled units below the client top, which is 22 pixels at ratio 2.
			childRect.y = (int)(origin.y + 8*zoominratio + 3*zoominratio);
			bottomRight.setBounds(childRect);
		}
		if (leftBottom != null && leftBottom.isVisible()) {
			childSize = leftBottom.getPreferredSize(parentSize.width,
					parentSize.height);
			childRect.setSize(childSize);
			childRect.x = (int)(origin.x + parentRect.width - childSize.width - 8*zoominratio - 3*zoominratio);
			// Keeps the bottom edge span scaled pixels above the client bottom; rightBottom uses
			// the same y rule.
			childRect.y = (int)(origin.y + parentRect.height - childRect.height - span*zoominratio);
			leftBottom.setBounds(childRect);
		}
		if (rightBottom != null && rightBottom.isVisible()) {
			childSize = rightBottom.getPreferredSize(parentSize.width,
					parentSize.height);
			childRect.setSize(childSize);
			// Placed 11 scaled units from the client's left edge.
			childRect.x = (int)(origin.x + 8*zoominratio + 3*zoominratio);
			childRect.y = (int)(origin.y + parentRect.height - childRect.height - span*zoominratio);
			rightBottom.setBounds(childRect);
		}
		if (leftMiddle != null && leftMiddle.isVisible()) {
			childSize = leftMiddle.getPreferredSize(parentSize.width, parentSize.height);
			childRect.width = childSize.width;
			// Height is padded by a fixed 120 pixels that the zoom-in ratio does not scale.
			childRect.height = childSize.height + 120;
			childRect.x = origin.x;
			// Centred vertically: client height 300 and child height 40 give y = origin.y + 150 -
			// 20 = origin.y + 130.
			childRect.y = origin.y + parentSize.height/2 - childSize.height/2;
			leftMiddle.setBounds(childRect);
		}
		if (rightMiddle != null && rightMiddle.isVisible()) {
			childSize = rightMiddle.getPreferredSize(parentSize.width, parentSize.height);
			childRect.width = childSize.width;
			childRect.height = childSize.height + 120;
			childRect.x = origin.x + 8 + 12;
			childRect.y = origin.y + parentSize.height/2 - childSize.height;
			rightMiddle.setBounds(childRect);
		}
	}

	protected Dimension calculatePreferredSize(IFigure container, int wHint,
			int hHint) {
		// Reports -1 x -1 instead of measuring the slot children.
		return new Dimension(-1, -1);
	}


	public void setConstraint(IFigure child, Object constraint) {
		remove(child);
		super.setConstraint(child, constraint);
		if (constraint == null) return;
		// The constraint must be null or an Integer, because it is cast without a check. A later
		// child given the same key replaces the earlier one in that slot.
		if (((Integer)constraint).intValue() == PrintHintLayout.TOPRIGHT.intValue()) {
			topRight = child;
		} else {
			if(((Integer)constraint).intValue() == PrintHintLayout.BOTTOMRIGHT.intValue()) {
				bottomRight = child;
			} else {
				if(((Integer)constraint).intValue() == PrintHintLayout.RIGHTBOTTOM.intValue()) {
					rightBottom = child;
				} else {
					if(((Integer)constraint).intValue() == PrintHintLayout.LeftBOTTOM.intValue()) {
						leftBottom = child;
					} else {
						if(((Integer)constraint).intValue() == PrintHintLayout.LEFTMIDDLE.intValue()) {
							leftMiddle = child;
						} else {
							if(((Integer)constraint).intValue() == PrintHintLayout.RIGHTMIDDLE.intValue()) {
								rightMiddle = child;
							}
						}
					}
				}
			}
		}
	}

}
