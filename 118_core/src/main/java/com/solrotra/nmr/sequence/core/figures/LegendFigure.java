/*
 * Paints a vertical key of six rows, each a colored square followed by a short unit or property
 * label. The colors come from the constructor or the setters, and each setter repaints. Row
 * spacing, square size and preferred size all derive from the text extent of "amp" in the figure's
 * font, which getTextSize computes once and caches. paintFigure sets foreground and background to
 * the row's color before each paintItem call, so the square fill and the label text share that
 * color.
 */
package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;

/**
 * LegendFigure draws six labels and colors as legend.
 */
public class LegendFigure extends Figure {
  /**
   * Cached on first use and never cleared in this class, so later font changes do not alter the
   * layout.
   */
  private Dimension textSize;

  private Color sColor;
  private Color msColor;
  private Color usColor;
  private Color nsColor;
  private Color phaseColor;
  private Color powerColor;

  /**
   * 构造脉冲填充颜色
   */
  public LegendFigure(Color sColor, Color msColor, Color usColor, Color nsColor, Color phaseColor,
      Color powerColor) {
    this.sColor = sColor;
    this.msColor = msColor;
    this.usColor = usColor;
    this.nsColor = nsColor;
    this.phaseColor = phaseColor;
    this.powerColor = powerColor;
  }

  @Override
  protected void paintFigure(Graphics g) {
    super.paintFigure(g);
    g.pushState();

    // Rows are spaced at two-thirds of the text height; with a text height of 15 the rows sit 10
    // pixels apart and the squares are 7 pixels wide.
    int width = (int) (getTextSize().height * 0.67);
    // s
    g.setForegroundColor(sColor);
    g.setBackgroundColor(sColor);
    paintItem(g, bounds.x, bounds.y, "s");
    // ms
    g.setForegroundColor(msColor);
    g.setBackgroundColor(msColor);
    paintItem(g, bounds.x, bounds.y + width, "ms");
    // us
    g.setForegroundColor(usColor);
    g.setBackgroundColor(usColor);
    paintItem(g, bounds.x, bounds.y + width * 2, "μs");
    // ns
    g.setForegroundColor(nsColor);
    g.setBackgroundColor(nsColor);
    paintItem(g, bounds.x, bounds.y + width * 3, "ns");
    // phase
    g.setForegroundColor(phaseColor);
    g.setBackgroundColor(phaseColor);
    paintItem(g, bounds.x, bounds.y + width * 4, "ph");
    // amp
    g.setForegroundColor(powerColor);
    g.setBackgroundColor(powerColor);
    paintItem(g, bounds.x, bounds.y + width * 5, "amp");

    g.popState();
  }

  /**
   * Paints the each item with color fill and text.
   * 
   * @param g
   *          gc
   * @param x
   *          x
   * @param y
   *          y
   * @param text
   *          text value
   */
  private void paintItem(Graphics g, int x, int y, String text) {
    // The label is drawn 3 pixels right of the square and 5 pixels above its top, to align the
    // text with the small square.
    int width = getTextSize().height / 2;
    g.fillRectangle(x, y, width, width);
    g.drawText(text, x + width + 3, y - 5);
  }

  @Override
  public Dimension getPreferredSize(int wHint, int hHint) {
    // Width becomes twice the "amp" width plus 3 and height six text heights plus 5, so a 20x15
    // extent gives 43x95; the hints are ignored.
    if (prefSize == null) {
      prefSize = getTextSize().getCopy();
      prefSize.width += prefSize.width + 3;
      // 6 items
      prefSize.height = prefSize.height * 6 + 5;
    }
    return prefSize;
  }

  private Dimension getTextSize() {
    if (textSize == null) {
      textSize = calculateTextSize();
    }
    return textSize;
  }

  /**
   * Calculates the text size of "amp".
   * 
   * @return Dimension text extension
   */
  protected Dimension calculateTextSize() {
    // Measured with the figure's current font through FigureUtilities.
    return FigureUtilities.getTextExtents("amp", getFont());
  }

  public void setsColor(Color sColor) {
    this.sColor = sColor;
    this.repaint();
  }

  public void setMsColor(Color msColor) {
    this.msColor = msColor;
    this.repaint();
  }

  public void setUsColor(Color usColor) {
    this.usColor = usColor;
    this.repaint();
  }

  public void setNsColor(Color nsColor) {
    this.nsColor = nsColor;
    this.repaint();
  }

  public void setPhaseColor(Color phaseColor) {
    this.phaseColor = phaseColor;
    this.repaint();
  }

  public void setPowerColor(Color powerColor) {
    this.powerColor = powerColor;
    this.repaint();
  }

}
