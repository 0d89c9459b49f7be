/*
 * A dialog for building three parallel lists: shim coils, iteration counts and step counts. Each
 * press of Add takes the coil chosen in the combo and the two digit-only entries, and appends one
 * item to each of three read-only texts using a "_" separator. Clear empties the three lists. On
 * OK the dialog refuses to close while the coil or iteration list is empty, and otherwise copies
 * all three lists into fields that the getters return.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.dialog;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamUtil;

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

public class AutoShimTuningCoilsDialog extends Dialog {

	private String[] shimCoilsArray = AutoShimParamUtil.getShimCoils();

	private Combo shimCoilCombo = null;

	private Text shimCoilsTuningText = null;

	private Text iterationsTuningText = null;

	private Text stepsText = null;

	private Text iterationText = null;

	private Text stepText = null;

	private Button addButton = null;

	private Button clearButton = null;

	/**
	 * The three results stay "" unless OK passes its check; after that, item n of each list
	 * belongs to the same Add press.
	 */
	private String shimCoils = "";

	private String iterations = "";

	private String steps = "";

	public AutoShimTuningCoilsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Eight columns: each list row is a label (1) plus a text (7), and the last row holds the
		// coil label, combo, iteration label and entry, step label and entry, Add and Clear, one
		// cell each.
		layout.numColumns = 8;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);

		comp.getShell().setText(Messages.AutoShimTuningCoilsDialog_Title_Add_ShimCoils);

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

		// Read-only, so its text is always one of the shim coil names, or empty when nothing is
		// selected.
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

				// The empty string matches too, so deleting characters is allowed, while any
				// insert containing a non-digit is refused whole.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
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
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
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
			public void widgetSelected(SelectionEvent e) {
				// Rejecting an empty iteration or step keeps the three lists the same length,
				// which is what lets OK check only two of them.
				if (iterationText.getText().equals("") || stepText.getText().equals("")) {
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning",
							Messages.AutoShimTuningCoilsDialog_Warn_Value_IteOrStep_CanNotNull);
					return;
				}
				// The same idiom is used for all three lists: join with "_", then trim away the
				// leading separator the first append makes. For example, Add with A, 10, 10 and
				// then B, 5, 20 gives "A_B", "10_5" and "10_20". The same coil can be added more
				// than once.
				shimCoilsTuningText.setText(shimCoilsTuningText.getText().concat("_").concat(shimCoilCombo.getText()).replace("_", " ").trim()
						.replace(" ", "_"));
				iterationsTuningText.setText(iterationsTuningText.getText().concat("_").concat(iterationText.getText()).replace("_", " ").trim()
						.replace(" ", "_"));
				stepsText.setText(stepsText.getText().concat("_").concat(stepText.getText()).replace("_", " ").trim().replace(" ", "_"));
			}
		});

		clearButton = new Button(comp, SWT.NONE);
		clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		clearButton.setText(Messages.Button_Clear);
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the three lists are emptied; the combo and the two entry fields keep their
				// values.
				shimCoilsTuningText.setText("");
				iterationsTuningText.setText("");
				stepsText.setText("");
			}
		});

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
			// Returning here keeps the dialog open. The step list is not checked, because Add
			// always grows it together with the other two.
			if (shimCoilsTuningText.getText().equals("") || iterationsTuningText.getText().equals("")) {
				MessageDialog.openWarning(null, "Warning", Messages.AutoShimTuningCoilsDialog_Warn_TextValue_NotNull);
				return;
			}

			shimCoils = shimCoilsTuningText.getText();
			iterations = iterationsTuningText.getText();
			steps = stepsText.getText();
		}

		super.buttonPressed(buttonId);
	}

	private void init() {
		shimCoilsTuningText.setText("");
		iterationsTuningText.setText("");
		stepsText.setText("");
		// Shows the first coil name, so Add works without the user opening the combo first.
		shimCoilCombo.select(0);
		// Default entries of 10 for both the iteration and the step; they are only added to the
		// lists when Add is pressed.
		iterationText.setText("10");
		stepText.setText("10");
	}

	public String getShimCoils() {
		return shimCoils;
	}

	public String getIterations() {
		return iterations;
	}

	/**
	 * Returns the "_"-joined step counts in the same order as getShimCoils and getIterations, or
	 * "" if OK was not accepted.
	 */
	public String getSteps() {
		return steps;
	}

}
