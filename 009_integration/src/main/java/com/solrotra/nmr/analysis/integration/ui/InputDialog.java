/*
 * Modal prompt for one float, a scale factor by default. It shows a blue message, a label and a
 * text field prefilled with the value. A modify listener copies each edit that parses into value,
 * which callers read with getValue after the dialog closes. A verify listener filters keystrokes
 * through SWTUtil.verifyFloat.
 */
package com.solrotra.nmr.analysis.integration.ui;

import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**提示窗口
 *
 */
public class InputDialog extends Dialog implements VerifyListener{

	private String title = Messages.InputDialog_scale_title;
	private String message = Messages.InputDialog_scale_message;
	private String labelText = Messages.InputDialog_scale_factorLabel;
	/**
	 * Last number that parsed from the field. It keeps the constructor value if the user never
	 * enters a valid one.
	 */
	private float value = 1.0f;
	
	public InputDialog(Shell parentShell) {
		this(parentShell, 1.0f);
	}
	
	public InputDialog(Shell parentShell, float value) {
		super(parentShell);
		this.value = value;
	}
	
	/**
	 * @param parentShell
	 * @param title 窗口标题
	 * @param message 提示消息
	 * @param labelText 文本框提示语
	 */
	public InputDialog(Shell parentShell, String title, String message, String labelText) {
		this(parentShell, title, message, labelText, 1.0f);
	}
	/**
	 * @param parentShell
	 * @param title 窗口标题
	 * @param message 提示消息
	 * @param labelText 文本框提示语
	 * @param value 默认值
	 */
	public InputDialog(Shell parentShell, String title, String message, String labelText, float value) {
		super(parentShell);
		// Null or empty text falls back to the default scale-factor strings, one field at a time.
		if(title != null && !title.isEmpty()){
			this.title = title;
		}
		if(message != null && !message.isEmpty()){
			this.message = message;
		}
		if(labelText != null && !labelText.isEmpty()){
			this.labelText = labelText;
		}
		this.value = value;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// A fresh two-column composite is used here instead of the one super would create.
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		topComposite.setLayout(new GridLayout(2, false));
		
		// 提示消息
		Label label = SWTUtils.addLabel(topComposite, message, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		label.setForeground(ColorConstants.blue);
		
		// 输入框
		SWTUtils.addLabel(topComposite, labelText, new GridData());
		final Text scaleTxt = SWTUtils.addText(topComposite,String.valueOf(value));
		// All text is selected so that typing replaces the default value.
		scaleTxt.selectAll();
		scaleTxt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Input that does not parse, such as an empty field, is logged, and value
					// keeps its previous number.
					value = Float.valueOf(scaleTxt.getText().trim());
				} catch (NumberFormatException e1) {
					NmrDPLog.proLogger().error("Input cannot be string");
				}
			}});
		scaleTxt.addVerifyListener(this);
		
		return topComposite;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * These setters take effect only if called before open, because configureShell and
	 * createDialogArea read the fields then. Unlike the constructor, they accept null or empty
	 * text.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public float getValue() {
		return value;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		if(e.getSource() != null && e.getSource() instanceof Text){
			SWTUtil.verifyFloat(e);
		}
	}

}
