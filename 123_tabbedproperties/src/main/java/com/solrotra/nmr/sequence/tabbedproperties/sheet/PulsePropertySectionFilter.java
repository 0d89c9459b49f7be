/*
 * Shows the pulse tab for a PulseEditPart, given either directly or as the first element of a
 * structured selection; anything else, including later elements of that selection, is rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.PulseEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PulsePropertySectionFilter implements IFilter {

	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof PulseEditPart) {
				return true;
			}
		}
		if (toTest instanceof PulseEditPart) {
			return true;
		}
		return false;
	}

}
