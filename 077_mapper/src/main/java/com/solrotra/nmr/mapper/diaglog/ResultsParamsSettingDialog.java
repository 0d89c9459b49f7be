/*
 * Collects three parameters, N, M and StepR (in cm), in a three-column grid. The two spinners
 * start at 4 and 2, and the text field starts at "8.5". OK is refused, and the dialog stays open,
 * until M is no greater than N and StepR is non-empty and parses as a float. The values stay in
 * the widget fields; this class exposes no getters for them.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.view.listener.VerifyListeners;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class ResultsParamsSettingDialog extends Dialog {

	private Spinner nSpinner = null;
	private Spinner mSpinner = null;
	private Text stepRText = null;

	public ResultsParamsSettingDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.ParamterSetting);
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);

		SWTUtil.createLabel(comp, "N", SWTUtil.getFirstColGridData(1));
		nSpinner = SWTUtil.createSpinner(comp, SWT.BORDER, 4, SWTUtil.getGridData(1));
		// The empty label fills the third grid column so each row lines up, while StepR uses that
		// column for its "cm" unit label.
		SWTUtil.createLabel(comp, null, null);
		SWTUtil.settingSpinnerAttr(nSpinner, 0, 10, 1);

		SWTUtil.createLabel(comp, "M", SWTUtil.getFirstColGridData(1));
		mSpinner = SWTUtil.createSpinner(comp, SWT.BORDER, 2, SWTUtil.getGridData(1));
		SWTUtil.createLabel(comp, null, null);
		SWTUtil.settingSpinnerAttr(mSpinner, -10, 10, 1);

		SWTUtil.createLabel(comp, "StepR", SWTUtil.getFirstColGridData(1));
		stepRText = SWTUtil.createText(comp, SWT.BORDER, "8.5", SWTUtil.getGridData(1));
		SWTUtil.createLabel(comp, "cm", SWTUtil.getGridData(1));

		// Typing in StepR is filtered by the shared positive-float verify listener from
		// VerifyListeners.
		stepRText.addVerifyListener(VerifyListeners.getPositiveFloatVerifyListener());
		return comp;
	}

	@Override
	protected void okPressed() {
		int n = nSpinner.getSelection();
		int m = mSpinner.getSelection();

		// For example, N = 4 and M = 5 shows an error and returns without closing. Any negative M
		// passes this check, because N is never below M in that case.
		if (m > n) {
			MessageDialog.openError(this.getShell(), Messages.ParamterSetting, "Parameter: m<=n");
			return;
		}

		if (stepRText.getText().isEmpty()) {
			MessageDialog.openError(this.getShell(), Messages.ParamterSetting, "Parameter stepR is not assigned");
			return;
		}
		
		// The parsed value is thrown away. Text that is not a valid float throws
		// NumberFormatException here, before super.okPressed, so the dialog does not close.
		Float.valueOf(stepRText.getText());
		super.okPressed();
	}
}
