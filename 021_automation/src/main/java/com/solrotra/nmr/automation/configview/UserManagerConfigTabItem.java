/*
 * Builds a configuration tab that lists automation users and lets the operator search, add, edit,
 * export, import, delete, lock and unlock them. The constructor loads the user list from
 * AutomationDBUtil into the users field, and the table starts with that list as its input. Each
 * change reloads the list through updateTable. Search results replace only the table input, and
 * Reset shows the cached list again. Edit, delete and lock toggling identify users from table
 * cells, mostly the zero-width id column, and re-read or update them through AutomationDBUtil.
 * Mouse movement over the tab folder's controls records the operator's last activity time in
 * NmrGlobal.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.view.tableview.AutomationTableViewerProvider;
import com.solrotra.nmr.automation.view.tableview.UserTableViewerLabelProvider;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;

public class UserManagerConfigTabItem extends ConfigTabItem
{
	Logger logger = LoggerFactory.getLogger(UserManagerConfigTabItem.class);
	Logger autoLog = LoggerFactory.getLogger("automation");
	private Button addButton = null;
	private Button removeButton = null;
	@SuppressWarnings("unused")
	private Button editButton = null;
	private Table userTable = null;
	private TableViewer tableViewer;
	/**
	 * Holds the result of the last full load. getUserList replaces this reference rather than
	 * filling the list, so the table only shows new data after setInput is called with the new
	 * list, as updateTable does.
	 */
	private List<User> users = new LinkedList<User>();
	/**
	 * Password date carried from one add dialog to the next. It starts null, is passed into each
	 * new UserManagerDialog, and is replaced with the dialog's value only when that dialog closes
	 * with OK.
	 */
	private Date pwdDate = null;
	private Button importButton = null;
	private Button exportButton = null;
	/**
	 * Labels of the preference tree nodes leading to this tab. getConfigTreePath returns this same
	 * instance, not a copy.
	 */
	public static final List<String> configTreePath;
	
	static 
	{
		configTreePath = new ArrayList<String>(Arrays.asList(Messages.AutomationPrefDialogMenu_usersettings, Messages.AutomationPrefDialogMenu_usermanager));
	}
	
	public static List<String> getConfigTreePath() 
	{
	    return configTreePath;
	}
	
	/**
	 * The order of these two calls matters: the table's initial input is the users field. If the
	 * list were loaded after the UI was built, the table would keep the empty LinkedList it was
	 * first given.
	 */
	public UserManagerConfigTabItem(CTabFolder parent, int style) 
	{
		super(parent, style);
		getUserList();
		createUserManagerConfigTabItem(parent);
	}
	
	/**
	 * Replaces the cached list with a fresh database read. The table is left alone; callers that
	 * need the new data on screen must set it as input, as updateTable does.
	 */
	private void getUserList()
	{
		users = AutomationDBUtil.getUserList();
	}
	
	private void createUserManagerConfigTabItem(CTabFolder folder)
	{
		// Uses a two-column grid: the table fills the first column and the buttons stack in the
		// second.
		Composite comp = new Composite(folder, SWT.NONE);
	    GridLayout gridLayout = new GridLayout(2,false);
	    gridLayout.marginHeight = 15;
	    gridLayout.marginWidth = 10;
	    gridLayout.horizontalSpacing = 10;
	    gridLayout.verticalSpacing = 10;
	    comp.setLayout(gridLayout);
	    
	    //search group
	    Group searchGroup = new Group(comp, SWT.NONE);
	    GridData searchData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	    searchGroup.setLayoutData(searchData);
	    // Six columns hold one row: group label, group combo, name label, name combo, Search and
	    // Reset.
	    GridLayout searchLayout = new GridLayout(6, false);
	    searchLayout.marginHeight = 5;
	    searchLayout.marginWidth = 5;
	    searchLayout.horizontalSpacing = 5;
	    searchLayout.verticalSpacing = 5;
	    searchGroup.setLayout(searchLayout);
	    
	    SWTUtil.createLabel(searchGroup, Messages.UserPreferenceConfigTabItem_Name_group, new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
	    // Both combos are filled once here; updateTable does not refresh their items after users
	    // are added, imported or deleted.
	    String[] groups = AutomationDBUtil.getUserGroups();
	    final Combo groupCom = SWTUtil.createCombo(searchGroup, SWT.DROP_DOWN, groups, new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
	 
	    SWTUtil.createLabel(searchGroup, Messages.AutomationPrefDialogUserManager_name, new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
	    List<String> allUsers = AutomationDBUtil.getAllUserName();
	    final Combo nameComb = SWTUtil.createCombo(searchGroup, SWT.DROP_DOWN, allUsers.toArray(new String[0]), new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
	    
	    Button searchBtn = SWTUtil.creatButton(searchGroup, Messages.UserManagerConfigTabItem_Search, new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
	    searchBtn.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		String searchName = nameComb.getText();
	    		String groupName = groupCom.getText();
	    		// The search result becomes the table input only. The users field keeps the full
	    		// list, so Reset and updateTable can bring it back.
	    		List<User> userList = AutomationDBUtil.searchUser(searchName, groupName);
	    		tableViewer.setInput(userList);
	    		userTable.layout();
	    	}
	    });
	    
	    Button resetBtn = SWTUtil.creatButton(searchGroup, Messages.UserManagerConfigTabItem_Reset, new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
	    resetBtn.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		// Clears both filters and shows the cached list again without reading the
	    		// database.
	    		groupCom.setText("");
	    		nameComb.setText("");
	    		tableViewer.setInput(users);
	    		userTable.layout();
	    	}
	    });
	    
	    // Fills the second grid cell beside the search group, so the table begins in the first
	    // column of the next row.
	    new Label(comp, SWT.NONE);
	    
	    // The vertical span of 30 rows lets the table run alongside the add, edit, export, import
	    // and delete buttons, which each take one row of the second column.
	    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 30);
	    
	    tableViewer = new TableViewer(comp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
	    
	    userTable = tableViewer.getTable();
	    userTable.setHeaderVisible(true);
	    userTable.setLinesVisible(true);
	    userTable.setLayoutData(gridData);
	    
	    //Creates Column
	    TableColumn idColumn = new TableColumn(userTable, SWT.NONE);
	    // Zero width and not resizable, so column 0 stays out of view. Edit and delete read this
	    // cell with getText(0) as the user id.
	    idColumn.setText(Messages.AutomationPrefDialogUserManager_name);
	    idColumn.setResizable(false);
	    idColumn.setWidth(0);
	    
	    TableColumn realNameColumn = new TableColumn(userTable, SWT.NONE);
	    realNameColumn.setText(Messages.UserManagerConfigTabItem_Real_Name);
	    realNameColumn.setWidth(100);
	    
	    TableColumn loginNameColumn = new TableColumn(userTable, SWT.NONE);
	    loginNameColumn.setText(Messages.AutomationPrefDialogUserManager_name);
	    loginNameColumn.setWidth(90);
	    
	    TableColumn roleColumn = new TableColumn(userTable, SWT.NONE);
	    roleColumn.setText(Messages.AutomationPrefDialogUserManager_role);
	    roleColumn.setWidth(70);
	    
	    TableColumn groupColumn = new TableColumn(userTable, SWT.NONE);
	    groupColumn.setText(Messages.AutomationPrefDialogUserManager_group);
	    groupColumn.setWidth(70);
	
	    final GridData addGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	    addGridData.widthHint = 80;
	    
	    TableColumn phoneColumn = new TableColumn(userTable, SWT.NONE);
	    phoneColumn.setText(Messages.UserManagerConfigTabItem_Phone);
	    phoneColumn.setWidth(100);
	    
	    // Status is column index 6 (id 0, real name 1, login name 2, role 3, group 4, phone 5).
	    // init writes the lock icon and text to that index.
	    TableColumn statusColumn = new TableColumn(userTable, SWT.NONE);
	    statusColumn.setText(Messages.UserManagerConfigTabItem_status);
	    statusColumn.setWidth(80);
	   
	    tableViewer.setLabelProvider(new UserTableViewerLabelProvider());
	    tableViewer.setContentProvider(new AutomationTableViewerProvider());
	    tableViewer.setInput(users);
	    
	    addButton = new Button( comp, SWT.NONE );
	    addButton.setText(Messages.AutomationPrefDialogUserManager_adduser);
	    addButton.setLayoutData(addGridData);
	    addButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		Shell shell = Display.getCurrent().getActiveShell();
	    		// The dialog receives the password date kept from the last confirmed add, or null
	    		// on the first add.
	    		UserManagerDialog userDialog = new UserManagerDialog(shell, pwdDate);
	    		int open = userDialog.open();
	    		// Cancel leaves pwdDate and the table unchanged.
	    		if (open == Window.OK)
	    		{
	    			pwdDate = userDialog.getPwdDate();
	    			updateTable();
	    		}
	    	}
	    });
	
	    final GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	    editGridData.widthHint = 100;
	    editButton = new Button( comp, SWT.NONE );
	    editButton.setText(Messages.AutomationPrefDialogUserManager_edituser);
	    editButton.setLayoutData(editGridData);
	    editButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		// With several rows selected, only the row that getSelectionIndex reports is
	    		// edited.
	    		int selCount = userTable.getSelectionCount();
	    		if (selCount == 0)
	    		{
	    			MessageDialog.openWarning(null,
							  				  IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
							  				  IAutomationConstants.DIALOG_WARNING_MESSAGE_SELECT_A_USER_TO_EDIT);
					return;
	    		}
	    		
	    		int selIndex = userTable.getSelectionIndex();
	    		TableItem tableItem = userTable.getItem(selIndex);
	    		String userId = tableItem.getText(0);
	    		String groupName = tableItem.getText(4);
	    		// Re-reads the user by the id in column 0, so the dialog works on stored data
	    		// rather than on the table row. A null result shows the invalid-user warning and
	    		// opens no dialog.
	    		User user = AutomationDBUtil.getUserById(userId);
	    		if (user == null)
	    		{
	    			MessageDialog.openWarning(null,
		    		IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
		    		IAutomationConstants.DIALOG_WARNING_MESSAGE_USER_INFO_INVALID);
	    			return;
	    		}
	    		// The group shown in column 4 replaces the fetched user's group name when the two
	    		// differ, so the dialog opens with the group the table displays.
	    		if (!user.getGroupName().equals(groupName))
	    		{
	    			user.setGroupName(groupName);
	    		}
	    		
	    		Shell shell = Display.getCurrent().getActiveShell();
	    		UserEditDialog userDialog = new UserEditDialog(shell, user);
	    		int open = userDialog.open();
	    		
	    		if (open == Window.OK)
	    		{
	    			updateTable();
	    		}
	    	}
	    });
	    
	    final GridData exportGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	    exportGridData.widthHint = 100;
	    exportButton = new Button(comp, SWT.NONE);
	    exportButton.setText(Messages.UserManagerConfigTabItem_export);
	    exportButton.setLayoutData(exportGridData);
	    exportButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		// SWT.SAVE lets the user name a new file. open returns null on cancel, which ends
	    		// the handler before any export or audit.
	    		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
	    		fileDialog.setFilterExtensions(new String[]{"*.xml"});
	    		fileDialog.setFilterNames(new String[]{"Text Files(*.xml)"});	
	    		String filePath = fileDialog.open();
	    		if (filePath == null)
	    			return;
	    		// On success the tab writes a UI log and an audit entry. On failure it writes only
	    		// the audit entry and shows no message. Each audit entry names the acting user as
	    		// NmrUser.username + "/" + AutomationUser.username.
	    		boolean result = AutomationFileUtil.exportUsers2File(filePath);
	    		if (result)
	    		{
	    			UILogs.info(Messages.UserManagerConfigTabItem_user_info_export_finished);
	    			AuditsysLog.audit("Export user successfully.", NmrUser.username + "/" + AutomationUser.username);
	    		}
	    		else
	    		{
	    			AuditsysLog.audit("Failed to export user.", NmrUser.username + "/" + AutomationUser.username);
	    		}
	    	}
	    });
	    
	    final GridData importGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	    importGridData.widthHint = 100;
	    importButton = new Button(comp, SWT.NONE);
	    importButton.setText(Messages.UserManagerConfigTabItem_import);
	    importButton.setLayoutData(importGridData);
	    importButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell());
	    		fileDialog.setFilterExtensions(new String[]{"*.xml"});
	    		fileDialog.setFilterNames(new String[]{"Text Files(*.xml)"});	
	    		String filePath = fileDialog.open();
	    		if (filePath == null)
	    			return;
	    		// Unlike export, the table is reloaded after the import whether or not
	    		// importUserFile reports success.
	    		boolean result = AutomationFileUtil.importUserFile(filePath);
	    		if (result)
	    		{
	    			UILogs.info(Messages.UserManagerConfigTabItem_User_info_import_finished);
	    			AuditsysLog.audit("Import user successfully.", NmrUser.username + "/" + AutomationUser.username);
	    		}
	    		else
	    		{
	    			AuditsysLog.audit("Failed to import user.", NmrUser.username + "/" + AutomationUser.username);
	    		}
	    		updateTable();
	    	}
	    });
	    
	    final GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	    removeGridData.widthHint = 100;
	    removeButton = new Button( comp, SWT.NONE );
	    removeButton.setText(Messages.AutomationPrefDialogUserManager_deleteuser);
	    removeButton.setLayoutData(removeGridData);
	    removeButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		// The indices are read once, before any deletion. The table is not refreshed until
	    		// after the loop, so each index still points at the row that was selected.
	    		int[] select = userTable.getSelectionIndices();
	    		if (select.length > 0){
	    			String warning = Messages.UserManagerConfigTabItem_Sure_delete_users;
	    			// One confirmation covers every selected row; cancelling deletes none of them.
	    			boolean confirm = MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, warning);
	    			if (!confirm)
	    			{
	    				return;
	    			}
	    			for (int selIndex : select)
		    		{
		    			TableItem tableItem = userTable.getItem(selIndex);
		    			String userId = tableItem.getText(0);
		    			// Column 2 holds the login name. It is compared with the local username so
		    			// the account in use on this station is never deleted.
		    			String userName = tableItem.getText(2);
		    			User user = AutomationDBUtil.getUserById(userId);
		    			if (user == null)
		    			{
		    				MessageDialog.openWarning(null,
			    					  IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
			    					  IAutomationConstants.DIALOG_WARNING_MESSAGE_USER_INFO_INVALID);
		    				// This row is skipped, as is the local user below; the remaining
		    				// selected users are still handled and updateTable is reached.
		    				continue;
		    			}
		    			if (UserManager.getInstance().getLocalUsername().equals(userName)){
		    				MessageDialog.openWarning(null,
		    						IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
		    						IAutomationConstants.DIALOG_WARNING_MESSAGE_FAILED_TO_DELETE_USER);
		    				continue;
		    				
		    			}
		    			boolean result = AutomationDBUtil.deleteUser(user, false, "");
		    			// A failed delete is audited and warned about for that user only, and the
		    			// loop goes on to the next selected row.
		    			if (result == false)
		    			{
		    				AuditsysLog.audit("Failed to delete automation user '" + user.getName() + "'.", NmrUser.username + "/" + AutomationUser.username);
		    				MessageDialog.openWarning(null,
									  IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
									  IAutomationConstants.DIALOG_WARNING_MESSAGE_FAILED_TO_DELETE_USER);
		    			}
		    			else
		    			{
		    				logger.info("User '" + user.getName() + "' deleted successfully.");
		    				UILogs.info("User '" + user.getName() + "' deleted successfully.");
		    				AuditsysLog.audit("User '" + user.getName() + "' deleted successfully.", NmrUser.username + "/" + AutomationUser.username);
		    			}
		    		}
	    			// A single reload follows the loop. Because updateTable uses the full list, an
	    			// active search filter is dropped.
	    			updateTable();
	    		}
				else
				{
		    		// Runs when no row is selected; nothing is deleted.
		    		MessageDialog.openWarning(null,
                            IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
                            IAutomationConstants.DIALOG_WARNING_MESSAGE_SELECT_A_USER_TO_DELETE);
				}
	    	}
	    });
	    // init needs userTable, so it must run after the table has been created above.
	    init();
	    setControl(comp);
	    // The listener goes on every control currently under the tab folder, this tab's composite
	    // included. Each mouse move stamps the current time as the last operator activity.
	    addMouseListenerToAllChildren(folder, new MouseMoveListener()
		{
			@Override
			public void mouseMove(MouseEvent e)
			{
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}
	
	private void init()
	{
		// Clicking the status cell toggles the user's lock state
		userTable.addListener(SWT.MouseDown, new Listener(){

			// Field of the listener that keeps its value between events. It is written and read
			// only inside the column loop below.
			int editColumnIndex = -1;
			@Override
			public void handleEvent(Event e)
			{
				Point point = new Point(e.x, e.y);
				// getItem returns null for clicks below the last row, which the handler ignores.
				TableItem tableItem = userTable.getItem(point);
				if (tableItem == null)
				{
					return;
				}
				// Starts at 1, skipping the hidden id column. Each cell's bounds are tested, and
				// the status column is recognised by its header text rather than by its index.
				for (int i = 1; i < userTable.getColumns().length; i++)
				{
					Rectangle r = tableItem.getBounds(i);
					if (r.contains(point))
					{
						editColumnIndex = i;
						String attr = userTable.getColumn(editColumnIndex).getText();
						// The row's data is the viewer's element for it, a User from whichever
						// list is the current input.
						User user = (User) tableItem.getData();
						if (attr.equals(Messages.UserManagerConfigTabItem_status))
						{
							// The logged-in automation user and the account named "admin" cannot
							// be locked or unlocked; the handler warns and stops.
							if (user.getName().equals(AutomationUser.username) || user.getName().equals("admin"))
							{
								MessageDialog.openWarning(null, "Warning", Messages.UserManagerConfigTabItem_User_can_not_locked);
								return;
							}
							boolean isOk = false;
							boolean isLocked = false;
							// A stored value of "1" means locked, so the handler offers to unlock.
							// Any other value is treated as active, and the handler offers to
							// lock. isLocked holds the target state, not the current one.
							if (user.getIsLocked().equals("1"))
							{
								isOk =  MessageDialog.openConfirm(null, "Warning", Messages.UserManagerConfigTabItem_sure_unlock_user);
								isLocked = false;
							}
							else
							{
								isOk =  MessageDialog.openConfirm(null, "Warning", Messages.UserManagerConfigTabItem_sure_lock_user);
								isLocked = true;
							}
							if (isOk)
							{
								if (isLocked)
								{
									Map<String, String> params = new HashMap<>();
									params.put("isLocked", "1");
									AutomationDBUtil.updateUserInfo(user.getId(), params);
									// The cell is updated at once, and updateTable below then
									// reloads every row from the database.
									tableItem.setImage(6, UserUtils.getIconInfo("locked.png"));
									tableItem.setText(6, "Locked");
									AuditsysLog.audit("Automation user '" + user.getName() + "' is locked.",
											NmrUser.username + "/" + AutomationUser.username);
								}
								else
								{
									// Unlocking also clears lockstarttime to an empty string, not
									// only the isLocked flag.
									Map<String, String> paramMap = new HashMap<>();
									paramMap.put("isLocked", "0");
									paramMap.put("lockstarttime", "");
									AutomationDBUtil.updateUserInfo(user.getId(), paramMap);
									tableItem.setImage(6, UserUtils.getIconInfo("activity.png"));
									tableItem.setText(6, "Active");
									AuditsysLog.audit("Automation user '" + user.getName() + "' is unlocked.",
											NmrUser.username + "/" + AutomationUser.username);
								}
								updateTable();
							}
						}
					}
				}
			}
			
		});
		
	}
	
	/**
	 * Reloads from the database and resets the input to the full list, so any search filter is
	 * dropped. layout re-lays out the table's children.
	 */
	protected void updateTable()
	{
		getUserList();
		tableViewer.setInput(users);
		userTable.layout();
	}
	
	@SuppressWarnings("unused")
	private void importOtherVersionUsers()
	{
		// import general users from the selected installation's database.
		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell());
		fileDialog.setFilterExtensions(new String[]{"SpinStudioJ.exe"});
		String dir = fileDialog.open();
		if (dir == null)
		{
			return;
		}
		File generalUserFile = new File(dir);
		if (!generalUserFile.exists() || !generalUserFile.isFile())
		{
			return;
		}
		File generalDBFile = new File(generalUserFile.getParent() + "/system/data/database");
		if (!generalDBFile.exists())
		{
			return;
		}
		UserUtils.importGeneralUser(generalDBFile.getAbsolutePath());
		
		// import automation users from the selected installation's database.
		File userFile = new File(dir);
		if (!userFile.exists() || !userFile.isFile())
		{
			return;
		}
		File dbFile = new File(userFile.getParent() + "/system/data/automation/database");
		if (!dbFile.exists())
		{
			return;
		}
		AutomationDBUtil.importOtherVersionUser(dbFile.getAbsolutePath());
	}
	
	/**
	 * Walks the tree depth first. Disposed children are skipped along with their subtrees. The
	 * composite passed in gets no listener itself, and controls created after this call get none.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener)
	{
		for (Control child : comp.getChildren())
		{
			if (!child.isDisposed())
			{
				child.addMouseMoveListener(mouseMoveListener);
				if (child instanceof Composite)
				{
					addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
				}
			}
		}
	}
	
}
