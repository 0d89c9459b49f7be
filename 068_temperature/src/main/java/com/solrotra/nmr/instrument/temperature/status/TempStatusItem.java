/*
 * Adds a placeholder to the workbench window: a fill-layout composite holding one centered label
 * whose text is a single space, with 4 pixels of horizontal margin. It prints a console line each
 * time its control is built and keeps no state.
 */
package com.solrotra.nmr.instrument.temperature.status;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class TempStatusItem extends WorkbenchWindowControlContribution {

	protected Control createControl(Composite parent) {
		System.out.println("status item create control");
		Composite comp = new Composite(parent, SWT.NONE);
	    FillLayout layout = new FillLayout();
	    comp.setLayout(layout);
	    layout.marginWidth = 4;
	    final Label control = new Label(comp, SWT.CENTER);
	    control.setEnabled(true);
	    control.setText(" ");
	    return comp;
	}
	
}
