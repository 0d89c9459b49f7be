/*
 * Creates a new SWT Image from the named file in this plug-in's resources/icons/icons_16 folder;
 * the caller must dispose it.
 */
package com.solrotra.nmr.instrument.hen2meter.status;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class HeN2MeterStatusUtil {
	
	public static Image getImageInfo(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.instrument.hen2meter", "resources/icons/icons_16"+File.separator+imageName).createImage();
	}
}
