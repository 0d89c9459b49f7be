/*
 * Fills the Info tab. The section acts as its own property source provider and picks a source
 * class from the selected object's type.
 */
package com.solrotra.nmr.navigator.ui.propertysheet.sections;

import com.solrotra.nmr.common.ui.propertysheet.AbstractPropertySection;
import com.solrotra.nmr.core.datacenter.NmrData;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 功能:贡献属性中Info标签的内容
 */
public class InfoPropertySection extends AbstractPropertySection implements IPropertySourceProvider{

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		// A new root entry is set on the inherited page, so each selected object is resolved
		// through getPropertySource below.
		PropertySheetEntry root = new PropertySheetEntry();
		root.setPropertySourceProvider(this);
		page.setRootEntry(root);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySourceProvider#getPropertySource(java.lang.Object)
	 */
	public IPropertySource getPropertySource(Object object) {
		// IResource is tested before NmrData, and an object that is neither gives null.
		if (object instanceof IResource) {
			return new ResourceInfoPropertySource((IResource) object);
		}
		
		if(object instanceof NmrData){
			return new NMRDataInfoPropertySource((NmrData) object);
		}
		
		return null;
	}

}
