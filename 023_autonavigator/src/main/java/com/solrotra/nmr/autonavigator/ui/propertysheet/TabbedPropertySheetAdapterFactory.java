/*
 * Adapter factory that supplies a tabbed property sheet page for the AutoExplorer view. getAdapter
 * builds a new page, keyed by the view's site id through the contributor, only when an
 * AutoExplorer asks for IPropertySheetPage; any other request gets null.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet;

import com.solrotra.nmr.autonavigator.ui.views.AutoExplorer;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TabbedPropertySheetAdapterFactory implements IAdapterFactory {

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {		
		if (adaptableObject instanceof AutoExplorer && IPropertySheetPage.class == adapterType)
            return (T) new TabbedPropertySheetPage(new TabbedPropertySheetNMRExplorerContributor((CommonNavigator)adaptableObject)) ;
        return null;		
	}

	public Class<?>[] getAdapterList() {
		return new Class[] { IPropertySheetPage.class } ;
	}

}
