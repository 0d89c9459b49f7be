/*
 * Shows a dialog with one spinner for the target inject gas, filled from SpinManager's current
 * inject gas. Typed values above the maximum are shortened, an emptied field is reset to 30000,
 * and mouse-wheel scrolling moves the value by one within the spinner's range. On OK the parsed
 * value is clamped into targetInjectGas. A zero result must be confirmed before the dialog closes,
 * and the caller then reads the value through getTargetInjectGas.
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

public class SetInjectGasDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(SetInjectGasDialog.class);
	
	private Spinner spinner = null;
	/**
	 * Holds the result for the caller; it is 0 until okPressed assigns it.
	 */
	private int targetInjectGas = 0;
	
	public SetInjectGasDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetTargetInjectGas);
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

		EdteUtil.createLabel(comp, Messages.Spin_Dialog_TargetInjectGas, EdteUtil.getGridData(true, 1), SWT.LEFT);
		spinner = new Spinner (comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true, 2));
		spinner.setDigits(0);
		spinner.setTextLimit(6);
		// The range is 30000 to 65535, so the placeholder setSelection(0) is raised to 30000.
		spinner.setMaximum(65535);
		spinner.setMinimum(30000);
		spinner.setSelection(0);
		spinner.setIncrement(1);
		// Typed values above the maximum keep their first textLimit-1 digits. For example, 700000
		// becomes substring 70000, which is still above 65535, so the Spinner adjusts it to 65535.
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!spinner.getText().equals("")){
					int targetValue = Integer.parseInt(spinner.getText().trim());
					if (targetValue > spinner.getMaximum()){
						spinner.setSelection(Integer.parseInt((String.valueOf(targetValue).substring(0,spinner.getTextLimit()-1))));
					}
				}
				else {
					// An emptied field gets 30000, the same value as the minimum set above.
					spinner.setSelection(30000);
				}
			}
		});
		spinner.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseScrolled(MouseEvent e) {
		        // Each scroll event moves by one, whatever the size of e.count, and upward moves
		        // are capped at the maximum.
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
		        	// Downward moves stop at the minimum: scrolling down from 30000 gives 29999,
		        	// which is not above 30000, so the value stays at 30000.
		        	if (value > spinner.getMinimum()){
		        		spinner.setSelection(value);
		        	}
		        	else
		        	{
		        		spinner.setSelection(spinner.getMinimum());
		        	}
		        }
			
			}
		});

		// Set last, after the listeners, to show the manager's current inject gas.
		spinner.setSelection(SpinManager.getInstance().getInjectGas());
		return comp;
	}
	@Override
	protected void okPressed() {
		int value = Integer.parseInt(spinner.getText().trim());
		// The field is assigned before the zero check, so if the prompt is declined it still holds
		// the entered value. A nonzero value is clamped: 20000 becomes max(30000, min(65535,
		// 20000)) = 30000.
		targetInjectGas = value == 0 ? 0 : Math.max(spinner.getMinimum(), Math.min(spinner.getMaximum(), value));
		if (targetInjectGas == 0){
			// A No answer returns without closing the dialog, leaving the spinner open for
			// editing.
			boolean result =MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", "Please confirm if this parameter is set to 0 ?");
			if (result == false){
				return;
			}
		}
		// Closes the dialog with the OK return code; the getter then returns the accepted value.
		super.okPressed();
	}
	
	public int getTargetInjectGas(){
		return this.targetInjectGas;
	}
}
