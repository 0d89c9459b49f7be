/*
 * Lets the operator set a target spin rate in whole Hz without starting or stopping spin. The
 * spinner is built like the one in SpinDialog: it is bounded by the console's spin control unit,
 * or by 0 to 100 when there is none, and preloaded from SpinManager's target. On OK the text is
 * parsed into targetRate for getTargetRate.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;

public class TargetSpinRateDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(TargetSpinRateDialog.class);
	private Spinner spinner = null;
	/**
	 * Zero until OK succeeds, so a cancelled dialog reports 0.
	 */
	private short targetRate = 0;
	/**
	 * Supplies the spinner bounds; null selects the 0 to 100 fallback.
	 */
	private SpinCtrlUnit spinCtrlUnit = CompManager.getInstance().getSpinCtrlUtil();

	public TargetSpinRateDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetTargetSpinRate);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
	
		EdteUtil.createLabel(comp, Messages.Spin_Dialog_TargetSpinRate, EdteUtil.getGridData(true, 1), SWT.LEFT);

		spinner = new Spinner(comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true, 1));
		// Whole numbers of up to three digits, matching the Hz unit label.
		spinner.setTextLimit(3);
		spinner.setDigits(0);
		if (spinCtrlUnit == null) {
			spinner.setMinimum(0);
			spinner.setMaximum(100);
		} else {
			spinner.setMinimum(spinCtrlUnit.minSpin);
			spinner.setMaximum(spinCtrlUnit.maxSpin);
		}
		spinner.setSelection(0);
		spinner.setIncrement(1);
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Values above the maximum keep only their first textLimit-1 digits, so 150
				// against a maximum of 100 becomes 15. Empty text resets the selection to 0.
				if(!spinner.getText().equals("")) {
					int targetValue = Integer.parseInt(spinner.getText().trim());
					if(targetValue > spinner.getMaximum()) {
						spinner.setSelection(Integer.parseInt(String.valueOf(targetValue).substring(0,spinner.getTextLimit()-1)));
					}
				} else {
					spinner.setSelection(0);
				}
			}
		});
		spinner.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				// Each wheel notch moves 1 Hz, stopping at the maximum going up and at 0 going
				// down.
				if (e.count > 0) {
					int value = Integer.parseInt(spinner.getText())+1;
					if(value>spinner.getMaximum()) {
						spinner.setSelection(spinner.getMaximum());
					}else {
						spinner.setSelection(value);
					}
				} else {
					int value = Integer.parseInt(spinner.getText())-1;
					if(value>0) {
						spinner.setSelection(value);
					}else {
						spinner.setSelection(0);
					}
				}

			}
		});
		EdteUtil.createLabel(comp, "Hz", EdteUtil.getGridData(true, 1), SWT.LEFT);
		// The stored target is cast to int to become the starting selection.
		spinner.setSelection((int) SpinManager.getInstance().getTargetSpinRate());
		return comp;
	}


	@Override
	protected void okPressed() {
		// Parses the displayed text as a short, which getTargetRate returns after open comes back.
		targetRate = Short.parseShort(spinner.getText().trim());
		super.okPressed();
	}
	
	public short getTargetRate() {
		return targetRate;
	}

}
