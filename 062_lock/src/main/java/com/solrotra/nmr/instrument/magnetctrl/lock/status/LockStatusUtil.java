/*
 * Helpers for the lock status bar. They build the "state, colon, level" text and load icons from
 * the lock bundle's icons folder, either as descriptors or as new images. They also ask the
 * command service to refresh the UI elements bound to one lock command.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.status;

import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * ClassName：LockStatusUtil<br>
 * Const: LockStatusUtil工具类，用于获得状态栏提示信息
 * 
 */
public class LockStatusUtil {
	/**
	 * Joins main text, the colon symbol, a space and the extra text; e.g. a main text and "3.5"
	 * give the main text, the colon, then " 3.5".
	 */
	public static String getStatusInfo(String mainInfo, String additionInfo) {
		StringBuffer statusInfo = new StringBuffer();
		statusInfo.append(mainInfo);
		statusInfo.append(Messages.Symbol_Colon);
		statusInfo.append(" " + additionInfo);
		return statusInfo.toString();
	}

	public static ImageDescriptor getStatusInfo(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.instrument.magnetctrl.lock", "resources/icons" + File.separator
				+ imageName);
	}

	/**
	 * Creates a new SWT Image on each call, which the caller owns and must dispose.
	 */
	public static Image getImageInfo(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.instrument.magnetctrl.lock", "resources/icons" + File.separator
				+ imageName).createImage();
	}

	public static void refreshLockStatus() {
		System.out.println("update lockstatus!");
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);

		// Does nothing if the workbench offers no command service.
		if (service != null) {

			service.refreshElements("com.solrotra.nmr.instrument.magnetctrl.lock.command1", null);

		}

	}
}
