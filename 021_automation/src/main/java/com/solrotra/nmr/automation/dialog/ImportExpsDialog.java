/*
 * Shows imported experiment rows in a check-box table, checks each one, and on OK creates the
 * experiments that passed and are checked. Each row string is split on '*' into cells that line up
 * with the header list. Column 0 holds the check box and experiment code, the header columns
 * follow from index 1, then come a Status icon column and a Details text column. updateTable fills
 * the cells and records each item in rowItemMap. checkExp reads that map, so it must run after
 * updateTable; it fills allExps and errorExps, which okPressed uses to pick what to submit.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDataUtil;
import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;

public class ImportExpsDialog extends Dialog{
	private Logger logger = LoggerFactory.getLogger(ImportExpsDialog.class);

	Table table = null;
	List<String> headList = new LinkedList<String>();
	List<String> rowList = new LinkedList<String>();
	/**
	 * Maps a one-based row number (list index plus one) to its table item, so checkExp finds the
	 * item for rowList entry j at key j+1.
	 */
	Map<Integer, TableItem> rowItemMap = new LinkedHashMap<Integer, TableItem>();
	ExpData expData = null;
	TableColumn idColumn = null;
	/**
	 * Holds the state last set by setAllCheckedStatus; checking single rows by hand does not
	 * change it, so a header click toggles from this value, not from the rows.
	 */
	boolean allSelected = false;
	Map<String,ExpData> allExps =  new HashMap<String,ExpData>();
	List<String> selectExps = new ArrayList<String>();
	/**
	 * Codes of rows that failed the check or repeated an earlier row's NMR file path; these rows
	 * are never submitted.
	 */
	List<String> errorExps =  new ArrayList<String>();
	public ImportExpsDialog(Shell parentShell, List<String> headList, List<String> rowList) {
		super(parentShell);
		this.headList = headList;
		this.rowList = rowList;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Import Experiment");
		Composite composite = new Composite(parent,SWT.BORDER);
		GridLayout layout = new GridLayout(2,false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 20);
		table = new Table(composite, SWT.CHECK|SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL|SWT.SINGLE|SWT.WRAP);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);
		//  添加第一列选择框
		idColumn = new TableColumn(table, SWT.CHECK);
		idColumn.setWidth(30);
		idColumn.setText("");
		idColumn.setImage(AutomationUtil.getIconInfo("unchecked.png"));
		// Clicking the check column's header toggles every row's check box; on an empty table it
		// only logs an error.
		idColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				  if (table.getItemCount() == 0) {
					  logger.error("table.getItemCount() == 0");
                      return;
                  }
				  setAllCheckedStatus(!allSelected);
			}
		});
		// 创建title行
		for (String head : headList) {
			TableColumn titleColumn = new TableColumn(table, SWT.NONE);
			if (head.equals("Name")) {
				titleColumn.setWidth(200);
			}else if (head.equals("Disk")) {
				// Disk cells are still filled, but the column is hidden: zero width, not resizable
				// and no header text.
				titleColumn.setWidth(0);
				titleColumn.setResizable(false);
				head = "";
			}else if (head.equals("Holder")||head.equals("No.")) {
				titleColumn.setWidth(80);
			} else {
				titleColumn.setWidth(80);
			}
			titleColumn.setText(head);
		}
		// 创建 status 列
		TableColumn titleColumn = new TableColumn(table, SWT.NONE);
		titleColumn.setText("Status");
		titleColumn.setWidth(80);
		TableColumn detailsColumn = new TableColumn(table, SWT.WRAP);
		detailsColumn.setText("Details");
		detailsColumn.setWidth(200);
		
		// 生成数据行
		updateTable();
		checkExp();
		return composite;
	}
	/**
	 * 批量设置CheckedStatus状态
	 * @param status
	 */
	protected void setAllCheckedStatus(boolean status){
		for (int i = 0; i < table.getItemCount(); i++) {
			TableItem item = table.getItem(i);
			item.setChecked(status);
		}
		allSelected = status;
		String iconName = "unchecked.png";
		if (allSelected) {
			iconName = "checked.png";
		}
		idColumn.setImage(AutomationUtil.getIconInfo(iconName));
	}
	
	
	
	
	protected void updateTable() {
		if (table == null) {
			logger.error("table == null");
			return;
		}
		for (int j = 0; j < rowList.size(); j++) {
			String row = rowList.get(j);
			TableItem item = new TableItem(table, SWT.WRAP);
			rowItemMap.put(j+1, item);
			// String.split drops trailing empty strings, so "A*B*" gives two cells; such a row
			// shows fewer cells and checkExp skips it for the length mismatch.
			String[] rowItem = row.split("\\*");
			for (int i = 0; i < rowItem.length; i++) {
				String rowStr = rowItem[i];
				if (rowStr.equals("null")) {
					rowStr ="";
				}
				// Cell i goes to column i+1 because column 0 is the check column.
				item.setText(i+1, rowStr);
			}
		}
		table.layout();
	}

	/**
	 * Builds an ExpData from each row whose cell count equals the header count, checks it for the
	 * local user, and gives the row a pass or error icon, a details message and a check state;
	 * rows with another count keep no code, no status and no entry in allExps.
	 */
	private void checkExp(){
		if (null == rowList || rowList.isEmpty()) {
			logger.error("null == rowList || rowList.isEmpty()");
			return;
		}
		User currUser = new User();
		currUser.setId(UserManager.getInstance().getLocalUserId());
		currUser.setGroupId(UserManager.getInstance().getGroupId());
		currUser.setGroupName(UserManager.getInstance().getLocalUserGroup());
		currUser.setName(UserManager.getInstance().getLocalUsername());
		List<String> expPath  = new ArrayList<String>();
		 for (int j = 0; j < rowList.size(); j++) {
			String row = rowList.get(j);
			String[] rowItem = row.split("\\*");
			if(rowItem.length != headList.size()){
				continue;
			}
			ExpData expData = new ExpData(UserManager.getInstance().getLocalUsername());
			String params ="";
			for (int i = 0; i < headList.size(); i++) {
				String head = headList.get(i);
				// Headers are matched here ignoring case. A Holder cell that does not parse as an
				// int leaves the slot unset, and the holder check below reports the row.
				if (head.equalsIgnoreCase("Holder")) {
					try {
						expData.setSlot(Integer.parseInt(rowItem[i]));
					} catch (NumberFormatException e) {
						logger.error("Invalid holder: " + rowItem[i]);
					}
				}else if (head.equalsIgnoreCase("Name")) {
					expData.setName(rowItem[i],false);
				}else if (head.equalsIgnoreCase("No.")) {
					expData.setExpno(rowItem[i],false);
				}else if (head.equalsIgnoreCase("Solvent")) {
					expData.setSolvent(rowItem[i],false);
				}else if (head.equalsIgnoreCase("Experiment")) {
					expData.setExperiment(rowItem[i],false);
				}else if (head.equalsIgnoreCase("Parameters")) {
					// A quoted value loses its first character and everything from the last quote
					// on, so "\"a=1\"" becomes a=1; with only a leading quote, lastIndexOf returns
					// 0 and just the first character is dropped.
					params = rowItem[i];
					if (params.startsWith("\"")) {
						int end = params.lastIndexOf("\"");
						params = end > 0 ? params.substring(1,end) : params.substring(1);
					}
				}else if (head.equalsIgnoreCase("Title/Orig")) {
					expData.setTitle(rowItem[i],false);
				}
			}
			TableItem tableItem = rowItemMap.get(j+1);
			List<String> errMsgList =  new ArrayList<String>();
			// When this returns false, errMsgList holds the reasons, which are joined below with a
			// CRLF after each.
			boolean result = ExpDataUtil.createAndCheckExtExpData(expData, currUser,params,errMsgList);
			String imageName = "pass-16.png";
			boolean isChecked = true;
			String errorMsg ="";
			if (!result) {
				imageName = "error-16.png";
				isChecked = false;
				for (String error : errMsgList) {
					errorMsg +=error+"\r\n";
				}
				errorExps.add(expData.getCode());
				tableItem.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			} else {
				// Among passing rows, the first with a given NMR file path is kept and each later
				// one is flagged, e.g. two rows with the same name and number: the second turns
				// red and is unchecked.
				if (!expPath.contains(expData.getNmrFilePath())) {
					expPath.add(expData.getNmrFilePath());
				}else {
					imageName = "error-16.png";
					isChecked = false;
					errorMsg ="There are duplicate experiment names and numbers!";
					errorExps.add(expData.getCode());
					tableItem.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				}
			}
			// rowItem.length equals headList.size() here, so these indices land on the Status and
			// Details columns.
			tableItem.setImage(rowItem.length+1, AutomationUtil.getIconInfo(imageName));
			tableItem.setText(rowItem.length+2, errorMsg);
			// okPressed reads this column-0 text back through item.getText() and looks it up in
			// errorExps and allExps.
			tableItem.setText(0, expData.getExpCode());
			tableItem.setChecked(isChecked);
			allExps.put(expData.getCode(), expData);
		}
		// With no failures every row is checked, including any skipped for its cell count;
		// okPressed passes over codes with no entry in allExps.
		if (errorExps.isEmpty()) {
			// 全部通过 设置全选成功
			setAllCheckedStatus(true);
		}
	}
	@Override
	protected void okPressed() {
		// 判断有无选中实验
		// 判断选中实验是否有不合格的
		// 保存实验
		selectExps.clear();
		TableItem[] items = table.getItems();
		if (items != null) {
			boolean isSelectErrorExp = false;
			for (TableItem item : items) {
				if (item.getChecked()) {
					if (errorExps.contains(item.getText())) {
						isSelectErrorExp = true;
					}
					selectExps.add(item.getText());
				}
			}

			// Returning without calling super.okPressed keeps the dialog open so the user can
			// change the selection.
			if (selectExps.isEmpty()) {
				MessageDialog.openInformation(null, "Information", "Please select the experiment you want to submit!");
				return;
			}
			if(isSelectErrorExp){
				// Declining keeps the dialog open; accepting drops the failed rows and creates
				// only the passing ones.
				boolean isOK = MessageDialog.openQuestion(null, "Question", "Experiments with failed verification will not be submitted. Do you want to continue?");
				if(!isOK){
					return;
				}
			}
			for (String selExpCode : selectExps) {
				if (errorExps.contains(selExpCode)) {
					continue;
				}
				ExpData subExpData = allExps.get(selExpCode);
				if (subExpData == null) {
					continue;
				}
				int slot = subExpData.getSlot();
				// The holder number is passed to getSlot minus one, so holder 3 asks for index 2.
				SlotData slotData = AutoExpManager.getInstance().getSlot(slot-1);
				boolean result = ExpDataUtil.createNewExp(slotData, subExpData, null, -1, UserManager.getInstance().getLocalUserId(),-1);
				// A failed creation is logged to both logs and the loop goes on; the dialog still
				// closes.
				if (!result) {
					logger.error("Failed to create experiment("+subExpData.getNmrFilePath()+")");
					UILogs.error("Failed to create experiment ("+subExpData.getNmrFilePath()+")");
				}
			}
		}
		super.okPressed();
	}
}
