/*
 * Holds a named palette: the internal name used as the stored preference value, the display name
 * shown beside its strip, and its RGB colors in order. getColorCount treats a null array as empty.
 */
package com.solrotra.nmr.process.diagram.pref;

import org.eclipse.swt.graphics.RGB;

public class ColorPalette {

	private final String name;

	private final String displayName;

	private final RGB[] colors;

	public ColorPalette(String name, String displayName, RGB[] colors) {
		this.name = name;
		this.displayName = displayName;
		this.colors = colors;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public RGB[] getColors() {
		return colors;
	}

	public int getColorCount() {
		return colors != null ? colors.length : 0;
	}
}
