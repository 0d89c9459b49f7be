package com.solrotra.nmr.common.ui.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * The colors and fonts of ResourcesBuffer under the names used by generated dialog code.
 */
public class SWTResourceManager {

	private SWTResourceManager() {
	}

	/**
	 * @param systemColorID one of the SWT.COLOR_* constants
	 */
	public static Color getColor(int systemColorID) {
		return ResourcesBuffer.getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return ResourcesBuffer.getColor(r, g, b);
	}

	public static Font getFont(String name, int size, int style) {
		return ResourcesBuffer.getFont(name, size, style);
	}

}
