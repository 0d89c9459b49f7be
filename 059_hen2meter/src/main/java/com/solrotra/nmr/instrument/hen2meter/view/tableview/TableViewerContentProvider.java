package com.solrotra.nmr.instrument.hen2meter.view.tableview;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Record table content: the input is a list of HeN2Record, one row each.
 */
public class TableViewerContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}

}
