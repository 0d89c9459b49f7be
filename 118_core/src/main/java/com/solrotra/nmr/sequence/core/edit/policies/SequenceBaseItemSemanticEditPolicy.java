/*
 * Base for item semantic edit policies: each semantic request is turned into a command by an
 * overridable hook per request kind, and that command is then offered to the edit helper of the
 * request's element type, which may replace it. The element type comes from a visual ID carried by
 * the request, falling back to the type given to the constructor. Only the two reorient hooks
 * return something other than null here, so subclasses override the kinds they support. Destroy
 * requests also get the host view's deletion chained after the semantic command.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.Iterator;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.SemanticEditPolicy;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.ConfigureRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DuplicateElementsRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.GetEditContextRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.MoveRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.ReorientReferenceRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.ReorientRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.SetRequest;
import org.eclipse.gmf.runtime.notation.View;

public class SequenceBaseItemSemanticEditPolicy extends SemanticEditPolicy {

	/**
	 * Key under which the visual ID travels, put into a GEF request's extended data and read back
	 * as a parameter of the semantic request.
	 */
	public static final String VISUAL_ID_KEY = "visual_id"; //$NON-NLS-1$
	
	private final IElementType myElementType;

	/**
	 * The type must not be null wherever a request's visual ID maps to no type, because
	 * getEditHelperCommand calls it directly.
	 */
	protected SequenceBaseItemSemanticEditPolicy(IElementType elementType) {
		myElementType = elementType;
	}

	@Override
	public Command getCommand(Request request) {
		// we need to pass view to getSemanticCommand
		// proxy request gets view from host, but the host is often diagram
		// so get the view from request and set it up to the semantic request
		if (request instanceof ReconnectRequest) {
			// The view comes from the connection being reconnected, not from the host, so the ID
			// matches that connection; models that are not Views add nothing.
			Object viewEditPart = ((ReconnectRequest) request).getConnectionEditPart().getModel();
			if (viewEditPart instanceof View) {
				Integer id = new Integer(SequenceVisualIDRegistry.getVisualID((View) viewEditPart));
				request.getExtendedData().put(VISUAL_ID_KEY, id);
			}
		}
		return super.getCommand(request);
	}
	
	protected int getVisualID(IEditCommandRequest request) {
		Object id = request.getParameter(VISUAL_ID_KEY);
		// Gives -1 when the parameter is absent or not an Integer.
		return id instanceof Integer ? ((Integer) id).intValue() : -1;
	}

	protected Command getSemanticCommand(IEditCommandRequest request) {
		// If completeRequest returns null the command is unexecutable. If no hook gives a command
		// the element type's edit helper is still asked for one.
		IEditCommandRequest completedRequest = completeRequest(request);
		if (completedRequest != null) {
			// The hook's command, possibly null, is then handed to the edit helper, which may
			// replace it.
			Command semanticCommand = getSemanticCommandSwitch(completedRequest);
			semanticCommand = getEditHelperCommand(completedRequest, semanticCommand);
			if (completedRequest instanceof DestroyRequest) {
				DestroyRequest destroyReq = (DestroyRequest) completedRequest;
				// When shouldProceed refuses, the result is null, i.e. no command, even if a
				// semantic command was built.
				return shouldProceed(destroyReq) ? addDeleteViewCommand(semanticCommand, destroyReq) : null;
			}
			return semanticCommand;
		}
		return UnexecutableCommand.INSTANCE;
	}

	protected Command addDeleteViewCommand(Command mainCommand, DestroyRequest completedRequest) {
		Command deleteViewCommand = getGEFWrapper(new DeleteCommand(getEditingDomain(), (View) getHost().getModel()));
		// The view deletion is chained after the semantic command; with no semantic command only
		// the view is deleted.
		return mainCommand == null ? deleteViewCommand : mainCommand.chain(deleteViewCommand);
	}
	
	private Command getEditHelperCommand(IEditCommandRequest request, Command editPolicyCommand) {
		// The policy's command is exposed to the helper under "edit policy command", unwrapped to
		// its ICommand when it is already a GMF proxy and adapted with CommandProxy otherwise.
		if (editPolicyCommand != null) {
			// pass the base (policy) command (deployed by the helper) to the helper (edit adviser) if it's present
			request.setParameter("edit policy command", //$NON-NLS-1$
					editPolicyCommand instanceof ICommandProxy ? ((ICommandProxy) editPolicyCommand).getICommand()
							: new CommandProxy(editPolicyCommand));
		}
		IElementType requestContextElementType = getContextElementType(request);
		request.setParameter("context element type", requestContextElementType); //$NON-NLS-1$
		ICommand command = requestContextElementType.getEditCommand(request);
		// Both parameters are cleared right after the helper answers, so they are present only
		// while it builds its command.
		request.setParameter("edit policy command", null); //$NON-NLS-1$
		request.setParameter("context element type", null); //$NON-NLS-1$
		if (command != null) {
			if (!(command instanceof CompositeTransactionalCommand)) {
				command = new CompositeTransactionalCommand(getEditingDomain(), command.getLabel()).compose(command);
			}
			return new ICommandProxy(command);
		}
		// If the helper offers nothing, the hook's command is returned unchanged, which may be
		// null.
		return editPolicyCommand;
	}
	
	private IElementType getContextElementType(IEditCommandRequest request) {
		// Example: a request carrying no visual ID gives -1 from getVisualID; if
		// SequenceElementTypes returns null for it, myElementType is used.
		IElementType requestContextElementType = SequenceElementTypes.getElementType(getVisualID(request));
		return requestContextElementType != null ? requestContextElementType : myElementType;
	}
	
	protected Command getSemanticCommandSwitch(IEditCommandRequest req) {
		// CreateRelationshipRequest is a subclass of CreateElementRequest, so it must be tested
		// first or relationship creation would reach getCreateCommand.
		if (req instanceof CreateRelationshipRequest) {
			return getCreateRelationshipCommand((CreateRelationshipRequest) req);
		} else if (req instanceof CreateElementRequest) {
			return getCreateCommand((CreateElementRequest) req);
		} else if (req instanceof ConfigureRequest) {
			return getConfigureCommand((ConfigureRequest) req);
		} else if (req instanceof DestroyElementRequest) {
			return getDestroyElementCommand((DestroyElementRequest) req);
		} else if (req instanceof DestroyReferenceRequest) {
			return getDestroyReferenceCommand((DestroyReferenceRequest) req);
		} else if (req instanceof DuplicateElementsRequest) {
			return getDuplicateCommand((DuplicateElementsRequest) req);
		} else if (req instanceof GetEditContextRequest) {
			return getEditContextCommand((GetEditContextRequest) req);
		} else if (req instanceof MoveRequest) {
			return getMoveCommand((MoveRequest) req);
		} else if (req instanceof ReorientReferenceRelationshipRequest) {
			return getReorientReferenceRelationshipCommand((ReorientReferenceRelationshipRequest) req);
		} else if (req instanceof ReorientRelationshipRequest) {
			return getReorientRelationshipCommand((ReorientRelationshipRequest) req);
		} else if (req instanceof SetRequest) {
			return getSetCommand((SetRequest) req);
		}
		// Other request kinds get no hook command and depend solely on the edit helper.
		return null;
	}
	
	/**
	 * The hooks returning null contribute nothing, leaving the command entirely to the element
	 * type's edit helper; subclasses override those they handle.
	 */
	protected Command getConfigureCommand(ConfigureRequest req) {
		return null;
	}

	protected Command getCreateRelationshipCommand(CreateRelationshipRequest req) {
		return null;
	}
	
	protected Command getCreateCommand(CreateElementRequest req) {
		return null;
	}
	
	protected Command getSetCommand(SetRequest req) {
		return null;
	}
	
	protected Command getEditContextCommand(GetEditContextRequest req) {
		return null;
	}
	
	protected Command getDestroyElementCommand(DestroyElementRequest req) {
		return null;
	}
	
	protected Command getDestroyReferenceCommand(DestroyReferenceRequest req) {
		return null;
	}
	
	protected Command getDuplicateCommand(DuplicateElementsRequest req) {
		return null;
	}
	
	protected Command getMoveCommand(MoveRequest req) {
		return null;
	}
	
	/**
	 * The reorient hooks default to an unexecutable command, so reorienting is refused unless the
	 * edit helper returns its own command.
	 */
	protected Command getReorientReferenceRelationshipCommand(ReorientReferenceRelationshipRequest req) {
		return UnexecutableCommand.INSTANCE;
	}
	
	protected Command getReorientRelationshipCommand(ReorientRelationshipRequest req) {
		return UnexecutableCommand.INSTANCE;
	}
	
	/**
	 * Wraps the given GMF command into a GEF command.
	 */
	protected final Command getGEFWrapper(ICommand cmd) {
		return new ICommandProxy(cmd);
	}
	
	/**
	* Returns editing domain from the host edit part.
	*/
	protected TransactionalEditingDomain getEditingDomain() {
		return ((IGraphicalEditPart) getHost()).getEditingDomain();
	}

	/**
	* Adds commands deleting the diagram's shortcut views of the element
	* of the given view.
	*/
	protected void addDestroyShortcutsCommand(ICompositeCommand cmd, View view) {
		// The given view must not itself be a shortcut; this is checked only when assertions are
		// enabled.
		assert view.getEAnnotation("Shortcut") == null; //$NON-NLS-1$
		// Only the diagram's top-level children are searched; a view qualifies when it has a
		// Shortcut annotation, has its element set and refers to the very same element object as
		// the given view.
		for (Iterator it = view.getDiagram().getChildren().iterator(); it.hasNext();) {
			View nextView = (View) it.next();
			if (nextView.getEAnnotation("Shortcut") == null) { //$NON-NLS-1$
				continue;
			}
			if (!nextView.isSetElement()) {
				continue;
			}
			if (nextView.getElement() == view.getElement()) {
				cmd.add(new DeleteCommand(getEditingDomain(), nextView));
			}
		}
	}

}
