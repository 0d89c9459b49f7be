/*
 * A dialog asking for a new solvent name and description. Each edit of the name checks it against
 * the given names; a duplicate shows a red message and disables OK. Both texts are copied into
 * fields when a button is pressed, so the getters work after the dialog has closed, and they
 * return null after any button other than OK.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddSolventDialog extends Dialog {
	private Text solventName;
	private Text description;
	private Text errorMessageText;
	/**
	 * Existing solvent names; the check is an exact, case-sensitive contains.
	 */
	private List<String> names;
	private String errorMessage;

	public AddSolventDialog(Shell parentShell, List<String> names) {
		super(parentShell);
		this.names = names;
	}

	@Override
	protected Control createContents(Composite parent) {

		parent.getShell().setText("Add Solvent");

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Solvent Name:");
		solventName = new Text(composite, SWT.SINGLE | SWT.BORDER);
		solventName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		solventName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		Label label1 = new Label(composite, SWT.NONE);
		label1.setText("Solvent Description:");
		description = new Text(composite, SWT.SINGLE | SWT.BORDER);
		description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		errorMessageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// This runs before super.createContents creates the buttons, so getButton returns null and
		// only the text is set; a null message shows a hidden two-line placeholder that reserves
		// space.
		setErrorMessage(errorMessage);

		return super.createContents(parent);

	}

	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			errorMessageText.setText(errorMessage == null ? " \n " : errorMessage);
			// The message is shown only when it holds non-whitespace text.
			boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_RED));
			errorMessageText.getParent().update();
			Button button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				// OK is enabled only for a null message, so a blank but non-null message would
				// also disable it.
				button.setEnabled(errorMessage == null);
			}
		}
	}

	protected void validateInput() {
		String errorMessage = null;
		// validate the solvent name
		if (names.contains(solventName.getText())) {
			errorMessage = "Solvent already exists, please try again!";
		}

		setErrorMessage(errorMessage);
	}

	public String getSolventName() {
		return solventNameValue;
	}

	public String getDescription() {
		return descriptionValue;
	}

	/**
	 * These fields hold copies of the texts taken before the widgets are disposed.
	 */
	private String solventNameValue;
	private String descriptionValue;

	@Override
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			// The texts are read before super.buttonPressed closes the dialog and disposes the
			// widgets.
			solventNameValue = solventName.getText();
			descriptionValue = description.getText();

		} else {
			solventNameValue = null;
			descriptionValue = null;
		}
		super.buttonPressed(buttonId);
	}

}
