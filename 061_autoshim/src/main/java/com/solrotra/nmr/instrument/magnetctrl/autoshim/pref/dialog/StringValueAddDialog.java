/*
 * Asks for one non-blank string under a title and label from the caller, and returns it through
 * getValue after OK. createDialogArea builds the text field that buttonPressed reads, and the
 * field exists before any button can be pressed.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.dialog;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StringValueAddDialog extends Dialog {
	private String titleName = null;
	private String labelName = null;
	private Text text = null;
	/**
	 * Stays "" unless OK is accepted, so a cancelled dialog reports an empty string.
	 */
	private String value = "";


	public StringValueAddDialog(Shell parentShell, String titleName, String labelName) {		
		super(parentShell);
		this.titleName = titleName;
		this.labelName = labelName;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(titleName);
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);

		Label label = new Label(comp, SWT.NONE);
		label.setText(labelName);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		text = new Text(comp, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		return comp;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String temp = text.getText().trim();
			// Input made only of spaces trims to length zero and is refused as well.
			if (temp.length() == 0) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning",
						Messages.StringValueAddDialog_warn_Value_CanNotNull);
				// Returning before super.buttonPressed keeps the dialog open, so the user can
				// correct the entry.
				return;
			}
			this.value = temp;
		}
		super.buttonPressed(buttonId);
	}

	public String getValue() {
		return value;
	}
}
