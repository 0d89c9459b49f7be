package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * @generated
 */
public class ChannelsCreateCommand extends AbstractSliceElementCreateCommmand {

	/**
	 * @generated
	 */
	public ChannelsCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * A sequence holds one channel pane, so there is nothing to create once it has one.
	 */
	public boolean canExecute() {
		return super.canExecute() && ((Sequence) getElementToEdit()).getChannels() == null;
	}

	/**
	 * @generated
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		Channels newElement = SequenceFactory.eINSTANCE.createChannels();
		Sequence owner = (Sequence) getElementToEdit();
		owner.setChannels(newElement);
		doConfigure(newElement, monitor, info);
		((CreateElementRequest) getRequest()).setNewElement(newElement);
		return CommandResult.newOKCommandResult(newElement);
	}
}
