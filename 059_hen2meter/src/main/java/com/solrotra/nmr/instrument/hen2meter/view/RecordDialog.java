/*
 * Shows helium or nitrogen level records in a paged three-column table inside a resizable dialog,
 * with type 1 giving helium headers and titles and type 2 nitrogen. The constructor fetches the
 * record list once, and createDialogArea builds the table and calls initData. initData counts the
 * pages and hands the slice for currentNo to the viewer's content provider. The default button bar
 * is suppressed, and Back, Next and OK are added in initializeBounds. Back and Next move
 * currentNo, reload the slice and reset which buttons are enabled from sumpage and currentNo.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2Record;
import com.solrotra.nmr.instrument.hen2meter.view.tableview.TableViewerContentProvider;
import com.solrotra.nmr.instrument.hen2meter.view.tableview.TableViewerLabelProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.TableItem;

public class RecordDialog extends Dialog {
	private int recordType;
	private Table table;

	int sum = 0;// 总数
	int shownum = 300;// 页面显示数
	int sumpage = 0;// 总页数
	int currentNo = 1;// 当前页

	/**
	 * Assigned only in the constructor, so every page is a slice of this one snapshot.
	 */
	List<HeN2Record> records = null;
	List<TableItem> tableItems = new ArrayList<TableItem>();

	TableViewer tableViewer;

	protected RecordDialog(Shell parentShell, int recordType) {
		super(parentShell);
		this.recordType = recordType;
		records = HeN2MeterParamManager.getInstance().getRecordListDesc(
				recordType);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		GridLayout parentLayout = new GridLayout(1, true);
		parentLayout.marginTop = 5;
		parentLayout.marginLeft = 5;
		parentLayout.marginRight = 5;
		parentLayout.horizontalSpacing = 5;
		parentLayout.verticalSpacing = 5;
		parent.setLayout(parentLayout);

		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));

		HeActionGroup hag = new HeActionGroup(tableViewer);
		IMenuManager manager = new MenuManager();
		hag.fillContentMenu(manager);

		TableColumn column1 = new TableColumn(table, SWT.NONE);

		column1.setWidth(200);
		column1.setText("Time");

		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(100);
		// Only types 2 and 1 get header text; any other recordType leaves columns two and three
		// untitled.
		if (recordType == 2) {
			column2.setText(" N2 Level(%)");
		} else if (recordType == 1) {
			column2.setText(" He Level(%)");
		}
		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setWidth(120);
		if (recordType == 2) {
			column3.setText(" capacitor(pF)");
		} else if (recordType == 1) {
			column3.setText("  Resistor(Ω)");
		}

		tableViewer.setContentProvider(
				new TableViewerContentProvider());
		tableViewer.setLabelProvider(
				new TableViewerLabelProvider());
		// Must follow the provider setup, because setInput passes the page to the content and
		// label providers at once.
		initData();
		return parent;
	}

	private void initData() {

		// With a null or empty list, sum and sumpage stay 0 and the table gets no input;
		// initButtonStatus then disables Back and Next.
		if (records != null && records.size() > 0) {
			sum = records.size();
			// Ceiling division: 650 records at 300 per page gives 650 / 300 = 2, and the remainder
			// 50 adds a third page.
			sumpage = sum / shownum;
			if (sum % shownum > 0) {
				sumpage = sumpage + 1;
			}

			List<HeN2Record> showList = filteredList(currentNo);
			if (showList == null || showList.isEmpty()) {
				return;
			}
			tableViewer.setInput(showList);
		}
	}

	/**
	 * Returns the records for a 1-based page number, which shadows the field of the same name.
	 * Page n covers indices shownum*(n-1) to shownum*n-1, and the loop stops early at the list's
	 * end, so page 3 of 650 records holds the 50 items at indices 600 to 649.
	 */
	private List<HeN2Record> filteredList(int currentNo) {
		if (records != null && records.size() > 0) {
			List<HeN2Record> tempList = new LinkedList<HeN2Record>();
			for (int i = shownum * currentNo - shownum; i < shownum
					* currentNo; i++) {
				if (i == records.size()) {
					return tempList;
				}
				tempList.add(records.get(i));
			}
			return tempList;
		}
		return null;
	}

	/**
	 * 爆出一周一月内容
	 * 
	 * @param type
	 */
	private void getTableList(String type) {

		int days = 30;
		if (type.equals("One Week")) {
			days = 7;
		} else if (type.equals("Two Week")) {
			days = 14;
		} else if (type.equals("One Month")) {
			days = 30;
		} else if (type.equals("Two Month")) {
			days = 60;
		} else if (type.equals("One Year")) {
			days = 365;
		}

		List<HeN2Record> records = HeN2MeterParamManager.getInstance()
				.getRecordList(recordType);

		int size = 1;
		for (int i = records.size() - 1; i >= 0;) {
			if (size >= 300) {
				break;
			}
			// TODO 这里应该加上时间判断
			HeN2Record heN2Record = records.get(i);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { heN2Record.getDate(),
					heN2Record.getLevel(), heN2Record.getParam() });
			i--;
			size++;
		}
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(500, 700);
		if (recordType == 2) {
			newShell.setText("N2 Records");
		} else if (recordType == 1) {
			newShell.setText("He Records");
		}

		// 居中显示
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		newShell.setLocation(x, y);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Returning null without creating anything stops Dialog's default OK and Cancel buttons
		// from appearing; the real buttons are made in initializeBounds through
		// super.createButton.
		return null;
	}

	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		// Id 1 equals IDialogConstants.CANCEL_ID.
		super.createButton(comp, IDialogConstants.BACK_ID, "Back", true);
		super.createButton(comp, IDialogConstants.NEXT_ID, "Next", true);
		super.createButton(comp, 1, "OK", true);

		super.initializeBounds();
		initButtonStatus();
	}

	// 初始化按钮状态
	private void initButtonStatus() {

		// Zero or one page leaves nowhere to move. Otherwise Back is off on the first page and
		// Next is off on the last, which keeps currentNo within 1 to sumpage.
		if (sumpage == 1 || sumpage == 0) {
			getButton(IDialogConstants.BACK_ID).setEnabled(false);
			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
		} else if (currentNo == 1) {
			getButton(IDialogConstants.BACK_ID).setEnabled(false);
			getButton(IDialogConstants.NEXT_ID).setEnabled(true);
		} else if (currentNo == sumpage) {
			getButton(IDialogConstants.BACK_ID).setEnabled(true);
			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
		} else {
			getButton(IDialogConstants.BACK_ID).setEnabled(true);
			getButton(IDialogConstants.NEXT_ID).setEnabled(true);
		}
	}

	// 按钮框
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.BACK_ID) {
			currentNo--;
			initData();
			initButtonStatus();
		} else if (buttonId == IDialogConstants.NEXT_ID) {
			currentNo++;
			initData();
			initButtonStatus();
		}
		// Dialog's own handler ignores the Back and Next ids, so this call only acts for the id-1
		// button, which it treats as cancel, closing the dialog.
		super.buttonPressed(buttonId);
	}
}
