/*
 * Fills the sequence diagram's right-click menu with actions taken from the editor's action
 * registry. The viewer is flushed first, then the menu is built inside an exclusive run on the
 * editing domain of the viewer's model. Separators split it into four groups: undo, redo and
 * clipboard edits; the show toggles for time, power, phase and grad blank; reset, zoom, shift and
 * properties; and validation. Every entry is found by id, so each action must have been registered
 * under that id.
 */
package com.solrotra.nmr.sequence.diagram.diagrameditor;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.diagram.actions.ResetAction;
import com.solrotra.nmr.sequence.diagram.actions.ShiftLeftAction;
import com.solrotra.nmr.sequence.diagram.actions.ShiftRightAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowPhaseAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowPowerAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowProperties;
import com.solrotra.nmr.sequence.diagram.actions.ShowTimeAction;
import com.solrotra.nmr.sequence.diagram.actions.ValidateAction;
import com.solrotra.nmr.sequence.diagram.language.Messages;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gmf.runtime.diagram.ui.providers.DiagramContextMenuProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;

public class DiagramEditorContextMenuProvider extends DiagramContextMenuProvider {
	Logger logger = LoggerFactory.getLogger("sequence");

	/**
	 * 构造函数
	 * 
	 * @param part EditorPart
	 * @param viewer EditPartViewer
	 */
	public DiagramEditorContextMenuProvider(IWorkbenchPart part, EditPartViewer viewer) {
		super(part, viewer);
	}

	@Override
	public void buildContextMenu(final IMenuManager menu) {
		// Flushing first applies pending viewer updates, so the menu is built against the current
		// contents.
		getViewer().flush();
		try {
			// runExclusive gives the runnable exclusive access to the model's editing domain while
			// the menu is filled, so the model cannot change mid-build. It can throw
			// InterruptedException, which the catch below logs.
			TransactionUtil.getEditingDomain((EObject) getViewer().getContents().getModel()).runExclusive(
					new Runnable() {
						public void run() {
							ActionRegistry actionRegistry = getActionRegistry();
							// Without a registry this method adds no entries, and the menu stays
							// as it was passed in.
							if (actionRegistry == null) {
								return;
							}
							IAction action;
							action = actionRegistry.getAction(ActionFactory.UNDO.getId());
							// setText changes the label on the registry's shared action object, so
							// the localized undo and redo names also show wherever else that
							// action appears.
							action.setText(Messages.SequenceDiagramEditor_undo);
							menu.add(action);

							action = actionRegistry.getAction(ActionFactory.REDO.getId());
							action.setText(Messages.SequenceDiagramEditor_redo);
							menu.add(action);

							menu.add(actionRegistry.getAction(ActionFactory.CUT.getId()));
							menu.add(actionRegistry.getAction(ActionFactory.COPY.getId()));
							menu.add(actionRegistry.getAction(ActionFactory.PASTE.getId()));
							menu.add(actionRegistry.getAction(ActionFactory.DELETE.getId()));

							menu.add(new Separator());
							menu.add(actionRegistry.getAction(ShowTimeAction.ID));
							menu.add(actionRegistry.getAction(ShowPowerAction.ID));
							menu.add(actionRegistry.getAction(ShowPhaseAction.ID));
							// This entry is looked up by a literal id rather than a constant, so
							// the string must match the id the action was registered under.
							menu.add(actionRegistry.getAction("Show GradBlank"));
							menu.add(new Separator());
							menu.add(actionRegistry.getAction(ResetAction.ID));
							menu.add(actionRegistry.getAction(GEFActionConstants.ZOOM_IN));
							menu.add(actionRegistry.getAction(GEFActionConstants.ZOOM_OUT));
							menu.add(actionRegistry.getAction(ShiftLeftAction.ID));
							menu.add(actionRegistry.getAction(ShiftRightAction.ID));
							menu.add(actionRegistry.getAction(ShowProperties.ID));
							menu.add(new Separator());
							// Validation sits alone in the last group; its id is the one
							// ValidateAction sets in its constructor.
							menu.add(actionRegistry.getAction(ValidateAction.ID));
						}
					});
		} catch (Exception e) {
			// Any failure, including an interrupted exclusive run, is logged, and the entries
			// added before it stay in the menu.
			logger.error("Error building context menu", e);
		}
	}

}
