package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Loop Element comes in pairs, and use them to execute repeatedly. Figure of element displays a pair of left
 * and right angle brackets for loop.
 * 
 * @see ControlFigure
 */
public class LoopFigure extends ControlFigure {

  @Override
  public void paintFigure(Graphics g) {
    super.paintFigure(g);

    Rectangle r = bounds;
    // No pushState here, so width and color are saved by hand and restored at the end.
    int oldLineWidth = g.getLineWidth();
    g.setLineWidth(2);// 横向粗度
    Color oldColor = g.getForegroundColor();
    g.setForegroundColor(ColorConstants.blue);

    // Each bracket is two 10 px diagonals joined by a vertical line. Heights under 20 make the
    // vertical run backwards.
    g.drawLine(r.x + 10, r.y, r.x, r.y + 10);
    g.drawLine(r.x, r.y + 10, r.x, r.y + r.height - 10);
    g.drawLine(r.x, r.y + r.height - 10, r.x + 10, r.y + r.height);

    g.drawLine(r.x + r.width - 10, r.y, r.x + r.width, r.y + 10);
    g.drawLine(r.x + r.width, r.y + 10, r.x + r.width, r.y + r.height - 10);
    g.drawLine(r.x + r.width, r.y + r.height - 10, r.x + r.width - 10, r.y + r.height);

    g.setLineWidth(oldLineWidth);
    g.setForegroundColor(oldColor);
  }
}
