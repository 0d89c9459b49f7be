/*
 * Shows a modal form for editing a SiltParameter in place and writes the user's choices back into
 * it when Start is pressed. createDialogArea builds the controls, fills them from the parameter
 * and keeps them in fields that okPressed reads later. Editing a text hides its red error label.
 * The Auto checkbox switches the component-count text between a read-only "Auto" and an editable
 * number. okPressed first runs textInputValidation, which shows any error labels and keeps the
 * dialog open, then copies each control's value into the parameter before closing.
 */
package com.solrotra.nmr.analysis.exponentialfitting.ui;

import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltParameter;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * SILT algorithm parameters dialog
 *
 */
public class SiltParameterDialog extends Dialog
{
	/**
	 * The caller's object, held by reference and changed directly in okPressed. When it is null
	 * the controls start with no selection or text, and okPressed returns without closing the
	 * dialog.
	 */
	private SiltParameter parameter = null;
	
	/**
	 * Linear interpolation combo box
	 */
	private Combo linearInterpCombo = null;
	
	/**
	 * Intensity threshold text box
	 */
	private Text intensThresText = null;
	/**
	 * Error label for the noise sensitivity text. createErrorLabel creates it hidden and excluded
	 * from the layout.
	 */
	private Label errorLabel1 = null;
	
	/**
	 * Components's number text box
	 */
	private Text componentCountText = null;
	/**
	 * Error label for the component-count text, shown when that text is empty.
	 */
	private Label errorLabel2 = null;
	/**
	 * A single instance is kept so refreshComponentCountText can remove and re-add the same
	 * listener object; a new instance from each call could not be removed later.
	 */
	private VerifyListener componentCountTextListener = VerifyListenerUtils.getPositiveIntVerifyListener();
	
	/**
	 * "Auto divide components" button
	 */
	private Button autoDivideBtn = null;
	
	/**
	 * sparse regularization parameter
	 */
	private Combo lowRankConstraintCombo = null;
	
	/**
	 * Upper display limit of D, read from and written to index 1 of the min/max array.
	 */
	private Text upperLimitText = null;
	/**
	 * Lower display limit of D, read from and written to index 0 of the min/max array.
	 */
	private Text lowerLimitText = null;
	/**
	 * One error label is shared by both limit texts and covers both an empty limit and limits that
	 * are too close together.
	 */
	private Label errorLabel3 = null;
	
	/**
	 * Creates the dialog for the given parameter
	 */
	public SiltParameterDialog(Shell parentShell, SiltParameter parameter) {
		super(parentShell);
		
		this.parameter = parameter;
	}
	
	/**
	 * Both buttons keep the standard OK and Cancel IDs, so Dialog still routes them to okPressed
	 * and cancelPressed; only their captions change. Passing false means neither button becomes
	 * the shell's default button.
	 */
	@Override
	protected void 	createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		getButton(IDialogConstants.OK_ID).setText("Start");
		getButton(IDialogConstants.CANCEL_ID).setText("Exit");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// OutComp
		Composite outComp = new Composite(composite, SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.minimumWidth = 520;
		outComp.setLayoutData(layoutData);
		// Three columns: each row puts a bold label in column one and a control or nested
		// composite spanning columns two and three.
		GridLayout outCompLayout = new GridLayout(3, false);
		outCompLayout.verticalSpacing = 15;
		outCompLayout.horizontalSpacing = 15;
		outCompLayout.marginWidth = 15;
		outCompLayout.marginHeight = 10;
		outComp.setLayout(outCompLayout);

		// Linear interpolation combo
		Label linearInterpLabel = new Label(outComp, SWT.NONE);
		linearInterpLabel.setText("Linear interpolation :");
		linearInterpLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		linearInterpLabel.setFont(ResourcesBuffer.changeFontStyle(linearInterpLabel.getFont(), SWT.BOLD));

		linearInterpCombo = new Combo(outComp, SWT.READ_ONLY);
		// The item order fixes the indices used below: index 0 is "True" and index 1 is "False".
		// okPressed maps back by comparing the combo text with "True".
		String items[] = {"True", "False"};
		linearInterpCombo.setItems(items);
		// Init
		if(parameter != null) {
			if(parameter.isLinerInterplation()) {
				linearInterpCombo.select(0);
			} else {
				linearInterpCombo.select(1);
			}
		}
		linearInterpCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Intensity threshold
		// Noise sensitivity factor
		Label intensThresLabel = new Label(outComp, SWT.NONE);
		intensThresLabel.setText("Noise sensitivity factor :");
		intensThresLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		intensThresLabel.setFont(ResourcesBuffer.changeFontStyle(intensThresLabel.getFont(), SWT.BOLD));
		
		Composite intensThresComp = new Composite(outComp, SWT.NONE);
		GridLayout intensThresCompLayout = new GridLayout(2, false);
		intensThresCompLayout.marginWidth = 0;
		intensThresCompLayout.marginHeight = 0;
		intensThresCompLayout.verticalSpacing = 0;
		intensThresCompLayout.horizontalSpacing = 15;
		intensThresComp.setLayout(intensThresCompLayout);
		intensThresComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		intensThresText = new Text(intensThresComp, SWT.BORDER);
		intensThresText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		intensThresText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		if(parameter != null) {
			intensThresText.setText(String.valueOf(parameter.getIntensityThreshold()));
		}
		// The listener is added after the initial setText, so filling the text does not fire it
		// while errorLabel1 is still null; it is assigned further down.
		intensThresText.addModifyListener((e) -> {
			if(errorLabel1.isVisible()) {
				refreshErrorLabel(errorLabel1, false);
			}
		});

		Label noiseLabel = new Label(intensThresComp, SWT.NONE);
		noiseLabel.setText("* Noise");
		noiseLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Spans both columns of the nested composite, so the label sits on its own row under the
		// text and the "* Noise" label.
		errorLabel1 = createErrorLabel(intensThresComp, new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		// The components's number
		Label componentCountLabel = new Label(outComp, SWT.NONE);
		componentCountLabel.setText("Components' number :");
		componentCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		componentCountLabel.setFont(ResourcesBuffer.changeFontStyle(componentCountLabel.getFont(), SWT.BOLD));
		
		Composite componentCountComp = new Composite(outComp, SWT.NONE);
		GridLayout componentCountCompLayout = new GridLayout(2, false);
		componentCountCompLayout.marginWidth = 0;
		componentCountCompLayout.marginHeight = 0;
		componentCountCompLayout.verticalSpacing = 0;
		componentCountCompLayout.horizontalSpacing = 15;
		componentCountComp.setLayout(componentCountCompLayout);
		componentCountComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		componentCountText = new Text(componentCountComp, SWT.BORDER);
		componentCountText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// In auto mode the text shows "Auto" and is read-only. The positive-integer verify
		// listener is attached whenever the count is in manual mode.
		if(parameter != null && parameter.isAutoSplitComponents()) {
			componentCountText.setText("Auto");
			componentCountText.setEditable(false);
		} else {
			if(parameter != null) {
				componentCountText.setText(String.valueOf(parameter.getComponentCount()));
			}
			// Added after the initial setText, so the starting value is not passed through this
			// listener.
			componentCountText.addVerifyListener(componentCountTextListener);
		}
		componentCountText.addModifyListener((e) -> {
			if(errorLabel2.isVisible()) {
				refreshErrorLabel(errorLabel2, false);
			}
		});
		
		autoDivideBtn = new Button(componentCountComp, SWT.CHECK);
		autoDivideBtn.setText("Auto");
		autoDivideBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		if(parameter != null) {
			autoDivideBtn.setSelection(parameter.isAutoSplitComponents());
		}
		// Each toggle of the checkbox switches the count text between auto mode and manual mode.
		autoDivideBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshComponentCountText(autoDivideBtn.getSelection());
			}
		});
		
		errorLabel2 = createErrorLabel(componentCountComp, new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		// Display limit
		Label displayLimitLabel = new Label(outComp, SWT.NONE);
		displayLimitLabel.setText("Display limit of D :");
		displayLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		displayLimitLabel.setFont(ResourcesBuffer.changeFontStyle(displayLimitLabel.getFont(), SWT.BOLD));
		
		Composite displayLimitTextComp = new Composite(outComp, SWT.NONE);
		GridLayout displayLimitTextCompLayout = new GridLayout(4, false);
		displayLimitTextCompLayout.marginWidth = 0;
		displayLimitTextCompLayout.marginHeight = 0;
		displayLimitTextCompLayout.horizontalSpacing = 5;
		displayLimitTextCompLayout.verticalSpacing = 0;
		displayLimitTextComp.setLayout(displayLimitTextCompLayout);
		displayLimitTextComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		lowerLimitText = new Text(displayLimitTextComp, SWT.BORDER);
		GridData lowerLimitTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lowerLimitTextData.widthHint = 80;
		lowerLimitText.setLayoutData(lowerLimitTextData);
		if(parameter != null) {
			// Both limit texts are filled from the same two-element array; the lower limit takes
			// index 0.
			lowerLimitText.setText(String.valueOf(parameter.getDiffusionCoefMinMax()[0]));
		}
		lowerLimitText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		// Both limit texts clear the shared errorLabel3 as soon as either one is edited.
		lowerLimitText.addModifyListener((e) -> {
			if(errorLabel3.isVisible()) {
				refreshErrorLabel(errorLabel3, false);
			}
		});
		
		Label speratorLabel = new Label(displayLimitTextComp, SWT.NONE);
		speratorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		speratorLabel.setText("--");
		
		upperLimitText = new Text(displayLimitTextComp, SWT.BORDER);
		GridData upperLimitTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		upperLimitTextData.widthHint = 80;
		upperLimitText.setLayoutData(upperLimitTextData);
		if(parameter != null) {
			upperLimitText.setText(String.valueOf(parameter.getDiffusionCoefMinMax()[1]));
		}
		upperLimitText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		upperLimitText.addModifyListener((e) -> {
			if(errorLabel3.isVisible()) {
				refreshErrorLabel(errorLabel3, false);
			}
		});
		
		Label limitUnitLabel = new Label(displayLimitTextComp, SWT.NONE);
		limitUnitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		limitUnitLabel.setText("m\u00B2/s (*e-10)");
		
		// A nested one-column composite spans all four columns, which puts errorLabel3 on its own
		// row under the two limit texts and the unit label.
		Composite errrorLabel3Comp = new Composite(displayLimitTextComp, SWT.NONE);
		GridLayout errrorLabel3CompLayout = new GridLayout(1, false);
		errrorLabel3CompLayout.marginWidth = 0;
		errrorLabel3CompLayout.marginHeight = 0;
		errrorLabel3CompLayout.horizontalSpacing = 0;
		errrorLabel3CompLayout.verticalSpacing = 0;
		errrorLabel3Comp.setLayout(errrorLabel3CompLayout);
		errrorLabel3Comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

		errorLabel3 = createErrorLabel(errrorLabel3Comp, new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		// Seperator line
		Label seperatorLabel = new Label(outComp, SWT.HORIZONTAL | SWT.SEPARATOR);
		seperatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		// Low rank constraint parameter
		Label lowRankConstraintLabel = new Label(outComp, SWT.NONE);
		lowRankConstraintLabel.setText("Sparse regularization parameter :");
		lowRankConstraintLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lowRankConstraintLabel.setFont(ResourcesBuffer.changeFontStyle(lowRankConstraintLabel.getFont(), SWT.BOLD));

		lowRankConstraintCombo = new Combo(outComp, SWT.READ_ONLY);
		String[] lowRankConstraintItems = {"1", "2", "3", "4", "5", "6", "7", "8"};
		lowRankConstraintCombo.setItems(lowRankConstraintItems);
		// Init
		if(parameter != null) {
			int initLowRankConstr = parameter.getLowRankConstraint();
			// A stored value n selects index n-1; for example, 3 selects index 2, which shows "3".
			// Values outside 1..8, such as 0 or 12, fall back to index 4, which shows "5".
			if(initLowRankConstr >= 1 && initLowRankConstr <= 8) {
				lowRankConstraintCombo.select(initLowRankConstr - 1);
			} else {
				lowRankConstraintCombo.select(4);
			}
		}
		lowRankConstraintCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Composite lowRankConstrComp = new Composite(outComp, SWT.NONE);
		lowRankConstrComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		GridLayout lowRankConstrCompLayout = new GridLayout(3, false);
		lowRankConstrCompLayout.verticalSpacing = 15;
		lowRankConstrCompLayout.horizontalSpacing = 10;
		lowRankConstrCompLayout.marginWidth = 8;
		lowRankConstrCompLayout.marginHeight = 0;
		lowRankConstrComp.setLayout(lowRankConstrCompLayout);
		// SWT.WRAP together with the width hint of 300 makes the explanation wrap instead of
		// widening the dialog.
		Label lowRankConstraintMeaningLabel = new Label(lowRankConstrComp, SWT.WRAP);
		lowRankConstraintMeaningLabel.setText("As the sparse regularization parameter for diffusion "
				+ "coefficients, smaller values increase sparsity, while larger values reduce it.");
		GridData lrcmLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		lrcmLabelGridData.widthHint = 300;
		lowRankConstraintMeaningLabel.setLayoutData(lrcmLabelGridData);
		
		return composite;
	}
	
	/**
	 * Sets exclude and visibility together. A label that is only made invisible would still
	 * reserve its row, and one that is only excluded would still be painted. Packing the shell
	 * then resizes the dialog to its new preferred size, so it grows when an error appears and
	 * shrinks when it is cleared.
	 */
	private void refreshErrorLabel(Label errorLabel, boolean show) {
		GridData layoutData = (GridData) errorLabel.getLayoutData();
		if(show) {
			layoutData.exclude = false;
			errorLabel.setVisible(true);
		} else {
			layoutData.exclude = true;
			errorLabel.setVisible(false);
		}
		this.getShell().pack();
	}

	/**
	 * Changes the GridData it is given. The new label starts hidden and excluded, the same state
	 * refreshErrorLabel(label, false) produces, so the first call with true shows it.
	 */
	private Label createErrorLabel(Composite parent, GridData layoutData) {
		Label errorLabel = new Label(parent, SWT.BORDER);
		layoutData.exclude = true;
		errorLabel.setLayoutData(layoutData);
		errorLabel.setForeground(ColorConstants.red);
		errorLabel.setText("Invalid input");
		errorLabel.setVisible(false);
		
		return errorLabel;
	}
	
	/**
	 * The null guard covers calls made before createDialogArea has built the text. In auto mode
	 * the verify listener is removed before "Auto" is written, so the listener never screens that
	 * word. In manual mode "1" is written before the listener is added back, and any earlier count
	 * is replaced by "1". Because the checkbox selection alternates, removals and additions
	 * alternate too, and the listener is never registered twice.
	 */
	private void refreshComponentCountText(boolean isAuto) {
		if(componentCountText == null) {
			return;
		}
		if(isAuto) {
			componentCountText.setEditable(false);
			componentCountText.removeVerifyListener(componentCountTextListener);
			componentCountText.setText("Auto");
		} else {
			componentCountText.setEditable(true);
			componentCountText.setText("1");
			componentCountText.addVerifyListener(componentCountTextListener);
		}
	}
	
	@Override
	protected void 	configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Sets the title shown in the dialog's title bar.
		newShell.setText("SILT Parameter");
	}
	
	/**
	 * Runs every check without returning early, so all failing fields show their error labels at
	 * once. In auto mode the count text holds "Auto", which is not empty, so it passes. Two limits
	 * pass only when their absolute difference is at least 1e-4: for example, 1.0 and 1.00005
	 * differ by 5e-5 and fail, while 1.0 and 2.0 pass.
	 */
	private boolean textInputValidation() {
		boolean isValid = true;
		
		// The outer test only groups the two emptiness checks; the inner tests decide which label
		// to show.
		if(intensThresText.getText().trim().isEmpty()
				|| componentCountText.getText().trim().isEmpty()) {
			if(intensThresText.getText().trim().isEmpty()) {
				refreshErrorLabel(errorLabel1, true);
				isValid = false;
			}
			if(componentCountText.getText().trim().isEmpty()) {
				refreshErrorLabel(errorLabel2, true);
				isValid = false;
			}
		}
		
		String upperString = upperLimitText.getText().trim();
		String lowerString = lowerLimitText.getText().trim();
		if(upperString.isEmpty() || lowerString.isEmpty()) {
			refreshErrorLabel(errorLabel3, true);
			isValid = false;
		} else {
			double upper = Double.parseDouble(upperString);
			double lower = Double.parseDouble(lowerString);
			if(Math.abs(upper-lower)<1.0E-4) {
				refreshErrorLabel(errorLabel3, true);
				isValid = false;
			}
		}

		return isValid;
	}
	
	@Override
	protected void okPressed() {
		// With no parameter there is nothing to write into, so the dialog stays open.
		if(parameter == null) {
			return;
		}
		
		// Stops here, leaving the dialog open with the error labels shown; nothing has been
		// written to the parameter yet.
		if(!textInputValidation()) {
			return;
		}
		
		/*
		 * Set parameter from controls
		 */
		String linearInterpString = linearInterpCombo.getText();
		if(linearInterpString != null) {
			// Any text other than "True", including an empty string when nothing is selected, sets
			// the flag to false.
			if(linearInterpString.equals("True")) {
				parameter.setLinerInterplation(true);
			} else {
				parameter.setLinerInterplation(false);
			}
		}

		String intensThresString = intensThresText.getText();
		if(intensThresString != null && !intensThresString.isEmpty()) {
			double intensThres = Double.parseDouble(intensThresString);
			parameter.setIntensityThreshold(intensThres);
		}

		String lowRankConstraintString = lowRankConstraintCombo.getText();
		if(lowRankConstraintString != null) {
			// The combo holds only "1" to "8", so a selected item always parses; the value written
			// back equals the displayed number.
			int lowRankConstraint = Integer.parseInt(lowRankConstraintString);
			parameter.setLowRankConstraint(lowRankConstraint);
		}

		/* Must this time, for the reason of this button may make the text disabled */
		if(autoDivideBtn.getSelection()) {
			// In auto mode the stored component count is left as it was, and the "Auto" text is
			// never parsed because the checkbox is read first.
			parameter.setAutoSplitComponents(true);
		} else {
			parameter.setAutoSplitComponents(false);
			
			String componentCountStr = componentCountText.getText();
			if(componentCountStr != null && !componentCountStr.isEmpty()) {
				int componentCount = Integer.parseInt(componentCountStr);
				parameter.setComponentCount(componentCount);
			}
		}

		String lowerString = lowerLimitText.getText();
		String upperString = upperLimitText.getText();
		if(lowerString != null && !lowerString.isEmpty()
				&& upperString != null && !upperString.isEmpty()) {
			double lowerValue = Double.parseDouble(lowerString);
			double upperValue = Double.parseDouble(upperString);
			// Replaces the min/max with a new array ordered as {lower, upper}, matching the
			// indices used to fill the texts.
			parameter.setDiffusionCoefMinMax(new double[] {lowerValue, upperValue});
		}
		
		// Reached only after every field has been written; the base method sets the OK return code
		// and closes the dialog.
		super.okPressed();
	}
}
