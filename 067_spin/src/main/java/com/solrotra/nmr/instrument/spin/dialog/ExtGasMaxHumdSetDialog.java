/*
 * Dialog that edits the external gas maximum humidity as a whole percentage from 0 to 100,
 * starting from SpinManager's current value. The spinner's modify and wheel listeners hold the
 * typed value within range, and okPressed reads the text into extMaxHumd, asking for confirmation
 * when it is 0. Callers read getExtMaxHumd after the dialog returns; it stays 0 if OK was never
 * pressed.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;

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

public class ExtGasMaxHumdSetDialog extends Dialog {
	private int extMaxHumd = 0;
	private Spinner spinner = null;


	public ExtGasMaxHumdSetDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Spin_Dialog_SetMaximunGasHumidity);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);

		EdteUtil.createLabel(comp, Messages.Spin_Dialog_ExtGasHumidity,
				EdteUtil.getGridData(true, 1), SWT.LEFT);

		//添加Spinner大小输入框
		spinner = new Spinner(comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true,1));
		spinner.setDigits(0);
		// Four characters let the user type one digit past the three-digit maximum, which the
		// modify listener then cuts back.
		spinner.setTextLimit(4);
		spinner.setMinimum(0);
		spinner.setMaximum(100);
		spinner.setSelection(0);
		spinner.setIncrement(1);

		// Truncate values above the maximum
		spinner.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!spinner.getText().equals("")) {

					int targetValue = Integer.parseInt(spinner.getText().trim());
					if(targetValue > spinner.getMaximum()) {
						// Keeps the first textLimit-1 digits of an overlong entry, so "1000"
						// becomes 100.
						spinner.setSelection(Integer.parseInt((String.valueOf(targetValue).substring(0, spinner.getTextLimit()-1))));
					}

				} else {
					// An emptied field is put back to 0 instead of being left blank.
					spinner.setSelection(0);
				}
			}
		});
		spinner.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseScrolled(MouseEvent e) {
				if(e.count > 0) {
					int value = Integer.parseInt(spinner.getText())+1;
					if(value > spinner.getMaximum()) {
						spinner.setSelection(spinner.getMaximum());
					} else {
						spinner.setSelection(value);
					}

				} else {
					int value = Integer.parseInt(spinner.getText())-1;
					// Scrolling down stops at 0, the spinner's minimum.
					if(value > 0) {
						spinner.setSelection(value);
					} else {
						spinner.setSelection(0);
					}
				}

			}
		});

		spinner.setSelection(SpinManager.getInstance().getExtGasMaxHumidity());

		EdteUtil.createLabel(comp, "%", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		return comp;
	}
	
	@Override
	protected void okPressed() {
	
		extMaxHumd = Integer.parseInt(spinner.getText().trim());
		
		// Zero is accepted only after a Yes in the confirmation box; on No the dialog stays open
		// with extMaxHumd already set to 0.
		if(extMaxHumd == 0){
			boolean result = MessageDialog.openQuestion(
					Display.getCurrent().getActiveShell(),
					"Confirm","Please confirm if this parameter is set to 0 ?");
			if(!result){
				return;
			}
		}
		super.okPressed();
	}
	
	public int getExtMaxHumd() {
		return extMaxHumd;
	}
}
