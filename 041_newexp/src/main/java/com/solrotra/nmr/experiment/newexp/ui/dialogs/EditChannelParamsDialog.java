/*
 * Lets the user view and change a set of source-to-target parameter mappings, held in a working
 * copy of the caller's map and shown as one table row per map entry. The add and edit buttons open
 * AddParamMappingDialog with the same source and target lists, then write the result into the map
 * and patch the matching table row; remove drops the selected entry from both. Table rows are the
 * map's own entry objects, so changing an entry's value changes the map too. The caller reads the
 * final mapping through getParams.
 */
package com.solrotra.nmr.experiment.newexp.ui.dialogs;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.experiment.newexp.util.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 通道参数的对话框
 */
public class EditChannelParamsDialog extends Dialog {
	/** 源参数的列表 */
	private List<String> fromParams = null;
	/** 目标参数的列表 */
	private List<String> toParams = null;
	/** 当前映射的参数 */
	private Map<String, String> params = new HashMap<String, String>();

	// table fields
	/** 显示参数的表格视图 */
	private TableViewer tableViewer;
	/**
	 * Order must match the column indexes used by TableLabelProvider: index 0 shows the entry key
	 * (source), index 1 its value (target).
	 */
	private String[] tableColumnHeaders = new String[] {
			Messages.EditChannelParamsDialog_from,
			Messages.EditChannelParamsDialog_to };
	/** 编辑按钮 */
	private Button editButton;
	/** 移除按钮 */
	private Button removeButton;

	/**
	 * 构造函数
	 * 
	 * @param parentShell
	 *            父窗口
	 * @param fromParams
	 *            源参数的列表
	 * @param toParams
	 *            目标参数的列表
	 * @param params
	 *            当前映射的参数
	 */
	public EditChannelParamsDialog(Shell parentShell, List<String> fromParams,
			List<String> toParams, Map<String, String> params) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE
				| SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.fromParams = fromParams;
		this.toParams = toParams;
		// Only a HashMap is cloned, giving a shallow copy, so edits here leave the caller's map
		// untouched; null or any other map type leaves params as the empty HashMap.
		if (params != null && params instanceof HashMap<?, ?>) {
			this.params = (Map<String, String>) ((HashMap<String, String>) params)
					.clone();
		}
	}

	/**
	 * Creates the parameter table with its add, edit and remove buttons above
	 * the button bar.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the dialog contents
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 10;
		gl.marginBottom = 0;
		gl.marginWidth = 10;
		topComp.setLayout(gl);
		topComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTableViewer(topComp);
		createButtons(topComp);

		// Both buttons start disabled; selecting the first entry below fires the selection
		// listener, which enables them again. That first entry is whatever HashMap iteration
		// yields, not a sorted one.
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		if (!params.isEmpty()) {
			tableViewer.setSelection(new StructuredSelection(params.entrySet()
					.iterator().next()));
		}

		return super.createContents(parent);
	}

	protected void createTableViewer(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);

		Composite composite = new Composite(scrolledComposite, 65536);
		composite.setLayout(new FillLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		tableViewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Each header gets a resizable, unmovable column 150 pixels wide, so the two headers give
		// a 300-pixel table before any resizing.
		for (int i = 0; i < tableColumnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE, i);
			column.setText(tableColumnHeaders[i]);
			column.setResizable(true);
			column.setMoveable(false);
			column.setWidth(150);
		}

		// Keeps edit and remove enabled exactly while a row is selected.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = tableViewer.getSelection();
				if (selection != null && !selection.isEmpty()) {
					editButton.setEnabled(true);
					removeButton.setEnabled(true);
				} else {
					editButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
			}
		});
		// The content provider returns the map's entry objects as rows, which is why the handlers
		// can pass entries from getEntry straight to add, update, remove and setSelection.
		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		// initialize
		tableViewer.setInput(params);

		scrolledComposite.setContent(composite);
		// The content's preferred size becomes the scroll minimum, so scroll bars appear when the
		// dialog is shrunk below it.
		Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);
	}

	/**
	 * Stacks add, edit and remove in one column beside the table; edit and remove are kept in
	 * fields so the selection listener can toggle them.
	 */
	private void createButtons(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		gl.marginWidth = 0;
		topComp.setLayout(gl);
		topComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// add
		final Button addButton = SWTUtil.createButton(topComp, SWT.PUSH,
				Messages.EditChannelParamsDialog_addButton, gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleAddSelected();
			}
		});
		// edit
		editButton = SWTUtil.createButton(topComp, SWT.PUSH,
				Messages.EditChannelParamsDialog_editButton, gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleEditSelected();
			}
		});
		// remove
		removeButton = SWTUtil.createButton(topComp, SWT.PUSH,
				Messages.EditChannelParamsDialog_removeButton, gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleRemoveSelected();
			}
		});
	}

	/**
	 * Opens the mapping dialog, prefilled with the selected row if there is one. Example: with A→B
	 * selected, choosing A→C sets the existing entry to C and updates its row; choosing D→E with D
	 * absent puts a new entry, adds its row and selects it; choosing A→B again changes nothing.
	 */
	private void handleAddSelected() {
		Entry<String, String> selectedEntry = getSelectedEntry(tableViewer);
		AddParamMappingDialog dialog = new AddParamMappingDialog(getShell(),
				fromParams, toParams);
		if (selectedEntry != null) {
			dialog = new AddParamMappingDialog(getShell(), fromParams, toParams,
					selectedEntry.getKey(), selectedEntry.getValue());
		}
		if (dialog.open() == Window.OK) {
			String fromParamName = dialog.getFromParamName();
			String toParamName = dialog.getToParamName();
			String value = params.get(fromParamName);
			if (value == null) {
				params.put(fromParamName, toParamName);
				Entry<String, String> entry = getEntry(params, fromParamName);
				tableViewer.add(entry);
				tableViewer.setSelection(new StructuredSelection(entry));
			} else if (!value.equals(toParamName)) {
				Entry<String, String> entry = getEntry(params, fromParamName);
				// setValue on the live HashMap entry writes through to params, so only the row
				// needs updating.
				entry.setValue(toParamName);
				tableViewer.update(entry, null);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handleEditSelected() {
		Entry<String, String> selectedEntry = getSelectedEntry(tableViewer);
		if (selectedEntry == null) {
			return;
		}
		AddParamMappingDialog dialog = new AddParamMappingDialog(getShell(),
				fromParams, toParams, selectedEntry.getKey(),
				selectedEntry.getValue());
		dialog.setTitle(Messages.EditChannelParamsDialog_title1);
		if (dialog.open() == Window.OK) {
			String fromParamName = dialog.getFromParamName();
			String toParamName = dialog.getToParamName();
			// Same source: only the value changes, in place. Different source, e.g. A→B edited to
			// D→E: the A entry is removed, D→E is put and the table is refreshed from the map;
			// refresh is used rather than add because when D was already mapped, put only replaces
			// its value and no new entry appears.
			if (fromParamName.equals(selectedEntry.getKey())) {
				selectedEntry.setValue(toParamName);
				tableViewer.update(selectedEntry, null);
			} else {
				params.entrySet().remove(selectedEntry);
				tableViewer.remove(selectedEntry);
				params.put(fromParamName, toParamName);
				tableViewer.refresh();
				selectedEntry = getEntry(params, fromParamName);
				tableViewer.setSelection(new StructuredSelection(selectedEntry));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handleRemoveSelected() {
		Entry<String, String> selectedEntry = getSelectedEntry(tableViewer);
		if (selectedEntry == null) {
			return;
		}
		// Removing the entry object through entrySet deletes its mapping from params; the viewer
		// row for that same entry object is removed next.
		params.entrySet().remove(selectedEntry);
		tableViewer.remove(selectedEntry);
		// Disables both buttons when nothing remains selected after the row is gone.
		if (tableViewer.getSelection().isEmpty()) {
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}

	@SuppressWarnings("unchecked")
	protected Entry<String, String> getSelectedEntry(TableViewer tableViewer) {
		ISelection selection = tableViewer.getSelection();
		if (selection != null && selection instanceof StructuredSelection) {
			Object selectedObject = ((StructuredSelection) selection)
					.getFirstElement();
			if (selectedObject != null && selectedObject instanceof Entry<?, ?>) {
				return (Entry<String, String>) selectedObject;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected Entry<String, String> getEntry(Map<String, String> map, String key) {
		for (Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey().equals(key)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @return the params
	 */
	public Map<String, String> getParams() {
		// Returns the working map itself, already changed by add, edit and remove; it holds those
		// changes whether the dialog closed with OK or Cancel.
		return params;
	}

	/**
	 * Sets the dialog title on the shell.
	 * 
	 * @param newShell
	 *            the shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.EditChannelParamsDialog_title);
	}

	/**
	 * Turns a Map input into an array of its entries, one row each; any other input, including
	 * null, gives an empty table.
	 */
	@SuppressWarnings("rawtypes")
	protected class TableContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof Map) {
				return ((Map) inputElement).entrySet().toArray();
			}
			return new Object[0];
		}

	}

	@SuppressWarnings("rawtypes")
	protected class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			try {
				if (columnIndex == 0) {
					// Column 0 shows the key and column 1 the value; any other column, or an
					// element that is not an entry with string parts, yields null instead of an
					// exception.
					return (String) ((Entry) element).getKey();
				} else if (columnIndex == 1) {
					return (String) ((Entry) element).getValue();
				}
				return null;
			} catch (Exception e) {
				return null;
			}

		}

	}
}
