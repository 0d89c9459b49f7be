package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * HardLoop Element is for pulse on a special channel. To distinguish from soft loop symbol, it displays the
 * letter 'H' in brackets.
 */
public class HardLoopFigure extends ControlFigure {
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
    // The "H" sits 15 px left of the right edge and 10 px down, inside the right bracket.
    g.drawText("H", r.x + r.width - 15, r.y + 10);
    g.setLineWidth(oldLineWidth);
    g.setForegroundColor(oldColor);
  }
}
