/*
 * Static helpers that find, open and close the template editing view on the active workbench page
 * by one fixed view id, and load icons from this plugin's resource/icons folder through a shared
 * image buffer.
 */
package com.solrotra.nmr.experiment.templateedit.util;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.experiment.templateedit.ui.TemplateEditView;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ViewsUtil {

	/**
	 * Returns null when the view is not open on the active page, since findView does not create
	 * it.
	 */
	public static TemplateEditView getTemplateEditView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		TemplateEditView templateEditView = (TemplateEditView) page
				.findView("com.solrotra.nmr.experiment.templateedit.view");
		return templateEditView;
	}

	/**
	 * Does nothing if the view is already closed.
	 */
	public static void closeTemplateEditView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		TemplateEditView templateEditView = (TemplateEditView) page
				.findView("com.solrotra.nmr.experiment.templateedit.view");
		if (templateEditView != null) {
			page.hideView(templateEditView);
		}

	}

	/**
	 * showView opens the view or brings it to the front; any failure is only printed, so callers
	 * get no signal.
	 */
	public static void showTemplateEditView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.solrotra.nmr.experiment.templateedit.view");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The path uses File.separator, so "info.png" becomes resource/icons/info.png on Unix-like
	 * systems.
	 */
	public static Image getIconInfo(String fileName){
		return ResourcesBuffer.getImage("com.solrotra.nmr.experiment.templateedit",
				"resource" + File.separator + "icons" + File.separator + fileName);
	}

}
