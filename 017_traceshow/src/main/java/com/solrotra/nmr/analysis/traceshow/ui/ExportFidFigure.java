/*
 * Draws a Draw2D outline spanning two x positions over the figure's full height, in its foreground
 * colour; callers set both ends and then read the span width.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public class ExportFidFigure extends Figure {

  private int startIndex;
  private int endIndex;

  public ExportFidFigure(Color forecolor) {
    super();
    setForegroundColor(forecolor);
  }

  protected void paintFigure(Graphics graphics) {
    super.paintFigure(graphics);

    graphics.drawRectangle(startIndex, getBounds().y, endIndex - startIndex, getBounds().height);
  }

  public int getWidth() {
    // The absolute difference gives the same width whichever end is greater.
    return Math.abs(startIndex - endIndex);
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }

}
