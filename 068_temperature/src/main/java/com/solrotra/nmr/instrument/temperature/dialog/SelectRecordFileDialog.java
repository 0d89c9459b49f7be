/*
 * Shows the strings given to setRecordingList in a single-selection list inside a modal, resizable
 * dialog, with one row preselected. The preselected row is the entry equal to setSelectItem, or
 * the first row when none matches. On OK the selected string is copied into the value that getText
 * returns. setRecordingList must be called before the dialog is opened, because createDialogArea
 * fills the list from recordingList.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * the dialog of selecting temperature recording file 
 */
public class SelectRecordFileDialog extends Dialog {
	private List list;
	/**
	 * Changes only when OK is pressed with a row selected, so after Cancel it keeps its previous
	 * value.
	 */
	private String text = "";

	private String[] recordingList;
	private String selectItem = "";

	public SelectRecordFileDialog(Shell parentShell) {
		super(parentShell);
		this.setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select a recording file");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// scroll to avoid the long list beyond window
		final ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 400;
		gd.widthHint = 300;
		scrolledComposite.setLayoutData(gd);

		Composite comp = new Composite(scrolledComposite, SWT.FULL_SELECTION);
		comp.setLayout(new FillLayout());
		scrolledComposite.setContent(comp);

		Point point = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		comp.setSize(point);
		scrolledComposite.setMinSize(point);

		// create a dialog's list
		list = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		
		// Runs after the List is created because init fills that widget.
		init();

		return container;
	}

	private void init() {
		list.removeAll();
		// Tracks whether any entry matched selectItem; with duplicate entries each match calls
		// setSelection, so in this single-selection list the last matching row ends up selected.
		boolean check = false;
		for (int i = 0; i < recordingList.length; i++) {
			String str = recordingList[i];
			list.add(str);
			if (selectItem.equals(str)) {
				list.setSelection(i);
				check = true;
			}
		}
		if (!check) {
			// With no match the first row is selected; for items {a, b} and selectItem c, row a is
			// selected.
			list.setSelection(0);
		}
	}
	
	@Override
	protected void okPressed() {
		// When no row is selected, the earlier text is kept rather than cleared.
		text = list.getSelectionCount() > 0 ? list.getSelection()[0] : text;
		super.okPressed();
	}

	public String getText() {
		return text;
	}
	
	public String[] getRecordingList() {
		return recordingList;
	}

	public void setRecordingList(String[] recordingList) {
		// A null argument becomes a single empty string, so init still has one row to add and
		// select.
		this.recordingList = recordingList == null ? new String[] {""} : recordingList;
	}

	public String getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

}
