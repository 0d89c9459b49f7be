/*
 * Gives the three column texts of a table of ShimCoilGroupWrapper rows: the coil group, the
 * evaluation type and the shim type, in that column order; no column has an image.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Column texts of the shim coil group table: Group (coils), EvaluateType, ShimType.
 */
public class ShimCoilGroupLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Every element must be a ShimCoilGroupWrapper; anything else fails with
		// ClassCastException.
		ShimCoilGroupWrapper wrapper = (ShimCoilGroupWrapper) element;
		switch (columnIndex) {
		case 0:
			return wrapper.getShimCoils();
		case 1:
			return wrapper.getEvaluateType();
		case 2:
			return wrapper.getShimType();
		default:
			return "";
		}
	}
}
