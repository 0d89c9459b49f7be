/*
 * Gives a JFace table the text of each Solvent row, with no images and no listeners, and reports
 * no label properties, so labels change only when the viewer refreshes its rows.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.database.H2.bean.login.Solvent;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Solvent table: column 0 the name, column 1 the description. The element must be a Solvent.
 */
public class solventsTableViewerLabelProvider implements ITableLabelProvider {

	public void addListener(ILabelProviderListener listener) {

	}

	public void dispose() {

	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {

	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// A row that is not a Solvent throws ClassCastException here, and a null row fails when
		// column 0 or 1 is read.
		Solvent solvent = (Solvent) element;
		if (columnIndex == 0) {
			return solvent.getName();
		} else if (columnIndex == 1) {
			return solvent.getDescription();
		}
		return null;
	}

}
