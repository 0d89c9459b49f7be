/*
 * Lets the operator build one output-directory pattern for a named user from check boxes (login
 * name, date, slot, subgroup) plus an optional custom folder name, and saves it for that user.
 * createDialogArea builds the widgets into the fields, and okPressed reads them back, so it
 * depends on the dialog area having been created first. On OK the custom name is validated, the
 * pattern is formatted and compared with the user's existing patterns, and only a new pattern is
 * stored through AutomationDBUtil.addDirectory. Mouse movement anywhere in the area updates the
 * global last-operator time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class EditDirectoryDialog extends Dialog {

	Logger logger = LoggerFactory.getLogger(EditDirectoryDialog.class);
	
	Button userNameDir = null;
	Button loginNameDir = null;
	Button dateDir = null;
	Button slotDir = null;
	Button groupFolder = null;
	Text userDefineDir = null;
	/**
	 * Set once by the constructor and used in okPressed to look up the User whose directories are
	 * edited.
	 */
	String currentUsername = null;
	
	public EditDirectoryDialog(Shell parentShell,String username) {
		super(parentShell);
		currentUsername = username;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);
		// Three equal-width columns: each row puts its label in the first column and its control
		// spans the other two.
		GridLayout layout = new GridLayout(3, true);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		
		comp.getShell().setText(Messages.AutomationPrefDialogUserPreference_adddir);
		
		Label loginNameLabel = new Label(comp, SWT.RIGHT);
		loginNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		loginNameLabel.setText("LoginName");
		
		loginNameDir = SWTUtil.createButton(comp, SWT.CHECK, null, new GridData(SWT.FILL, SWT.FILL, true, true,2,1));

		Label customFolderLabel = new Label(comp, SWT.RIGHT);
		customFolderLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		customFolderLabel.setText("Custom Folder");
		
		userDefineDir = SWTUtil.createText(comp, SWT.BORDER, null, new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		// Checks the name on every keystroke but only logs a warning and never blocks typing or
		// clears the text; rejecting a bad name happens in okPressed.
		userDefineDir.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				IStatus status = AutomationUtil.validateName(userDefineDir.getText());
				if(!status.isOK()){
					logger.warn(status.getMessage());
					UILogs.warn(status.getMessage());
					return;
				}
				
			}
		});
		Label dateFolderLabel = new Label(comp, SWT.RIGHT);
		dateFolderLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		dateFolderLabel.setText("Date Folder");
		
		dateDir = SWTUtil.createButton(comp, SWT.CHECK, null, new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		Label slotFolderLabel = new Label(comp, SWT.RIGHT);
		slotFolderLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		slotFolderLabel.setText("Slot Folder");
		
		slotDir = SWTUtil.createButton(comp, SWT.CHECK, null, new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		
		
		Label subgroupFolderLabel = new Label(comp, SWT.RIGHT);
		subgroupFolderLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		subgroupFolderLabel.setText("Subgroup Folder");
		
		groupFolder = SWTUtil.createButton(comp, SWT.CHECK, null, new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		// Checking the subgroup box is undone at once when AutomationConfig has no subgroups, with
		// a null list treated the same as an empty one; unchecking needs no check.
		groupFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(groupFolder.getSelection()){
					List<String> groupList = AutomationConfig.GetInstance().getGroupList();
					if(groupList==null||groupList.isEmpty()){
						groupFolder.setSelection(false);
						MessageDialog.openInformation(null, "Information", "Please add " +"subgroup infomation"+ " in"+" General Options"+" first!");
						return;
					}
				}
			}
			
		});
		// Any mouse movement inside the dialog counts as operator activity
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		return comp;
	}

	@Override
	protected void okPressed() {

		// Trimmed first, so a name of only spaces counts as empty, skips validation and is passed
		// on as an empty custom folder.
		String userDefineDirString = userDefineDir.getText().trim();
		if(!userDefineDirString.isEmpty()){
			IStatus status = AutomationUtil.validateName(userDefineDirString);
			if(!status.isOK()){
				logger.warn(status.getMessage());
				MessageDialog.openWarning(null, "Warn", status.getMessage());
				return;
			}
		}
		boolean useLoginName = loginNameDir.getSelection();
		boolean hasDateDir = dateDir.getSelection();
		boolean hasSlotDir = slotDir.getSelection();
		boolean hasGroupDir = groupFolder.getSelection();
		String userName = currentUsername;
		User user = AutomationUtil.getUserByName(userName);
		// With no matching user, nothing is stored and the dialog stays open, since
		// super.okPressed is not reached.
		if(user==null){
			logger.error("user == null");
			return;
		}
		String root = user.getDataDir();
		// For example, custom folder "run1" with only Date checked passes ("run1", true, false,
		// false, false) for the date, slot, group and login-name flags, along with the user's data
		// root and name.
		String directory = AutomationUtil.getDirectoryFormat(root, userName, userDefineDirString, hasDateDir, hasSlotDir, hasGroupDir, useLoginName);
		List<String> dirList = AutomationUtil.getDirectoryFormatList(user);
		// Backslashes in the built path become forward slashes before the exact-string lookup, so
		// a path built with Windows separators can match a stored entry written with '/'.
		if(dirList.contains((directory.replace("\\", "/")))){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "The directory is already exist! Please edit a different one!");
			return;
		}
		// The database gets the separate parts of the pattern, not the formatted path; only the
		// pattern is stored.
		AutomationDBUtil.addDirectory(user.getId(), userDefineDirString, hasDateDir, hasSlotDir, hasGroupDir, useLoginName);
		
		super.okPressed();
	}
	
	/**
	 * Walks the tree depth-first and adds the same listener to each undisposed descendant of comp,
	 * but not to comp itself. Controls created after this call, such as the button bar JFace adds
	 * after the dialog area, get no listener.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
    	for(Control child : comp.getChildren()) {
    		if(!child.isDisposed()) {
    			child.addMouseMoveListener(mouseMoveListener);
    			if(child instanceof Composite) {
    				addMouseListenerToAllChildren((Composite)child,mouseMoveListener);
    			}
    		}
    	}
    }
}
