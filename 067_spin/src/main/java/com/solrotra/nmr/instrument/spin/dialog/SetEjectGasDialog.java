/*
 * Shows a dialog with one spinner for the target eject gas, filled from SpinManager's current
 * eject gas when the dialog area is built. A modify listener shortens typed values that are too
 * large and refills an emptied field. A mouse-wheel listener moves the value by one per scroll. On
 * OK the spinner text is parsed and clamped into targetEjectGas, and a zero result needs a Yes in
 * a confirmation prompt before the dialog closes. Callers read the result through
 * getTargetEjectGas once the dialog has returned.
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

public class SetEjectGasDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(SetEjectGasDialog.class);
	private Spinner spinner = null;
	/**
	 * Result that the caller reads; it keeps 0 until okPressed assigns it.
	 */
	private int targetEjectGas = 0;
	
	public SetEjectGasDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetTargetEjectGas);
		// 创建容器面板
		Composite comp = new Composite(parent, SWT.NONE);
		// 创建面板布局
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop = 10; // 上边距
		gridLayout.marginLeft = 10; // 左边距
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;//格与格水平距离
		gridLayout.verticalSpacing = 10;//格与格垂直距离
		comp.setLayout(gridLayout);

		EdteUtil.createLabel(comp, Messages.Spin_Dialog_TargetEjectGas, EdteUtil.getGridData(true, 1), SWT.LEFT);
		spinner = new Spinner (comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true, 2));
		spinner.setDigits(0);
		spinner.setTextLimit(6);
		// The range is 30000 to 65535, so the setSelection(0) below is raised by the Spinner to
		// 30000 until the manager value is loaded.
		spinner.setMaximum(65535);
		spinner.setMinimum(30000);
		spinner.setSelection(0);
		spinner.setIncrement(1);
		// When typed text exceeds the maximum, only its first textLimit-1 digits are kept. For
		// example, with limit 6, typing 654321 gives substring 65432, which is in range and
		// becomes the selection.
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!spinner.getText().equals("")){
					int targetValue = Integer.parseInt(spinner.getText().trim());
					if (targetValue > spinner.getMaximum()){
						spinner.setSelection(Integer.parseInt((String.valueOf(targetValue).substring(0,spinner.getTextLimit()-1))));
					}
				}
				else {
					// An emptied field is refilled with the minimum, 30000.
					spinner.setSelection(spinner.getMinimum());
				}
			}
		});
		
		spinner.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) {
		        // Each scroll event moves by exactly one, whatever the size of e.count; upward
		        // moves stop at the maximum, so 65535 stays 65535.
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
		        		// Requesting 0 here is raised by the Spinner to its minimum, so scrolling
		        		// down from 30000 stays at 30000.
		        		spinner.setSelection(0);
		        	}
		        }
			
			}
		});
		
		// Loaded after both listeners are attached, this replaces the placeholder with the
		// manager's current eject gas.
		spinner.setSelection(SpinManager.getInstance().getEjectGas());
		return comp;
	}
	@Override
	protected void okPressed() {
		// The field is written before the confirmation, so it already holds the entered value if
		// the prompt is declined. A value other than 0 is clamped into the spinner's range.
		int value = Integer.parseInt(spinner.getText().trim());
		// For example, 70000 becomes min(65535, 70000) = 65535, and then max(30000, 65535) =
		// 65535.
		targetEjectGas = value == 0 ? 0 : Math.max(spinner.getMinimum(), Math.min(spinner.getMaximum(), value));
		if (targetEjectGas == 0){
			// openQuestion returns false when the user answers No; returning without
			// super.okPressed keeps the dialog open for editing.
			boolean result =MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", "Please confirm if this parameter is set to 0 ?");
			if (result == false){
				return;
			}
		}
		// Closes the dialog with the OK return code, so the caller can then read the accepted
		// value.
		super.okPressed();
	}
	
	public int getTargetEjectGas(){
		return this.targetEjectGas;
	}
}
