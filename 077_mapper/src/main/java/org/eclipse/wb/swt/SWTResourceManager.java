package org.eclipse.wb.swt;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * WindowBuilder's colour and font helper, with the members this plug-in calls. The resources are
 * shared through ResourcesBuffer, so callers must not dispose them.
 */
public class SWTResourceManager {

	/**
	 * The system colour of the given SWT.COLOR_* id.
	 */
	public static Color getColor(int systemColorID) {
		return ResourcesBuffer.getSystemColor(systemColorID);
	}

	/**
	 * The font of the given name, height (points) and SWT style.
	 */
	public static Font getFont(String name, int height, int style) {
		return ResourcesBuffer.getFont(name, height, style);
	}
}
