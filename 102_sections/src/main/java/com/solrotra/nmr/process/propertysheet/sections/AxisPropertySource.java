/*
 * Exposes one checkbox property that shows and toggles whether the selected element's figure
 * render is visible. The sheet lists it through getPropertyDescriptors, reads it through
 * getPropertyValue and writes it back through setPropertyValue, all keyed by one id.
 */
package com.solrotra.nmr.process.propertysheet.sections;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.propertysheet.descriptors.CheckBoxPropertyDescriptor;
import com.solrotra.nmr.process.propertysheet.others.Messages;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Property source of an axis or projection: its visibility.
 */
public class AxisPropertySource extends AbstractPropertySource {

	private static final String AXIS_VISIBLE = "axis_visible"; //$NON-NLS-1$

	public AxisPropertySource(DPElement element) {
		super(element);
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] { new CheckBoxPropertyDescriptor(AXIS_VISIBLE, Messages.Property_visible) };
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Any other id, or no element, gives null.
		if (element != null && AXIS_VISIBLE.equals(id)) {
			return element.getFigureRender().isVisible();
		}
		return null;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (element != null && AXIS_VISIBLE.equals(id)) {
			// The value is cast to Boolean, so the sheet must deliver a non-null Boolean for this
			// id.
			element.getFigureRender().setVisible((Boolean) value);
		}
	}
}
