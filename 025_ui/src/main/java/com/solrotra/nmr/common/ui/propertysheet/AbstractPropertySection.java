/*
 * Embeds a property sheet page in a tabbed-properties section. createControls builds the page and
 * hooks this section in as its source of property sources, setInput hands each selection to the
 * page, refresh redraws it and dispose releases it. setInput and refresh use the page, so
 * createControls must run first and dispose must not have run yet.
 */
package com.solrotra.nmr.common.ui.propertysheet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Tabbed-properties section that shows a property sheet (page) of the selected objects. The
 * section is the sheet's property source provider: subclasses answer getPropertySource for each
 * selected object. Entries keep the order their property source gives.
 */
public abstract class AbstractPropertySection extends org.eclipse.ui.views.properties.tabbed.AbstractPropertySection
		implements IPropertySourceProvider {

	protected CPropertySheetPage page = null;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		page = new CPropertySheetPage();
		page.setSorter();
		PropertySheetEntry root = new PropertySheetEntry();
		// The root entry asks this section for the property source of each selected object, so
		// subclasses supply the rows.
		root.setPropertySourceProvider(this);
		page.setRootEntry(root);
		page.createControl(composite);
		// Attaching all four sides to the composite's edges stretches the sheet over the whole
		// section.
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.height = 100;
		data.width = 100;
		page.getControl().setLayoutData(data);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		page.selectionChanged(part, selection);
	}

	@Override
	public void refresh() {
		page.refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The null check lets dispose run before createControls, or a second time.
		if (page != null) {
			page.dispose();
			page = null;
		}
	}

	@Override
	public boolean shouldUseExtraSpace() {
		return true;
	}

}
