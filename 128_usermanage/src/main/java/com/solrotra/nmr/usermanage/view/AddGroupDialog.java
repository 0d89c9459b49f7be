/*
 * Dialog that asks for a new user group's name and description and, on OK, inserts the group as a
 * row through the database service found in the bundle context. createDialogArea builds the inputs
 * and hooks activity tracking. buttonPressed then checks that the name is not empty and not
 * already taken, writes the row, and lets the dialog close only when the insert succeeds. The two
 * Text fields carry the input from the first method to the second.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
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

public class AddGroupDialog extends Dialog {

	private Logger logger = LoggerFactory.getLogger(AddGroupDialog.class);
	private Text nameText;
	
	public UserGroup userGroup = new UserGroup();
	private Text descText = null;
	protected AddGroupDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.getShell().setText("Add Group");
		Composite composite = new Composite(parent, SWT.NONE);
		// Four equal-width columns, where each label takes one column and its input the other
		// three.
		GridLayout layout =new GridLayout(4,true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Group Name:");
		label.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// Runs for each typed or pasted chunk of text. If any character of the chunk is in the
		// set, the whole insertion is rejected, so pasting "ab#c" adds nothing at all.
		nameText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher matcher = p.matcher(e.text);
				if (matcher.find()) {
					e.doit = false;// 不允许输入特殊字符
				} else {
					e.doit = true;
				}
			}
		});
		
		Label desLabel = new Label(composite, SWT.NONE);
		desLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		desLabel.setText("Description:");
		descText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		// Spans three columns and six rows, which gives the description the larger multi-line
		// area.
		descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 6));
		
		// Only controls that exist at this point get the listener. JFace creates the OK and Cancel
		// buttons after this method returns, so moving the mouse over them does not record the
		// operator time.
		addMouseListenerToAllChildren(parent,new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		return composite;

	}


	
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == AddGroupDialog.OK) {
			
			String groupName = nameText.getText();
			String descp = descText.getText();
			// Only the empty string is refused here. A name made only of spaces passes this check.
			if (groupName.isEmpty()) {
				MessageDialog.openWarning(null, "Warning", "Group name cannot be empty!");
				return;
			}
			if(UserUtils.checkGroupExist(groupName)) {
				MessageDialog.openInformation(null, "Information", "Group name is existed!");
				return;
			}
			
			// When the service is missing, the handler ends without showing a message and the
			// dialog stays open.
			ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
			if (ref == null) {
				return;
			}
			INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
			if (nmrDataBase == null) {
				Activator.getContext().ungetService(ref);
				ref = null;
				return;
			}
			// A 36-character random UUID with its four hyphens removed gives a 32-character hex
			// id.
			String id =UUID.randomUUID().toString().replaceAll("-", "");
			// quotes are doubled so the values stay inside their SQL string literals
			String groupSql = "insert into usergroup (id, groupname, description) values ('"+id+"', '"+groupName.replace("'", "''")+"', '"+descp.replace("'", "''")+"');";
			boolean  isOk = nmrDataBase.executeSql(groupSql, "Global");
			// The service is released right after the single statement, whether it succeeded or
			// not, which balances the getService call above.
			Activator.getContext().ungetService(ref);
			// Returning before super.buttonPressed keeps the dialog open so the user can try
			// again. On success the call falls through, and JFace closes the dialog with the OK
			// code.
			if (!isOk) {
				logger.error("Failed to create user group: " + groupName);
				MessageDialog.openError(null, "Error", "Failed to create user group: " + groupName);
				return;
			} else {
				String tip = "User group '" + groupName + "' created successfully.";
				AuditsysLog.audit(tip);
				logger.info(tip);
				UILogs.info(tip);
			}
		}	
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Walks the widget tree depth first, adding the same listener to each live control and
	 * recursing into nested composites. The composite passed in does not get the listener itself.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
	    for (Control child : comp.getChildren()) {
	        if (!child.isDisposed()) {
	            child.addMouseMoveListener(mouseMoveListener);
	            if (child instanceof Composite) {
	                addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
	            }
	        }
	    }
	}
}
