/*
 * Static helpers that find, open and close the mapper view by MapperMainView.ID on the active
 * workbench page.
 */
package com.solrotra.nmr.mapper.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewUtil {
	
	public static MapperMainView getMapperView()
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Returns null when the view is not open on that page.
		return (MapperMainView) page.findView(MapperMainView.ID);
	}
	
	public static void ShowMapperView() 
	{
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(MapperMainView.ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	public static void closeMapperView()
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MapperMainView view = (MapperMainView) page.findView(MapperMainView.ID);
		if (view != null) {
			page.hideView(view);
		}
	}
}
