/*
 * Reuses the login dialog with a fixed, read-only user name and its own window text, title and
 * information message, so the name shown cannot be changed.
 */
package com.solrotra.nmr.navigator.common.ui;

import com.solrotra.nmr.usermanage.view.LoginDialog;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class VerifyUserDialog extends LoginDialog {
    private  String userName;


 
    public VerifyUserDialog(Shell parentShell, boolean isGxpUser, String userName)
	{
		super(parentShell, isGxpUser);
		this.userName=userName;
	}
    
    protected Control createContents(Composite parent) 
    {
		Control contents = super.createContents(parent);
		
		setTitle("Verify User");//$NON-NLS-1$
		setMessage("Note that password security.", IMessageProvider.INFORMATION);//$NON-NLS-1$
		return contents;
	}
	
    protected Control createDialogArea(Composite parent) 
    {
    	Control composite=super.createDialogArea(parent);
    	// txtUserName is built by the superclass's createDialogArea, so it can only be filled
    	// after that call; it receives the name given to the constructor.
    	super.txtUserName.setText(this.userName);
    	super.txtUserName.setEditable(false);
    	return composite;
    }
    
    protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Verify");//$NON-NLS-1$
	}
	
   
}
