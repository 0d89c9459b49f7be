/*
 * Lets the user pick one user group from a list loaded from the database and hands the choice back
 * through getGroupName. The constructor stores the current group name, and createDialogArea builds
 * the list and preselects that name. okPressed copies the selected item back into the same field.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.util.AutomationDBUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * 用于选择用户组的对话框
 */
public class UserGroupListDialog extends Dialog {
	List compExplist = null;
	
	/**
	 * Holds the initial group name and, after OK with a selection, the chosen one; after Cancel it
	 * keeps the initial value.
	 */
	String groupName = "";
	
	public UserGroupListDialog(Shell parentShell,String groupname) {
		super(parentShell);
		groupName=groupname;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("User Group List");
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.marginHeight = 20;
	    layout.marginWidth = 20;
	    layout.numColumns = 2;
	    composite.setLayout(layout);
	    createListArea(composite);
	    return parent;
	}

	private void createListArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 200;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		// Both scroll bars let long group names and long lists fit the fixed 150 by 200 size hint.
		compExplist = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData_1 = new GridData(GridData.FILL_BOTH);
		gridData_1.widthHint = 150;
		gridData_1.heightHint = 200;
		compExplist.setLayoutData(gridData_1);
		
		init();
	}
	
	private void init() {
		String [] userArr = null;
		
		userArr = AutomationDBUtil.getUserGroups();
		compExplist.setItems(userArr);
		// The loop leaves i at the matching index, or at the array length when no entry matches;
		// SWT's select ignores an out-of-range index, so in that case nothing is preselected.
		int i=0;
		for (i=0;i<userArr.length;i++)
		{
			if (groupName.equals(userArr[i]))
				break;
		}
		compExplist.select(i);
	}

	public String getGroupName() {
		return groupName;
	}
	
	@Override
	protected void okPressed() {
		int index = compExplist.getSelectionIndex();
		// 没有选中项时保留原来的组名
		if (index >= 0) {
			String groupname = compExplist.getItem(index);
			groupName=groupname;
		}

		super.okPressed();
	}
	
}
