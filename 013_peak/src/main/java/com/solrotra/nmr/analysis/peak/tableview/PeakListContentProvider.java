package com.solrotra.nmr.analysis.peak.tableview;

import com.solrotra.nmr.core.datacenter.PeakList;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies table rows from the PeakData entries of a PeakList; PeakListPage sets the list again
 * as input whenever it changes.
 */
public class PeakListContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof PeakList) {
			List<?> peaks = ((PeakList) inputElement).getPeaks();
			if (peaks != null) {
				return peaks.toArray();
			}
		}
		return new Object[0];
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
