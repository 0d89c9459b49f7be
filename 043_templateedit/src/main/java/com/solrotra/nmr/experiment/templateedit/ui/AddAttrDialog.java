/*
 * Modal JFace dialog that asks for one attribute name. A modify listener copies the typed text
 * into a field, so the caller can read it with getAttributeName after open() returns, even once
 * the widgets are disposed. A verify listener passes each edit to ModifyTemplateUtil.verifyText
 * with a character pattern.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.util.ModifyTemplateUtil;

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

public class AddAttrDialog extends Dialog{
	/**
	 * Starts empty, so a dialog closed without typing returns "" rather than null.
	 */
	private String attributeName = "";
	protected AddAttrDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite com1 = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL,
				SWT.NONE, true, false);
		com1.setLayoutData(data);
		// Two columns, so the label and the text box share one row.
		com1.setLayout(new GridLayout(2, false));
		
		createLabel(com1, SWT.NONE, Messages.AddAttrDialog_AttrName);
		Text text = createText(com1, SWT.BORDER, 100, "");
		text.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// The pattern matches any run of characters other than backslash, colon, asterisk,
				// question mark, both quote marks, angle brackets, pipe and ampersand; it is
				// handed to ModifyTemplateUtil.verifyText along with the pending edit.
				String regexp = "[^\\\\:*?'\"<>|&]*";
				ModifyTemplateUtil.verifyText(e, regexp);
			}
		});
				
		return parent;
	}
	
	private Text createText(Composite parent, int type, int width, String text) {
		final Text txt = new Text(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		txt.setLayoutData(data);
		txt.setText(text);
		
		txt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Updated on every change, with no trimming, so the field always holds the box's
				// current text.
				attributeName = txt.getText();
			}
		});
		return txt;
	}
	
	private Label createLabel(Composite parent, int type, String text) {
		final Label label = new Label(parent, type);
		GridData data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		label.setText(text);
		return label;
	}

	/**
	 * Returns the text exactly as last typed, or "" if the box was never edited.
	 */
	public String getAttributeName() {
		return attributeName;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.AddAttrDialog_Title);
	}
}
