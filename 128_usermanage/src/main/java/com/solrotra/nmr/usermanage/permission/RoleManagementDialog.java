/*
 * Shows every role from UserUtils in a table and lets the user add, edit or remove roles,
 * reloading the table from UserUtils after each change that succeeds. The first column holds the
 * role id at zero width. The edit and remove handlers read that column, and column 1 (the role
 * name), from the selected rows to find the role. Add and edit open AddRoleDialog or
 * EditRoleDialog and refresh only when those return OK. The dialog replaces the default OK/Cancel
 * pair with one OK button, is resizable, and centres itself on the primary monitor.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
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

public class RoleManagementDialog extends Dialog {
	private Button addButton;
	private Button removeButton;
	private Button editButton;
	
	private TableViewer tableViewer;
	/**
	 * The viewer's input is this list, loaded in the constructor and reloaded by updateTable, so
	 * changes saved through UserUtils show up only after updateTable runs.
	 */
	private List<Role> roles = new LinkedList<Role>();

	INMRDataBase nmrDataBase = null;
	
	public RoleManagementDialog(Shell parentShell) {
		super(parentShell);
		roles = UserUtils.getRoles();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {	
		parent.getShell().setText(Messages.RoleManagementDialog_Role_manage);
		Composite composite = new Composite(parent , SWT.BORDER);
		GridLayout layout = new GridLayout(2 , false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT,SWT.FILL,true, true,1,1));
		// Spans 20 rows so the table runs down the first column while the three buttons each take
		// one cell of the second column.
		GridData gridData = new GridData(SWT.LEFT,SWT.FILL,false, true,1,20);		
		
		tableViewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);		
		TableColumn userIdColumn = new TableColumn(table, SWT.NONE);
		// Zero width and no resizing keep the role id out of sight, while getText(0) still returns
		// it for the edit and remove handlers.
		userIdColumn.setWidth(0);
		userIdColumn.setResizable(false);

		TableColumn realNameColumn = new TableColumn(table, SWT.NONE);
		realNameColumn.setText(Messages.RoleManagementDialog_RoleName);
		realNameColumn.setWidth(80);

		TableColumn loginNameColumn = new TableColumn(table, SWT.NONE);
		loginNameColumn.setText(Messages.RoleManagementDialog_RoleDesc);
		loginNameColumn.setWidth(100);
		
		TableColumn acountColumn = new TableColumn(table, SWT.NONE);
		acountColumn.setText(Messages.RoleManagementDialog_Permis);
		acountColumn.setWidth(150);
		
		tableViewer.setContentProvider(new RoleTableViewerContentProvider());
		tableViewer.setLabelProvider(new RoleTableViewerLabelProvider());
		tableViewer.setInput(roles);
		
		GridData NewGridData = new GridData(SWT.FILL,SWT.CENTER, false, false,1,1);
		NewGridData.widthHint = 120;
		addButton = new Button(composite 	, SWT.NONE);
		addButton.setText(Messages.UserView_addButton);
		addButton.setLayoutData(NewGridData);	
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> permissions = UserUtils.getAllPermissions();
				// With no permission names AddRoleDialog would have nothing to offer, so a warning
				// is shown and the dialog is not opened.
				if (permissions.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", Messages.RoleManagementDialog_Failed_getPermis);
				    return;
				}
				AddRoleDialog userDialog = new AddRoleDialog(Display.getCurrent().getActiveShell(), permissions);
				int open  = userDialog.open();
				if (open != Window.OK) {
					return;
				}
				updateTable();				
				table.layout();
			}
		});	
		
		GridData editGridData = new GridData(SWT.FILL,SWT.CENTER, false, false,1,1);
		editGridData.widthHint = 120;
		editButton = new Button(composite,SWT.NONE);
		editButton.setText(Messages.UserView_editButton);
		editButton.setLayoutData(editGridData);	
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only one row is edited even when several are selected; -1 means nothing is
				// selected.
				int sellnices = table.getSelectionIndex();
				if (sellnices == -1) {
					MessageDialog.openInformation(null, "Information", Messages.RoleManagementDialog_Please_select_role);
					return;
				}
				String id = table.getItem(sellnices).getText(0);
				// The role is fetched again by the id in the hidden column; a null result ends the
				// handler with an error before EditRoleDialog is opened.
				Role editRole = UserUtils.getRoleById(id);				
				if (editRole == null) {
					MessageDialog.openError(null, "Error", Messages.RoleManagementDialog_Failed_get_select_role);
					return;
				}
				EditRoleDialog editRoleDialog = new EditRoleDialog(Display.getCurrent().getActiveShell(), editRole);
				int open  = editRoleDialog.open();
				if (open != Window.OK) {
					return;
				}
				updateTable();				
				table.layout();
			}
		});	
		
		GridData removeGridData = new GridData(SWT.FILL,SWT.CENTER, false, false,1,1);
		removeGridData.widthHint = 120;
		removeButton = new Button(composite,SWT.NONE);
		removeButton.setText(Messages.UserView_deleteButton);
		removeButton.setLayoutData(removeGridData);	
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] sellnices = table.getSelectionIndices();		
				if(sellnices==null||sellnices.length<=0){
					return;
				}
				boolean ok = MessageDialog.openQuestion(null, "Question", Messages.RoleManagementDialog_Are_you_sure_remove_role);
				if (!ok) {
					return;
				}
				// read the selected rows before the table gets refreshed
				String[] roleIds = new String[sellnices.length];
				String[] roleNames = new String[sellnices.length];
				for (int i = 0; i < sellnices.length; i++) {
					roleIds[i] = table.getItem(sellnices[i]).getText(0);
					roleNames[i] = table.getItem(sellnices[i]).getText(1);
				}
				// Each selected role passes three checks in order: the name Administrator is
				// refused, a role that still has users is refused, and a failed delete is refused.
				// The first refusal ends the whole loop, so roles deleted earlier in the same pass
				// stay deleted and later ones are not tried.
				for(int i = 0; i < sellnices.length; i++){
					String roleId = roleIds[i];
					String roleName = roleNames[i];
					if(roleName.equals("Administrator")){ //$NON-NLS-1$
						MessageDialog.openWarning(null, "Warning", Messages.RoleManagementDialog_Can_not_remove_role);
						return;
					}
					List<User> users = UserUtils.getUsersByRoleId(roleId);					
					if (users!=null && !users.isEmpty()) {
						MessageDialog.openWarning(null, "Warning", Messages.RoleManagementDialog_move_user_to_otherRole_before_delete);
						return;
					}

					if(!UserUtils.deleteRole(roleId)){
						MessageDialog.openWarning(null, "Warning", Messages.RoleManagementDialog_Failed_delete_role);
						return;
					}				
					// Runs after each deletion, so every role removed shows at once even if a
					// later role stops the loop.
					updateTable();
					table.layout();		
				}								
			}
		});			
		return composite;
	}
	
	protected void updateTable() {
		roles = UserUtils.getRoles();
		tableViewer.setInput(roles);
	}

	class MyValidator implements IInputValidator {

		@Override
		public String isValid(String newText) {
			// Accepts only a non-empty run of ASCII letters, digits and hyphens. Returning null
			// tells JFace the text is valid, and any other string is shown as the error. "lab-2"
			// passes, while "lab 2" fails on the space.
			Pattern p = Pattern.compile("^[a-zA-Z0-9-]+$"); //$NON-NLS-1$
			Matcher m = p.matcher(newText);
			if (m.find()) {
				return null;
			}
			return "Please enter letters or numbers!"; //$NON-NLS-1$
		}

	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(600, 500);
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		// Centres the shell on the primary monitor. On a 1920x1080 monitor at origin 0,0, the
		// 600x500 shell goes to x = (1920-600)/2 = 660 and y = (1080-500)/2 = 290.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		newShell.setLocation(x, y);
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Returning null means the inherited button-bar setup creates no buttons through this
		// method; the single button is added in initializeBounds instead.
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		//get button bar to add button
		Composite comp = (Composite)getButtonBar();
		// Calls the superclass version directly, since this class's createButton returns null. The
		// id is OK, so pressing it closes the dialog with Window.OK.
		super.createButton(comp, OK, "OK", false);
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
