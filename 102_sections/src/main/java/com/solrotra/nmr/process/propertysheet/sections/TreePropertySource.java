/*
 * Merges the Eclipse property sheet entries of up to three delegate sources into one
 * IPropertySource for a diagram element. The constructor picks delegates by element type: a
 * DiagContainer gets appearance and component sources, an Axis or Projection gets an axis source,
 * and any other element gets none and shows an empty sheet. Descriptors are merged under one
 * category per delegate, reads stop at the first non-null value, and writes go to every delegate.
 */
package com.solrotra.nmr.process.propertysheet.sections;

import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.diagram2d.model.Projection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class TreePropertySource implements IPropertySource {
    private static final String CATEGORY_APPEARANCE = "Appearance"; //$NON-NLS-1$
    private static final String CATEGORY_COMPONENTS = "Components"; //$NON-NLS-1$
    private static final String CATEGORY_AXIS = "Axis"; //$NON-NLS-1$
	
    private DiagAppearancePropertySource appearanceSource;
    private DiagComponentsPropertySource componentsSource;
    private AxisPropertySource axisSource;

    public TreePropertySource(DPElement element) {
    	if (element instanceof DiagContainer) {
	        appearanceSource = new DiagAppearancePropertySource(element);
	        componentsSource = new DiagComponentsPropertySource(element);
    	}
    	else if (element instanceof Axis || element instanceof Projection) {
    		axisSource = new AxisPropertySource(element);
    	}
    }

	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
        List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
        // Descriptors are appended in the fixed order appearance, components, axis, and only for
        // delegates the constructor created.
        if (appearanceSource != null) {
        	addDescriptorsWithCategory(descriptors, appearanceSource.getPropertyDescriptors(), CATEGORY_APPEARANCE);
        }
        if (componentsSource != null) {
	        addDescriptorsWithCategory(descriptors, componentsSource.getPropertyDescriptors(), CATEGORY_COMPONENTS);
        }
        if (axisSource != null) {
        	addDescriptorsWithCategory(descriptors, axisSource.getPropertyDescriptors(), CATEGORY_AXIS);
        }
        return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
   }

	/**
	 * Tags each descriptor with the category in place, changing the delegate's own descriptor
	 * objects, then appends it. A null array adds nothing, and descriptors that are not
	 * PropertyDescriptor instances are appended without a category.
	 */
	private void addDescriptorsWithCategory(List<IPropertyDescriptor> descriptors,
			IPropertyDescriptor[] sourceDescriptors, String category) {
		if (sourceDescriptors == null) {
			return;
		}
		
		for (IPropertyDescriptor descriptor : sourceDescriptors) {
			if (descriptor instanceof PropertyDescriptor) {
				PropertyDescriptor pd = (PropertyDescriptor)descriptor;
				pd.setCategory(category);
			}
			descriptors.add(descriptor);
		}
	}

	/**
	 * Delegates are asked in a fixed order and the first non-null value wins, so an id both
	 * delegates answer returns the appearance value; the axis result is returned as is, null
	 * included.
	 */
	public Object getPropertyValue(Object id) {
		if (appearanceSource != null) {
			Object value = appearanceSource.getPropertyValue(id);
			if (value != null) {
				return value;
			}
		}
		if (componentsSource != null) {
			Object value = componentsSource.getPropertyValue(id);
			if (value != null) {
				return value;
			}
		}
		if (axisSource != null) {
			return axisSource.getPropertyValue(id);
		}
		return null;
	}

	/**
	 * Every property is reported as unset, and resetPropertyValue below does nothing.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * The write goes to every delegate present, not only the one owning the id, so each delegate
	 * also receives ids that belong to the others.
	 */
	public void setPropertyValue(Object id, Object value) {
		if (appearanceSource != null) {
			appearanceSource.setPropertyValue(id, value);
		}
		if (componentsSource != null) {
			componentsSource.setPropertyValue(id, value);
		}
		if (axisSource != null) {
			axisSource.setPropertyValue(id, value);
		}
	}
}
