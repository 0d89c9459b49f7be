/*
 * Supplies JFace table cell text for Parameter rows by column index and never supplies an image.
 */
package com.solrotra.nmr.automation.parameter;

import com.solrotra.nmr.database.H2.bean.automation.Parameter;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Parameter table columns: 0 parameter id (hidden), 1 name, 2 description.
 */
public class ParamTableViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast throws ClassCastException if the viewer's input holds anything other than
		// Parameter.
		Parameter parameter = (Parameter) element;
		if (columnIndex == 0) {
			return parameter.getId();
		} else if (columnIndex == 1) {
			return parameter.getName();
		} else if (columnIndex == 2) {
			return parameter.getDescription();
		}
		// Any column index other than 0, 1 or 2 yields null text.
		return null;
	}
}
