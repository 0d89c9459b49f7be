/*
 * Shows a two-field dialog that either creates a new permission or edits the one passed in, where
 * a null bean means add mode. The OK handler checks the name, builds a bean when adding, copies
 * both fields into it and saves it through AutomationDBUtil.addPermissions in either mode. The
 * dialog stays open on any warning or failure.
 */
package com.solrotra.nmr.automation.role;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.Permissions;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddPermissionDialog  extends Dialog {
	private Text nameText;
	private Text descText;
	private List<String> permList = null;
	/**
	 * Null means add mode. After a successful add it holds the bean that was saved, and in edit
	 * mode it is the caller's own instance, which gets changed in place.
	 */
	private Permissions permissions = null;
	
	
	public AddPermissionDialog(Shell parentShell,Permissions permissions) {
		super(parentShell);
		this.permissions = permissions;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		if(permissions==null)
		{
			parent.getShell().setText("Add Permissions");
		}
		else
		{
			parent.getShell().setText("Edit Permissions");
		}
		Composite composite = new Composite(parent, SWT.NONE);
	    // Two equal-width columns: each label sits on the left and its text field on the right.
	    GridLayout layout = new GridLayout(2, true);
	    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    composite.setLayout(layout);
	    composite.setLayoutData(gridData);
	    
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Name:");
		
		nameText = new Text(composite, SWT.BORDER);
		GridData gd_nameText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		nameText.setLayoutData(gd_nameText);
		
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText("Description:");
		
		descText = new Text(composite, SWT.BORDER);
		GridData gd_descText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		descText.setLayoutData(gd_descText);
		// Must run after both Text widgets exist, because init writes into them.
		init();
		
		return composite;
	}
	
	private void init()
	{
		if(permissions!=null)
		{
			nameText.setText(permissions.getPermissionName());
			descText.setText(permissions.getDescription());
		}

	}
	
	@Override
	protected void okPressed() {
		
		// Only a zero-length name is rejected; a name of spaces passes this check.
		if(nameText.getText().isEmpty())
		{
			MessageDialog.openWarning(null, "Warning", "The permissions name is empty!");
			return;
		}
		
		// The mode is captured before the bean is created below, because after that permissions is
		// no longer null and the failure branch needs the original mode.
		boolean adding = permissions==null;
		if(adding)
		{
			// The duplicate check runs only when adding, so an edit can keep its current name.
			if(UserUtils.checkPermissions(nameText.getText()))
			{
				MessageDialog.openWarning(null, "Warning", "The permissions name is existed!");
				return;
			}
			permissions = new Permissions();
		}
		
		permissions.setPermissionName(nameText.getText());
		permissions.setDescription(descText.getText());
		
		if(!AutomationDBUtil.addPermissions(permissions))
		{
			MessageDialog.openError(null, "Error", "Failed to add permissions information!");
			if(adding)
			{
				// Resetting to null keeps the dialog in add mode, so a retry makes a fresh bean
				// and repeats the duplicate check.
				permissions = null;
			}
			return;
		}
		super.okPressed();
	}
}
