/*
 * Accepts an object for the pulse section only when it is a ShapePulseEditPart or a structured
 * selection whose first element is one; an empty selection yields no first element and is
 * rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.ShapePulseEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ShapePulsePropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection)toTest).getFirstElement();
			if (input instanceof ShapePulseEditPart) {
				return true;
			}
		}
		
		if (toTest instanceof ShapePulseEditPart) {
			return true;
		}
		return false;
	}

}
