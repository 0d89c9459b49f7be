/*
 * Shows a modal yes/no/cancel prompt with one message label under a new shell, and reports which
 * button was pressed. The inherited button bar is suppressed by making createButton return null,
 * and the three buttons are added in initializeBounds instead, before the shell is sized. The
 * pressed button's id becomes the return code of open(), while isCancel separately records
 * cancellation; callers should read it after open() returns.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.instrument.tune.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 是否选择F19通道的相关对话框
 */
public class SelectF19ChannelDialog extends Dialog{
	
	/**
	 * Set to true by this class's close() and by the Cancel button.
	 */
	private boolean isCancel = false;  // 是否是取消按钮
	/**
	 * Default message, kept when the constructor is given null.
	 */
	private String text = Messages.STMView_Yes_ForH1_No_ForX;

	public SelectF19ChannelDialog(String text) {
		// The dialog is parented to a new top-level Shell, not to any window the caller owns.
		super(new Shell());
		if(text != null) {
			this.text = text;
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Tips");
		Composite comp = new Composite(parent, 4);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 20;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginBottom = 20;
		comp.setLayout(gridLayout);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(text);
		
		return comp;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		try {
			// The pressed button's id becomes the return code of open(). super.close() is called
			// directly, so this class's close() does not run; isCancel is set here instead.
			setReturnCode(buttonId);
			isCancel = buttonId == IDialogConstants.CANCEL_ID;
			super.close();
		} catch (Exception e) {
			// If closing throws, the message is shown and the dialog stays open.
			MessageDialog.openError(null, "Error", e.getMessage());
		}
	}
	
	@Override
	public boolean close() {
		// The window's close box goes through close(), so dismissing the dialog that way also
		// reports cancel, with no button id set here.
		isCancel = true;
		return super.close();
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the inherited button-bar code from adding its own OK and Cancel
		// buttons.
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		// 创建按钮
		Composite comp = (Composite) getButtonBar();
		// Buttons are created before super.initializeBounds sizes the shell, so they count toward
		// its size; Cancel is the default button, so Enter cancels.
		super.createButton(comp, IDialogConstants.OK_ID, "Yes", false);
		super.createButton(comp, IDialogConstants.NO_ID, "No", false);
		super.createButton(comp, IDialogConstants.CANCEL_ID, "Cancel", true);
		super.initializeBounds();
	}
	
	public boolean isCancel() {
		return isCancel;
	}
}
