/*
 * Static helpers that find, show or hide AutoShimView on the active workbench page by
 * AutoShimView.ID.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewUtil {
	
	/**
	 * 获得view视图
	 * @return view
	 */
	public static AutoShimView getAutoShimView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// findView returns null when the view is not open, so callers get null in that case.
		return (AutoShimView) page.findView(AutoShimView.ID);
	}

	public static void showAutoShimView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(AutoShimView.ID);
		} catch (PartInitException e) {
			// A view that fails to open is only printed here, never rethrown.
			e.printStackTrace();
		}
	}
	public static void closeAutoView(){
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		AutoShimView view = (AutoShimView) page.findView(AutoShimView.ID);
		if(view != null){
			page.hideView(view);
		}
	}

}
