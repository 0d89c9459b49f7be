/*
 * Builds a two-table picker: the left table lists every nucleus from NMRUtil.NUCLEUS and the right
 * one collects the chosen rows, both with the same four columns. Rows move right with the >>>
 * button or a double-click on the left table. They are dropped with <<< or a double-click on the
 * right. Only pressing OK copies the right table's rows into addedNuclear, which callers read
 * through getAddedNuclear after the dialog closes.
 */
package com.solrotra.nmr.instrument.tune.pref.dialog;

import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.instrument.tune.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * support nuclear dialog
 * 
 */
public class NuclearAddDialog extends Dialog {
	/**
	 * all nuclear table
	 */
	private Table allNuclearTable = null;

	/**
	 * add nuclear table
	 */
	private Table addNuclearTable = null;

	/**
	 * add button
	 */
	private Button addButton = null;

	/**
	 * remove button
	 */
	private Button removeButton = null;

	/**
	 * save add nuclear
	 */
	private String addedNuclear[][] = null;

	/**
	 * constructor
	 * 
	 * @param parentShell
	 */
	public NuclearAddDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * create dialog area
	 */
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.NuclearAddDialog_Add_Nucleus);

		Composite comp = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		comp.setLayout(layout);

		// init all nuclear table
		Composite allNuclearTableComp = new Composite(comp, SWT.NONE);
		// Multi-select with full-row selection lets several nuclei be moved in one step.
		allNuclearTable = new Table(allNuclearTableComp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
				| SWT.MULTI);
		allNuclearTable.setHeaderVisible(true);
		allNuclearTable.setLinesVisible(true);
		// The wrapping composites have no layout, so this fixed pixel size is what gives the table
		// its extent.
		allNuclearTable.setSize(320, 400);
		allNuclearTable.addMouseListener(new MouseAdapter() {
			/**
			 * double click, add
			 */
			public void mouseDoubleClick(MouseEvent e) {
				addNuclear();
			}
		});

		// all nuclear table column
		TableColumn allNuclearCol = new TableColumn(allNuclearTable, SWT.NONE);
		// The column order Nucleus, UScale, Ratio, Spin must match each NMRUtil.NUCLEUS row and
		// the right table, because rows are copied column by column.
		allNuclearCol.setText("Nucleus");
		allNuclearCol.setWidth(60);

		TableColumn allUScaleCol = new TableColumn(allNuclearTable, SWT.NONE);
		allUScaleCol.setText("UScale");
		allUScaleCol.setWidth(90);

		TableColumn allRatioCol = new TableColumn(allNuclearTable, SWT.NONE);
		allRatioCol.setText("Ratio");
		allRatioCol.setWidth(90);

		TableColumn allSpinCol = new TableColumn(allNuclearTable, SWT.NONE);
		allSpinCol.setText("Spin");
		allSpinCol.setWidth(60);

		// add or remove button
		Composite buttonsComp = new Composite(comp, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		buttonsComp.setLayout(rowLayout);

		// >>>
		addButton = new Button(buttonsComp, SWT.NONE);
		addButton.setText("  >>>  ");
		addButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * add
			 */
			public void widgetSelected(SelectionEvent e) {
				addNuclear();
			}
		});

		// <<<
		removeButton = new Button(buttonsComp, SWT.NONE);
		removeButton.setText("  <<<  ");
		removeButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * remove
			 */
			public void widgetSelected(SelectionEvent e) {
				removeNuclear();
			}
		});

		// init add nuclear table
		Composite addNuclearTableComp = new Composite(comp, SWT.NONE);
		addNuclearTable = new Table(addNuclearTableComp, SWT.FULL_SELECTION | SWT.MULTI);
		addNuclearTable.setHeaderVisible(true);
		addNuclearTable.setLinesVisible(true);
		addNuclearTable.setSize(320, 400);
		addNuclearTable.addMouseListener(new MouseAdapter() {

			/**
			 * remove
			 */
			public void mouseDoubleClick(MouseEvent e) {
				removeNuclear();
			}
		});

		// add nuclear table column
		TableColumn addNuclearCol = new TableColumn(addNuclearTable, SWT.NONE);
		addNuclearCol.setText("Nucleus");
		addNuclearCol.setWidth(60);

		TableColumn addUScaleCol = new TableColumn(addNuclearTable, SWT.NONE);
		addUScaleCol.setText("UScale");
		addUScaleCol.setWidth(90);
		
		TableColumn addRatioCol = new TableColumn(addNuclearTable, SWT.NONE);
		addRatioCol.setText("Ratio");
		addRatioCol.setWidth(90);

		TableColumn addSpinCol = new TableColumn(addNuclearTable, SWT.NONE);
		addSpinCol.setText("Spin");
		addSpinCol.setWidth(60);

		// Filled only after the four columns exist, so each value in a NUCLEUS row lands in its
		// own column.
		initDialog();

		return parent;
	}

	/**
	 * get shell style
	 */
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}

	/**
	 * add nuclear
	 */
	private void addNuclear() {
		// Copies every selected left row that is not yet on the right; an empty selection adds
		// nothing.
		TableItem addTableTtem[] = allNuclearTable.getSelection();
		for (int i = 0; i < addTableTtem.length; i++) {
			// check exist
			boolean isExist = false;
			for (int j = 0; j < addNuclearTable.getItemCount(); j++) {
				// getText() returns the first column, so duplicates are detected by nucleus name
				// only; adding a name that is already on the right leaves a single row.
				if (addTableTtem[i].getText().equals(addNuclearTable.getItem(j).getText())) {
					isExist = true;
					break;
				}
			}

			// not exist, add
			if (isExist == false) {
				String[] nuclear = { addTableTtem[i].getText(0), addTableTtem[i].getText(1),
						addTableTtem[i].getText(2), addTableTtem[i].getText(3) };
				TableItem item = new TableItem(addNuclearTable, SWT.NONE);
				item.setText(nuclear);
			}
		}
	}

	/**
	 * remove nuclear
	 */
	private void removeNuclear() {
		// Removes all selected right-hand rows at once; with nothing selected the index array is
		// empty and nothing changes.
		int[] sellnices = addNuclearTable.getSelectionIndices();
		addNuclearTable.remove(sellnices);
	}

	/**
	 * overwrite button pressed
	 */
	protected void buttonPressed(int buttonId) {
		// Rows must be read before super.buttonPressed, because OK then closes the dialog and
		// disposes the table.
		if (buttonId == Window.OK) {
			// save add nuclear
			TableItem addUnclearItem[] = addNuclearTable.getItems();
			// A fresh array is built on each OK, one row per right-hand item with four strings; an
			// empty right table gives a zero-length array, not null.
			addedNuclear = new String[addUnclearItem.length][4];
			for (int i = 0; i < addUnclearItem.length; i++) {
				for (int j = 0; j < 4; j++) {
					addedNuclear[i][j] = addUnclearItem[i].getText(j);
				}
			}
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * init dialog
	 */
	private void initDialog() {
		String[][] nuclears = NMRUtil.NUCLEUS;

		for (int i = 0; i < nuclears.length; i++) {
			TableItem item = new TableItem(allNuclearTable, SWT.NONE);
			item.setText(nuclears[i]);
		}
	}

	/**
	 * @return the addedNuclear
	 */
	public String[][] getAddedNuclear() {
		// Null until OK has been pressed; the array itself is returned, not a copy.
		return addedNuclear;
	}
}
