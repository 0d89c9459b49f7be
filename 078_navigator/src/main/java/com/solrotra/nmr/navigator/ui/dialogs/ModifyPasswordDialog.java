package com.solrotra.nmr.navigator.ui.dialogs;

import com.solrotra.nmr.common.ui.dialogs.SetPasswordDialog;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * used to change the password of the .nmr file
 *
 */
public class ModifyPasswordDialog extends SetPasswordDialog {
	
	/** false: change password; true: erase password; is initialized to false */
	private boolean erase = false;

	/**
	 * ModifyPasswordDialog constructor.
	 *
	 * @param parentShell the parent shell
	 * @param file selected file
	 * @param title the dialog title
	 * @param message the dialog message
	 */
	public ModifyPasswordDialog(Shell parentShell, File file, String title, String message) {
		super(parentShell, file, title, message);

	}

	/**
	 * Creates the content of the dialog.
	 *	create UI components : radio buttons; labels; input text; buttons
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(2, false);
		
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 20;
		gridLayout.verticalSpacing = 5;	
		gridLayout.horizontalSpacing = 5;

		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createRadioButtonGroup(composite);
		// The old password field is shown in both modes and is required on OK.
		createPasswordGroup(composite, Messages.ModifyPasswordDialog_enterOldPasswordLabel, "");
		createSetPasswordGroup(composite);
		createShowPasswordGroup(composite);
		
		initUI();
		
		return composite;

	}
	
	/** add two radio buttons:  change password and erase password **/
	protected void createRadioButtonGroup(Composite parent) {

		final Button eraseButton = new Button(parent, SWT.RADIO);
		eraseButton.setText(Messages.ModifyPasswordDialog_erasePasswordButton);
		eraseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setErase(eraseButton.getSelection());
				handleEraseButtonSelected(isErase());
			}

		});

		// Erase is the initial mode. Selecting the other radio deselects this one, which fires
		// this listener with getSelection() false and switches to change mode.
		eraseButton.setSelection(true);
		setErase(true);

		// Needs no listener of its own for the reason above.
		Button changeButton = new Button(parent, SWT.RADIO);
		changeButton.setText(Messages.ModifyPasswordDialog_changePasswordButton);
		
	}
	

	/**
	 *  1. If the erase button is selected: show dialog message only; hide other components
	 *  2. Otherwise: show related components
	 */
	protected void handleEraseButtonSelected(boolean erase) {
		
		if (erase) {
			setMessage(Messages.askToErase);
			setVisibleOfNewGroup(false);
			setVisibleOfConfirmGroup(false);
			
		} else {
			setMessage(Messages.ModifyPasswordDialog_changePassword);
			setVisibleOfNewGroup(true);
			setVisibleOfConfirmGroup(true);
				
		}
		// change password field so it shows when checkbox clicked
		handleShowPasswordCheckboxSelected(isShow());
		
	}
	
	@Override
	protected void handleShowPasswordCheckboxSelected(boolean show) {
		// The old password field follows the show checkbox in both modes; '\0' shows plain text.
		if (isShow()) {
			passwordText.setEchoChar('\0');
		} else {
			passwordText.setEchoChar('*');
		}
		
		if (isErase()) {
			// if erase is selected the new password fields are hidden
		} else {
			// show text
			if (isShow()) {
				passwordText.setEchoChar('\0');
			} else {
				passwordText.setEchoChar('*');					
			}
			// Super is called only in change mode, when the new and confirm fields are visible.
			super.handleShowPasswordCheckboxSelected(show);
		}
	}
	
	
	/**
	 * Set visibility of all components
	 *
	 */
	private void initUI() {
		
		// Must run after all groups exist, since it toggles their visibility.
		handleEraseButtonSelected(isErase());
		
	}


	/**
	 * @return true if modifying dialog opened in ERASE mode (erase button
	 *         selected)<br>
	 *         false if modifying dialog opened in normal mode
	 */
	public boolean isErase() {

		return erase;
	}


	/**
	 * Set erase value
	 *
	 * @param erase
	 *            true if erase button selected
	 */
	public void setErase(boolean erase) {
		this.erase = erase;
	}

	
	/**
	 * When OK button pressed, check the old password:
	 * <li>make sure textbox isn't empty</li> 
	 * <li>make sure password is correct</li>
	 * @return true means the dialog should close, false means the dialog should remain open
	 */
	@Override
	protected boolean handleOkPressed() {
		//Old password field is mandatory
		if (getNmrfilePasswd().isEmpty()) {
			MessageDialog.openError(getShell(), getShell().getText(), Messages.ModifyPasswordDialog_enterOldPassword);
			return false;
		}
		
		// Checked before the mode branch, so both erase and change require the correct old
		// password.
		if(!Util.verifyPassword(getFile(), getNmrfilePasswd())) {
			MessageDialog.openError(getShell(), getShell().getText(), com.solrotra.nmr.common.ui.util.Messages.VerifyPasswordDialog_incorrectPassword);
			return false;
		}

		if (isErase()) {
			// Skips super's new-password checks, whose fields are hidden in erase mode.
			return true;
		}
		
		return super.handleOkPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		
		// Initial width  
		String longestText = Messages.ModifyPasswordDialog_enterOldPasswordLabel;
		// In a multibyte default charset the byte count exceeds the char count, e.g. 10 CJK chars
		// in UTF-8 give 30, widening the dialog.
		int length = longestText.getBytes().length; // need to check length in bytes instead of simple characters
		size.x = Math.max(size.x, convertWidthInCharsToPixels(length) * 4);

		// Initial height
		Point textSize = passwordText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Adds room for two more text-field heights.
		size.y += textSize.y * 2;
		
		return size;
	}	
}
