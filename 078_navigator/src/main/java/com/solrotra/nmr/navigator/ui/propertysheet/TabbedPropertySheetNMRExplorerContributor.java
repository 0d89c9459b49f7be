/*
 * Gives the tabbed property sheet its contributor ID, which is the navigator view's site ID.
 */
package com.solrotra.nmr.navigator.ui.propertysheet;

import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * 功能:管理NMRExplorer的PropertySheet贡献者，连接其贡献者ID
 */
public class TabbedPropertySheetNMRExplorerContributor implements
		ITabbedPropertySheetPageContributor {

	/**
	 * 代表 NMRExplorerView 的ID
	 */
	private final String contributorId;
	
	protected TabbedPropertySheetNMRExplorerContributor(
			CommonNavigator aCommonNavigator) {
		// Read at construction, so the view must already have its site.
		this.contributorId = aCommonNavigator.getViewSite().getId();
	}
	
	@Override
	public String getContributorId() {		
		return contributorId;
	}

}
