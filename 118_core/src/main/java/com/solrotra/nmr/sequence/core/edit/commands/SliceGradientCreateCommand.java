package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Gradient;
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
public class SliceGradientCreateCommand extends AbstractSliceElementCreateCommmand {

	/**
	 * @generated
	 */
	public SliceGradientCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * @generated
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null)
			return null;
		Gradient newElement = null;
		Gradient gradientToCopy = (Gradient) request.getParameter("clone");
		if (gradientToCopy != null) {
			newElement = EcoreUtil.copy(gradientToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE.createGradient();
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
