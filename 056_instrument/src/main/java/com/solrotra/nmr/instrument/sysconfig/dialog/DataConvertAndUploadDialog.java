/*
 * Edits FTP connection settings and data convert/upload flags, with one tab per FTPInfo loaded
 * when the dialog is built. Text, spinner and combo listeners write straight into those FTPInfo
 * objects. The check boxes instead go through updateInfos, which buffers the Global tab's flags
 * and paths in globalUpdateInfos and writes every other tab's flags into the one shared
 * dataConvert. Nothing is saved until OK: then the FTP list is stored, and only if that succeeds
 * is the FTP manager told about use-FTP changes and reinitialised. After that, convert settings
 * are stored and listeners notified either way, while Cancel skips all saving.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.ftpui.FTP4JUIManager;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class DataConvertAndUploadDialog extends Dialog{

	/**
	 * One FTPInfo per tab; listeners edit these objects in place and the whole list is passed to
	 * updateFTPInfo on OK.
	 */
	private List<FTPInfo> lInfos = null;
	/**
	 * Maps type name to the latest use-FTP choice, filled only for tabs whose combo was touched.
	 */
	private Map<String,Boolean> useFTPs = new HashMap<String, Boolean>();
	/**
	 * Flags for every tab except Global, all sharing this one object; null when none were stored,
	 * until updateInfos creates it.
	 */
	private DataConvert dataConvert = null;
	
	/**
	 * Set by any combo selection, even re-picking the current value; gates the call to
	 * updateUseFTPInfo.
	 */
	private boolean useFTPChanged = false;
	/**
	 * Flag names and the keys convertVarianPath and convertBrukerPath mapped to string values,
	 * written only by the Global tab.
	 */
	private Map<String,String> globalUpdateInfos = new HashMap<String, String>();

	/**
	 * Construction object
	 * @param parentShell
	 */
	public DataConvertAndUploadDialog(Shell parentShell) {
		super(parentShell);
		// createDialogArea iterates this list, so it is expected to be non-null.
		lInfos = SysConfigUtil.getFTPInfos();
		dataConvert = SysConfigUtil.getDataConvertInfo();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp = new Composite(scrolledComposite,4);
		GridLayout layout = new GridLayout(1,false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.FtpDialog_Title_SetFTP_Params);
		
		TabFolder tFolder = new TabFolder(comp, SWT.NONE);
		tFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		for (int i = 0; i < lInfos.size(); i++) {
			final FTPInfo ftpInfo = lInfos.get(i);
			TabItem tItem = new TabItem(tFolder, SWT.NONE);
			tItem.setText(ftpInfo.getTypeName());
			// Eight columns fit the IP row: a four-part IP gives 1 label + 4 fields + 3 dot labels
			// = 8 cells, and every other row is a label plus a field spanning 7.
			Group group = SysConfigUtil.creatGroup(tFolder, SWT.NONE,ftpInfo.getTypeName(), new GridData(SWT.FILL,SWT.FILL,true,true,1,1), SysConfigUtil.getLayout(8, false));
			tItem.setControl(group);
			
			//Create widget
			SysConfigUtil.createLabel(group, Messages.FtpDialog_FTP_IP, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
			String ipString = ftpInfo.getIp();
			
			// The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
			// a value ending in a dot yields fewer fields, and a row of other than four parts
			// wraps the grid differently.
			final String[] ips = ipString.split("\\.");
			for (int j = 0; j < ips.length; j++) {
				final Text text = new Text(group, SWT.BORDER);
				text.setText(ips[j]);
				// The loop index is not effectively final, so the field stores its own slot index
				// for the listener to read.
				text.setData(j);
				text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				text.addModifyListener(new ModifyListener(){
					@Override
					public void modifyText(ModifyEvent e) {
						// Each keystroke rebuilds the whole IP from the shared parts array, so
						// editing one field keeps the other parts as they were.
						ips[(Integer) text.getData()] = text.getText();
						String ipString = String.join(".", ips);
						ftpInfo.setIp(ipString);
					}
				});
				if(j != ips.length -1){
					new Label(group, SWT.NONE).setText(".");
				}
			}
			
			
			SysConfigUtil.createLabel(group, Messages.FtpDialog_Label_Usename, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
			final Text nameText = SysConfigUtil.createText(group, SWT.BORDER, ftpInfo.getUserName(), new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));
			nameText.addModifyListener(new ModifyListener(){
				@Override
				public void modifyText(ModifyEvent e) {
					ftpInfo.setUserName(nameText.getText());
				}
			});
			
			SysConfigUtil.createLabel(group, Messages.FtpDialog_Label_Password, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
			final Text pwdText = SysConfigUtil.createText(group, SWT.BORDER | SWT.PASSWORD, ftpInfo.getPassword(), new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));
			pwdText.addModifyListener(new ModifyListener(){
				@Override
				public void modifyText(ModifyEvent e) {
					ftpInfo.setPassword(pwdText.getText());
				}
			});
			
			SysConfigUtil.createLabel(group, Messages.FtpDialog_Label_ConnectTime, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
			final Spinner connTimeText = new Spinner(group, SWT.NONE);
			connTimeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));
			connTimeText.setMaximum(10);
			connTimeText.setMinimum(1);
			connTimeText.setIncrement(1);
			// A stored time that is not a plain number leaves the spinner at its minimum.
			String connectTime = ftpInfo.getConnectTime();
			if(connectTime != null && connectTime.trim().matches("\\d{1,9}")){
				// Up to nine digits keeps parseInt below the int limit. setSelection clamps to the
				// 1 to 10 range, so a stored 30 shows as 10, but the FTPInfo keeps 30 unless the
				// spinner is edited, since the listener is added afterwards.
				connTimeText.setSelection(Integer.parseInt(connectTime.trim()));
			}
			connTimeText.addModifyListener(new ModifyListener(){
				@Override
				public void modifyText(ModifyEvent e) {
					// An empty field appears while typing; skipping it keeps parseInt from
					// throwing.
					if(connTimeText.getText().isEmpty()) return;
					// Only the upper bound is checked here; a value above 10 is put back to 10 and
					// the return skips storing the typed one.
					if(Integer.parseInt(connTimeText.getText()) > connTimeText.getMaximum()){
						connTimeText.setSelection(10);
						return;
					}
					ftpInfo.setConnectTime(connTimeText.getText());
				}
			});
			
			SysConfigUtil.createLabel(group, Messages.FtpDialog_Label_UseFTP, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
			final Combo useFTPcomb = new Combo(group, SWT.READ_ONLY);
			useFTPcomb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));
			useFTPcomb.setItems(new String[]{"true","false"});
			useFTPcomb.setText(ftpInfo.getUseFTP());
			useFTPcomb.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent arg0) {
					// The combo's string goes to the FTPInfo as is, and Boolean.valueOf turns it
					// into the flag kept for the FTP manager.
					ftpInfo.setUseFTP(useFTPcomb.getText());
					useFTPChanged = true;
					useFTPs.put(ftpInfo.getTypeName(), Boolean.valueOf(useFTPcomb.getText()));
				}; 
			});
			
			
			//for Data Format Convert And Upload
			
			
			SysConfigUtil.createLabel(group, "", new GridData(SWT.FILL,SWT.FILL,true,false,1,1), SWT.RIGHT);
			// Each of the five check boxes passes a fixed key to updateInfos. The key, not the
			// label, decides which flag changes, so the keys must stay matched with the names
			// updateInfos tests.
			final Button convertBtn =SysConfigUtil.creatButton(group, "Convert to data format 1", new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1), SWT.CHECK);
			convertBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					if(convertBtn.getSelection()){ 
						updateInfos(ftpInfo.getTypeName(),"isConvert2Varian",true);
					}else{ 
						updateInfos(ftpInfo.getTypeName(),"isConvert2Varian",false);
					}
				}
			});
			
			SysConfigUtil.createLabel(group, "", new GridData(SWT.FILL,SWT.FILL,true,false,1,1), SWT.RIGHT);
			final Button convertBrukerBtn=SysConfigUtil.creatButton(group, "Convert to data format 2", new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1), SWT.CHECK);
			convertBrukerBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					if(convertBrukerBtn.getSelection()){ 
						updateInfos(ftpInfo.getTypeName(),"isConvert2Bruker",true);
					}else{ 
						updateInfos(ftpInfo.getTypeName(),"isConvert2Bruker",false);
					}
				}
			});
			
			SysConfigUtil.createLabel(group, "", new GridData(SWT.FILL,SWT.FILL,true,false,1,1), SWT.RIGHT);
			final Button uploadNMRBtn=SysConfigUtil.creatButton(group, "Upload SpinStudioJ data", new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1), SWT.CHECK);
			uploadNMRBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					if(uploadNMRBtn.getSelection()){ 
						updateInfos(ftpInfo.getTypeName(),"isUploadNMRData",true);
					}else{ 
						updateInfos(ftpInfo.getTypeName(),"isUploadNMRData",false);
					}
				}
			});
			
			SysConfigUtil.createLabel(group, "", new GridData(SWT.FILL,SWT.FILL,true,false,1,1), SWT.RIGHT);
			final Button uploadVarianBtn=SysConfigUtil.creatButton(group, "Upload data of format 1", new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1), SWT.CHECK);
			uploadVarianBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					if(uploadVarianBtn.getSelection()){ 
						updateInfos(ftpInfo.getTypeName(),"isUploadVarianData",true);
					}else{ 
						updateInfos(ftpInfo.getTypeName(),"isUploadVarianData",false);
					}
				}
			});
			
			SysConfigUtil.createLabel(group, "", new GridData(SWT.FILL,SWT.FILL,true,false,1,1), SWT.RIGHT);
			final Button uploadBrukerBtn=SysConfigUtil.creatButton(group, "Upload data of format 2", new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1), SWT.CHECK);
			uploadBrukerBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					if(uploadBrukerBtn.getSelection()){ 
						updateInfos(ftpInfo.getTypeName(),"isUploadBrukerData",true);
					}else{ 
						updateInfos(ftpInfo.getTypeName(),"isUploadBrukerData",false);
					}
				}
			});
			
			// Only the Global tab gets path rows and takes its initial flags from NmrGlobal; all
			// other tabs start from the shared dataConvert.
			if(ftpInfo.getTypeName().equals("Global")){
				// Label 1 + text 6 + Browse 1 fills the 8 columns.
				SysConfigUtil.createLabel(group, "Data 1 path", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
				final Text pathText = SysConfigUtil.createText(group, SWT.BORDER | SWT.READ_ONLY, NmrGlobal.getInstance().getConvertVarianPath(), new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
				final Button browerBtn =SysConfigUtil.creatButton(group, "Browse", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.NONE);
				browerBtn.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						DirectoryDialog dialog = new DirectoryDialog((Display.getCurrent()).getActiveShell());  
						dialog.setText("Directory");  
						dialog.setMessage("Please select a directory");  
						String varianPath = pathText.getText();
						//Generate a File instance based on old configuration information
						File varianFile = new File(varianPath);
						// Starts in the current folder if it exists, otherwise in a fixed fallback
						// folder.
						if(varianFile.exists()) dialog.setFilterPath(varianPath);
						else dialog.setFilterPath("c:/WINDOWS");
						String selectedPath = dialog.open();
						// open returns null when the user cancels the chooser.
						if(selectedPath == null || selectedPath.isEmpty()) return;
						// Backslashes become slashes so the prefix test below works whichever
						// separator the chooser returned.
						selectedPath = selectedPath.replace("\\", "/");
						
						String currwks = Utils.getDefaultDataPath();
						// With no default data path the choice is dropped without a message.
						if(!currwks.isEmpty()){
							currwks = currwks.replace("\\", "/");
							// The allowed root is the data path plus the user name. With root
							// /ws/u1, /ws/u1/a passes but /ws/u10 fails, since the test needs a
							// slash after the root.
							currwks = currwks+"/"+NmrUser.username;
							// Only the root itself or a folder below it is accepted.
							if(selectedPath.equals(currwks) || selectedPath.startsWith(currwks+"/")){
								// Kept in the buffer only; it reaches the stored settings when OK
								// calls updateDataConvert.
								globalUpdateInfos.put("convertVarianPath",selectedPath);
								pathText.setText(selectedPath);
								// Moves the caret to the end so the tail of a long path stays
								// visible.
								pathText.setSelection(selectedPath.length());
							}else{
								MessageDialog.openInformation(null, "Information", "Data 1 path must under the workspace path("+currwks+")!");
							}
						}
					}
				});
				SysConfigUtil.createLabel(group, "Data 2 path", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.RIGHT);
				final Text pathBrukerText = SysConfigUtil.createText(group, SWT.BORDER | SWT.READ_ONLY, NmrGlobal.getInstance().getConvertBrukerPath(), new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
				final Button browerBrukerBtn =SysConfigUtil.creatButton(group, "Browse", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1), SWT.NONE);
				browerBrukerBtn.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Same flow as the Data 1 chooser, stored under convertBrukerPath.
						DirectoryDialog dialog = new DirectoryDialog((Display.getCurrent()).getActiveShell());  
						dialog.setText("Directory");  
						dialog.setMessage("Please select a directory");  
						String brukerPath = pathBrukerText.getText();
						//Generate a File instance based on old configuration information
						File brukerFile = new File(brukerPath);
						if(brukerFile.exists()) dialog.setFilterPath(brukerPath);
						else dialog.setFilterPath("c:/WINDOWS");
						String selectedPath = dialog.open();  
						if(selectedPath == null || selectedPath.isEmpty()) return;
						selectedPath = selectedPath.replace("\\", "/");
						
						String currwks = Utils.getDefaultDataPath();
						if(!currwks.isEmpty()){
							currwks = currwks.replace("\\", "/");
							currwks = currwks+"/"+NmrUser.username;
							if(selectedPath.equals(currwks) || selectedPath.startsWith(currwks+"/")){
								globalUpdateInfos.put("convertBrukerPath",selectedPath);
								pathBrukerText.setText(selectedPath);
								pathBrukerText.setSelection(selectedPath.length());
							}else{
								MessageDialog.openInformation(null, "Information", "Data 2 path must under the workspace path("+currwks+")!");
							}
						}
					}
				});
				//use the global settings
				convertBtn.setSelection(NmrGlobal.getInstance().isConvert2Varian());
				convertBrukerBtn.setSelection(NmrGlobal.getInstance().isConvert2Bruker());
				uploadNMRBtn.setSelection(NmrGlobal.getInstance().isUploadNMRFile());
				uploadVarianBtn.setSelection(NmrGlobal.getInstance().isUploadVarianFile());
				uploadBrukerBtn.setSelection(NmrGlobal.getInstance().isUploadBruker());
			}else{//Custom ftp
				// Boolean.valueOf gives false for null or any text other than true in any case, so
				// a missing flag shows unchecked.
				convertBtn.setSelection(dataConvert==null?false:Boolean.valueOf(dataConvert.getIsConvert2Varian()));
				convertBrukerBtn.setSelection(dataConvert==null?false:Boolean.valueOf(dataConvert.getIsConvert2Bruker()));
				uploadNMRBtn.setSelection(dataConvert==null?false:Boolean.valueOf(dataConvert.getIsUploadNMRData()));
				uploadVarianBtn.setSelection(dataConvert==null?false:Boolean.valueOf(dataConvert.getIsUploadVarianData()));
				uploadBrukerBtn.setSelection(dataConvert==null?false:Boolean.valueOf(dataConvert.getIsUploadBrukerData()));
			}
			
		}
		scrolledComposite.setContent(comp);
		scrolledComposite.setMinSize(comp.computeSize(-1, -1));
		return comp;
	}

	/**
	 * Global flags are buffered as "true"/"false" strings. Other tabs write to dataConvert
	 * immediately, creating it when no settings were stored. Unknown names are ignored.
	 */
	protected void updateInfos(String typeName,String name,boolean isSelected) {
		// For example, ticking format 2 conversion on the Global tab stores isConvert2Bruker
		// mapped to "true".
		if(typeName.equals("Global")){
			globalUpdateInfos.put(name, ""+isSelected);
		}else{
			// Created on the first change so updateDataConvert receives an object even when
			// nothing was stored.
			if(dataConvert == null) dataConvert = new DataConvert();
			if(name.equals("isConvert2Varian")) dataConvert.setIsConvert2Varian(""+isSelected);
			else if(name.equals("isUploadNMRData")) dataConvert.setIsUploadNMRData(""+isSelected);
			else if(name.equals("isUploadVarianData")) dataConvert.setIsUploadVarianData(""+isSelected);
			else if(name.equals("isConvert2Bruker")) dataConvert.setIsConvert2Bruker(""+isSelected);
			else if(name.equals("isUploadBrukerData")) dataConvert.setIsUploadBrukerData(""+isSelected);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The FTP manager is touched only when updateFTPInfo returns true.
			if(SysConfigUtil.updateFTPInfo(lInfos)){
				if(useFTPChanged){
					FTP4JUIManager.getInstance().updateUseFTPInfo(useFTPs);
				}
				FTP4JUIManager.getInstance().initFTP();
			}
			// Runs whether or not the FTP save succeeded, then tells listeners the convert
			// settings changed.
			SysConfigUtil.updateDataConvert(globalUpdateInfos,dataConvert);
			NmrListeners.getInstance().fireUpdateDataConvertconf();
		}
		// The base handler closes the dialog for OK or Cancel, so all saving above happens before
		// it closes.
		super.buttonPressed(buttonId);
	}

}
