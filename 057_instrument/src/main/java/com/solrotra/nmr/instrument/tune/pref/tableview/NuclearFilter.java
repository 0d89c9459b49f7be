/*
 * Hides wrappers flagged as removed from the viewer while they stay in the working set.
 */
package com.solrotra.nmr.instrument.tune.pref.tableview;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * viewer filter
 * 
 */
public class NuclearFilter extends ViewerFilter {
	/**
	 * select elements
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The cast is unconditional, so every element must be a NuclearWrapper.
		return !((NuclearWrapper) element).isRemoved();
	}
}
