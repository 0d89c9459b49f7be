/*
 * Adapts the experiment save wizard for spectra saved from the multi-spectrum display. init sets
 * the window and page texts, and performFinish copies the title typed on the page onto the
 * workspace before the base finish runs.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.ui;

import com.solrotra.nmr.analysis.multiplespecdisplay.others.Messages;
import com.solrotra.nmr.common.ui.wizards.SaveExpWizard;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class SaveSpecWizard extends SaveExpWizard {

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		setWindowTitle(Messages.SaveSpecWizard_windowTitle);
		page.setTitle(Messages.SaveSpecWizardPage_title);
		page.setDescription(Messages.SaveSpecWizardPage_description);
	}

	@Override
	public boolean performFinish() {
		WorkSpace workSpace = getWorkSpace();
		if (workSpace != null) {
			workSpace.setTitle(page.getExpTitle());
		}
		return super.performFinish();
	}

	@Override
	protected void refreshAndShow(NmrDataID id) {
		// Instead of the base behaviour, announces the saved data as a new experiment by firing
		// NEW_EXPERIMENT with its ID.
		NMRDataChangeListener.getInstance().firePropertyChange(
				NMRDataChangeListener.NEW_EXPERIMENT, null, id);
	}

}
