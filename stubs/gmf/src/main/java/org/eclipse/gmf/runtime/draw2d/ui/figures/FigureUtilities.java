/*
 * Stand-in for the GMF runtime's org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities: the
 * colour packing our preference code calls. A colour is packed as 0xBBGGRR; the Colors handed out
 * are shared per value and not disposed by callers.
 */
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class FigureUtilities {

	private static final Map<Integer, Color> COLORS = new HashMap<>();

	public static Integer RGBToInteger(RGB rgb) {
		return Integer.valueOf((rgb.blue << 16) | (rgb.green << 8) | rgb.red);
	}

	public static Color integerToColor(Integer rgb) {
		if (rgb == null) {
			return null;
		}
		synchronized (COLORS) {
			return COLORS.computeIfAbsent(rgb, value -> new Color(Display.getDefault(),
					value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF));
		}
	}
}
