/*
 * Edits the tuning target temperature held by the TempPIDParam passed to the constructor. The
 * dialog shows the current value and the allowed group range, and a float verify listener
 * restricts what can be typed. On OK the parsed value is written back into that same object, but
 * only when it lies within groupMin..groupMax inclusive; otherwise a warning is shown and the
 * dialog stays open. The caller sees the result in the object it passed in.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.instrument.temperature.exp.TempPIDParam;
import com.solrotra.nmr.instrument.temperature.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * the dialog of setting target temperature
 */
public class SetTargetDialog extends Dialog {
	private Text sampleValueText = null;
	private TempPIDParam pidParam = null;
	private Label tempLimits = null;

	public SetTargetDialog(Shell parentShell ,TempPIDParam pidParam) {
		super(parentShell);
		this.pidParam = pidParam;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.TempCtrlDialog_SetTargetTemp);
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(SWTUtil.getFillGridData());
		GridLayout layout = new GridLayout(4, false);
		layout.marginTop = 10;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);

		SWTUtil.createLabel(comp, Messages.TempCtrlDialog_SampleTargetTemp, SWTUtil.getFirstColGridData(1));
		sampleValueText = SWTUtil.createText(comp, SWT.BORDER, "", SWTUtil.getGridData(3));
		// Replaces the layout data given by createText with data that grabs space and spans three
		// columns.
		sampleValueText.setLayoutData(EdteUtil.getGridData(true, 3));

		SWTUtil.createLabel(comp, Messages.TempCtrlDialog_targetTempLimits, SWTUtil.getFirstColGridData(1));
		tempLimits = SWTUtil.createLabel(comp, "", SWTUtil.getGridData(3));

		init();
		return comp;
	}

	private void init() {
		sampleValueText.setText(String.valueOf(pidParam.getTuneTemp()));
		sampleValueText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// Shows the allowed range as "min~max", built from the same getters that okPressed checks
		// against.
		tempLimits.setText(pidParam.getGroupMin() + "~" + pidParam.getGroupMax());
	}

	@Override
	protected void okPressed() {
		double sampleTargetTemp;
		try {
			sampleTargetTemp = Double.parseDouble(sampleValueText.getText());
			// Both bounds are inclusive: with a range of -20 to 80, 80 is accepted and 80.5 is
			// rejected.
			if (sampleTargetTemp < pidParam.getGroupMin() || sampleTargetTemp > pidParam.getGroupMax()) {
				MessageDialog.openWarning(null, "Warning", pidParam.getGroupMin()
						+ "°C<sampleTarget<" + pidParam.getGroupMax() + "°C");
				return;
			}
			// Runs only after the range check passes, so a rejected value never reaches pidParam.
			pidParam.setTuneTemp(sampleTargetTemp);
		} catch (Exception e) {
			// Catches a parse failure of the text, for example an empty field, and keeps the
			// dialog open.
			MessageDialog.openWarning(null, "Warning", "Invalid number format");
			return;
		}

		super.okPressed();
	}
}
