/*
 * Shows an editable table with one row per shim coil, holding that coil's iteration count and step
 * value as text. The three arrays are kept by reference and read as parallel arrays: row i shows
 * coils[i], iterations[i] and steps[i], so iterations and steps need at least as many entries as
 * coils. A field's value is written back into the caller's array when the field loses focus or on
 * Enter. The getters therefore return those same arrays with the edits applied, including edits
 * committed before the dialog is cancelled.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PrefListEditDialog extends Dialog {

    private String[] coils = null;
    private String[] iterations = null;
    private String[] steps = null;

    public PrefListEditDialog(Shell parentShell, String[] coils, String[] iterations, String[] steps) {
        super(parentShell);
        this.coils = coils;
        this.iterations = iterations;
        this.steps = steps;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.getShell().setText("Edit Tuning");
        GridLayout tuningLayout = new GridLayout();
        tuningLayout.marginHeight = 5;
        tuningLayout.marginWidth = 20;
        // Four equal columns: the coil label, the iteration field spanning two columns, and the
        // step field, matching the header row built below.
        tuningLayout.numColumns = 4;
        tuningLayout.makeColumnsEqualWidth = true;
        comp.setLayout(tuningLayout);

        // Shim Coils
        Label shimCoilsLabel = new Label(comp, SWT.NONE);
        shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        shimCoilsLabel.setText("Coil");

        // iterations
        Label iterationLabel = new Label(comp, SWT.NONE);
        iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        iterationLabel.setText("Iteration");

        // steps
        Label stepLabel = new Label(comp, SWT.NONE);
        stepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        stepLabel.setText("Step");

        // coils
        for (int i = 0; i < coils.length; i++) {
            // label
            final int index = i;
            Label coilLabel = new Label(comp, SWT.NONE);
            coilLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
            coilLabel.setText(coils[i]);
            // Iteration
            final Text iterationText = new Text(comp, SWT.BORDER);
            iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            iterationText.setText(iterations[i]);
            iterationText.addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent e) {
                    String string = e.text;
                    // The pattern must match the whole inserted text, so a deletion (empty text)
                    // passes, while a paste such as 12a is refused entirely rather than trimmed to
                    // 12.
                    Pattern pattern = Pattern.compile("[\\d]*");
                    Matcher matcher = pattern.matcher(string);
                    if (matcher.matches()) {
                        e.doit = true;
                    } else {
                        e.doit = false;
                    }
                }
            });

            // listener
            iterationText.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    updateIteration(index, iterationText);
                }
            });
            iterationText.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter commits the value right away, just as leaving the field does.
                    if (e.character == SWT.CR) {
                        updateIteration(index, iterationText);
                    }
                }
            });

            // Step
            final Text stepText = new Text(comp, SWT.BORDER);
            stepText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
            stepText.setText(steps[i]);
            // 限制只能输入数字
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
            // listener
            stepText.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    updateStep(index, stepText);
                }
            });
            stepText.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.character == SWT.CR) {
                        updateStep(index, stepText);
                    }
                }
            });
        }

        return comp;
    }

    /**
     * An empty field is not stored: if a row shows 10 and the user clears it and tabs away,
     * iterations[index] stays 10.
     */
    protected void updateIteration(int index, Text iterationText) {
        if (!iterationText.getText().equals("")) {// 忽略空
            iterations[index] = iterationText.getText();
        }
    }

    /**
     * Same rule as updateIteration, applied to the steps array.
     */
    protected void updateStep(int index, Text stepText) {
        if (!stepText.getText().equals("")) {// 忽略空
            steps[index] = stepText.getText();
        }
    }

    @Override
    protected int getShellStyle() {
        // Adds resizing to the default dialog shell style.
        return super.getShellStyle() | SWT.RESIZE;
    }

    /**
     * Returns the array passed to the constructor, carrying any committed edits.
     */
    public String[] getIterations() {
        return iterations;
    }

    public String[] getSteps() {
        return steps;
    }
}
