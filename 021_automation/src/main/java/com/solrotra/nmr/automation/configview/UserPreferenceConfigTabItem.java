/*
 * Builds a scrollable preferences tab that shows one automation user at a time and writes that
 * user's settings straight to the database, while keeping a cached AutoUserConfig in step. The
 * constructor starts from the logged-in user and group, builds all widgets, then calls
 * initUserConfig, the one place that picks the user, fills the fields and sets the user and
 * userConfig fields that the listeners later read. Day and night limit checkboxes save on
 * selection and the limit texts save on focus loss, and all four refuse changes while
 * AutomationUtil reports a run in progress. Directory buttons add, remove or mark as default one
 * of the user's data directories, matching table rows back to Directory records by rebuilding each
 * record's formatted path. Mouse movement over the tab folder refreshes the global last-operator
 * time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutoUserConfig;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.database.H2.bean.automation.Directory;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class UserPreferenceConfigTabItem extends ConfigTabItem implements Listener{

	private static Logger logger=LoggerFactory.getLogger(UserPreferenceConfigTabItem.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	/**
	 * Two localized menu labels, settings then preference, returned by getConfigTreePath; the
	 * getter returns this one static list itself, so a caller that changes it changes it for every
	 * later caller.
	 */
	private static List<String> configTreePath = new ArrayList<String>(Arrays.asList(
			Messages.AutomationPrefDialogMenu_usersettings,
			Messages.AutomationPrefDialogMenu_userpreference
			));;
	Combo usernameCombo=null;
	Table directoryTable=null;
	Table expListTable = null;
	boolean changeFlag = false;
	/**
	 * Name of the user now shown; the combo listener compares against it so reselecting the same
	 * name does not reload, and the directory dialog and path formatting use it as the user name.
	 */
	String currentUsername="";
	/**
	 * Group whose users fill the combo; the combo listener reloads within this group, and it
	 * changes only when initUserConfig succeeds.
	 */
	String currentUserGroup = "";
	/**
	 * Set together with userConfig by initUserConfig, only after both the user record and its
	 * cached configuration are found; listeners use user.getId() as the database key and
	 * userConfig as the in-memory copy they update after each successful write.
	 */
	User user=null;
	Text groupText = null;
	private AutoUserConfig userConfig = null;
	
	private Button enableDayTimeBtn = null;
	private Text dayTimeLimitText = null;
	private Button enableNightTimeBtn = null;
	private Text nightTimeLimitText = null;
	private Text roleText = null;
	Map<String, Button> allExpMap = new HashMap<String, Button>();
	
	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	public UserPreferenceConfigTabItem(CTabFolder parent, int style){
		super(parent, style);
				
		// Starts from the globally logged-in user and group; the widgets must exist before
		// initUserConfig runs because it writes into the combo, texts and table.
		currentUsername = AutomationUser.username;
		currentUserGroup = AutomationUser.userGroupName;
		this.createUserPreferenceConfigTableItem(parent);
		
		initUserConfig(currentUserGroup, currentUsername);
	}
	
	/**
	 * Lays out three groups in a four-column grid inside a ScrolledComposite: user identity,
	 * day/night limits and the directory list. Each group spans all four columns, so they stack
	 * vertically.
	 */
	private void createUserPreferenceConfigTableItem(CTabFolder folder){
		
		ScrolledComposite scrolledComposite =new ScrolledComposite(folder, SWT.H_SCROLL |SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gropLayout=new GridLayout(4, false);
		gropLayout.marginHeight=5;
		gropLayout.marginWidth=5;
		gropLayout.horizontalSpacing=5;
		gropLayout.verticalSpacing=3;
		comp.setLayout(gropLayout);
        scrolledComposite.setContent(comp);
		
		Group groupUser = new Group(comp, SWT.NONE);
		groupUser.setText(Messages.UserPreferenceConfigTabItem_User_info);
		GridData userData=new GridData(SWT.FILL, SWT.FILL, true, false,4,1);
		groupUser.setLayoutData(userData);
		GridLayout userLayout=new GridLayout(4, false);
		userLayout.marginHeight=5;
		userLayout.marginWidth=10;
		userLayout.horizontalSpacing=5;
		userLayout.verticalSpacing=5;
		groupUser.setLayout(userLayout);
		Label groupLabel = new Label(groupUser, SWT.NONE);
		groupLabel.setText(Messages.UserPreferenceConfigTabItem_Name_group);
		groupLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		groupText = new Text(groupUser, SWT.READ_ONLY | SWT.BORDER);
		groupText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The change button takes the last column after the label and the two-column group text,
		// completing the four-column row.
		Button groupBtn = SWTUtil.createButton(groupUser, SWT.NONE, Messages.UserPreferenceConfigTabItem_Name_change, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		groupBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing group requires the instrument password check to pass; on OK the empty
				// username makes initUserConfig fall back to the first user of the chosen group.
				if(Utils.checkInstrumentPwd()){
					UserGroupListDialog dialog =new UserGroupListDialog(groupText.getShell(), groupText.getText());
					if (dialog.open()==Window.OK) {
						String groupName = dialog.getGroupName();
						String showUser ="";
						initUserConfig(groupName, showUser);
					}
				}
				
			}
		});
		
		Label lblUser=new Label(groupUser, SWT.NONE);
		lblUser.setText(Messages.AutomationPrefDialogUserPreference_username);
		lblUser.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		usernameCombo=new Combo(groupUser, SWT.DROP_DOWN | SWT.READ_ONLY |SWT.BORDER);
		usernameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		usernameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String username = usernameCombo.getText();
				// Selecting the name already shown does nothing; any other name is loaded from the
				// current group.
				if(!username.equals(currentUsername)){
					initUserConfig(currentUserGroup, username);
				}
			}
		});
		
		Label roleLabel=new Label(groupUser, SWT.NONE);
		roleLabel.setText(Messages.AutomationPrefDialogUserManager_role);
		roleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		roleText=new Text(groupUser, SWT.READ_ONLY |SWT.BORDER);
		roleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Group dayNightGroup = new Group(comp, SWT.NONE);
		dayNightGroup.setText(Messages.DayNightConfigTabItem_Day_Night_Setting);
		GridData dayNightData=new GridData(SWT.FILL, SWT.FILL, true, false,4,1);
		dayNightGroup.setLayoutData(dayNightData);
		// Three columns here: each checkbox spans two, so each limit row is one checkbox followed
		// by its text field.
		GridLayout dayNightLayout=new GridLayout(3, false);
		dayNightLayout.marginHeight=5;
		dayNightLayout.marginWidth=10;
		dayNightLayout.horizontalSpacing=5;
		dayNightLayout.verticalSpacing=5;
		dayNightGroup.setLayout(dayNightLayout);

		enableDayTimeBtn = new Button(dayNightGroup, SWT.CHECK);
		enableDayTimeBtn.setText(Messages.UserPreferenceConfigTabItem_day_time_limit);
		enableDayTimeBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false,2,1));
		enableDayTimeBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// While a run is active the click is undone by restoring the checkbox from the
				// cached config value, so the widget keeps matching what is stored.
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null,"Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					enableDayTimeBtn.setSelection(userConfig.getEnableDayTimeLimit().equals("1"));
					return;
				}
				
				// Stored as "1" or "0"; initUserConfig reads it back by comparing with "1".
				String enableDayTimeLimit = "0";
				if (enableDayTimeBtn.getSelection())
					enableDayTimeLimit = "1";
				
				// The database write comes first and the cached config is updated only after it
				// succeeds; on failure the checkbox keeps its new state while the cache keeps the
				// old value.
				if(!AutomationDBUtil.setUserConfig("enable_daytime_limit", user.getId(), enableDayTimeLimit)){
					logger.error("Failed to set enable daytime limit");
					return;
				}
				
				if(userConfig != null)
					userConfig.setEnableDayTimeLimit(enableDayTimeLimit);
			}
		});
		
		dayTimeLimitText = new Text(dayNightGroup, SWT.BORDER);
		// Initial text, replaced by the stored limit when initUserConfig succeeds.
		dayTimeLimitText.setText("2");
		dayTimeLimitText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,1,1));
		dayTimeLimitText.addVerifyListener(new VerifyListener() {			
			@Override
			public void verifyText(VerifyEvent e) {
				try{
					// a trailing digit lets partial input such as "1." still parse as a number
					StringBuffer buffer = new StringBuffer(dayTimeLimitText.getText());
					// Rebuilds the text as it would read after the edit, then tests it. With
					// current text "2": typing "a" gives "2a0", which fails to parse and is
					// rejected; typing "." into an empty field gives ".0", rejected by the
					// leading-dot check; deleting everything gives "0", which parses, so an empty
					// field is allowed here and must be caught on focus loss.
					buffer.delete(e.start, e.end).insert(e.start, e.text).append("0");
					if(buffer.toString().isEmpty() || buffer.toString().startsWith(".")){
						e.doit = false;
					}
					Float.parseFloat(buffer.toString());
				}catch(Exception ex){
					e.doit = false;
				}
			}
		});		
		
		dayTimeLimitText.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field during a run shows a message and saves nothing.
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null,"Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				
				String dayTimeLimit =  dayTimeLimitText.getText();
				// An empty field passes the verify listener, so it is rejected here before any
				// write.
				if (dayTimeLimit.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", "The value of daytime limit is invalid!");
					return;
				}
				
				// Saved as the raw text under "daytime_limit" for this user; the cache is updated
				// only after the write succeeds.
				if(!AutomationDBUtil.setUserConfig("daytime_limit", user.getId(), dayTimeLimit)){
					logger.error("Failed to set daytime limit");
					return;
				}
				
				if(userConfig != null)
					userConfig.setDayTimeLimit(dayTimeLimit);
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		enableNightTimeBtn = new Button(dayNightGroup, SWT.CHECK);
		enableNightTimeBtn.setText(Messages.UserPreferenceConfigTabItem_night_time_limit);
		enableNightTimeBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false,2,1));		
		enableNightTimeBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the daytime checkbox, using the night-time config value and the
				// enable_nighttime_limit key.
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null,"Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					enableNightTimeBtn.setSelection(userConfig.getEnableNightTimeLimit().equals("1"));
					return;
				}
				
				String enableNightTimeLimit = "0";
				if (enableNightTimeBtn.getSelection())
					enableNightTimeLimit = "1";
				
				if(!AutomationDBUtil.setUserConfig("enable_nighttime_limit", user.getId(), enableNightTimeLimit)){
					logger.error("Failed to set enable daytime limit");
					return;
				}
				
				if(userConfig != null)
					userConfig.setEnableNightTimeLimit(enableNightTimeLimit);
			}
		});
		
		nightTimeLimitText = new Text(dayNightGroup, SWT.BORDER);
		nightTimeLimitText.setText("4");
		nightTimeLimitText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,1,1));
		nightTimeLimitText.addVerifyListener(new VerifyListener() {			
			@Override
			public void verifyText(VerifyEvent e) {
				try{
					StringBuffer buffer = new StringBuffer(nightTimeLimitText.getText());
					// Same edit simulation as the daytime field; for example typing "1" after "4"
					// tests "410" and is accepted.
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					if(buffer.toString().isEmpty()||buffer.toString().startsWith(".")){
						e.doit = false;
					}
					Float.parseFloat(buffer.toString());
				}catch(NumberFormatException ex){
					e.doit = false;
				}
			}
		});		
		
		nightTimeLimitText.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) {
				// As with the daytime field, nothing is saved during a run, an empty value only
				// warns, and other text is written under nighttime_limit before the cache is
				// updated.
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null,"Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				
				String nightTimeLimit =  nightTimeLimitText.getText();
				if (nightTimeLimit.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", Messages.UserPreferenceConfigTabItem_21);
					return;
				}
				
				if(!AutomationDBUtil.setUserConfig("nighttime_limit", user.getId(), nightTimeLimit)){
					logger.error("Failed to set nighttime limit");
					return;
				}
				
				if(userConfig != null)
					userConfig.setNightTimeLimit(nightTimeLimit);
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		

		Group pathGroup = new Group(comp, SWT.NONE);
		pathGroup.setText(Messages.AutomationPrefDialogUserPreference_userdirectorylist);
		GridData pathData=new GridData(SWT.FILL, SWT.FILL, true, false,4,1);
		pathGroup.setLayoutData(pathData);
		GridLayout pathLayout=new GridLayout(4, false);
		pathLayout.marginHeight=5;
		pathLayout.marginWidth=10;
		pathLayout.horizontalSpacing=5;
		pathLayout.verticalSpacing=5;
		pathGroup.setLayout(pathLayout);
		
		directoryTable = new Table(pathGroup, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		// The table spans three columns and four rows, leaving the fourth column for the add,
		// remove and set-default buttons stacked beside it.
		directoryTable.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true,3,4));
		
		directoryTable.setHeaderVisible(true);
		directoryTable.setLinesVisible(true);
		
		TableColumn idColumn = new TableColumn(directoryTable, SWT.NONE);
		idColumn.setText(Messages.AutomationPrefDialogUserPreference_directory);
		idColumn.setWidth(250);
		TableColumn isDefaultColumn = new TableColumn(directoryTable, SWT.NONE);
		isDefaultColumn.setText(Messages.AutomationPrefDialogUserPreference_isdefault);
		isDefaultColumn.setWidth(80);
		
		Button addButton = new Button(pathGroup, SWT.PUSH);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		addButton.setText(Messages.AutomationPrefDialogUserPreference_adddir);
		addButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// Whatever the dialog returns, the directory list is then reloaded from the
				// database and the table rebuilt, so anything the dialog stored appears.
				EditDirectoryDialog dialog=new EditDirectoryDialog(Display.getCurrent().getActiveShell(), currentUsername);
				dialog.open();
				userConfig.setDataDirs(AutomationDBUtil.getUserDirs(user));
				updateDirectoryTable(user, userConfig.getDefaultDir());
			}
		});

		Button deleteButton = new Button(pathGroup, SWT.PUSH);
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		deleteButton.setText(Messages.AutomationPrefDialogUserPreference_removedir);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// -1 means no row is selected.
				int selectIndex=directoryTable.getSelectionIndex();
				if(selectIndex==-1){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,Messages.AutomationLogInfo_seleteanitemtoremove);
					return;
				}
				// Row text is normalized to forward slashes so it compares with paths built with
				// either separator.
				String dirString=directoryTable.getItem(selectIndex).getText(0).replace("\\", "/");
				// The default directory cannot be removed; another directory must be made default
				// first. Both paths are compared with forward slashes.
				if(userConfig.getDefaultDir().replace("\\", "/").equals(dirString)) {
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,"Can not delete default directory");
					return;
				}
				boolean confirm=MessageDialog.openConfirm(null,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
						Messages.AutomationLogInfo_areyousuretodeletetheitem);
				if(confirm){
					String userName=currentUsername;
					List<Directory> dirs= userConfig.getDataDirs();
					String removeUUID = null;
					String root = user.getDataDir();
					// Recovers which Directory the row came from by rebuilding each record's
					// display path with getDirectoryFormat from the user's root, the current
					// username and the record's flags, then comparing with slashes normalized.
					for(Directory dir: dirs){
						boolean useLoginName = false;
						boolean hasTimeDir = false;
						boolean hasSlotDir = false;
						boolean hasGroupDir = false;
						// Each flag is an integer string where any nonzero value means on. The
						// four are parsed in order in one try, so once one fails the rest stay
						// false; for example a bad timedir leaves all four false.
						try{
							int value = Integer.valueOf(dir.getTimedir());
							if(value !=0)
								hasTimeDir = true;
							
							value = Integer.valueOf(dir.getUseLoginName());
							if(value !=0)
								useLoginName = true;
							
							value = Integer.valueOf(dir.getSlotdir());
							if(value !=0)
								hasSlotDir = true;
							
							value = Integer.valueOf(dir.getGroupdir());
							if(value !=0)
								hasGroupDir = true;
						}catch(Exception ex){
							logger.error("failed to parse timedir data");
						}
						String dirctoryFormat = AutomationUtil.getDirectoryFormat(root, userName, dir.getCustomizeddir(), hasTimeDir, hasSlotDir, hasGroupDir, useLoginName);
						if(dirString.equals(dirctoryFormat.replace("\\", "/"))){
							removeUUID = dir.getId();
						}
					}
					// When no record matches, nothing is removed and the table is left as it was.
					if(removeUUID != null) {
						AutomationDBUtil.removeDirectory(removeUUID);
						userConfig.setDataDirs(AutomationDBUtil.getUserDirs(user));
						updateDirectoryTable(user, userConfig.getDefaultDir());
					}
				}
			}
		});

		Button setDefaultButton = new Button(pathGroup, SWT.PUSH);
		setDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		setDefaultButton.setText(Messages.AutomationPrefDialogUserPreference_setdefault);
		setDefaultButton.setSize(deleteButton.getSize());
		setDefaultButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int selectIndex=directoryTable.getSelectionIndex();
				if(selectIndex==-1){
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,Messages.AutomationLogInfo_seleteanitemtoremove);
					return;
				}
				boolean confirm=MessageDialog.openConfirm(null,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
						Messages.AutomationLogInfo_areyousuretosetdefault);
				if(confirm){
					String dirString=directoryTable.getItem(selectIndex).getText(0);
					String userName=currentUsername;
					List<Directory> dirs= userConfig.getDataDirs();
					String defaultUUID = null;
					String inDefaultUUID = null;
					String root = user.getDataDir();
					
					// Same path matching as removal; in the same pass every cached record is
					// marked not default and only records whose path matches the row are marked
					// default.
					for(Directory dir: dirs){
						boolean useLoginName = false;
						boolean hasTimeDir = false;
						boolean hasSlotDir = false;
						boolean hasGroupDir = false;
						try{
							int value = Integer.valueOf(dir.getTimedir());
							if(value !=0)
								hasTimeDir = true;
							
							value = Integer.valueOf(dir.getUseLoginName());
							if(value !=0)
								useLoginName = true;
							
							value = Integer.valueOf(dir.getSlotdir());
							if(value !=0)
								hasSlotDir = true;
							
							value = Integer.valueOf(dir.getGroupdir());
							if(value !=0)
								hasGroupDir = true;
						}catch(Exception ex){
							logger.error("failed to parse timedir data");
						}
						String dirctoryFormat = AutomationUtil.getDirectoryFormat(root, userName, dir.getCustomizeddir(), hasTimeDir, hasSlotDir, hasGroupDir, useLoginName);
						dir.setIsdefault("false");
						dirctoryFormat=dirctoryFormat.replace("\\", "/");
						if(dirString.replace("\\", "/").equals(dirctoryFormat)){
							defaultUUID = dir.getId();
							dir.setIsdefault("true");
						}
					}
					// The database and cached default change only when a record matched the
					// selected row; the table is then rebuilt with the check mark on that row.
					if(defaultUUID != null && !defaultUUID.equals(inDefaultUUID)) {
						AutomationDBUtil.setDefaultDirectory(defaultUUID, user.getId());
						// The row text is stored as shown, without slash normalization, which is
						// why removal normalizes both sides before comparing.
						userConfig.setDefaultDir(dirString);
						updateDirectoryTable(user, dirString);
					}
				}
			}
		});

		// The minimum size is computed after all widgets exist so the scrolled composite shows
		// scroll bars once the tab is smaller than the full form.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(scrolledComposite);
		
		// Called on the folder after setControl, so the listener reaches this tab's controls and
		// any other controls already in the folder; controls created later are not covered.
		this.addMouseListenerToAllChildren(folder, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}
	
	/**
	 * Rebuilds the table from AutomationUtil's formatted list for the user, not from userConfig's
	 * cached directories. The second column gets a check mark only on the row whose text equals
	 * defaultDir exactly. Returns early if the table has not been created.
	 */
	private void updateDirectoryTable(User user, String defaultDir) {
		if(directoryTable==null)
			return;
		
		directoryTable.removeAll();
		List<String> dirList = AutomationUtil.getDirectoryFormatList(user);
		
		for(String dir: dirList){
			TableItem item = new TableItem(directoryTable, SWT.NONE);
			item.setText(0, dir);
			if (defaultDir.equals(dir))
				item.setText(1, "\u2713");
		}
	}
	
	@Override    
	public void handleEvent(Event event) {           
		if(event.widget instanceof MenuItem){         
			
		}    
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Loads one user of a group into the form. An empty userName selects the group's first user;
	 * otherwise the user is looked up by name within the group's id. Any lookup failure logs, may
	 * warn, and returns before the user, userConfig and current-name fields change, so the
	 * previously shown user stays active.
	 */
	private void initUserConfig(String groupName, String userName){
		UserGroup userGroup = UserUtils.getUserGroupByGroupName(groupName);
		if(userGroup == null){
			logger.error("Failed to get user group information.");
			return;
		}
		List<User> users = AutomationDBUtil.getUserListByGroupName(groupName);
		if ( users != null && !users.isEmpty()) {             
			String usersArr[] = new String[users.size()];
			for(int i=0;i<users.size();i++)
				usersArr[i] = users.get(i).getName();
			
			// Combo items are replaced before the user is resolved, so after a later failure the
			// combo already lists the new group's users.
			usernameCombo.setItems(usersArr);
			User foundUser;
			if(userName.isEmpty())
				foundUser = users.get(0);
			else
				foundUser = AutomationDBUtil.getUserByNameAndGroupId(userName, userGroup.getId());
			if (foundUser ==null){                 
				logger.error("cannot find user info by username:"+ userName);
				MessageDialog.openWarning(null, "Warning", Messages.UserPreferenceConfigTabItem_No_users_under_group);
				return;
			}
			
			String userId = foundUser.getId();
			AutoUserConfig foundConfig =AutomationConfig.GetInstance().getAutoUserConfigById(userId);
			if(foundConfig == null){
				logger.error("cannot get user configure by username:"+userName);
				return;
			}
			// Only now, with both records found, are the shared fields replaced.
			user = foundUser;
			userConfig = foundConfig;
			
			groupText.setText(groupName);
			usernameCombo.setText(user.getName());
			// Updating the current name and group keeps the combo listener's no-reload check and
			// later reloads tied to the user now shown.
			currentUsername = user.getName();
			currentUserGroup = groupName;
			roleText.setText(user==null?"":AutomationDBUtil.getUserRole(user.getRoleid())); 
			
			// Checkboxes show "1" as on; any other stored value shows them off.
			enableDayTimeBtn.setSelection(userConfig.getEnableDayTimeLimit().equals("1"));
			dayTimeLimitText.setText(userConfig.getDayTimeLimit());
			enableNightTimeBtn.setSelection(userConfig.getEnableNightTimeLimit().equals("1"));
			nightTimeLimitText.setText(userConfig.getNightTimeLimit());
			
			updateDirectoryTable(user, userConfig.getDefaultDir());
			
			
		} else {
			logger.error("cannot find user info by username:"+userName);
			MessageDialog.openWarning(null, Messages.UserPreferenceConfigTabItem_Warning, Messages.UserPreferenceConfigTabItem_No_users_under_group);
		}
	}
	
	/**
	 * Walks the widget tree depth-first, adding the listener to each child that is not disposed
	 * and recursing into composites; the starting composite itself gets no listener.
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
