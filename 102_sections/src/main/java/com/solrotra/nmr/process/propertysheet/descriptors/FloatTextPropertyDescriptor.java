/*
 * Makes a property descriptor whose text cell editor shows the value as a string and returns it as
 * a Float. The constructor sets a validator that rejects text that does not parse as a float or
 * lies outside min to max, both ends included.
 */
package com.solrotra.nmr.process.propertysheet.descriptors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor for a Float value typed as text, accepted only within [min, max].
 */
public class FloatTextPropertyDescriptor extends PropertyDescriptor {

	private final float min;
	private final float max;

	public FloatTextPropertyDescriptor(Object id, String displayName, float min, float max) {
		super(id, displayName);
		this.min = min;
		this.max = max;
		// The validator checks the trimmed String.valueOf form of the value, so typed text and a
		// Float are checked the same way.
		setValidator(new ICellEditorValidator() {
			@Override
			public String isValid(Object value) {
				try {
					float f = Float.parseFloat(String.valueOf(value).trim());
					// With min 0 and max 10, " 3.5 " returns null, meaning valid, while 12 returns
					// the range message.
					if (f < FloatTextPropertyDescriptor.this.min || f > FloatTextPropertyDescriptor.this.max) {
						return "Value must be between " + FloatTextPropertyDescriptor.this.min + " and "
								+ FloatTextPropertyDescriptor.this.max;
					}
					return null;
				} catch (NumberFormatException e) {
					return "Not a number: " + value;
				}
			}
		});
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		TextCellEditor editor = new TextCellEditor(parent) {
			@Override
			protected Object doGetValue() {
				// Returns the trimmed text as a Float; Float.valueOf throws NumberFormatException
				// for text that does not parse.
				return Float.valueOf(((String) super.doGetValue()).trim());
			}

			@Override
			protected void doSetValue(Object value) {
				// Shows any value as its String.valueOf text, for example 2.5f as 2.5.
				super.doSetValue(String.valueOf(value));
			}
		};
		editor.setValidator(getValidator());
		return editor;
	}
}
