/*
 * Shows the section only for an RfDetectEditPart, passed directly or as a selection's first
 * element; an empty selection yields null there, so select returns false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.RfDetectEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RfDetectPropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof RfDetectEditPart) {
				return true;
			}
		}

		if (toTest instanceof RfDetectEditPart) {
			return true;
		}

		return false;
	}

}
