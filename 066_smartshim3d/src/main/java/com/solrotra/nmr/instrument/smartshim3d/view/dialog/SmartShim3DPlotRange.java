/*
 * Asks for maximum and minimum field strength as floats. Keystrokes that could never form a number
 * are blocked as the user types. On OK both fields are parsed and the dialog closes only if min <
 * max. The getters return the accepted values, which are 0 until then.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SmartShim3DPlotRange extends Dialog {
	private Text zMaxValue;
	private Text zMinValue;
	/**
	 * Only meaningful after the dialog returns OK. A failed check can leave one value parsed while
	 * the dialog stays open.
	 */
	private float maxValue = 0.00f, minValue = 0.00f;
	public SmartShim3DPlotRange(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Field strength range setting");
		// 创建对话框的根组合
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three equal columns: each label spans two and its field spans one.
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		comp.setLayout(gridLayout);
		Label lb1 = new Label(comp, SWT.NONE);
		lb1.setText("Maximum field strength:");
		lb1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		zMaxValue = new Text(comp, SWT.BORDER);
		zMaxValue.setText("0.03");
		zMaxValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		addVerifyListener(zMaxValue);

		Label lb2 = new Label(comp, SWT.NONE);
		lb2.setText("Minimum field strength:");
		lb2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		zMinValue = new Text(comp, SWT.BORDER);
		zMinValue.setText("-0.05");
		zMinValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		addVerifyListener(zMinValue);

		return comp;
	}
	/**
	 * Builds the text the edit would produce and cancels the edit when that text is not parseable.
	 */
	private void addVerifyListener(final Text text) {
        if (text != null && !text.isDisposed()) {
            text.addVerifyListener(new VerifyListener() {
                @Override
                public void verifyText(VerifyEvent e) {
                    try {
                        StringBuffer buffer = new StringBuffer(text.getText());
                        // Adding '0' lets partial input through: "" becomes "0", "-" becomes "-0",
                        // and "1." becomes "1.0". "1a" becomes "1a0", which fails to parse, so
                        // that edit is cancelled.
                        buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                        Float.valueOf(buffer.toString());
                    } catch (NumberFormatException ex) {
                        e.doit = false;
                    }
                }
            });
        }
    }
		
	
	@Override
	protected void okPressed() {
		try {
			// Parsing can still fail here because partial entries such as "-" or "." pass the
			// keystroke filter.
			maxValue = Float.parseFloat(zMaxValue.getText());
			minValue = Float.parseFloat(zMinValue.getText());
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(null, "Warning", "Incorrect input!");
			return;
		}
		// Equal bounds are rejected too. The defaults, 0.03 and -0.05, pass.
		if (minValue >= maxValue) {
			MessageDialog.openWarning(null, "Warning", "Incorrect input!");
			zMinValue.setFocus();
			return;
		}
		super.okPressed();
	}
	public float getMaximumFieldStrength() {
		return maxValue;
	}
	public float getMinimumFieldStrength() {
		return minValue;
	}
}
