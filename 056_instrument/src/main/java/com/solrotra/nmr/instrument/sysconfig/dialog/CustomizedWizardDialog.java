/*
 * Wizard dialog whose back, next, finish and cancel buttons get localized labels, and whose finish
 * runs the wizard's performFinish without closing and ignores its result, so the dialog stays open
 * after saving.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.instrument.language.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CustomizedWizardDialog extends WizardDialog {

	public CustomizedWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		//super class's buttons -> back, next, finish and cancel
		super.createButtonsForButtonBar(parent);
		
		// Back and Next exist only when the wizard needs previous and next buttons; otherwise
		// getButton returns null.
		Button backButton = super.getButton(IDialogConstants.BACK_ID);
		backButton.setText(Messages.WizardDialog_Back);
		
		
		Button nextButton = super.getButton(IDialogConstants.NEXT_ID);
		nextButton.setText(Messages.WizardDialog_Next);
		
		
		Button finishButton = super.getButton(IDialogConstants.FINISH_ID);
		finishButton.setText(Messages.WizardDialog_SaveAll);
		
		
		//cancel to exit
		Button cancelButton = super.getButton(IDialogConstants.CANCEL_ID);
		cancelButton.setText(Messages.WizardDialog_Exit);
	}
	
	/**
	 * Replaces the default finish, which would close the dialog when performFinish returns true.
	 */
	protected void finishPressed() {
		IWizard wizard = getWizard();
		if(wizard != null){
			wizard.performFinish();
		}
	}
}
