package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Gy;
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
public class SliceGyCreateCommand extends AbstractSliceElementCreateCommmand {

	/**
	 * @generated
	 */
	public SliceGyCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * @generated
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null)
			return null;
		Gy newElement = null;
		Gy gyToCopy = (Gy) request.getParameter("clone");
		if (gyToCopy != null) {
			newElement = EcoreUtil.copy(gyToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE.createGy();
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
