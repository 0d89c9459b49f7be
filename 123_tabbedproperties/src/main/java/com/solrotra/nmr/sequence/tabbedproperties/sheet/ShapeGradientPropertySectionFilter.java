/*
 * Accepts an object for the gradient section when it is a ShapeGradientEditPart or a structured
 * selection whose first element is one; empty selections, other first elements and anything else
 * are rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.ShapeGradientEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ShapeGradientPropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection)toTest).getFirstElement();
			if (input instanceof ShapeGradientEditPart) {
				return true;
			}
		}
		
		if (toTest instanceof ShapeGradientEditPart) {
			return true;
		}
		return false;
	}

}
