/*
 * A wizard page for system configuration that builds two tabs: one to manage solvents and one for
 * remote-monitoring settings. The constructor registers the page with the experiment control
 * service for messages 296 and 312, then sends a type 1 solvent-list request. If that reply has
 * filled solvents by the time createTabFolderPart runs, the solvent tab is added. Solvent actions
 * change the local solvent folders, the chemical shift file and the database, and send numbered
 * requests through SolventManager. Replies come back through handleHttpData: 296 refreshes the
 * list and 312 opens the info dialog for selectSolvent. Remote settings are read from
 * webserver.txt, and on save only the changed values are audited and fired; dispose unregisters
 * the page.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.Solvent;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.manager.SolventManager;
import com.solrotra.nmr.instrument.models.NucleusModel;
import com.solrotra.nmr.instrument.sysconfig.dialog.AddSolventDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.Copy1DGradientFieldMapDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.SolventInfosDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.configTableViewerProvider;
import com.solrotra.nmr.instrument.sysconfig.dialog.solventsTableViewerLabelProvider;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.instrument.util.DatabaseUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

/**
 * This page displays other configuration including solvents
 */
public class OthersConfigPage extends SysConfigPage implements IHttpDataListener,Listener{

	/**
	 * Null until createSolventsTabItem runs; it binds the solvents list to the table through
	 * configTableViewerProvider and solventsTableViewerLabelProvider.
	 */
	private TableViewer solventTableViewer = null;//this is used to present the solvent files

	/**
	 * Solvents in display order. The type 1 reply appends to this list, while updateTable and the
	 * type 2 reply replace it with a new instance, so each of them calls setInput again to rebind
	 * the viewer.
	 */
	private List<Solvent> solvents = new ArrayList<Solvent>();

	/**
	 * Names kept in the same order as solvents; it is cleared and refilled rather than replaced,
	 * and it supplies the choices offered by the copy field map dialog.
	 */
	private List<String> solventNameList = new ArrayList<String>();
	/**
	 * The solvent whose info was last requested. The 312 reply handler reads it to name the folder
	 * it may delete and to pass to SolventInfosDialog, so it is set before each
	 * updateSolvents(String) call.
	 */
	private Solvent selectSolvent = null;

	private Button remoteBtn;


	/**
	 * These four fields hold the last loaded or saved remote settings; "1" means enabled. On save
	 * they are compared with the widgets to find what changed.
	 */
	public String isRemoteMonitor="0";
	public String address=null;

	/**
	 * The IP value being edited, rebuilt from the part fields when one loses focus; it starts
	 * equal to address after loading.
	 */
	private String newAddress=null;
	public String port="80";
	public String intervalTime = "10";
	/**
	 * Created only by createRemoteMonitorItem.
	 */
	private Text portText,timeText;

	/**
	 * The solvent table; handleEvent also reads its selection for the copy menu.
	 */
	private Table table;


	/**
	 * Constructor method
	 * 
	 * @param pageName
	 */
	protected OthersConfigPage(String pageName) {
		super(pageName);
		// After setting the title, the listener is registered before the type 1 request is sent,
		// so the reply can reach handleHttpData; that reply appends to solvents, which
		// createTabFolderPart checks later.
		setTitle(Messages.SYSWIZARD_Others);
		// add listener to receive information from ExperimentController
		addHttpListener();

		//send solventinfos request to experimentController
		SolventManager.getInstance().updateSolvents(1,null,null);
	}

	/**
	 * Adds the solvent tab only when solvents is non-empty at this moment. It then tries the
	 * remote monitor tab, which is not built when its config file can't be read.
	 */
	@Override
	protected void createTabFolderPart() {
		super.createTabFolderPart();
		if(!solvents.isEmpty()){
			createSolventsTabItem();
		}
		createRemoteMonitorItem();
	}
	
	@Override
	protected void saveUIParamToFile(){
		// Nothing is saved, including the remote settings, while isContentLoaded is false.
		if(!isContentLoaded) return;
		super.saveUIParamToFile();
		saveRemoteMonitorInfor();
	}
	
	/**
	 * Compares each widget value with its stored field and records every difference as a name, old
	 * value and new value, updating the field as it goes. For example, if only the port changes
	 * from 80 to 8080, the lists are ["Port"], ["80"] and ["8080"]. One audit entry then lists all
	 * changes. The fired map always carries all four current values, not only the changed ones.
	 * Nothing happens while address is null.
	 */
	private void saveRemoteMonitorInfor(){
		
		if(address!=null){
			try {
				List<String> paramsNames = new ArrayList<String>();
				List<String> oldValues = new ArrayList<String>();
				List<String> newValues = new ArrayList<String>();
				// Maps the check box to the same "1"/"0" encoding read from webserver.txt.
				String isRemote=remoteBtn.getSelection()?"1":"0";
				String serverPort = portText.getText();
				String time = timeText.getText();
	
				if(!isRemoteMonitor.equals(isRemote)){
					paramsNames.add("Enable");
					oldValues.add(isRemoteMonitor);
					newValues.add(isRemote);
					isRemoteMonitor=isRemote;
				}
				
				if(!newAddress.equals(address)){
					paramsNames.add("IP");
					oldValues.add(address);
					newValues.add(newAddress);
					address=newAddress;
				}
				
				if(!serverPort.equals(port)){
					paramsNames.add("Port");
					oldValues.add(port);
					newValues.add(serverPort);
					port=serverPort;
				}
				
				if(!time.equals(intervalTime)){
					paramsNames.add("Interval Time");
					oldValues.add(intervalTime);
					newValues.add(time);
					intervalTime=time;
				}
				
				// Auditing and firing happen only when at least one value changed.
				if(paramsNames.size()>0){
					
					AuditLogUtil.printParamUpdated("Remote Monitoring", paramsNames, oldValues, newValues);
					Map<String, String> remoteMap = new HashMap<String, String>();
					remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_ENABLE, isRemote);
					remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_IP, newAddress);
					remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_PORT, serverPort);
					remoteMap.put(WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME, time);
					
					NmrListeners.getInstance().fireRemoteMonitor(remoteMap);
				}
	
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		
	}



	/**
	 * Create remote monitor layout
	 */
	private void createRemoteMonitorItem(){
		
		// When webserver.txt is missing or unreadable, only an error is logged and no remote tab
		// is built.
		if(!initRemoteMonitorParam()){
			NMRLog.error("Failed to get configuration file of web server.");
			return;
		}
	
		// The group has eight columns. The check box spans all eight. The port and interval rows
		// use a label plus a field spanning seven. A four-part IP fills one row with a label, four
		// fields and three dot labels.
		Composite  monitorCmp =SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Remote_Monitor,new GridLayout());

		Group monitorGroup = SWTUtil.createGroup(monitorCmp, 0, Messages.SYSWIZARD_Remote_Monitor,
				SWTUtil.getGridData(1), new GridLayout(8,false));
		
		remoteBtn = SWTUtil.createButton(monitorGroup, Messages.SYSWIZARD_Enable, 
				SWTUtil.getGridData(8),SWT.CHECK);
	
		if(isRemoteMonitor.equals("1")){
			remoteBtn.setSelection(true);
		}else{
			remoteBtn.setSelection(false);
		}
		
		SWTUtil.createLabel(monitorGroup, Messages.SYSWIZARD_IP, SWTUtil
				.getGridData(GridData.BEGINNING));

		// Splits on a literal dot, since split takes a regex. The ips array is shared by every
		// part field's focus listener, so each edit rewrites its own slot and newAddress becomes
		// all slots joined by dots.
		final String[] ips=address.split("\\.");
		for(int j=0;j<ips.length;j++){
			final Text text = SWTUtil.createText(monitorGroup, SWT.BORDER,
					ips[j], SWTUtil.getGridData(GridData.BEGINNING));
			// Stores the part index so the listener knows which slot of ips to update.
			text.setData(j);
			text.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			text.addFocusListener(new FocusAdapter(){

				@Override
				public void focusLost(FocusEvent e) {
					
					// newAddress changes only here, when a part field loses focus.
					ips[(Integer) text.getData()]=text.getText();
					newAddress=String.join(".", ips);
				}});
			// Adds a dot label between part fields but not after the last one.
			if(j!=ips.length-1){
				SWTUtil.createLabel(monitorGroup, ".", new GridData(SWT.CENTER,SWT.FILL,false,false));
			}
		}
		
		SWTUtil.createLabel(monitorGroup, Messages.SYSWIZARD_Port, SWTUtil
				.getGridData(GridData.BEGINNING));

		portText = SWTUtil.createText(monitorGroup, SWT.BORDER,
				port, SWTUtil.getGridData(7));
		portText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());

		SWTUtil.createLabel(monitorGroup, Messages.SYSWIZARD_DataTranInterval+"(s)", SWTUtil
				.getGridData(GridData.BEGINNING));

		timeText = SWTUtil.createText(monitorGroup, SWT.BORDER,
				intervalTime, SWTUtil.getGridData(7));
		timeText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());

	}
	/**
	 * init the remote monitor parameter from the the configuration file
	 */
	private boolean initRemoteMonitorParam() {
		// Reads the enable, IP, port and interval values from the remote-monitor section of
		// webserver.txt in the global config folder. Returns false if the file is missing or any
		// exception is thrown.
		try {

			String configpath = SystemPathManager.getGlobalConfigPath()
					.getAbsolutePath();
			File remoteFile = new File(configpath + "/webserver.txt");
			if (!remoteFile.exists()) {
				logger.error("The configuration file of webserver is not exist.");
				return false;
			}
			IniConfigIO iniConfigIO = new IniConfigIO();
			iniConfigIO.read(remoteFile.getAbsolutePath());
			isRemoteMonitor = iniConfigIO.getValue(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
			address = iniConfigIO.getValue(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_IP);
			port = iniConfigIO.getValue(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_PORT);
			intervalTime = iniConfigIO.getValue(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME);
			// Starting newAddress equal to address means no IP change is detected on save until a
			// part field is edited.
			newAddress=address;
			return true;

		} catch (Exception e) {
			
			logger.error(e.getMessage());
			logger.error("Failed to config web server!");
			return false;
		}
	}
	
	

	/**
	 * Builds a two-column tab: the solvent table on the left and the add, delete, edit and refresh
	 * buttons on the right.
	 */
	private void createSolventsTabItem() {
		//solvents			
		Composite solventComp = SWTUtil.createCTabItem(cTabFolder, Messages.InitSysConfig_name_solvent,new GridLayout(2,false));
		Composite leftComp = new Composite(solventComp,SWT.NONE);
		leftComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		leftComp.setLayout(new GridLayout());
		Composite rightComp = new Composite(solventComp,SWT.NONE);
		rightComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		rightComp.setLayout(new GridLayout());
		solventTableViewer=new TableViewer(leftComp,SWT.BORDER|SWT.FULL_SELECTION|SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL);
		table =solventTableViewer.getTable();

		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		// Name 
		TableColumn solventsNameColumn = new TableColumn(table, SWT.NONE);
		solventsNameColumn.setText(Messages.SolventTable_name);	
		solventsNameColumn.setWidth(100);

		// Description
		TableColumn  solventsDescribeColumn = new TableColumn(table, SWT.NONE);
		solventsDescribeColumn.setText(Messages.SolventTable_description);	
		solventsDescribeColumn.setWidth(300);

		solventTableViewer.setContentProvider(new configTableViewerProvider());
		solventTableViewer.setLabelProvider(new solventsTableViewerLabelProvider());
		// The viewer holds this exact list instance, so code that replaces solvents must call
		// setInput again.
		solventTableViewer.setInput(solvents);
	
		// request the info of a solvent when its row is double-clicked
		table.addListener(SWT.DefaultSelection , new Listener(){

			// DefaultSelection fires on a double-click or Enter on a row. The handler stores the
			// row's Solvent and requests its info; the answer arrives later as message 312.
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				if (event.type == SWT.DefaultSelection){
					int sellnices = table.getSelectionIndex();
					selectSolvent = (Solvent) table.getItem(sellnices).getData();//选择哪一个solvent
					updateSolvents(selectSolvent.getName());
				}				
			}			
		});

		table.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				int keyCode = e.keyCode;
				
			}
		});

		table.addMouseListener(new MouseAdapter(){
			// Any open menu is hidden first. On the right button (3), a new menu with one copy
			// item replaces the table's menu. The old menu is disposed only after the swap, so the
			// table never refers to a disposed menu.
			@Override
			public void mouseDown(MouseEvent e) {
				if(table.getMenu()!=null)table.getMenu().setVisible(false);
				
				if(e.button == 3){
					Menu oldMenu = table.getMenu();
					Menu propExpMenu = new Menu(table);
					//create menu item
					MenuItem menuItem = new MenuItem(propExpMenu,SWT.PUSH );
					menuItem.setText("Copy 1D gradient field map to...");//还没国际化
					// The item's selection is routed to this page's handleEvent.
					addManueListener(menuItem);

					table.setMenu(propExpMenu);
					if(oldMenu!=null)oldMenu.dispose();
					propExpMenu.setVisible(true);
				}
			}
		});
		// Shades alternate rows; it is called again after every rebuild of the table.
		changeView(table);
		
		Button addBt = SWTUtil.creatButton(rightComp, "", SWTUtil.getGridData(GridData.BEGINNING));
		addBt.setToolTipText(Messages.Solvent_tiptext_add);
		addBt.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument","resources/icons/add16.png"));

		addBt.addSelectionListener(new SelectionAdapter() {
			// Existing names are handed to the dialog. On OK the folder is created under the
			// console data solvents folder first, because updateTable lists that folder. Then the
			// chemical shift file and SolventManager both get code 4 with the name, the database
			// gets the new Solvent, the table is rebuilt and the new row is selected. Failures are
			// only logged, and later steps still run.
			@Override
			public void widgetSelected(SelectionEvent e) {
				// names of the existing solvents, handed to the dialog
				List<String> names = solvents.stream().map(Solvent::getName).collect(Collectors.toList());
				AddSolventDialog dialog = new AddSolventDialog(Display.getCurrent().getActiveShell(),names);
				if(dialog.open() == Window.OK){
					String solventName = dialog.getSolventName();

					String description=dialog.getDescription();

					// The folder path is the console data path for the current console version,
					// then solvents, then the solvent name.
					String path=SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()+"\\solvents\\"+solventName;
					File file = new File(path);
					try{
						file.mkdir(); 
					}catch(Exception e2){
						logger.error("Fail to create new solvent,please try again!");
					}

					ChemicalShiftUtil.getInstance().editChemicalShiftFile(4, solventName, null);
					if(!SolventManager.getInstance().updateSolvents(4,solventName,null)){
						logger.error("Fail to create new solvent!");
					}
					
					DatabaseUtil.addSolvent(new Solvent(solventName, description));
					updateTable();
					changeView(table);
					table.layout();
					// Runs after updateTable so the new row exists; selecting it also requests its
					// info.
					selectSolvent(solventName, table);
					AuditsysLog.audit("Add solvent :"+solventName);

				}			
			}
		});

		Button deleteBt = SWTUtil.creatButton(rightComp, "", SWTUtil.getGridData(GridData.BEGINNING));
		deleteBt.setToolTipText(Messages.Solvent_tiptext_remove);
		deleteBt.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument","resources/icons/delete16.png"));

		// The table is single-selection, so there is at most one index, but the loop handles any
		// number. After confirmation, each solvent has its folder deleted, then is sent code 5 to
		// the chemical shift file and SolventManager. Its lock parameters and database entry are
		// then removed and the deletion is audited. Each step runs even if an earlier one logged a
		// failure. The table is finally rebuilt from the folder listing.
		deleteBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int [] sellnices = table.getSelectionIndices();
				// getSelectionIndices returns an empty array when nothing is selected.
				if(sellnices == null || sellnices.length  <=0){
					return;
				}
				StringBuffer sNames = new StringBuffer();
				for (int sellnice : sellnices) {
					sNames.append(table.getItem(sellnice).getText(0)).append(" ");
				}
				boolean ok =MessageDialog.openQuestion(getShell(), "Question", "Are you sure removing "+sNames.toString());
				if(!ok)return;
				for (int sellnice : sellnices) {
					Solvent solvent = (Solvent) table.getItem(sellnice).getData();
					//delete solvent folder
					String solventsDir=SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()+"\\solvents";
					String pathStr=solventsDir+"\\"+solvent.getName();
					// The folder is deleted only when the name resolves to a direct child of the
					// solvents folder.
					if(isInSolventsFolder(solventsDir, solvent.getName())){
						Path path = Paths.get(pathStr);
						try {
							Files.delete(path);
						} catch (IOException e1) {
							logger.error("The solvent not available!!");
						} 
					}else{
						logger.error("The solvent not available!!");
					}
					ChemicalShiftUtil.getInstance().editChemicalShiftFile(5, solvent.getName(), null);
					if(!SolventManager.getInstance().updateSolvents(5,solvent.getName(),null)){
						logger.error("Fail to remove solvent!"+solvent.getName());
					} ;
					if(!SolventManager.getInstance().removeLockParam("delLockParam",solvent.getName())){//删除一个溶剂时一并删除lockparam文件
						logger.error("Fail to remove solvent lockparam!"+solvent.getName());
					} ;
					
					DatabaseUtil.removeSolvent(solvent);
					
					AuditsysLog.audit("Delete solvent :"+solvent.getName());
				}

				updateTable();
				changeView(table);
				table.layout();

			}
		});

		Button editBt = SWTUtil.creatButton(rightComp, "", SWTUtil.getGridData(GridData.BEGINNING));
		editBt.setToolTipText(Messages.Solvent_tiptext_edit);
		editBt.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument","resources/icons/edit16.png"));

		// Does the same as a double-click, but shows a message when no row is selected.
		editBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int sellnices = table.getSelectionIndex();//选择哪一个item
				if(sellnices == -1){//没有选中元素
					MessageDialog.openInformation(getShell(), "Information", "Please select a solvent item!");
					return;
				}
				selectSolvent = (Solvent) table.getItem(sellnices).getData();
				updateSolvents(selectSolvent.getName());
			}
		});


		Button refreshBt = SWTUtil.creatButton(rightComp, "", SWTUtil.getGridData(GridData.BEGINNING));
		refreshBt.setToolTipText(Messages.Solvent_tiptext_refresh);
		refreshBt.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument","resources/icons/shuaxin.png"));

		// Clears the table and sends a type 2 request. The table is normally refilled when the 296
		// type 2 reply arrives. Only when sending fails is the current solvents list shown again
		// at once.
		refreshBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// request the latest solvent list from the console
				table.deselectAll();
				table.clearAll();
				table.layout();
				
				if(!SolventManager.getInstance().updateSolvents(2,null,null)){
					logger.error("Fail to refresh solvents!");
					MessageDialog.openWarning(getShell(), "Warning", "Fail to refresh!");
					solventTableViewer.setInput(solvents);
					changeView(table);
					table.layout();
				} ;
			}
		});
	}
	
	/**
	 * Shades rows whose index is even. With five rows, rows 0, 2 and 4 get the color and rows 1
	 * and 3 keep the default.
	 */
	private void changeView(Table table){
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (i%2 != 1) {
				items[i].setBackground(ResourcesBuffer.getColor(224,224,243));
			}
		}
	}

	/**
	 * 从本地溶剂目录刷新solventsTable
	 */
	private void updateTable(){
		// Rebuilds solvents from the names of entries in the local solvents folder, taking each
		// description from the database. The order follows File.list, which does not guarantee any
		// order.
		String path=SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()+"\\solvents";
		File file = new File(path);

		List<String> names = Arrays.asList(file.list());

		// Creates a new list instead of clearing the old one, which is why setInput is called at
		// the end.
		solvents = new ArrayList<Solvent>();
		solventNameList.clear();
		List<Solvent> dbSolvents = DatabaseUtil.getAllSolvent();
		for(String name:names){
			solvents.add(getSolventByName(name, dbSolvents));
			solventNameList.add(name);
		}
		solventTableViewer.setInput(solvents);
	}

	/**
	 * Compares each row's first-column text with the name. For each match it selects the row, sets
	 * selectSolvent and requests that solvent's info.
	 */
	private void selectSolvent(String solventName,Table table){
		TableItem[] items = table.getItems();
		for (TableItem item : items) {
			if(item.getText().equals(solventName)){
				table.setSelection(item);
				selectSolvent = (Solvent) item.getData();
				updateSolvents(solventName);
			}
		}
	}
	
	/**
	 * 选择solvents 时请求溶剂信息
	 * @param solventName 
	 */
	protected void updateSolvents(String solventName) {
		// Sends a code 3 request for the named solvent. The answer comes back as message 312; a
		// failure to send is only logged.
		if(!SolventManager.getInstance().updateSolvents(3, solventName,null)){
			logger.error("Failed to get solvent infomation");
		} ;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Unregistering stops the service from calling back into this page after it is disposed.
		removeHttpListener();
	}

	/**
	 * used to add listener for the real time response from ExperimentController
	 */
	private void addHttpListener() {
		// Looks up the experiment control service through the OSGi context and registers the page
		// for message 296 (solvent name lists) and 312 (solvent info). Each lookup failure is
		// logged and ends the method without registering.
		if(Activator.getOsgiContext()==null){
			logger.error("osgi context is null");
			return;
		}
		ServiceReference ref=Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref==null){
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService=(IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if(expCtrlService==null){
			logger.error("experiment control service is not found");
			return;
		}
		if(!expCtrlService.addHttpDataListener(296, this)){
			logger.error("failed to add status listener to Experiment Controller");
		}
		if(!expCtrlService.addHttpDataListener(312, this)){
			logger.error("failed to add status listener to Experiment Controller");
		}
		// Releases the service reference obtained above; the registration stays in the service.
		Activator.getOsgiContext().ungetService(ref);


	}

	/**
	 * used to remove listener for the real time response
	 */
	private void removeHttpListener() {
		// Uses the same lookup steps as addHttpListener but removes this page from the service.
		if(Activator.getOsgiContext()==null){
			logger.error("osgi context is null");
			return;
		}
		ServiceReference ref=Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref==null){
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService=(IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if(expCtrlService==null){
			logger.error("experiment control service is not found");
			return;
		}
		if(!expCtrlService.removeHttpDataListener(this)){
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	@Override
	public void handleHttpData(int info, Object data, final Object minor) {
		// Widget work is wrapped in Display.asyncExec so it runs on the UI thread. The type 1
		// branch only appends to the lists and touches no widgets.
		if(info==296){
			// data is a comma-separated list of solvent names, and minor holds the request type as
			// text.
			String names = String.valueOf(data);
			int type = Integer.parseInt(minor.toString());
			if(type == 2){// refresh: solvent list received from the console

				final List<String> solventNamesListCtrl = Arrays.asList(names.split(","));

				String path=SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()+"\\solvents";
				List<String> solventNamesListUI = Arrays.asList(new File(path).list());
				// Local folders whose names are not in the console's list are deleted; a failure
				// is only logged.
				for(String name:solventNamesListUI){
					if(!solventNamesListCtrl.contains(name)){//当前文件目錄比console下面的目錄多, 刪掉多的目錄
						try {
							Files.delete(Paths.get(path+"\\"+name));
						} catch (IOException e1) {
							logger.error("Refalsh error 1");
						}
					}
				}

				// Names from the console that lack a local folder get one, but only when the name
				// passes isInSolventsFolder.
				for(String name:solventNamesListCtrl){
					if(!solventNamesListUI.contains(name)){//当前文件目錄比console下面的目錄少,補全缺少的目錄
						if(!isInSolventsFolder(path, name)){
							logger.error("Refalsh error 2");
							continue;
						}
						try{
							File file = new File(path+"\\"+name); 
							file.mkdir(); 
						}catch(Exception e2){
							logger.error("Refalsh error 2");
						}
					}
				}

				// create the chemical shift entries of solvents that lack them
				List<String> chemicalShiftSolvents = ChemicalShiftUtil.getInstance().getSolventsName();
				// Each name is upper-cased before lookup, so it is matched against upper-case
				// entries returned by getSolventsName; missing ones are added with code 4.
				for(String name:solventNamesListCtrl){
					if(!chemicalShiftSolvents.contains(name.toUpperCase())){
						ChemicalShiftUtil.getInstance().editChemicalShiftFile(4, name, null);
					}
				}


				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						// The table is rebuilt in the console's order, with descriptions taken
						// from the database where a match exists.
						List<Solvent> dbSolvents = DatabaseUtil.getAllSolvent();
						solvents = new ArrayList<Solvent>();
						solventNameList.clear();
						for(String name:solventNamesListCtrl){
							solvents.add(getSolventByName(name, dbSolvents));
							solventNameList.add(name);
						}
						Table table =solventTableViewer.getTable();
						solventTableViewer.setInput(solvents);
						changeView(table);
						table.layout();
					}
				});
			}else if(type ==1 ){// initial solvent list
				// Appends to the existing lists without clearing them.
				List<String> solventsList = Arrays.asList(names.split(","));
				if(solventsList.size() ==0){
					logger.error("solvents file not found");
					return;
				}
				List<Solvent> dbSolvents = DatabaseUtil.getAllSolvent();
				for(String name:solventsList){
					solvents.add(getSolventByName(name, dbSolvents));
					solventNameList.add(name);
				}
			}

		}else if(info == 312){
			// The parts are separated by '?'. The second-to-last part holds colon-separated
			// lengths, and the last part is the chemical shift XML. The solvent info XML documents
			// are cut as consecutive substrings from the start of the whole string by those
			// lengths. For example, lengths "10:12" give characters 0–9 and then 10–21.
			String solventinfosAndShift = String.valueOf(data);
			String[] solventinfosAndShifts = solventinfosAndShift.split("\\?");
			String[] solventinfosLengths = solventinfosAndShifts[solventinfosAndShifts.length-2].split(":");
			final List<String> solventinfoXMLList = new ArrayList<String>();

			int count = 0 ;
			for(int i=0;i<solventinfosLengths.length;i++){

				solventinfoXMLList.add(solventinfosAndShift.substring(count, count+Integer.parseInt(solventinfosLengths[i])));

				count += Integer.parseInt(solventinfosLengths[i]);
			}
			final String chemicalshift = solventinfosAndShifts[solventinfosAndShifts.length-1];

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// isAllLost stays true only when no entry's second-to-last colon-separated
					// token passes the "true".endsWith check.
					boolean isAllLost = true;
					for (final String xml : solventinfoXMLList) {
						String[] split = xml.split(":");
						String isXmlExist = split[(split.length-2)];
						if("true".endsWith(isXmlExist)){
							isAllLost= false;
						}
					}

					final Table table =solventTableViewer.getTable();

					// When every entry fails that check, the folder of selectSolvent is deleted
					// under the same guard as the delete button. The user is then warned and the
					// table is rebuilt from the folder listing.
					if(isAllLost){// no info file of this solvent exists any more
						//delete solvent folder
						String solventsDir=SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()+"\\solvents";
						String pathStr=solventsDir+"\\"+selectSolvent.getName();
						if(isInSolventsFolder(solventsDir, selectSolvent.getName())){
							Path path = Paths.get(pathStr);
							try {
								Files.delete(path);
							} catch (IOException e1) {
								logger.error("The solvent not available!!");
							} 
						}else{
							logger.error("The solvent not available!!");
						}
						MessageDialog.openWarning(OthersConfigPage.this.getShell(), "Warning", "This solvent message is no longer valid, please create it again!");
						updateTable();
						changeView(table);
						table.layout();
						return;
					}
					// Turns the chemical shift XML into nucleus models for the dialog.
					List<NucleusModel> nucs = parseXML(chemicalshift);
					
					//This is used to create SolventInfoDialog
					SolventInfosDialog dialog = new SolventInfosDialog(Display.getCurrent().getActiveShell(), solventinfoXMLList,selectSolvent,nucs);
					// After OK, the list is refreshed the same way as with the refresh button.
					if(dialog.open() == Window.OK){
						table.deselectAll();
						table.clearAll();
						table.layout();
						if(!SolventManager.getInstance().updateSolvents(2,null,null)){
							logger.error("Fail to refresh solvents!");
							MessageDialog.openWarning(getShell(), "Warning", "Fail to refresh!");
							solventTableViewer.setInput(solvents);
							changeView(table);
							table.layout();
						} ;
					}
				}
			});
		}

	}
	/**
	 * 解析化学位移xml，返回核的list
	 * @param chemicalshift
	 * @return
	 */
	private List<NucleusModel>  parseXML(String chemicalshift){
		// Prepends an XML declaration and reads each nucleus child of the root into a
		// NucleusModel. The model's name comes from its name attribute, and its map holds child
		// element names mapped to their text. For example, <nucleus name="N"><a>1</a></nucleus>
		// gives one model named N with the map {a=1}. A later child with the same name overwrites
		// an earlier one. On a parse error, the models collected so far are returned.
		List<NucleusModel> nucs = new ArrayList<NucleusModel>();
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<?xml version='1.0' encoding='UTF-8'?>\n"+chemicalshift);

			Element rootEle = doc.getRootElement();
			List nodes = rootEle.elements("nucleus");
			NucleusModel model = null;
			Map<String,String> map = null;
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				model = new NucleusModel();
				Element element = (Element) iterator.next();
				model.setName(element.attributeValue("name"));
				map = new HashMap<String, String>();
				for(Iterator t = element.elementIterator();t.hasNext();) {
					Element e = (Element) t.next();
					map.put(e.getName(), e.getText());
				}
				model.setMap(map);
				nucs.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nucs;
	}

	/**
	 * Both paths are made canonical, and the method returns true only when the target's parent is
	 * the solvents folder itself. A plain name passes; "..", or a name containing a path
	 * separator, fails. A null or empty name, or an IOException, gives false.
	 */
	private boolean isInSolventsFolder(String solventsPath, String name){
		if(name == null || name.isEmpty()) return false;
		try {
			File base = new File(solventsPath).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Finds the first solvent whose name matches exactly. The parameter hides the field of the
	 * same name. If no solvent is found, a new Solvent with an empty description is returned and
	 * is not stored.
	 */
	private Solvent getSolventByName(String name,List<Solvent> solvents){
		if(solvents ==null || solvents.size()==0)return new Solvent(name,"");
		for (Solvent solvent : solvents) {
			if(solvent.getName().equals(name))return solvent;
		}
		return new Solvent(name,"");
	}
	
	/**
	 * Add manule listener 
	 * @param menuItem
	 */
	protected void addManueListener(final MenuItem menuItem) {
		// Sends the copy menu item's selection to this page's handleEvent.
		menuItem.addListener(SWT.Selection, this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	@Override
	public void handleEvent(Event event) {
		// Runs for the copy menu item. The source is the first-column text of the selected row,
		// and the dialog lists all names in solventNameList. With no selection or a cancelled
		// dialog, nothing is copied. An empty target choice only shows a warning.
		int selIndex = table.getSelectionIndex();
		if(selIndex == -1){
			return;
		}
		TableItem tableItem = table.getItem(selIndex);
		String solvent = tableItem.getText(0);
		
		// The dialog and the warning are opened with a null parent shell.
		Copy1DGradientFieldMapDialog copyFieldMapDialog = new Copy1DGradientFieldMapDialog(null,solventNameList);
		if(copyFieldMapDialog.open() != Window.OK){
			return;
		}
		List<String> selectedSolvents = copyFieldMapDialog.getSelectedSolvents();
		if(selectedSolvents == null || selectedSolvents.isEmpty()){
			MessageDialog.openWarning(null, "Warning", "Please select target solvents!");
			return;
		}
		SolventManager.getInstance().copyFieldMap(solvent,selectedSolvents);
	}
	
}
