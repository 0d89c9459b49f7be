/*
 * Contributes a blank placeholder to a workbench toolbar or status area: a new composite under the
 * given parent holding one centered label whose text is a single space, with a line printed to
 * standard output on creation.
 */
package com.solrotra.nmr.expmanage.status;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * 试验排队显示
 * 
 */
public class ExpDequeStatusItem extends
		WorkbenchWindowControlContribution {

	/**
	 * 创建控件
	 * 
	 * @param parent
	 * @return
	 * @see WorkbenchWindowControlContribution#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {
		System.out.println("status item create control");
		Composite comp = new Composite(parent, SWT.NONE);// 组合

		FillLayout layout = new FillLayout();
		comp.setLayout(layout);
		// Setting the margin after setLayout still takes effect because FillLayout reads its
		// fields when it lays out the composite.
		layout.marginWidth = 4;
		Label control = new Label(comp, SWT.CENTER);
		control.setEnabled(true);
		control.setText(" ");
		return comp;
	}

}
