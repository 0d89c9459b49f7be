/*
 * Modal dialog that asks for a subgroup name. It checks the name while the user types and again on
 * OK, and it rejects names already in the configured group list. Callers open it and read
 * getDirName after OK; the name stays null when the dialog is cancelled or closed any other way.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AddDirGroupDialog extends Dialog {
	private Logger logger = LoggerFactory.getLogger(AddDirGroupDialog.class);
	/**
	 * Set only after okPressed passes both the name validation and the duplicate check, so on
	 * cancel it stays null and callers must check for that.
	 */
	public String dirName = null;
	/**
	 * Created in createDialogArea, so okPressed and the modify listener both depend on the dialog
	 * area having been built first.
	 */
	public Text dirText = null;

	public AddDirGroupDialog(Shell parentShell) {
		super(parentShell);	
	}


	@Override
	protected Control createDialogArea(Composite parent) {


		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Add subgroup");
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);


		Label dirLabel = new Label(comp,SWT.NONE);
		dirLabel.setText("Name:");
		
		dirText = new Text(comp,SWT.BORDER);
		dirText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		dirText.setToolTipText("The subgroup folder can't contain characters:\\ / ? : \" * < > | & '");
		
		// The live check only logs a warning. It neither blocks typing nor disables OK, which is
		// why okPressed runs the same validation again.
		dirText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				IStatus status = AutomationUtil.validateName(dirText
							.getText());
				if (!status.isOK()) {
					logger.warn(status.getMessage());
					UILogs.warn(status.getMessage());
					return;
				}
			}
		});
		
		return comp;

	}

	@Override
	protected void okPressed() {

		String name = dirText.getText();
		IStatus status = AutomationUtil.validateName(name);
		if (!status.isOK()) {
			logger.warn(status.getMessage());
			MessageDialog.openWarning(null, "Warn", status.getMessage());
			return;
		}
		
		// The duplicate test uses exact, case-sensitive String.equals against each configured
		// group. A null group list skips the test and accepts the name.
		List<String> groupsInfo = AutomationConfig.GetInstance().getGroupList();
		if(groupsInfo != null){
			for (String groupInfo : groupsInfo) {
				if (groupInfo.equals(name)) {
					MessageDialog.openInformation(null, "Information",
							"The subgroup name of '" + name + "' is exist!");
					return;
				}
			}
		}

		// Copied out before super.okPressed closes the dialog, because after the widgets are
		// disposed the text can no longer be read.
		dirName = dirText.getText();
		super.okPressed();
	}

	public String getDirName() {
		return dirName;
	}
}
