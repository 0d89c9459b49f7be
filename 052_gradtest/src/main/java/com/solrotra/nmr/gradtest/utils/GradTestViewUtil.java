package com.solrotra.nmr.gradtest.utils;

import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.gradtest.view.GradCalibrationView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class GradTestViewUtil {
    /**
     * The page is captured once, when the class loads, so the first use must happen while a
     * workbench window is active.
     */
    private static IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    /**
     * Returns null when the view is not open.
     */
    public static GradCalibrationView getGradTestView() {
        return (GradCalibrationView) page.findView("com.solrotra.nmr.gradtest.view.gradtest");
    }

    public static void showGradTestView() {
        // check first whether the view is already open
        GradCalibrationView viewPart = (GradCalibrationView) page.findView("com.solrotra.nmr.gradtest.view.gradtest");
        // An already open view is left as it is, and the password is not asked for again.
        if(viewPart!=null) {
            return;
        }else{
        	// check the instrument password; do not open the view if it fails
        	boolean checkpwd = Utils.checkInstrumentPwd();
        	 if (!checkpwd) return;
        }
        // A failure to open the view is only printed, so callers cannot tell whether it opened.
        try {
            page.showView("com.solrotra.nmr.gradtest.view.gradtest");
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    public static void closeGradTestView() {
        GradCalibrationView viewPart = (GradCalibrationView) page.findView("com.solrotra.nmr.gradtest.view.gradtest");
        if (viewPart != null) {
            page.hideView(viewPart);
        }
    }

    /**
     * Opens the static current display view.
     */
    public static void showCurrentDisplayView(){
    	try {
			// This method looks up the active page on every call instead of using the cached one.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.solrotra.nmr.gradtest.view.StaticCurrentDisplayView");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
    }

    /**
     * Closes the static current display view; currently does nothing.
     */
    public static void closeStaticCurrentDisplayView(){
    }
}
