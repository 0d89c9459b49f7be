/*
 * Matches a GradBlank edit part, either given directly or as the first element of a structured
 * selection. Later elements are never checked, and an empty selection returns false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.GradBlankEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class GradBlankPropertySectionFilter implements IFilter {
	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof GradBlankEditPart) {
				return true;
			}
		}
		if (toTest instanceof GradBlankEditPart){
			return true;
		}
		return false;
	}
}
