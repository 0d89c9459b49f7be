/*
 * Lets the user set the minimum and maximum of a scale in degrees Celsius, or switch to automatic
 * scaling. The caller passes the current auto-scale flag and may set min and max through the
 * setters before open, since init copies them into the text boxes once. The caller then reads the
 * getters after open returns. okPressed parses both boxes and accepts them only when max is not
 * below min; otherwise a warning appears and the dialog stays open.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LeftAxisSettingsDialog extends Dialog {

    private Text scaleMinText = null;
    private Text scaleMaxText = null;
    private Button autoScaleBt = null;

    /**
     * Defaults used when the caller sets nothing; they appear in the boxes as "0.0" and "50.0".
     */
    private double scaleMinValue = 0.0;
    private double scaleMaxValue = 50.0;
    private boolean isAutoScale = false;

    public LeftAxisSettingsDialog(Shell parentShell,boolean isAutoScale) {
        super(parentShell);
        this.isAutoScale = isAutoScale;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // The scrolled wrapper lets the form scroll when the dialog is smaller than the form.
        // setMinSize below uses the form's preferred size once all controls exist.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite comp = new Composite(scrolledComposite, SWT.NONE);
        // Four columns: each label takes one and its control spans the other three.
        GridLayout layout = new GridLayout(4, false);
        layout.marginTop = 10;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        comp.setLayout(layout);
        comp.getShell().setText("Left Axis settings");

        EdteUtil.createLabel(comp, "Scale Min(\u00B0C):", EdteUtil.getGridData(true, 1), SWT.LEFT);
        scaleMinText = new Text(comp, SWT.BORDER);
        scaleMinText.setLayoutData(EdteUtil.getGridData(true, 3));

        EdteUtil.createLabel(comp, "Scale Max(\u00B0C):", EdteUtil.getGridData(true, 1), SWT.LEFT);
        scaleMaxText = new Text(comp, SWT.BORDER);
        scaleMaxText.setLayoutData(EdteUtil.getGridData(true, 3));
        //AutoScale
        EdteUtil.createLabel(comp, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
        autoScaleBt = EdteUtil.creatButton(comp, "AutoScale", EdteUtil.getGridData(true, 3), SWT.CHECK);

        scrolledComposite.setContent(comp);
        scrolledComposite.setMinSize(comp.computeSize(-1, -1));

        init();

        return comp;
    }

    private void init() {
        scaleMinText.setText(String.valueOf(this.scaleMinValue));
        scaleMinText.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                try {
                    StringBuffer buffer = new StringBuffer(scaleMinText.getText());
                    // Same check as the calibration rows: the edit is applied to a copy with '0'
                    // appended. As a result "-" or "." is accepted while typing, and text that
                    // cannot become a number, such as "a", is blocked.
                    buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                    Float.valueOf(buffer.toString());
                } catch (NumberFormatException ex) {
                    e.doit = false;
                }
            }
        });
        scaleMaxText.setText(String.valueOf(this.scaleMaxValue));
        scaleMaxText.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                try {
                    StringBuffer buffer = new StringBuffer(scaleMaxText.getText());
                    buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
                    Float.valueOf(buffer.toString());
                } catch (NumberFormatException ex) {
                    e.doit = false;
                }
            }
        });

        // The boxes start disabled when auto-scaling is on at open.
        if(this.isAutoScale) {
            this.scaleMaxText.setEnabled(false);
            this.scaleMinText.setEnabled(false);
        }
        autoScaleBt.setSelection(this.isAutoScale);
        autoScaleBt.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean isAuto = autoScaleBt.getSelection();
                // Written at once, so isAutoScale reflects the last toggle even if the dialog is
                // then cancelled.
                isAutoScale = isAuto;
                if(isAuto) {
                    scaleMaxText.setEnabled(false);
                    scaleMinText.setEnabled(false);
                }else {
                    scaleMaxText.setEnabled(true);
                    scaleMinText.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void okPressed() {
        try {
            // Partial input such as "-", or an empty box, fails here and is caught, so the warning
            // shows and the dialog stays open.
            scaleMinValue = Double.parseDouble(scaleMinText.getText());
            scaleMaxValue = Double.parseDouble(scaleMaxText.getText());
        } catch (Exception e) {
            MessageDialog.openWarning(null, "Warning", "The Number format was wrong,please refill the number");
            return;
        }
        // Equal values pass: min 10 with max 10 is accepted, but min 10 with max 5 is not. The
        // check also runs with auto-scaling on, since the disabled boxes still hold text.
        if(this.scaleMaxValue < this.scaleMinValue) {
            MessageDialog.openWarning(null, "Warning", "ScaleMaxValue>ScaleMinValue");
            return;
        }
        // Reached only after both parses and the order check pass.
        super.okPressed();
    }

    /**
     * @return the scaleMinValue
     */
    public double getScaleMinValue() {
        return scaleMinValue;
    }

    /**
     * @param scaleMinValue the scaleMinValue to set
     */
    public void setScaleMinValue(double scaleMinValue) {
        this.scaleMinValue = scaleMinValue;
    }

    /**
     * @return the scaleMaxValue
     */
    public double getScaleMaxValue() {
        return scaleMaxValue;
    }

    /**
     * @param scaleMaxValue the scaleMaxValue to set
     */
    public void setScaleMaxValue(double scaleMaxValue) {
        this.scaleMaxValue = scaleMaxValue;
    }

    /**
     * @return the isAutoScale
     */
    public boolean isAutoScale() {
        return isAutoScale;
    }

    /**
     * @param isAutoScale the isAutoScale to set
     */
    public void setAutoScale(boolean isAutoScale) {
        this.isAutoScale = isAutoScale;
    }

}
