/*
 * Asks the user in a modal dialog whether DOSY results are shown as an exponential curve or as a
 * pseudo 2D spectrum. The two radio buttons write the choice into show2D as they are clicked. The
 * caller reads it through isShow2D once the dialog has closed.
 */
package com.solrotra.nmr.analysis.exponentialfitting.ui;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a modal dialog to query the user for the desired DOSY display mode
 * (1D or 2D).
 */
public class DosyDisplayModeDialog extends Dialog {

	// true -> pseudo 2D spectrum
	// false -> exponential function (plot)
	private boolean show2D = false;

	/**
	 * Holds the last radio choice. Cancel does not reset it, so callers should check the dialog's
	 * return code before using it.
	 */
	public boolean isShow2D() {
		return show2D;
	}

	/**
	 * @param parentShell the parent Shell
	 */
	public DosyDisplayModeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		SWTUtils.addLabel(composite, Messages.Fitting_SelectDosyDisplayMode, new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Radio buttons under one parent form one exclusive group in SWT, so this composite holds
		// only the two choices.
		Composite btnComp = new Composite(composite, SWT.BORDER);
		btnComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		btnComp.setLayout(new GridLayout(2, true));

		Button btn1D = SWTUtils.addButton(btnComp, Messages.Fitting_ExponentialCurve, new GridData(GridData.FILL_BOTH), SWT.RADIO);
		// Preselected so the display matches show2D starting as false; a programmatic setSelection
		// does not fire widgetSelected.
		btn1D.setSelection(true);
		btn1D.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				show2D = false;
			}
		});

		Button btn2D = SWTUtils.addButton(btnComp, Messages.Fitting_Pseudo2DSpec, new GridData(GridData.FILL_BOTH), SWT.RADIO);
		btn2D.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				show2D = true;
			}
		});

		return composite;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.Fitting_DisplayMode);
	}

}
