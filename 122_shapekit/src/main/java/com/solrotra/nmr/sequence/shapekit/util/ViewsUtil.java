/*
 * Static helpers that use the active workbench page to find, hide or open the shape kit view by
 * its view id, and that return the active SWT shell.
 */
package com.solrotra.nmr.sequence.shapekit.util;

import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 它提供静态方法来获取各种视图对象
 *
 */
public class ViewsUtil {

	
	/**
	 * Returns the shape kit view of the active page, or null if it is not open.
	 */
	public static ShapeKitView getShapeKitView() {
		// Call this on the UI thread with an open window, because the active window and page are
		// dereferenced without checks.
		IWorkbenchPage pages = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		return (ShapeKitView) pages.findView("com.solrotra.nmr.sequence.shapekit.view");
	}

	public static void closeShapeKitView(){
		IWorkbenchPage pages = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		ShapeKitView view=(ShapeKitView) pages.findView("com.solrotra.nmr.sequence.shapekit.view");
		if(null!=view)pages.hideView(view);
	}
	
	public static void showShapeKitView(){
		try{
			// showView opens the view or brings it forward if it is already open; failures are
			// only printed.
			PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage().showView("com.solrotra.nmr.sequence.shapekit.view");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	public static Shell getShell() {
		// This is null when no shell of the application has focus.
		return Display.getDefault().getActiveShell();
	}
	
	
}
