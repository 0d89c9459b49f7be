/*
 * Paints an element as a gradient oval inside its bounds, colored by the sign of its amplitude
 * text. paintFigure insets the bounds by 15 pixels at top and bottom and picks the gradient color
 * order from whether the amplitude starts with "-". It then hands the rectangle to fillOval, which
 * fills the whole rectangle with the gradient and paints white over the four corners outside an
 * inscribed ellipse, leaving an oval. The amplitude is kept as text and is never parsed here.
 * refreshLabelConstrains pins the top label to the top edge and the bottom label to the bottom
 * edge.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * GP element uses gaussian format to present symbol. Uses vertical gradient color to provide three-dimension
 * view.
 * 
 * @see Figure
 * @see ElementFigure
 */
public class GpFigure extends ElementFigure {

  private String amplitude;

  public GpFigure(Align align, String amplitude, double duration) {
    super(duration, align);
    this.amplitude = amplitude;
  }

  /**
   * Sets amplitude value and repaints it.
   * 
   * @param amplitude
   *            amplitude value property
   */
  public void setAmplitude(String amplitude) {
    this.amplitude = amplitude;
    this.repaint();
  }

  /**
   * @return amplitude value property
   */
  public String getAmplitude() {
    // Null is read as an empty string, so the startsWith sign checks in paintFigure never fail.
    if (amplitude == null)
      return "";
    return amplitude;
  }

  /**
   * Celebrate how to present the symbols including high and low voltage styles.
   */
  public void paintFigure(Graphics g) {
    // Only foreground color and line width are saved and restored here; the background color is
    // left as fillOval last set it.
    Color oldColor = g.getForegroundColor();
    int oldLineWidth = g.getLineWidth();
    g.setForegroundColor(ColorConstants.black);
    g.setLineWidth(2);

    // For bounds height 60 the oval rectangle starts 15 pixels down and is 30 pixels tall.
    Rectangle r = new Rectangle(bounds.x, bounds.y + 15, bounds.width, bounds.height - 30);
    // fillGradient runs from foreground to background, so a negative amplitude shades white at the
    // top to orange at the bottom, and any other amplitude shades orange to white.
    if (getAmplitude().startsWith("-")) {
      g.setBackgroundColor(ColorConstants.orange);
      g.setForegroundColor(ColorConstants.white);
    } else {
      g.setBackgroundColor(ColorConstants.white);
      g.setForegroundColor(ColorConstants.orange);
    }
    fillOval(g, r, true);

    g.setForegroundColor(oldColor);
    g.setLineWidth(oldLineWidth);
  }

  /**
   * Fills the gradient background for oval.
   * 
   * @param g
   *            graphics
   * @param r
   *            bounds area
   * @param v
   *            is vertical
   */
  private void fillOval(Graphics g, Rectangle r, boolean v) {
    // Each of the four polygons starts at one corner and the top or bottom midpoint, then follows
    // one quadrant of the ellipse, so filling it covers exactly the area outside the oval in that
    // corner.
    g.fillGradient(r, v);
    PointList points1 = new PointList();
    PointList points2 = new PointList();
    PointList points3 = new PointList();
    PointList points4 = new PointList();
    points1.addPoint(r.x, r.y);
    points1.addPoint(r.x + r.width / 2, r.y);
    points2.addPoint(r.x + r.width, r.y);
    points2.addPoint(r.x + r.width / 2, r.y);
    points3.addPoint(r.x, r.y + r.height);
    points3.addPoint(r.x + r.width / 2, r.y + r.height);
    points4.addPoint(r.x + r.width, r.y + r.height);
    points4.addPoint(r.x + r.width / 2, r.y + r.height);
    // a2 and b2 are the squared semi-axes, computed in integer arithmetic before widening; for a
    // 40x30 rectangle a2 is 225 and b2 is 400.
    final double a2 = r.height / 2 * (r.height / 2);
    final double b2 = r.width / 2 * (r.width / 2);
    // Walks from the centre column to the left edge; for the 40x30 case the offset y is 15 at the
    // centre and 0 at the edge, and the right-hand quadrants use the mirrored x, 2*r.x + r.width -
    // i.
    for (int i = r.x + r.width / 2; i >= r.x; i--) {
      int y = (int) Math.sqrt(a2 - ((a2 / b2) * (i - (r.x + r.width / 2)) * (i - (r.x + r.width / 2))));
      points1.addPoint(i, r.y + r.height / 2 - y);
      points2.addPoint(2 * r.x + r.width - i, r.y + r.height / 2 - y);
      points3.addPoint(i, r.y + r.height / 2 + y);
      points4.addPoint(2 * r.x + r.width - i, r.y + r.height / 2 + y);
    }
    // The white fill over the gradient is what shapes the oval, so it must come after
    // fillGradient.
    g.setBackgroundColor(ColorConstants.white);
    g.fillPolygon(points1);
    g.fillPolygon(points2);
    g.fillPolygon(points3);
    g.fillPolygon(points4);
  }

  protected void refreshLabelConstrains(Rectangle rect) {
    if (bottomLabel != null && bottomLabel.getParent() != null) {
      Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
      // The bottom label's bottom edge lines up with the bottom of the bounds.
      int y = rect.y + rect.height - preSize.height;
      bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
    }
    if (topLabel != null && topLabel.getParent() != null) {
      Dimension preSize = topLabel.getPreferredSize(-1, -1);
      topLabel.getParent().setConstraint(topLabel, new Rectangle(rect.x, rect.y, rect.width, preSize.height));
    }
    if (toolTip != null) {
      toolTip.setSize(rect.width, rect.height);
      toolTip.setText(bottomLabel.getText());
    }

  }
}
