/*
 * Static helpers that find, open or hide the deque view by its ID on the active page of the active
 * workbench window.
 */
package com.solrotra.nmr.expmanage.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ExpDequeViewUtil {
    
    public static ExpDequeView getExpDequeView() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // findView gives null when the view is not open on the page, so callers must check the
        // result.
        return (ExpDequeView) page.findView(ExpDequeView.ID);
    }
    
	/**
	 * show exp deque view
	 */
	public static void showExpDequeView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ExpDequeView.ID);
		} catch (PartInitException e) {
			// A failure to open is only printed, and the caller gets no signal of it.
			e.printStackTrace();
		}
	}
	
	/**
	 * close exp deque view
	 */
	public static void closeExpDequeView() {
	    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ExpDequeView view = (ExpDequeView) page.findView(ExpDequeView.ID);
		if (view != null) {
		    page.hideView(view);
		}
	}
	
}
