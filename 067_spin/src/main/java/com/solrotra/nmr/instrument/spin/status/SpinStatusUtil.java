/*
 * Static helpers for spin status display: one joins two texts into a status line, the other loads
 * an icon from the spin plugin's resources/icons folder.
 */
package com.solrotra.nmr.instrument.spin.status;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SpinStatusUtil {
	/**
	 * Example: ("Speed", "ready") gives "Speed : ready"; a null argument is appended as "null".
	 */
	public static String getStatusInfo(String mainInfo, String additionInfo) {
		StringBuffer statusInfo = new StringBuffer();
		statusInfo.append(mainInfo);
		statusInfo.append(" : ");
		statusInfo.append(additionInfo);
		return statusInfo.toString();
	}

	public static ImageDescriptor getStatusInfo(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.solrotra.nmr.instrument.spin", "resources/icons/" + File.separator
						+ imageName);
	}

}
