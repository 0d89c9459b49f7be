/*
 * Static helpers that find, open and hide four workbench views by fixed view IDs on the active
 * page, and move a part's toolbar into its tab folder's top-right area. Each get, show and close
 * trio repeats one ID string, so renaming a view means changing it in three places. Every method
 * reads the active window and page at call time and keeps no state of its own.
 */
package com.solrotra.nmr.instrument.tune.view;

import com.solrotra.nmr.instrument.stm.view.STMDisplayView;
import com.solrotra.nmr.instrument.stm.view.STMView;

import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ViewSite;

public class ViewsUtil {
	
	/**
	 * 获取tune视图对象
	 */
	public static TuneView getTuneView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		// findView returns null when the view is not open; if the ID is bound to another class,
		// the cast throws ClassCastException.
		return (TuneView) page.findView("com.solrotra.nmr.instrument.tune.views.tune");
	}
	
	/**
	 * 显示tune视图
	 */
	public static void showTuneView() {
		// showView opens the view or brings it to front; a PartInitException is only printed, so
		// the caller gets no sign of failure.
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.solrotra.nmr.instrument.tune.views.tune");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭tune视图
	 */
	public static void closeTuneView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		TuneView view = (TuneView) page
				.findView("com.solrotra.nmr.instrument.tune.views.tune");
		// Hiding only a found view makes closing a view that is not open a no-op.
		if (view != null){
			page.hideView(view);
		}
	}
	
	/**
	 * 获取tune显示视图对象
	 */
	public static TuneDisplayView getTuneDisplayView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		return (TuneDisplayView) page
				.findView("com.solrotra.nmr.instrument.tune.views.tunedisplay");
	}
	
	/**
	 * 显示tune显示视图
	 */
	public static void showTuneDisplayView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.solrotra.nmr.instrument.tune.views.tunedisplay");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭tune显示视图
	 */
	public static void closeTuneDisplayView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		TuneDisplayView view = (TuneDisplayView) page
				.findView("com.solrotra.nmr.instrument.tune.views.tunedisplay");
		if (view != null){
			page.hideView(view);
		}
	}
	
	/**
	 * 获取STM视图对象
	 */
	public static STMView getSTMView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		// Same lookup as the tune getter, using the STM view ID.
		return (STMView) page.findView("com.solrotra.nmr.instrument.stm.view.stm");
	}
	
	/**
	 * 显示STM视图
	 */
	public static void showSTMView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.solrotra.nmr.instrument.stm.view.stm");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭STM视图
	 */
	public static void closeSTMView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		STMView view = (STMView) page
				.findView("com.solrotra.nmr.instrument.stm.view.stm");
		if (view != null){
			page.hideView(view);
		}
	}
	
	/**
	 * 获取STM显示视图对象
	 */
	public static STMDisplayView getSTMDisplayView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		return (STMDisplayView) page
				.findView("com.solrotra.nmr.instrument.stm.view.display");
	}
	
	/**
	 * 显示STM显示视图
	 */
	public static void showSTMDisplayView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.solrotra.nmr.instrument.stm.view.display");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭STM显示视图
	 */
	public static void closeSTMDisplayView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		STMDisplayView view = (STMDisplayView) page
				.findView("com.solrotra.nmr.instrument.stm.view.display");
		// As with the other close methods, an STM display view that is not open is simply ignored.
		if (view != null){
			page.hideView(view);
		}
	}

    /**
     * 将当前选中部件的工具栏移到标签页右上角区域
     */
    public static void adjustTopRight(IViewSite viewSite){
		// The cast to the internal ViewSite gives access to the e4 model part; any other IViewSite
		// implementation throws ClassCastException.
		MPart curPart = ((ViewSite) viewSite)
				.getModel();
		// The shared reference is the placeholder the part is shown through; without it there is
		// no containing stack to inspect.
		if (curPart == null || curPart.getCurSharedRef() == null){
			return;
		}
		// The placeholder's parent is the tab stack, and its selected element may be a part other
		// than curPart, so the toolbar moved belongs to the selected tab.
		MElementContainer<MUIElement> statck = curPart.getCurSharedRef()
				.getParent();
		if (statck == null){
			return;
		}
		MUIElement element = statck.getSelectedElement();
		MPart part = null;
		if (element != null) {
			if (element instanceof MPart){
				part = (MPart) element;
			}else {
				// Any selected element that is not an MPart is treated as an MPlaceholder and
				// resolved to the part it references.
				part = (MPart) ((MPlaceholder)element).getRef();
			}
		}
		if (part == null){
			return;
		}
		if(part.getToolbar() == null){
			return;
		}
		// The toolbar model element must already be rendered, since its widget is cast straight to
		// an SWT ToolBar.
		ToolBar toolBar = (ToolBar) part.getToolbar()
				.getWidget();
		if (toolBar.isVisible()) {
			// The move happens only while the toolbar sits directly in the CTabFolder; after one
			// move its parent is the top-right composite, so later calls leave it alone.
			if (toolBar
					.getParent() instanceof CTabFolder) {
				CTabFolder tabFolder = (CTabFolder) toolBar
						.getParent();
				Composite trComp = (Composite) tabFolder
						.getTopRight();
				toolBar.setParent(trComp);
				// moveAbove(null) puts the toolbar first in its siblings' drawing order, ahead of
				// controls already in the composite.
				toolBar.moveAbove(null);
				toolBar.pack();
				// Stores the selected part on the composite under the key thePart, readable later
				// through getData.
				trComp.setData("thePart", part);
				// pack(true) recomputes the composite's size after the new child arrives, so it
				// fits the toolbar before being made visible.
				trComp.pack(true);
				trComp.setVisible(true);
			}
		}
	
	}

}
