/*
 * Turns a MultipletList input into the array of its multiplets for a JFace table; it keeps no
 * state, so dispose and inputChanged have nothing to do.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.core.datacenter.MultipletList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies table rows from the MultipletData entries of a MultipletList.
 */
public class MultipletListContentProvider1 implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof MultipletList && ((MultipletList) inputElement).getMultiplets() != null) {
			return ((MultipletList) inputElement).getMultiplets().toArray();
		}
		// Any other input, including null, and a list whose multiplets are null both give an empty
		// table.
		return new Object[0];
	}
}
