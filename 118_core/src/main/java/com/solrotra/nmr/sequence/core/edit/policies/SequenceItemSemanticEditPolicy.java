package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.edit.commands.ChannelsCreateCommand;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyRequest;

/**
 * @generated
 */
public class SequenceItemSemanticEditPolicy extends SequenceBaseItemSemanticEditPolicy {

	/**
	 * @generated
	 */
	public SequenceItemSemanticEditPolicy() {
		super(SequenceElementTypes.Sequence_1000);
	}

	/**
	 * @generated
	 */
	protected Command getCreateCommand(CreateElementRequest req) {
		if (SequenceElementTypes.Channels_2001 == req.getElementType()) {
			return getGEFWrapper(new ChannelsCreateCommand(req));
		}
		return super.getCreateCommand(req);
	}

	/**
	 * @generated
	 */
	protected Command addDeleteViewCommand(Command mainCommand, DestroyRequest completedRequest) {
		return null;
	}

}
