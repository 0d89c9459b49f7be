/*
 * Canonical policy of the slice pane. GMF's canonical refresh compares the pane's child views with
 * the entries of its Slices element, adding views for entries that lack one and dropping views
 * whose entry is gone.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Keeps one view per slice, control slice and stage of the slice pane, in their order.
 */
public class SlicePaneCanonicalEditPolicy extends CanonicalEditPolicy {

	protected List<EObject> getSemanticChildrenList() {
		Slices element = (Slices) ((View) getHost().getModel()).getElement();
		// The host view's element must be a Slices. The list is a copy, so the refresh cannot
		// change the model's slice list through it.
		return new ArrayList<EObject>(element.getSlices());
	}

	protected String getFactoryHint(EObject semanticChild) {
		// The visual ID chosen for this entry under the pane view is turned into the type string
		// used as its view's creation hint.
		return SequenceVisualIDRegistry.getType(
				SequenceVisualIDRegistry.getNodeVisualID((View) getHost().getModel(), semanticChild));
	}

}
