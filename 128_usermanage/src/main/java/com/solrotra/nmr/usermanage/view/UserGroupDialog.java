/*
 * Shows a resizable dialog that lists user groups from the Global database, reached through an
 * OSGi database service, with buttons to add, edit and remove groups. The constructor loads the
 * list before any widgets exist, and createDialogArea binds it to a table whose hidden first
 * column carries each group's id. Add and edit open a child dialog and, on OK, reload the list and
 * reset the table input. Remove deletes rows straight from the table and database. The service
 * reference is released and fetched again on each reload, and released on close.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;
import com.solrotra.nmr.usermanage.view.tableview.TableViewerContentProvider;
import com.solrotra.nmr.usermanage.view.tableview.UserGroupTableViewerLabelProvider;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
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
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class UserGroupDialog extends Dialog {
	private Logger logger = LoggerFactory.getLogger(UserGroupDialog.class);
	/**
	 * Holds the database service reference between calls so that checkService() and close() can
	 * release it; checkService() clears it when no service object could be obtained.
	 */
	private ServiceReference ref = null;
	private INMRDataBase nmrDataBase = null;
	
	/**
	 * Each reload replaces this list rather than changing it, so the viewer input must be set
	 * again after every getUserGroupList() call.
	 */
	List<UserGroup> groups = new LinkedList<UserGroup>() ;
	TableViewer tableViewer;
	
	public UserGroupDialog(Shell parentShell) {
		super(parentShell);
		getUserGroupList();
	}
	
	/**
	 * When the service is missing, this logs and returns, leaving groups as it was, so the table
	 * keeps showing the previous rows.
	 */
	private void getUserGroupList() {
		this.checkService();
		if(ref == null){
			logger.error("ref == null");
			return ;
		}
		if(nmrDataBase == null){
			Activator.getContext().ungetService(ref);
			logger.error("nmrDataBase == null");
			return ;
		}
		final String sql = "select groupName, * from usergroup order by groupName;";
		groups = nmrDataBase.selectList(sql, UserGroup.class.getName(), "Global");
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.UserGroupDialog_User_group_manage);
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData compGridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		composite.setLayoutData(compGridData);
		
		// The table spans 18 rows of the two-column grid, so the three buttons, one per row in the
		// second column, stack beside it.
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 18);
		tableViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.H_SCROLL |
				SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);
		
		// hidden column holding the group id
		TableColumn idColName = new TableColumn(table, SWT.NONE);
		// A zero width that cannot be resized keeps the id out of sight, while getText(0) can
		// still read it in the edit and remove handlers.
		idColName.setWidth(0);
		idColName.setResizable(false);
		TableColumn groupNameColName = new TableColumn(table, SWT.NONE);
		groupNameColName.setText(Messages.UserGroupDialog_groupName);
		groupNameColName.setWidth(100);
		TableColumn descriptionColName = new TableColumn(table, SWT.NONE);
		descriptionColName.setText(Messages.UserGroupDialog_desc);
		descriptionColName.setWidth(150);
		tableViewer.setContentProvider(new TableViewerContentProvider());
		tableViewer.setLabelProvider(new UserGroupTableViewerLabelProvider());
		tableViewer.setInput(groups);
		
		
		GridData BtnGridData = new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1);
		BtnGridData.widthHint = 100;
		Button btnAdd = new Button(composite, SWT.NONE);
		btnAdd.setText(Messages.UserGroupDialog_add);
		btnAdd.setLayoutData(BtnGridData);
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell activeShell = Display.getCurrent().getActiveShell();
				AddGroupDialog dlg = new AddGroupDialog(activeShell);
				int ret = dlg.open();
				if(ret != Dialog.OK){
					return ;
				}
				// Reloading from the database, rather than adding the row locally, makes the table
				// show what was actually stored.
				getUserGroupList();
				tableViewer.setInput(groups);
				table.layout();
			}
		});
		
		// Each button gets a fresh GridData because SWT layout data must not be shared between
		// controls.
		BtnGridData = new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1);
		BtnGridData.widthHint = 100;
		Button btnEdit = new Button(composite, SWT.NONE);
		btnEdit.setText(Messages.UserGroupDialog_edit);
		btnEdit.setLayoutData(BtnGridData);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table allows several selected rows, but only the single index returned here
				// is edited.
				int sellnuce = table.getSelectionIndex();
				if(sellnuce == -1){
					MessageDialog.openInformation(null, "Information", Messages.UserGroupDialog_Please_select_group);
					return ;
				}
				// The group is rebuilt from the cell texts shown in the row rather than taken from
				// groups, so the edit dialog receives what the label provider rendered.
				String groupid = table.getItem(sellnuce).getText(0);
				String name = table.getItem(sellnuce).getText(1);
				String description = table.getItem(sellnuce).getText(2);
	            
				UserGroup userGroup = new UserGroup();
				userGroup.setId(groupid);
				userGroup.setGroupName(name);
				userGroup.setDescription(description);
				EditGroupDialog dlg = new EditGroupDialog(Display.getCurrent().getActiveShell());
				dlg.setUserGroup(userGroup);
				int ret = dlg.open();
				if(ret != Dialog.OK){
					return ;
				}
				getUserGroupList();
				tableViewer.setInput(groups);
				table.layout();
			}
		});
		
		BtnGridData = new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1);
		BtnGridData.widthHint = 100;
		Button btnRemove = new Button(composite, SWT.NONE);
		btnRemove.setText(Messages.UserView_deleteButton);
		btnRemove.setLayoutData(BtnGridData);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int[] sellnices = table.getSelectionIndices();
				if(sellnices != null && sellnices.length > 0){
					// remove from the highest index down so earlier removals do not shift later rows
					Arrays.sort(sellnices);
					for(int i = sellnices.length - 1; i >= 0; i--){
						int sellnice = sellnices[i];
						String groupid = table.getItem(sellnice).getText(0);
						String name = table.getItem(sellnice).getText(1);
						// Either warning returns from the whole handler, not just this row. With
						// rows 1 and 4 selected and row 1 named Default, row 4 is handled first
						// and may already be deleted when row 1 stops the loop.
						if(name.equals("Default")){
							MessageDialog.openWarning(null, "Warning", Messages.UserGroupDialog_can_not_del_defaultGroup);
							return ;
						}
						
						if(NmrUser.userGroupName.equals(name)){
							MessageDialog.openWarning(null, "Warning", Messages.UserGroupDialog_can_not_del_currUser_group);
							return ;
						}
						
						// Two confirmations are asked for each row; declining either one skips
						// only that row and moves on to the next lower index.
						boolean isDel = MessageDialog.openQuestion(null, "Warning", 
								Messages.UserGroupDialog_group_includedUser_del_move2Other_group);
						
						if(isDel){
							boolean isDelUsers = MessageDialog.openQuestion(null, "Warning", 
									Messages.UserGroupDialog_still_want_remove_group_and_users);
							
							if(isDelUsers){
								// The group's users are deleted before the group row, and they
								// stay deleted even if the group delete below fails.
								UserUtils.deleteUserOfGroup(groupid);
								
								// Single quotes in the id are doubled so that the id stays inside
								// the SQL string literal.
								final String deleteSqlString = "delete from usergroup where id='"+groupid.replace("'", "''")+"'";
								boolean ret = nmrDataBase.executeSql(deleteSqlString, "Global");
								if(ret){
									// Only the table row is removed here; groups still holds the
									// deleted group until the next reload after an add or edit.
									table.remove(sellnice);
									AuditsysLog.audit("Remove group '" + name + "'");
								}
							}
						}
					}
				}
			}
		});
		
		// The listener reaches only controls that exist now; the button bar, which Dialog builds
		// after the dialog area, gets none.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		
		return composite;
	}
	
	protected void updateView(){
		
	}
	
	/**
	 * Releasing any held reference first means at most one service use is held at a time. If a
	 * reference is found but getService returns null, nmrDataBase becomes null and the reference
	 * is released and cleared.
	 */
	private void checkService(){
		if(ref != null){
			Activator.getContext().ungetService(ref);
		}
		ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
		if(ref == null){
			return ;
		}
		nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
		if(nmrDataBase == null){
			Activator.getContext().ungetService(ref);
			ref = null;
			return;
		}
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the superclass from building its default OK and Cancel buttons.
		return null;
	}
	@Override
	protected void initializeBounds() {
		// The button bar exists but is empty here. A single OK button is added through the
		// superclass so it is not suppressed by the override above.
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.OK_ID, "OK", false); //$NON-NLS-1$
		super.initializeBounds();
	}

	@Override
	protected int getShellStyle() {
		// Adds user resizing to the standard dialog shell style.
		return super.getShellStyle() | SWT.RESIZE;
	}
	
	@Override
	public boolean close() {
		// Releases the service use still held from the last reload before the dialog closes.
		if(ref != null){
			Activator.getContext().ungetService(ref);
		}
		return super.close();
	}
	
	/**
	 * Walks the control tree depth-first, attaching the same listener to every child that is not
	 * disposed and descending into nested composites.
	 */
	private void addMouseListenerToAllChildren(Composite composite, MouseMoveListener mouseListener){
		for (Control child : composite.getChildren()) {
			if(child.isDisposed())
				continue;
			child.addMouseMoveListener(mouseListener);
			if (child instanceof Composite) {
				addMouseListenerToAllChildren((Composite) child, mouseListener);
			}
		}
	}
	
}
