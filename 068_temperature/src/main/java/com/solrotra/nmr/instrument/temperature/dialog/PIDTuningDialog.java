/*
 * Sends PLC PID auto-tune limits and asks the controller to save the resulting values. Two integer
 * percentage spinners, bounded 0 to 100 in steps of 5, feed the Tune button; Save asks TempManager
 * to store the PLC PID values; only Exit closes the dialog. Modify and mouse-wheel listeners keep
 * each spinner's value inside its bounds.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class PIDTuningDialog extends Dialog {
    private Spinner maxPidPwrSpn;
    private Spinner maxOscPwrSpn;
    
    public PIDTuningDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(Messages.Temp_PLCPIDSetting);
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(SWTUtil.getFillGridData());
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginTop = 20;
        gridLayout.marginLeft = 30;
        comp.setLayout(gridLayout);
        
        SWTUtil.createLabel(comp, "MaxPidPwr", SWTUtil.getFirstColGridData(1));
        maxPidPwrSpn = SWTUtil.createSpinner(comp, SWT.BORDER, 50, SWTUtil.getGridData(1));
        SWTUtil.createLabel(comp, "%", SWTUtil.getGridData(1));
        
        SWTUtil.createLabel(comp, "MaxOscPwr", SWTUtil.getFirstColGridData(1));
        maxOscPwrSpn = SWTUtil.createSpinner(comp, SWT.BORDER, 50, SWTUtil.getGridData(1));
        SWTUtil.createLabel(comp, "%", SWTUtil.getGridData(1));
        
        init();
        return comp;
    }
    
    private void init() {
        // Both spinners share the same 0 to 100 percentage range and a step of 5.
        settingSpinnerAttr(maxPidPwrSpn, 0, 100, 5);
        settingSpinnerAttr(maxOscPwrSpn, 0, 100, 5);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Messages.Temp_Tune, true);
        createButton(parent, IDialogConstants.ABORT_ID, Messages.Temp_Save, true);
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.Temp_Exit, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Tune and Save run their commands without calling super, so the dialog stays open for
        // repeated tuning; only Cancel closes it.
        if (buttonId == IDialogConstants.OK_ID) {
            int maxPidPwr = maxPidPwrSpn.getSelection();
            int maxOscPwr = maxOscPwrSpn.getSelection();
            
            TempManager.getInstance().pidTune(maxPidPwr, maxOscPwr);            
        } else if (buttonId == IDialogConstants.ABORT_ID) {
            TempManager.getInstance().savePLCPIDValue();
        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        }
    }

    private void settingSpinnerAttr(Spinner spinner, int min, int max, int increment) {
        if (spinner == null) {
            return;
        }
        // Zero digits keeps the selection a whole percentage, so getSelection returns the value
        // sent to pidTune unscaled.
        spinner.setDigits(0);
        spinner.setMaximum(max);
        spinner.setMinimum(min);
        spinner.setIncrement(increment);
        addModifyListener(spinner);
        addMouseWheelListener(spinner);
    }
    
    private void addModifyListener(final Spinner spinner) {
        if (spinner == null) {
            return;
        }
        spinner.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                // Clamps typed text into range: "150" becomes 100, a value under the minimum
                // becomes the minimum, and cleared text resets to the minimum of 0.
                if (!spinner.getText().equals("")){
                    int targetValue = Integer.parseInt(spinner.getText().trim());
                    if (targetValue > spinner.getMaximum()){
                        spinner.setSelection(spinner.getMaximum());
                    } else if (targetValue < spinner.getMinimum()){
                        spinner.setSelection(spinner.getMinimum());
                    }
                }else {
                    spinner.setSelection(spinner.getMinimum());
                }
            }
        });
    }
    
    private void addMouseWheelListener(final Spinner spinner) {
        if (spinner == null) {
            return;
        }
        spinner.addMouseWheelListener(new MouseWheelListener() {

            @Override
            public void mouseScrolled(MouseEvent e) {
                // Each wheel notch moves the value by the increment and clamps at the ends:
                // scrolling up from 98 gives 103, which is set to 100; scrolling down from 3 gives
                // -2, which is set to 0. A result equal to the minimum also takes the minimum
                // branch, with the same outcome.
                if (e.count > 0) {
                    int value = Integer.parseInt(spinner.getText()) + spinner.getIncrement();
                    if (value > spinner.getMaximum()) { 
                        spinner.setSelection(spinner.getMaximum());
                    } else {
                        spinner.setSelection(value);
                    }
                } else {
                    int value = Integer.parseInt(spinner.getText()) - spinner.getIncrement();
                    if (value > spinner.getMinimum()) {
                        spinner.setSelection(value);
                    } else {
                        spinner.setSelection(spinner.getMinimum());
                    }
                }
            }
        });
    }
}
