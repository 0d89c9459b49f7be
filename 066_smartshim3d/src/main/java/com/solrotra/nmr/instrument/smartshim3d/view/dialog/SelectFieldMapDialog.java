/*
 * Resizable dialog that shows the strings given to setMapList in a single-selection list and, on
 * OK, keeps the selected entry for getText. setMapList, and setSelectItem if used, must be called
 * before the dialog opens. createDialogArea fills the list from them and preselects the entry
 * equal to the select item, or else the first entry.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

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

public class SelectFieldMapDialog extends Dialog {

	private List list;
	private String text = "";
	private String[] mapList;
	private String selectItem = "";
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public SelectFieldMapDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.RESIZE | getDefaultOrientation());
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select a Directory");
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL
				| SWT.V_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 400;
		gd.widthHint = 300;
		scrolledComposite.setLayoutData(gd);
		
		Composite comp = new Composite(scrolledComposite, 65536);
		comp.setLayout(new FillLayout());
		
		scrolledComposite.setContent(comp);
		// Measured while comp is still empty; the expand flags then stretch comp over the visible
		// area, and the list scrolls through its own V_SCROLL.
		Point point = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		comp.setSize(point);
		scrolledComposite.setMinSize(point);
		
		list = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		this.init();
		return container;
	}
	
	private void init() {
		list.removeAll();
		// When several entries equal selectItem, each match resets the selection, so the last one
		// wins; with no match the first entry is selected.
		boolean check = false;
		for (int i = 0; i < mapList.length; i++) {
			String item = mapList[i];
			list.add(item);
			if (selectItem.equals(item)) {
				list.setSelection(i);
				check = true;
			}
		}
		
		if (!check) {
			list.setSelection(0);
		}
	}
	
	@Override
	protected void okPressed() {
		String[] selection = list.getSelection();
		// With nothing selected, text keeps its initial value; Cancel never runs this method.
		if (selection.length > 0) {
			text = selection[0];
		}
		super.okPressed();
	}

	public String getText() {
		return text;
	}
	
	public String[] getMapList() {
		return mapList;
	}

	public void setMapList(String[] mapList) {
		// A null list becomes a single empty entry so that init can iterate it.
		this.mapList = mapList == null ? new String[]{""} : mapList;
	}

	public String getSelectItem() {
		return selectItem;
	}

	/**
	 * Must not be null, because init calls equals on it.
	 */
	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}
}
