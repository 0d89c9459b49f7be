package com.solrotra.nmr.process.propertysheet.sections;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Gives the diagram editor pages (tabbed property contributors) a tabbed property sheet, which
 * DPAbstractGraphicalEditor.getAdapter asks the adapter manager for.
 */
public class DiagEditorPropertySheetAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof ITabbedPropertySheetPageContributor && IPropertySheetPage.class == adapterType) {
			return (T) new TabbedPropertySheetPage((ITabbedPropertySheetPageContributor) adaptableObject);
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] { IPropertySheetPage.class };
	}
}
