/*
 * Lists every parameter in a table and lets the user add, edit and delete them through the add and
 * edit dialogs and AutomationDBUtil. The list handed to the constructor is only the first input.
 * After each successful add or edit, and after each single deletion, updateTable reads all
 * parameters from the database again and replaces the viewer input, so the table shows the stored
 * state rather than in-memory edits. Parameters whose names appear in
 * AutomationDBUtil.getAllDefaultParameters() are refused for edit and delete.
 */
package com.solrotra.nmr.automation.parameter;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.view.tableview.AutomationTableViewerProvider;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;

import java.util.ArrayList;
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

public class ParameterManagerDialog extends Dialog{
	/**
	 * Holds the rows currently shown. It starts as the caller's list and is swapped for a fresh
	 * database list by updateTable.
	 */
	private List<Parameter> pList = null;
	private Table parameterTable;
	private TableViewer tableViewer;

	private Button addButton = null;
	private Button deleteButton = null;
	private Button editButton = null;
	public ParameterManagerDialog(Shell parentShell, List<Parameter> pList) {
		super(parentShell);
		this.pList = pList;
		
	}

	@Override
	protected Control createContents(Composite parent) {
		
		parent.getShell().setText("Parameters Manager");
		Composite comp = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 15;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
		
		// The table spans five rows of the two-column grid, so the three buttons stack one per row
		// in the second column beside it.
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 5);
		gridData.heightHint = 400;
		
        tableViewer = new TableViewer(comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        parameterTable = tableViewer.getTable();

        parameterTable.setHeaderVisible(true);
        parameterTable.setLinesVisible(true);
        parameterTable.setLayoutData(gridData);
        
        // Column 0 holds the id at zero width and cannot be resized, so it is hidden but still
        // readable through getText(0). Name and description follow in columns 1 and 2, and the
        // button handlers depend on this order.
        TableColumn idColumn = new TableColumn(parameterTable, SWT.NONE);
        idColumn.setResizable(false);
        idColumn.setWidth(0);
        
        TableColumn loginNameColumn = new TableColumn(parameterTable, SWT.NONE);
        loginNameColumn.setText("name");
        loginNameColumn.setWidth(80);
        
        TableColumn groupColumn = new TableColumn(parameterTable, SWT.NONE);
        groupColumn.setText("Description");
        groupColumn.setWidth(150);

        tableViewer.setLabelProvider(new ParamTableViewerLabelProvider());
        tableViewer.setContentProvider(new AutomationTableViewerProvider());
        tableViewer.setInput(pList);
        
        GridData addGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        addGridData.widthHint = 80;
        addButton = new Button(comp, SWT.NONE);
        addButton.setText("Add");
        addButton.setLayoutData(addGridData);
        addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AddParameterDialog dialog = new AddParameterDialog(Display.getCurrent().getActiveShell());	
				if (dialog.open() != Dialog.OK) {
					return;
				} 
				updateTable();
				parameterTable.layout();
			}

		});
        
        GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        editGridData.widthHint = 80;
        editButton = new Button(comp, SWT.NONE);
        editButton.setText("Edit");
        editButton.setLayoutData(editGridData);
        editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// On this multi-selection table getSelectionIndex returns the first selected row,
				// or -1 when nothing is selected. Only one parameter is edited at a time.
				int sellnices = parameterTable.getSelectionIndex();
				
				if(sellnices == -1) {
					MessageDialog.openInformation(null, "Information", "Please select a parameter group item!");
					return;
				}	

				String id = parameterTable.getItem(sellnices).getText(0);
				String name = parameterTable.getItem(sellnices).getText(1);
				if(AutomationDBUtil.getAllDefaultParameters().contains(name)) {
					MessageDialog.openWarning(null, "Warning", "This parameter is not allowed to be modified!");
					return;
				}
				String description = parameterTable.getItem(sellnices).getText(2);
				if(name.isEmpty()) {
					return ;
				}
				// The parameter is rebuilt from the row's cell texts, including the hidden id, so
				// the edit dialog sees exactly what the table shows.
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
				parameterTable.layout();
				
			}
		});
        
        GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        removeGridData.widthHint = 80;
        deleteButton = new Button(comp, SWT.NONE);
        deleteButton.setText("Delete");
        deleteButton.setLayoutData(removeGridData);
        deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] sellnices = parameterTable.getSelectionIndices();
				
				if(sellnices != null && sellnices.length > 0) {
					
					// Every selected row is tested before anything is deleted, so one default
					// parameter in the selection cancels the whole deletion.
					for(int sellnice : sellnices) {
						String name = parameterTable.getItem(sellnice).getText(1);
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
						parameterIds.add(parameterTable.getItem(sellnice).getText(0));
					}
					// Example: with rows 0 and 2 selected, deleting row 0 and reloading shifts the
					// later rows up, so reading row 2 afterwards would point at a different
					// parameter or past the end. The ids gathered above avoid that. A failure
					// stops the loop, and earlier deletions stay in the database.
					for(String parameterId : parameterIds) {
						if(!AutomationDBUtil.deleteParameter(parameterId)) {
							MessageDialog.openWarning(null, "Warning", "Failed to delete this parameter!");
							return;
						}
						updateTable();
						parameterTable.layout();
					}
				}
			}
		});
        
        
        
		return super.createContents(parent);
	}
	
	protected void updateTable() {
		// Swaps pList for a fresh read of all parameters and hands it to the viewer, which
		// rebuilds its rows from it.
		pList = AutomationDBUtil.getAllParameter();
		tableViewer.setInput(pList);
	}
}
