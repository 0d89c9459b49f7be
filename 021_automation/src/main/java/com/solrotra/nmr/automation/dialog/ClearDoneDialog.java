/*
 * Asks whether to clear only the user's own finished entries or all of them, offered as two radio
 * buttons. The choice is reported through isClearAll once OK has been pressed.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ClearDoneDialog extends Dialog {

	private Button clearAll = null;
	private Button clearUser = null;
	/**
	 * Read by the caller after the dialog closes. It becomes true only when the clear-all radio is
	 * selected at the moment OK is pressed.
	 */
	boolean isClearAll = false;
	Text nmrPwd = null;

	public ClearDoneDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.ClearDoneDialog_Name_ClearDone);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		clearUser = SWTUtil.createButton(comp, SWT.RADIO, Messages.ClearDoneDialog_ClearOwn,
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		clearAll = SWTUtil.createButton(comp, SWT.RADIO, Messages.ClearDoneDialog_ClearAll,
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Preselects the own-entries option because isClearAll starts false. Both radios share one
		// parent, so SWT keeps them mutually exclusive.
		clearUser.setSelection(!isClearAll);
		return comp;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the buttons.
		if(clearAll.getSelection()){
			
		    isClearAll = true;
		}
		
		super.okPressed();
	}

	public boolean isClearAll() {
		return isClearAll;
	}

}
