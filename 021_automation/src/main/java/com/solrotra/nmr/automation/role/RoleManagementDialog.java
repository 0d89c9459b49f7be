/*
 * Lists the stored roles in a table and lets the user add, edit or delete them; each change goes
 * through AutomationDBUtil and the table is then reloaded from the database. Add and Edit open
 * AddRoleDialog or EditRoleDialog with the full permission list and refresh only if that dialog
 * returns OK. Delete reads the role ids from a hidden first column and refuses the role named
 * "admin". The standard button bar is replaced by a single OK button, and the shell opens at
 * 550x400, resizable and centred on the primary monitor.
 */
package com.solrotra.nmr.automation.role;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.bean.automation.Role;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class RoleManagementDialog extends Dialog
{	
	private Button addButton;
	private Button removeButton;
	private Button editButton;
    TableViewer tableViewer;
    /**
     * Filled in the constructor so the table has input when the dialog area is built; updateTable
     * replaces it.
     */
    private List<Role> roles = new LinkedList<Role>();
    INMRDataBase nmrDataBase = null;
    
    public RoleManagementDialog(Shell parentShell)
    {
        super(parentShell);
        roles = AutomationDBUtil.getRoleList();
    }

	@Override
	protected Control createDialogArea(Composite parent) {
		
		parent.getShell().setText("Role Management");
		final Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));
		
		// With 20 vertical cells in the two-column grid, the table stays in the left column while
		// the three buttons stack down the right column beside it.
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1,20);
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL| SWT.V_SCROLL |SWT.BORDER| SWT.FULL_SELECTION );
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
	    table.setLinesVisible(true);
	    table.setLayoutData(gridData);   
		
	    // hidden column holding the role id
        TableColumn userIdColumn =new TableColumn(table, SWT.NONE);
        userIdColumn.setWidth(0);
        userIdColumn.setResizable(false);
	    
	    TableColumn realNameColumn =new TableColumn(table, SWT.NONE);
        realNameColumn.setText("RoleName");
        realNameColumn.setWidth(80);
	    
	    TableColumn loginNameColumn =new TableColumn(table, SWT.NONE);
        loginNameColumn.setText("RoleDesc");
        loginNameColumn.setWidth(100);
	    
	    TableColumn acountColumn =new TableColumn(table, SWT.NONE);
        acountColumn.setText("Permissions");
        acountColumn.setWidth(150);
	    
	    tableViewer.setContentProvider(new RoleTableViewerContentProvider());
	    tableViewer.setLabelProvider( new RoleTableViewerLabelProvider());
        // Input is set after both providers, which the viewer needs to render the rows.
        tableViewer.setInput(roles);
	    
	    
        GridData NewGridData = new  GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        NewGridData.widthHint = 120;
	    addButton = new Button(composite, SWT.NONE);
	    addButton.setText("Add");
	    addButton.setLayoutData(NewGridData);
	    addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<String> permissions = AutomationDBUtil.getAllPermissions();
				// Without permissions the add dialog is not opened, since it would have no
				// checkboxes.
				if(permissions.isEmpty())
				{
					MessageDialog.openWarning(null, "Warning", "Failed to get permissions informations!");
					return;
				}
				AddRoleDialog userDialog = new AddRoleDialog(Display.getCurrent().getActiveShell(),permissions);
				int open = userDialog.open();
				if(open!=Dialog.OK)
				{
					return;
				}
				
				// Reloads from the database rather than inserting a row locally, so the table
				// shows exactly what was stored.
				updateTable();
				table.layout();
			}
		});
	    
        GridData editGridData = new  GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        editGridData.widthHint = 120;
	    editButton = new Button(composite, SWT.NONE);
	    editButton.setText("Edit");
	    editButton.setLayoutData(editGridData);
	    editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex gives the first selected row or -1, so with several rows
				// selected only the topmost is edited.
				int sellnices = table.getSelectionIndex();
				if(sellnices==-1)
				{
					MessageDialog.openInformation(null, "Information", "Please select a role item!");
				}
				else
				{
					String id = table.getItem(sellnices).getText(0);
					String roleName = table.getItem(sellnices).getText(1);
				
					// A row with an empty name is ignored without a message.
					if(roleName.isEmpty())
					{
						return;
					}
					
					// The role is fetched again by id, so the editor works on the stored copy, not
					// on the table's row object.
					Role role = AutomationDBUtil.getRoleById(id);
					List<String> permList= AutomationDBUtil.getAllPermissions();
					if(permList.isEmpty())
					{
						MessageDialog.openWarning(null, "Warning", "Failed to get permissions informations!");
						return;
					}
					EditRoleDialog editRoleDialog = new EditRoleDialog(Display.getCurrent().getActiveShell());
					editRoleDialog.setRole(role);
					editRoleDialog.setPermList(permList);
					
					int open = editRoleDialog.open();
					if(open!=Dialog.OK)
					{
						return;
					}
					
					updateTable();
					table.layout();
				}
			}
		});
		
        GridData removeGridData = new  GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        removeGridData.widthHint = 120;
	    removeButton = new Button(composite, SWT.NONE);
	    removeButton.setText("Delete");
	    removeButton.setLayoutData(removeGridData);
	    removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table allows multiple selection, so several roles can be deleted in one
				// action after a single confirmation.
				int[] sellnices = table.getSelectionIndices();
				if(sellnices==null||sellnices.length<=0)
				{
					return;
				}

				boolean ok = MessageDialog.openQuestion(null, "Question", "Are you sure to remove this role item?");
				if(!ok)
				{
					return;
				}
				
				// read the selected rows before the table is refreshed
				String[] roleIds = new String[sellnices.length];
				String[] roleNames = new String[sellnices.length];
				for (int i = 0; i < sellnices.length; i++) {
					roleIds[i] = table.getItem(sellnices[i]).getText(0);
					roleNames[i] = table.getItem(sellnices[i]).getText(1);
				}
				
				// Rows are handled in selection order and the loop stops at the first "admin" row
				// or failed delete, leaving earlier rows already deleted. For example, selecting
				// "guest" then "admin" deletes "guest" and then shows the warning.
				for (int i = 0; i < sellnices.length; i++) {
					String roleId = roleIds[i];
					String roleName = roleNames[i];
					if(roleName.equals("admin"))
					{
						MessageDialog.openWarning(null, "Warning", "Current role can not be removed!");
						return;
					}
					if(!AutomationDBUtil.deleteRole(roleId))
					{
						MessageDialog.openWarning(null, "Warning", "Failed to delete this role!");
						return;
					}
					// Refreshed after each delete; the ids and names were captured earlier, so the
					// refresh does not affect the rows still to be processed.
					updateTable();
					table.layout();
				}

			}
		});
	    
	    
		return composite;
	}

	/**
	 * Replaces the list with a fresh database read and resets the viewer input, dropping the
	 * current selection.
	 */
	protected void updateTable() {
		roles = AutomationDBUtil.getRoleList();
		tableViewer.setInput(roles);
	}
	
	/**
	 * Accepts one or more letters, digits or hyphens and returns null for a valid value, as
	 * IInputValidator expects. "lab-1" passes, while "lab 1" and "" get the message.
	 */
	class MyValidator implements IInputValidator {
		@Override
		public String isValid(String newText) {
			Pattern p = Pattern.compile("^[a-zA-Z0-9-]+$");
			Matcher m = p.matcher(newText);
			if(m.find())
			{
				return null;
			}
			else
			{
				return "Please enter letters or numbers!";
			}
		}
	}

	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The size is set before the bounds are read, so centring uses 550x400; on a 1920x1080
		// monitor at 0,0 the shell goes to x=685, y=340.
		newShell.setSize(550, 400);
		
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		
		newShell.setLocation(x, y);
	}
	
	// suppresses the default buttons; only OK is added in initializeBounds
	@Override
	protected Button createButton(Composite parent, int id, String label,boolean defaultButton) {
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		// super.createButton bypasses the overridden createButton, so OK is the only button. It is
		// added here, once the button bar exists and before the shell is sized; the inherited
		// okPressed closes the dialog.
		Composite comp = (Composite) getButtonBar();
	    super.createButton(comp, IDialogConstants.OK_ID, "OK", false);
	    super.initializeBounds();
	}
	
	@Override
	protected int getShellStyle() {
		// Adds resizing to the inherited shell style, so the table grows with the window.
		return super.getShellStyle() | SWT.RESIZE ;
	}
	
	@Override
	public boolean close() {
		return super.close();
	}
}
