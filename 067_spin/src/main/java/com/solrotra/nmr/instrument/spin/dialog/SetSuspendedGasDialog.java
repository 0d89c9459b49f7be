/*
 * Shows a dialog with one spinner for the target bearing gas, stored as the suspended gas and
 * filled from SpinManager. Typed values above the maximum are shortened, and an emptied field
 * requests 0. Mouse-wheel scrolling moves the value by one. On OK the parsed value is clamped into
 * targetSuspendedGas, and a zero result must be confirmed before the dialog closes.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;

public class SetSuspendedGasDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(SetSuspendedGasDialog.class);
	private Spinner spinner = null;
	/**
	 * Result for the caller; it is 0 until okPressed assigns it.
	 */
	private int targetSuspendedGas = 0;
	
	public SetSuspendedGasDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetTargetBearingGas);
		// 创建容器面板
		Composite comp = new Composite(parent, SWT.NONE);
		// 创建面板布局
		GridLayout gridLayout = new GridLayout(4, true);
		gridLayout.marginTop = 10; // 上边距
		gridLayout.marginLeft = 10; // 左边距
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;//格与格水平距离
		gridLayout.verticalSpacing = 10;//格与格垂直距离
		comp.setLayout(gridLayout);

		EdteUtil.createLabel(comp, Messages.Spin_Dialog_TargetBearingGas, EdteUtil.getGridData(true, 2), SWT.LEFT);
		spinner = new Spinner (comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true, 2));
		spinner.setDigits(0);
		spinner.setTextLimit(6);
		// The range is 30000 to 65535, so the placeholder setSelection(0) is raised to 30000.
		spinner.setMaximum(65535);
		spinner.setMinimum(30000);
		spinner.setSelection(0);
		spinner.setIncrement(1);
		// Values above the maximum keep their first textLimit-1 digits. For example, 654321
		// becomes 65432, which is in range.
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!spinner.getText().equals("")){
					int targetValue = Integer.parseInt(spinner.getText().trim());
					if (targetValue > spinner.getMaximum()){
						spinner.setSelection(Integer.parseInt((String.valueOf(targetValue).substring(0,spinner.getTextLimit()-1))));
					}
				}
				else {
					// Requesting 0 for an emptied field is adjusted by the Spinner up to 30000.
					spinner.setSelection(0);
				}
			}
		});
		
		spinner.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) {
		        // Each scroll event moves by one and is capped at 65535; downward requests below 1
		        // ask for 0, which the Spinner raises to 30000.
		        if (e.count > 0) {
		        	int value = Integer.parseInt(spinner.getText())+1; 
		        	if (value > spinner.getMaximum()){
		        		spinner.setSelection(spinner.getMaximum());
		        	}
		        	else
		        	{
		        		spinner.setSelection(value);
		        	}	
		        } else {
		        	int value = Integer.parseInt(spinner.getText())-1; 
		        	if (value > 0){
		        		spinner.setSelection(value);
		        	}
		        	else
		        	{
		        		spinner.setSelection(0);
		        	}
		        }
			
			}
		});

		// Loaded after the listeners are attached, this shows the manager's current suspended gas.
		spinner.setSelection(SpinManager.getInstance().getSuspendedGas());
		return comp;
	}
	
	@Override
	protected void okPressed() {
		int value = Integer.parseInt(spinner.getText().trim());
		// For example, 70000 is clamped to 65535 and 25000 is raised to 30000; the field is
		// written before the prompt.
		targetSuspendedGas = value == 0 ? 0 : Math.max(spinner.getMinimum(), Math.min(spinner.getMaximum(), value));
		if (targetSuspendedGas == 0){
			// A No answer returns without closing the dialog, so the user can correct the value.
			boolean result =MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", "Please confirm if this parameter is set to 0 ? ");
			if (result == false){
				return;
			}
		}
		// Closes the dialog with the OK return code, so getTargetSuspendedGas returns the accepted
		// value.
		super.okPressed();
	}
	
	public int getTargetSuspendedGas(){
		return this.targetSuspendedGas;
	}
}
