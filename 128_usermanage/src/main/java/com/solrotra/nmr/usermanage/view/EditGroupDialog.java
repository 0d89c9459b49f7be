/*
 * Edits a user group's description and writes the name and description back to the usergroup
 * table. Call setUserGroup before the dialog opens, because createDialogArea fills both fields
 * from that group. The name field is read-only and is disabled for the group named "Default". On
 * OK, buttonPressed checks that the name is not empty, gets the INMRDataBase OSGi service, runs an
 * UPDATE keyed by the group's id and releases the service. Every mouse move over the dialog
 * refreshes the global last-operation time.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class EditGroupDialog extends Dialog {

	private Logger logger = LoggerFactory.getLogger(EditGroupDialog.class);
	
	private Text nameText = null;
	/**
	 * Starts as a new empty UserGroup until setUserGroup replaces it. createDialogArea calls
	 * equals on its group name, so that name must not be null when the dialog opens.
	 */
	public UserGroup userGroup = new UserGroup();
	public Text descText = null;

	protected EditGroupDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Group Information");

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Group Name:");
		label.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		// Read-only, so the name written back on OK is the one loaded from userGroup.
		nameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		String groupName = userGroup.getGroupName();
		nameText.setText(groupName);
		if (groupName.equals("Default")) {
			nameText.setEnabled(false);
		}
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// Runs on every insertion. matches() requires the whole inserted text to be exactly one
		// character of the class, so only such a single character is refused; any other text is
		// let through.
		nameText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {

				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher matcher = p.matcher(e.text);

				if (matcher.matches()) {
					e.doit = false;
				} else
					e.doit = true;
			}
		});

		Label desLabel = new Label(composite, SWT.NONE);
		desLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		desLabel.setText("Description:");
		descText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		// Takes the three remaining columns and six rows, so the description box fills the area
		// beside and below the labels.
		descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 6));
		descText.setText(userGroup.getDescription());
		
		//增加鼠标移动事件，用来在鼠标操作时更新软件上次操作时间，以便判断软件是否需要锁定
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance()
						.setLastSoftwareOperatorTime(System.currentTimeMillis());
			} 
		});
		

		// The mouse listener is added after all widgets exist, because
		// addMouseListenerToAllChildren only walks the children present when it is called.
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// Only OK runs the check and the update; Cancel and other buttons go straight to the base
		// handler.
		if (buttonId == IDialogConstants.OK_ID) {
			String groupName = nameText.getText();
			String description = descText.getText();

			// Returning here skips super.buttonPressed, so the dialog stays open and the user can
			// correct the input.
			if (groupName.isEmpty()) {
				MessageDialog.openWarning(null, "Warning", "Group name cannot be empty!");
				return;
			}

			// The service is fetched on each press, and every path that has obtained it calls
			// ungetService before returning.
			ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}
			INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
			if (nmrDataBase == null) {
				logger.error("nmrDataBase == null");
				Activator.getContext().ungetService(ref);
				return;
			}
			// Single quotes in the name and description are doubled so they stay inside the SQL
			// string literals, e.g. O'Neil becomes O''Neil. The id is inserted as it is.
			String groupSql = "update usergroup set groupName = '" + groupName.replace("'", "''") + "', description='"
					+ description.replace("'", "''") + "' where id='" + userGroup.getId() + "'";
			boolean isOk = nmrDataBase.executeSql(groupSql, "Global");
			// The service is released before the result is checked, so neither branch keeps it
			// held.
			Activator.getContext().ungetService(ref);
			if (!isOk) {
				logger.error("Failed to modify user group: " + groupName);
				MessageDialog.openError(null, "Error", "Failed to modify user group: " + groupName);
				return;
			}
			
			// Audit and info entries are written only after a successful update; control then
			// falls through so that OK closes the dialog.
			AuditsysLog.audit("User group '"+groupName+"' updated successfully.");
			logger.info("User group '"+groupName+"' updated successfully.");
			
		}

		super.buttonPressed(buttonId);
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
	
	/**
	 * 递归给组件和其子组件添加鼠标移动监听事件
	 * @param comp
	 * @param mouseMoveListener
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		
		// Walks the widget tree depth-first and gives every non-disposed control the same listener
		// instance. A disposed child is skipped together with its whole subtree.
		for(Control child : comp.getChildren()){
			if(!child.isDisposed()){
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite){
					addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
				}
			}
		}
		
	}
}
