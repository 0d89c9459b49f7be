package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.Slice;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * @generated
 */
public class SliceShapePulseCreateCommand extends AbstractSliceElementCreateCommmand {

	/**
	 * @generated
	 */
	public SliceShapePulseCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * @generated
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		ShapePulse newElement = null;
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null)
			return null;
		ShapePulse pulseToCopy = (ShapePulse) request.getParameter("clone");
		if (pulseToCopy != null) {
			newElement = EcoreUtil.copy(pulseToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE.createShapePulse();
			String channelId = (String) request.getParameter("channel id");
			if (channelId != null) {
				newElement.setChannel(channelId);
			}
		}
		// consider the order of elements actively
		Slice owner = (Slice) getElementToEdit();
		try {
			int index = (Integer) request.getParameter("index");
			owner.getElements().add(index, newElement);
		} catch(NullPointerException e) {
			owner.getElements().add(newElement);
		}
		
		doConfigure(newElement, monitor, info);
		((CreateElementRequest) getRequest()).setNewElement(newElement);
		return CommandResult.newOKCommandResult(newElement);
	}
}
