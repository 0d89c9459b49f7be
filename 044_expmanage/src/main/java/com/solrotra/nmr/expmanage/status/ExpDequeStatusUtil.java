/*
 * Builds status strings and loads status icons from the icon folder of the
 * com.solrotra.nmr.expmanage plug-in.
 */
package com.solrotra.nmr.expmanage.status;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ExpDequeStatusUtil {

	/**
	 * Joins the two parts with " : ", so ("Scan", "3") gives "Scan : 3"; a null part is appended
	 * as the text "null".
	 */
	public static String getStatusInfo(String mainInfo, String additionInfo) {
		StringBuffer statusInfo = new StringBuffer();
		statusInfo.append(mainInfo);
		statusInfo.append(" : ");
		statusInfo.append(additionInfo);
		return statusInfo.toString();
	}

	public static ImageDescriptor getStatusInfo(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.expmanage",
				"resources/icons/" + File.separator + imageName);
	}

	/**
	 * Each call creates a new Image from the descriptor, which the caller owns and must dispose.
	 */
	public static Image getImageInfo(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.expmanage",
				"resources/icons/" + File.separator + imageName).createImage();
	}
}
