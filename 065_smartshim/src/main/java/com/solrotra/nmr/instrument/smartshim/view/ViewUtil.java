/*
 * Finds, opens and closes the smart shim view in the active workbench page, looking it up by a
 * single view id that is repeated in all three methods.
 */
package com.solrotra.nmr.instrument.smartshim.view;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewUtil {

	public static SmartShimView getSmartShimView() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		// findView only looks the view up and does not create it, so this returns null when the
		// view is not open.
		SmartShimView smartShimView = (SmartShimView) page.findView("com.solrotra.nmr.instrument.smartshim.views.shim");

		return smartShimView;
	}

	public static void showSmartShimView() {
		try {
			// showView opens the view if needed and brings it to the front.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.solrotra.nmr.instrument.smartshim.views.shim");
		} catch (PartInitException e) {
			// A failure is only printed, so callers cannot tell whether the view opened.
			e.printStackTrace();
		}
	}

	public static void closeSmartShimView() {

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		SmartShimView smartShimView = (SmartShimView) page.findView("com.solrotra.nmr.instrument.smartshim.views.shim");

		// Closing when the view is not open does nothing.
		if (smartShimView != null) {
			page.hideView(smartShimView);
		}

	}

}
