/*
 * Canonical policy of the channel pane. GMF's canonical refresh compares the pane's child views
 * with the channels of its Channels element, adding views for channels that lack one and dropping
 * views whose channel is gone.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Keeps one view per channel of the channel pane, in channel order.
 */
public class ChannelsCanonicalEditPolicy extends CanonicalEditPolicy {

	protected List<EObject> getSemanticChildrenList() {
		Channels element = (Channels) ((View) getHost().getModel()).getElement();
		// The host view's element must be a Channels. The list is a copy, so the refresh cannot
		// change the model's channel list through it.
		return new ArrayList<EObject>(element.getChannel());
	}

	protected String getFactoryHint(EObject semanticChild) {
		// The visual ID chosen for this child under the host view is turned into the type string
		// that serves as the hint for creating its view.
		return SequenceVisualIDRegistry.getType(
				SequenceVisualIDRegistry.getNodeVisualID((View) getHost().getModel(), semanticChild));
	}

}
