package org.eclipse.wb.swt;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.swt.graphics.Image;

/**
 * WindowBuilder's plug-in image helper, with the member this plug-in calls. Images are shared
 * through ResourcesBuffer, so callers must not dispose them.
 */
public class ResourceManager extends SWTResourceManager {

	/**
	 * The image at path inside the bundle symbolicName, or null if the bundle or the file is not
	 * there.
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		return ResourcesBuffer.getImage(symbolicName, path);
	}
}
