/*
 * Lists shape names, each next to a checkbox that starts checked, and lets the user uncheck the
 * ones to delete. Unchecked buttons are collected in checkbts while the counter i tracks how many
 * boxes are unchecked. On OK, the names of buttons that are still unchecked are appended to the
 * caller's deleteList, which is the dialog's only result.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * @description:删除形状文件
 */
public class ShapeDeleteDialog extends Dialog {
	private List<String> names = null;
	private List<Button> checkbts = new ArrayList<Button>();
	private List<String> deleteList = null;
	/**
	 * Number of boxes currently unchecked; it is held below names.size() so that at least one name
	 * stays checked.
	 */
	private int i = 0;

	protected ShapeDeleteDialog(Shell parentShell, List<String> names,
			List<String> deleteList) {
		super(parentShell);
		this.names = names;
		this.deleteList = deleteList;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topCom = new Composite(parent, SWT.NONE);
		topCom.setLayout(new GridLayout(2, false));
		topCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (String name : names) {
			new Label(topCom, SWT.NONE).setText(name);
			final Button bt = new Button(topCom, SWT.CHECK);
			bt.setData(name);
			bt.setSelection(true);
			bt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					Button button = (Button) e.widget;
					if (button.getSelection() == false) {
						i++;
						checkbts.add(bt);
					} else {
						i--;
						checkbts.remove(bt);
					}
					// Unchecking the last checked box is undone: with 3 names, a third uncheck
					// makes i 3, so the box is rechecked, i drops back to 2 and the button leaves
					// checkbts.
					if (i == names.size()) {
						button.setSelection(true);
						i = names.size() - 1;
						checkbts.remove(bt);
						return;
					}
				}
			});
		}

		return topCom;
	}

	@Override
	protected void okPressed() {
		// Selection is checked again so that only buttons still unchecked at OK add their name.
		for (Button bt : checkbts) {
			if (bt.getSelection() == false) {
				String name = (String) bt.getData();
				deleteList.add(name);
			}

		}
		super.okPressed();
	}
}
