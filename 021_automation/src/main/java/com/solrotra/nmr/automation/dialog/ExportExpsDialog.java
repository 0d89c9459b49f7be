/*
 * Lets the user choose which export columns to include and whether to export as CSV or TXT.
 * selectColumns starts with eight default headers and changes as soon as a box is toggled, in the
 * order of toggling. isCVS is only read from the radio buttons when OK is pressed. Callers read
 * getSelectColumns and isCVS after the dialog closes.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ExportExpsDialog extends Dialog {

	/**
	 * Maps each checkbox to its index in tableHeaders, so a listener can look up the header text
	 * for the box that fired.
	 */
	private Map<Button, Integer> allBtns = new HashMap<>();
	/**
	 * Entries must equal the tableHeaders strings exactly for the matching boxes to start checked.
	 * A newly checked column is appended at the end, so the list order follows the order of
	 * clicks.
	 */
	private List<String> selectColumns = new LinkedList<>();
	String[] tableHeaders = new String[] {"User", "Group", "Solvent", "NMR Path",
			"Name", "Start Time", "Finish Time", "Total Time(s)", "Experiment",
			"Price(Day)", "Price(Night)", "Payment",
			"Payment Time","Charges"};
	Button cvsBtn;
	Button txtBtn;
	boolean isCVS = true;

	public ExportExpsDialog(Shell parentShell) {
		super(parentShell);
		// Defaults are filled in the constructor so they exist before createDialogArea runs. A
		// setSelectColumns call made before the dialog opens replaces them, and the boxes are then
		// checked from that list.
		init();
	}

	private void init() {
		selectColumns.add("User");
		selectColumns.add("Solvent");
		selectColumns.add("NMR Path");
		selectColumns.add("Name");
		selectColumns.add("Start Time");
		selectColumns.add("Finish Time");
		selectColumns.add("Total Time(s)");
		selectColumns.add("Experiment");
	}
	@Override
	protected Control createDialogArea(Composite parent) {

		parent.getShell().setText("Export");

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		for (int i = 0; i < tableHeaders.length; i++) {
			// Each checkbox spans both grid columns and so sits on its own row; the two radio
			// buttons that follow share the last row.
			Button button = SWTUtil.createButton(comp, SWT.CHECK, tableHeaders[i], new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			allBtns.put(button, i);
			if (selectColumns.contains(tableHeaders[i])) {
				button.setSelection(true);
			}
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int index = allBtns.get(button);
					if (button.getSelection()) {
						selectColumns.add(tableHeaders[index]);
					} else {
						// Only the first equal entry is removed. Toggles change the list right
						// away, and Cancel does not undo them.
						selectColumns.remove(tableHeaders[index]);
					}
				}
			});
		}

		cvsBtn = SWTUtil.createButton(comp, SWT.RADIO, "CSV", new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		cvsBtn.setSelection(isCVS);
		txtBtn = SWTUtil.createButton(comp, SWT.RADIO, "TXT", new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtBtn.setSelection(!isCVS);
		return comp;
	}

	@Override
	protected void okPressed() {
		// The radio state is stored only here, so Cancel keeps the previous isCVS value.
		if (cvsBtn.getSelection()) {
			isCVS = true;
		} else {
			isCVS = false;
		}
		super.okPressed();
	}

	public List<String> getSelectColumns() {
		// The list itself is returned, so changes the caller makes to it also change the dialog's
		// selection.
		return selectColumns;
	}

	public void setSelectColumns(List<String> selectColumns) {
		this.selectColumns = selectColumns;
	}

	public boolean isCVS() {
		return isCVS;
	}

	public void setCVS(boolean isCVS) {
		this.isCVS = isCVS;
	}
}
