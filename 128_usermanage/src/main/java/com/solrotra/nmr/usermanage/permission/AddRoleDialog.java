/*
 * Collects a new role's name, description and permission selection, stores them through
 * UserUtils.addRole, then writes an audit line. The Edit button opens SelectRolePermisDialog with
 * the current selection and, on OK, replaces the comma-separated allowPermissions string.
 * okPressed validates the name and that string and converts each entry to display text for the
 * audit message. It closes the dialog only when the save succeeds.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddRoleDialog extends Dialog{
	private Text roleText;
	private Text descText;
	
	private List<String> permList = null;
	/**
	 * Comma-separated selection kept between Edit clicks. It starts empty, so OK is refused until
	 * a selection has been confirmed.
	 */
	private String allowPermissions = "";
	
    public AddRoleDialog(Shell parentShell, List<String> pers) {
        super(parentShell);
        permList = pers;
    }
    
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Add Role");
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        composite.setLayout(layout);
        composite.setLayoutData(gridData);
        
        new Label(composite, SWT.NONE).setText("Role Name:");
    	roleText = new Text(composite, SWT.BORDER);
    	roleText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	
    	new Label(composite, SWT.NONE).setText("Role Description:");
    	descText = new Text(composite, SWT.BORDER);
    	descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	
    	Label perLabel = new Label(composite, SWT.NONE);
    	perLabel.setText("Permissions:");
    	perLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	
    	Button permissBtn = new Button(composite, SWT.NONE);
    	permissBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	permissBtn.setText("Edit");
    	permissBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The map is fetched again on every click. A null or empty result aborts before
				// the selection dialog opens and leaves allowPermissions untouched.
				Map<String, String> permisMap = UserUtils.getAllPermissionsMap();
				if(permisMap == null|| permisMap.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", "Failed to get permissions informations!");
					return;
				} 
				
				SelectRolePermisDialog selectDialog = new SelectRolePermisDialog(null, allowPermissions, permisMap, roleText.getText());
		    	// Cancelling the selection dialog keeps the previous allowPermissions value.
		    	if(selectDialog.open() == Dialog.OK) {
		    		allowPermissions = selectDialog.getAllowPermis();
		    	}
			}   		
		});
    	
    	return composite;
    }

    
    protected void okPressed() {
    	// Checks run in order: empty name, a name that checkRole reports as known, then no
    	// permissions chosen. Each failure warns and returns, keeping the dialog open with its
    	// input.
    	if(roleText.getText().isEmpty()) {
    		MessageDialog.openWarning(null, "Warning", "The role name is invalid!");
    		return;
    	} else if (UserUtils.checkRole(roleText.getText())) {
			MessageDialog.openWarning(null, "Warning", "The role name is existed!");
			return;
		} else if (allowPermissions.isEmpty()) {
			MessageDialog.openWarning(null, "Warning", "Please select permissions for role!");
			return;
		} else {
			Map<String, String> allPermisMap = UserUtils.getPermissionsMap();
			// Entries missing from getPermissionsMap are skipped, and a comma goes before every
			// kept entry but the first. For example, "1,3,9" with a map that only maps 1 to A and
			// 3 to C gives "A,C". This text feeds only the audit line.
			List<String> newUserPermisList = Stream.of(allowPermissions.split(",")).collect(Collectors.toList());
			StringBuffer stringBuffer = new StringBuffer();
			for (String permisId : newUserPermisList) {
				if (allPermisMap.containsKey(permisId)) {
					if (stringBuffer.length() > 0) {
						stringBuffer.append(",");
					}
					stringBuffer.append(allPermisMap.get(permisId));
				}
			}
			
	    	Role role = new Role();
	    	role.setRoleName(roleText.getText());
	    	role.setRoleDesc(descText.getText());
	    	// The role stores the raw selection string, not the display text built above.
	    	role.setPermissions(allowPermissions);
	    	role.setGxpRole("0");
	    	
	    	// After the error message, execution stops, so no audit line is written and the
	    	// dialog stays open.
	    	if(!UserUtils.addRole(role)) {
		    	MessageDialog.openError(null, "Error", "Failed to add role information!");
		    	return;
	    	} 
	    	
	    	AuditsysLog.audit("Add role(" + role.getRoleName() + ") permissions! Permissopns:" + stringBuffer.toString());
		}
    	
    	super.okPressed();
	}

}
