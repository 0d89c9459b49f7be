/*
 * Canonical policy of a control slice. GMF's canonical refresh compares the host's child views
 * with the slices held by its ControlSlice element, adding views for slices that lack one and
 * dropping views whose slice is gone.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.ControlSlice;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Keeps one view per slice of a loop, hard loop or if, in their order.
 */
public class ControlSliceCanonicalEditPolicy extends CanonicalEditPolicy {

	protected List<EObject> getSemanticChildrenList() {
		ControlSlice element = (ControlSlice) ((View) getHost().getModel()).getElement();
		// The host view's element must be a ControlSlice. The list is a copy, so the refresh
		// cannot change the model's slice list through it.
		return new ArrayList<EObject>(element.getSlices());
	}

	protected String getFactoryHint(EObject semanticChild) {
		// The visual ID chosen for this child under the host view is turned into the type string
		// used as its view's creation hint.
		return SequenceVisualIDRegistry.getType(
				SequenceVisualIDRegistry.getNodeVisualID((View) getHost().getModel(), semanticChild));
	}

}
