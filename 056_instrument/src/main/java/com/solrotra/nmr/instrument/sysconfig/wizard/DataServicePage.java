/*
 * Builds a system-configuration wizard page. For each FTP record loaded through SysConfigUtil it
 * shows a tab with data-conversion and upload checkboxes, output folders and FTP/SFTP connection
 * fields, and it adds one more tab for installing example data. Most listeners only record edits.
 * The "Global" tab collects string entries in globalUpdateInfos, other tabs write into the shared
 * DataConvert object, and connection fields write straight into the FTPInfo objects in lInfos.
 * saveUIParamToFile later pushes all of this through SysConfigUtil, reinitialises FTP and fires
 * the data-convert update event. The startup example-data checkbox and the Install button act at
 * once instead.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.ftpui.FTP4JUIManager;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * 数据服务界面
 *
 */
public class DataServicePage extends SysConfigPage{
	
	/**
	 * Loaded once in createTabFolderPart. The tab listeners change these FTPInfo objects in place,
	 * and updateParam2DataBase passes the same list to updateFTPInfo and the audit log.
	 */
	private List<FTPInfo> lInfos=null;  //ftp 数据
	/**
	 * Maps an FTP type name to the last state of its enable checkbox. Repeated toggles overwrite
	 * the same key, so only the final state per type is passed to the FTP manager.
	 */
	private Map<String,Boolean> useFTPs = new HashMap<String,Boolean>();
	/**
	 * Shared by every non-"Global" tab. Their checkboxes go through updateInfos and their folder
	 * buttons through openDirectoryDialog, and both write into this one object.
	 */
	private DataConvert dataConvert=null;  //数据转化数据
	
	/**
	 * Set on any click of an enable checkbox, even one that restores the original state. A toggle
	 * there and back therefore still calls updateUseFTPInfo on save.
	 */
	private boolean useFTPChanged=false;
	
	/**
	 * Pending "Global" edits, only read when saving. Keys are the property names passed to
	 * updateInfos or the two path keys set in openDirectoryDialog. Values are "true"/"false"
	 * strings or folder paths.
	 */
	private Map<String,String> globalUpdateInfos = new HashMap<String,String>();
	
	/**
	 * Kept as a field so its own listener and the later setSelection in the same createFTPTabItem
	 * call can reach it. It is assigned only when an "Automation" record is built.
	 */
	private Button csvBtn=null;

	protected DataServicePage(String pageName) {
		super(pageName);
		setTitle(Messages.InitSysConfig_name_ftp);
	}
	
	protected void createTabFolderPart() {
		super.createTabFolderPart();
		lInfos=SysConfigUtil.getFTPInfos();
		dataConvert = SysConfigUtil.getDataConvertInfo();
		// Every non-"Global" tab reads dataConvert while it is built, so FTP tabs are created only
		// when both the list and the conversion data loaded. Otherwise only the example-data tab
		// appears.
		if(lInfos!=null && dataConvert!=null){
			for (FTPInfo ftpInfor : lInfos) {
				createFTPTabItem(ftpInfor);
			}
		}
		createDataServiceTabItem();
		// The tabs are built when the page is first shown, after the dialog took its size and laid
		// the page out: it grows to what they ask for and lays them out, so the FTP user name,
		// password and timeout show.
		if (getContainer() instanceof IWizardContainer2) {
			((IWizardContainer2) getContainer()).updateSize();
		}
		((Composite) getControl()).layout(true, true);
	}
	
	private void createDataServiceTabItem() {
		Composite tabItem = SWTUtil.createCTabItem(cTabFolder, Messages.DataServicePage_ExampleData, new GridLayout(1,false));
		Group installGroup = SWTUtil.createGroup(tabItem, SWT.NONE, Messages.DataServicePage_ExampleData, SWTUtil.getGridData(1), new GridLayout(2,false));
		final Button instalExampleDataBtn = SWTUtil.createButton(installGroup, Messages.DataServicePage_Instal_exampledata_startup, new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1), SWT.CHECK);
		// Captured once when the tab is built, so the audit message's "from" value never changes.
		// For example, toggling false→true logs "from false to true", and toggling back later logs
		// "from false to false".
		final boolean isInstallExampleData = NmrGlobal.getInstance().isInstallExampleData();
		instalExampleDataBtn.setSelection(isInstallExampleData);
		instalExampleDataBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Saved immediately, not on wizard finish. NmrGlobal and the audit log are updated
				// only when saveDataService reports success.
				if(SysConfigUtil.saveDataService(instalExampleDataBtn.getSelection())){
					NmrGlobal.getInstance().setInstallExampleData(instalExampleDataBtn.getSelection());
					AuditsysLog.audit("'Install example data on startup' updated from "+isInstallExampleData+" to "+instalExampleDataBtn.getSelection());
				}
			}
		});
		SWTUtil.createLabel(installGroup, Messages.DataServicePage_instal_exampledata + ":", new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));
		Button restoreBtn = SWTUtil.createButton(installGroup, "Install", new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1), SWT.NONE);
		restoreBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String rootPath = NmrUser.wksRoot;
				File examDataFile = new File(rootPath + "/examdata");

				// Starts true so that, when no example-data folder exists yet, the copy event
				// fires with no prompt at all.
				boolean overwrite = true;
				if (examDataFile.exists()) {
					// A false result means the user declined to close some open data. The install
					// stops before the overwrite question is even asked.
					if (!checkExampleData(examDataFile)) {
						return;
					} else {
						overwrite = MessageDialog
								.openQuestion(
										null,
										"Warning", //$NON-NLS-1$
										Messages.DataServicePage_exampledata_exist_overwrite);

						if (!overwrite) {
							return;
						}
					}
				}

				// This page only fires the event. The copying is done by whatever listeners
				// NmrListeners holds.
				NmrListeners.getInstance().fireCopyExampleData();
			}
		});
	}

	/**
	 * 检查待安装的example data与workspace中的是否相同，如果相同，则检查该example
	 * data是否在Workspace view里处于open状态，处于open状态，询问是否close，如果选择close，则直接关闭该文件(不保存)，然后再替换
	 * 
	 * @return true:可以安装， false:未安装
	 */
	protected boolean checkExampleData(File examDataFile){
		// Walks folders depth-first and returns false at the first file whose close the user
		// refuses. Editors already closed earlier in the walk stay closed. Example: with open
		// files a and b, closing a and refusing b returns false with a already closed.
		if(examDataFile.isDirectory()){
			File[] files = examDataFile.listFiles();
			// listFiles gives null when the folder cannot be listed, and that case is treated as
			// nothing open, so the result is true.
			if(files != null) {
				for (File file : files) {
					if(file.isDirectory()){
						if(!checkExampleData(file)){
							return false;
						}
					}else {
						NmrDataID nmrDataID = new NmrDataID(file.getAbsolutePath(), "/");
						// One question is asked per open file, so a folder holding three open data
						// files can prompt three times.
						if (NmrDataCenter.getInstance().contains(nmrDataID)) {
							boolean isClose = MessageDialog.openQuestion(null,
									"Question", "Workspace is open. Close it?");
							if (!isClose) {
								return false;
							}else {
								NMREditor editor = DPUtils.getNmrEditor(nmrDataID);
								// When the data center holds the ID but no editor is found,
								// nothing is closed and the walk simply continues.
								if(editor != null) {
									// IWorkbenchPage.closeEditor with save=false discards unsaved
									// changes without asking, which is what lets the example data
									// be replaced afterwards.
									editor.getSite().getPage().closeEditor(editor, false);//已经打开则需要关闭msnmr文件
								}
							}
						}
					}
				}
				return true;
			}else {
				return true;
			}
		}else if(examDataFile.isFile()){
			NmrDataID nmrDataID = new NmrDataID(examDataFile.getAbsolutePath(),"/");
			if (NmrDataCenter.getInstance().contains(nmrDataID)) {
				boolean isClose = MessageDialog.openQuestion(null, "Question", "Workspace is open. Close it?");
				if (!isClose) {
					return false;
				}else {
					NMREditor editor = DPUtils.getNmrEditor(nmrDataID);
					if(editor != null) {
						editor.getSite().getPage().closeEditor(editor, false);//已经打开则需要关闭msnmr文件
					}
				}
			}
		}
		// Reached for a single file, or for a path that is neither file nor folder (for example,
		// deleted meanwhile); both count as installable.
		return true;
	}

	protected void saveUIParamToFile() {
		// When the inherited isContentLoaded flag is false, neither the superclass parameters nor
		// the database update are written.
		if(!isContentLoaded){
			return;
		}
		// Superclass parameters are saved first; the FTP and conversion data follow in
		// updateParam2DataBase.
		super.saveUIParamToFile();
		updateParam2DataBase();
	}
	
	private void createExpInstallTabItem() {
		Composite tabItem = SWTUtil.createCTabItem(cTabFolder, "Expinstall", new GridLayout());
		Group installGroup = SWTUtil.createGroup(tabItem, SWT.NONE, "Experiment installation", SWTUtil.getGridData(1), new GridLayout(1,false));
		SWTUtil.createButton(installGroup, "Install Library Pulse Files", SWTUtil.getGridData(1), SWT.CHECK);
		SWTUtil.createButton(installGroup, "Install Library Global Template Files", SWTUtil.getGridData(1), SWT.CHECK);
		SWTUtil.createButton(installGroup, "Install Library Automation Template Files", SWTUtil.getGridData(1), SWT.CHECK);
		SWTUtil.createButton(installGroup, "Install Library Shape Files", SWTUtil.getGridData(1), SWT.CHECK);
		SWTUtil.createButton(installGroup, "Install Library Convert Files", SWTUtil.getGridData(1), SWT.CHECK);
	}
	
	/**
	 * Any type name other than "Global" gets the Automation label. Conversion defaults come from
	 * NmrGlobal for "Global" and from dataConvert otherwise. Connection fields write into ftpInfor
	 * when they lose focus.
	 */
	private void createFTPTabItem(final FTPInfo ftpInfor) {
		if(ftpInfor!=null){
			String itemName = Messages.SYSWIZARD_Automation;
			if("Global".equals(ftpInfor.getTypeName())){
				itemName = Messages.SYSWIZARD_Global;
			}
			Composite tabItem = SWTUtil.createCTabItem(cTabFolder, itemName, new GridLayout());
			//create convert part	
			Group conGroup = SWTUtil.createGroup(tabItem, SWT.NONE, Messages.SYSWIZARD_ConvertData, SWTUtil.getGridData(1), new GridLayout(8, false));
			final Button conF1=SWTUtil.createButton(conGroup, NLS.bind(Messages.SYSWIZARD_ConvertToData, "A"), SWTUtil.getGridData(8), SWT.CHECK);
			conF1.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The if/else only passes the checkbox state through; both branches call
					// updateInfos with the same key.
					if(conF1.getSelection()){
						updateInfos(ftpInfor.getTypeName(), "isConvert2Varian", true);
					}else{
						updateInfos(ftpInfor.getTypeName(), "isConvert2Varian", false);
					}
				}
			});
			final Button conF2=SWTUtil.createButton(conGroup, NLS.bind(Messages.SYSWIZARD_ConvertToData, "B"), SWTUtil.getGridData(8), SWT.CHECK);
			conF2.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(conF2.getSelection()){
						updateInfos(ftpInfor.getTypeName(), "isConvert2Bruker", true);
					}else{
						updateInfos(ftpInfor.getTypeName(), "isConvert2Bruker", false);
					}
				}
			});
			
			// Only the "Automation" record gets the CSV export checkbox; the "Global" tab has no
			// CSV row.
			if("Automation".equals(ftpInfor.getTypeName())){
				csvBtn=SWTUtil.createButton(conGroup, Messages.SYSWIZARD_Export_to_CVS, SWTUtil.getGridData(8), SWT.CHECK);
				csvBtn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if(csvBtn.getSelection()){
							updateInfos(ftpInfor.getTypeName(), "export2CSV", true);
						}else{
							updateInfos(ftpInfor.getTypeName(), "export2CSV", false);
						}
					}
				});
			}
			SWTUtil.createLabel(conGroup, NLS.bind(Messages.SYSWIZARD_DataPath, "A"), SWTUtil.getGridData(1));
			// The "/[UserName]" suffix is display-only. openDirectoryDialog stores the chosen
			// folder without it and re-adds it to the text.
			String data1Path=NmrGlobal.getInstance().getConvertVarianPath()+"/[UserName]";
			if(!"Global".equals(ftpInfor.getTypeName())){
				data1Path=dataConvert.getConvertvarianpath()+"/[UserName]";
			}
			final Text pathText_1 = SWTUtil.createText(conGroup, SWT.BORDER|SWT.READ_ONLY, data1Path, SWTUtil.getGridData(6));
			Button editPath_1= SWTUtil.createButton(conGroup, "...",SWTUtil.getGridData(1), SWT.NONE);
			editPath_1.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openDirectoryDialog(pathText_1,"data1",ftpInfor.getTypeName());
				}
			});
			
			SWTUtil.createLabel(conGroup, NLS.bind(Messages.SYSWIZARD_DataPath, "B"), SWTUtil.getGridData(1));
			String data2Path=NmrGlobal.getInstance().getConvertBrukerPath()+"/[UserName]";
			if(!"Global".equals(ftpInfor.getTypeName())){
				data2Path=dataConvert.getConvertbrukerpath()+"/[UserName]";
			}
			final Text pathText_2 = SWTUtil.createText(conGroup, SWT.BORDER|SWT.READ_ONLY, data2Path, SWTUtil.getGridData(6));
			Button editPath_2= SWTUtil.createButton(conGroup, "...",SWTUtil.getGridData(1), SWT.NONE);
			editPath_2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openDirectoryDialog(pathText_2,"data2",ftpInfor.getTypeName());
				}
			});
			// Initial states are set after the listeners are attached. SWT's Button.setSelection
			// sends no selection event, so opening the page records no pending updates.
			if("Global".equals(ftpInfor.getTypeName())){
				conF1.setSelection(NmrGlobal.getInstance().isConvert2Varian());
				conF2.setSelection(NmrGlobal.getInstance().isConvert2Bruker());
			}else{
				conF1.setSelection(Boolean.valueOf(dataConvert.getIsConvert2Varian()));
				conF2.setSelection(Boolean.valueOf(dataConvert.getIsConvert2Bruker()));
				csvBtn.setSelection(dataConvert.isExport2CSV());
				SWTUtil.createLabel(conGroup, Messages.SYSWIZARD_CSV_Data_Path, SWTUtil.getGridData(1));
				String csvPath=dataConvert.getExport2CsvPath();
				final Text csvPathText = SWTUtil.createText(conGroup, SWT.BORDER|SWT.READ_ONLY, csvPath, SWTUtil.getGridData(6));
				Button csvEditPath= SWTUtil.createButton(conGroup, "...",SWTUtil.getGridData(1), SWT.NONE);
				csvEditPath.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						openDirectoryDialog(csvPathText,"csv",ftpInfor.getTypeName());
					}
				});
			}
			
			//create FTP part
			Group FTPGroup = SWTUtil.createGroup(tabItem, SWT.NONE, "FTP / SFTP", SWTUtil.getGridData(1), new GridLayout(10, false));
			final Button enableFTPBt = SWTUtil.createButton(FTPGroup, Messages.SYSWIZARD_Enable, SWTUtil.getGridData(10), SWT.CHECK);
			// useFTP is kept as a string. Boolean.valueOf shows the box checked only for "true" in
			// any letter case; null or other text shows it unchecked.
			enableFTPBt.setSelection(Boolean.valueOf(ftpInfor.getUseFTP()));
			enableFTPBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The FTPInfo is changed immediately, while the map entry and flag decide
					// whether the FTP manager also hears about it on save.
					ftpInfor.setUseFTP(String.valueOf(enableFTPBt.getSelection()));
					useFTPChanged=true;
					useFTPs.put(ftpInfor.getTypeName(), enableFTPBt.getSelection());
				}
			});
			// Protocol row: SFTP protocol selection
			SWTUtil.createLabel(FTPGroup, Messages.SYSWIZARD_Protocol, SWTUtil.getGridData(1));
			final Combo protocolCombo = new Combo(FTPGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
			protocolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
			protocolCombo.setItems(new String[]{"FTP", "SFTP"});
			// Read once at build time and used only for the initial combo index (1 = SFTP) and the
			// default port. Later combo changes do not update it.
			final boolean isSftp = ftpInfor.isSFTP();
			protocolCombo.select(isSftp ? 1 : 0);
			// Initialize SerType if not already set
			if (ftpInfor.getSerType() == null || ftpInfor.getSerType().isEmpty()) {
				ftpInfor.setSerType("ftp");
			}
			// Host row: one text field per address part
			SWTUtil.createLabel(FTPGroup, Messages.FtpDialog_FTP_IP, SWTUtil.getGridData(1));
			String ipString = ftpInfor.getIp();
			final String[] ips = ipString.split("\\.");
			for (int j=0;j<ips.length;j++) {
				final Text text =SWTUtil.createText(FTPGroup, SWT.BORDER, ips[j],SWTUtil.getGridData(1));
				// The part index is stored as widget data so the shared focus logic knows which
				// entry of ips to replace.
				text.setData(j);
				// Only digits are accepted; this code applies no 0–255 range check to a part.
				text.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						ips[(Integer)text.getData()]=text.getText();
						String ipString=String.join(".", ips);
						ftpInfor.setIp(ipString);
					}
				});
				if(j!=ips.length-1){
					SWTUtil.createLabel(FTPGroup, ".", new GridData(SWT.CENTER, SWT.FILL, false, false));
				}
			}
			// Port row
			SWTUtil.createLabel(FTPGroup, "Port:", SWTUtil.getGridData(1));
			final String defaultPort = isSftp ? "22" : "21";
			// A null or blank port shows 22 for SFTP or 21 for FTP. This default reaches ftpInfor
			// only after the field loses focus or the protocol changes.
			final String currentPort = (ftpInfor.getPort() != null && !ftpInfor.getPort().isEmpty()) ? ftpInfor.getPort() : defaultPort;
			final Text portText = SWTUtil.createText(FTPGroup, SWT.BORDER, currentPort, SWTUtil.getGridData(1));
			portText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
			portText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ftpInfor.setPort(portText.getText().trim());
				}
			});
			// Handle protocol change: update port and serType
			protocolCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Switching protocol replaces any custom port with the protocol's default. The
					// text and ftpInfor are both set, because setText alone does not trigger the
					// focus listener.
					int idx = protocolCombo.getSelectionIndex();
					if (idx == 1) {
						ftpInfor.setSerType("sftp");
						portText.setText("22");
						ftpInfor.setPort("22");
					} else {
						ftpInfor.setSerType("ftp");
						portText.setText("21");
						ftpInfor.setPort("21");
					}
				}
			});
			SWTUtil.createLabel(FTPGroup, Messages.FtpDialog_Label_Usename, SWTUtil.getGridData(1));
			final Text nameText =SWTUtil.createText(FTPGroup, SWT.BORDER, ftpInfor.getUserName(),SWTUtil.getGridData(9));
			nameText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Trimmed text reaches ftpInfor only on focus loss. The same holds for the
					// password and timeout fields below.
					ftpInfor.setUserName(nameText.getText().trim());
				}
			});
			SWTUtil.createLabel(FTPGroup, Messages.FtpDialog_Label_Password, SWTUtil.getGridData(1));
			final Text passText =SWTUtil.createText(FTPGroup, SWT.BORDER|SWT.PASSWORD, ftpInfor.getPassword(),SWTUtil.getGridData(9));
			passText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ftpInfor.setPassword(passText.getText().trim());
				}
			});
			SWTUtil.createLabel(FTPGroup, Messages.SYSWIZARD_Timeout, SWTUtil.getGridData(1));
			final Text ctText =SWTUtil.createText(FTPGroup, SWT.BORDER, ftpInfor.getConnectTime(),SWTUtil.getGridData(9));
			// The timeout accepts positive integers only, through the shared verify listener; the
			// value is stored as a string.
			ctText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
			ctText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ftpInfor.setConnectTime(ctText.getText().trim());	
				}
			});
			// The blank label fills the first grid column, so the checkbox spans the remaining
			// nine columns under the input fields.
			SWTUtil.createLabel(FTPGroup, "", SWTUtil.getGridData(1));
			final Button upSPJBt =SWTUtil.createButton(FTPGroup, Messages.SYSWIZARD_UpLoadSPJData, SWTUtil.getGridData(9), SWT.CHECK);
			upSPJBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(upSPJBt.getSelection()){
						updateInfos(ftpInfor.getTypeName(), "isUploadNMRData", true);
					}else{
						updateInfos(ftpInfor.getTypeName(), "isUploadNMRData", false);
					}
				}
			});
			SWTUtil.createLabel(FTPGroup, "", SWTUtil.getGridData(1));
			final Button upF1Bt =SWTUtil.createButton(FTPGroup, NLS.bind(Messages.SYSWIZARD_UpLoadData, "A"), SWTUtil.getGridData(9), SWT.CHECK);
			upF1Bt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(upF1Bt.getSelection()){
						updateInfos(ftpInfor.getTypeName(), "isUploadVarianData", true);
						//对于data1来说，如果要上传，必须同时转换
						if(!conF1.getSelection()){
							// setSelection sends no event, so the conversion flag is recorded
							// explicitly. Unchecking upload later leaves conversion on.
							conF1.setSelection(true);
							updateInfos(ftpInfor.getTypeName(), "isConvert2Varian", true);
						}
					}else{
						updateInfos(ftpInfor.getTypeName(), "isUploadVarianData", false);
					}
				}
			});
			SWTUtil.createLabel(FTPGroup, "", SWTUtil.getGridData(1));
			final Button upF2Bt =SWTUtil.createButton(FTPGroup, NLS.bind(Messages.SYSWIZARD_UpLoadData, "B"), SWTUtil.getGridData(9), SWT.CHECK);
			upF2Bt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(upF2Bt.getSelection()){
						updateInfos(ftpInfor.getTypeName(), "isUploadBrukerData", true);
						//对于data2来说，如果要上传，必须同时转换
						if(!conF2.getSelection()){
							// Same pairing for B: the forced conversion is recorded explicitly,
							// and unchecking upload leaves conversion on.
							conF2.setSelection(true);
							updateInfos(ftpInfor.getTypeName(), "isConvert2Bruker", true);
						}
					}else{
						updateInfos(ftpInfor.getTypeName(), "isUploadBrukerData", false);
					}
				}
			});
			
			// Set after the listeners are attached, so these initial states record nothing in
			// globalUpdateInfos or dataConvert.
			if("Global".equals(ftpInfor.getTypeName())){
				upSPJBt.setSelection(NmrGlobal.getInstance().isUploadNMRFile());
				upF1Bt.setSelection(NmrGlobal.getInstance().isUploadVarianFile());
				upF2Bt.setSelection(NmrGlobal.getInstance().isUploadBruker());
			}else{
				upSPJBt.setSelection(Boolean.valueOf(dataConvert.getIsUploadNMRData()));
				upF1Bt.setSelection(Boolean.valueOf(dataConvert.getIsUploadVarianData()));
				upF2Bt.setSelection(Boolean.valueOf(dataConvert.getIsUploadBrukerData()));
			}	
		}
	}
	
	/**
	 * 打开选择目录对话框，并执行文件路径相关设置
	 * @param dataType "data1", "data2" 或 "csv"
	 */
	protected void openDirectoryDialog(Text pathText, String dataType, String itemType) {
		// Parented to the active shell of the current display, so it must be called on the UI
		// thread, as the button listeners do.
		DirectoryDialog dialog=new DirectoryDialog(Display.getCurrent().getActiveShell());
		dialog.setText("Directory");
		dialog.setMessage("Please select a directory");
		// The shown text ends in "/[UserName]", so it becomes the start folder only if that exact
		// path exists; otherwise a fixed fallback folder is used.
		String path=pathText.getText();
		File file=new File(path);
		if(file.exists()){
			dialog.setFilterPath(path);
		}else{
			dialog.setFilterPath("c:/WINDOWS");
		}
		String str=dialog.open();
		// Cancelling gives null, which leaves both the text and the stored data unchanged.
		if(str!=null && !str.isEmpty()){
			// Backslashes become slashes. "D:\out\a" is stored as "D:/out/a" and shown as
			// "D:/out/a/[UserName]".
			str=str.replace("\\", "/");
			String showPath=str+"/[UserName]";
			if("Global".equals(itemType)){
				// For "Global", any type other than "data1" is stored under the second path key.
				if(dataType.equals("data1")){
					globalUpdateInfos.put("convertVarianPath", str);
				}else{
					globalUpdateInfos.put("convertBrukerPath", str);
				}
			}else{
				if(dataType.equals("data1")){
					dataConvert.setConvertvarianpath(str);
				}else if(dataType.equals("data2")){
					dataConvert.setConvertbrukerpath(str);
				}else if(dataType.equals("csv")){
					dataConvert.setExport2CsvPath(str);
				}
			}
			pathText.setText(showPath);
			// Moves the caret to the end so the end of a long path stays visible in the read-only
			// field.
			pathText.setSelection(showPath.length());
		}
	}
	
	/**
	 * 保存新增数据到项
	 * @param typeName 项
	 * @param name 属性名
	 * @param isSelected 属性值
	 */
	private void updateInfos(String typeName,String name,boolean isSelected){
		if(typeName.equals("Global")){//保存NmrGlobal数据
			// "Global" values are kept as "true"/"false" strings under the given name until saved.
			globalUpdateInfos.put(name, ""+isSelected);
		}else{//保存DataConvert类数据
			// Each known name maps to one DataConvert setter, and unknown names are ignored.
			// export2CSV is the only one stored as a boolean rather than a string.
			if(name.equals("isConvert2Varian")){
				dataConvert.setIsConvert2Varian(""+isSelected);
			}else if(name.equals("isUploadNMRData")){
				dataConvert.setIsUploadNMRData(""+isSelected);
			}else if(name.equals("isUploadVarianData")){
				dataConvert.setIsUploadVarianData(""+isSelected);
			}else if(name.equals("isConvert2Bruker")){
				dataConvert.setIsConvert2Bruker(""+isSelected);
			}else if(name.equals("isUploadBrukerData")){
				dataConvert.setIsUploadBrukerData(""+isSelected);
			}else if(name.equals("export2CSV")){
				dataConvert.setExport2CSV(isSelected);
			}
		}
	}
	
	private void updateParam2DataBase(){
		// The audit entry is written before the update, whatever its outcome.
		AuditLogUtil.printFTPUpdated(lInfos);
		//更新ftp信息
		if(SysConfigUtil.updateFTPInfo(lInfos)){
			// The FTP manager is refreshed only when updateFTPInfo succeeds, and the enable-state
			// map is sent only if an enable checkbox was clicked.
			if(useFTPChanged){
				FTP4JUIManager.getInstance().updateUseFTPInfo(useFTPs);
			}
			FTP4JUIManager.getInstance().initFTP();
		}
		
		//更新数据转换信息
		AuditLogUtil.printDataConvertUpdated(globalUpdateInfos, dataConvert);
		// The conversion settings are written and their listeners notified whether or not the FTP
		// update succeeded. globalUpdateInfos is not cleared, so a later save sends the same
		// entries again.
		SysConfigUtil.updateDataConvert(globalUpdateInfos, dataConvert);
		NmrListeners.getInstance().fireUpdateDataConvertconf();
	}
}
