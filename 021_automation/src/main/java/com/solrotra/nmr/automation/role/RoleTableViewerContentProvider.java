package com.solrotra.nmr.automation.role;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The role table's input is the list of automation roles; each role is one row.
 */
public class RoleTableViewerContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
