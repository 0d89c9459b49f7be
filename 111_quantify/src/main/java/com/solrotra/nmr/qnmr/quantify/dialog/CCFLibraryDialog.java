/*
 * Shows the concentration coefficient (CCF) entries held by QuantifyParamsManager as table rows
 * and lets the user pick one. The row given to the constructor starts out selected. Each selection
 * is recorded in a field, and the caller reads it through getSelectedCCFIndex after the dialog
 * closes. Row positions follow the manager's list order, so the chosen index can be used directly
 * on that list.
 */
package com.solrotra.nmr.qnmr.quantify.dialog;

import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CCFLibraryDialog extends Dialog {
	/**
	 * Taken from the manager when the dialog is constructed. init builds one row per entry in list
	 * order, so a table index is also a list index.
	 */
	private List<CCFParam> ccfList = QuantifyParamsManager.getInstance().getCcfparamList();
	private Table ccfLibraryTable = null;
	/**
	 * Holds the caller's index until the user clicks a row, then always the last clicked row. It
	 * is still updated when the dialog is cancelled, so callers should read it only on OK.
	 */
	private int selectedCCFIndex = 0;

	public CCFLibraryDialog(Shell parentShell, int ccfIndex) {
		super(parentShell);
		selectedCCFIndex = ccfIndex;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Concentration coefficient library");

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginTop = 1;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		composite.setLayout(gridLayout);

		createCCFLibraryTable(composite);

		init();

		return composite;
	}

	/**
	 * Rows are filled with setText(String[]), which writes the strings into columns by position.
	 * The strings from getTableItemFormat must therefore follow these six columns in this order.
	 */
	private void createCCFLibraryTable(Composite composite) {
		ccfLibraryTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		ccfLibraryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		ccfLibraryTable.setLinesVisible(true);
		ccfLibraryTable.setHeaderVisible(true);

		TableColumn component = new TableColumn(ccfLibraryTable, SWT.CENTER);
		component.setText(Messages.Dialog_Name);
		component.setWidth(100);

		TableColumn integral = new TableColumn(ccfLibraryTable, SWT.CENTER);
		integral.setText(Messages.Dialog_CCF);
		integral.setWidth(170);

		TableColumn numberOfH = new TableColumn(ccfLibraryTable, SWT.CENTER);
		numberOfH.setText(Messages.Dialog_NS);
		numberOfH.setWidth(60);

		TableColumn mw = new TableColumn(ccfLibraryTable, SWT.CENTER);
		mw.setText(Messages.Dialog_Gain);
		mw.setWidth(60);

		TableColumn sd = new TableColumn(ccfLibraryTable, SWT.CENTER);
		sd.setText(Messages.Dialog_Pulse);
		sd.setWidth(100);

		TableColumn angle = new TableColumn(ccfLibraryTable, SWT.CENTER);
		angle.setText(Messages.Dialog_PulseAngle);
		angle.setWidth(90);
	}

	private void init() {
		for (CCFParam param : ccfList) {
			TableItem dataItem = new TableItem(ccfLibraryTable, SWT.NONE);
			dataItem.setText(param.getTableItemFormat());
		}

		// Must run after the rows exist, because selecting an index beforehand selects nothing.
		// SWT ignores an index outside the row range.
		ccfLibraryTable.setSelection(selectedCCFIndex);

		ccfLibraryTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 in SWT when no row is selected, and that value
				// would be returned to the caller.
				selectedCCFIndex = ccfLibraryTable.getSelectionIndex();
			}
		});
	}

	public int getSelectedCCFIndex() {
		return selectedCCFIndex;
	}
}
