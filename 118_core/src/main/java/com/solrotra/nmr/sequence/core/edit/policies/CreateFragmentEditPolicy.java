/*
 * Builds one undoable command that pastes a sequence fragment into the host container. getCommand
 * first composes a step merging the fragment's phase tables into those of the Sequence at the root
 * of the host's resource, then one shape-creation command per slice, each carrying a copy of the
 * slice and a consecutive insertion index. The first index comes from getFeedbackIndexFor, which
 * maps the drop location onto the host's children using their absolute bounds and the flow
 * direction from isHorizontal. All steps run in one CompositeTransactionalCommand on the host
 * element's editing domain.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.core.request.CreateFragmentRequest;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transposer;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

public class CreateFragmentEditPolicy extends AbstractEditPolicy {
	
	@Override
	public boolean understandsRequest(Request req) {
		if ("create fragment".equals(req.getType()) //$NON-NLS-1$
		|| super.understandsRequest(req)) {
			return true;
		}
		return false;
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// Routes any request that understandsRequest accepts to the host and declines all others
		// with null.
		return understandsRequest(request) ? getHost() : null;
	}
	
	@SuppressWarnings("unchecked")
	public Command getCommand(Request request) {
		if (!"create fragment".equals(request.getType())) { //$NON-NLS-1$
			return null;
		}
		// A request of this type must be a CreateFragmentRequest, or the cast fails.
		Sequence fragment = ((CreateFragmentRequest)request).getSequenceFragment();
		List<AbstractSlice> elements = fragment.getSlices().getSlices();
		// A fragment with no slices yields an unexecutable command rather than an empty composite.
		if (elements != null && !elements.isEmpty()) {
			EObject eobject = ((View)getHost().getModel()).getElement();
			TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(eobject);
			CompositeTransactionalCommand cc = new CompositeTransactionalCommand(domain, "Create Fragment"); //$NON-NLS-1$
			// The phase-table step is composed first, so tables are merged before any slice shape
			// is created.
			cc.compose(new CommandProxy(getAddPhaseTableCommand(domain, 
					getPhaseTables(), fragment.getPhaseTables().getPhaseTable())));
			int index = -1;
			for (AbstractSlice element : elements) {
				CreateRequest createRequest = CreateViewRequestFactory.getCreateShapeRequest(
		                        SequenceElementTypes.getElementType(element.getClass()), PreferencesHint.USE_DEFAULTS);
				createRequest.setLocation(((CreateFragmentRequest)request).getLocation());
				// Each create request gets its own copy, so the created element never shares the
				// fragment's slice object.
				createRequest.getExtendedData().put("clone", EcoreUtil.copy(element)); //$NON-NLS-1$
				// Only the first slice asks for a feedback index; later slices take consecutive
				// indices, e.g. a drop resolving to 2 gives three slices 2, 3 and 4. While the
				// index is still -1 it is looked up again for the next slice instead of
				// incremented.
				if (index == -1) {
					index = getFeedbackIndexFor(createRequest);
				} else {
					index++;
				}
				createRequest.getExtendedData().put("index", index); //$NON-NLS-1$
				cc.compose(new CommandProxy(getHost().getCommand(createRequest)));
			}
			return new ICommandProxy(cc);
		}
		return UnexecutableCommand.INSTANCE;
	}
	
	private Command getAddPhaseTableCommand(TransactionalEditingDomain domain, PhaseTables phaseTables, List<PhaseTable> phaseTableList) {
		return new ICommandProxy(new AddPhaseTableCommand(domain, phaseTables, phaseTableList));
	}
	
	/**
	 * Returns the phase tables of the first root object of the host element's resource when it is
	 * a Sequence, else null, which makes AddPhaseTableCommand do nothing; the resource must hold
	 * at least one root object.
	 */
	private PhaseTables getPhaseTables() {
		EObject eobject = ((View)getHost().getModel()).getElement();
		EObject parent = eobject.eResource().getContents().get(0);
		if (parent instanceof Sequence) {
			return ((Sequence)parent).getPhaseTables();
		} else {
			return null;
		}
	}
	
	/**
	 * Computes and returns the insertion index among the host's children
	 * for the location of the supplied request.
	 * 
	 * @param request
	 *            the request being resolved
	 * @return the insertion index, or -1 if none
	 */
	protected int getFeedbackIndexFor(Request request) {
		List<EditPart> children = getHost().getChildren();
		if (children.isEmpty())
			return -1;

		// With a vertical flow the transposer swaps x and y, so the loop treats every layout as
		// rows running left to right.
		Transposer transposer = new Transposer();
		transposer.setEnabled(!isHorizontal());

		Point p = transposer.t(getLocationFromRequest(request));

		// Bottom of the rows seen so far; a child whose top lies below it starts a new row.
		int rowBottom = Integer.MIN_VALUE;

		int candidate = -1;

		for (int i = 0; i < children.size(); i++) {
			EditPart child = children.get(i);
			Rectangle rect = transposer.t(getAbsoluteBounds((GraphicalEditPart) child));

			// A new row begins: if the pointer lay within the previous row, return that row's
			// candidate, or this child's index when no child there was right of the pointer, i.e.
			// insert at that row's end.
			if (rect.y > rowBottom) {
				if (p.y <= rowBottom) {
					if (candidate == -1)
						candidate = i;
					return candidate;
				}
				candidate = -1;
			}

			rowBottom = Math.max(rowBottom, rect.bottom());

			// The candidate is the first child in the row whose midpoint is at or right of the
			// pointer. Example: one row of children at x 0-100, 100-200, 200-300 and a pointer
			// inside it at x 150 gives 1, since 150 <= 100 + 50; at x 290 none qualifies and -1 is
			// returned, meaning append.
			if (candidate == -1 && p.x <= rect.x + rect.width / 2)
				candidate = i;

			if (candidate != -1 && p.y <= rowBottom)
				break;
		}

		return candidate;
	}
	
	private Point getLocationFromRequest(Request request) {
		return ((DropRequest) request).getLocation();
	}

	/**
	 * Returns <code>true</code> if the children of the composite flow horizontally.
	 * 
	 * @return <code>true</code> if the children of the composite flow horizontally
	 * @see ToolbarLayout
	 */
	protected boolean isHorizontal() {
		// A host whose content pane has no ToolbarLayout is treated as flowing vertically.
		IFigure figure = ((GraphicalEditPart) getHost()).getContentPane();
		if (figure != null && figure.getLayoutManager() instanceof ToolbarLayout)
			return ((ToolbarLayout) figure.getLayoutManager()).isHorizontal();
		return false;
	}
	
	/**
	 * Returns the absolute bounds of the given EditPart.
	 * 
	 * @param ep
	 *            the given EditPart whose bounds are requested
	 * @return absolute bounds
	 */
	private Rectangle getAbsoluteBounds(GraphicalEditPart ep) {
		// Works on a copy so translating to absolute coordinates leaves the figure's own bounds
		// untouched.
		Rectangle bounds = ep.getFigure().getBounds().getCopy();
		ep.getFigure().translateToAbsolute(bounds);
		return bounds;
	}
	
	/**
	 * Adds to the target phase tables a copy of each fragment table whose id is not yet present
	 * there.
	 */
	class AddPhaseTableCommand extends AbstractTransactionalCommand {
		private PhaseTables phaseTables;
		private List<PhaseTable> phaseTableList;

		public AddPhaseTableCommand(TransactionalEditingDomain domain, PhaseTables phaseTables, List<PhaseTable> phaseTableList) {
			super(domain, "Add phaseTable", getWorkspaceFiles(phaseTables)); //$NON-NLS-1$
			this.phaseTables = phaseTables;
			this.phaseTableList = phaseTableList;
		}

		@Override
		protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// With no target tables or no fragment tables the command changes nothing but still
			// reports success.
			if (phaseTableList == null || phaseTables == null)
				return CommandResult.newOKCommandResult();
			List<PhaseTable> oldPhaseTableList = phaseTables.getPhaseTable();
			for (PhaseTable phaseTable : phaseTableList) {
				boolean isNewPhaseTable = true;
				// Added copies join the list searched here, so duplicate ids within the fragment
				// are added once: existing ids A, B and fragment ids B, C, C add a single C. Ids
				// are compared with equals.
				for (PhaseTable phaseTable1 : oldPhaseTableList) {
					if (phaseTable1.getId().equals(phaseTable.getId())) {
						isNewPhaseTable = false;
						break;
					}
				}
				if (isNewPhaseTable) {
					oldPhaseTableList.add(EcoreUtil.copy(phaseTable));
				}
			}
			return CommandResult.newOKCommandResult();

		}

	}
	
	
}
