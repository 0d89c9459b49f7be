/*
 * Makes a property descriptor whose cell editor is an SWT Spinner, set up from the bounds,
 * starting selection and step sizes given to the constructor, with values passed in and out as
 * Integer.
 */
package com.solrotra.nmr.process.propertysheet.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor for an Integer value edited with a spinner.
 */
public class SpinnerPropertyDescriptor extends PropertyDescriptor {

	private final int minimum;
	private final int maximum;
	private final int selection;
	private final int increment;
	private final int pageIncrement;

	public SpinnerPropertyDescriptor(Object id, String displayName, int minimum, int maximum, int selection,
			int increment, int pageIncrement) {
		super(id, displayName);
		this.minimum = minimum;
		this.maximum = maximum;
		this.selection = selection;
		this.increment = increment;
		this.pageIncrement = pageIncrement;
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		return new CellEditor(parent) {
			private Spinner spinner;

			@Override
			protected Control createControl(Composite p) {
				spinner = new Spinner(p, SWT.NONE);
				// Takes the arguments in the order selection, minimum, maximum, digits, increment,
				// page increment; digits 0 keeps whole numbers.
				spinner.setValues(selection, minimum, maximum, 0, increment, pageIncrement);
				// Applies the value on DefaultSelection, such as Enter, and again when the spinner
				// loses focus.
				spinner.addListener(SWT.DefaultSelection, e -> fireApplyEditorValue());
				spinner.addListener(SWT.FocusOut, e -> fireApplyEditorValue());
				return spinner;
			}

			@Override
			protected Object doGetValue() {
				return Integer.valueOf(spinner.getSelection());
			}

			@Override
			protected void doSetFocus() {
				spinner.setFocus();
			}

			@Override
			protected void doSetValue(Object value) {
				// Values that are not Integer, including null, are ignored and leave the spinner's
				// selection as it was.
				if (value instanceof Integer) {
					spinner.setSelection((Integer) value);
				}
			}
		};
	}
}
