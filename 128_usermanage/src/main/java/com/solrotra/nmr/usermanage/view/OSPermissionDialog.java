/*
 * Shows a dialog for choosing an OS account, turning data privacy on or off, and choosing which
 * roles may access the data directory. The roles map links display names to ids. dirAccessRolesId
 * holds the chosen ids joined by commas, and the read-only text shows the matching names. The
 * checkbox and Edit listeners write privacy and role changes into the fields at once, so the
 * getters reflect them even after Cancel. The account is read from the combo only when OK is
 * pressed.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * OS Account Permission setting dialog
 */
public class OSPermissionDialog extends Dialog {
	public Logger log = LoggerFactory.getLogger(OSPermissionDialog.class);
	
	private Combo osAccountComb = null;
	private Button dataDirExclusiveBtn = null;
	private Text dirAccessRolesText = null;
	/**
	 * Comma-separated role ids, matched against the values of the roles map; it must not be null,
	 * because init calls isEmpty on it.
	 */
	String dirAccessRolesId = "";
	/**
	 * Maps role display name to role id; it is read when the checkbox is ticked and when a
	 * non-empty id string is shown.
	 */
	private Map<String, String> roles = null;
	private boolean isDataPrivacy = false;
	private String osAccount = "";
	
	public OSPermissionDialog(Shell parentShell, Map<String, String> roles, String rolesId, boolean dataPrivacy, String OSAccount) {
		super(parentShell);
		this.roles = roles;
		this.dirAccessRolesId = rolesId;
		this.isDataPrivacy = dataPrivacy;
		this.osAccount = OSAccount;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText(Messages.OSPermissionDialog_OS_Permis);
	    // Three equal columns: each row is a label in the first column and controls spanning the
	    // other two.
	    GridLayout layout = new GridLayout(3, true);
	    layout.marginTop = 10;
	    comp.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		comp.setLayoutData(layoutData);
		
		new Label(comp, SWT.NONE).setText("OS Account:");
		osAccountComb = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		osAccountComb.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true, 2, 1));
		
		// Empty label fills the first column, so the checkbox lines up under the combo.
		new Label(comp, SWT.RIGHT);
		dataDirExclusiveBtn = new Button(comp, SWT.CHECK);
		dataDirExclusiveBtn.setText(Messages.OSPermissionDialog_Data_privacy_OS_account);
		dataDirExclusiveBtn.setToolTipText(Messages.OSPermissionDialog_OS_Account_access_data_dir);
		dataDirExclusiveBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1));
		dataDirExclusiveBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				isDataPrivacy = dataDirExclusiveBtn.getSelection();
				if(isDataPrivacy){
					// With roles {"Administrator"→"1", "IT Administrator"→"2"} this gives "1,2";
					// unticking clears every role, including those chosen through Edit.
					dirAccessRolesId = roles.get("Administrator") + "," + roles.get("IT Administrator");
					dirAccessRolesText.setText("Administrator,IT Administrator");
				}else{
					dirAccessRolesId = "";
					dirAccessRolesText.setText("");
				}
			}
        	
        });
		
		new Label(comp, SWT.RIGHT).setText(Messages.OSPermissionDialog_allow_roles);
		dirAccessRolesText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		dirAccessRolesText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		dirAccessRolesText.setToolTipText(Messages.OSPermissionDialog_except_owner_OS_Account_authorized_role_can_access_dir);
		
		Button allowRolesbutton = new Button(comp, SWT.NONE);
		allowRolesbutton.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		allowRolesbutton.setText(Messages.AddUserDialog_Edit); 
		allowRolesbutton.setToolTipText("Except for the owner's OS acount, the authorized roles can also access the directory");
		allowRolesbutton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				AuthorizedRolesDialog rolesDialog = new AuthorizedRolesDialog(null, dirAccessRolesId);
				if (rolesDialog.open() == Window.OK) {
					Map<String, String> selectedRoles = rolesDialog.getSelectedRoles();
					// Cancel or an empty selection keeps the previous ids and text unchanged.
					if(selectedRoles != null && !selectedRoles.isEmpty()) {
						// Names come from the keys and ids from the values of the same map, so
						// both joined strings list roles in the same order.
						String selectedRolesStr = selectedRoles.keySet().stream().map(String::valueOf).collect(Collectors.joining(","));
						dirAccessRolesId = selectedRoles.values().stream().map(String::valueOf).collect(Collectors.joining(","));
						dirAccessRolesText.setText(selectedRolesStr);
					}
				}
			}
        	
        });
		
		// Must run after all widgets are built, since it fills the combo, checkbox and text.
		init();
		return comp;
    }
	
	private void init() {
		List<String> osList = UserUtils.getOSUser();
		if(osList != null && !osList.isEmpty()) {
			osAccountComb.setItems(osList.stream().toArray(size -> new String[size]));
		}else {
			// With no OS users found, the passed-in account is the only item, so the combo is
			// never empty.
			osAccountComb.setItems(new String[] {osAccount});
		}
		// On a read-only combo this selects the matching item; text that matches no item is not
		// shown.
		osAccountComb.setText(osAccount);

		dataDirExclusiveBtn.setSelection(isDataPrivacy);

		if(!dirAccessRolesId.isEmpty()) {
			List<String> accessRoleNameList = new LinkedList<String>();
			for(String roleName: roles.keySet()) {
				// Example: ids "1,4" with roles {Administrator→1, Guest→3} shows only
				// "Administrator"; id 4 stays in dirAccessRolesId but has no displayed name.
				if (Arrays.asList(dirAccessRolesId.split(",")).contains(roles.get(roleName))) {
					accessRoleNameList.add(roleName);
				}
			}
			if(!accessRoleNameList.isEmpty()) {
				dirAccessRolesText.setText(String.join(",", accessRoleNameList));
			}
		}
	}
	
	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the combo; the other results
		// are already held in fields.
		osAccount = osAccountComb.getText();
		super.okPressed();
	}
	
	public String getDirAccessRolesId() {
		return dirAccessRolesId;
	}
	
	public boolean isDataPrivacy() {
		return isDataPrivacy;
	}
	
	public String getOSAccount() {
		return osAccount;
	}
}
