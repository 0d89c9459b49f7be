/*
 * Static helpers that find, open or hide two workbench views by their registered ids on the active
 * page. The getters and close methods use findView, which yields null when the view is not open,
 * so the getters can return null and the close methods then do nothing. The show methods open the
 * view or bring it forward, and print any PartInitException. Every method must run on the UI
 * thread with an active workbench window, since getActiveWorkbenchWindow returns null otherwise.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewsUtil {

	public static HeN2ParamView getHeN2ParamView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		HeN2ParamView heN2ParamView = (HeN2ParamView) activePage
				.findView("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		return heN2ParamView;
	}

	public static void showHeN2ParamView() {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			page.showView("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	public static void closeHeN2ParamView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		HeN2ParamView heN2ParamView = (HeN2ParamView) activePage
				.findView("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		if (heN2ParamView != null) {
			activePage.hideView(heN2ParamView);
		}
	}

	public static HeN2DisplayView getHeN2DisplayView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		HeN2DisplayView heN2DisplayView = (HeN2DisplayView) activePage
				.findView("com.solrotra.nmr.instrument.hen2meter.view.HeN2DisplayView");
		return heN2DisplayView;
	}

	public static void showHeN2DisplayView() {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// Unlike the parameter view's id, this id includes the view package segment, and it
			// must match the display view's registration exactly.
			page.showView("com.solrotra.nmr.instrument.hen2meter.view.HeN2DisplayView");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	public static void closeHeN2DisplayView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		HeN2DisplayView heN2ParamView = (HeN2DisplayView) activePage
				.findView("com.solrotra.nmr.instrument.hen2meter.view.HeN2DisplayView");
		if (heN2ParamView != null) {
			activePage.hideView(heN2ParamView);
		}
	}
}
