package com.solrotra.nmr.common.ui.util;

import org.eclipse.swt.graphics.Image;

/**
 * The bundle images of ResourcesBuffer under the name used by generated dialog code.
 */
public class ResourceManager {

	private ResourceManager() {
	}

	/**
	 * Image at path in the bundle symbolicName, or null if there is none.
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		return ResourcesBuffer.getImage(symbolicName, path);
	}

}
