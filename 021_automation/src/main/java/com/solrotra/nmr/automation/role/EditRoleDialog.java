/*
 * Edits an existing role whose name cannot change, then writes the description, default parameters
 * and permissions back on OK. setRole and setPermList must both be called before open, because
 * createDialogArea reads the role's values and iterates the permission list. As in the add dialog,
 * the parameters button's tooltip carries the parameter selection to and from
 * ParameterSelectDialog. okPressed updates the Role object in place, saves it with updateRoleInfo
 * and then stores the ticked permissions under the role name.
 */
package com.solrotra.nmr.automation.role;

import com.solrotra.nmr.automation.parameter.ParameterSelectDialog;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;
import com.solrotra.nmr.database.H2.bean.automation.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditRoleDialog extends Dialog {
	private Text roleText;
	private Text descText;
	private Button parametersButton;

	private List<String> permList = null;
	
	/**
	 * Supplied by setRole; read while widgets are built and changed in place by okPressed.
	 */
	private Role role = null;
	/**
	 * Starts empty and the checkboxes start unticked, so the permissions written on OK are only
	 * those ticked during this session.
	 */
	private List<String> selectedPerms = new ArrayList<String>();

	public EditRoleDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Edit Role");
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Role Name:");

		roleText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		GridData gd_nameText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		roleText.setLayoutData(gd_nameText);
		// Throws if setRole was not called before open.
		roleText.setText(role.getRoleName());
		
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText("Role Description:");

		descText = new Text(composite, SWT.BORDER);
		GridData descTextFileData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		descText.setLayoutData(descTextFileData);
		// A null description is shown as an empty field.
		descText.setText(role.getRoleDesc() == null ? "" : role.getRoleDesc());
		

		Label lblParameters = new Label(composite, SWT.NONE);
		lblParameters.setText("Default Parameters:");

		parametersButton = new Button(composite, SWT.NONE);
		parametersButton.setText("Change");
		// Seeds the tooltip with the stored selection so ParameterSelectDialog opens with it
		// preselected, and OK without clicking Change saves it unchanged.
		parametersButton.setToolTipText(role.getAllowEditParams());
		parametersButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		parametersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Parameter> parameters = AutomationDBUtil.getAllParameter();
				ParameterSelectDialog dialog = new ParameterSelectDialog(Display.getCurrent().getActiveShell(),
						parameters, parametersButton.getToolTipText(), "Select Parameters for Role: "+role.getRoleName());
				if (dialog.open() == Dialog.OK) {
					parametersButton.setToolTipText(dialog.getChecks());
				}
			}
		});

		Label perLabel = new Label(composite, SWT.NONE);
		perLabel.setText("Permissions:");
		perLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Throws if setPermList was not called before open.
		for(String perm : permList)
		{
			Button perBtn = new Button(composite, SWT.CHECK);
			perBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			perBtn.setText(perm);
			perBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(perBtn.getSelection())
					{
						selectedPerms.add(perBtn.getText());
					}
					else
					{
						selectedPerms.remove(perBtn.getText());
					}
				}
			});

		}
		
		return composite;
	}

	@Override
	protected void okPressed() {
		// Same joining as in the add dialog: ticked "read" then "write" gives "read,write", and
		// nothing ticked gives "".
		String permissons = "";
		if(selectedPerms!=null&&!selectedPerms.isEmpty())
		{
			int index = 0;
			for (String permission : selectedPerms) {
				if(index==0)
				{
					permissons += permission;
				}
				else
				{
					permissons += ","+permission;
				}
				index++;
			}
		}

		// The edits are written into the same Role instance given to setRole and stored, with the
		// checked permissions, under its name. The name field is read-only, so the name is unchanged.
		role.setRoleName(roleText.getText());
		role.setRoleDesc(descText.getText());
		role.setAllowEditParams(parametersButton.getToolTipText());
		// The Role object has already been changed by this point, so the caller's instance holds
		// the edits even when the update fails and the dialog stays open.
		if(!AutomationDBUtil.updateRoleInfo(role))
		{
			MessageDialog.openError(null, "Error", "Failed to update role information!");
			return;
		}
		// Runs only after the role row was updated, keyed by the unchanged role name.
		AutomationDBUtil.updateRolePermissions(Collections.singletonMap(role.getRoleName(), Collections.singletonList(permissons)));

		super.okPressed();
	}

	/**
	 * Must be called before open.
	 */
	public void setPermList(List<String> permList) {
		this.permList = permList;
	}

	/**
	 * Must be called before open; this instance is changed directly by okPressed.
	 */
	public void setRole(Role role) {
		this.role = role;
	}
}
