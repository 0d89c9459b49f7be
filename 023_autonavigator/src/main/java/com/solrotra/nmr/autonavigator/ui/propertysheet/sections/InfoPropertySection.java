/*
 * Property section that shows a plain property table inside a tabbed sheet tab. createControls
 * runs the inherited setup, then roots the section's page at an entry that asks this object for
 * property sources. getPropertySource gives IResource elements resource-based information and
 * NmrData elements data-based information. Anything else gets null, so it shows no rows.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet.sections;

import com.solrotra.nmr.common.ui.propertysheet.AbstractPropertySection;
import com.solrotra.nmr.core.datacenter.NmrData;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class InfoPropertySection extends AbstractPropertySection implements IPropertySourceProvider {
	
	public InfoPropertySection(){
		super() ;
	}
	
	@Override
	public void createControls(Composite aParent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(aParent, aTabbedPropertySheetPage);
		PropertySheetEntry lRootEntry = new PropertySheetEntry() ;
		lRootEntry.setPropertySourceProvider(this) ;
		this.page.setRootEntry(lRootEntry);
	}

	public IPropertySource getPropertySource(Object aObject) {
		if (aObject instanceof IResource) 
			return new ResourceInfoPropertySource((IResource)aObject) ;
		else if (aObject instanceof NmrData)
			return new NMRDataInfoPropertySource((NmrData)aObject) ;
		else 
			return null ;		
	}

}
