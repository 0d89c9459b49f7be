/*
 * Collects a new role's name, description, default parameters and permissions, then stores them on
 * OK. The parameters button's tooltip is the only place the parameter selection is kept: it is
 * passed to ParameterSelectDialog as the preselection, replaced by that dialog's result and saved
 * as the role's allowEditParams. Checkbox listeners keep selectedPerms in step with the ticked
 * permissions. okPressed validates the name, inserts the role and only then writes its permissions
 * as one comma-joined string.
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

public class AddRoleDialog extends Dialog{
	private Text roleText;
	private Text descText;
	private Button parametersButton;
	private List<String> permList = null;
	
	/**
	 * Holds permission names in the order they were ticked; unticking removes the name again.
	 */
	private List<String> selectedPerms = new ArrayList<String>();
	
	/**
	 * pers must not be null, since createDialogArea builds one checkbox per entry.
	 */
	public AddRoleDialog(Shell parentShell,List<String> pers) {
		super(parentShell);
		permList = pers;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Add Role");
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout(2, true);
	    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    composite.setLayout(layout);
	    composite.setLayoutData(gridData);
	    
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Role Name:");
		
		roleText = new Text(composite, SWT.BORDER);
		GridData gd_nameText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		roleText.setLayoutData(gd_nameText);
		
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText("Role Description:");
		
		descText = new Text(composite, SWT.BORDER);
		GridData descTextFileData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		descText.setLayoutData(descTextFileData);
		
		Label lblParameters = new Label(composite, SWT.NONE);
		lblParameters.setText("Default Parameters:");
		
		parametersButton = new Button(composite, SWT.NONE);
		parametersButton.setText("Change");
		// the tooltip holds the currently selected parameters
		parametersButton.setToolTipText("");
		parametersButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Parameters are reloaded from the database on each click, and the title uses whatever
		// name is typed at that moment. Only OK replaces the tooltip; Cancel keeps the previous
		// selection.
		parametersButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Parameter> parameters = AutomationDBUtil.getAllParameter();
				ParameterSelectDialog dialog = new ParameterSelectDialog(Display.getCurrent().getActiveShell(),parameters,parametersButton.getToolTipText(),"Select Parameters for Role: "+roleText.getText());
				if(dialog.open()==Dialog.OK)
				{
					parametersButton.setToolTipText(dialog.getChecks());
				}
			}
		});
		
		Label perLabel = new Label(composite, SWT.NONE);
		perLabel.setText("Permissions:");
		perLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		// One checkbox per permission, each spanning both grid columns. Every box starts unticked,
		// so selectedPerms starts empty.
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
		
		if(roleText.getText().isEmpty())
		{
			MessageDialog.openWarning(null, "Warning", "The role name is invalid!");
			return;
		}
		
		// Checked before insert so an existing role name is never added twice; the dialog stays
		// open for a new name.
		if(AutomationDBUtil.checkRoleExist(roleText.getText()))
		{
			MessageDialog.openWarning(null, "Warning", "The role name is existed!");
			return;
		}
	
		// Joins the ticked names with commas and no spaces, e.g. ticking "read" then "write" gives
		// "read,write". With nothing ticked the result is "".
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


		Role role = new Role();
		role.setRoleName(roleText.getText());
		role.setRoleDesc(descText.getText());
		// Stored exactly as held in the tooltip; if the Change button was never confirmed this is
		// "".
		role.setAllowEditParams(parametersButton.getToolTipText());
		
		// The role row must exist before its permissions are written, so a failed insert returns
		// here, writes no permissions and leaves the dialog open.
		if(!AutomationDBUtil.addRole(role))
		{
			MessageDialog.openError(null, "Error", "Failed to add role information!");
			return;
		}
		// A one-entry map from the role name to a list holding the single joined string, not one
		// list element per permission.
		AutomationDBUtil.updateRolePermissions(Collections.singletonMap(role.getRoleName(), Collections.singletonList(permissons)));
		
		super.okPressed();
	}
}
