/*
 * Shows all parameters in a check-box table and returns the names the user ticks as one
 * comma-separated string. A caller may pass such a string as input, and initCheck ticks the rows
 * whose names match before the dialog opens. On OK the ticked names are joined again and kept for
 * getChecks. The add, edit and delete buttons work like those of the manager dialog, with two
 * differences. The check box takes column 0, which shifts id, name and description to columns 1 to
 * 3. updateTable also keeps the ticks across each reload.
 */
package com.solrotra.nmr.automation.parameter;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.view.tableview.AutomationTableViewerProvider;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class ParameterSelectDialog extends Dialog{
	
	private List<Parameter> parameters = null;
	private Table parametersTable;
	private TableViewer parametersTableViewer;
	
	/**
	 * Stays null until OK is pressed, so a cancelled dialog leaves getChecks returning null.
	 */
	private String result = null;
	private String input = null;
	private String title = null;
	
	private Button addButton = null;
	private Button deleteButton = null;
	private Button editButton = null;
	
	/**
	 * With this constructor, input and title stay null: no row starts ticked and the shell title
	 * is left unchanged.
	 */
	public ParameterSelectDialog(Shell parentShell, List<Parameter> parameters) {
		super(parentShell);
		this.parameters = parameters;
	}
	public ParameterSelectDialog(Shell parentShell, List<Parameter> parameters, String input, String title) {
		super(parentShell);
		this.parameters  = parameters;
		this.input = input;
		this.title = title;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		if(title != null) parent.getShell().setText(title);
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gridData.heightHint = 680;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		GridData gridDataParam = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 5);
		gridDataParam.heightHint = 650;
		
		parametersTableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		parametersTable = parametersTableViewer.getTable();

		parametersTable.setHeaderVisible(true);
		parametersTable.setLinesVisible(true);
		parametersTable.setLayoutData(gridDataParam);
		
		// Because the table has SWT.CHECK style, each item's check box is drawn in the first
		// column. This column gives it 30 pixels and pushes the hidden id to column 1.
		TableColumn checkColumn = new TableColumn(parametersTable, SWT.CHECK);
		checkColumn.setText("");
		checkColumn.setWidth(30);
		
		TableColumn idColumn = new TableColumn(parametersTable, SWT.NONE);
		idColumn.setResizable(false);
		idColumn.setWidth(0);
		
		TableColumn nameColumn = new TableColumn(parametersTable, SWT.NONE);
		nameColumn.setText("name");
		nameColumn.setWidth(100);

		TableColumn groupColumn = new TableColumn(parametersTable, SWT.NONE);
		groupColumn.setText("Description");
		groupColumn.setWidth(200);
		
		parametersTableViewer.setLabelProvider(new ParameterGroupTableViewerLabelProvider());
		parametersTableViewer.setContentProvider(new AutomationTableViewerProvider());
		parametersTableViewer.setInput(parameters);
		
		GridData addGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		addGridData.widthHint = 80;
		addButton = new Button(composite, SWT.NONE);
		addButton.setText("Add");
		addButton.setLayoutData(addGridData);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AddParameterDialog dialog = new AddParameterDialog(Display.getCurrent().getActiveShell());	
				if (dialog.open() != Dialog.OK) {
					return;
				} 
				updateTable();
				parametersTable.layout();
			}

		});
        
        GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        editGridData.widthHint = 80;
        editButton = new Button(composite, SWT.NONE);
        editButton.setText("Edit");
        editButton.setLayoutData(editGridData);
        editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected row is edited. Its cells are read one column further
				// right than in the manager dialog because of the check column.
				int sellnices = parametersTable.getSelectionIndex();
				
				if(sellnices == -1) {
					MessageDialog.openInformation(null, "Information", "Please select a parameter group item!");
					return;
				}	

				String id = parametersTable.getItem(sellnices).getText(1);
				String name = parametersTable.getItem(sellnices).getText(2);
				if(AutomationDBUtil.getAllDefaultParameters().contains(name)) {
					MessageDialog.openWarning(null, "Warning", "This parameter is not allowed to be modified!");
					return;
				}
				String description = parametersTable.getItem(sellnices).getText(3);
				if(name.isEmpty()) {
					return ;
				}
				Parameter parameter = new Parameter();
				parameter.setId(id);
				parameter.setName(name);
				parameter.setDescription(description);
				EditParameterDialog eDialog = new EditParameterDialog(Display.getCurrent().getActiveShell(), parameter);	
				int open = eDialog.open();
				if (open != Dialog.OK) {
					return;
				} 
				
				updateTable();
				parametersTable.layout();
				
			}
		});
        
        GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        removeGridData.widthHint = 80;
        deleteButton = new Button(composite, SWT.NONE);
        deleteButton.setText("Delete");
        deleteButton.setLayoutData(removeGridData);
        deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] sellnices = parametersTable.getSelectionIndices();
				
				if(sellnices != null && sellnices.length > 0) {
					
					// Every selected row is tested before any deletion, so one default name among
					// them cancels the whole request.
					for(int sellnice : sellnices) {
						String name = parametersTable.getItem(sellnice).getText(2);
						if(AutomationDBUtil.getAllDefaultParameters().contains(name)) {
							MessageDialog.openWarning(null, "Warning", "This parameter is not allowed to be delete!");
							return;
						}
					}
					
					boolean ok = MessageDialog.openQuestion(null, "Question", "Are you sure to remove this parameter group item?");
					if(!ok) {
						return;
					}
					
					// read all ids first, updateTable() reloads the rows
					List<String> parameterIds = new ArrayList<String>();
					for(int sellnice : sellnices) {
						parameterIds.add(parametersTable.getItem(sellnice).getText(1));
					}
					// Each updateTable call rebuilds the rows and shifts their indices, so the
					// loop works from ids. It also keeps the ticks on the rows that remain. A
					// failure stops the loop and leaves earlier deletions in place.
					for(String parameterId : parameterIds) {
						if(!AutomationDBUtil.deleteParameter(parameterId)) {
							MessageDialog.openWarning(null, "Warning", "Failed to delete this parameter!");
							return;
						}
						updateTable();
						parametersTable.layout();
					}
				}
			}
		});        
        // Runs after setInput so the rows exist to be ticked. The inherited createContents that
        // follows then adds the OK and Cancel buttons.
        initCheck();
		return super.createContents(parent);
	}
	
	private void initCheck() {
		if(input == null || input.isEmpty()) {
			return;
		}
		
		// Names are matched exactly, without trimming. For example, input "A,B" ticks the rows
		// named A and B, but "A, B" looks for " B" and misses it. Names in the input that have no
		// row are ignored.
		List <String> parameter = Arrays.asList(input.split(","));
		for (TableItem tableItem : parametersTable.getItems()) {
			if(parameter.contains(tableItem.getText(2))) {
				tableItem.setChecked(true);
			}
		}
	}
	
	@Override
	protected void okPressed() {

		List<String> checkParameters = new ArrayList<String>();
		
		// Names are gathered in table order, so ticked rows A and C give "A,C". With nothing
		// ticked the result is the empty string, not null.
		TableItem[] items = parametersTable.getItems();
		for (TableItem tableItem : items) {
			if(tableItem.getChecked()) {
				checkParameters.add(tableItem.getText(2));
			}
		}
		this.result = String.join(",", checkParameters);
		super.okPressed();
	}
	
	/**
	 * Returns the string built by okPressed, in the same format initCheck reads, so it can be
	 * passed back as input later.
	 */
	public String getChecks() {
		return this.result;
	}
	
	/**
	 * Reloads all parameters from the database and replaces the viewer input. The rebuilt rows
	 * come back unchecked, so the rows checked before are checked again by their id.
	 */
	protected void updateTable() {
		// Ticks are remembered by id rather than by name, so a row renamed through Edit stays
		// ticked. For example, a ticked row with id 7 renamed from A to B reappears ticked as B.
		List<String> checkedIds = new ArrayList<String>();
		for (TableItem tableItem : parametersTable.getItems()) {
			if(tableItem.getChecked()) {
				checkedIds.add(tableItem.getText(1));
			}
		}
		parameters = AutomationDBUtil.getAllParameter();
		parametersTableViewer.setInput(parameters);
		for (TableItem tableItem : parametersTable.getItems()) {
			tableItem.setChecked(checkedIds.contains(tableItem.getText(1)));
		}
	}
}
