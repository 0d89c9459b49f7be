/*
 * Shows the permission records stored in the automation database as a table inside a configuration
 * tab. The constructor loads the permissions and builds the table, and updateTable fills it. Each
 * call to updateTable clears the rows and reads the list from the database again, so the table
 * shows stored data rather than any earlier copy. configTreePath holds two segments: the
 * user-settings menu label, then "Permissions". A nested validator accepts only text made of
 * letters, digits and hyphens.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.bean.automation.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PermsManagerConfig extends ConfigTabItem {

	private Button addButton;

	private Button removeButton;

	private Button editButton;

	TableViewer tableViewer;

	private List<Permissions> permisList = new LinkedList<Permissions>();

	INMRDataBase nmrDataBase = null;

	public static final List<String> configTreePath = new ArrayList<String>(
			Arrays.asList(Messages.AutomationPrefDialogMenu_usersettings,
					"Permissions"));  //$NON-NLS-1$

	/**
	 * @return the configTreePath
	 */
	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	public PermsManagerConfig(CTabFolder parent, int style) {
		super(parent, style);

		permisList = AutomationDBUtil.getAllPermissionsList();

		// Runs after the superclass constructor so that the tab already exists when setControl
		// attaches the container to it.
		createDialogArea(parent);
	}

	private void createDialogArea(CTabFolder parent) {
		parent.getShell().setText("Permissions Management");   //$NON-NLS-1$

		Composite container = new Composite(parent, SWT.BORDER);

		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true,
				true, 1, 1));
		// Used by the table: left-aligned, filling vertically, taking extra vertical space but not
		// extra width, and spanning 20 rows of the one-column grid.
		GridData gdata = new GridData(SWT.LEFT, SWT.FILL, false, true, 1,
				20);

		tableViewer = new TableViewer(container, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gdata);

		// hidden column holding the permission id
		TableColumn idName = new TableColumn(table, SWT.NONE);
		// A width of 0 that cannot be resized keeps the id column out of sight, but each row still
		// stores the id as the text of column 0.
		idName.setWidth(0);
		idName.setResizable(false);

		TableColumn permNameCol = new TableColumn(table, SWT.NONE);
		permNameCol.setText("Permissions");    //$NON-NLS-1$
		permNameCol.setWidth(200);

		TableColumn permDeicCol = new TableColumn(table, SWT.NONE);
		permDeicCol.setText("Description");   //$NON-NLS-1$
		permDeicCol.setWidth(200);

		updateTable(table);

		setControl(container);
	}

	protected void updateTable(Table table) {
		if (table == null) {
			return;
		}
		// Clearing first keeps repeated calls from adding duplicate rows.
		table.removeAll();
		// Replaces permisList with a fresh read, so the field matches what is shown.
		permisList = AutomationDBUtil.getAllPermissionsList();
		Permissions perm;
		for (Iterator iterator = permisList.iterator(); iterator.hasNext();) {
			perm = (Permissions) iterator.next();
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, perm.getId());
			item.setText(1, perm.getPermissionName());
			item.setText(2, perm.getDescription());
		}
		table.layout();
	}

	class MyValidator implements IInputValidator {

		public String isValid(String newText) {
			// check whether or not the input consists only of letters,
			// digits or hyphens
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9-]+$");   //$NON-NLS-1$
			Matcher matcher = pattern.matcher(newText);
			// The ^ and $ anchors make find match the whole string, and + rejects empty input;
			// "user-1" passes, "user 1" fails.
			if (!matcher.find()) {
				return "Please enter letters or numbers!";   //$NON-NLS-1$
			}
			// Null tells the dialog the input is valid, and any other return value is the error
			// message it shows.
			return null;
		}
	}
}
