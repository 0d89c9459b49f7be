/*
 * Collects a permission's name and description in a modal dialog and saves them through UserUtils
 * when OK is pressed. With a null Permissions argument the dialog creates a new record and first
 * checks the name against existing ones. With a non-null one it fills the fields from that object,
 * skips the name check and writes the edits back into the same object before saving.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.database.H2.bean.login.Permissions;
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

public class AddPermissionDialog extends Dialog{
	private Text nameText;
	private Text descText;
	
	private List<String> permList = null;
	private Permissions permissions = null;
	
    public AddPermissionDialog(Shell parentShell, Permissions permissions) {
        super(parentShell);
        this.permissions = permissions;
    }
    
    protected Control createDialogArea(Composite parent) {
        if(permissions == null) {
        	parent.getShell().setText("Add Permissions");
		}else {
			parent.getShell().setText("Edit Permissions");
		}
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        composite.setLayout(layout);
        composite.setLayoutData(gridData);
        
        new Label(composite, SWT.NONE).setText("Name:");
        nameText = new Text(composite, SWT.BORDER);
    	nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    	
    	new Label(composite, SWT.NONE).setText("Description:");
    	descText = new Text(composite, SWT.BORDER);
    	descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    	
    	init();
    	
    	return composite;
	}
    
    /**
     * Runs after both text fields exist. The getter results go straight to SWT setText, which
     * rejects null, so the supplied object's name and description must be non-null.
     */
    private void init() {
		if(permissions != null) {
			nameText.setText(permissions.getPermissionName());
			descText.setText(permissions.getDescription());
		}
	}
    
    /**
     * Each early return keeps the dialog open, and super.okPressed runs only after validation and
     * a successful addPermission. The duplicate-name check runs only in add mode, so an unchanged
     * name passes when editing. The setters run before the save, so a failed save leaves the
     * supplied object already changed.
     */
    protected void okPressed() {
    	if(nameText.getText().isEmpty()) {
    		MessageDialog.openWarning(null, "Warning", "The permissions name is empty!");
    		return;
    	} else if (permissions == null && UserUtils.checkPermissions(nameText.getText())) {
			MessageDialog.openWarning(null, "Warning", "The permissions name is existed!");
			return;
		} else {
			if(permissions == null) {
				permissions = new Permissions();
			}
			
	    	permissions.setPermissionName(nameText.getText());
			permissions.setDescription(descText.getText());
			if(!UserUtils.addPermission(permissions)) {
				MessageDialog.openError(null, "Error", "Failed to add permissions information!");
				return;
			}
		}
    	
    	super.okPressed();
	}

}
