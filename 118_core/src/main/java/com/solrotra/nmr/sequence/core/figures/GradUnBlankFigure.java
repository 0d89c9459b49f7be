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
 * GRADUNBLANK is a segment blank element with receive gate on. In order to distinguish with other symbols, it
 * contains an triangle.
 * 
 * @see Figure
 * @see ElementFigure
 */
public class GradUnBlankFigure extends ElementFigure {
	/**
	 * Half-base width and height of the triangle.
	 */
	private final int triWidth = 4;
	/**
	 * triHeight also lifts the top label in refreshLabelConstrains, so changing it moves both.
	 */
	private final int triHeight = 6;

	public GradUnBlankFigure(Align align, double duration) {
		super(duration,align);
	}

	/**
	 * The paint method with two parts of content. First part draws a vertical line up from the middle. Second
	 * part draws an upward triangle on top of the line.
	 */
	public void paintFigure(Graphics g) {
		g.pushState();

		Rectangle r = bounds;
		int centerX = r.x + r.width / 2;
		int centerY = r.y + r.height / 2;

		// The line rises from the middle by a tenth of the height, and the triangle base sits on
		// its top end. For example, height 100 gives a line from y+50 to y+40, a base at y+40 and
		// the tip at y+34.
		Point linePoint1 = new Point(centerX, centerY) ;
		Point linePoint2 = new Point(centerX, centerY  - r.height / 10);
		
		Point trianglePoint1 = new Point(centerX, centerY - r.height / 10 - triHeight);
		Point trianglePoint2 = new Point(centerX - triWidth, centerY - r.height / 10);
		Point trianglePoint3 = new Point(centerX + triWidth, centerY - r.height / 10);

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
		// Line plus triangle reach height/10 + triHeight above the middle, taken from bounds. The
		// top label ends at the tip.
		int grdHeight = bounds.height / 10 + triHeight;
		if (bottomLabel != null && bottomLabel.getParent() != null) {
			Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
			int y = 0;
			// The bottom label starts at the middle, where the line begins.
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
