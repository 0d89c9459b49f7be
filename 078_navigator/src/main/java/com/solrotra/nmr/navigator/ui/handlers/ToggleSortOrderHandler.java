/*
 * Switches the navigator's dataset sort mode each time the command runs and brings the UI into
 * line with it. execute flips the shared mode in NmrResourceSorter and writes the new mode into
 * the command's toggle state. It then refreshes the NMRExplorer viewer so the tree re-sorts.
 * Finally it asks the command service to refresh the menu elements, which leads to updateElement
 * setting their checked mark. Checked means TIME_DESC in both places.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.navigator.ui.sorter.NmrResourceSorter;
import com.solrotra.nmr.navigator.ui.views.NMRExplorer;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.menus.UIElement;

/**
 * Toggle sort order handler - used for dataset sorting in navigator
 */
public class ToggleSortOrderHandler extends AbstractHandler implements
		IElementUpdater {
	public static final String COMMAND_ID = "com.solrotra.nmr.navigator.commands.ToggleSortOrder"; //$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// toggles the mode
		NmrResourceSorter.SortMode newMode = NmrResourceSorter.toggleMode();

		// update UI
		ICommandService commandService = HandlerUtil
				.getActiveWorkbenchWindow(event).getService(
						ICommandService.class);
		Command command = commandService
				.getCommand(ToggleSortOrderHandler.COMMAND_ID);
		if (command != null) {
			State state = command
					.getState(RegistryToggleState.STATE_ID);
			if (state != null) {
				// The toggle state holds true exactly when the new mode is TIME_DESC, so any other
				// mode unchecks it.
				state.setValue(newMode == NmrResourceSorter.SortMode.TIME_DESC);
			}
		}

		// refresh the navigator
		refreshNavigatorViewer(event);

		// refresh menu
		commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		if (commandService != null) {
			// refreshElements makes the platform call updateElement on each UI element bound to
			// this command.
			commandService.refreshElements(COMMAND_ID, null);
		}

		return null;
	}

	private void refreshNavigatorViewer(ExecutionEvent event) {
		// get the active page
		// grabs element by reference ID
		// then refreshes it
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindow(event);
		// Without an active window, an active page or an open explorer view, nothing is refreshed,
		// but the mode change still stands.
		if (window == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IViewPart viewPart = page.findView("com.solrotra.nmr.navigator.ui.views.NMRExplorer"); //$NON-NLS-1$
		if ((Object) viewPart instanceof NMRExplorer) {
			((NMRExplorer) (Object) viewPart).getCommonViewer().refresh();
		}
	}

	public void updateElement(UIElement element, Map parameters) {
		// The mark is read from the sorter's current mode, not from the command state.
		element.setChecked(NmrResourceSorter.getMode() == NmrResourceSorter.SortMode.TIME_DESC);
	}

}
