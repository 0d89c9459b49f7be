/*
 * An abstract command handler that toggles one workbench view: execute hides the view named by
 * viewId if it is open and shows it otherwise. Subclasses supply the view id and label through the
 * setters. The page is cached when the handler is built and fetched again later if it was
 * unavailable then. The command id recorded by execute lets isEnabled ask the command service to
 * refresh menu elements, which calls updateElement to relabel the item as "show" or "hide" plus
 * the view name.
 */
package com.solrotra.nmr.common.ui.handlers;

import com.solrotra.nmr.common.ui.util.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.slf4j.Logger;

public abstract class ToggleShowViewStateHandler extends AbstractHandler implements IElementUpdater {
	
	protected Logger log = LoggerFactory.getLogger(getClass());

	private String viewId = "";

	private String viewName = "";

	private IWorkbenchPage page = null;

	private String commandId = "";

	public ToggleShowViewStateHandler() {

		try {

			// The constructor may run before any window is active; in that case the exception is
			// caught and page stays null, so later calls fetch it again.
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		} catch (Exception e) {

			log.error("Get active page error.");

		}

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (page == null) {

			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			if (page == null)
				return null;


		}

		IViewPart view = page.findView(viewId);

		if (view != null) {

			page.hideView(view);

		} else {

			try {
				page.showView(viewId);
			} catch (PartInitException e) {
				log.error("Init " + viewName + " exception.");
				return null;
			}

		}

		// Recorded only after a toggle, so isEnabled cannot trigger label refreshes until the
		// command has run once.
		commandId = event.getCommand().getId();

		// Returns the view found before toggling: non-null when it was just hidden, null when it
		// was just shown or failed to open.
		return view;

	}

	@Override
	public void updateElement(UIElement element, Map parameters) {

		if (page == null) {

			element.setText(Messages.ToggleShowViewStateHandler_show + getViewName());
			return;

		}

		IViewPart view = page.findView(getViewId());

		if (view == null) {

			element.setText(Messages.ToggleShowViewStateHandler_show + getViewName());

		} else {

			element.setText(Messages.ToggleShowViewStateHandler_hide + getViewName());

		}

	}

	public String getViewId() {

		return viewId;

	}

	public void setViewId(String viewId) {

		this.viewId = viewId;

	}

	public String getViewName() {

		return viewName;

	}

	public void setViewName(String viewName) {

		this.viewName = viewName;

	}

	/**
	 * Hiding first and then showing forces an open view to be recreated; VIEW_VISIBLE makes it
	 * visible without giving it focus.
	 */
	public void updateExplorer(String viewId) {

		if (page == null) {

			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			if (page == null) {
				return;
			}

		}

		IViewPart view = page.findView(viewId);

		if (view != null) {
			page.hideView(view);
		}

		try {
			page.showView(viewId, null, IWorkbenchPage.VIEW_VISIBLE);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other methods, this one does not try to fetch the page again, so it does nothing
	 * until a page has been obtained.
	 */
	public void closeView(String viewId) {

		if (page == null) {
			return;
		}

		IViewPart view = page.findView(viewId);

		if (view != null) {
			page.hideView(view);
		}
	}

	/**
	 * The refresh makes the workbench call updateElement, so the Show/Hide label follows the
	 * view's current state.
	 */
	@Override
	public boolean isEnabled() {

		if (!commandId.isEmpty() && page != null) {

			ICommandService commandService = page.getWorkbenchWindow().getService(ICommandService.class);

			commandService.refreshElements(commandId, null);

		}

		return super.isEnabled();

	}

}
