package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.SequenceFactory;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * Adds a channel to the channel pane. A new channel takes its id and name from "channel id" and
 * its type from "channel type"; a "clone" is copied as it is.
 */
public class ChannelCreateCommand extends AbstractSliceElementCreateCommmand {

	public ChannelCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/**
	 * The channel tool leaves "channel id" out when a channel of a single-instance type (Gx, Gy,
	 * Gz, shim, extern) already exists; then no new channel is made.
	 */
	public boolean canExecute() {
		CreateElementRequest request = (CreateElementRequest) getRequest();
		return super.canExecute()
				&& (request.getParameter("clone") != null || request.getParameter("channel id") != null);
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		CreateElementRequest request = (CreateElementRequest) getRequest();
		Channel newElement;
		Channel channelToCopy = (Channel) request.getParameter("clone");
		if (channelToCopy != null) {
			newElement = EcoreUtil.copy(channelToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE.createChannel();
			String channelId = (String) request.getParameter("channel id");
			newElement.setId(channelId);
			newElement.setName(channelId);
			ChannelType channelType = (ChannelType) request.getParameter("channel type");
			if (channelType != null) {
				newElement.setType(channelType);
			}
		}
		Channels owner = (Channels) getElementToEdit();
		owner.getChannel().add(newElement);
		doConfigure(newElement, monitor, info);
		request.setNewElement(newElement);
		return CommandResult.newOKCommandResult(newElement);
	}
}
