/*
 * Builds contour lines from 2D spectrum data by marching squares. buildContours copies the data
 * into a grid of display rows, then walks every 2x2 cell once per level. For each cell, addCell
 * codes the corners against the level, places crossings on the edges with frac, and line appends
 * each segment to that level's Path.
 */
package com.solrotra.nmr.process.diagram2d.algorithm;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;

import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Marching squares: one Path per level, in data index coordinates (x = point index, y = display
 * row, row y being trace traceNum - 1 - y as DiagDataUtils2D.getReverseValue).
 */
public class MarchSquare {

	/**
	 * Returns one Path per level, in the order of levels. With fewer than two rows or columns,
	 * each Path gets no segments.
	 */
	public Path[] buildContours(SpectrumData data, int mode, float[] levels) {
		int rows = DiagDataUtils2D.getTraceNum(data);
		int cols = DiagDataUtils2D.getTraceLength(data);
		float[][] grid = new float[rows][];
		for (int y = 0; y < rows; y++) {
			grid[y] = new float[cols];
			for (int x = 0; x < cols; x++) {
				grid[y][x] = DiagDataUtils2D.getReverseValue(data, mode, y, x);
			}
		}
		// The Paths are SWT resources, so they need a Display; the default one is used off the UI
		// thread.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Path[] paths = new Path[levels.length];
		for (int k = 0; k < levels.length; k++) {
			paths[k] = new Path(display);
			float level = levels[k];
			for (int y = 0; y < rows - 1; y++) {
				for (int x = 0; x < cols - 1; x++) {
					addCell(paths[k], grid, x, y, level);
				}
			}
		}
		return paths;
	}

	/** Adds the segments of one cell whose corners cross the level. */
	private void addCell(Path path, float[][] g, int x, int y, float level) {
		float tl = g[y][x], tr = g[y][x + 1], br = g[y + 1][x + 1], bl = g[y + 1][x];
		// Bits are tl 8, tr 4, br 2, bl 1. For example, only tl above the level gives 8, which
		// draws the segment from left to top.
		int c = (tl > level ? 8 : 0) | (tr > level ? 4 : 0) | (br > level ? 2 : 0) | (bl > level ? 1 : 0);
		if (c == 0 || c == 15) {
			return;
		}
		// Crossing points on the four edges: top, right, bottom, left.
		float[] t = { x + frac(tl, tr, level), y };
		float[] r = { x + 1, y + frac(tr, br, level) };
		float[] b = { x + frac(bl, br, level), y + 1 };
		float[] l = { x, y + frac(tl, bl, level) };
		switch (c) {
		case 1: case 14: line(path, l, b); break;
		case 2: case 13: line(path, b, r); break;
		case 3: case 12: line(path, l, r); break;
		case 4: case 11: line(path, t, r); break;
		case 6: case 9: line(path, t, b); break;
		case 7: case 8: line(path, l, t); break;
		// Saddle codes 5 and 10 get two segments, paired by the code alone.
		case 5: line(path, l, t); line(path, b, r); break;
		case 10: line(path, t, r); line(path, l, b); break;
		default: break;
		}
	}

	private float frac(float a, float b, float level) {
		// Linear interpolation: a 1, b 3 and level 2 give 0.5. Equal corners give the midpoint,
		// which avoids dividing by zero.
		return a == b ? 0.5f : (level - a) / (b - a);
	}

	private void line(Path path, float[] p, float[] q) {
		// Each segment is its own subpath, and segments are never joined.
		path.moveTo(p[0], p[1]);
		path.lineTo(q[0], q[1]);
	}
}
