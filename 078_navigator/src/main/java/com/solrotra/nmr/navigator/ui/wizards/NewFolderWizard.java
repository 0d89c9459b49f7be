/*
 * Provides the workbench wizard that creates a folder. `init` sets the window title and turns on a
 * progress monitor, and `addPages` builds a single `WizardNewFolderPage` from the current
 * selection. `performFinish` then asks that page to create the folder and, on success, selects and
 * reveals it.
 */
package com.solrotra.nmr.navigator.ui.wizards;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.util.Messages;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;
import org.slf4j.Logger;

/**
 * Wizard for create new folder.
 * 
 */
public class NewFolderWizard extends BasicNewFolderResourceWizard {

	private Logger log = LoggerFactory.getLogger(NewFolderWizard.class);
	
	private WizardNewFolderPage mainPage;

	/**
	 * Add pages to the wizard.
	 */
	public void addPages() {
		log.info("Add WizardNewFolderPage");
		// `getSelection` returns the selection stored by `super.init`, so the workbench must call
		// `init` before `addPages` for the page to receive it.
		mainPage = new WizardNewFolderPage(Messages.NewFolderWizard_title, getSelection());
		mainPage.setTitle(Messages.NewFolderWizard_title);
		mainPage.setDescription(Messages.NewFolderWizard_description);
		addPage(mainPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		log.info("Initialize");
		super.init(workbench, currentSelection);
		setWindowTitle(Messages.NewFolderWizard_windowTitle);
		setNeedsProgressMonitor(true);
	}

	protected void initializeDefaultPageImageDescriptor() {
		// Do nothing for now
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		log.info("Perform finish");
		IFolder folder = mainPage.createNewFodler();
		// A null folder means the page produced no folder, and returning false keeps the wizard
		// open instead of closing it.
		if (folder == null) {
			return false;
		}
		selectAndReveal(folder);
		return true;
	}

}
