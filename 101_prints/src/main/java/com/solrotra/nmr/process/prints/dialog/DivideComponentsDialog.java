/*
 * Asks whether components should be divided automatically or into a number the user picks, and
 * hands the choice back through isAuto and getComponentNum after the dialog closes. The count
 * field starts read-only and shows "Auto" while the Auto checkbox is ticked. Unticking the box
 * makes the field editable, seeds it with "1" and attaches a verify listener, and ticking it again
 * reverses this. A red error label is kept out of the layout until okPressed finds a blank field,
 * and any later edit hides it again. Only okPressed writes the result fields, so cancelling leaves
 * their defaults.
 */
package com.solrotra.nmr.process.prints.dialog;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DivideComponentsDialog extends Dialog {

    /*is auto*/
    private boolean auto = true;
    /*component num*/
    private int componentNum = 1;

    private Text componentCountText = null;
    private Label errorLabel2 = null;
    /**
     * One shared listener instance is kept in a field so that refreshComponentCountText can remove
     * the same object it added.
     */
    private VerifyListener componentCountTextListener = VerifyListenerUtils.getPositiveIntVerifyListener();
    private Button autoDivideBtn = null;

    public DivideComponentsDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Neither button becomes the shell's default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
                false);

        // Only the labels change; the IDs stay OK and CANCEL, so Start still runs okPressed and
        // Exit cancels.
        getButton(IDialogConstants.OK_ID).setText("Start");
        getButton(IDialogConstants.CANCEL_ID).setText("Exit");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite outComp = new Composite(composite, SWT.BORDER);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        // The 520-pixel minimum holds the panel's width when the shell is repacked after the error
        // label is toggled.
        layoutData.minimumWidth = 520;
        outComp.setLayoutData(layoutData);

        GridLayout outCompLayout = new GridLayout(3, false);
        outCompLayout.verticalSpacing = 15;
        outCompLayout.horizontalSpacing = 15;
        outCompLayout.marginWidth = 15;
        outCompLayout.marginHeight = 10;
        outComp.setLayout(outCompLayout);

        // first row
        Label componentCountLabel = new Label(outComp, SWT.NONE);
        componentCountLabel.setText("Components' number :");
        componentCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        componentCountLabel.setFont(ResourcesBuffer.changeFontStyle(componentCountLabel.getFont(), SWT.BOLD));

        // init text box
        Composite componentCountComp = new Composite(outComp, SWT.NONE);
        GridLayout componentCountCompLayout = new GridLayout(2, false);
        componentCountCompLayout.marginWidth = 0;
        componentCountCompLayout.marginHeight = 0;
        componentCountCompLayout.verticalSpacing = 0;
        componentCountCompLayout.horizontalSpacing = 15;
        componentCountComp.setLayout(componentCountCompLayout);
        // Inner two-column grid spanning the two remaining outer columns: the text field and the
        // checkbox share one row, and the error label sits on the row beneath, spanning both.
        componentCountComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        componentCountText = new Text(componentCountComp, SWT.BORDER);
        componentCountText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Matches the checkbox's initial ticked state set below; no verify listener is attached
        // yet.
        componentCountText.setText("Auto");
        componentCountText.setEditable(false);
        componentCountText.addModifyListener(e -> {
            // Any edit, including the programmatic setText in refreshComponentCountText, hides an
            // error that is showing.
            if (errorLabel2.isVisible()) {
                refreshErrorLabel(errorLabel2, false);
            }
        });

        // auto divide button
        autoDivideBtn = new Button(componentCountComp, SWT.CHECK);
        autoDivideBtn.setText("Auto");
        autoDivideBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        autoDivideBtn.setSelection(true);
        autoDivideBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refreshComponentCountText(autoDivideBtn.getSelection());
            }
        });

        // add error message
        errorLabel2 = createErrorLabel(componentCountComp, new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));

        return composite;
    }

    /**
     * Set the error prompt label display and hide status
     *
     * @param show show or not
     */
    private void refreshErrorLabel(Label errorLabel, boolean show) {
        // Relies on the GridData that createErrorLabel attaches. Setting exclude along with
        // visibility frees the label's space, not just its pixels, and pack then resizes the shell
        // to fit.
        GridData layoutData = (GridData) errorLabel.getLayoutData();
        if (show) {
            layoutData.exclude = false;
            errorLabel.setVisible(true);
        } else {
            layoutData.exclude = true;
            errorLabel.setVisible(false);
        }
        getShell().pack();
    }

    private Label createErrorLabel(Composite parent, GridData layoutData) {
        Label errorLabel = new Label(parent, SWT.BORDER);
        // Excluded from the start so that the hidden label takes no room in the first layout.
        layoutData.exclude = true;
        errorLabel.setLayoutData(layoutData);
        errorLabel.setForeground(ColorConstants.red);
        errorLabel.setText("Invalid input");
        errorLabel.setVisible(false);
        return errorLabel;
    }

    private void refreshComponentCountText(boolean isAuto) {
        // Returns without effect if called before createDialogArea has built the field.
        if (componentCountText == null) {
            return;
        }

        if (isAuto) {
            componentCountText.setEditable(false);
            // The listener is removed before "Auto" is written and added only after "1" is
            // written, so neither programmatic setText passes through it.
            componentCountText.removeVerifyListener(componentCountTextListener);
            componentCountText.setText("Auto");
        } else {
            componentCountText.setEditable(true);
            componentCountText.setText("1");
            componentCountText.addVerifyListener(componentCountTextListener);
        }
    }

    @Override
    protected void okPressed() {
        // A blank field keeps the dialog open and shows the error, for example after "1" is
        // cleared in manual mode and Start is pressed.
        if (componentCountText.getText().trim().isEmpty()) {
            refreshErrorLabel(errorLabel2, true);
            return;
        }

        // In auto mode componentNum keeps its current value: 1, unless an earlier manual
        // confirmation changed it.
        if (autoDivideBtn.getSelection()) {
            auto = true;
        } else {
            auto = false;
            String componentCountStr = componentCountText.getText();
            if (componentCountStr != null && !componentCountStr.isEmpty()) {
                // Parses the untrimmed text; for example "4" gives componentNum 4.
                int componentCount = Integer.parseInt(componentCountStr);
                componentNum = componentCount;
            }
        }

        // Closes the dialog with the OK return code, and only after the result fields are set.
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Divide Components");
    }

    public boolean isAuto() {
        return auto;
    }

    public int getComponentNum() {
        return componentNum;
    }
}
