/*
 * Stand-in for the GMF runtime's DiagramAction (with the AbstractActionHandler above it), called
 * members only, written from our callers: an action on the selected edit parts of a diagram part.
 * It is refreshed (enablement recomputed, target request brought up to date) whenever the
 * selection changes, and by default runs the command that the parts the selected parts target
 * give for its target request, on the viewer's command stack.
 */
package org.eclipse.gmf.runtime.diagram.ui.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.Disposable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class DiagramAction extends Action implements ISelectionListener, Disposable {

	private final IWorkbenchPage workbenchPage;
	private final IWorkbenchPart workbenchPart;
	private Request targetRequest;
	private List<?> operationSet;

	public DiagramAction(IWorkbenchPage workbenchPage) {
		this.workbenchPage = workbenchPage;
		this.workbenchPart = null;
	}

	public DiagramAction(IWorkbenchPart workbenchPart) {
		this.workbenchPage = workbenchPart.getSite().getPage();
		this.workbenchPart = workbenchPart;
	}

	public void init() {
		if (isSelectionListener()) {
			workbenchPage.addSelectionListener(this);
		}
		refresh();
	}

	public void dispose() {
		workbenchPage.removeSelectionListener(this);
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		refresh();
	}

	public void refresh() {
		operationSet = null;
		updateTargetRequest();
		setEnabled(calculateEnabled());
	}

	public void run() {
		doRun(new NullProgressMonitor());
	}

	protected void doRun(IProgressMonitor progressMonitor) {
		Command command = getCommand();
		if (command != null && command.canExecute()) {
			getDiagramGraphicalViewer().getEditDomain().getCommandStack().execute(command);
		}
	}

	protected boolean calculateEnabled() {
		Command command = getCommand();
		return command != null && command.canExecute();
	}

	protected abstract Request createTargetRequest();

	protected abstract boolean isSelectionListener();

	protected Request getTargetRequest() {
		if (targetRequest == null) {
			targetRequest = createTargetRequest();
		}
		return targetRequest;
	}

	protected void setTargetRequest(Request targetRequest) {
		this.targetRequest = targetRequest;
	}

	protected void updateTargetRequest() {
	}

	/**
	 * The command the parts of the operation set give together for the target request; it cannot
	 * run unless every part gives one.
	 */
	protected Command getCommand() {
		Request request = getTargetRequest();
		if (request == null || getOperationSet().isEmpty()) {
			return UnexecutableCommand.INSTANCE;
		}
		CompoundCommand command = new CompoundCommand(getText());
		for (Object part : getOperationSet()) {
			command.add(((EditPart) part).getCommand(request));
		}
		return command.size() != getOperationSet().size() ? UnexecutableCommand.INSTANCE : command.unwrap();
	}

	protected List getOperationSet() {
		if (operationSet == null) {
			operationSet = createOperationSet();
		}
		return operationSet;
	}

	/** The parts the selected diagram parts send the target request to. */
	protected List createOperationSet() {
		List<?> selection = getSelectedObjects();
		Request request = getTargetRequest();
		if (request == null || selection.isEmpty() || !(selection.get(0) instanceof IGraphicalEditPart)) {
			return Collections.EMPTY_LIST;
		}
		List<EditPart> targets = new ArrayList<EditPart>();
		for (Object part : selection) {
			EditPart target = ((EditPart) part).getTargetEditPart(request);
			if (target != null) {
				targets.add(target);
			}
		}
		return targets;
	}

	/** The objects selected in the diagram part (none before its viewer exists). */
	protected List getSelectedObjects() {
		IWorkbenchPart part = getWorkbenchPart();
		ISelection selection = part == null || part.getSite().getSelectionProvider() == null ? null
				: part.getSite().getSelectionProvider().getSelection();
		return selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).toList() : Collections.EMPTY_LIST;
	}

	protected IWorkbenchPart getWorkbenchPart() {
		return workbenchPart != null ? workbenchPart : workbenchPage.getActivePart();
	}

	protected IDiagramWorkbenchPart getDiagramWorkbenchPart() {
		IWorkbenchPart part = getWorkbenchPart();
		return part instanceof IDiagramWorkbenchPart ? (IDiagramWorkbenchPart) part : null;
	}

	protected GraphicalViewer getDiagramGraphicalViewer() {
		return getDiagramWorkbenchPart() == null ? null : getDiagramWorkbenchPart().getDiagramGraphicalViewer();
	}

	protected DiagramEditPart getDiagramEditPart() {
		return getDiagramWorkbenchPart() == null ? null : getDiagramWorkbenchPart().getDiagramEditPart();
	}

	protected TransactionalEditingDomain getEditingDomain() {
		return getDiagramWorkbenchPart() == null ? null : TransactionUtil.getEditingDomain(getDiagramWorkbenchPart().getDiagram());
	}

	/** The mouse pointer's location in the diagram viewer's control. */
	protected Point getMouseLocation() {
		Control control = getDiagramGraphicalViewer().getControl();
		org.eclipse.swt.graphics.Point location = control.toControl(control.getDisplay().getCursorLocation());
		return new Point(location.x, location.y);
	}
}
