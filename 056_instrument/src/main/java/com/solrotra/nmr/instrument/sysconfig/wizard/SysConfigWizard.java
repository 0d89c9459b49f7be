/*
 * Runs the system configuration as seven pages in a fixed order. The names given to the pages are
 * the keys PreselectHardwarePage passes to getPage. On finish every SysConfigPage saves its
 * values, and a restart of nmrexpctrl is offered if the hardware page reports an IP change.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.util.ServicesUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * 
 * @Description system configuration view
 * 
 */
public class SysConfigWizard extends Wizard {

	private PreselectHardwarePage preselectPage = null;
	private HardwareConfigPage hardwarePage = null;
	private AutoMethodsConfigPage autoMethodsPage = null;
	private CalibrationPage calibrationPage = null;	
	private UserAndRolePage userAndRolePage = null;
	private DataServicePage dataServicePage = null;
	private OthersConfigPage othersConfigPage = null;
		
	public SysConfigWizard() {
		super();		
		setWindowTitle(Messages.InitSysConfig_Dialog_title_sysconfig);
	}
	
	@Override
	public void addPages() {
		super.addPages();
		
		// "hardware", "automethod" and "calibration" must match the getPage lookups in
		// PreselectHardwarePage.
		preselectPage = new PreselectHardwarePage("preselect");		
		hardwarePage = new HardwareConfigPage("hardware");
		autoMethodsPage = new AutoMethodsConfigPage("automethod");
		calibrationPage = new CalibrationPage("calibration");
		userAndRolePage = new UserAndRolePage("userrole");
		dataServicePage = new DataServicePage("dataservice");
		othersConfigPage = new OthersConfigPage("others");
		
		addPage(preselectPage);
		addPage(hardwarePage);
		addPage(autoMethodsPage);
		addPage(calibrationPage);		
		addPage(userAndRolePage);
		addPage(dataServicePage);
		addPage(othersConfigPage);
		
	}

	@Override
	public boolean performFinish() {
		//write UI parameters into configuration files
		IWizardPage[] pages = getPages();
		// PreselectHardwarePage extends WizardPage, not SysConfigPage, so it is skipped; its
		// changes are written as they happen.
		for(IWizardPage page : pages) {
			if(page != null && page instanceof SysConfigPage) {
				((SysConfigPage) page).saveUIParamToFile();
			}
		}
		
		//prompt user to restart NMR service if IP modified
		if((hardwarePage != null) && 
				(hardwarePage.isIPModify()) && 
				MessageDialog.openQuestion(null, 
						Messages.InitSysConfig_Msg_title_restart, 
						Messages.InitSysConfig_Msg_IP_Changed_Restart)) {
			ServicesUtil.restartExpCtrl();			
		}		
		
		// Finishing always succeeds; a declined restart does not keep the wizard open.
		return true;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if(page instanceof SysConfigPage) {
			SysConfigPage sysConfigPage = (SysConfigPage) page;
			// Refreshes the page being left before the next one is returned. JFace also calls
			// getNextPage when it updates the button state, so refresh can run more than once per
			// move.
			sysConfigPage.refresh();
		}
		return super.getNextPage(page);
	}
		
	public boolean isConsoleModify() {
		if(preselectPage != null && preselectPage.isConsoleModify()) {
			return true;
		}		
		return false;
	}
}
