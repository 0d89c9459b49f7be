/*
 * A property sheet page whose setSorter installs a sorter that does nothing, so entries stay in
 * the order they arrive.
 */
package com.solrotra.nmr.common.ui.propertysheet;

import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;

public class CPropertySheetPage extends PropertySheetPage {

	public void setSorter() {

		super.setSorter(new CPropertySheetSorter());
		
	}

	public class CPropertySheetSorter extends PropertySheetSorter {

		/**
		 * Leaving this empty keeps the default alphabetical sort from being applied.
		 */
		@Override
		public void sort(IPropertySheetEntry[] entries) {

		}

	}
}
