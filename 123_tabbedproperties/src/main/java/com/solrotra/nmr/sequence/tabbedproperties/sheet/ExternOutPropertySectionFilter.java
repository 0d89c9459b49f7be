/*
 * Accepts either an ExternOut edit part or a structured selection whose first element is one. An
 * empty selection yields null, which fails instanceof, so select returns false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.ExternOutEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ExternOutPropertySectionFilter implements IFilter {
	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof ExternOutEditPart) {
				return true;
			}
		}
		if (toTest instanceof ExternOutEditPart){
			return true;
		}
		return false;
	}
}
