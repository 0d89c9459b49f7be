/*
 * Builds a dialog with a user-name field and a masked password field laid out in a three-column
 * grid. Pressing OK or Cancel prints which button was pressed and closes the dialog; this class
 * never reads the typed values.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HeN2AuthorizingDialog  extends Dialog{
	private Text txtUserName;
	private Text txtPassword;
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#Dialog(org.eclipse.swt.widgets.Shell)
	 */
	public HeN2AuthorizingDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE|SWT.TITLE);
	}

    /*
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
    	parent.getShell().setText("Authorizing...");
    	Composite comp = new Composite(parent, SWT.SINGLE);
        
    	Label lblUserName = new Label(comp, SWT.NONE);
        lblUserName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        // These fixed bounds are replaced once the GridLayout set below lays out the composite.
        lblUserName.setBounds(10, 10, 61, 17);
        lblUserName.setText("User Name:");
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;
        gridLayout.numColumns = 3;
        // With three equal columns each label gets one third of the width, and each field,
        // spanning two columns, gets the other two thirds.
        gridLayout.makeColumnsEqualWidth = true;
        comp.setLayout(gridLayout);
        
        txtUserName = new Text(comp, SWT.BORDER);
        txtUserName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        
        Label lblPassword = new Label(comp, SWT.NONE);
        lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblPassword.setText("Password:");
        txtPassword = new Text(comp, SWT.BORDER | SWT.PASSWORD);
        txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        
        return comp;	
    }
	
	
	protected Point getInitialSize() {
		
		// Fixed starting size of 263 by 166 pixels, used instead of a size computed from the
		// contents.
		return new Point(263, 166);
	}

	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
            System.out.println("Ok Pressed");
        } else if(buttonId == IDialogConstants.CANCEL_ID) {
        	 System.out.println("Cancel Pressed");
        }
		// The dialog is closed first; super.buttonPressed then runs the base OK or Cancel
		// handling, which sets the return code that open() reports.
		this.close();
		super.buttonPressed(buttonId);
	}

}
