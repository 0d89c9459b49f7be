/*
 * Creates or edits a TreeNode whose main name and second name are stored as the "text" and
 * "text_zh_CN" attributes. A null node means create mode, and the node is built or changed only
 * when OK passes validation. Callers fetch it with getItem.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ItemConfigDialog extends Dialog {

	private Text text;
	private Text text_zh_CN;
	/**
	 * In create mode this stays null after Cancel, so getItem then returns null.
	 */
	private TreeNode item = null;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 * @param node the item to edit, or null to create a new one
	 */
	public ItemConfigDialog(Shell parentShell, TreeNode node) {
		super(parentShell);
		this.item = node;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(this.item != null ? Messages.ItemConfigDialog_title_edit : Messages.ItemConfigDialog_title_new);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		SWTUtil.createLabel(container, Messages.ItemConfigDialog_nameLabel, new GridData());
		text = SWTUtil.createText(container, SWT.BORDER, "", new GridData(GridData.FILL_HORIZONTAL)); //$NON-NLS-1$
		
		SWTUtil.createLabel(container, Messages.ItemConfigDialog_nameLabel1, new GridData());
		text_zh_CN = SWTUtil.createText(container, SWT.BORDER, "", new GridData(GridData.FILL_HORIZONTAL)); //$NON-NLS-1$

		// A missing attribute leaves its box empty.
		if (item != null) {
			String string = item.getAttributes().get("text");//$NON-NLS-1$
			String string1 = item.getAttributes().get("text_zh_CN");//$NON-NLS-1$
			if (string != null)
				text.setText(string);
			if (string1 != null)
				text_zh_CN.setText(string1);
		}

		return composite;
	}

	@Override
	protected void okPressed() {
		String string = text.getText().trim();
		// A blank or whitespace-only main name is refused with an error, and the dialog stays
		// open.
		if (string.isEmpty()) {
			MessageDialog.openError(getShell(), getShell().getText(), Messages.ItemConfigDialog_emptyName);
			return;
		}
		if (item == null) {
			item = new TreeNode();
		}
		String string1 = text_zh_CN.getText().trim();
		// An edited node is changed in place. In create mode, the new node is the one getItem
		// returns.
		item.setName(text.getText().trim());
		item.getAttributes().put("text", string);//$NON-NLS-1$
		// A blank second name falls back to the main name: " Probe " with an empty second box
		// stores "Probe" as the node name and in both attributes.
		item.getAttributes().put("text_zh_CN", !string1.isEmpty() ? string1 : string);//$NON-NLS-1$
		super.okPressed();
	}

	public TreeNode getItem() {
		return item;
	}
}
