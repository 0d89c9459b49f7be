package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Gs;
import com.solrotra.nmr.sequence.SequenceFactory;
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
public class SliceGsCreateCommand extends AbstractSliceElementCreateCommmand {

	/**
	 * @generated
	 */
	public SliceGsCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * @generated
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		Gs newElement = null;
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null)
			return null;
		Gs gsToCopy = (Gs) request.getParameter("clone");
		if (gsToCopy != null) {
			newElement = EcoreUtil.copy(gsToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE.createGs();
			String channelId = (String) request.getParameter("channel id");
			if (channelId != null) {
				newElement.setChannel(channelId);
			}
		}
		Slice owner = (Slice) getElementToEdit();
		owner.getElements().add(newElement);
		doConfigure(newElement, monitor, info);
		((CreateElementRequest) getRequest()).setNewElement(newElement);
		return CommandResult.newOKCommandResult(newElement);
	}
}
