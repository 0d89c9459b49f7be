/*
 * Supplies a parameter table's rows from a ParameterSet input and keeps the table current by
 * listening to that set. inputChanged records the viewer, detaches from the previous set and
 * attaches to the new one; propertyChange then posts a refresh.
 */
package com.solrotra.nmr.sequence.diagram.paramsviewer;

import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Rows of the parameter table: the parameters of the input ParameterSet. The table is refreshed
 * when the set reports a change (a parameter added or removed).
 */
public class ParamsTableContentProvider implements IStructuredContentProvider, PropertyChangeListener {

	private Viewer viewer;
	private ParameterSet parameterSet;

	@Override
	public Object[] getElements(Object inputElement) {
		// Any input that is not a ParameterSet, null included, gives no rows.
		return inputElement instanceof ParameterSet ? ((ParameterSet) inputElement).getParameters().toArray() : new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		// Detaches from the old set first, so a replaced input no longer triggers refreshes.
		dispose();
		parameterSet = newInput instanceof ParameterSet ? (ParameterSet) newInput : null;
		if (parameterSet != null) {
			parameterSet.addPropertyChangeListener(this);
		}
	}

	@Override
	public void dispose() {
		if (parameterSet != null) {
			parameterSet.removePropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			// The event may arrive on any thread, so the refresh is posted to the display.
			// Disposal is checked again inside because the control may be disposed before the
			// runnable runs.
			viewer.getControl().getDisplay().asyncExec(() -> {
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			});
		}
	}
}
