/*
 * Contributes a workbench-window control made of a FillLayout composite holding one centered label
 * whose text is a single space, so it shows as an empty item.
 */
package com.solrotra.nmr.instrument.hen2meter.status;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class HeN2MeterStatusItem extends WorkbenchWindowControlContribution {

    @Override
    protected Control createControl(Composite parent) {
    System.out.println("status item create control");
        
        Composite comp = new Composite(parent, SWT.NONE);
        FillLayout layout = new FillLayout();
        comp.setLayout(layout);
        // Takes effect even though it is set after setLayout, because FillLayout reads its margins
        // at layout time.
        layout.marginWidth = 4;

        Label control = new Label(comp, SWT.CENTER);
        control.setEnabled(true);
         control.setText(" ");

        return comp;
    }

}
