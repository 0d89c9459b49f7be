/*
 * Builds a cut as one transactional composite. The composite first puts a CopyCommand of the
 * selected element on the clipboard, then runs the edit part's own destroy command. getCommand and
 * calculateEnabled both build it from getOperationSet. Building needs exactly one selected part
 * and a TransactionalEditingDomain adapted from the diagram part; otherwise UnexecutableCommand is
 * returned. Undoing the cut reverses the delete, but the clipboard keeps the copied content
 * because CopyCommand's undo does nothing.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * 剪切只是选中的元件
 * 
 */
public class CutElementAction extends DiagramAction implements UpdateAction {
	public CutElementAction(IWorkbenchPage workbenchPage){
		super(workbenchPage);
	}
	public CutElementAction(IWorkbenchPart workbenchpart){
		super(workbenchpart);
	}
	 @Override
	public void init() {
		super.init();
		setText(Messages.CutElementAction_cut);
		setId(ActionFactory.CUT.getId());
		setImageDescriptor(SequenceDiagramEditorUtil.CUT);
		setHoverImageDescriptor(SequenceDiagramEditorUtil.CUT);
	}
	@Override
	protected Command getCommand() {
		return createCutCommand(getOperationSet());
	}
	private Command createCutCommand(List operationSet) {
		if (operationSet == null) { return UnexecutableCommand.INSTANCE; }
		// Single-selection rule: selecting two parts returns an unexecutable command before
		// anything is built.
		if (operationSet.size() != 1) { return UnexecutableCommand.INSTANCE; }
		TransactionalEditingDomain editingDomain = getEditingDomain(getDiagramWorkbenchPart());
		if (editingDomain == null) { return UnexecutableCommand.INSTANCE; }
		
		CompositeTransactionalCommand cut = new CompositeTransactionalCommand(editingDomain, "Cut"); //$NON-NLS-1$
		// The deep copy is already taken while createCopyCommand runs. Composing it first makes
		// the clipboard update execute before the delete in the same transaction. If the copy is
		// rejected, the GMF UnexecutableCommand in the composite makes cut.canExecute false, so
		// the cut is disabled.
		cut.compose(createCopyCommand(operationSet));
		for (Object object : operationSet.toArray()) {
			EditPart editPart = (EditPart) object;
			// Each part is asked for a command for the wrapped destroy request. A null answer is
			// skipped rather than vetoing the composite.
			Command deleteCommand = editPart.getCommand(createDeleteRequest());
			if (deleteCommand != null) { cut.compose(new CommandProxy(deleteCommand)); }
		}
		if (cut.isEmpty() || !cut.canExecute()) { return UnexecutableCommand.INSTANCE; }
		// reduce() collapses the composite when it holds a single child. ICommandProxy adapts the
		// GMF command back into the GEF Command the action expects.
		return new ICommandProxy(cut.reduce());
	}

	 protected Request createDeleteRequest() {
			TransactionalEditingDomain editingDomain = getEditingDomain(getDiagramWorkbenchPart());
			if (null != editingDomain) {
				// The false flag asks for no delete confirmation. The wrapper lets GEF edit parts
				// pass the semantic destroy request to their edit policies.
				DestroyElementRequest destroyRequest = new DestroyElementRequest(editingDomain, false);
				return new EditCommandRequestWrapper(destroyRequest);
			}
			return null;
		}

	@Override
	protected boolean calculateEnabled() {
		Command cmd = createCutCommand(getOperationSet());
		if (cmd == null)
			return false;
		return cmd.canExecute();
	}
	/**
	 * Mirrors CopyElementAction's builder but returns the bare CopyCommand as a GMF ICommand, so
	 * it can join the composite. Rejections therefore use GMF's UnexecutableCommand, not GEF's.
	 */
	private ICommand createCopyCommand(List<IGraphicalEditPart> selectedObjects){
		  if(selectedObjects != null && !selectedObjects.isEmpty()){
			  CopyCommand cmd = new CopyCommand();
			  for(IGraphicalEditPart selection : selectedObjects){
				   if(!(selection instanceof GraphicalEditPart))
					return org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand.INSTANCE;
				   View view = (View)((GraphicalEditPart)selection).getModel();
				   EObject node = view.getElement(); 
				   if (!cmd.isCopyableNode(node))
					return org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand.INSTANCE;
				cmd.addElement(node);
			  }
		   return cmd;
		  }else{
		   return org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand.INSTANCE;
		  }
	}
	
	@Override
	protected Request createTargetRequest() {
		return null;
	}
	@Override
	protected boolean isSelectionListener() {
		return true;
	}
	@Override
	protected List createOperationSet() {
		List selection = getSelectedObjects();
		// Same screening as in CopyElementAction: only the first entry's type is checked, and an
		// empty selection gives an empty list.
		if (selection.isEmpty() || !(selection.get(0) instanceof IGraphicalEditPart))
			return Collections.EMPTY_LIST;
		return selection;
	}
	public void update() {
		refresh();
	}
	private TransactionalEditingDomain getEditingDomain(IDiagramWorkbenchPart part) {
		TransactionalEditingDomain result = null;

		// If the part cannot adapt to IEditingDomainProvider, the result stays null and callers
		// return an unexecutable command.
		IEditingDomainProvider provider = part.getAdapter(IEditingDomainProvider.class);

		if (provider != null) {
			EditingDomain domain = provider.getEditingDomain();

			// A domain that is not transactional also yields null, since
			// CompositeTransactionalCommand needs a TransactionalEditingDomain.
			if (domain != null && domain instanceof TransactionalEditingDomain) {
				result = (TransactionalEditingDomain) domain;
			}
		}

		return result;
	}
}
