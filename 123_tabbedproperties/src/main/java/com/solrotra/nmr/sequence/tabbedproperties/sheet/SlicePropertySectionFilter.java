package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.SliceEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Accepts a SliceEditPart given directly or as the first element of a structured selection. Later
 * elements are not checked, and an empty selection fails.
 */
public class SlicePropertySectionFilter implements IFilter {
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();
			if (input instanceof SliceEditPart)
				return true;
		}
		if (toTest instanceof SliceEditPart)
			return true;
		return false;
	}
}
