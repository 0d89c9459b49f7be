package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slice;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.ConfigureRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Base of the commands that create a sequence element in the container of a CreateElementRequest.
 * The request parameters steer them: "clone" gives an element to copy instead of making a new one,
 * "channel id" the channel of a new element and "index" its place.
 */
public abstract class AbstractSliceElementCreateCommmand extends AbstractTransactionalCommand {

	private final IEditCommandRequest request;

	private final EObject elementToEdit;

	protected AbstractSliceElementCreateCommmand(String label, EObject elementToEdit, IEditCommandRequest request) {
		super(request.getEditingDomain(), label, getWorkspaceFiles(elementToEdit));
		this.elementToEdit = elementToEdit;
		this.request = request;
	}

	public IEditCommandRequest getRequest() {
		return request;
	}

	/**
	 * The element given at construction, or else the request's container (for a container view,
	 * its element).
	 */
	protected EObject getElementToEdit() {
		if (elementToEdit != null) {
			return elementToEdit;
		}
		EObject container = ((CreateElementRequest) request).getContainer();
		return container instanceof View ? ((View) container).getElement() : container;
	}

	public boolean canExecute() {
		return getElementToEdit() != null;
	}

	/**
	 * Lets the element type set up the new element, when it gives a command for that.
	 */
	protected void doConfigure(EObject newElement, IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		IElementType elementType = ((CreateElementRequest) getRequest()).getElementType();
		ConfigureRequest configureRequest = new ConfigureRequest(getEditingDomain(), newElement, elementType);
		ICommand configureCommand = elementType.getEditCommand(configureRequest);
		if (configureCommand != null && configureCommand.canExecute()) {
			configureCommand.execute(monitor, info);
		}
	}

	/**
	 * Adds the "clone" copy, or a new element of the class, to the slice list. An element that is
	 * not a slice itself goes into a new slice of its own. A new element takes the "channel id".
	 * The slice goes at "index", or at the end when there is none or it is out of range (-1 among
	 * them).
	 */
	protected CommandResult addToSlices(List<AbstractSlice> slices, EClass eClass, IProgressMonitor monitor,
			IAdaptable info) throws ExecutionException {
		CreateElementRequest createRequest = (CreateElementRequest) getRequest();
		EObject toCopy = (EObject) createRequest.getParameter("clone");
		EObject newElement = toCopy != null ? EcoreUtil.copy(toCopy) : SequenceFactory.eINSTANCE.create(eClass);
		String channelId = (String) createRequest.getParameter("channel id");
		if (toCopy == null && channelId != null && newElement instanceof Element) {
			((Element) newElement).setChannel(channelId);
		}
		AbstractSlice slice;
		if (newElement instanceof AbstractSlice) {
			slice = (AbstractSlice) newElement;
		} else {
			Slice newSlice = SequenceFactory.eINSTANCE.createSlice();
			newSlice.getElements().add((Element) newElement);
			slice = newSlice;
		}
		Object index = createRequest.getParameter("index");
		if (index instanceof Integer && (Integer) index >= 0 && (Integer) index <= slices.size()) {
			slices.add((Integer) index, slice);
		} else {
			slices.add(slice);
		}
		doConfigure(newElement, monitor, info);
		createRequest.setNewElement(newElement);
		return CommandResult.newOKCommandResult(newElement);
	}
}
