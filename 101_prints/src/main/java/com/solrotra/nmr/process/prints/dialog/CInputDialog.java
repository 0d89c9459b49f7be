package com.solrotra.nmr.process.prints.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog whose text box style can be set before it opens (SWT.MULTI for several lines).
 */
public class CInputDialog extends InputDialog {

	private int inputTextStyle = SWT.SINGLE;

	public CInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			IInputValidator validator) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
	}

	public void setInputTextStyle(int style) {
		this.inputTextStyle = style;
	}

	@Override
	protected int getInputTextStyle() {
		// A multi-line box wraps and scrolls.
		if ((inputTextStyle & SWT.MULTI) != 0) {
			return inputTextStyle | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
		}
		return inputTextStyle | SWT.BORDER;
	}
}
