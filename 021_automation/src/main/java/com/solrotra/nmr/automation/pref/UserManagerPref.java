/*
 * Builds a preference page for managing users: a two-column table of user ids and full names with
 * Add, Edit and Delete buttons stacked to its right. Only the table is kept in a field. No rows
 * are added, the buttons have no listeners, and init does nothing.
 */
package com.solrotra.nmr.automation.pref;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UserManagerPref extends PreferencePage implements IWorkbenchPreferencePage {
	private Table table;

	public UserManagerPref() {
		
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setFont(parent.getFont());
		container.setLayout(new GridLayout(2, false));

		table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		// Spanning four rows of column one, the table grows with the page in both directions while
		// the buttons keep their natural size; the hints give it a preferred size of 275 by 234.
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4);
		gd_table.heightHint = 234;
		gd_table.widthHint = 275;
		table.setLayoutData(gd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tblclmnUserid = new TableColumn(table, SWT.NONE);
		tblclmnUserid.setWidth(100);
		tblclmnUserid.setText("User's Id");

		TableColumn tblclmnUsername = new TableColumn(table, SWT.NONE);
		tblclmnUsername.setWidth(192);
		tblclmnUsername.setText("User's Full Name");

		// Because the table already fills column one of rows one to four, the buttons land in
		// column two, one per row, in the order they are created.
		Button btnAdd = new Button(container, SWT.NONE);
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAdd.setText("Add");

		Button btnEdit = new Button(container, SWT.NONE);
		btnEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnEdit.setText("Edit");

		Button btnDelete = new Button(container, SWT.NONE);
		btnDelete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnDelete.setText("Delete");
		
		// empty filler for the remaining grid cell
		new Label(container, SWT.NONE);
		
		return container;
	}

	@Override
	public void init(IWorkbench workbench) {
		
	}

}
