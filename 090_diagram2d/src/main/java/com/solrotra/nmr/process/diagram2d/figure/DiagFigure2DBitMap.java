/*
 * Renders the active workspace's 2D spectrum as a colour bitmap sized to the figure bounds. Each
 * paint reloads the data extremes and rebuilds the pixel-to-data transform. It then reduces the
 * data points under each pixel to one fractional colour index and paints visible levels with
 * colours blended between neighbouring map entries, leaving hidden levels white. The levelValid
 * flags, set by the constructor and setLevel, choose the drawn levels, and the SWT image is
 * disposed before each rebuild and on removal.
 */
package com.solrotra.nmr.process.diagram2d.figure;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram2d.figure.helper.ColorMap;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;

import java.util.Arrays;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class DiagFigure2DBitMap extends Figure {

	private SpectrumData spectrumData;

	private Trace[] traces;

	private DiagFigure2DType type = DiagFigure2DType.BITMAP;

	private Object constraint = null;

	private Image colorMapImage;

	private Color[] colors;

	private float range;

	private int zeroLevel = 0;

	private int level = 7;

	private boolean[] levelValid = new boolean[16];

	/**
	 * Index 0 holds the maximum and index 1 the minimum real value; searchMax rewrites both before
	 * colour scaling.
	 */
	private float[] maxMin = new float[2];

	private boolean needRedraw = false;

	private CoordinateTf ctf;

	/**
	 * Fraction of the data extremes that spans the whole colour map; values beyond it clamp to the
	 * end colours.
	 */
	private float factor = 0.05F;

	public DiagFigure2DBitMap() {
		super();
		setOpaque(false);
		ctf = new CoordinateTf();
		spectrumData = NmrDataCenter.getInstance().getActiveWorkSpace()
				.getSpectrumData();
		traces = spectrumData.getTraces();
		// Start with levels zeroLevel..level-1 hidden, matching the default level.
		resetAllLevel();
		Arrays.fill(levelValid, zeroLevel, zeroLevel + level, false);
	}

	/**
	 * Values outside 0..15 or equal to the current one are ignored. Otherwise every level is shown
	 * again, then |level - zeroLevel| levels on each side of zeroLevel are hidden, skipping
	 * out-of-range indices; with zeroLevel 0, level 3 hides levels 0 to 2 and level 0 hides none.
	 */
	public void setLevel(int level) {
		if (this.level == level)
			return;
		if (level < 0 || level >= 16)
			return;
		this.level = level;
		needRedraw = true;
		resetAllLevel();
		int offsetLevel = Math.abs(this.level - zeroLevel);
		if (offsetLevel > 0) {
			for (int i = 0; i < offsetLevel; i++) {
				int index = zeroLevel - i - 1;
				if (index >= 0)
					levelValid[index] = false;
				index = zeroLevel + i;
				if (index >= 0 && index < 16)
					levelValid[index] = false;
			}
		}
	}

	public void setType(DiagFigure2DType type) {
		this.type = type;
	}

	/**
	 * Fits the first trace's point count across the width and the trace count down the height,
	 * with the y origin at the bottom edge; at least one trace is required.
	 */
	private void setupCoordinateTf() {
		Rectangle rect = getBounds();
		if (rect == null)
			return;
		double xScale = rect.width / (double) (traces[0].getRealData().length);
		double yScale = rect.height / (double) traces.length;
		ctf.setxOffset(0);
		ctf.setyOffset(rect.height);
		ctf.setxScale((float) xScale);
		ctf.setyScale(yScale);
	}

	/**
	 * colors must be assigned first, because its length sets the band width. With extremes of
	 * ±1000 after searchMax, the cursors are ±50 and a value of 0 gives index 50 / (100 /
	 * colors.length), the middle of the map.
	 */
	private float[][] convertCoreData() {
		searchMax();
		float[][] coreDatas = new float[getBounds().height][getBounds().width];
		float cursorMax = maxMin[0] * factor;
		float cursorMin = maxMin[1] * factor;
		range = (cursorMax - cursorMin) / colors.length;
		// Rows i and i-1 bound the traces under one pixel row, clamped to valid indices; a
		// reversed pair leaves the block empty.
		for (int i = getBounds().height - 1; i >= 0; i--) {
			int my = Math.round(ctf.invMirTransformY(i));
			if (my >= traces.length)
				my = traces.length - 1;
			my = my < 0 ? 0 : my;
			int ny = Math.round(ctf.invMirTransformY((i - 1)));
			if (ny >= traces.length)
				ny = traces.length - 1;
			ny = ny < 0 ? 0 : ny;
			for (int j = 0; j < getBounds().width; j++) {
				int mx = Math.round(ctf.inverseTransformX(j));
				if (mx >= traces[0].getRealData().length)
					mx = traces[0].getRealData().length - 1;
				mx = mx < 0 ? 0 : mx;
				int nx = Math.round(ctf.inverseTransformX(j + 1));
				if (nx >= traces[0].getRealData().length)
					nx = traces[0].getRealData().length - 1;
				nx = nx < 0 ? 0 : nx;
				// Keeps the index farthest from zeroLevel in the block, so narrow peaks survive
				// downsampling; an empty block stays at zeroLevel.
				float tmp = zeroLevel;
				for (int x = mx; x <= nx; x++) {
					for (int y = my; y <= ny; y++) {
						float index = (traces[y].getRealData()[x] - cursorMin)
								/ range;
						if (index >= colors.length)
							index = colors.length - 1;
						else if (index < 0)
							index = 0;
						if (Math.abs(index - zeroLevel) > Math.abs(tmp
								- zeroLevel))
							tmp = index;
					}
				}
				coreDatas[i][j] = tmp;
			}
		}
		return coreDatas;
	}

	/**
	 * Only the phase map gets a range symmetric about zero, so max 800 and min -1200 become 1200
	 * and -1200; any other map keeps the maximum and sets the minimum to 0.
	 */
	private void searchMax() {
		if (colors == ColorMap.PHASE_MAP_8) {
			float max = Math.abs(maxMin[0]) > Math.abs(maxMin[1]) ? Math
					.abs(maxMin[0]) : Math.abs(maxMin[1]);
			maxMin[0] = max;
			maxMin[1] = -max;
		} else {
			maxMin[1] = 0;
		}
	}

	/**
	 * The buffer starts as all 0xFF bytes, so cells on hidden levels stay white. A visible cell
	 * blends by its fractional part: 2.25 lies a quarter of the way from colour 2 to colour 3, and
	 * the last level reuses its own colour.
	 */
	private void makeColorMapImage() {
		if (colorMapImage != null) {
			colorMapImage.dispose();
			colorMapImage = null;
		}
		colors = ColorMap.PHASE_MAP_8;
		float[][] coreDatas = convertCoreData();
		PaletteData paletteData = new PaletteData(0xFF, 0xFF00, 0xFF0000);
		ImageData data = new ImageData(getBounds().width, getBounds().height,
				24, paletteData);
		Arrays.fill(data.data, (byte) 0xFF);
		for (int i = 0; i < coreDatas.length; i++) {
			for (int j = 0; j < coreDatas[0].length; j++) {
				int level = (int) getLevel(coreDatas[i][j]);
				if (levelValid[level]) {
					float offsetColor = getLevel(coreDatas[i][j]) - level;
					Color levelColor = colors[level];
					int nextLevel = level + 1;
					if (nextLevel > colors.length - 1) {
						nextLevel = colors.length - 1;
					}
					Color nextColor = colors[nextLevel];
					int roffset = Math.round((nextColor.getRed() - levelColor
							.getRed())
							* offsetColor);
					int goffset = Math.round((nextColor.getGreen() - levelColor
							.getGreen())
							* offsetColor);
					int boffset = Math.round((nextColor.getBlue() - levelColor
							.getBlue())
							* offsetColor);
					int r = levelColor.getRed() + roffset;
					int g = levelColor.getGreen() + goffset;
					int b = levelColor.getBlue() + boffset;
					data.setPixel(j, i, getPixel(r, g, b));
				}
			}
		}
		colorMapImage = new Image(null, data);
	}

	/**
	 * Matches the palette layout, with red in the low byte and blue in the high byte; a channel
	 * outside 0..255 becomes 0 rather than being clipped.
	 */
	private int getPixel(int red, int green, int blue) {
		red = checkRange(red, 0, 0xFF, 0);
		green = checkRange(green, 0, 0xFF, 0);
		blue = checkRange(blue, 0, 0xFF, 0);
		blue <<= 16;
		green <<= 8;
		return red + green + blue;
	}

	/**
	 * Null or equal constraints are ignored; a new one goes to the parent's layout, so a parent
	 * must exist.
	 */
	public void setConstraint(Object constraint) {
		if (constraint != null && !constraint.equals(this.constraint)) {
			needRedraw = true;
			this.constraint = constraint;
			getParent().setConstraint(this, constraint);
		}
	}

	private int checkRange(int value, int start, int end, int defaultValue) {
		if (start > end) {
			int tmp = start;
			start = end;
			end = tmp;
		}
		if (value < start) {
			return defaultValue;
		}
		if (value > end) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Clamps to the index range of levelValid, so the int cast in makeColorMapImage always yields
	 * a valid flag.
	 */
	private float getLevel(float level) {
		float newLevel = zeroLevel + (level - zeroLevel);
		if (newLevel < 0)
			newLevel = 0;
		if (newLevel > levelValid.length - 1)
			newLevel = levelValid.length - 1;
		return newLevel;
	}

	public void resetAllLevel() {
		Arrays.fill(levelValid, true);
	}

	/**
	 * Extremes are reloaded each paint because searchMax overwrites them. Other types draw
	 * whatever image remains, or nothing.
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (traces == null)
			return;
		maxMin[1] = spectrumData.getMinReal();
		maxMin[0] = spectrumData.getMaxReal();
		setupCoordinateTf();
		graphics.setBackgroundColor(ColorConstants.white);
		if (type == DiagFigure2DType.BITMAP) {
			makeColorMapImage();
		}
		drawImage(colorMapImage, graphics);
	}

	@Override
	public void removeNotify() {
		if (colorMapImage != null) {
			colorMapImage.dispose();
			colorMapImage = null;
		}
		super.removeNotify();
	}

	private void drawImage(Image image, Graphics graphics) {
		if (image == null || image.isDisposed())
			return;
		int imgw = image.getImageData().width;
		int imgh = image.getImageData().height;
		graphics.drawImage(image, 0, 0, imgw, imgh, getBounds().x, getBounds().y,
				getBounds().width, getBounds().height);
	}

}
