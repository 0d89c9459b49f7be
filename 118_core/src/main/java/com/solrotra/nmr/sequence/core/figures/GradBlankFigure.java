package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * GRADBLANK is a segment blank element with receive gate off. In order to distinguish with other symbols, it
 * contains an inverted triangle.
 * 
 * @see Figure
 * @see ElementFigure
 */
public class GradBlankFigure extends ElementFigure {
	/**
	 * Half-base width and height of the triangle.
	 */
	private final int triWidth = 4;
	/**
	 * triHeight also lifts the top label in refreshLabelConstrains, so changing it moves both.
	 */
	private final int triHeight = 6;

	public GradBlankFigure(Align align, double duration) {
		super(duration,align);
	}

	/**
	 * The paint method with two parts of content. First part draws a vertical line above the middle. Second
	 * part draws an inverted triangle below the line, pointing to the middle.
	 */
	public void paintFigure(Graphics g) {
		g.pushState();
		Rectangle r = bounds;
		int centerX = r.x + r.width / 2;
		int centerY = r.y + r.height / 2;

		// The line rises a tenth of the height above the triangle base. For example, height 100
		// with center y+50 gives a line from y+44 to y+34, a base at y+44 and the tip at y+50.
		Point linePoint1 = new Point(centerX, centerY  - triHeight) ;
		Point linePoint2 = new Point(centerX, centerY - triHeight - r.height / 10);
		
		Point trianglePoint1 = new Point(centerX, centerY);
		Point trianglePoint2 = new Point(centerX - triWidth, centerY - triHeight);
		Point trianglePoint3 = new Point(centerX + triWidth, centerY - triHeight);

		g.setBackgroundColor(ColorConstants.gray);
		g.setForegroundColor(ColorConstants.gray);
		g.setAntialias(SWT.ON); // 设置绘图的反绘杂属性，好处是可以使线条更清晰，边界更光滑
		g.setLineWidth(2);

		g.drawLine(linePoint1, linePoint2);

		PointList pointList = new PointList();
		pointList.addPoint(trianglePoint1);
		pointList.addPoint(trianglePoint2);
		pointList.addPoint(trianglePoint3);
		g.fillPolygon(pointList);

		g.popState();
	}

	@Override
	protected void refreshLabelConstrains(Rectangle rect) {
		// grdHeight is the symbol's extent above the middle, taken from bounds while the labels
		// use rect. The top label ends exactly there.
		int grdHeight = bounds.height / 10 + triHeight;
		if (bottomLabel != null && bottomLabel.getParent() != null) {
			Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
			int y = 0;
			// The bottom label starts at the middle, right under the triangle tip.
			y = rect.y + rect.height / 2;
			bottomLabel.getParent()
					.setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
		}
		if (topLabel != null && topLabel.getParent() != null) {
			Dimension preSize = topLabel.getPreferredSize(-1, -1);
			int y = 0;
			y = rect.y + rect.height / 2 - grdHeight - preSize.height;
			topLabel.getParent().setConstraint(topLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
		}
		if (toolTip != null) {
			toolTip.setSize(rect.width, rect.height);
			toolTip.setText(bottomLabel.getText());
		}

	}

}
