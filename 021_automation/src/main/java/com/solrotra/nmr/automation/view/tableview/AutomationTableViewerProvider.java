package com.solrotra.nmr.automation.view.tableview;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The automation tables' input is a list (users, scripts, parameters, history records); each entry is one row.
 */
public class AutomationTableViewerProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
