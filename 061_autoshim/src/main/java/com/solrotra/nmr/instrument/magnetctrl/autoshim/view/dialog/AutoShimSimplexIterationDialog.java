/*
 * A dialog with one spinner for an iteration count between 1 and 500, starting at 30. The spinner
 * writes its value into a field as it changes, and getIteration reads that field after the dialog
 * closes. OK and Cancel are not told apart, so the caller has to check the dialog's return code.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class AutoShimSimplexIterationDialog extends Dialog{
	
	/**
	 * Set from the spinner's initial selection when the dialog area is built, then by the
	 * spinner's selection listener. It also keeps the last spinner value after Cancel.
	 */
	private int iterationNum = 0;
	
	public AutoShimSimplexIterationDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText("Iteration");
		
		Label iterationNumLabel = new Label(comp, SWT.NONE);
		iterationNumLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		iterationNumLabel.setText("Iteration Number:");
		
		final Spinner iterationNumSpinner = new Spinner(comp, SWT.NONE);
		iterationNumSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		iterationNumSpinner.setMinimum(1);
		iterationNumSpinner.setMaximum(500);
		// The selection is set before it is read, so the field holds 30 even if the user never
		// touches the spinner.
		iterationNumSpinner.setSelection(30);
		iterationNum = iterationNumSpinner.getSelection();
		iterationNumSpinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copies the value on each selection event, because the spinner is disposed when
				// the dialog closes and can't be read afterwards.
				iterationNum = iterationNumSpinner.getSelection();
			}
		});

		return comp;
	}
	
	/**
	 * Returns 0 if the dialog area was never built, and otherwise the last value the spinner
	 * reported.
	 */
	public int getIteration(){
		return iterationNum;
	}
}
