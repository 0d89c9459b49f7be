/*
 * Supplies the tabbed property sheet contributor id, which is read once from the navigator view's
 * site id at construction and returned unchanged afterwards.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet;

import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class TabbedPropertySheetNMRExplorerContributor implements
		ITabbedPropertySheetPageContributor {
	
	private final String contributorId ;

	protected TabbedPropertySheetNMRExplorerContributor(CommonNavigator aCommonNavigator) {
		contributorId = aCommonNavigator.getViewSite().getId() ;
	}
	
	public String getContributorId() {
		return contributorId ;
	}
}
