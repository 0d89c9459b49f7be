/*
 * Supplies SWT colors through ResourcesBuffer: a fixed palette of ten colors picked by index, and
 * conversion of a packed RGB integer.
 */
package com.solrotra.nmr.process.common.ui.util;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.swt.graphics.Color;

public class ColorUtils {
	public static final Color[] displayColors = new Color[] {
			ResourcesBuffer.getColor(255, 0, 0),
			ResourcesBuffer.getColor(60, 180, 75),
			ResourcesBuffer.getColor(141, 26, 230),
			ResourcesBuffer.getColor(204, 120, 52),
			ResourcesBuffer.getColor(231, 8, 119),
			ResourcesBuffer.getColor(1, 161, 251),
			ResourcesBuffer.getColor(248, 82, 8),
			ResourcesBuffer.getColor(39, 78, 19),
			ResourcesBuffer.getColor(240, 50, 230),
			ResourcesBuffer.getColor(0, 128, 128) };

	public static Color ConvertColor(int hex) {
		// Bits above the low 24 are masked off; for example, 0x3CB44B gives r = 60, g = 180 and b
		// = 75.
		int r = (hex & 0xff0000) >> 16;
		int g = (hex & 0xff00) >> 8;
		int b = hex & 0xff;
		return ResourcesBuffer.getColor(r, g, b);
	}

	public static Color getColor(int index) {
		int size = displayColors.length;
		// Indices wrap around, so index 12 returns the third entry. A negative index gives a
		// negative remainder and throws ArrayIndexOutOfBoundsException.
		return displayColors[index % size];
	}
}
