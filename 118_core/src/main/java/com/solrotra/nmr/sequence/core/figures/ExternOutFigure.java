/*
 * Draws two vertical arrows inside the element's bounds, one per port, each pointing up when its
 * port string reads as on and down otherwise. The port strings come from the constructor or
 * setPortValues, and both replace null with "0"; nothing is parsed until painting. paintFigure
 * works out one shaft span and two x positions shared by both arrows, and drawArrow renders each
 * shaft and filled head in the direction isUp chooses. refreshLabelConstrains sets the top of the
 * bottom label at the vertical middle and places the top label just under the top edge.
 */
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
 * ExternOut symbol: displays two vertical arrows. Arrow pointing down means off; Arrow pointing up means on.
 */
public class ExternOutFigure extends ElementFigure {
  /**
   * Defaults to "0", which isUp reads as down; the same holds for port1Value.
   */
  private String port0Value = "0";
  private String port1Value = "0";

  // Arrow geometry constants
  private final int arrowHeadWidth = 4; // triangle half-base width
  /**
   * With the 4-pixel half-base, each head is 8 pixels wide and 6 pixels tall.
   */
  private final int arrowHeadHeight = 6; // triangle height
  private final int gapBetweenArrows = 4; // horizontal gap between two arrows

  public ExternOutFigure(Align align, double duration, String port0Value, String port1Value) {
    super(duration, align);
    this.port0Value = (port0Value != null) ? port0Value : "0";
    this.port1Value = (port1Value != null) ? port1Value : "0";
  }

  @Override
  public void paintFigure(Graphics g) {
    super.paintFigure(g);
    // Paired with popState at the end, so the colors and line settings drawArrow changes do not
    // leak into later painting.
    g.pushState();

    Rectangle r = bounds;
    // Compute two x positions around the horizontal center
    int centerX = r.x + r.width / 2;
    // top padding keeps the shaft short
    int topPadding = 21;
    int shaftTopY = r.y + topPadding;
    // shaft ends slightly above the vertical middle
    int shaftBottomY = r.y + r.height / 2 - 2;
    // Short figures use this fallback: with y 0 and height 40 the shaft would run from 21 to 18,
    // so it becomes 4 to 36 instead.
    if (shaftBottomY <= shaftTopY) {
      // fallback to ensure a visible shaft
      shaftTopY = r.y + 4;
      shaftBottomY = r.y + r.height - 4;
    }
    // Each shaft sits 5 pixels from the centre, so centerX 50 gives shafts at 45 and 55 and heads
    // spanning 41–49 and 51–59, with 2 pixels between them.
    int leftArrowX = centerX - gapBetweenArrows / 2 - 3;
    int rightArrowX = centerX + gapBetweenArrows / 2 + 3;

    drawArrow(g, leftArrowX, shaftTopY, shaftBottomY, isUp(port0Value));
    drawArrow(g, rightArrowX, shaftTopY, shaftBottomY, isUp(port1Value));

    g.popState();
  }

  private void drawArrow(Graphics g, int x, int topY, int bottomY, boolean up) {
    // shaft
    g.setForegroundColor(ColorConstants.darkGray);
    g.setLineWidth(1);
    g.setLineStyle(SWT.LINE_SOLID);
    g.drawLine(new Point(x, topY), new Point(x, bottomY));
    // 使用淡蓝色填充箭头（同时设置前景/背景）
    g.setForegroundColor(ColorConstants.lightBlue);
    g.setBackgroundColor(ColorConstants.lightBlue);
    g.setLineWidth(1);
    // arrowhead
    PointList triangle = new PointList(3);
    // The up head's tip is 2 pixels above the shaft top and its base 6 pixels below, so it covers
    // the top of the shaft; the down head mirrors this at the bottom.
    if (up) {
      triangle.addPoint(x, topY - 2);
      triangle.addPoint(x - arrowHeadWidth, topY + arrowHeadHeight);
      triangle.addPoint(x + arrowHeadWidth, topY + arrowHeadHeight);
    } else {
      triangle.addPoint(x, bottomY + 2);
      triangle.addPoint(x - arrowHeadWidth, bottomY - arrowHeadHeight);
      triangle.addPoint(x + arrowHeadWidth, bottomY - arrowHeadHeight);
    }
    g.fillPolygon(triangle);
  }

  /**
   * Null or empty means down; any number other than zero means up, so "0.0" is down and "-1" is
   * up; text that is not a number counts as up only when it is "true" in any letter case.
   */
  private boolean isUp(String portValue) {
    if (portValue == null || portValue.isEmpty()) {
      return false;
    }

    try {
      double number = Double.parseDouble(portValue);
      return number != 0;
    } catch (NumberFormatException e) {
      // 兼容非数字串，支持 "1"/"true" 表示开（向上）
      return ("1".equals(portValue) || "true".equalsIgnoreCase(portValue));
    }
  }

  @Override
  protected void refreshLabelConstrains(Rectangle rect) {
    if (bottomLabel != null && bottomLabel.getParent() != null) {
      Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
      // The bottom label's top edge sits on the vertical middle, under the arrow shafts.
      int y = rect.y + rect.height / 2;
      bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
    }
    if (topLabel != null && topLabel.getParent() != null) {
      Dimension preSize = topLabel.getPreferredSize(-1, -1);
      topLabel.getParent().setConstraint(topLabel, new Rectangle(rect.x, rect.y + 2, rect.width, preSize.height));
    }
    if (toolTip != null) {
      toolTip.setSize(rect.width, rect.height);
      toolTip.setText(bottomLabel.getText());
    }
    this.repaint();
  }

  /**
   * Applies the same null-to-"0" rule as the constructor and repaints so the arrows update at
   * once.
   */
  public void setPortValues(String port0Value, String port1Value) {
    this.port0Value = (port0Value != null) ? port0Value : "0";
    this.port1Value = (port1Value != null) ? port1Value : "0";
    this.repaint();
  }
}
