/*
 * Gives each HeN2Record row of the record table its text: column 0 shows the date, 1 the level and
 * 2 the meter reading, and any other column gets null. Rows have no images, listeners or label
 * properties, so the other methods do nothing.
 */
package com.solrotra.nmr.instrument.hen2meter.view.tableview;

import com.solrotra.nmr.instrument.hen2meter.param.HeN2Record;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Record table labels. Column order: time, level, resistor (He) or capacitor (N2).
 */
public class TableViewerLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Casts without a check, so every element the viewer passes must be a HeN2Record.
		HeN2Record record = (HeN2Record) element;
		if (columnIndex == 0)
			return record.getDate();
		if (columnIndex == 1)
			return record.getLevel();
		if (columnIndex == 2)
			return record.getParam();
		return null;
	}

}
