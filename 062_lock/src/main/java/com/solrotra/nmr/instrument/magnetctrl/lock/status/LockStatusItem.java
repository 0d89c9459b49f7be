/*
 * Builds a status bar item that holds only a centered label with a single space, laid out by a
 * FillLayout with a 4-pixel side margin. It displays nothing more.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.status;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * ClassName：LockStatusItem<br>
 * Const: LockStatusItem状态栏自定义项
 * 
 */
public class LockStatusItem extends WorkbenchWindowControlContribution {

	@Override
	protected Control createControl(Composite parent) {
		System.out.println("status item create control");
		Composite comp = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		comp.setLayout(layout);
		// The margin is set after the layout is assigned; FillLayout reads it when it lays out the
		// composite.
		layout.marginWidth = 4;
		Label control = new Label(comp, SWT.CENTER);
		control.setEnabled(true);
		control.setText(" ");
		return comp;

	}

}
