/*
 * Finds, opens and hides the automation view in the active workbench page, using the same view ID
 * in all three methods. getAutomationView returns null when the view is not open on that page.
 * showAutomationView prints and swallows any failure, and closeAutomationView does nothing when
 * the view is absent.
 */
package com.solrotra.nmr.automation.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ViewsUtil {

	
	public static AutomationView getAutomationView(){
		IWorkbenchPage page = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage();
		return (AutomationView) page.findView("com.solrotra.nmr.automation.view");
		
	}
	
	public static void showAutomationView(){
		try {
			PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage().showView("com.solrotra.nmr.automation.view");	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void closeAutomationView(){
		IWorkbenchPage page = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage();
		AutomationView view = (AutomationView) page.findView("com.solrotra.nmr.automation.view");
		if(view != null){
			
			page.hideView(view);
		
		}
			
		
	}
	
}
