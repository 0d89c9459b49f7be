/*
 * Lets the swept-frequency pulse section apply to a SweepFreqPulseEditPart passed directly or at
 * the head of a structured selection.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.SweepFreqPulseEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SweepFreqPulsePropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		// Only the first element is tested, so a multi-selection qualifies whenever it begins with
		// such an edit part.
		if (toTest instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) toTest).getFirstElement();

			if (input instanceof SweepFreqPulseEditPart) {
				return true;
			}

		}

		if (toTest instanceof SweepFreqPulseEditPart) {
			return true;
		}

		return false;
	}
}
