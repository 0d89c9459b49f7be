/*
 * Shows a dialog for managing user accounts: a table of all users beside buttons to add, edit,
 * delete, change a password and reset a password, plus lock and unlock by clicking a row's status
 * cell. The user list comes from the INMRDataBase OSGi service, fetched in getUserList when the
 * dialog is built and again after each change through updateTable. The service reference obtained
 * there is held in a field, used for deletes, and released in close. Add and edit hand off to
 * their own dialogs and only refresh the table on success; delete, reset and lock run their
 * updates here and write audit entries.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;
import com.solrotra.nmr.usermanage.view.tableview.TableViewerContentProvider;
import com.solrotra.nmr.usermanage.view.tableview.TableViewerLabelProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class UseConfigDialog extends Dialog {
	public Logger logger = LoggerFactory.getLogger(UseConfigDialog.class);

	Table table = null;
	private Button addButton = null;
	private Button removeButton = null;
	private Button editButton = null;
	private Button pwdButton = null;
	private Button resetPwdButton = null;

	TableViewer tableViewer = null;

	/**
	 * Starts empty and is returned unchanged by getUserList when the database service cannot be
	 * obtained, so the table then shows no rows instead of failing.
	 */
	private List<User> users = new LinkedList<User>();
	/**
	 * The service reference currently held; getUserList swaps it and close releases it, so at most
	 * one reference from this dialog is held at a time.
	 */
	ServiceReference reference = null;
	INMRDataBase nmrDataBase = null;
	private Button nmrPwdBtn = null;
	/**
	 * Carried between successive AddUserDialog runs: it is passed in and read back after every
	 * open, even a cancelled one.
	 */
	private Date pwdDate = null;

	public UseConfigDialog(Shell parentShell) {
		super(parentShell);
		// Loaded before the dialog area exists so that createDialogArea can hand the list straight
		// to the table viewer.
		users = getUserList();
	}

	/**
	 * Looks up the database service through the bundle context and queries every User row, ordered
	 * by groupId, from the "Global" database. If the reference or the service is missing it
	 * returns the current list unchanged.
	 */
	private List<User> getUserList() {
		BundleContext context = Activator.getContext();
		ServiceReference ref = context.getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			return users;
		}

		INMRDataBase dataBase = (INMRDataBase) context.getService(ref);
		if (dataBase == null) {
			// The reference was not kept, so it is released here rather than in close.
			context.ungetService(ref);
			return users;
		}

		// Releases the earlier reference before keeping the new one, so repeated refreshes do not
		// pile up held references.
		if (reference != null) {
			context.ungetService(reference);
		}
		reference = ref;
		nmrDataBase = dataBase;

		String sql = "SELECT groupId, * FROM User order by groupId";
		return nmrDataBase.selectList(sql, User.class.getName(), "Global");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		parent.getShell().setText(Messages.UseConfigDialog_User_manage);

		// Create the container.
		Composite composite = new Composite(parent, SWT.BORDER);
		// Two columns: the table fills the left one over fifteen rows and the buttons stack one
		// per row in the right one.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));

		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 15);
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);

		// Zero width and not resizable, so it is hidden; the handlers read text 0 of a row as the
		// user id.
		TableColumn userIdColumn = new TableColumn(table, SWT.NONE);
		userIdColumn.setWidth(0);
		userIdColumn.setResizable(false);

		TableColumn realNameColumn = new TableColumn(table, SWT.NONE);
		realNameColumn.setText(Messages.UserView_tableColumn_name);
		realNameColumn.setWidth(80);

		TableColumn loginNameColumn = new TableColumn(table, SWT.NONE);
		loginNameColumn.setText(Messages.UserView_tableColumn_loginName);
		loginNameColumn.setWidth(100);

		TableColumn acountColumn = new TableColumn(table, SWT.NONE);
		acountColumn.setText(Messages.UseConfigDialog_group);
		acountColumn.setWidth(80);

		TableColumn roleColumn = new TableColumn(table, SWT.NONE);
		roleColumn.setText(Messages.UseConfigDialog_role);
		roleColumn.setWidth(80);
		
		TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setText(Messages.UseConfigDialog_status);
		statusColumn.setWidth(80);	
		
		// Also hidden; the delete handler reads text 6 and treats the string "true" as marking the
		// initial user.
		TableColumn initialUserColumn = new TableColumn(table, SWT.NONE);
		initialUserColumn.setWidth(0);
		initialUserColumn.setResizable(false);

		tableViewer.setContentProvider(new TableViewerContentProvider());
		tableViewer.setLabelProvider(new TableViewerLabelProvider());
		tableViewer.setInput(users);

		GridData NewGridData = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		NewGridData.widthHint = 140;
		addButton = new Button(composite, SWT.NONE);
		addButton.setText(Messages.UserView_addButton);
		addButton.setLayoutData(NewGridData);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell shell = Display.getCurrent().getActiveShell();
				// The add dialog does the insert itself; here the result only decides between a
				// warning and a refresh.
				AddUserDialog userDialog = new AddUserDialog(shell,pwdDate); 
				int open = userDialog.open();
				// Read before the cancel check, so a date chosen in a cancelled dialog still
				// carries over to the next add.
				pwdDate = userDialog.getPwdDate();
				if (open != Window.OK) {	// Cancel.
					return;
				}
				
				User user = userDialog.getUser();
				if (user == null) {
					MessageDialog.openWarning(null, "Warning", Messages.UserView_message_empty);	// Add user failed.
				} else {
					updateTable();
					table.layout();
				}
			}
		});

		GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		editGridData.widthHint = 140;
		editButton = new Button(composite, SWT.NONE);
		editButton.setText(Messages.UserView_editButton);
		editButton.setLayoutData(editGridData);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected row is edited when several are selected.
				int sellnices = table.getSelectionIndex();
				if (sellnices == -1) {
					MessageDialog.openInformation(null, "Information", Messages.UseConfigDialog_Please_select_user_item);
					return;
				}

				String id = table.getItem(sellnices).getText(0);
				// Column 3 holds the group name, which is passed to the edit dialog alongside the
				// user fetched by id.
				String groupName = table.getItem(sellnices).getText(3);
				User selectUser = UserUtils.getUserById(id);	// Get selected user.
				
				if (selectUser==null) {
					MessageDialog.openError(null, "Error", Messages.UseConfigDialog_Failed_select_user);	// Select user failed
					return;
				}

				Shell shell = Display.getCurrent().getActiveShell();
				EditUserDialog userDialog = new EditUserDialog(shell, selectUser);		// Initial Edit dialog.
				userDialog.setGroupName(groupName);
				
				int open = userDialog.open();
				if (open != Window.OK) {
					return;
				}
				
				if (userDialog.getUser() == null) {
					MessageDialog.openWarning(null, "Warning", Messages.UserView_message_empty);	// Edit user failed.
				} else {
					updateTable();
					table.layout();
				}
			}
		});

		GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		removeGridData.widthHint = 140;
		removeButton = new Button(composite, SWT.NONE);
		removeButton.setText(Messages.UserView_deleteButton);
		removeButton.setLayoutData(removeGridData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] sellnices = table.getSelectionIndices();
				if (sellnices != null && sellnices.length > 0) {
					// Walk from the highest index so removing a row does not shift the remaining ones.
					Arrays.sort(sellnices);
					for (int k = sellnices.length - 1; k >= 0; k--) {
						int sellnice = sellnices[k];
						String userid = table.getItem(sellnice).getText(0);
						String loginName = table.getItem(sellnice).getText(2);
						String initialUser = table.getItem(sellnice).getText(6);
						// Both the initial user and the account currently logged in are refused;
						// no other checks guard against deleting oneself.
						if(initialUser.equals("true") || loginName.equals(NmrUser.username)){
							MessageDialog.openWarning(null, "Warning", Messages.UserView_CanNot_Del_Curr_User);
						}else{
							User selectUser = UserUtils.getUserById(userid);	// Get selected user.
							if(selectUser!=null){
								// A user flagged dateDirExclusive must have that flag cleared
								// before deletion is offered.
								if(selectUser.dateDirExclusive){ 
							       MessageDialog.openWarning(null, "Warning", Messages.UseConfigDialog_select_dir_exclusively_please_exclusive_first);
							    }else{
							       boolean isDel=MessageDialog.openQuestion(null, "Warning", Messages.UseConfigDialog_will_del_userInfo_sure);
							       if(isDel){
										// Rows in esign and signature are removed by user id
										// before the user row itself is removed by login name;
										// single quotes are doubled so each value stays inside its
										// SQL string literal.
										String esignsql = "delete from esign where userid ='" + userid.replace("'", "''") + "'";
										nmrDataBase.executeSql(esignsql,"Global");				
										String signaturesql = "delete from signature where userid ='" + userid.replace("'", "''") + "'";
										nmrDataBase.executeSql(signaturesql,"Global");										
										String sql = "delete from user where loginname ='" + loginName.replace("'", "''") + "'";
										nmrDataBase.executeSql(sql,"Global");
										// Only the table row is removed here; the users list keeps
										// the entry until the next updateTable.
										table.remove(sellnice);
										AuditsysLog.audit("Remove user: "+ loginName);
									}
							    }
		
							}
						} 
					} // End of "for" loop.
				} else {
					MessageDialog.openInformation(null, "Information", Messages.UseConfigDialog_please_select_user_remove);
					return;
				}
			}
		});
		
		GridData fixPwdGridData = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		fixPwdGridData.widthHint = 140;
		pwdButton = new Button(composite, SWT.NONE);
		pwdButton.setText(Messages.UseConfigDialog_change_pwd);
		pwdButton.setLayoutData(fixPwdGridData);
		pwdButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			
				int sellnices = table.getSelectionIndex();
				if (sellnices == -1) {
					MessageDialog.openInformation(null, "Information", "Please select a user to edit!");
					return;
				}
				
				// Passes the id and login name from the hidden and visible columns; the password
				// dialog does its own saving.
				String userId = table.getItem(sellnices).getText(0);
				String loginName=table.getItem(sellnices).getText(2);
				EditPWDDialog dialog=new EditPWDDialog(null,userId,loginName); 
				dialog.open();				
			}	
		});
		
		GridData resetPwdGridData = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		resetPwdGridData.widthHint = 140;
		resetPwdButton = new Button(composite, SWT.NONE);
		resetPwdButton.setText(Messages.UseConfigDialog_reset_pwd);
		resetPwdButton.setLayoutData(resetPwdGridData);
		resetPwdButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int sellnices = table.getSelectionIndex();
				if (sellnices == -1) {
					MessageDialog.openInformation(null, "Information", "Please select a user to edit!");
					return;
				}
				boolean isReset=MessageDialog.openQuestion(null, "Warning", Messages.UseConfigDialog_reset_pwd_confirm);
				if(isReset){
					String userId = table.getItem(sellnices).getText(0);
					String loginName=table.getItem(sellnices).getText(2);		
					// The new password is the result of UserUtils.getMD5Code on a fixed string,
					// and firstLoginUser is set to true in the same update.
					String md5Pwd = UserUtils.getMD5Code("DEFAULT_PASSWORD_PLACEHOLDER");
					String updateSql="update user set password='"+md5Pwd+"',firstLoginUser=true"+" where id='"+userId.replace("'", "''")+"';";
					// Success or failure is written to the application logger, the UI log and the
					// audit log with matching text.
					if(UserUtils.updateUserInfo(userId, updateSql)){
						logger.info("Password reset for User "+loginName+".");
						UILogs.info("Password reset for User "+loginName+"."); 
						AuditsysLog.audit("Password reset for User "+loginName+".");
					}else{	
						logger.info("Failed to reset User "+loginName+"'s password.");
						UILogs.info("Failed to reset User "+loginName+"'s password.");
						AuditsysLog.audit("Failed to reset User "+loginName+"'s password.");
					}
				}				
			}	
		});
		init();

		return composite;
	}
	
	/**
	 * Re-queries the database and replaces the viewer input, which rebuilds every row from the
	 * fresh list.
	 */
	protected void updateTable() {
		users = getUserList();	// Get new user list.
		tableViewer.setInput(users);
	}
	

	class MyValidator implements IInputValidator {
		 
        @Override
        public String isValid(String newText) {
            Pattern p = Pattern.compile("^[a-zA-Z0-9-]+$"); 
            Matcher m = p.matcher(newText);
  
            if (m.find())
                return null;
  
            return "Please enter letters or numbers!";
        }
    }
	
	/**
	 * Installs the mouse handler that turns a click on a row's status cell into a lock or unlock
	 * request.
	 */
	private void init(){	
		table.addListener(SWT.MouseDown, new Listener() {	// Click the status column to lock/unlock a user.
			int editColumnIndex = -1;

			public void handleEvent(Event e) {
				Point point = new Point(e.x, e.y);
				TableItem item = table.getItem(point);
				if (item == null) {
					return;
				}

				// Starts at 1 to skip the hidden id column; each visible cell's bounds are tested
				// against the click point to find the column that was hit.
				for (int i = 1; i < table.getColumns().length; i++) {
					Rectangle r = item.getBounds(i);
					if (r.contains(point)) {
						editColumnIndex = i;
						String attr = table.getColumn(editColumnIndex).getText();
						User user = (User)item.getData();
						// Matches on the header text, so only clicks in the status column act;
						// clicks elsewhere do nothing.
						if (attr.equals(Messages.UseConfigDialog_status)) {
							boolean isOk = false;
							boolean isLocked = false;
							// The initial user, the logged-in user and the login name "admin"
							// cannot be locked or unlocked.
							if (user.isInitialUser() || user.getLoginName().equals(NmrUser.username) || user.getLoginName().equals("admin")) {
								MessageDialog.openWarning(null, "Warning", Messages.UseConfigDialog_account_cannot_locked);
								return;
							} else if (user.getIsLocked().equals("1")){
								isOk = MessageDialog.openQuestion(null, "Question", Messages.UseConfigDialog_sure_unlock_account);
								isLocked = false;
							} else {
								isOk = MessageDialog.openQuestion(null, "Question", Messages.UseConfigDialog_sure_lock_user);
								isLocked = true;
							}
							
							if (isOk) {
								if (isLocked) {		// lock.
									// Locking changes only the isLocked field, and the row's
									// status cell (column 5) is updated at once with the locked
									// icon and text.
									UserUtils.updateUserInfo(user.getId(), "isLocked", "1");
			    					item.setImage(5, UserUtils.getIconInfo("locked.png"));
			    					item.setText(5, "Locked");
									AuditsysLog.audit("User '"+user.getLoginName()+"' is locked!");
								} else {				// unlock.
									Map<String, String> paramMap = new HashMap<String, String>();
									paramMap.put("isLocked", "0");
									// Unlocking also clears lockstarttime along with setting
									// isLocked to "0".
									paramMap.put("lockstarttime", "");
									UserUtils.updateUserInfoes(user.getId(), paramMap);
				    				item.setImage(5, UserUtils.getIconInfo("activity.png"));
				    				item.setText(5, "Active");
									AuditsysLog.audit("User '"+user.getLoginName()+"' is unlocked!");
								}
								// Reloads all rows, replacing the per-item icon and text just set
								// with whatever the label provider produces from the database.
								updateTable();	// Refresh table.
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(620, 500);

		// Centers the shell on the primary monitor: with monitor bounds 1920x1080 at (0,0) and the
		// 620x500 shell, x = (1920 - 620) / 2 = 650 and y = (1080 - 500) / 2 = 290.
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		newShell.setLocation(x, y);
	}

	/*
	 * Suppresses the default buttons; the OK button is added in initializeBounds.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Returning null means the standard OK and Cancel buttons are never created when the
		// button bar is built.
		return null;
	}
	
	/**
	 * Runs after the contents and button bar exist but before the size is computed, so the single
	 * OK button added here is included in the layout.
	 */
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		// Calls the superclass version directly because the override above returns null.
		super.createButton(comp, IDialogConstants.OK_ID, "OK", false);
		super.initializeBounds();
	}
	
	@Override
	protected int getShellStyle() {
		// Adds SWT.RESIZE to the default style so the dialog can be resized.
		int style = super.getShellStyle();
		style = style | SWT.RESIZE;
		return style;
	}
	
	@Override
	public boolean close() {
		// Releases the service reference kept by getUserList before the dialog closes.
		if (reference != null) {
			Activator.getContext().ungetService(
					reference);
		}
		return super.close();
	}
}
