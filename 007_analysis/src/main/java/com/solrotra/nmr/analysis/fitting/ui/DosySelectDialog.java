/*
 * A modal dialog that asks whether DOSY fit results are shown in the normal style or the 2D style.
 * createDialogArea puts two radio buttons in a group with the normal one preselected. Each
 * button's listener writes the showStyle flag, which getShowStyle returns; the flag is a plain
 * field, so it still holds the choice after the dialog's widgets are disposed.
 */
package com.solrotra.nmr.analysis.fitting.ui;

import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Select which the show style to the fit results
 * 
 */
public class DosySelectDialog extends Dialog {

	private Button btn1D;
	private Button btn2D;

	/**
	 * True stands for the normal button and false for the 2D button; it starts true to match the
	 * button preselected in createDialogArea.
	 */
	private boolean showStyle = true;

	protected DosySelectDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.DosySelectDialog_title);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        SWTUtils.addLabel(composite, Messages.DosySelectDialog_selectShowStyleLabel, new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        Group group = new Group(composite, SWT.SHADOW_NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group.setLayout(new GridLayout(2, false));
        btn1D = SWTUtils.addButton(group, Messages.DosySelectDialog_normalButton, new GridData(SWT.FILL, SWT.FILL, true, true), SWT.RADIO);
        btn2D = SWTUtils.addButton(group, Messages.DosySelectDialog_2dButton, new GridData(SWT.FILL, SWT.FILL, true, true), SWT.RADIO);
        // Preselects the normal style so the initial UI agrees with the default value of
        // showStyle.
        btn1D.setSelection(true);
        btn1D.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				showStyle = true;
			}
		});
        btn2D.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				showStyle = false;
			}
		});
        return composite;
	}

	/**
	 * Returns true if the normal style was last chosen and false if the 2D style was, so callers
	 * can branch on it after the dialog closes.
	 */
	public boolean getShowStyle(){
		return showStyle;
	}
	
}
