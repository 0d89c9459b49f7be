/*
 * Builds three parallel, underscore-joined lists: shim coils, iteration counts and step counts.
 * The user picks a coil, types an iteration and a step value, and presses Add, which appends one
 * entry to each read-only summary field. Clear empties all three summaries. When OK is pressed,
 * the summaries are copied into fields that the getters return, and OK is refused while any
 * summary is empty. The input fields start at the first coil and the value 10 each time the dialog
 * area is built.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref.dialog;

import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShimCoilsDialog extends Dialog {

	/**
	 * The combo's choices, read once when the dialog object is created.
	 */
	private String[] shimCoilsArray = SmartShim3DParamUtil.getShimCoils();
	private Combo shimCoilCombo = null;

	private Text shimCoilsTuningText = null;
	private Text iterationsTuningText = null;
	private Text stepsText = null;
	private Text iterationText = null;
	private Text stepText = null;
	private Button addButton = null;
	private Button clearButton = null;

	/**
	 * These stay null until OK is accepted, so callers should read them only after the dialog
	 * returns OK.
	 */
	private String shimCoils = null;
	private String iterations = null;
	private String steps = null;

	public ShimCoilsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Eight equal columns: each summary row is a label plus a field spanning seven columns,
		// and the input row holds eight widgets (three label and input pairs plus Add and Clear).
		layout.numColumns = 8;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.ShimCoilsDialog_Title_Add_ShimCoils);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 9, 1));

		Label shimCoilsLabel = new Label(comp, SWT.NONE);
		shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		shimCoilsLabel.setText("Shim Coils");
		shimCoilsTuningText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		shimCoilsTuningText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));

		Label iterationsLabel = new Label(comp, SWT.NONE);
		iterationsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		iterationsLabel.setText("Iterations");
		iterationsTuningText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		iterationsTuningText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));

		Label stepsLabel = new Label(comp, SWT.NONE);
		stepsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		stepsLabel.setText("Steps");
		stepsText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		stepsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));

		Label shimCoilLabel = new Label(comp, SWT.NONE);
		shimCoilLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		shimCoilLabel.setText("Shim Coil");
		shimCoilCombo = new Combo(comp, SWT.READ_ONLY);
		shimCoilCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		shimCoilCombo.setItems(shimCoilsArray);

		Label iterationLabel = new Label(comp, SWT.NONE);
		iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		iterationLabel.setText("Iteration");
		iterationText = new Text(comp, SWT.BORDER);
		iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		iterationText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Only the inserted text is checked, so digits and deletions pass and any other
				// character blocks the whole insert.
				final Pattern pattern = Pattern.compile("[\\d]*");
				final Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});

		Label stepLabel = new Label(comp, SWT.NONE);
		stepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		stepLabel.setText("Step");
		stepText = new Text(comp, SWT.BORDER);
		stepText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				final Pattern pattern = Pattern.compile("[\\d]*");
				final Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});

		addButton = new Button(comp, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		addButton.setText(Messages.Button_Add);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// The combo is read-only and is given a selection in init, so only the two numeric
				// fields need the empty check.
				if (iterationText.getText().equals("") || stepText.getText().equals("")) {
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning",
							Messages.ShimCoilsDialog_Value_NotNull);
				} else {
					// Joins the old text and the new value with "_", turns underscores into
					// spaces, trims the ends, and turns spaces back into "_". Starting from "",
					// the result is "_Z1", then " Z1", then "Z1". Adding Z2 gives "Z1_Z2". This
					// drops the leading separator on the first add, but it also turns any space
					// inside a value into "_".
					shimCoilsTuningText
							.setText(shimCoilsTuningText.getText().concat("_").concat(shimCoilCombo.getText()).replace("_", " ").trim().replace(" ", "_"));
					iterationsTuningText
							.setText(iterationsTuningText.getText().concat("_").concat(iterationText.getText()).replace("_", " ").trim().replace(" ", "_"));
					stepsText.setText(stepsText.getText().concat("_").concat(stepText.getText()).replace("_", " ").trim().replace(" ", "_"));
				}
			}
		});

		clearButton = new Button(comp, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		clearButton.setText(Messages.Button_Clear);
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Only the accumulated summaries are reset. The coil choice and the typed
				// iteration and step values stay as they were.
				shimCoilsTuningText.setText("");
				iterationsTuningText.setText("");
				stepsText.setText("");
			}
		});

		// Runs after every widget exists, because it writes into all of them.
		init();

		return comp;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Returning early skips super.buttonPressed, so the dialog stays open with its
			// contents intact. Cancel and other buttons skip this check and leave the result
			// fields unchanged.
			if (shimCoilsTuningText.getText().equals("") || iterationsTuningText.getText().equals("") || stepsText.getText().equals("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.ShimCoilsDialog_Value_NotNull);
				return;
			} else {
				shimCoils = shimCoilsTuningText.getText();
				iterations = iterationsTuningText.getText();
				steps = stepsText.getText();
			}
		}
		super.buttonPressed(buttonId);
	}

	private void init() {
		shimCoilsTuningText.setText("");
		iterationsTuningText.setText("");
		stepsText.setText("");
		// Selecting index 0 assumes the coil list has at least one entry.
		shimCoilCombo.select(0);
		iterationText.setText("10");
		stepText.setText("10");
	}

	public String getShimCoils() {
		return shimCoils;
	}

	public String getIterations() {
		return iterations;
	}

	public String getSteps() {
		return steps;
	}
}
