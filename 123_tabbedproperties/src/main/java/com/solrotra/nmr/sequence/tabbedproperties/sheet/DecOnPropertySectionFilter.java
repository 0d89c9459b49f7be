/*
 * Accepts a selection for the decoupling section when its first element, or the tested object
 * itself, is a DecOnEditPart; an empty selection has a null first element and is rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.DecOnEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DecOnPropertySectionFilter implements IFilter {

	/**
	 * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof DecOnEditPart) {
				return true;
			}
		}
		if (toTest instanceof DecOnEditPart) {
			return true;
		}
		return false;
	}
}
