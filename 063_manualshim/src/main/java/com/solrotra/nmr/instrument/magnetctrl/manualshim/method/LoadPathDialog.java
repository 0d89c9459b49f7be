/*
 * Shows a modal JFace dialog that asks whether shim values should be loaded from the default
 * system path or from the current solvent path, and records the answer as an integer.
 * createDialogArea builds a label and two radio buttons, with the default one preselected.
 * okPressed turns the selected button into 0 or 1 before the dialog closes, and the caller reads
 * getLoadType afterwards.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.method;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LoadPathDialog extends Dialog {

	private Button defaultBtn = null;
	private Button solventBtn = null;
	/**
	 * 0 means the default system path and 1 means the solvent path; if the dialog is cancelled it
	 * stays 0.
	 */
	private int loadType = 0;
	
	public LoadPathDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		/* Set Title */
		comp.getShell().setText("Select Load Path");
		/* Set Layout*/			
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);
		Label label = new Label(comp, SWT.NONE);
		label.setText("Please select shimvalue path you want to load!");
		/* Set item */
		defaultBtn = new Button(comp, SWT.RADIO);
		defaultBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		defaultBtn.setText("Load from default system path.");
		// Preselecting one radio button means one of the two is always selected when OK is
		// pressed.
		defaultBtn.setSelection(true);
		solventBtn = new Button(comp, SWT.RADIO);
		solventBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		solventBtn.setText("Load from current solvent path.");
		
		return comp;
	}
	
	@Override
	protected void okPressed() {
		// The buttons must be read before super.okPressed, because that call closes the dialog and
		// disposes its widgets.
		if(defaultBtn.getSelection()){
			loadType = 0;
		}else if(solventBtn.getSelection()){
			loadType = 1;
		}
		super.okPressed();
	}
	
	public int getLoadType(){
		return loadType;
	}
}
