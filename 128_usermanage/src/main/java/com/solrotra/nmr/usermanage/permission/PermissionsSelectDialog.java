/*
 * Shows every permission from UserUtils.getPermissionsList in a check-box table and turns the
 * checked rows into a comma-separated string. The constructor's string decides which rows start
 * checked, matched against the text of the hidden zero-width second column. okPressed rebuilds the
 * string from that same column, and getChecks returns it. Clicking the first column's header
 * toggles all rows, and selectAll and the header icon record that state.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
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

public class PermissionsSelectDialog extends Dialog{
	String allowPermissions = "";
	
	private Table parametersTable;
	private TableViewer parametersTableViewer;
	
	private boolean selectAll = false;
	private TableColumn checkColumn = null;
	
	public PermissionsSelectDialog(Shell parentShell, String allowPermissions) {
		super(parentShell);
		this.allowPermissions = allowPermissions;
	}
	
	/**
	 * Builds the table on parent before super.createContents adds the standard dialog area and
	 * button bar. initCheck runs only after setInput has created the rows.
	 */
	protected Control createContents(Composite parent) {
		parent.getShell().setText("Select Permissions");
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gridData.heightHint = 520;
        composite.setLayout(layout);
        composite.setLayoutData(gridData);

		parametersTableViewer = new TableViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
        parametersTable = parametersTableViewer.getTable();
        parametersTable.setHeaderVisible(true);
        parametersTable.setLinesVisible(true);
        parametersTable.setLayoutData(gridData);
        
        // Clicking the header of this column toggles all check boxes
        checkColumn = new TableColumn(parametersTable, SWT.CHECK);
        checkColumn.setText("");
        checkColumn.setWidth(30);
        checkColumn.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		setAllSelectedStatus(!selectAll);
        	}
		});
        
        TableColumn idColumn = new TableColumn(parametersTable, SWT.NONE);
        idColumn.setResizable(false);
        idColumn.setWidth(0);
        
        TableColumn nameColumn = new TableColumn(parametersTable, SWT.NONE);
        nameColumn.setText("Permissions");
        nameColumn.setWidth(200);
        
        TableColumn groupColumn = new TableColumn(parametersTable, SWT.NONE);
        groupColumn.setText("Description");
        groupColumn.setWidth(150);
        
        parametersTableViewer.setLabelProvider(new PermissionsTableViewerLabelProvider());
		parametersTableViewer.setContentProvider(new PermissionsTableViewerContentProvider());
		parametersTableViewer.setInput(UserUtils.getPermissionsList());
	
		initCheck();
		return super.createContents(parent);
	}

    /**
     * Sets every row, stores the new state so the next header click inverts it, and swaps the
     * header icon. Checking rows one at a time does not change selectAll.
     */
    protected void setAllSelectedStatus(boolean status) {
    	for (TableItem tableItem : parametersTable.getItems()) {
            tableItem.setChecked(status);
        }
    	selectAll = status;
    	String iconName = "unchecked.png";
    	if(selectAll) {
    		iconName = "checked.png";
    	}
    	checkColumn.setImage(UserUtils.getIconInfo(iconName));
	}
    
    /**
     * With a non-empty string, listed rows are checked and any unlisted row clears the
     * all-selected flag. For example, "a,b" against rows a, b and c checks two rows and shows the
     * unchecked icon. With an empty string the loop does nothing, the flag stays true and every
     * row ends up checked; an empty table also leaves the flag true.
     */
    private void initCheck() {
    	boolean isAllSelected = true;
    	TableItem[] items = parametersTable.getItems();
    	List<String> allowList = Arrays.asList(allowPermissions.split(","));

    	for (TableItem tableItem : items) {
    		if(!allowPermissions.isEmpty()) {
    			if(allowList.contains(tableItem.getText(1))) {
    				tableItem.setChecked(true);
    			} else {
    				isAllSelected = false;
    				selectAll = false;
    			}
    		}
		}
    	if(isAllSelected) {
    		selectAll = true;
    		checkColumn.setImage(UserUtils.getIconInfo("checked.png"));
    		setAllSelectedStatus(selectAll);
    	} else {
    		checkColumn.setImage(UserUtils.getIconInfo("unchecked.png"));
    	}
	}
	
    /**
     * Runs only on OK, so after Cancel getChecks still returns the constructor's string. Checked
     * rows a and c give "a,c", and no checked rows give an empty string.
     */
    protected void okPressed() {
    	List<String> checkParameters = new ArrayList<>();
    	for (TableItem tableItem : parametersTable.getItems()) {
    		if(tableItem.getChecked()) {
    			checkParameters.add(tableItem.getText(1));
    		}
		}
    	allowPermissions = String.join(",", checkParameters);
		super.okPressed();
	}
    
    public String getChecks(){  
        return allowPermissions;  
    } 
}
