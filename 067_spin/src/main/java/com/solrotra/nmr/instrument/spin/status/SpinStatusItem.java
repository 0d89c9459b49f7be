/*
 * Contributes a workbench control made of a composite holding a centered one-space label, and
 * prints a line to standard output each time the control is created.
 */
package com.solrotra.nmr.instrument.spin.status;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class SpinStatusItem extends WorkbenchWindowControlContribution {

	@Override
	protected Control createControl(Composite parent) {
		System.out.println("status item create control");//$NON-NLS-1$
		Composite comp = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		comp.setLayout(layout);
		// The margin is set after setLayout but still applies, because FillLayout reads it when it
		// lays out the composite.
		layout.marginWidth = 4;
		Label control = new Label(comp, SWT.CENTER);
		control.setEnabled(true);
		control.setText(" ");//$NON-NLS-1$
		return comp;
	}
}
