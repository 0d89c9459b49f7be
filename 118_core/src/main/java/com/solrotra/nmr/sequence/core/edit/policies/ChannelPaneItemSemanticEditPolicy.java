/*
 * Lets a channel pane accept new channels. A creation request for the Channel_3001 type is wrapped
 * as a GEF command around ChannelCreateCommand, and every other request goes to the base policy.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.edit.commands.ChannelCreateCommand;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * 通道面板的编辑策略类
 */
public class ChannelPaneItemSemanticEditPolicy extends SequenceBaseItemSemanticEditPolicy {

	public ChannelPaneItemSemanticEditPolicy() {
		// The pane itself is registered under the Channels_2001 element type.
		super(SequenceElementTypes.Channels_2001);
	}

	@Override
	protected Command getCreateCommand(CreateElementRequest req) {
		if (SequenceElementTypes.Channel_3001 == req.getElementType()) {
			return getGEFWrapper(new ChannelCreateCommand(req));
		}
		return super.getCreateCommand(req);
	}

}
