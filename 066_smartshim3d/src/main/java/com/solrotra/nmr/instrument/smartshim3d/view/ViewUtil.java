/*
 * Static helpers that find or open, on the active workbench page, the view with one fixed id.
 */
package com.solrotra.nmr.instrument.smartshim3d.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ViewUtil {

	public static SmartShim3DView getView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Yields null when the view is not open; the cast expects the view to be a
		// SmartShim3DView.
		return (SmartShim3DView)activePage.findView("com.solrotra.nmr.instrument.smartshim3d.view");
	}
	
	public static void showGradShim3DView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.solrotra.nmr.instrument.smartshim3d.view");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
