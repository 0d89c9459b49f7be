/*
 * Supplies a tabbed property sheet page when the platform asks an NMRExplorer view for an
 * IPropertySheetPage adapter.
 */
package com.solrotra.nmr.navigator.ui.propertysheet;

import com.solrotra.nmr.navigator.ui.views.NMRExplorer;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 功能:依附于产生的每个NMRExplorer产生相应的PropertySheet
 */
public class TabbedPropertySheetAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// Any other object or adapter type gives null, and each matching request builds a new page
		// tied to that view's ID.
		if (adaptableObject instanceof NMRExplorer && IPropertySheetPage.class == adapterType) {
			
			return (T) new TabbedPropertySheetPage(new TabbedPropertySheetNMRExplorerContributor((CommonNavigator) adaptableObject));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] { IPropertySheetPage.class };
	}

}
