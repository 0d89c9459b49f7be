/*
 * Accepts a selection for the delay section when its first element, or the tested object itself,
 * is a DelayEditPart; an empty selection has a null first element and is rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.DelayEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DelayPropertySectionFilter implements IFilter {

	/**
	 * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof DelayEditPart) {
				return true;
			}
		}
		if (toTest instanceof DelayEditPart) {
			return true;
		}
		return false;
	}
}
