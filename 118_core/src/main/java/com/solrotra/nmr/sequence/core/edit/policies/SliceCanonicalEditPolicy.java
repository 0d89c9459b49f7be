/*
 * Canonical policy of a slice. GMF's canonical refresh compares the slice's child views with its
 * elements, adding views for elements that lack one and dropping views whose element is gone.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Keeps one view per element of the slice, in element order.
 */
public class SliceCanonicalEditPolicy extends CanonicalEditPolicy {

	protected List<EObject> getSemanticChildrenList() {
		Slice element = (Slice) ((View) getHost().getModel()).getElement();
		// The host view's element must be a Slice. The list is a copy, so the refresh cannot
		// change the slice's element list through it.
		return new ArrayList<EObject>(element.getElements());
	}

	protected String getFactoryHint(EObject semanticChild) {
		// The visual ID chosen for this element under the slice view is turned into the type
		// string used as the view's creation hint.
		return SequenceVisualIDRegistry.getType(
				SequenceVisualIDRegistry.getNodeVisualID((View) getHost().getModel(), semanticChild));
	}

}
