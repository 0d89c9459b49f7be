/*
 * Canonical policy of the sequence diagram. GMF's canonical refresh compares the diagram's child
 * views with the two panes of its Sequence element, creating a view for a pane that lacks one and
 * removing views whose pane is gone.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Keeps the views of the sequence's channel pane and slice pane, channels first.
 */
public class SequenceCanonicalEditPolicy extends CanonicalEditPolicy {

	protected List<EObject> getSemanticChildrenList() {
		Sequence sequence = (Sequence) ((View) getHost().getModel()).getElement();
		List<EObject> result = new ArrayList<EObject>();
		// Either pane may be unset, and a null entry is never added. The list therefore holds
		// zero, one or two elements; for example, a sequence with slices but no channels yields
		// only the Slices.
		if (sequence.getChannels() != null) {
			result.add(sequence.getChannels());
		}
		if (sequence.getSlices() != null) {
			result.add(sequence.getSlices());
		}
		return result;
	}

	protected String getFactoryHint(EObject semanticChild) {
		// The visual ID chosen for the pane under the diagram view is turned into the type string
		// used as its view's creation hint.
		return SequenceVisualIDRegistry.getType(
				SequenceVisualIDRegistry.getNodeVisualID((View) getHost().getModel(), semanticChild));
	}

}
