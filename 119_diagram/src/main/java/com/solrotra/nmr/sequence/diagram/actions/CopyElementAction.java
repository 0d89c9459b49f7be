/*
 * Copy action under the workbench Copy id. It turns the selected graphical edit parts into a
 * CopyCommand and runs it. Enablement and running both rebuild the command from getOperationSet.
 * createCopyCommand maps each edit part to the semantic element of its notation View, rejects any
 * part that is not a GraphicalEditPart or any element that is not copyable, and wraps the result
 * in an ICommandProxy. Running happens inside runExclusive on the diagram's editing domain. Being
 * a selection listener makes enablement follow the selection.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.DiagramUIRenderDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.DiagramUIRenderPlugin;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class CopyElementAction extends DiagramAction implements UpdateAction {
	public CopyElementAction(IWorkbenchPage workbenchPage){
		super(workbenchPage);
	}
	public CopyElementAction(IWorkbenchPart workbenchpart){
		super(workbenchpart);
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.CopyElementAction_name);
		// Uses the workbench's standard Copy id, so this action can fill the global Copy slot.
		setId(ActionFactory.COPY.getId());
		setImageDescriptor(SequenceDiagramEditorUtil.COPY);
		setHoverImageDescriptor(SequenceDiagramEditorUtil.COPY);
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
        try {
            // runExclusive gives the Runnable read access to the transactional model while the
            // copies are taken. Any exception it throws, including an interrupt, is only traced.
            getDiagramEditPart().getEditingDomain().runExclusive(new Runnable() {
                public void run() {
                    CopyElementAction.this.run();
                }
            });
        } catch (Exception e) {
            Trace.catching(DiagramUIRenderPlugin.getInstance(), DiagramUIRenderDebugOptions.EXCEPTIONS_CATCHING, 
                this.getClass(), "doRun()", e); //$NON-NLS-1$
        }		

	}
	public void run() {
		// The command is executed directly rather than through the diagram's command stack, so
		// this code records no undo entry for a copy.
		createCopyCommand(getOperationSet()).execute();
	}
	@Override
	protected boolean calculateEnabled() {
		// Enablement follows the proxied CopyCommand's canExecute: it is on only when exactly one
		// AbstractSlice or Element is selected. Rejections come back as UnexecutableCommand and
		// disable the action.
		Command cmd = createCopyCommand(getOperationSet());
		if (cmd == null)
			return false;
		return cmd.canExecute();
	}
	private Command createCopyCommand(List<IGraphicalEditPart> selectedObjects){
		  if(selectedObjects != null && !selectedObjects.isEmpty()){
			  CopyCommand cmd = new CopyCommand();
			  for(IGraphicalEditPart selection : selectedObjects){
				   // A single non-GraphicalEditPart anywhere in the selection vetoes the whole
				   // copy.
				   if(!(selection instanceof GraphicalEditPart))
					return UnexecutableCommand.INSTANCE;
				   // A View whose getElement is null gives a null node, which isCopyableNode
				   // rejects.
				   View view = (View)((GraphicalEditPart)selection).getModel();
				   EObject node = view.getElement(); 
				   if (!cmd.isCopyableNode(node))
					return UnexecutableCommand.INSTANCE;
				cmd.addElement(node);
			  }
		   return new ICommandProxy(cmd);
		  }else{
		   return UnexecutableCommand.INSTANCE;
		  }
	}
	@Override
	protected Request createTargetRequest() {
		// No GEF request is used, because the command is built directly from the selection.
		return null;
	}
	@Override
	protected boolean isSelectionListener() {
		return true;
	}
	public void update() {
		refresh();
	}
	@Override
	protected List createOperationSet() {
		List selection = getSelectedObjects();
		// Only the first entry's type is checked here; createCopyCommand screens the rest. An
		// empty selection becomes an empty list, and that yields UnexecutableCommand.
		if (selection.isEmpty() || !(selection.get(0) instanceof IGraphicalEditPart))
			return Collections.EMPTY_LIST;
		return selection;
	}
	
}
