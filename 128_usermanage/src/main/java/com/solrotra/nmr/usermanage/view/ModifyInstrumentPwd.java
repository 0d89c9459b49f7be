/*
 * Lets the user set a new instrument password, typed twice, and writes it to the nmrpwd table
 * through the INMRDataBase OSGi service. okPressed rejects an empty or mismatched entry with a
 * warning, then acquires the service, runs one UPDATE against the "Global" database and releases
 * the service. Success is logged, shown in the UI log and audited before the dialog closes; a
 * failed update is recorded the same way but leaves the dialog open.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;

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
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ModifyInstrumentPwd extends Dialog {

	public Logger log = LoggerFactory.getLogger(ModifyInstrumentPwd.class);

	// 密码
	private Text pwdText = null;
	private Text confirmPwdText = null;

	public ModifyInstrumentPwd(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Change Instrument Password");

		// Two equal-width columns pair each label with its password field.
		GridLayout layout = new GridLayout(2, true);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);

		Label pwdLabel = new Label(comp, SWT.NONE);
		pwdLabel.setText("Instrument Password:");

		pwdText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		pwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label confirmLabel = new Label(comp, SWT.NONE);
		confirmLabel.setText("Confirm Password:");

		confirmPwdText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		confirmPwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return comp;
	}

	@Override
	protected void okPressed() {
		String newpwd = pwdText.getText();
		String confirmpwd = confirmPwdText.getText();
		// Validation runs before the service lookup, so rejected input never reaches the database.
		if (newpwd.isEmpty()) {
			MessageDialog.openWarning(null, "Warning", "Password cannot be empty.");
			return;
		}
		// The comparison is exact, so a trailing space in only one field counts as a mismatch.
		if (!newpwd.equals(confirmpwd)) {
			MessageDialog.openWarning(null, "Warning", "The passwords do not match.");
			return;
		}
		ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			log.error("dataBase interfice Error !!!");
			return;
		}
		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
		// When getService yields null the reference is still released before returning, as it is
		// after the update.
		if (nmrDataBase == null) {
			log.error("dataBase interfice Error !!!");
			Activator.getContext().ungetService(ref);
			return;
		}
		// 转义单引号，避免拼接SQL出错
		String escapedPwd = newpwd.replace("'", "''");
		// The UPDATE has no WHERE clause, so it sets nmrpwd in every row of the table; the input
		// ab'c appears in the statement as ab''c.
		boolean result = nmrDataBase.executeSql("update nmrpwd set nmrpwd='" + escapedPwd + "';", "Global");
		Activator.getContext().ungetService(ref);
		
		if (result) {
			log.info("Instrument password changed successfully.");
			UILogs.info("Instrument password changed successfully.");
			AuditsysLog.audit("Instrument password changed successfully.");
			super.okPressed();
		} else {
			log.info("Failed to update instrument password.");
			UILogs.info("Failed to update instrument password.");
			AuditsysLog.audit("Failed to update instrument password.");
		}
	}

}
