/*
 * Shows the sequence tab for a SequenceEditPart, given either directly or as the first element of
 * a structured selection; anything else, including later elements of that selection, is rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PulseSequencePropertySectionFilter implements IFilter {

	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof SequenceEditPart) {
				return true;
			}
		}
		if (toTest instanceof SequenceEditPart) {
			return true;
		}
		return false;
	}

}
