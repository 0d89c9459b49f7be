/*
 * Keeps one set of retarget actions for the whole multipage editor. On every page switch it makes
 * each one run the action with the same id from the active page's ActionRegistry, which the page
 * supplies as an adapter. The subclass's buildActions registers the actions through
 * addRetargetAction, and getAction finds them by id afterwards.
 */
package com.solrotra.nmr.sequence.diagram.part;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * Action bar contributor of a multipage editor whose pages are GEF editors: the retarget actions
 * built by the subclass are run by the active page's actions of the same id (from the page's
 * ActionRegistry).
 */
public abstract class AbstractMultiActionBarContributor extends MultiPageEditorActionBarContributor {

	/**
	 * Lookup by id for getAction; disposed together with the contributor.
	 */
	private final ActionRegistry registry = new ActionRegistry();
	/**
	 * The same actions in the order they were added, walked on each page switch and on dispose.
	 */
	private final List<RetargetAction> retargetActions = new ArrayList<RetargetAction>();

	@Override
	public void init(IActionBars bars) {
		// Both run before super.init, which fills the menus and toolbars, so the actions and their
		// keys already exist by then.
		buildActions();
		declareGlobalActionKeys();
		super.init(bars);
	}

	protected abstract void buildActions();

	protected abstract void declareGlobalActionKeys();

	protected void addRetargetAction(RetargetAction action) {
		registry.registerAction(action);
		retargetActions.add(action);
		// A RetargetAction follows part activation as a part listener; getPage() is already set
		// when init(IActionBars) runs.
		getPage().addPartListener(action);
	}

	protected IAction getAction(String id) {
		return registry.getAction(id);
	}

	@Override
	public void setActivePage(IEditorPart activeEditor) {
		// A null editor, or one with no ActionRegistry, clears every handler, so an action of a
		// page left behind can't keep running.
		ActionRegistry pageRegistry = activeEditor == null ? null : activeEditor.getAdapter(ActionRegistry.class);
		for (RetargetAction action : retargetActions) {
			getActionBars().setGlobalActionHandler(action.getId(),
					pageRegistry == null ? null : pageRegistry.getAction(action.getId()));
		}
		getActionBars().updateActionBars();
	}

	@Override
	public void dispose() {
		for (RetargetAction action : retargetActions) {
			// The listener is removed before dispose so the page no longer notifies a disposed
			// action.
			getPage().removePartListener(action);
			action.dispose();
		}
		registry.dispose();
		super.dispose();
	}
}
