/*
 * Read-only property source that shows the name, location and type of an NmrData element.
 */
package com.solrotra.nmr.navigator.ui.propertysheet.sections;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class NMRDataInfoPropertySource implements IPropertySource {
	protected NmrData element = null;
	protected NmrDataID id = null;

	public NMRDataInfoPropertySource(NmrData nmrData) {
		element = nmrData;
		// The location comes from the ID of the first element in the current selection, read once
		// here, not from the NmrData passed in.
		id = SelectionUtil.getIdOfFirstElementInSelection();
	}

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

		descriptors.add(new PropertyDescriptor(IPropertyConstants.NAME,
				Messages.Property_name));
		descriptors.add(new PropertyDescriptor(IPropertyConstants.LOCATION,
				Messages.Property_location));
		descriptors.add(new PropertyDescriptor(IPropertyConstants.TYPE,
				Messages.Property_type));

		IPropertyDescriptor properties[] = new IPropertyDescriptor[descriptors.size()];
		return descriptors.toArray(properties);
	}

	@Override
	public Object getPropertyValue(Object id) {
		// If either the data or that selection ID is null, every property reads as null.
		if (element == null || this.id == null) {
			return null;
		}

		// The cast assumes the String IDs declared in getPropertyDescriptors, and any other ID
		// returns null.
		switch (((String)id)) {
		case IPropertyConstants.NAME:
			return element.getName();
		case IPropertyConstants.LOCATION:
			return this.id.filePath;
		case IPropertyConstants.TYPE:
			// The type shown is the simple name of the data object's runtime class.
			return element.getClass().getSimpleName();
		}
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		// Nothing is ever reported as set, and reset and set do nothing, so every value stays
		// read-only.
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {

	}

	@Override
	public void setPropertyValue(Object id, Object value) {

	}

}
