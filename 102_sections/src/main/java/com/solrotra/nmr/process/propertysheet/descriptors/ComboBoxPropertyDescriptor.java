package com.solrotra.nmr.process.propertysheet.descriptors;

/**
 * Property descriptor for a choice among labels; the value is the Integer index of the label.
 */
public class ComboBoxPropertyDescriptor extends org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor {

	public ComboBoxPropertyDescriptor(Object id, String displayName, String[] labels) {
		super(id, displayName, labels);
	}
}
