/*
 * Shows a JFace dialog that asks where shim values should be saved: the system path, the solvent
 * path, or both, using two independent check boxes. okPressed maps the check boxes to saveType:
 * system only gives 0, solvent only gives 1, and both give 2. If neither box is checked, it shows
 * a warning and returns without closing the dialog. The caller reads getSaveType after the dialog
 * closes.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.method;

import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SavePathDialog extends Dialog {

	private Button defaultBtn = null;
	private Button solventBtn = null;
	/**
	 * This starting value of 1 is what getSaveType returns if the dialog is cancelled.
	 */
	private int saveType = 1; /*default save type*/
	
	public SavePathDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		/* Set Title */
		comp.getShell().setText(Messages.Save_Path_Title);
		/* Set Layout*/			
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.Save_Path_Label);
		/* Set item */
		defaultBtn = new Button(comp, SWT.CHECK);
		defaultBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		defaultBtn.setText(Messages.Save_Path_System);
		solventBtn = new Button(comp, SWT.CHECK);
		solventBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		solventBtn.setText(Messages.Save_Path_Solvent);
		
		return comp;
	}
	
	@Override
	protected void okPressed() {
		if(!defaultBtn.getSelection() && !solventBtn.getSelection()){
			// Returning before super.okPressed keeps the dialog open so that a path can still be
			// chosen.
			MessageDialog.openWarning(null, "Warning", Messages.Save_Path_Label+"!");
			return;
		}else if(defaultBtn.getSelection() && !solventBtn.getSelection()){
			saveType = 0;
		}else if(!defaultBtn.getSelection() && solventBtn.getSelection()){
			saveType = 1;
		}else if(defaultBtn.getSelection() && solventBtn.getSelection()){
			saveType = 2;
		}
		super.okPressed();
	}
	
	public int getSaveType(){
		return saveType;
	}

}
