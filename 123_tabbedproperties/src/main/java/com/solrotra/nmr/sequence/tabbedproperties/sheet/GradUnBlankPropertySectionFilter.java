/*
 * Accepts a GradUnBlank edit part given directly, or as the first element of a structured
 * selection. Any other element, or an empty selection, returns false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.GradUnBlankEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class GradUnBlankPropertySectionFilter implements IFilter {
	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof GradUnBlankEditPart) {
				return true;
			}
		}
		if (toTest instanceof GradUnBlankEditPart){
			return true;
		}
		return false;
	}
}
