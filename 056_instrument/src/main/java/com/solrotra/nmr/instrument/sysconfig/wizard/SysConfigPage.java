/*
 * Base page for the tabbed configuration steps, with a tab folder above a six-column button row.
 * Tab content is built on the first time the page is shown rather than in createControl.
 * Subclasses fill in the empty hooks for tabs, the apply button, saving and refresh.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * 
 * @Description abstract class for system configuration pages
 * 
 */
public abstract class SysConfigPage extends WizardPage {

	protected static Logger logger = LoggerFactory.getLogger(SysConfigPage.class);
	protected CTabFolder cTabFolder = null;	
	/**
	 * Guards setVisible so the tabs are created only once.
	 */
	protected boolean isContentLoaded = false;
	
	protected SysConfigPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(1, false));	
		
		cTabFolder = new CTabFolder(container, SWT.BORDER);
		cTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cTabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(35));
		
		Composite buttonArea = new Composite(container, SWT.NONE);
		buttonArea.setLayoutData(SWTUtil.getFillGridData());
		buttonArea.setLayout(new GridLayout(6, true));
		// The blank label spans five of the six equal columns, pushing whatever createApplayButton
		// adds into the last column.
		SWTUtil.createLabel(buttonArea, null, SWTUtil.getGridData(5));
		
		createApplayButton(buttonArea);
		
		setControl(container);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(visible && !isContentLoaded) {
			isContentLoaded = true;
			createTabFolderPart();
			// Selects the first tab; this assumes createTabFolderPart added at least one.
			cTabFolder.setSelection(0);
		}
	}

	protected void createTabFolderPart() {
		
	}
	
	protected void createApplayButton(Composite buttonArea) {
		
	}
	/**
	 * save the UI parameters into configuration files
	 */
	protected void saveUIParamToFile() {
		
	}
	
	protected void promptUserforEmptyValues() {
		// Besides showing the message, blocks the page from being completed until a subclass sets
		// it complete again.
		setErrorMessage("Any parameter cannot be empty");
		setPageComplete(false);
	}
	
	protected void refresh() {
		
	}

}
