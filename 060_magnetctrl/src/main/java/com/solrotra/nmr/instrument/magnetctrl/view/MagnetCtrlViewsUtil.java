/*
 * Finds, opens and hides the magnet control view in the active workbench page, each time using the
 * same view id.
 */
package com.solrotra.nmr.instrument.magnetctrl.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MagnetCtrlViewsUtil {
	public static MagnetCtrlView getMagnetCtrlView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Returns null when the view is not open in the page; the cast assumes the part under this
		// id is a MagnetCtrlView.
		return (MagnetCtrlView) page.findView("com.solrotra.nmr.instrument.magnetctrl.view");

	}

	public static void showMagnetCtrlView() {
		try {

			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.solrotra.nmr.instrument.magnetctrl.view");

		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	public static void closeMagnetCtrlView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MagnetCtrlView view = (MagnetCtrlView) page.findView("com.solrotra.nmr.instrument.magnetctrl.view");
		// Hides only when found, so closing a view that is not open does nothing.
		if(view!=null) {
			page.hideView(view);
		}
	}

}
