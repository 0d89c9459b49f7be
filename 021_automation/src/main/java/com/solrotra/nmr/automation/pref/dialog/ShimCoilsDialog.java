/*
 * Builds three parallel, underscore-joined lists: shim coils, iterations and steps. Each time add
 * is pressed, the coil chosen in a read-only combo and the typed iteration and step counts are
 * appended to three read-only summary fields. Clear empties the summaries. OK is refused while any
 * summary is empty; once accepted, the summaries are copied into the fields the getters read,
 * which stay null if the dialog is cancelled. Coil names come from AutomationUtil when the dialog
 * object is constructed.
 */
package com.solrotra.nmr.automation.pref.dialog;

import com.solrotra.nmr.automation.util.AutomationUtil;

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
	 * Read once, when the dialog object is constructed and before any widget exists; it is used
	 * only to fill the combo.
	 */
	private String[] shimCoilsArray = AutomationUtil.getShimCoils();
	private Combo shimCoilCombo = null;
	private Text shimCoilsTuningText = null;
	private Text iterationsTuningText = null;
	private Text stepsText = null;
	private Text iterationText = null;
	private Text stepText = null;
	private Button addButton = null;
	private Button clearButton = null;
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
		// Eight equal columns fit two kinds of row. Each summary row is a label plus a text
		// spanning seven columns. The input row holds exactly eight single cells: coil label and
		// combo, iteration label and field, step label and field, then add and clear.
		layout.numColumns = 8;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText("Add Shim Coils");
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 9, 1));

		Label shimCoilsLabel = new Label(comp, SWT.NONE);
		shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		shimCoilsLabel.setText("ShimCoils");
		shimCoilsTuningText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		shimCoilsTuningText.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 7, 1));

		Label iterationsLabel = new Label(comp, SWT.NONE);
		iterationsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		iterationsLabel.setText("Iterations");
		iterationsTuningText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		iterationsTuningText.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 7, 1));

		Label stepsLabel = new Label(comp, SWT.NONE);
		stepsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		stepsLabel.setText("Steps");
		stepsText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		stepsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				7, 1));

		Label shimCoilLabel = new Label(comp, SWT.NONE);
		shimCoilLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		shimCoilLabel.setText("ShimCoil");
		// READ_ONLY limits the combo to the names in shimCoilsArray, so its text is always one of
		// those items or empty.
		shimCoilCombo = new Combo(comp, SWT.READ_ONLY);
		shimCoilCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		shimCoilCombo.setItems(shimCoilsArray);

		Label iterationLabel = new Label(comp, SWT.NONE);
		iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		iterationLabel.setText("Iteration");

		iterationText = new Text(comp, SWT.BORDER);
		iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		// Digits only, with the empty string allowed so that deleting works. The same compiled
		// pattern serves both input fields.
		final Pattern pattern = Pattern.compile("[\\d]*");
		iterationText.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});

		Label stepLabel = new Label(comp, SWT.NONE);
		stepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1));
		stepLabel.setText("Step");
		stepText = new Text(comp, SWT.BORDER);
		stepText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1,
				1));
		stepText.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});

		addButton = new Button(comp, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				1, 1));
		addButton.setText("add");
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the two typed counts are checked here. The coil needs no check because init
				// preselects the first combo item.
				if (iterationText.getText().equals("")
						|| stepText.getText().equals("")) {
					MessageDialog.openWarning(Display.getCurrent()
							.getActiveShell(), "warning",
							"parameters not valid");
					return;
				}
				// Joins with an underscore, then strips a leading one. First add: "" becomes
				// "_Z1", then " Z1", then "Z1". Next add: "Z1_Z2" passes through unchanged. Any
				// space in a coil name also comes out as an underscore.
				shimCoilsTuningText.setText(shimCoilsTuningText.getText()
						.concat("_").concat(shimCoilCombo.getText()).replace("_", " ").trim().replace(" ", "_"));
				iterationsTuningText.setText(iterationsTuningText.getText()
						.concat("_").concat(iterationText.getText()).replace("_", " ").trim().replace(" ", "_"));
				stepsText.setText(stepsText.getText().concat("_")
						.concat(stepText.getText()).replace("_", " ").trim().replace(" ", "_"));
			}
		});

		// Clear empties only the summaries; the chosen coil and the typed counts stay as they are.
		clearButton = new Button(comp, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				1, 1));
		clearButton.setText("clear");
		clearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				shimCoilsTuningText.setText("");
				iterationsTuningText.setText("");
				stepsText.setText("");
			}
		});
		// This must run after every widget above is created, because init writes into each of
		// them.
		init();
		return comp;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Returning before super.buttonPressed keeps the dialog open after the warning, so the
		// user can fix the input.
		if (buttonId == IDialogConstants.OK_ID) {
			if (shimCoilsTuningText.getText().equals("")
					|| iterationsTuningText.getText().equals("")
					|| stepsText.getText().equals("")) {
				MessageDialog.openWarning(
						Display.getCurrent().getActiveShell(), "rarning",
						"parameters not valid");
				return;
			}
			// The results are copied out while the widgets still exist, because the dialog closes
			// in super.buttonPressed.
			shimCoils = shimCoilsTuningText.getText();
			iterations = iterationsTuningText.getText();
			steps = stepsText.getText();
		}
		// For Cancel and any other button, the result fields stay unchanged and the superclass
		// handles the press.
		super.buttonPressed(buttonId);
	}

	private void init() {
		shimCoilsTuningText.setText("");
		iterationsTuningText.setText("");
		stepsText.setText("");
		shimCoilCombo.select(0);
		// Both counts default to "10", so a first add works without any typing.
		iterationText.setText("10");
		stepText.setText("10");
	}

	/**
	 * Null until OK is accepted with all three summaries non-empty.
	 */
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
