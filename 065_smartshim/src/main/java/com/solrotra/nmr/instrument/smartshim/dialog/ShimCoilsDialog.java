/*
 * Builds a shim-coil tuning list one entry at a time: the user picks a coil, types an iteration
 * count and a step, and Add appends the three values to three read-only summary fields as
 * underscore-separated lists. Each Add appends to all three fields at once, so the n-th token of
 * each list belongs to the same entry, and Clear empties all three together. On OK the summaries
 * are checked and copied into shimCoils, iterations and steps, which the getters return; those
 * stay null if the dialog is cancelled.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimParamUtil;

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
     * Coil names are read once, when the dialog object is created, and fill the combo.
     */
    private String[] shimCoilsArray = SmartShimParamUtil.getShimCoils();
    private Combo shimCoilCombo = null;
    private Text shimCoilsTuningText = null;
    private Text iterationsTuningText = null;
    private Text stepsText = null;
    private Text iterationText = null;
    private Text stepText = null;
    private Button addButton = null;
    private Button clearButton = null;

    /**
     * Set only when OK passes the non-empty check in buttonPressed; null otherwise.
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
        // Eight equal columns: each summary row uses a label plus a field spanning seven, and the
        // input row holds label, combo, label, iteration field, label, step field, Add and Clear
        // in exactly eight cells.
        layout.numColumns = 8;
        layout.makeColumnsEqualWidth = true;
        comp.setLayout(layout);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 9, 1));
        comp.getShell().setText(Messages.ShimCoilsDialog_addshimcoil);

        // 第一行
        // Shim Coils
        Label shimCoilsLabel = new Label(comp, SWT.NONE);
        shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        shimCoilsLabel.setText("Shim Coils");

        // Shim Coils Tuning Text
        shimCoilsTuningText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        shimCoilsTuningText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));

        // 第二行
        // iterations
        Label iterationsLabel = new Label(comp, SWT.NONE);
        iterationsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        iterationsLabel.setText("Iterations");

        // iterations Tuning Text
        iterationsTuningText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        iterationsTuningText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));

        // 第三行
        // steps
        Label stepsLabel = new Label(comp, SWT.NONE);
        stepsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        stepsLabel.setText("Steps");

        // steps Tuning Text
        stepsText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        stepsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));

        // 第四行
        // Shim Coil
        Label shimCoilLabel = new Label(comp, SWT.NONE);
        shimCoilLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        shimCoilLabel.setText("Shim Coil");
        // combo
        shimCoilCombo = new Combo(comp, SWT.READ_ONLY);
        shimCoilCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        shimCoilCombo.setItems(shimCoilsArray);
        // iteration
        Label iterationLabel = new Label(comp, SWT.NONE);
        iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        iterationLabel.setText("Iteration");
        iterationText = new Text(comp, SWT.BORDER);
        iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Digits only: the whole inserted text must match, so deletions pass and any text
        // containing a non-digit is refused.
        iterationText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                String string = e.text;
                Pattern pattern = Pattern.compile("[\\d]*");
                Matcher matcher = pattern.matcher(string);
                if (matcher.matches()) {
                    e.doit = true;
                } else {
                    e.doit = false;
                }
            }
        });
        // step
        Label stepLabel = new Label(comp, SWT.NONE);
        stepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        stepLabel.setText("Step");
        stepText = new Text(comp, SWT.BORDER);
        stepText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Same digits-only check as the iteration field.
        stepText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                String string = e.text;
                Pattern pattern = Pattern.compile("[\\d]*");
                Matcher matcher = pattern.matcher(string);
                if (matcher.matches()) {
                    e.doit = true;
                } else {
                    e.doit = false;
                }
            }
        });

        // add button
        addButton = new Button(comp, SWT.NONE);
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        addButton.setText(Messages.ShimCoilsDialog_add);
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both inputs must be non-empty; otherwise a warning is shown and nothing is
                // appended, which keeps the three lists the same length.
                if (iterationText.getText().equals("") || stepText.getText().equals("")) {
                    MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                            Messages.ShimCoilsDialog_warning, Messages.ShimCoilsDialog_iteration_step_notnull);
                    return;
                }
                // Appends with a separator, then strips a leading one: the text gets an underscore
                // plus the new value, underscores become spaces, trim drops the leading space, and
                // spaces turn back into underscores. Starting empty with Z1 gives _Z1, which ends
                // as Z1; adding X next gives Z1_X. Spaces inside a value also come out as
                // underscores.
                shimCoilsTuningText.setText(shimCoilsTuningText.getText().concat("_").concat(shimCoilCombo.getText()).replace("_", " ")
                        .trim().replace(" ", "_"));
                iterationsTuningText.setText(iterationsTuningText.getText().concat("_").concat(iterationText.getText())
                        .replace("_", " ").trim().replace(" ", "_"));
                stepsText.setText(stepsText.getText().concat("_").concat(stepText.getText()).replace("_", " ").trim()
                        .replace(" ", "_"));
            }
        });

        // clear button
        clearButton = new Button(comp, SWT.NONE);
        clearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        clearButton.setText(Messages.ShimCoilsDialog_clear);
        clearButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Empties the three summaries together but leaves the combo and the input fields
                // as they are.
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
        // If any summary is empty, a warning is shown and the method returns before
        // super.buttonPressed, so the dialog stays open; other buttons pass straight through.
        if (buttonId == IDialogConstants.OK_ID) {
            if (shimCoilsTuningText.getText().equals("") || iterationsTuningText.getText().equals("")
                    || stepsText.getText().equals("")) {
                MessageDialog
                        .openWarning(Display.getCurrent().getActiveShell(), Messages.ShimCoilsDialog_warning,
                                Messages.ShimCoilsDialog_text_notnull);
                return;
            }
            shimCoils = shimCoilsTuningText.getText();
            iterations = iterationsTuningText.getText();
            steps = stepsText.getText();
        }
        super.buttonPressed(buttonId);
    }

    /**
     * Starts with empty summaries, the first coil selected and 10 in both input fields.
     */
    private void init() {
        shimCoilsTuningText.setText("");
        iterationsTuningText.setText("");
        stepsText.setText("");

        shimCoilCombo.select(0);
        iterationText.setText("10");
        stepText.setText("10");
    }

    /**
     * Null unless the dialog was closed with OK.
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
