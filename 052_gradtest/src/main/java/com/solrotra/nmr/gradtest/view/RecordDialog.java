/*
 * Shows stored time and current records in a resizable JFace dialog, 300 rows per page, with
 * Previous, Next and Close buttons in place of the default ones. createDialogArea builds a
 * four-column table, fetches all records once through GradCalibrationUtil.loadRecords and fills
 * the first page. Each page turn changes currentNo, rebuilds the table from the cached list and
 * updates which buttons are enabled. The row count, page count and current page are shared fields
 * that initData, filteredList and updateButtonStatus must keep in step.
 */
package com.solrotra.nmr.gradtest.view;

import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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

/**
 * @brief 时间电流记录界面
 */
public class RecordDialog extends Dialog {
	private Table table;
	private int sum = 0; // 数据总数
	private final int shownum = 300;// 每页显示的数量
	private int sumpage = 0;// 总页数
	private int currentNo = 1;// 当前页码
	/**
	 * Each record is a String array. Its first two entries are joined into the Time cell and the
	 * next three fill the Current, ADC and Mode cells, so it needs at least five entries.
	 */
	private List<String[]> records = new ArrayList<>();

	protected RecordDialog(Shell parentShell) {
		super(parentShell);
	}

	protected int getShellStyle() {
		int style = super.getShellStyle();
		style |= SWT.RESIZE | SWT.MAX;
		return style;
	}

	protected Control createDialogArea(Composite parent) {
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);

		// 基于4列监测数据表格布局
		table = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(tableGridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn timeCol = new TableColumn(table, SWT.CENTER);
		timeCol.setWidth(150);
		timeCol.setText("Time");

		TableColumn currentCol = new TableColumn(table, SWT.CENTER);
		currentCol.setWidth(120);
		currentCol.setText("Current(μA)");

		TableColumn adcCol = new TableColumn(table, SWT.CENTER);
		adcCol.setWidth(120);
		adcCol.setText("ADC Value");

		TableColumn modeCol = new TableColumn(table, SWT.CENTER);
		modeCol.setWidth(150);
		modeCol.setText("Mode");
		// 加载记录数据
		loadRecords();
		// 显示界面初始数据
		initData();

		return parent;
	}

	/**
	 * 读取记录数据
	 */
	private void loadRecords() {
		records = GradCalibrationUtil.loadRecords();
	}

	private void initData() {
		if (records == null) {
			UILogs.info("No measurement data available");
			return;
		}
		sum = records.size();
		// Ceiling division: with 650 records, 650/300 = 2 and the remainder of 50 adds a page,
		// giving 3; with 0 records it gives 0.
		sumpage = sum / shownum + (sum % shownum > 0 ? 1 : 0); // 计算总页数
		// Clears the previous page first, so a page turn replaces the rows instead of adding to
		// them.
		table.removeAll();

		List<String[]> showList = filteredList(currentNo);
		for (String[] record : showList) {
			TableItem item = new TableItem(table, SWT.NONE);
			String fullTime = record[0] + " " + record[1];
			item.setText(new String[] { fullTime, record[2], record[3], record[4] });
		}
	}

	// 控制页码
	private List<String[]> filteredList(int currentPage) {
		List<String[]> result = new ArrayList<>();
		// Pages start at 1. Page 3 of 650 records gives startIdx 600 and endIdx min(900, 650) =
		// 650, so the last page holds 50 rows.
		int startIdx = (currentPage - 1) * shownum;
		int endIdx = Math.min(startIdx + shownum, sum);
		for (int i = startIdx; i < endIdx; i++) {
			result.add(records.get(i));
		}
		return result;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Static Current Records");
		newShell.setSize(600, 600);
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		// Centres the shell on the primary monitor: a 600-pixel width on a 1920-pixel screen
		// starting at x 0 gives x = 660.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		newShell.setLocation(x, y);
		newShell.setMinimumSize(650, 450);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the inherited button-bar code from adding its default buttons. The
		// paging buttons are made in initializeBounds through super.createButton instead.
		return null;
	}

	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.BACK_ID, "Previous", true);
		super.createButton(comp, IDialogConstants.NEXT_ID, "Next", true);
		super.createButton(comp, IDialogConstants.CANCEL_ID, "Close", true);
		// The buttons are added before super.initializeBounds so the first size takes them into
		// account. updateButtonStatus comes after, once getButton can find them.
		super.initializeBounds();
		updateButtonStatus();
	}

	private void updateButtonStatus() {
		Button prevBtn = this.getButton(IDialogConstants.BACK_ID);
		Button nextBtn = this.getButton(IDialogConstants.NEXT_ID);
		// Zero pages (no records, or a null list) and one page both disable paging. Otherwise, at
		// either end of the range, the button that would leave it is disabled.
		if ((sumpage == 0) || (sumpage == 1)) {
			prevBtn.setEnabled(false);
			nextBtn.setEnabled(false);
		} else if (currentNo == 1) {
			prevBtn.setEnabled(false);
			nextBtn.setEnabled(true);
		} else if (currentNo == sumpage) {
			prevBtn.setEnabled(true);
			nextBtn.setEnabled(false);
		} else {
			prevBtn.setEnabled(true);
			nextBtn.setEnabled(true);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.BACK_ID) {
			// currentNo stays within 1 to sumpage only because updateButtonStatus disables the
			// button at each end.
			currentNo--;
			initData();
			updateButtonStatus();
		} else if (buttonId == IDialogConstants.NEXT_ID) {
			currentNo++;
			initData();
			updateButtonStatus();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			this.close();
		}
	}

}
