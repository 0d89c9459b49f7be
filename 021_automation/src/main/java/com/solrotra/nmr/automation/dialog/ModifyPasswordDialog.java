/*
 * A modal dialog that lets the locally logged-in user change their password after entering the
 * current one. createDialogArea builds two masked text fields and hooks a mouse-move listener onto
 * the dialog's controls, so pointer movement refreshes the global last-operator-activity time.
 * okPressed runs its checks in a fixed order: both fields non-empty, the user record found by
 * local username, the stored password matching the typed old one, then the database update. Any
 * failed step shows a message and returns, which leaves the dialog open; only after a successful
 * update is the change written to the UI and audit logs and the dialog closed.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ModifyPasswordDialog extends Dialog {
	Logger logger = LoggerFactory.getLogger(ModifyPasswordDialog.class);
	Text oldText = null;
	Text pwdText = null;
	/**
	 * Stays null until okPressed gets past both empty-field checks; it then holds the record
	 * looked up for the local username, or null if the lookup failed.
	 */
	public User loginUser = null;
public ModifyPasswordDialog(Shell parent) {
	super(parent);
}

@Override
protected Control createDialogArea(Composite parent) {
	// The base area from super gets its layout replaced by a two-column grid, so each label sits
	// in column one and its text field in column two.
	Composite comp = (Composite) super.createDialogArea(parent);
	
	GridLayout layout = new GridLayout(2,false);
	layout.marginTop = 5;
	layout.marginLeft = 5;
	layout.marginRight = 5;
	layout.horizontalSpacing = 5;
	layout.verticalSpacing = 5;
	comp.setLayout(layout);
	GridData gdTable = new GridData(GridData.FILL_BOTH);
	comp.setLayoutData(gdTable);
	comp.getShell().setText(Messages.ModifyPasswordDialog_Title_modify_pwd);
	
	SWTUtil.createLabel(comp, Messages.ModifyPasswordDialog_old_pwd, null);
	this.oldText = SWTUtil.createText(comp, SWT.PASSWORD | SWT.BORDER,null,new GridData(GridData.FILL_HORIZONTAL));
	this.oldText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
	this.oldText.setFocus();
	
	SWTUtil.createLabel(comp, Messages.ModifyPasswordDialog_new_pwd, null);
	this.pwdText = SWTUtil.createText(comp, SWT.PASSWORD | SWT.BORDER,null,new GridData(GridData.FILL_HORIZONTAL));
	
	// Any mouse movement over the dialog counts as operator activity
	addMouseListenerToAllChildren(parent,new MouseMoveListener(){

		@Override
		public void mouseMove(MouseEvent e) {
			// Stores wall-clock milliseconds, and each move event overwrites the previous value.
			NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());	
		}
		
	});	
	return comp;
}

@Override
protected void okPressed() {
	// Each early return below skips super.okPressed, so the dialog stays open for the user to
	// correct the input.
	logger.info("Start to modify password of user("+UserManager.getInstance().getLocalUsername()+")");
	if(this.oldText.getText().isEmpty()){
		logger.error("The old password cannot be empty!");
		MessageDialog.openWarning(null, "Warn", Messages.ModifyPasswordDialog_old_pwd_cannot_empty); //$NON-NLS-1$
		return;
	}	
	if(this.pwdText.getText().isEmpty()){
		logger.error("The new password cannot be empty!");
		MessageDialog.openWarning(null, "Warn", Messages.ModifyPasswordDialog_new_pwd_cannot_empty); //$NON-NLS-1$
		return;
	}
	// The user is fetched again on every OK press, so the comparison below always uses the
	// currently stored password.
	this.loginUser = AutomationUtil.getUserByName(UserManager.getInstance().getLocalUsername());
	if(this.loginUser==null){
		logger.error("Failed to get user information!");
		MessageDialog.openError(null, "Error", Messages.ModifyPasswordDialog_Failed_get_user); //$NON-NLS-1$
		return;
	}
	// The comparison is an exact, case-sensitive String.equals against the stored value.
	if(!this.loginUser.getPassword().equals(this.oldText.getText())){
		logger.error("The old password is incorrect!");
		MessageDialog.openWarning(null, "Error", Messages.ModifyPasswordDialog_old_pwd_incorrect); //$NON-NLS-1$
		return;
	}
	// A false result from the update is treated as failure and the dialog stays open.
	if(!AutomationDBUtil.updateUserPWD(UserManager.getInstance().getLocalUsername(), this.pwdText.getText())){
		logger.error("Failed to modify password!");
		MessageDialog.openError(null, "Error", Messages.ModifyPasswordDialog_Failed_modify_pwd); //$NON-NLS-1$
		return;
	}
	logger.info("Change password successfully!");
	UILogs.info(Messages.ModifyPasswordDialog_succeed_modify_pwd);
    // The audit subject joins NmrUser.username and the local username with a slash, e.g. users
    // "op" and "admin" give "op/admin".
    AuditsysLog.audit(Messages.ModifyPasswordDialog_succeed_modify_pwd,NmrUser.username+"/"+UserManager.getInstance().getLocalUsername()); //$NON-NLS-1$
	super.okPressed();
}

/**
 * Depth-first recursion over the tree, run once. The starting composite itself gets no listener,
 * and a disposed child is skipped together with its whole subtree.
 */
private void addMouseListenerToAllChildren(Composite comp,MouseMoveListener mouseMoveListener) {
	for (Control child : comp.getChildren()) {
		
		if(!child.isDisposed()){
		   child.addMouseMoveListener(mouseMoveListener);
		   if (child instanceof Composite) {
			   addMouseListenerToAllChildren((Composite)child,mouseMoveListener);
		   }
		}	
	}
}
}
