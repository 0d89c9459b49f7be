/*
 * Finds, shows and hides the workbench view with id com.solrotra.nmr.instrument.stm.view.magical
 * on the active page, casting it to MagicalView.
 */
package com.solrotra.nmr.instrument.stm.util;

import com.solrotra.nmr.instrument.stm.view.MagicalView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewUtil {
    /**
     * Returns null if the view is not open on the active page.
     */
    public static MagicalView getVNAMagicalParamsView(){
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return (MagicalView) page.findView("com.solrotra.nmr.instrument.stm.view.magical");
    }
    public static void showVNAMagicalParamsView(){
        try {
            // showView opens the view or brings it forward; a PartInitException is only printed.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.solrotra.nmr.instrument.stm.view.magical");
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }
    public static void closedVNAMagicalParamsView(){
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      MagicalView view = (MagicalView) page.findView("com.solrotra.nmr.instrument.stm.view.magical");
      // Hides the view only if it is open; otherwise the call does nothing.
      if(view!=null){
          page.hideView(view);
      }
    }
}
