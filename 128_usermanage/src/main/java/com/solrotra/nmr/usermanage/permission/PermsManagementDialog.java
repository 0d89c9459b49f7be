/*
 * Lists all permissions from UserUtils in a resizable table dialog with a single OK button,
 * centred on the primary monitor. updateTable fills the table by clearing it and fetching the list
 * again. Overriding createButton stops the default buttons from being created, and the single OK
 * button is added later in initializeBounds.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.database.H2.bean.login.Permissions;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PermsManagementDialog extends Dialog{
	private TableViewer tableViewer;
	
	/**
	 * Filled in the constructor and refilled on every updateTable call, so it holds the most
	 * recent fetch.
	 */
	private List<Permissions> permisList = new LinkedList<Permissions>();
	
	public PermsManagementDialog(Shell parentShell) {
		super(parentShell);
		permisList = UserUtils.getPermissionsList();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Permissions Management");
		
		Composite composite = new Composite(parent, SWT.BORDER);
    	GridLayout layout = new GridLayout(2, false);
    	composite.setLayout(layout);
    	composite.setLayoutData(new GridData( SWT.LEFT, SWT.FILL, true, true, 1, 1));
    	
    	GridData gridData = new GridData( SWT.LEFT, SWT.FILL, false, true, 1, 20);
		
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL); 
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);

		// Zero-width, non-resizable column holding each permission's id next to the visible name
		// and description.
		TableColumn userIdColumn = new TableColumn(table, SWT.NONE);
		userIdColumn.setWidth(0);
		userIdColumn.setResizable(false);
        
        TableColumn realNameColumn = new TableColumn(table, SWT.NONE);
        realNameColumn.setText("Permissions");
        realNameColumn.setWidth(200);
        
        TableColumn loginNameColumn = new TableColumn(table, SWT.NONE);
        loginNameColumn.setText("Description");
        loginNameColumn.setWidth(150);

        updateTable(table);

		return composite;
	}
	
	protected void createDefaultPermissions() {
		UserUtils.createDefaultPermissions();
	}

	/**
	 * A null table is ignored. Each row writes id, name and description into columns 0 to 2,
	 * matching the column order created above.
	 */
	protected void updateTable(Table table) {
		if(table == null) {
			return;
		}
		table.removeAll();
		permisList = UserUtils.getPermissionsList();
		for (Permissions perm : permisList) {
			TableItem item = new TableItem(table, SWT.NONE);
        	item.setText(0, perm.getId());
        	item.setText(1, perm.getPermissionName());
        	item.setText(2, perm.getDescription());
		}
		table.layout();
	}
	
	class MyValidator implements IInputValidator{

		@Override
		public String isValid(String newText) {
			// Both anchors make find succeed only when the whole text is ASCII letters, digits or
			// hyphens. "ab-12" passes, "a b" fails because of the space, and the empty string
			// fails because of the plus quantifier.
			Pattern p = Pattern.compile("^[a-zA-Z0-9-]+$");
			Matcher m = p.matcher(newText);

			if (m.find()){
				return null;
			}
			return "Please enter letters or numbers!";
		}
		
	}

	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(600, 450);
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();  
	    Rectangle rect = newShell.getBounds();  
	    // Centres the 600 by 450 shell. On a 1920 by 1080 monitor at the origin, x = (1920 - 600)
	    // / 2 = 660 and y = (1080 - 450) / 2 = 315.
	    int x = bounds.x + (bounds.width - rect.width) / 2;  
	    int y = bounds.y + (bounds.height - rect.height) / 2;  
	    newShell.setLocation(x, y);
	}
	
	// Suppresses the default OK/Cancel buttons; only an OK button is added in initializeBounds
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}

	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		// Calls the superclass createButton directly, because the override returns null. Window.OK
		// equals IDialogConstants.OK_ID, so pressing it runs okPressed. The button is added before
		// super.initializeBounds lays out the shell.
		super.createButton(comp, Window.OK, "OK", false);
		super.initializeBounds();
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	public boolean close() {

		return super.close();
	}

}
