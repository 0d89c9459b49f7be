package com.solrotra.nmr.automation.tableview;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The history tables' input is the list of history records; each record is one row.
 */
public class HistoryTableViewProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
