/*
 * Dialog that edits the external gas minimum pressure in Mpa, shown with two decimals. The spinner
 * stores hundredths, so selection 150 displays as 1.50 and the range 0..200 covers 0.00 to 2.00.
 * The stored pressure is multiplied by 100 when loaded, and okPressed parses the text back to a
 * plain Mpa value, asking for confirmation when it is 0.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ExtGasMinPresSetDialog extends Dialog {

	private double extMinPress = 0;
	private Spinner spinner = null;
	
	public ExtGasMinPresSetDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetMinimumGasPressure);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);

		EdteUtil.createLabel(comp, Messages.Spin_Dialog_ExtGasPressure,
				EdteUtil.getGridData(true, 1), SWT.LEFT);

		//添加Spinner大小输入框
		spinner = new Spinner(comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true,1));
		spinner.setDigits(2);
		// Four characters fit the longest shown value, "2.00".
		spinner.setTextLimit(4);
		spinner.setMinimum(0);
		spinner.setMaximum(200);
		spinner.setSelection(0);
		spinner.setIncrement(1);

		// Truncate values above the maximum
		spinner.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!spinner.getText().equals("")) {
					try {
						// The shown text is converted back to hundredths to compare with the
						// maximum, e.g. "1.50" gives 150.
						int targetValue = (int)(EdteUtil.parseSpinnerText(spinner) * 100);
						if(targetValue > spinner.getMaximum()) {
							// Values above the maximum, such as 2.50 or 10, are set to the maximum
							// of 200 (2.00).
							spinner.setSelection(spinner.getMaximum());
						}
					} catch (Exception ex) {
						// Text that cannot be parsed resets the field to 0.00.
						spinner.setSelection(0);
					}

				} else {
					spinner.setSelection(0);
				}
			}
		});
		spinner.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseScrolled(MouseEvent e) {
				if(e.count > 0) {
					// Math.round guards against products such as 1.15 * 100 landing just under
					// 115. One unit is 0.01 Mpa, so "1.50" steps to 151, shown as 1.51.
					int value = (int)(Math.round(EdteUtil.parseSpinnerText(spinner) * 100) + 1);
					if(value > spinner.getMaximum()) {
						spinner.setSelection(spinner.getMaximum());
					} else {
						spinner.setSelection(value);
					}

				} else {
					// Stepping down stops at selection 0, shown as 0.00.
					int value = (int)(Math.round(EdteUtil.parseSpinnerText(spinner)*100)-1);
					if(value > 0) {
						spinner.setSelection(value);
					} else {
						spinner.setSelection(0);
					}
				}

			}
		});

		// The stored value is rounded the same way when loaded, so a stored 0.8 becomes selection
		// 80.
		spinner.setSelection((int)Math.round(SpinManager.getInstance().getExtGasMinPressure()*100));

		EdteUtil.createLabel(comp, "Mpa", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		return  comp;
	}
	
	@Override
	protected void okPressed() {
	
		extMinPress = EdteUtil.parseSpinnerText(spinner);
		// The comparison is on the parsed double, so "0.00" counts as zero and triggers the
		// confirmation; declining leaves the dialog open.
		if(extMinPress == 0){
			boolean result = MessageDialog.openQuestion(
					Display.getCurrent().getActiveShell(),
					"Confirm","Please confirm if this parameter is set to 0 ?");
			if(!result){
				return;
			}
		}
		super.okPressed();
	}
	
	public double getExtMinPress() {
		return extMinPress;
	}	
}
