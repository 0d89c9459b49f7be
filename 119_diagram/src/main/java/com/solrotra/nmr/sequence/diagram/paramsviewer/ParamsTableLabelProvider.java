/*
 * Supplies the text for each of the eleven columns of a parameter table row. It reads a
 * Parameter's name, value, type and unit directly, and the other columns from its attribute map.
 * An absent attribute is shown as a fixed default, which is only displayed and never written back
 * to the Parameter. No images are given and no listeners are kept.
 */
package com.solrotra.nmr.sequence.diagram.paramsviewer;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ParamsTableLabelProvider implements ITableLabelProvider {

	
	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		
		// Returning false means no property change alone makes the viewer relabel a row; the text
		// editor calls update on the element after a successful edit instead.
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
		
		if (element instanceof Parameter)
		{
			// Column indexes follow the order in which ParamsTableViewer creates its columns, from
			// name at 0 to force at 10; any other index falls through to empty text.
			switch (columnIndex) {
			case 0:
				return  ((Parameter)element).getName();
			case 1:
				String description = ((Parameter)element).getAttribute("description");
				if (description == null) {
					description = "";
				}
				return description;
			case 2:
				return ((Parameter)element).getStringValue();
			case 3:
				String allowarray = ((Parameter)element).getAttribute("allowarray");
				if (allowarray == null) {
					allowarray = "false";
				}
				return allowarray;
			case 4:
					return ((Parameter)element).getType().name();
			case 5:
				String digits = ((Parameter)element).getAttribute("digits");
				if (digits == null) {
					// Shown only when the Parameter has no digits attribute.
					digits = "9";
				}
				return digits;
			case 6:
					return ((Parameter)element).getUnit().name();
			case 7:
				String min = ((Parameter)element).getAttribute("min");
				if (min == null) {
					min = "-262144";
				}
				return min;
			case 8:
				String max = ((Parameter)element).getAttribute("max");
				if (max == null) {
					max = "262144";
				}
			return max;
			case 9:
				String probeparam = ((Parameter)element).getAttribute("probeparam");
				if (probeparam == null) {
					probeparam = "";
				}
				return probeparam;
			case 10:
				String force = ((Parameter)element).getAttribute("force");
				if (force == null) {
					force = "false";
				}
				return force;
			default:
				break;
			}
		}
		
		return "";
	}

	
}
