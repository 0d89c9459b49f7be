/*
 * Lets the user pick the console, magnet and probe models that the other wizard pages build on.
 * The combos are filled from directory listings and preselected from the stored component models.
 * Change listeners are attached only after that, so the preselection does not count as a change.
 * Each accepted change writes the model back through CompManager, redraws the dependent pages
 * found by name in the wizard, tells nmrexpctrl and writes an audit entry. Listener code 336 is
 * registered in the constructor and removed in dispose. Replies with that code are checked against
 * the local models.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.FileUtil;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.param.PageConstant;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.instrument.util.ServicesUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 
 * @Description System configuration preselect page
 * 
 */
public class PreselectHardwarePage extends WizardPage implements IHttpDataListener {

	/**
	 * Shared by all instances because the field is static.
	 */
	protected static Logger logger = LoggerFactory.getLogger(PreselectHardwarePage.class);
			
	private Combo magnetCb = null;
	private Combo consoleCb = null;
	private Combo probeCb = null;
	
	/**
	 * Tells whether the console now differs from the model read when the page was built; exposed
	 * through isConsoleModify for the wizard.
	 */
	private boolean isConsoleModify = false;
	
	/**
	 * Each currentModel_ field holds the last accepted model. Listeners use it to ignore events
	 * whose text has not changed and as the old value in the audit log.
	 */
	private String currentModel_Console = "";
	private String currentModel_Magnet = "";
	private String currentModel_Probe = "";
	/**
	 * 
	 * @param pageName
	 */
	protected PreselectHardwarePage(String pageName) {
		super(pageName);
		// Registers for listener code 336 before asking for the "components" configuration, so the
		// data can be handled when it comes back.
		addHttpListener();
		ServicesUtil.askCtrlConfig("components");
	}
	
	/**
	 * create page control
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: each label spans one and each combo spans two, as set in createMainView.
		GridLayout layout = new GridLayout(3, false);		
		layout.marginTop = 100;
		layout.marginLeft = 100;
		layout.marginRight = 100;
		container.setLayout(layout);
		createMainView(container);
		// Must follow createMainView because init fills the combos that it creates.
		init();
		setControl(container);
	}
	
	
	/**
	 * create labels and combos for console, magnet and probe
	 * 
	 * @param container
	 */
	private void createMainView(Composite container) {	
		SWTUtil.createLabel(container, Messages.SYSWIZARD_Console, SWTUtil.getGridData(1));
		consoleCb = SWTUtil.createCombo(container, SWT.READ_ONLY, PageConstant.CONSOLE_VERSIONS, SWTUtil.getGridData(2));
		
		SWTUtil.createLabel(container, Messages.SYSWIZARD_Magnet, SWTUtil.getGridData(1));
		magnetCb = SWTUtil.createCombo(container, SWT.READ_ONLY, PageConstant.MAGENET_TYPES, SWTUtil.getGridData(2));
		
		SWTUtil.createLabel(container, Messages.SYSWIZARD_Probe, SWTUtil.getGridData(1));
		probeCb = SWTUtil.createCombo(container, SWT.READ_ONLY, PageConstant.PROBE_MODEL, SWTUtil.getGridData(2));
		// Selects the first default entry; init may replace the items and the selection
		// afterwards.
		probeCb.select(0);
	}
	
	private void init() {
		//get magnet list
		String intrModel = CompManager.getInstance().getConsoleVersion();
		// The first magnet list is built from the console version in CompManager. After a console
		// change it is built from the newly chosen console.
		File magnetdir = SystemPathManager.getMagnetsPath(intrModel);
		String[] fileList = FileUtil.getFileNamesWithouExtension(magnetdir);
	
		//get console list
		File consoledir = SystemPathManager.getConsolesPath();
		String[] consoleList = FileUtil.getDirNames(consoledir);
		// A null or empty directory listing leaves the default items from createMainView in place.
		if(consoleList != null && consoleList.length > 0) {
			consoleCb.setItems(consoleList);
		}
		String console = CompManager.getInstance().getHardwareModel("console");
		if(console != null && !console.isEmpty()) {
			consoleCb.setText(console);
			currentModel_Console = console;
		}
		consoleCb.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Restoring the old text after a cancel fires this listener again; the equality
				// check turns that second event into a no-op.
				if(!consoleCb.getText().equals(currentModel_Console)) {
					boolean result = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), 
							Messages.SYSWIZARD_Confirm, Messages.SYSWIZARD_ConfirmRestart);
					if(!result) {
						consoleCb.setText(currentModel_Console);
						return;
					}
					//1. write console version into components.xml
					CompManager.getInstance().setHardwareModel("console", consoleCb.getText());
					//2. write console version into NMRGlobal
					NMRGlobal.getInstance().setConsoleVersion(consoleCb.getText());
					//3. reinit console component page
					IWizardPage page = getWizard().getPage("hardware");
					if(page != null && page instanceof HardwareConfigPage) {
						HardwareConfigPage hwPage = (HardwareConfigPage) page;
						hwPage.redrawHardwareGroups();
					}
					//4. record console modification
					if(consoleCb.getText().equals(console)) {
						// Compares against the console read at init, not the previous choice.
						// Switching A to B sets the flag; switching B back to A clears it.
						isConsoleModify = false;
					} else {
						isConsoleModify = true;
					}
					//5. update nmrexpctrl's component.xml
					ServicesUtil.updateCtrlConfig("consolechanged", consoleCb.getText());
					//6. log audit
					AuditLogUtil.printParamUpdated("Console model", currentModel_Console, consoleCb.getText());
					// Updated after the audit call so the log records old and new values.
					currentModel_Console = consoleCb.getText();
					//7. reload magnet list
					File magnetdir = SystemPathManager.getMagnetsPath(consoleCb.getText());
					String[] fileList = FileUtil.getFileNamesWithouExtension(magnetdir);
					String[] magnetList  = getMagnetModelList(fileList);
					if(magnetList != null && magnetList.length > 0) {
						magnetCb.setItems(magnetList);
						magnetCb.select(0);
					}
					//8. reload probe list
					File probedir = SystemPathManager.getProbesPath(NMRGlobal.getInstance().getConsoleVersion());
					String[] probeList = FileUtil.getDirNames(probedir);
					if(probeList != null && probeList.length > 0) {						
						probeCb.setItems(probeList);
						probeCb.select(0);
					}
					//9.restart nmrexpctrl
					ServicesUtil.restartExpCtrl();
				}
			}
		});
		//preselect the magnet as it is configured
		String[] magnetList = getMagnetModelList(fileList);
		if(magnetList != null && magnetList.length > 0) {
			magnetCb.setItems(magnetList);
		}
		String magnet = CompManager.getInstance().getHardwareModel("magnet");
		if(magnet != null && !magnet.isEmpty()) {
			magnetCb.setText(magnet);
			currentModel_Magnet = magnet;
		}
		magnetCb.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Skips empty text as well as an unchanged model, so clearing or replacing the
				// items does not write an empty magnet.
				if((!magnetCb.getText().isEmpty()) && (!magnetCb.getText().equals(currentModel_Magnet))) {
					CompManager.getInstance().setHardwareModel("magnet", magnetCb.getText());

					NmrListeners.getInstance().fireMagnetChanged();
					
					IWizardPage page = getWizard().getPage("hardware");
					if(page != null && page instanceof HardwareConfigPage) {
						HardwareConfigPage hwPage = (HardwareConfigPage) page;
						// The page is looked up by the name "hardware" given in the wizard; if it
						// is missing or of another type, only the redraw is skipped.
						hwPage.createOrRedrawMagnetGroup(true);
					}
					//update comp config of nmrexpctrl
					ServicesUtil.updateCtrlConfig("magentchanged", magnetCb.getText());
					AuditLogUtil.printParamUpdated("Magnet model", currentModel_Magnet, magnetCb.getText());
					currentModel_Magnet = magnetCb.getText();
					
				}
			}
		});
			
		//get probe list
		File probedir = SystemPathManager.getProbesPath(NMRGlobal.getInstance().getConsoleVersion());
		String[] probeList = FileUtil.getDirNames(probedir);
		if(probeList != null && probeList.length > 0) {
			probeCb.setItems(probeList);
		}
		String probe = CompManager.getInstance().getHardwareModel("probe");
		if(probe != null && !probe.isEmpty()) {
			probeCb.setText(probe);
			currentModel_Probe = probe;
		}
		probeCb.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				if((!probeCb.getText().isEmpty()) && (!probeCb.getText().equals(currentModel_Probe))) {
					CompManager.getInstance().setHardwareModel("probe", probeCb.getText());
					
					//reload probe head info
					ProbeHeadManager.getInstance().reloadProbeHeadInfor();
					
					NmrListeners.getInstance().fireProbeChanged();
					
					IWizardPage page = getWizard().getPage("hardware");
					if(page != null && page instanceof HardwareConfigPage) {
						HardwareConfigPage hwPage = (HardwareConfigPage) page;
						hwPage.createOrRedrawProbeGroup(true);
					}					
					page = getWizard().getPage("automethod");
					if(page != null && page instanceof AutoMethodsConfigPage) {
						AutoMethodsConfigPage amPage = (AutoMethodsConfigPage) page;
						amPage.redrawAutoMethodPage();
					}
					//update pulse duration 
					page = getWizard().getPage("calibration");
					if(page != null && page instanceof CalibrationPage) {
						CalibrationPage caPage = (CalibrationPage) page;
						TreeNode probeParamTreeNode = ProbeheadReader.getProbeParamsTreeNodeFromSystem();
						// If the probe parameters cannot be read, the error is logged and the
						// pulse group is left as it was. The controller update and audit entry
						// below still run.
						if(probeParamTreeNode == null) {
							logger.error("failed to read probeparam.xml");
							NMRLog.error("Profile probeparam.xml missing");
						} else {
							caPage.createOrRedrawPulseGroup(probeParamTreeNode, true);
						}
					}
					
					ServicesUtil.updateCtrlConfig("probechanged", probeCb.getText());
					AuditLogUtil.printParamUpdated("Probe model", currentModel_Probe, probeCb.getText());
					currentModel_Probe = probeCb.getText();										
				}
			}
		});
	
	}
		
	/*
	 * keep only those magnet models which start with AS and contain 00
	 */
	private String[] getMagnetModelList(String[] fileList) {
		// Returns null or an empty input array unchanged, so callers must keep their null and
		// length checks.
		if(fileList == null || fileList.length == 0) return fileList;
		
		String[] magnetList = new String[fileList.length];		
		int count = 0;
		for(String fileName:fileList) {
			// Keeps names that start with "AS" and contain "00", in their original order. For
			// example, {"AS400", "AS120", "XS300"} gives {"AS400"}: "AS120" has no "00" and
			// "XS300" lacks the prefix.
			if(fileName.startsWith("AS") && fileName.contains("00")) {
				magnetList[count] = fileName;
				count ++;
			}
		}		
		// Trims the oversized working array to the number of names kept.
		return Arrays.copyOf(magnetList, count);
	}
	
	public boolean isConsoleModify() {
		return isConsoleModify;
	}
	
	@Override
	public void dispose() {
		// Undoes the registration made in the constructor before the page's widgets are disposed.
		removeHttpListener();
		super.dispose();
	}
	
	private void addHttpListener() {
		if(Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}
		if(!expCtrlService.addHttpDataListener(336, this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		
		// Releases the service reference once the listener has been added; the lookups above
		// return early on any null.
		Activator.getOsgiContext().ungetService(ref);
	}
	
	private void removeHttpListener() {
		if(Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}
		if(!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to remove status listener from Experiment Controller");
		}
		
		Activator.getOsgiContext().ungetService(ref);
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// Only code 336, the code registered in addHttpListener, is handled.
		if(info == 336) {
			try {
				// Expects index 0 to be the console, 1 the magnet and 2 the probe. A mismatch is
				// only logged, never corrected.
				String[] componentModel = (String[]) data;
				if(!CompManager.getInstance().getConsoleVersion().equals(componentModel[0])) {				
					NMRLog.error("The console model of the nmrexpctrl is "+ componentModel[0]);
				}
				if(!CompManager.getInstance().getHardwareModel("magnet").equals(componentModel[1])) {
					NMRLog.error("The magnet model of the nmrexpctrl is " + componentModel[1]);
				}
				if(!CompManager.getInstance().getHardwareModel("probe").equals(componentModel[2])) {
					NMRLog.error("The probe model of the nmrexpctrl is " + componentModel[2]);				
				}
			}catch(Exception e) {
				logger.error(e.getMessage());
			}
		}		
	}
}
