package com.solrotra.nmr.navigator.ui.wizards;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFolderMainPage;

/**
 * Main page of the new-folder wizard: the platform's folder page (parent container and folder
 * name, validated against the workspace).
 */
public class WizardNewFolderPage extends WizardNewFolderMainPage {

	public WizardNewFolderPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	/**
	 * Creates the folder the page describes.
	 *
	 * @return the new folder, or null if it could not be created
	 */
	public IFolder createNewFodler() {
		return createNewFolder();
	}
}
