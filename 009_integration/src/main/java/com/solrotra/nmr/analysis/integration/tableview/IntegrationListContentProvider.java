package com.solrotra.nmr.analysis.integration.tableview;

import com.solrotra.nmr.core.datacenter.IntegralList;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies table rows from the IntegralData entries of an IntegralList; IntegrationListPage sets
 * the list again as input whenever it changes.
 */
public class IntegrationListContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IntegralList) {
			List<?> integrals = ((IntegralList) inputElement).getIntegrals();
			if (integrals != null) {
				return integrals.toArray();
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
