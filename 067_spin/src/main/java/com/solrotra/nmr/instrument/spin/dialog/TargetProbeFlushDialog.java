/*
 * Lets the operator set the probe flush gas target in LPM with one decimal, starting from
 * SpinManager's current value. The spinner works in tenths, so selection 123 shows 12.3 and its 50
 * to 220 range means 5.0 to 22.0 LPM. okPressed converts the selection back, asks for confirmation
 * when the result is 0, and stores it for getTargetProbeFlush.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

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
import org.slf4j.Logger;

public class TargetProbeFlushDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(TargetProbeFlushDialog.class);
	private Spinner spinner = null;
	/**
	 * Holds the accepted value after OK; stays 0.0 if the dialog is cancelled.
	 */
	private double targetProbeFlush = 0.0;

	public TargetProbeFlushDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetTargetFlushGas);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
	
		EdteUtil.createLabel(comp, Messages.Spin_Dialog_TargetFlushGas, EdteUtil.getGridData(true, 2), SWT.LEFT);

		spinner = new Spinner(comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true, 1));
		// Four characters fit a value such as 22.0, and one decimal digit makes each selection
		// unit a tenth.
		spinner.setTextLimit(4);
		spinner.setDigits(1);
		spinner.setMinimum(50);
		spinner.setMaximum(220);
		spinner.setSelection(0);
		spinner.setIncrement(1);
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The text is scaled by 10 to compare in selection units: typing 25.0 gives 250,
				// above 220, so it snaps to 22.0. Text that fails to parse sets 0, which SWT
				// raises to the minimum.
				if(!spinner.getText().equals("")) {
					try {
						int targetValue = (int) (EdteUtil.parseSpinnerText(spinner)*10);
						if(targetValue > spinner.getMaximum()) {
							spinner.setSelection(spinner.getMaximum());
						}
					}catch(Exception e2) {
						spinner.setSelection(0);
					}
				} else {
					spinner.setSelection(0);
				}
			}
		});
		spinner.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				// Each wheel notch moves one tenth; 12.3 scrolled up becomes 124, shown as 12.4.
				if (e.count > 0) {
					int value = (int) ((EdteUtil.parseSpinnerText(spinner)*10)+1);
					if(value>spinner.getMaximum()) {
						spinner.setSelection(spinner.getMaximum());
					}else {
						spinner.setSelection(value);
					}
				} else {
					int value = (int) ((EdteUtil.parseSpinnerText(spinner)*10)-1);
					if(value>0) {
						spinner.setSelection(value);
					}else {
						spinner.setSelection(0);
					}
				}

			}
		});
		EdteUtil.createLabel(comp, "LPM", EdteUtil.getGridData(true, 1), SWT.LEFT);
		// The stored LPM value is truncated to tenths, so 12.37 shows as 12.3.
		spinner.setSelection((int) (SpinManager.getInstance().getTargetProbeFlush()*10));
		return comp;
	}


	@Override
	protected void okPressed() {
		// Convert the selection from tenths into LPM.
		targetProbeFlush = spinner.getSelection() / 10.0;
		// Declining the confirmation returns before super.okPressed, keeping the dialog open for a
		// new value.
		if (targetProbeFlush == 0.0) {
			boolean result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm","Please confirm if this parameter is set to 0 ?");
			if(!result){
				return;
			}
		}
		super.okPressed();
	}
	
	public double getTargetProbeFlush() {
		return targetProbeFlush;
	}

}
