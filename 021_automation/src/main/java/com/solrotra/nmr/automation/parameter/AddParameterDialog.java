/*
 * Shows a form with a name field and a description field and, on OK, inserts a new Parameter
 * through AutomationDBUtil.addParameter. The dialog closes only when the insert succeeds. A blank
 * name, a name that already exists or a failed insert shows a warning and keeps the form open so
 * the user can correct it.
 */
package com.solrotra.nmr.automation.parameter;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;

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

public class AddParameterDialog extends Dialog {
	
	private Text parameterText;
	private Text descText;
	
	public AddParameterDialog(Shell parentShell) {
		super(parentShell);
	}


	@Override
	protected Control createContents(Composite parent) {
		
		parent.getShell().setText("Add Parameter");
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Label parLabel = new Label(composite, SWT.NULL);
		parLabel.setText("Parameter Name:");
		parameterText = new Text(composite, SWT.BORDER);
		parameterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label descLabel = new Label(composite, SWT.NULL);
		descLabel.setText("Parameter Description:");
		descText = new Text(composite, SWT.BORDER);
		descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Building the fields first puts them ahead of the OK and Cancel buttons that the
		// inherited createContents adds to the same shell.
		return super.createContents(parent);
	}
	
	@Override
	protected void okPressed() {
		
		// A name made only of spaces counts as blank, so "  " is rejected here before any database
		// call.
		if(parameterText.getText().trim().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", "The parameter name is invalid!");
			return;
		}
		Parameter parameter = new Parameter();
		// The test above runs on the trimmed text; the name and description are stored trimmed.
		parameter.setName(parameterText.getText().trim());
		parameter.setDescription(descText.getText().trim());
		// The result code decides the outcome: -1 means the name is already taken, 0 means the
		// insert failed, and any other value is treated as success.
		int result = AutomationDBUtil.addParameter(parameter);
		if(result == -1) {
			MessageDialog.openWarning(null, "Warning", "The parameter name is existed!");
			return;
		}
		if(result == 0) {
			MessageDialog.openWarning(null, "Warning", "Failed to add parameter");
			return;
		}
		// Only this call sets the OK return code and closes the dialog, so callers see OK from
		// open() only after a successful insert.
		super.okPressed();
	}
	

}
