/*
 * Shows the same name and description form as the add dialog, filled in from the Parameter handed
 * in. On OK it writes the trimmed values back through AutomationDBUtil.updateParameter. The update
 * targets the record with the original id, so a rename keeps the same record. A blank name or a
 * failed update shows a warning and keeps the dialog open.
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

public class EditParameterDialog extends Dialog {
	
	private Text parameterText;
	private Text descText;
	
	private Parameter parameter;
	
	/**
	 * The given parameter is only read: its name and description fill the fields and its id keys
	 * the update, so it must carry all three. SWT's Text.setText rejects a null string.
	 */
	public EditParameterDialog(Shell parentShell, Parameter parameter) {
		super(parentShell);
		this.parameter = parameter;
	}


	@Override
	protected Control createContents(Composite parent) {
		
		parent.getShell().setText("Edit Parameter");
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Label parLabel = new Label(composite, SWT.NULL);
		parLabel.setText("Parameter Name:");
		parameterText = new Text(composite, SWT.BORDER);
		parameterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		parameterText.setText(this.parameter.getName());
		
		Label descLabel = new Label(composite, SWT.NULL);
		descLabel.setText("Parameter Description:");
		descText = new Text(composite, SWT.BORDER);
		descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		descText.setText(this.parameter.getDescription());
		
		return super.createContents(parent);
	}
	
	@Override
	protected void okPressed() {
		
		if(parameterText.getText().trim().isEmpty()) {
			MessageDialog.openWarning(null, "Warning", "The parameter name is invalid!");
			return;
		}
		// A fresh Parameter is sent instead of the one passed in, so the caller's object keeps its
		// old name and description whatever the outcome.
		Parameter param = new Parameter();
		param.setName(parameterText.getText().trim());
		param.setDescription(descText.getText().trim());
		param.setId(parameter.getId());
		
		boolean result = AutomationDBUtil.updateParameter(param);
		if(!result) {
			MessageDialog.openWarning(null, "Warning", "Failed to updata parameter!");
			return;
		}
		// Reached only when updateParameter returns true, so callers such as the manager dialog
		// reload their table only after a stored change.
		super.okPressed();
	}
	

}
