/*
 * Builds a preference page for one user's setup: a user name combo above three groups titled
 * Experiment List, Parameters and Directory. Each group pairs a list with a vertical stack of Add,
 * Edit and Delete buttons. The work is all layout: a two-column grid holds the label and combo on
 * one row, and each group below spans both columns. No items are loaded, no listeners are
 * attached, and the page keeps no field, so nothing outside createContents touches these widgets.
 */
package com.solrotra.nmr.automation.pref;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UserConfigPrefPage extends PreferencePage implements IWorkbenchPreferencePage  {

	
	/**
	 * Create the preference page.
	 */
	public UserConfigPrefPage() {
		
	}

	/**
	 * Create contents of the preference page.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setFont(parent.getFont());
		// The two columns need not be equal, so the label column can stay narrow while the combo
		// column takes the rest of the width.
		container.setLayout(new GridLayout(2, false));
		
		Label lblUserName = new Label(container, SWT.NONE);
		GridData gd_lblUserName = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblUserName.widthHint = 81;
		lblUserName.setLayoutData(gd_lblUserName);
		lblUserName.setText("User Name:");
		
		// SWT.NONE leaves the combo editable, so a name can be typed as well as picked; it starts
		// with no items.
		Combo combo = new Combo(container, SWT.NONE);
		GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 182;
		combo.setLayoutData(gd_combo);
		
		Group grpExperimentList = new Group(container, SWT.NONE);
		grpExperimentList.setLayout(new GridLayout(2, false));
		// Spanning both columns gives the group a whole row, and FILL stretches it across the
		// container's width.
		GridData gd_grpExperimentList = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_grpExperimentList.widthHint = 348;
		grpExperimentList.setLayoutData(gd_grpExperimentList);
		grpExperimentList.setText("Experiment List");
		
		List experimentList = new List(grpExperimentList, SWT.BORDER);
		// The list spans three rows of the group's first column, so the three buttons created next
		// fall one per row into the second column and stack beside it.
		GridData gd_experimentList = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 3);
		gd_experimentList.widthHint = 277;
		experimentList.setLayoutData(gd_experimentList);
		
		Button experimentAddButton = new Button(grpExperimentList, SWT.NONE);
		experimentAddButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		experimentAddButton.setText("Add");
		
		Button experimentEditButton = new Button(grpExperimentList, SWT.NONE);
		experimentEditButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		experimentEditButton.setText("Edit");
		
		Button experimentDeleteButton = new Button(grpExperimentList, SWT.NONE);
		experimentDeleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		experimentDeleteButton.setText("Delete");
		
		Group grpParameters = new Group(container, SWT.NONE);
		grpParameters.setLayout(new GridLayout(2, false));
		// Unlike the other two groups, this one is aligned LEFT rather than FILL, so it stays at
		// its 349 width hint instead of stretching to the row.
		GridData gd_grpParameters = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_grpParameters.widthHint = 349;
		grpParameters.setLayoutData(gd_grpParameters);
		grpParameters.setText("Parameters");
		
		List parameterList = new List(grpParameters, SWT.BORDER);
		GridData gd_parameterList = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 3);
		gd_parameterList.widthHint = 278;
		parameterList.setLayoutData(gd_parameterList);
		
		Button btnAdd = new Button(grpParameters, SWT.NONE);
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAdd.setText("Add");
		
		Button btnEdit = new Button(grpParameters, SWT.NONE);
		btnEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnEdit.setText("Edit");
		
		Button btnDelete = new Button(grpParameters, SWT.NONE);
		btnDelete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnDelete.setText("Delete");
		
		Group grpDirectory = new Group(container, SWT.NONE);
		grpDirectory.setText("Directory");
		grpDirectory.setLayout(new GridLayout(2, false));
		// This group has no width hint and fills its cell both ways, so its width comes from its
		// content and the container's column widths.
		grpDirectory.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		
		List directoryList = new List(grpDirectory, SWT.BORDER);
		GridData gd_directoryList = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 3);
		gd_directoryList.widthHint = 277;
		directoryList.setLayoutData(gd_directoryList);
		
		Button btnAdd_1 = new Button(grpDirectory, SWT.NONE);
		btnAdd_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAdd_1.setText("Add");
		
		Button btnEdit_1 = new Button(grpDirectory, SWT.NONE);
		btnEdit_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnEdit_1.setText("Edit");
		
		Button btnDelete_1 = new Button(grpDirectory, SWT.NONE);
		btnDelete_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnDelete_1.setText("Delete");
		
		// The caller places the returned composite in the page; every child widget lives only in
		// local variables of this method.
		return container;
	}

	/**
	 * The workbench is not used; the page needs nothing from it before createContents runs.
	 */
	@Override
	public void init(IWorkbench workbench) {
		
	}

}
