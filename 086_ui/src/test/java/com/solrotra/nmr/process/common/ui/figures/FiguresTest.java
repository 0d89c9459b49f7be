/*
 * Paints figures into an off-screen image with draw2d's SWTGraphics and checks the colours of
 * chosen pixels. paint creates a new image for each call, places the figure in a 400x300 parent so
 * that sizes relative to the parent can be resolved, and disposes the graphics, GC and image,
 * returning only the ImageData. The tests check a two-line tip figure and the two show types of a
 * pivot-line figure.
 */
package com.solrotra.nmr.process.common.ui.figures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.ui.util.UIStruct;

/** Paints the figures into a 400x300 white image (needs DISPLAY). */
class FiguresTest {

	private static final RGB WHITE = new RGB(255, 255, 255);

	private static ImageData paint(Figure figure, Rectangle bounds) {
		Display display = Display.getDefault();
		Image image = new Image(display, 400, 300);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(org.eclipse.swt.SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 400, 300);
		Figure parent = new Figure();
		parent.setBounds(new Rectangle(0, 0, 400, 300));
		// The figure is given a parent before its bounds are set; only the figure is painted, not
		// the parent.
		parent.add(figure);
		figure.setBounds(bounds);
		SWTGraphics graphics = new SWTGraphics(gc);
		figure.paint(graphics);
		graphics.dispose();
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	private static RGB rgb(ImageData data, int x, int y) {
		// The pixel value goes through the palette, which gives an RGB for both direct and indexed
		// image data.
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	void twoLineTipDrawsBothLinesAndCentresTheTipBetweenThem() {
		TwoLineTipFigure tip = new TwoLineTipFigure();
		tip.setStartX(100);
		tip.setEndX(300);
		tip.setTip("J = 7.25 Hz");
		ImageData data = paint(tip, new Rectangle(0, 0, 400, 40));

		// height follows the parent (300), so the lines run to the bottom and the middle line is at 150
		assertEquals(new RGB(255, 0, 0), rgb(data, 100, 280));
		assertEquals(new RGB(255, 0, 0), rgb(data, 300, 280));
		assertEquals(new RGB(0, 255, 0), rgb(data, 200, 150));
		// the tip text lies 26 px above the middle line, centred on x = 200 by its measured extent
		int minX = Integer.MAX_VALUE, maxX = -1;
		// Scans the band y 124 to 147 and x 110 to 289 for non-white pixels; the midpoint of the
		// painted extent must be within 4 px of 200.
		for (int y = 124; y < 148; y++) {
			for (int x = 110; x < 290; x++) {
				if (!WHITE.equals(rgb(data, x, y))) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
				}
			}
		}
		assertTrue(maxX > minX, "tip not drawn");
		assertEquals(200, (minX + maxX) / 2.0, 4);
	}

	@Test
	void showTypeOnlyInfoHidesThePivotLineButKeepsTheTitles() {
		PivotLineInfoFigure pivot = new PivotLineInfoFigure(ResourcesBuffer.getColor(0, 0, 255));
		pivot.setX(50);
		pivot.setTitles(new String[] { "Pivot 4.70 ppm" });
		pivot.setShowType(UIStruct.Type.OnlyInfo);
		ImageData info = paint(pivot, new Rectangle(0, 0, 400, 300));
		// With OnlyInfo no blue is painted at the line position (50, 200), but some non-white
		// pixel must appear in the top-left 150x40 area.
		assertEquals(WHITE, rgb(info, 50, 200));
		boolean text = false;
		// Both loops stop as soon as a painted pixel is found.
		for (int y = 0; y < 40 && !text; y++)
			for (int x = 0; x < 150 && !text; x++)
				text = !WHITE.equals(rgb(info, x, y));
		assertTrue(text, "titles not drawn");

		pivot.setShowType(UIStruct.Type.OnlyLine);
		ImageData line = paint(pivot, new Rectangle(0, 0, 400, 300));
		// With OnlyLine the line is painted in blue at (50, 200), while (60, 10), where text would
		// be, stays white.
		assertEquals(new RGB(0, 0, 255), rgb(line, 50, 200));
		assertEquals(WHITE, rgb(line, 60, 10));
	}
}
