/*
 * Builds the automation script settings tab: a table of script records from the automation
 * database, with add, edit and delete buttons beside it. The constructor loads the records before
 * building widgets, so the viewer starts filled. Add opens AddScriptDialog, edit looks up the
 * selected record by id and opens EditScriptDialog, and delete removes the record through
 * AutomationDBUtil. Each success path ends in updateTable, which reloads every record and resets
 * the viewer input. Handlers read the record id from a hidden first column, and mouse movement
 * over the folder's controls updates the global last-operation time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.view.tableview.AutomationTableViewerProvider;
import com.solrotra.nmr.automation.view.tableview.ScriptTableViewerLabelProvider;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.database.H2.bean.automation.ScriptInfo;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;

public class ScriptConfig extends ConfigTabItem {

	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Two-level position in the settings tree, the automation group and then the script page,
	 * returned by getConfigTreePath.
	 */
	private static List<String> configTreePath = new ArrayList<String>(Arrays.asList(Messages.AutomationPrefDialogMenu_automation, Messages.ScriptConfig_script));

	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	private Button enableScriptBtn;

	private Button addButton = null;
	private Button removeButton = null;
	private Button editButton = null;

	/**
	 * Reassigned by the constructor and by updateTable; each new list is handed to the viewer
	 * through setInput.
	 */
	private List<ScriptInfo> scripts = new ArrayList<ScriptInfo>();

	private Table scriptTable = null;
	private TableViewer tableViewer;

	public ScriptConfig(CTabFolder parent, int style) {
		super(parent, style);
		// Must run before the widgets are built, because the table's input is set from this field.
		scripts = AutomationDBUtil.getScriptInfo();
		createUpAndDownSampleTableItem(parent);
	}

	private void createUpAndDownSampleTableItem(CTabFolder folder) {

		Composite comp = new Composite(folder, SWT.NONE);

		// Two columns: the table fills the first, and the three buttons fall one per row into the
		// second.
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);

		// A vertical span of 30 rows lets the table stretch down past the three stacked buttons in
		// the other column.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 30);

		tableViewer = new TableViewer(comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		scriptTable = tableViewer.getTable();
		scriptTable.setHeaderVisible(true);
		scriptTable.setLinesVisible(true);
		scriptTable.setLayoutData(gridData);

		// Zero-width, non-resizable column whose hidden text is the script id that the edit and
		// delete handlers read with getText(0).
		TableColumn column = new TableColumn(scriptTable, SWT.NONE);
		column.setText("");
		column.setResizable(false);
		column.setWidth(0);

		TableColumn column1 = new TableColumn(scriptTable, SWT.NONE);
		column1.setText(Messages.ScriptConfig_enable_script);
		column1.setWidth(80);

		TableColumn column2 = new TableColumn(scriptTable, SWT.NONE);
		column2.setText(Messages.ScriptConfig_Execute_after);
		column2.setWidth(90);

		TableColumn column3 = new TableColumn(scriptTable, SWT.NONE);
		column3.setText(Messages.ScriptConfig_scrilpt_file);
		column3.setWidth(300);

		tableViewer.setLabelProvider(new ScriptTableViewerLabelProvider());
		tableViewer.setContentProvider(new AutomationTableViewerProvider());
		tableViewer.setInput(scripts);

		/* 添加按钮 */
		GridData addGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		addGridData.widthHint = 80;
		addButton = new Button(comp, SWT.NONE);
		addButton.setText(Messages.AutomationView_auto_add);
		addButton.setLayoutData(addGridData);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opened without a parent shell; the table reloads only when the dialog returns
				// OK.
				AddScriptDialog addDialog = new AddScriptDialog(null);
				int open = addDialog.open();
				if (open == Window.OK) {
					updateTable();
				}
			}
		});

		/* 编辑按钮 */
		GridData editGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		editGridData.widthHint = 100;
		editButton = new Button(comp, SWT.NONE);
		editButton.setText(Messages.AutomationPopupMenu_edit);
		editButton.setLayoutData(editGridData);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected the user is warned; with several rows selected,
				// getSelectionIndex picks one, so only that script is edited.
				int selCount = scriptTable.getSelectionCount();
				if (selCount == 0) {
					MessageDialog.openWarning(null, "Warning", Messages.IAutomationConstants_Error_Select_a_Item);
					return;
				}
				int selIndex = scriptTable.getSelectionIndex();
				TableItem tableItem = scriptTable.getItem(selIndex);
				String id = tableItem.getText(0);

				// An empty id in the hidden column is only logged; the user sees no message.
				if (id.isEmpty()) {
					logger.error(" Id is empty.");
					return;
				}

				// The record is fetched from the database by id rather than taken from the
				// viewer's list; a null result aborts with a logged error and a warning.
				ScriptInfo scriptInfo = AutomationDBUtil.getScriptInfoById(id);
				if (scriptInfo == null) {
					logger.error("Failed to get script info by id.");
					MessageDialog.openWarning(null, "Warning", Messages.ScriptConfig_Failed_get_script_info);
					return;
				}

				Shell shell = Display.getCurrent().getActiveShell();
				EditScriptDialog editScriptDialog = new EditScriptDialog(shell, scriptInfo);
				if (editScriptDialog.open() == Window.OK) {
					updateTable();
				}
			}
		});

		/* 删除按钮 */
		GridData removeGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		removeGridData.widthHint = 100;
		removeButton = new Button(comp, SWT.NONE);
		removeButton.setText(Messages.AutomationPopupMenu_delete);
		removeButton.setLayoutData(removeGridData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Same selection rules as edit: one script per click, taken from
				// getSelectionIndex, even though the table allows multi-selection.
				int selCount = scriptTable.getSelectionCount();
				if (selCount == 0) {
					MessageDialog.openWarning(null, "Warning", Messages.IAutomationConstants_Error_Select_a_Item);
					return;
				}
				int selIndex = scriptTable.getSelectionIndex();
				TableItem tableItem = scriptTable.getItem(selIndex);
				String id = tableItem.getText(0);

				if (id.isEmpty()) {
					logger.error(" Id is empty.");
					return;
				}

				// Deletes at once with no confirmation prompt; a false result warns the user and
				// leaves the table unrefreshed.
				boolean flag = AutomationDBUtil.delScriptInfoBy(id);
				if (!flag) {
					logger.error("Faield to delete script.");
					MessageDialog.openWarning(null, "Warning", Messages.ScriptConfig_Failed_delete_script);
					return;
				}
				updateTable();
			}
		});

		init();

		setControl(comp);

		// Attached to every control in the folder at this point, including other tabs' controls;
		// controls added later are not covered.
		addMouseListenerToAllChildren(folder, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}

	private void init() {
	}

	/**
	 * Depth-first over descendants only: comp itself gets no listener, and disposed children and
	 * their subtrees are skipped.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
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

	/*
	 * 更新表格数据
	 */
	protected void updateTable() {
		// Reloads every record, swaps the viewer input and lays out the table again, so added,
		// edited or deleted scripts appear.
		scripts = AutomationDBUtil.getScriptInfo();
		tableViewer.setInput(scripts);
		scriptTable.layout();
	}
}
