/*
 * Dialog that lets the user pick a hardware target and a .bin firmware file, sends the firmware
 * through HardwareManager, and shows progress until the console reports a result. The combo
 * selection fills hardware_type, hardwareNo and functionNo, which the upgrade and version buttons
 * then read. The constructor registers the dialog as listener for HTTP data codes 145 and 146, and
 * close unregisters it. handleHttpData stores the code 145 upgrade result, which a background
 * progress loop polls, and shows code 146 version replies. On a Q2 console a target is a
 * type_number_function triple, otherwise a single hardware number.
 */
package com.solrotra.nmr.instrument.hardware.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.hardware.Activator;
import com.solrotra.nmr.instrument.hardware.language.Messages;
import com.solrotra.nmr.instrument.hardware.manager.HardwareConst;
import com.solrotra.nmr.instrument.hardware.manager.HardwareManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class UpdateDialog extends Dialog implements IHttpDataListener{
	
	private static Logger log = LoggerFactory.getLogger(UpdateDialog.class);

	/**
	 * Set only by the Browse button; while it is null the upgrade button refuses to run.
	 */
	private String bin_FilePath = null;
	/**
	 * hardware_type and functionNo are used only on Q2 consoles; a null hardwareNo means no usable
	 * target is selected, and both the upgrade and version actions check for that.
	 */
	private int hardware_type = 0;
	private Integer hardwareNo = null;
	private int functionNo = 0;
	
	/**
	 * 4 means no result yet; 0 to 3 select the messages shown after the loop. It is volatile
	 * because handleHttpData writes it while the progress loop, on a forked thread, reads it.
	 */
	private volatile int upgradeResult = 4;
	
	/**
	 * Shows the version of the currently selected target, set from code 146 replies.
	 */
	Label versionLb = null;

	/**
	 * A failed registration is only logged, and the dialog still opens.
	 */
	public UpdateDialog(Shell parentShell) {
		super(parentShell);
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
	}

	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Dialog_Name_Burning);
		
		Composite comp = new Composite(parent,SWT.FILL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		// Ten equal columns; each row's spans add up to ten (2+2+6, 2+6+2, 1+1+2+6).
		gridLayout.numColumns = 10;
		gridLayout.makeColumnsEqualWidth = true;
		
		comp.setLayout(gridLayout);
		
		Label targetFWLb = new Label(comp,SWT.NONE);
		targetFWLb.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,2,1));
		targetFWLb.setText(Messages.Label_TargetFW);
		
		final Combo cbo = new Combo(comp,SWT.READ_ONLY);
		cbo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,2,1));
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			cbo.setItems(HardwareConst.HARDWARENAMES_Q2);
		}else {
			cbo.setItems(HardwareConst.HARDWARENAMES);
		}		
		// A programmatic select does not fire the selection listener, so hardwareNo stays null
		// until the user picks an entry.
		cbo.select(0);
		cbo.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Cleared first so that a failed parse leaves no target selected.
				hardwareNo = null;
				String hardName = cbo.getText();
				if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
					String infor = HardwareConst.getHardwareInfo4Q2(hardName);
					if (null != infor && !infor.isEmpty()) {
						// Expects "type_number_function", e.g. "2_5_1" gives type 2, number 5 and
						// function 1; a missing part or a non-number throws, and the catch
						// disables the upgrade button.
						String[] split = infor.split("\\_");
						try{
							hardware_type = Integer.parseInt(split[0]);
							hardwareNo = Integer.parseInt(split[1]);
							functionNo = Integer.parseInt(split[2]);
						}catch (Exception e2){
							NMRLog.error("Hardware upgrade information is incorrectly defined");
							getButton(IDialogConstants.OK_ID).setEnabled(false);
							return;
						}
					}
				}else {
					hardwareNo = HardwareConst.getHardwareNo(hardName);
				}
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});
		
		Label empLb = new Label(comp,SWT.NONE);
		empLb.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,6,1));
		
		Label fileLb = new Label(comp,SWT.NONE);
		fileLb.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,2,1));
		fileLb.setText(Messages.Label_BinFileAddr);
		
		final Text addrTxt = new Text(comp,SWT.BORDER|SWT.READ_ONLY);
		addrTxt.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,6,1));
		
		Button bBton = new Button(comp,SWT.NONE);
		bBton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,2,1));
		bBton.setText(Messages.Button_Browse);
		bBton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				FileDialog dialog = new FileDialog(getShell(),SWT.OPEN);
				// A new FileDialog may have no filter path, in which case the parent of the system
				// path is used as the start folder.
				String defaultPath = dialog.getFilterPath();
				if(defaultPath == null){
					defaultPath = SystemPathManager.getSystemPath().getParent();
				}
				dialog.setFilterPath(defaultPath);
				dialog.setText(Messages.Dialog_Name_BinFile);
				dialog.setFileName("");
				
				dialog.setFilterNames(new String[]{"bin(*.bin)"});
				dialog.setFilterExtensions(new String[]{"*.bin"});
				String filePath = dialog.open();
				if(filePath != null){
					addrTxt.setText(filePath);
					bin_FilePath = filePath;
				}
			}
		});
		
		Label leftlabel = new Label(comp, SWT.NONE);
		leftlabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1));
		
		
		Label label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.Button_Version + ":");
		
		versionLb = new Label(comp, SWT.NONE);
		versionLb.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Placeholder until a matching version reply arrives.
		versionLb.setText("-.--  ");
		
		
		Button checkVerBt = new Button(comp, SWT.NONE);
		checkVerBt.setText(Messages.Button_GetVersion);
		checkVerBt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		checkVerBt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Queries are sent only while the system status equals 1; otherwise the error is
				// logged and nothing is sent.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus != 1){
					NMRLog.error(Messages.Error_Operation_IsInvalid_CurrSysStatus);
					return;
				}
				if (hardwareNo == null) {
					MessageDialog.openError(null, Messages.Dialog_Name_Error,
							Messages.Error_Select_Hardware_First);
				}else {
					if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
						// Only sends the request; the answer arrives later through handleHttpData
						// with code 146.
						if (!HardwareManager.getInstance().queryVersionNo4Q2(hardware_type, hardwareNo, functionNo)) {
							NMRLog.error(Messages.Error_Cannot_Send_GetVersion);
						}						
					}else {
						if (!HardwareManager.getInstance().queryVersionNo(hardwareNo)) {
							NMRLog.error(Messages.Error_Cannot_Send_GetVersion);
						}						
					}
				}
			}
		});
		
		return parent;
	}
	
	/**
	 * The upgrade button runs the upgrade and returns without calling super, so the dialog stays
	 * open. Button 5 queries all versions and then falls through to super, which closes nothing
	 * for that id. Cancel goes straight to super.
	 */
	protected void buttonPressed(int buttonId){
		if(buttonId == IDialogConstants.OK_ID){
			// Checks run in order (status, file chosen, target chosen, file exists, file read),
			// and the first failure ends the press.
			int currstatus = NmrGlobal.getInstance().getSysStatus();
			if (currstatus != 1){
				log.error(Messages.Error_Operation_IsInvalid_CurrSysStatus);
				NMRLog.error(Messages.Error_Operation_IsInvalid_CurrSysStatus);
				return;
			}
			if(bin_FilePath == null){
				MessageDialog.openError(null, Messages.Dialog_Name_Error,
						Messages.Error_Select_BinFile_First);
				return;
			}
			if (hardwareNo == null) {
				MessageDialog.openError(null,
						Messages.Dialog_Name_Error,
						Messages.Error_Select_Hardware_First);
				return;
			}
			final File binFile = new File(bin_FilePath);
			if(false == binFile.exists()){
				NMRLog.error(Messages.Error_BinFile_NotExist);
				return;
			}else{
				// A null result ends the attempt here without a further message.
				byte[] binData = HardwareManager.getInstance().readBinFile(binFile);
				if (binData == null) {
					return;
				}else{
					// Reset before sending so that a result left over from an earlier run cannot
					// end the new wait at once.
					upgradeResult = 4;
					if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
						if(!HardwareManager.getInstance().updateHWFirmware4Q2(hardware_type, hardwareNo, functionNo, binData)){
							NMRLog.error(Messages.Error_Cannot_send_Upgrade);
							return;
						}
					}else{
						if(!HardwareManager.getInstance().updateHWFirmware(hardwareNo, binData)){
							NMRLog.error(Messages.Error_Cannot_send_Upgrade);
							return;
						}
					}
					final double kbLength = binData.length/1024.0;
					IRunnableWithProgress irwp = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							int times = 0;
							// Ticks of 100 ms: 7 per KB plus 300. A 100 KB file gives 700 + 300 =
							// 1000 ticks, about 100 s; type 2 always gets 900 ticks, about 90 s.
							int totalWork = (int) (kbLength*0.7*10) + 300;
							if(hardware_type == 2)
								totalWork = 900;
							
							monitor.beginTask(Messages.Dialog_Progess_Upgrading, totalWork);
							// Each pass sleeps 100 ms and advances the bar by one tick. The loop
							// stops when a result other than 4 arrives, or when times reaches
							// totalWork. At that point the post-increment leaves times at
							// totalWork + 1, which the check below treats as a timeout.
							while(times++ <= totalWork &&
									(times <= totalWork && upgradeResult == 4)){
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								monitor.worked(1);
							}
							
							monitor.done();
							if (times > totalWork) {
								// This runnable runs off the UI thread, so every message box is
								// queued onto the display thread.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openError(null,
												Messages.Dialog_Name_Error,
												Messages.Error_Communicate_timeout);
									}
								});
								return;
							}
							// 0 asks the user to check the bin file, 1 reports success, 2 reports
							// a timeout and 3 reports a pending state; any other value shows
							// nothing.
							if(upgradeResult == 0){
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openError(null,
												Messages.Dialog_Name_Error,
												Messages.Error_Check_binFile);
									}
								});
							}
							else if(upgradeResult == 1){
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openInformation(null,
												Messages.Dialog_Name_Prompt,
												Messages.Infor_Upgrade_successful);
									}
								});
							}else if(upgradeResult == 2){
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openError(null,
												Messages.Dialog_Name_Error,
												Messages.Error_Communicate_timeout);
									}
								});
							}else if(upgradeResult == 3){
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openError(null,
												Messages.Dialog_Name_Error,
												Messages.Error_PENDING);
									}
								});
							}
						}
					};
					
					try {
						// fork=true runs the loop on its own thread while the dialog keeps the UI
						// responsive; cancelable=false hides the cancel button, so only a result
						// or the timeout ends the wait.
						new ProgressMonitorDialog(null).run(true, false,irwp);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Returning here skips super.buttonPressed, so okPressed is never called and the
			// dialog stays open for further upgrades.
			return;
		}else if (buttonId == 5) {
			int currstatus = NmrGlobal.getInstance().getSysStatus();
			if (currstatus != 1){
				NMRLog.error(Messages.Error_Operation_IsInvalid_CurrSysStatus);
				return;
			}
			//Get all version
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				Collection<String> allHardware = HardwareConst.getAllHardwareInfo4Q2();
				String[] infor = null;
				for (String hardNo : allHardware) {
					// Each entry is parsed like the combo info; a malformed entry is logged and
					// skipped, and the remaining entries are still queried.
					infor = hardNo.split("\\_");
					try {
					
						int type = Integer.parseInt(infor[0]);
						int hardware = Integer.parseInt(infor[1]);
						int functionNo = Integer.parseInt(infor[2]);
						if (!HardwareManager.getInstance().queryVersionNo4Q2(type, hardware, functionNo)) {
							NMRLog.error(Messages.Error_Cannot_Send_GetVersion);
						}
					}catch (Exception e) {
						log.error("Hardware upgrade information is incorrectly defined : " + hardNo);
					}					
				}
			}else {
				Collection<Integer> allHardware = HardwareConst.getAllHardwareNos();
				for (Integer hardNo : allHardware) {
					if (!HardwareManager.getInstance().queryVersionNo(hardNo)) {
						NMRLog.error(Messages.Error_Cannot_Send_GetVersion);
					}
				}
			}			
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * The createButton override returns null, so the default button bar gets no buttons; calling
	 * super.createButton here builds them and registers them so that getButton(OK_ID) works. The
	 * button bar must already exist when this runs.
	 */
	protected void initializeBounds(){
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.OK_ID, Messages.Button_Upgrade, true);
		super.createButton(comp, 5, Messages.Button_GetAllVersion, false);
		super.createButton(comp, IDialogConstants.CANCEL_ID,
				Messages.Button_Cannel, true);
		super.initializeBounds();
	}
	
	// buttons are created in initializeBounds instead
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}

	@Override
	public boolean close() {
		// A failed unregistration is only logged; the dialog closes anyway.
		if (!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		return super.close();
	}
	
	/**
	 * Looks up the experiment control service through the bundle context and registers this dialog
	 * for code 145 (upgrade result) and code 146 (version reply). Every path that got the service
	 * releases it with ungetService, but the registrations stay in place until removeHttpListener.
	 */
	public boolean addHttpListener(){
		if( Activator.getOsgiContext() == null ) {
			log.error("osgi context is null");
			return false;
		}
		
		//find experiment control service;
		ServiceReference ref= Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if( ref==null ) {
			log.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)(Activator.getOsgiContext().getService(ref));
		if( expCtrlService==null ) {
			log.error("experiment control service is not found");
			return false;
		}
		if( !expCtrlService.addHttpDataListener(145, this) ) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if (!expCtrlService.addHttpDataListener(146, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	public boolean removeHttpListener(){
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}

		//find experiment control service;
		ServiceReference ref= Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if( ref==null ) {
			log.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)(Activator.getOsgiContext().getService(ref));
		if( expCtrlService==null ) {
			log.error("experiment control service is not found");
			return false;
		}
		if( !expCtrlService.removeHttpDataListener(this) ) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	/* (non-Javadoc)
	 * @see com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener#handleHttpData(int, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void handleHttpData(int info, Object data, final Object minor) {
		// Parses the string form of data as the result code. If parsing fails, the value is logged
		// and upgradeResult stays unchanged, so the progress loop waits until its timeout.
		if (info == 145) {
			try {
				int result = Integer.parseInt(String.valueOf(data));
				upgradeResult = result;
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}else if (info == 146) {
			// Runs on the display thread because it updates versionLb. data is expected to be a
			// String[] of {hardware info, version}, with the info in the same form as the combo
			// entries. The label changes only when the reply matches the current selection, while
			// every reply is logged.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {					
					try {						
						String[] versionData = (String[])data;
						String hardwareInfo = versionData[0];
						String version = versionData[1];
						String hardName = HardwareConst.getHardwareNameByInfo(hardwareInfo);
						if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
							String[] infos = hardwareInfo.split("\\_");
							int type = Integer.parseInt(infos[0]);
							int hardNo = Integer.parseInt(infos[1]);
							int funcNo = Integer.parseInt(infos[2]);
							if (type == hardware_type 
									&& hardNo== hardwareNo
									&& funcNo == functionNo) {
								versionLb.setText(version);
							}							
						}else {
							Integer hardNo = Integer.parseInt(hardwareInfo);
							if (hardNo.equals(hardwareNo)) {
								versionLb.setText(version);
							}
						}
						NMRLog.info(hardName + " Version" + ": " + version);
					}catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			});
		}
	}
}
