package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Gz;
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
public class SliceGzCreateCommand extends AbstractSliceElementCreateCommmand {

	/**
	 * @generated
	 */
	public SliceGzCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * @generated
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		Gz newElement = null;
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null)
			return null;
		Gz gzToCopy = (Gz) request.getParameter("clone");
		if (gzToCopy != null) {
			newElement = EcoreUtil.copy(gzToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE.createGz();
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
