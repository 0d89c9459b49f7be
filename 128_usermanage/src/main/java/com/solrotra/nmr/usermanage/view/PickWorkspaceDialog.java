/*
 * Shows a title-area dialog in which the current user picks a workspace root directory, then
 * records that choice in the "Global" database and derives a per-user Automation root under it in
 * the "Automation" database. The static launch skips the dialog when the user has a stored last
 * workspace whose "use last" flag is true. Otherwise the field is filled from the last workspace,
 * the user's first stored workspace, or an OS-based default. On OK, checkWorkspaceDirectory
 * validates the path and may create it or switch to a fallback; then workSpaceProcess writes
 * wslasturl and wsurl rows and updateAutomationRootDir writes t_user_rootdir. The database service
 * reference is taken when an instance is built and released once, either on a successful close or
 * on launch's early return.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.basic.BasicConfig;
import com.solrotra.nmr.database.H2.bean.automation.GlobalConfig;
import com.solrotra.nmr.database.H2.bean.automation.RootDir;
import com.solrotra.nmr.database.H2.bean.login.WsLastUrl;
import com.solrotra.nmr.database.H2.bean.login.WsUrl;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

import za.co.quirk.layout.LatticeData;
import za.co.quirk.layout.LatticeLayout;

/**
 * A modal picker whose query methods also refresh the cached fields wsLastUrl and workSpacesURL,
 * which later steps read instead of querying again.
 */
public class PickWorkspaceDialog extends TitleAreaDialog {

	private final static String _StrMsg = Messages.PickWorkspaceDialog_message_selectWorkSpace;
	private final static String _StrInfo = Messages.PickWorkspaceDialog_message_selectDirectory;
	private final static String _StrError = Messages.PickWorkspaceDialog_message_setDirectory;
	
	/**
	 * Taken from the bundle context in every constructed instance, so each instance must reach
	 * releaseService, directly or through close, to unget it.
	 */
	ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
	/**
	 * This stays assigned after releaseService nulls ref, so queries made after release still go
	 * through this object.
	 */
	INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
	
	/**  The {@link Text} to update with workspace path selections */
	private Text _workspacePathCombo;

	/** Whether we are prompting for switch workspaces */
	private boolean _switchWorkspace;
	
	/**
	 * Null until getUserWorkSpaces or checkWorkSpaceExist runs, and replaced on each such call.
	 */
	private List<WsUrl> workSpacesURL;

	/** The selected workspace location */
	private String _selectedWorkspaceRootLocation;
	
	private Button remember;
	
	/**
	 * Replaced by every getLastWorkSpace call and null when the user has no wslasturl row;
	 * workSpaceProcess uses it to choose between update and insert.
	 */
	private WsLastUrl wsLastUrl;
	
	private Text automationWsText;
	
	private String oldAutomationRoot;
	
	/**
	 * The parent shell is whichever shell is active when this runs, and switchWorkspace selects
	 * the window title and enables the same-workspace check in okPressed.
	 */
	public PickWorkspaceDialog(boolean switchWorkspace) {
		super(Display.getDefault().getActiveShell());
		_switchWorkspace = switchWorkspace;
	}

	/**
	 * The start's step after a successful login: the Workspace Launcher opens when the user has no
	 * last workspace or has not ticked "do not ask again". Returns false when it is cancelled.
	 */
	public static boolean launch() {
		PickWorkspaceDialog launcher = new PickWorkspaceDialog(false);
		// The order matters because getLastWorkSpace queries and caches wsLastUrl, and
		// getWhetherDefaultUserLastWorkSpace only reads that cache; a row with flag "true" returns
		// true without any UI, leaving getSelectedWorkspaceLocation null.
		if (launcher.getLastWorkSpace() != null && launcher.getWhetherDefaultUserLastWorkSpace()) {
			// The dialog never opens on this path, so close will not run and the reference must be
			// released here.
			launcher.releaseService();
			return true;
		}
		// open blocks until the dialog closes, and it yields OK only when okPressed gets past
		// every validation step.
		return launcher.open() == OK;
	}

	@Override
	public boolean close() {
		// The reference is released only when the shell really closed, so a veto from super.close
		// keeps the service usable for a retry.
		boolean closed = super.close();
		if (closed) {
			releaseService();
		}
		return closed;
	}

	private void releaseService() {
		if (ref != null) {
			Activator.getContext().ungetService(ref);
			ref = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// A switch and a first launch share this dialog and differ only in this title and the
		// check in okPressed.
		if(_switchWorkspace) {
			newShell.setText(Messages.PickWorkspaceDialog_windowTitle_switch);
		} else {
			newShell.setText(Messages.PickWorkspaceDialog_windowTitle_launch);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent){
		setTitle(Messages.PickWorkspaceDialog_title);
		setMessage(_StrMsg);
		try{
			Composite inner = new Composite(parent, SWT.NONE);
			double[][] layout = {//
					/* columns */{5, -2, 5, 300, 5, -2, 5},
					/* rows */{5, -2, 5, -2, 5, -2, 60}
			};
			inner.setLayout(new LatticeLayout(layout));
			inner.setLayoutData(new GridData(1560));
			
			// This must run before the checkbox is built, because it calls getLastWorkSpace, which
			// refreshes wsLastUrl before the setSelection call below reads it.
			createWorkSpaceSwitchPart(inner);
			createBrowsePart(inner);
			remember = new Button(inner, SWT.CHECK);
			remember.setText(Messages.PickWorkspaceDialog_askButton);
			remember.setLayoutData(new LatticeData("1, 5, 5, 1")); //$NON-NLS-1$
			// The box starts from the stored "use last" flag, and workSpaceProcess writes its
			// final state back.
			remember.setSelection(getWhetherDefaultUserLastWorkSpace());
			
			return inner;
		} catch(Exception err) {
			err.printStackTrace();
			throw new RuntimeException(err);
		}
	}
	
	/**
	 * Handles clicks for automationWsText, so that field must already exist when the button is
	 * pressed.
	 */
	private void createAutomationBrowsePart(Composite inner) {
		// Create the browse button
		Button browse = new Button(inner, SWT.PUSH);
		browse.setText(Messages.PickWorkspaceDialog_browseButton);
		browse.setLayoutData(new LatticeData("5, 3, 5, 3"));
		browse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Create the directory dialog
				DirectoryDialog dd = new DirectoryDialog(getParentShell());
				dd.setText(Messages.PickWorkspaceDialog_directoryDialog_title);
				dd.setMessage(_StrInfo);
				dd.setFilterPath(automationWsText.getText());

				// Open the dialog (blocking)
				String pick = dd.open();
				// A cancelled directory dialog returns null; the error appears only if the field
				// is still empty, otherwise the current value stays without a message.
				if (pick == null) {
					if(automationWsText.getText().length() == 0) {
						setMessage(_StrError, IMessageProvider.ERROR);
					}
					
					return;
				} else {
					// A successful pick clears any earlier error message before the field is
					// updated.
					setMessage(""); //$NON-NLS-1$
					automationWsText.setText(pick);
				}
			}			
		});
	}

	/**
	 *  创建Automation 工作路径配置区
	 */
	private void createAutomationWsPart(Composite inner) {
		// Create the label
		CLabel labelAutomation = new CLabel(inner, SWT.NONE);
		labelAutomation.setText(Messages.PickWorkspaceDialog_workSpaceAutomationLabel);
		labelAutomation.setLayoutData(new LatticeData("1, 3")); //$NON-NLS-1$
		
		// The field is read-only, so its value changes only through code or the browse handler.
		automationWsText = new Text(inner, SWT.READ_ONLY|SWT.BORDER);		
		automationWsText.setLayoutData(new LatticeData("3, 3")); //$NON-NLS-1$
		//判断是否从数据配置文件获取该路径 查询步骤
		//若不存在，调用getAutomationWorkspacePathSuggestion()进行路径默认值设置；
		//若存在，将路径直接加载，最后若文件目录不存在则给一个默认值
		
		RootDir globalConfig = getAutomationRootPathByUser(NmrUser.username);
		// With no stored row for the user, the OS default from
		// getAutomationWorkspacePathSuggestion is shown.
		if(globalConfig == null){
			automationWsText.setText(getAutomationWorkspacePathSuggestion());
		}else{
			String wksPath = globalConfig.getRootDir();
			oldAutomationRoot = wksPath;
			File wksFile = new File(wksPath);
			// The stored path is kept whenever it is an existing directory; otherwise it is only
			// replaced if it plainly belongs to the other OS.
			if (wksFile.exists() == false || wksFile.isDirectory() == false) {
				Properties properties = System.getProperties();
				String osName = properties.getProperty("os.name");
				if (osName.startsWith("Windows")) {
					// On Windows, a path without a drive colon at index 1 is replaced:
					// "/home/u/Auto" becomes C:\Data\Automation, while a missing "E:\X" is kept.
					if (wksPath.indexOf(":") != 1){
						wksPath = "C:\\Data\\Automation";
					}
				} else if (osName.startsWith("Linux")) {
					// On Linux, a drive-letter path such as "C:\Data" becomes
					// home/Data/Automation; on any other OS the stored path is kept unchanged.
					if (wksPath.indexOf(":") == 1){
						wksPath = properties.getProperty("user.home") + File.separator + "Data" + File.separator + "Automation";
					}
				}
			}
			automationWsText.setText(wksPath);
		}
		
	}
	
	
	/**
	 * 创建工作区选择框
	 * @param inner
	 */
	private void createWorkSpaceSwitchPart(Composite inner) {
		// Create the label
		CLabel label = new CLabel(inner, SWT.NONE);
		label.setText(Messages.PickWorkspaceDialog_workSpaceLabel);
		label.setLayoutData(new LatticeData("1, 1")); //$NON-NLS-1$
		
		// Read-only, so only the browse button or checkWorkspaceDirectory's fallback changes it,
		// and okPressed reads the value from here.
		_workspacePathCombo = new Text(inner, SWT.READ_ONLY|SWT.BORDER);
	    // getLastWorkSpace also refreshes wsLastUrl, which the else branch then reads.
	    if(getLastWorkSpace() == null){
	    	// The suggestion is the user's first stored workspace, or a default path.
	    	String defaultpath = getWorkspacePathSuggestion();
	    	_workspacePathCombo.setText(defaultpath);
	    }else{
	    	_workspacePathCombo.setText(wsLastUrl.getWorkSpaceLastUrl());
	    }
		_workspacePathCombo.setLayoutData(new LatticeData("3, 1")); //$NON-NLS-1$
	}
	
	private void createBrowsePart(Composite inner) {
		// Create the browse button
		Button browse = new Button(inner, SWT.PUSH);
		browse.setText(Messages.PickWorkspaceDialog_browseButton);
		browse.setLayoutData(new LatticeData("5, 1, 5, 1")); //$NON-NLS-1$
		browse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Create the directory dialog
				DirectoryDialog dd = new DirectoryDialog(getParentShell());
				dd.setText(Messages.PickWorkspaceDialog_directoryDialog_title);
				dd.setMessage(_StrInfo);
				// The directory browser opens at the path the field currently shows.
				dd.setFilterPath(_workspacePathCombo.getText());

				// Open the dialog (blocking)
				String pick = dd.open();
				// Same rule as the automation browser: cancelling only reports an error while the
				// field is empty.
				if (pick == null) {
					if(_workspacePathCombo.getText().length() == 0) {
						setMessage(_StrError, IMessageProvider.ERROR);
					}
					
					return;
				} else {
					setMessage(""); //$NON-NLS-1$
					_workspacePathCombo.setText(pick);
				}
			}			
		});
	}

	@Override
	protected void okPressed() {
		// The field always holds text, so an empty string here means no path has been chosen.
		_selectedWorkspaceRootLocation = _workspacePathCombo.getText();
		
		if(_selectedWorkspaceRootLocation.length() == 0) {
			setMessage(_StrError, IMessageProvider.ERROR);
			return;
		}
		//当前登录用户是否存在相同的工作路径
		if(_switchWorkspace && wsLastUrl != null && _selectedWorkspaceRootLocation.equals(wsLastUrl.getWorkSpaceLastUrl())) {
			setMessage(Messages.PickWorkspaceDialog_Msg_Switch, IMessageProvider.ERROR);
			return;
		}
		
		String ret = checkWorkspaceDirectory(getParentShell(), _selectedWorkspaceRootLocation);
		// An empty string means the user declined every offer, so the dialog stays open with no
		// new message.
		if (ret!=null && ret.isEmpty()) {
			// Clearing this keeps getSelectedWorkspaceLocation from returning a path that was
			// rejected.
			_selectedWorkspaceRootLocation = null;
			return; //Keep dialog open
		} else if (ret!= null) {
			// if error return not null
			setMessage(ret, IMessageProvider.ERROR);
			_selectedWorkspaceRootLocation = null;
			return; //Keep dialog open
		}
		
		// A fallback directory accepted in checkWorkspaceDirectory is shown in the field.
		_selectedWorkspaceRootLocation = _workspacePathCombo.getText();
		// workSpaceProcess uses the wsLastUrl cached while the dialog was built, and
		// updateAutomationRootDir derives its path from the location set just above.
		workSpaceProcess();
		updateAutomationRootDir();
		
		//数据库数据转换部分初始化
		UserUtils.initDataConvert();
		//添加 数据库转化部分数据初始化
		new BasicConfig().initDataConvertConfig();
		// super.okPressed closes the dialog, and close releases the service reference taken when
		// the dialog was built, once the queries above have run.
		super.okPressed();
	}
	
	/**
	 * Returns null when the path passes, "" when the user declined the fallback, or an error text;
	 * it may create directories and change the field text. For a missing path, declining creation
	 * skips mkdirs and leads to the fallback prompt below.
	 */
	public String checkWorkspaceDirectory(Shell parentShell, String workspaceLocation) {
		
		File f = new File(workspaceLocation);
		if (f.exists()==false) {
			// Ask user if directory should be created?
			boolean create = MessageDialog.openConfirm(parentShell, 
					Messages.PickWorkspaceDialog_messageDialog_newDirectory_title, 
					Messages.PickWorkspaceDialog_messageDialog_newDirectory_message);
			if (create) {
				try {
					// mkdirs returns false when nothing was created, and that is reported as a
					// permission problem.
					boolean ismk = f.mkdirs();
					if (ismk == false) {
						return "Failed to create root directories, please check folder permissions.";
					}
				} catch (Exception e) {
					return "Error creating root directories, please check folder permissions";
				}
			}
		}

		//当文件不存在且无法创建时，向默认的路径申请文件内
		if(f.exists() == false || f.isDirectory() == false){
			// A fixed fallback directory; if it exists as a file, the isDirectory check below
			// reports the error.
			String newFileDir = "C:\\Data\\Global\\SpinStudioJData";
			boolean usenewDir = MessageDialog
					.openConfirm(
							parentShell,
							Messages.PickWorkspaceDialog_messageDialog_newDirectory_title,
							NLS.bind(Messages.PickWorkspaceDialog_Failed_createfile_and_usenewpath,workspaceLocation,newFileDir));
			if (usenewDir == false) {
				return "";
			}
			//创建默认路径文件夹
			File newFile = new File(newFileDir);
			if(newFile.exists() ==  false){
				boolean ismk = newFile.mkdirs();
				if (ismk == false) {
					return "Failed to create root directories, please check folder permissions.";
				}
			}
			//在配置路径中添加默认路径
			setMessage("");
			// This shows the fallback path in the field. The checks below use the fallback
			// directory.
			_workspacePathCombo.setText(newFileDir);
			// The readability, directory and listing checks below then apply to the fallback
			// directory instead of the typed path.
			f = newFile;
		}
		
		if(!f.canRead()){
			return "The selected NMR directory is not readable";
		}
		
		if(!f.isDirectory()){
			return "The selected NMR path is not a directory";
		}

		// At this point f is a directory, so a null listing means it could not be read, for
		// example because of permissions.
		File[] array = f.listFiles();
		if (array == null) {
			return "Please check folder permissions of root path.";
		}
		return null; //No message, validation passed
	}
	
	
	/**
	 * Refreshes the wsLastUrl cache; escapeSql doubles quotes, so an id O'B is sent as 'O''B'.
	 */
	public WsLastUrl getLastWorkSpace() {
		String userid = UserUtils.getUser().getId();
		wsLastUrl = (WsLastUrl) nmrDataBase
				.selectOne(
						"select * from wslasturl where userid='" + escapeSql(userid) + "'",
						WsLastUrl.class.getName(), "Global");
		return wsLastUrl;
	}
	
	/**
	 * 获取自动化测试路径配置
	 */
	public GlobalConfig getAutomationWsPath() {
		// Reads the single global row named root_dir from the Automation database.
		return (GlobalConfig) nmrDataBase.selectOne("SELECT * FROM T_GLOBAL_CONFIG where name='root_dir'", GlobalConfig.class.getName(), "Automation");

	}
	
	/**
	 * Returns null when the user has no automation root row.
	 */
	public RootDir getAutomationRootPathByUser(String username) {
		return (RootDir) nmrDataBase.selectOne("SELECT * FROM T_USER_ROOTDIR where username='" + escapeSql(username) + "'", RootDir.class.getName(), "Automation");
	}
	
	//查询该用户下的所有工作路径
	public List<WsUrl> getUserWorkSpaces() {
		String userid = UserUtils.getUser().getId();
		// Overwrites the workSpacesURL cache, which callers such as workSpaceProcess read right
		// after this call.
		workSpacesURL = nmrDataBase.selectList("SELECT * FROM WSURL WHERE userid='" + escapeSql(userid) + "'", WsUrl.class.getName(),"Global");
		return workSpacesURL;
	}
	
	/**
	 * Writes only the wslasturl columns that changed, or inserts a new row, then adds the
	 * selection to wsurl unless it is already there. The flag is stored as the text "true" or
	 * "false" and compared to the checkbox in the same form.
	 */
	private void workSpaceProcess() {
		String userid = UserUtils.getUser().getId();
		if (wsLastUrl != null) {
			if (!wsLastUrl.getWorkSpaceLastUrl().equals(_selectedWorkspaceRootLocation)) {
				nmrDataBase.executeSql("update wslasturl set workspacelasturl='"
						+ escapeSql(_selectedWorkspaceRootLocation) + "' where userid='" + escapeSql(userid)
						+ "'", "Global");
			}
			if (!wsLastUrl.getUseWorkSpaceLastUrl().equals(String.valueOf(remember.getSelection()))) {
				nmrDataBase.executeSql("update wslasturl set USEWORKSPACELASTURL='"
						+ String.valueOf(remember.getSelection()) + "' where userid='" + escapeSql(userid)
						+ "'", "Global");
			}
		} else {
			// The id is a random UUID with its dashes removed, giving 32 hex characters.
			String wslastid = UUID.randomUUID().toString().replaceAll("-", "");
			nmrDataBase
					.executeSql(
							"insert into wslasturl (id,workspacelasturl,userid,USEWORKSPACELASTURL) values('"
									+ wslastid
									+ "','"
									+ escapeSql(_selectedWorkspaceRootLocation)
									+ "','"
									+ escapeSql(userid) + "','"
									+ String.valueOf(remember.getSelection())+ "')", "Global");
		}
		boolean flag = false;
		// getUserWorkSpaces refreshes workSpacesURL, so the loop sees the current rows; both the
		// empty case and the not-found case insert the same kind of row.
		if (getUserWorkSpaces() != null && workSpacesURL.size() > 0) {
			for (WsUrl ws : workSpacesURL) {
				// Only the stored URL is trimmed, so a stored " D:\W " matches a selection "D:\W",
				// and the inserted value is trimmed as well.
				if (_selectedWorkspaceRootLocation.equals(ws.getWorkSpaseUrl().trim())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				String wsid = UUID.randomUUID().toString().replaceAll("-", "");
				nmrDataBase
						.executeSql(
								"insert into wsurl (id,workspaseurl,userid) values ('"
										+ wsid
										+ "','"
										+ escapeSql(_selectedWorkspaceRootLocation.trim())
										+ "','"
										+ escapeSql(userid) + "')", "Global");
			}
		} else {
			String wsid = UUID.randomUUID().toString().replaceAll("-", "");
			nmrDataBase
					.executeSql(
							"insert into wsurl (id,workspaseurl,userid) values ('"
									+ wsid
									+ "','"
									+ escapeSql(_selectedWorkspaceRootLocation.trim())
									+ "','"
									+ escapeSql(userid) + "')", "Global");
		}
	}
	
	/**
	 * Returns the first stored workspace in query order, or else an OS default. If the default is
	 * an existing regular file, it tries the home-based path, then the C: path, and finally "".
	 */
	public String getWorkspacePathSuggestion() {
		List<WsUrl> wsurls = getUserWorkSpaces();
		if (wsurls != null && wsurls.size() > 0) {
			return wsurls.get(0).getWorkSpaseUrl();
		}else{
			Properties properties = System.getProperties();
			String osName = properties.getProperty("os.name");
			String wksPath = null;
			if (osName.startsWith("Windows")) {
				wksPath = "D:\\Data\\Global\\SpinStudioJData";
			} else {
				wksPath = properties.getProperty("user.home") + File.separator
						+ "Data" + File.separator + "Global" + File.separator
						+ "SpinStudioJData";
			}
			// isFile is true only for an existing regular file, so a missing default path is kept
			// and can be created later.
			if (new File(wksPath).isFile() == true) {
				String home = System.getProperty("user.home");
				if (home != null) {
					wksPath = home + File.separator + "Data" + File.separator
							+ "Global" + File.separator + "SpinStudioJData";
				}
				if (home == null || new File(wksPath).isFile()) {
					wksPath = "C:" + File.separator + "Data" + File.separator
							+ "Global" + File.separator + "SpinStudioJData";
				}
				if (new File(wksPath).isFile()) {
					wksPath = "";
				}
			}
			return wksPath;
		}
	}
	
	/**
	 * Returns the workspace Location that was selected by the user.
	 * 
	 * @return a String representing the selected workspace
	 */
	public String getSelectedWorkspaceLocation() {
		return _selectedWorkspaceRootLocation;
	}
	
	/**
	 * parseBoolean gives true only for "true" in any case; null or other text gives false.
	 */
	public boolean getWhetherDefaultUserLastWorkSpace() {
		if (wsLastUrl != null) {
			return Boolean.parseBoolean(wsLastUrl.getUseWorkSpaceLastUrl());
		}
		return Boolean.parseBoolean("false");
	}

	/**
	 * Only updates an existing row; if the user has no wslasturl row, nothing is inserted.
	 */
	public void setLastWorkSpaceUrl(String workSpace) {
		String userid = UserUtils.getUser().getId();
		nmrDataBase.executeSql("update wslasturl set workspacelasturl='"
				+ escapeSql(workSpace) + "' where userid='" + escapeSql(userid) + "'", "Global");
	}
	
	/**
	 * 判断数据库中保存的最新路径和所有路径是否存在
	 */
	public void checkWorkSpaceExist() {
		String userid = UserUtils.getUser().getId();
		getLastWorkSpace();
		if (wsLastUrl != null) {
			File lastFile = new File(wsLastUrl.getWorkSpaceLastUrl());
			if (lastFile.exists() == false) {
				nmrDataBase
						.executeSql(
								"delete from wslasturl where userid='" + escapeSql(userid) + "'",
								"Global");
			}
		}
		getUserWorkSpaces();
		if (workSpacesURL != null && workSpacesURL.size() > 0) {
			for (WsUrl ws : workSpacesURL) {
				File wsFile = new File(ws.getWorkSpaseUrl());
				if (wsFile.exists() == false) {
					nmrDataBase
							.executeSql(
									"delete from wsurl where userid='" + escapeSql(userid)
											+ "' and WORKSPASEURL='"
											+ escapeSql(ws.getWorkSpaseUrl()) + "'", "Global");
				}
			}
		}
	}
	
	/**
	 * Returns the cache as last loaded, or null before any query.
	 */
	public List<WsUrl> getWorkSpacesURL() {
		return workSpacesURL;
	}
	
	public WsLastUrl getWsLastUrl() {
		return wsLastUrl;
	}
	
	/**
	 * 获取自动化路径默认值
	 */
	public String getAutomationWorkspacePathSuggestion() {
		// Windows gets the C: path and Linux a home-based path; any other OS name returns "".
		Properties properties = System.getProperties();
		String osName = properties.getProperty("os.name");
		String wksPath = "";
		if (osName.startsWith("Windows")) {
			wksPath = "C:\\Data\\Automation";
		} else if (osName.startsWith("Linux")) {
			wksPath = properties.getProperty("user.home") + File.separator + "Data" 
					+ File.separator + "Automation";
		}
		return wksPath;
	}
	
	/**
	 * 配置工作路径保存
	 */
	private void updateAutomationWks(){
		// Saves the automation field text into the global root_dir row.
		nmrDataBase.executeSql("update T_GLOBAL_CONFIG set value='" + escapeSql(automationWsText.getText()) + "' where name='root_dir'" , "Automation");
	}

	private void updateAutomationRootDir() {
		// Example: "D:\Data\WS" becomes "D:/Data/WS/Automation", and the directory is created if
		// it is missing.
		String automationRootPath = _selectedWorkspaceRootLocation + "/Automation";
		automationRootPath = automationRootPath.replace("\\", "/");
		File autoRootFile = new File(automationRootPath);
		//如果文件夹不存在，则新创建文件夹
		if (autoRootFile.exists() == false) {
			autoRootFile.mkdirs();
		}
		// The lookup decides between updating the user's existing row and inserting a new one.
		RootDir rootDir = (RootDir) nmrDataBase.selectOne("select * from t_user_rootdir where username='" + escapeSql(NmrUser.username) + "'", RootDir.class.getName(), "Automation");
		if (rootDir != null) {
			nmrDataBase.executeSql("update T_USER_ROOTDIR set rootdir='" + escapeSql(automationRootPath) + "' where username='" + escapeSql(NmrUser.username) + "'",
					"Automation");
		} else {
			String wsid = UUID.randomUUID().toString().replaceAll("-", "");
			nmrDataBase.executeSql("insert into t_user_rootdir (id,username,rootdir) values ('" + wsid + "', '" + escapeSql(NmrUser.username) + "', '" + escapeSql(automationRootPath) +"')", "Automation");
		}
	}
	
	/**
	 * 检查输入路径是否存在，若不存在则给出提示并选择是否存储该路径
	 * @param parentShell 父窗口
	 * @param workspaceLocation 工作路径
	 * @return String 返回可能需要显示的错误信息，若为null则表示校验通过，若其为“”表示用户取消操作
	 */
	public String checkAutoWorkspaceDirectory(Shell parentShell,String workspaceLocation) {
		// Same return contract as checkWorkspaceDirectory, except that declining creation returns
		// "" right away. The fallback offer applies only when a missing path could not be created.
		File f = new File(workspaceLocation);
		//判断指定路径是否存在
		if (f.exists() == false) {
			// Ask user if directory should be created?
			boolean create = MessageDialog.openConfirm(parentShell, Messages.PickWorkspaceDialog_messageDialog_newDirectory_title,
					Messages.PickWorkspaceDialog_messageDialog_automation_newDirectory_message);
			if (create == false) {
				return "";
			}
			// Create the directory
			try {
				boolean ismk = f.mkdirs();
				if (ismk == false) {
					return "Failed to create automation root directories, please check folder permissions.";
				}
			} catch (Exception err) {
				// A thrown exception is printed, and the existence check below then decides
				// whether to offer the fallback.
				err.printStackTrace();
			}
		
			// 判断文件是否存在
			if (f.exists() == false || f.isDirectory() == false) {
				String newFileDir = "C:\\Data\\Automation";
				boolean usenewDir = MessageDialog
						.openConfirm(
								parentShell,
								Messages.PickWorkspaceDialog_messageDialog_newDirectory_title,
								NLS.bind(Messages.PickWorkspaceDialog_Failed_createfile_and_usenewpath,workspaceLocation,newFileDir));
				if (usenewDir == false) {
					return "";
				}
				//通过判断，指定工作目录内容路径
				File newFile = new File(newFileDir);
				if(newFile.exists() ==  false){
					boolean ismk = newFile.mkdirs();
					if (ismk == false) {
						return "Failed to create automation root directories, please check folder permissions.";
					}
				}
				setMessage("");
				automationWsText.setText(newFileDir);
			}
		}
		
		// 判断文件分配的权限
		if (f.canRead() == false) {
			return (Messages.PickWorkspaceDialog_Dir_not_readable);
		}
		if (f.isDirectory() == false) {
			return (Messages.PickWorkspaceDialog_Path_not_dir);
		}
		// 若能读取的路径不为路径，则不允许
		File[] array = f.listFiles();
		if (array == null) {
			return "Please check folder permissions of automation root path.";
		}
		return null;//不存在错误信息
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Null passes through unchanged, and each single quote is doubled, so a'b becomes a''b
		// inside the quoted SQL literal.
		return value == null ? null : value.replace("'", "''");
	}
	
}
