/*
 * Read-only property source for a workspace resource. Every resource shows its name, location and
 * last-modified date, and NMR files also show title and vendor attributes read from the file.
 * getPropertyDescriptors decides which rows exist, and getPropertyValue computes each row on
 * request by switching on the same String IDs, so no value is cached.
 */
package com.solrotra.nmr.navigator.ui.propertysheet.sections;

import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ResourceInfoPropertySource implements IPropertySource {
	protected IResource element = null;

	/**
	 * Creates a new property source instance.
	 *
	 * @param resource the bundled resource
	 */
	public ResourceInfoPropertySource(IResource resource) {
		element = resource;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		// Returns this source itself, not the wrapped resource.
		return this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

        descriptors.add(new PropertyDescriptor(IPropertyConstants.NAME,
        		Messages.Property_name));

        descriptors.add(new PropertyDescriptor(IPropertyConstants.LOCATION,
        		Messages.Property_location));

        descriptors.add(new PropertyDescriptor(IPropertyConstants.LAST_MODIFIED,
        		Messages.Property_lastModified));

        // The title and vendor rows appear only for an IFile that the navigator also treats as an
        // NMR file, so folders and other files get three rows.
        if(element instanceof IFile && NavigatorUtil.isNmrFile(element)){
        	descriptors.add(new PropertyDescriptor(IPropertyConstants.TITLE,
        			Messages.Property_title));

        	descriptors.add(new PropertyDescriptor(IPropertyConstants.VENDOR,
        			Messages.Property_vendor));
        }

        IPropertyDescriptor properties[] = new IPropertyDescriptor[descriptors.size()];
        return descriptors.toArray(properties);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		// A null resource reads as null for every ID.
		if(element == null){
			return null;
		}

		switch (((String)id)) {
		case IPropertyConstants.NAME:
			return element.getName();
		case IPropertyConstants.LOCATION:
			// TextProcessor prepares the path for bidirectional display, then separators become
			// "/", so a Windows location such as C:\data\x shows as C:/data/x.
			return TextProcessor.process(IDEResourceInfoUtils.getLocationText(element)).replace(File.separator, "/");
		case IPropertyConstants.LAST_MODIFIED:
			return IDEResourceInfoUtils.getDateStringValue(element);
		case IPropertyConstants.TITLE:
			// Each request opens the file through a new WnmrIn to read the attribute, and the
			// vendor case below does the same.
			return new WnmrIn().getAttribute(element.getLocation().toFile(), "", "title");
		case IPropertyConstants.VENDOR:
			return new WnmrIn().getAttribute(element.getLocation().toFile(), "", "vendor");
		}

        return null;
	}


	/**
	 * Returns <code>true</code> if the property is settable using
	 * <code>resetPropertyValue</code>.
	 *
	 * @param id the id of the property
	 * @return <code>true</code> if the property can be reset
	 */
	public boolean isPropertySet(Object id) {
		// Nothing counts as set, and reset and set do nothing, so the sheet can't change any
		// value.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}

}
