/*
 * Builds the role-management settings tab: a table of roles from the automation database, with a
 * column of add, edit and delete buttons beside it. The constructor loads the role list before it
 * builds the widgets, so the viewer's first input is already filled. Each button handler calls
 * AutomationDBUtil or opens a RoleConfigDialog. On success it calls updateTable, which reloads the
 * whole list and resets the viewer input instead of changing rows in place. Handlers identify a
 * row by the text of a hidden first column, and mouse movement over the tab folder's controls
 * records the global last-operation time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.role.RoleTableViewerContentProvider;
import com.solrotra.nmr.automation.role.RoleTableViewerLabelProvider;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.database.H2.bean.automation.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RoleManagerConfig extends ConfigTabItem {

	/**
	 * 标识该界面应该插入的二级树位置及名称
	 */
	public static final List<String> configTreePath = new ArrayList<String>(Arrays.asList(Messages.AutomationPrefDialogMenu_usersettings, Messages.RoleManagerConfig_Role_manage));

	private Button addButton, removeButton, editButton;
	/**
	 * Reassigned by the constructor and by updateTable; each new list is handed to the viewer
	 * through setInput.
	 */
	private List<Role> roles = new LinkedList<Role>();
	INMRDataBase nmrDataBase = null;

	TableViewer tableViewer;

	/**
	 * 获取该界面应该插入的二级树位置及名称
	 * 
	 * @return configTreePath
	 */
	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	public RoleManagerConfig(CTabFolder parent, int style) {
		super(parent, style);
		// Must run before createDialogArea, because the table's input is set from this field while
		// the widgets are built.
		roles = AutomationDBUtil.getRoleList();
		createDialogArea(parent);
	}

	private void createDialogArea(CTabFolder parent) {
		Composite composite = new Composite(parent, SWT.BORDER);

		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Spans three grid rows in the first column, matching the three-row span of the button
		// composite in the second column.
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 3);
		// getItemHeight can report zero or less before the table is shown; the fallback estimates
		// a row as the first font's height plus 6, e.g. 9 + 6 = 15.
		int rowHeight = table.getItemHeight();
		if (rowHeight <= 0) {
			rowHeight = table.getFont().getFontData()[0].getHeight() + 6;
		}
		// Sizes the table to about ten visible rows plus the header: with rows of 20 and a header
		// of 25 the hint is 20 * 10 + 25 = 225.
		gridData.heightHint = (rowHeight) * 10 + table.getHeaderHeight();
		table.setLayoutData(gridData);

		// Zero-width, non-resizable first column: its text stays hidden but holds each row's role
		// id, which the edit and delete handlers read with getText(0).
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setWidth(0);
		column.setResizable(false);

		column = new TableColumn(table, SWT.NONE);
		column.setText(Messages.RoleManagerConfig_RoleName);
		column.setWidth(80);

		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(Messages.RoleManagerConfig_Descrip);
		column2.setWidth(100);

		tableViewer.setContentProvider(new RoleTableViewerContentProvider());
		tableViewer.setLabelProvider(new RoleTableViewerLabelProvider());
		tableViewer.setInput(roles);

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayout buttonLayout = new GridLayout(1, false);
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 3));

		GridData NewGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		NewGridData.widthHint = 120;
		addButton = new Button(buttonComposite, SWT.NONE);
		addButton.setText(Messages.AutomationView_auto_add);
		addButton.setLayoutData(NewGridData);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checked before any dialog opens: with no permissions returned, the user gets a
				// warning and no role can be created.
				List<String> permissions = AutomationDBUtil.getAllPermissions();
				if (permissions.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", Messages.RoleManagerConfig_Failed_get_permis_info);
					return;
				}

				// An empty id is passed here, while the edit handler passes the selected role's
				// id.
				RoleConfigDialog userDialog = new RoleConfigDialog(Display.getCurrent().getActiveShell(), "");
				int open = userDialog.open();
				if (open != Window.OK) {
					return;
				}
				// Only an OK result refreshes; a cancelled dialog leaves the table as it was.
				updateTable();
				table.layout();
			}
		});

		GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		editGridData.widthHint = 120;
		editButton = new Button(buttonComposite, SWT.NONE);
		editButton.setText(Messages.AutomationViewTable_edit);
		editButton.setLayoutData(editGridData);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex gives -1 when nothing is selected; with several rows selected,
				// only one role is edited.
				int sellnices = table.getSelectionIndex();
				if (sellnices == -1) {
					MessageDialog.openInformation(null, "Information", "Please select a role item!");
					return;
				}
				String id = table.getItem(sellnices).getText(0);

				RoleConfigDialog userDialog = new RoleConfigDialog(Display.getCurrent().getActiveShell(), id);
				int open = userDialog.open();
				if (open != Window.OK) {
					return;
				}
				updateTable();
				table.layout();
			}
		});

		GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		removeGridData.widthHint = 120;
		removeButton = new Button(buttonComposite, SWT.NONE);
		removeButton.setText(Messages.AutomationPopupMenu_delete);
		removeButton.setLayoutData(removeGridData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The table allows multi-selection, so every selected row is deleted in turn; an
				// empty selection does nothing and shows no message.
				int[] sellnices = table.getSelectionIndices();
				if (sellnices == null || sellnices.length <= 0) {
					return;
				}

				boolean ok = MessageDialog.openConfirm(null, "Warning", Messages.RoleManagerConfig_Sure_delete_select_role_item);
				if (!ok) {
					return;
				}

				// Read the selected rows first, the table is refreshed after each deletion
				String[] roleIds = new String[sellnices.length];
				String[] roleNames = new String[sellnices.length];
				for (int i = 0; i < sellnices.length; i++) {
					roleIds[i] = table.getItem(sellnices[i]).getText(0);
					roleNames[i] = table.getItem(sellnices[i]).getText(1);
				}

				for (int i = 0; i < sellnices.length; i++) {
					String roleId = roleIds[i];
					String roleName = roleNames[i];

					// Exact, case-sensitive match on the name column. A protected role ends the
					// whole loop, so roles before it in the selection are already deleted and the
					// rest are left.
					if (roleName.equals("admin") || roleName.equals("Gxp")) {
						MessageDialog.openWarning(null, "Warning", Messages.RoleManagerConfig_Role_cannot_delete);
						return;
					}

					// Delete role
					if (!AutomationDBUtil.deleteRole(roleId)) {
						MessageDialog.openWarning(null, "Warning", Messages.RoleManagerConfig_Failed_del_role);
						return;
					}

					updateTable();
					table.layout();
				}

			}
		});
		setControl(composite);
		// 给当前界面创建一个鼠标的监听器，监控鼠标活动时间
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}

	/*
	 * 更新表格数据
	 */
	protected void updateTable() {
		// Reads the full role list again and swaps the viewer input, so added, edited and deleted
		// roles all show without tracking individual changes.
		roles = AutomationDBUtil.getRoleList();
		tableViewer.setInput(roles);
	}

	class MyValidator implements IInputValidator {
		@Override
		public String isValid(String newText) {
			Pattern p = Pattern.compile("^[a-zA-Z0-9-]+$");
			Matcher m = p.matcher(newText);
			if (m.find()) {
				return null;
			} else {
				return Messages.RoleManagerConfig_please_imput_letters_number;
			}
		}
	}

	/*
	 * 给当前界面上的所有控件都添加一个鼠标的监听器，当鼠标移动的时候，鼠标的监听器被触发，设置鼠标活动时间为当前系统时间
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		// Depth-first walk over descendants only: comp itself gets no listener, and disposed
		// children and their subtrees are skipped.
		for (Control child : comp.getChildren()) {
			if (child.isDisposed()) {
				continue;
			}
			child.addMouseMoveListener(mouseMoveListener);
			if (child instanceof Composite) {
				addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
			}
		}
	}
}
