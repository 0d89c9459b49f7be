/*
 * Creation policy that narrows the channel pane to channel creation: a request passes only if the
 * base CreationEditPolicy understands it and it creates both a view and an element of the
 * Channel_3001 type.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CreationEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

/**
 * Creation policy of the channel pane: it takes only requests for channels.
 */
public class ChannelPaneCreationEditPolicy extends CreationEditPolicy {

	public boolean understandsRequest(Request request) {
		// The instanceof test comes before the cast, so other request kinds return false instead
		// of throwing. The type is compared by identity, and a request whose adapter yields no
		// element type is refused.
		return super.understandsRequest(request) && request instanceof CreateViewAndElementRequest
				&& ((CreateViewAndElementRequest) request).getViewAndElementDescriptor()
						.getCreateElementRequestAdapter().getAdapter(IElementType.class) == SequenceElementTypes.Channel_3001;
	}

}
