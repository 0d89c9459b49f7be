/*
 * Lets the user tick which roles are authorized, starting from a comma-separated list of role ids
 * and ending with a map of ticked role names to their ids. The constructor loads every role
 * name-to-id pair from UserUtils and pre-marks those whose id is in the given list.
 * createDialogArea then builds one checkbox per role, checked when its name is already selected,
 * and each checkbox's listener keeps the selection map in step with its state. Callers read the
 * result through getSelectedRoles after the dialog closes.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AuthorizedRolesDialog extends Dialog {
	
	/**
	 * Role name to role id, in the order the checkboxes are laid out; the constructor replaces it
	 * with the map from UserUtils.
	 */
	Map<String, String> roles = new LinkedHashMap<String, String>();
	/**
	 * Ticked roles keyed by name. The checkbox listeners change this same instance, so a map
	 * passed to setSelectedRoles before the dialog opens is the one that gets edited.
	 */
	Map<String, String> selectedRolesMap = new HashMap<String, String>();
	
	protected AuthorizedRolesDialog(Shell parentShell, String selectedRoles) {
		super(parentShell);
		
		// Must run before getSelectedRolesMap, which matches the given ids against these roles.
		roles = UserUtils.getAllRoleName();
		if (selectedRoles != null && !selectedRoles.isEmpty()) {
			selectedRolesMap = getSelectedRolesMap(selectedRoles);
		}
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Authorized roles");
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		// One check button per role, laid out three per row by the grid.
		for (final String roleName : roles.keySet()) {
			final Button roleBtn = new Button(composite, SWT.CHECK);
			roleBtn.setText(roleName);
			if (selectedRolesMap.containsKey(roleName)) {
				roleBtn.setSelection(true);
			} else {
				roleBtn.setSelection(false);
			}
			
			roleBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean selected = roleBtn.getSelection();
					if (selected) {
						// The id is looked up in roles again, so each stored pair matches the
						// loaded role data.
						selectedRolesMap.put(roleName, roles.get(roleName));
					} else {
						selectedRolesMap.remove(roleName);
					}
				}
			});
		}
		
		// The checkbox composite is already a child of parent; the base class adds its own empty
		// area after it, and that area is what gets returned.
		return super.createDialogArea(parent);
	}

	@Override
	protected void okPressed() {
		
		super.okPressed();
	}

	public Map<String, String> getSelectedRoles(){
		return selectedRolesMap;
	}
	
	public void setSelectedRoles(Map<String, String> selectedRoles) {
		this.selectedRolesMap = selectedRoles;
	}

	/**
	 * Adds each role whose id equals one of the comma-separated entries, e.g. "3,7" with roles
	 * {Admin=3, Guest=5} adds only Admin=3. Matching is exact, so " 7" matches nothing. Null or
	 * empty input returns the map unchanged.
	 */
	private Map<String, String> getSelectedRolesMap(String selectedRoles) {
		if (selectedRoles == null || selectedRoles.isEmpty()) {
			return selectedRolesMap;
		}
		
		String[] selectRoleArr = selectedRoles.split(",");
		for (String roleName : roles.keySet()) {
			String roleId = roles.get(roleName);
			for (String selectRoleId : selectRoleArr) {
				if (roleId.equals(selectRoleId)) {
					selectedRolesMap.put(roleName, roleId);
				}
			}
		}
		
		return selectedRolesMap;
	}
	
	
}
