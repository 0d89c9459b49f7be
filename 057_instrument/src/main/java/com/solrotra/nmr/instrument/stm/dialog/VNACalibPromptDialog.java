/*
 * Three-way prompt with Start, Skip and Cancel showing one message; the answer is read through
 * getSelectResult after open() returns. The choice is kept as 0 for Start, 1 for Skip and 2 for
 * anything else, including closing the window. The inherited buttons are suppressed by
 * createButton returning null and added in initializeBounds.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 校准提示对话框
 */
public class VNACalibPromptDialog extends Dialog{
	
	private String promptMessage;
	/**
	 * Stays 2 unless a Start or Skip press sets it.
	 */
	private int selectResult = 2;  // 默认值为cancel

	public VNACalibPromptDialog(Shell parentShell, String message) {
		super(parentShell);
		promptMessage = message;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Prompt");
		Composite comp = new Composite(parent, 4);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 20;
		gridLayout.marginLeft = 50;
		gridLayout.marginRight = 150;
		gridLayout.marginBottom = 20;
		comp.setLayout(gridLayout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(promptMessage);
		
		return comp;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		if(buttonId == IDialogConstants.OK_ID) {
			selectResult = 0;
		}
		else if(buttonId == IDialogConstants.NO_ID) {
			selectResult = 1;
		}
		else {
			selectResult = 2;
		}
		// Calls super.close() so this class's close(), which resets the choice to 2, does not
		// overwrite the pressed button.
		super.close();
	}
	
	@Override
	public boolean close() {
		// The window's close box goes through here, so dismissing that way reads as cancel.
		selectResult = 2;
		return super.close();
	}

	public int getSelectResult() {
		return selectResult;
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		// 创建按钮
		Composite comp = (Composite) getButtonBar();
		// Buttons are added before super.initializeBounds so the shell is sized to include them.
		super.createButton(comp, IDialogConstants.OK_ID, "Start", false);
		super.createButton(comp, IDialogConstants.NO_ID, "Skip", false);
		super.createButton(comp, IDialogConstants.CANCEL_ID, "Cancel", true);
		super.initializeBounds();
	}
}
