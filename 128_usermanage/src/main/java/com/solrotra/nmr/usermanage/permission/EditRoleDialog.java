/*
 * Edits an existing Role's description and permission selection and saves it with
 * UserUtils.updateRole. When the role is the logged-in user's own, it also refreshes their cached
 * permissions, and it audits every permission added or removed. The constructor snapshots the
 * starting selection into oldPermisList and loads the permission map once. The Edit button passes
 * allowPermissions and that map to SelectRolePermisDialog and takes back the new string, and
 * okPressed compares the final string with the snapshot.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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

public class EditRoleDialog extends Dialog{
	private Text roleText;
	private Text descText;
	
	private Role role = null;
	private String allowPermissions = "";
	
	/**
	 * Permission map shared with the Edit button listener. The constructor replaces this
	 * LinkedHashMap with whatever getAllPermissionsMap returns.
	 */
	private Map<String, String> permisMap = new LinkedHashMap<String, String>();
	List<String> oldPermisList = new ArrayList<String>();
	
    /**
     * The role and its permissions string must be non-null, because split runs here. An empty
     * string splits into a single empty entry, which the audit loops skip.
     */
    public EditRoleDialog(Shell parentShell, Role role) {
        super(parentShell);
        this.role = role;
        this.allowPermissions = role.getPermissions();
        oldPermisList = Stream.of(allowPermissions.split(",")).collect(Collectors.toList());
        permisMap = UserUtils.getAllPermissionsMap();
    }
    
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Edit Role");
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        composite.setLayout(layout);
        composite.setLayoutData(gridData);
        
        new Label(composite, SWT.NONE).setText("Role Name:");
    	// The name is read-only, so okPressed writes back the same name it was given.
    	roleText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
    	roleText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	roleText.setText(role.getRoleName());
    	
    	new Label(composite, SWT.NONE).setText("Role Description:");
    	descText = new Text(composite, SWT.BORDER);
    	descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	descText.setText(role.getRoleDesc());
    	
    	Label perLabel = new Label(composite, SWT.NONE);
    	perLabel.setText("Permissions:");
    	perLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	
    	Button permissBtn = new Button(composite, SWT.NONE);
    	permissBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	permissBtn.setText("Edit");
    	permissBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The map was loaded once in the constructor, so a failed load blocks editing
				// until the dialog is reopened.
				if(permisMap == null || permisMap.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", "Failed to get permissions informations!");
					return;
				} 
				
				SelectRolePermisDialog selectDialog = new SelectRolePermisDialog(null, allowPermissions, permisMap, role.getRoleName());
		    	if(selectDialog.open() == Dialog.OK) {
		    		allowPermissions = selectDialog.getAllowPermis();
		    	}
			}   		
		});
    	
    	return composite;
    }

    
    /**
     * No fields are validated here. The role object is changed in place before updateRole, so a
     * failed update leaves it modified while the dialog stays open.
     */
    protected void okPressed() {
    	role.setRoleName(roleText.getText());
    	role.setRoleDesc(descText.getText());
    	
    	Map<String, String> allPermisMap = UserUtils.getPermissionsMap();
    	// This id list drives both the cache refresh and the audit comparison below.
    	List<String> newUserPermisList = Stream.of(allowPermissions.split(",")).collect(Collectors.toList());
		StringBuffer stringBuffer = new StringBuffer();
		int  index = 0;
		for (String permisId : newUserPermisList) {
			if (allPermisMap.containsKey(permisId)) {
				if (index == newUserPermisList.size() -1) {
					stringBuffer.append(allPermisMap.get(permisId));
				} else {
					stringBuffer.append(allPermisMap.get(permisId) + ",");
				}
				index++;
			}
		}
		
    	role.setPermissions(allowPermissions);
    	role.setGxpRole("0");
    	
    	if(!UserUtils.updateRole(role)) {
	    	MessageDialog.openError(null, "Error", "Failed to add role information!");
	    	return;
    	} else {
    		// Refresh the cached permissions when the logged-in user's own role was edited
    		if(NmrUser.role.equals(role.getId())) {
    			Map<String, List<String>> userPermis = NmrUser.rolePermissions;
        		// Only a role name already present in rolePermissions is replaced; no new key is
        		// added. The stored list holds the raw entries of allowPermissions.
        		if(userPermis.containsKey(role.getRoleName())) {
        			userPermis.put(role.getRoleName(), newUserPermisList);
        			NmrUser.rolePermissions = userPermis;
        		}
        	}
    	}

    	// Audits the id difference. For example, old "1,2" and new "2,3" log one add for 3 and one
    	// remove for 1. This runs only after updateRole succeeds.
    	for (String permisId : newUserPermisList) {
			if (!permisId.isEmpty() && !oldPermisList.contains(permisId)) {
				AuditsysLog.audit("Add '" + allPermisMap.get(permisId) +"' permissions for role '" + roleText.getText() +"'"); 
			}
		}
    	
    	for (String permisId : oldPermisList) {
			if (!permisId.isEmpty() && !newUserPermisList.contains(permisId)) {
				AuditsysLog.audit("Remove '" + allPermisMap.get(permisId) +"' permissions for role '" + roleText.getText() +"'");
			}
		}
    	
    	super.okPressed();
	}
}
