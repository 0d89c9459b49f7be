/*
 * Accepts a Shim edit part, given directly or as the first element of a structured selection, so
 * only such selections get the Shim section.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.ShimEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ShimPropertySectionFilter implements IFilter {
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			// Only the first element is checked; any further elements of a multi-selection are
			// ignored.
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof ShimEditPart)
				return true;
		}
		if (toTest instanceof ShimEditPart)
			return true;
		return false;
	}
}
