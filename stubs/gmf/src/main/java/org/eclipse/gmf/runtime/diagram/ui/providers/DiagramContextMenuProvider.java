/*
 * Stand-in for the GMF runtime's DiagramContextMenuProvider, called members only, written from our
 * callers: the context menu of a diagram part, whose actions come from the part's action registry.
 * GMF's contribution-item service that fills the menu is not rebuilt; subclasses fill it.
 */
package org.eclipse.gmf.runtime.diagram.ui.providers;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchPart;

public class DiagramContextMenuProvider extends ContextMenuProvider {

	private final IWorkbenchPart part;

	public DiagramContextMenuProvider(IWorkbenchPart part, EditPartViewer viewer) {
		super(viewer);
		this.part = part;
	}

	protected ActionRegistry getActionRegistry() {
		return part.getAdapter(ActionRegistry.class);
	}

	public void buildContextMenu(IMenuManager menu) {
	}
}
