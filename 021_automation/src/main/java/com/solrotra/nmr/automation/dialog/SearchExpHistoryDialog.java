/*
 * Shows a resizable dialog that queries stored experiment history by date range, user, group,
 * solvent and experiment. It lists the results in a checkable table and exports the checked rows
 * to CSV or text. createDialogArea builds the filter controls, the table and its columns, then
 * calls initData to run a first query with the default filters. searchAccountRecords turns the
 * current filter values into an SQL condition string, and getExpHistoryRecord replaces
 * expHistoryRecords with the database result, which becomes the table viewer's input. Export reads
 * the checked rows' cell text by column index, so the column order fixes which field each value
 * fills.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.ExportParamInfo;
import com.solrotra.nmr.automation.tableview.HistoryTableViewLabelProvider;
import com.solrotra.nmr.automation.tableview.HistoryTableViewProvider;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SearchExpHistoryDialog extends Dialog {

	private Table table;
	private TableViewer tableViewer;
	private DateTime startTime;
	private DateTime endTime;
	/**
	 * Current query result. Each getExpHistoryRecord call replaces it rather than appending to it,
	 * and it is handed to the table viewer as input.
	 */
	List<ExpHistory> expHistoryRecords = new LinkedList<>();
	/**
	 * Whether the header checkbox last checked every row; the id column click passes its negation
	 * to setAllCheckedStatus, which stores the new value.
	 */
	boolean boAllSelected = false;
	private Combo userCombo;
	private Combo groupCombo;
	/**
	 * Narrow first column whose header icon shows and toggles the check state of all rows.
	 */
	TableColumn idColumn;
	private Date openDate = new Date();
	Combo solventCombo;
	Combo tempCombo;
	
	public SearchExpHistoryDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setImage(AutomationUtil.getIconInfo("account-16.png"));
		
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop  = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);
		
		Group searchGroup = new Group(parent, SWT.NONE);
		searchGroup.setText("Search");
		GridData searchData = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		searchGroup.setLayoutData(searchData);
		GridLayout searchLayout = new GridLayout(7,false);
		searchLayout.marginHeight = 5;
		searchLayout.marginWidth = 5;
		searchLayout.horizontalSpacing = 5;
		searchLayout.verticalSpacing = 5;
		searchGroup.setLayout(searchLayout);
		
		
	
		Label startLabel = new Label(searchGroup, SWT.NONE);
		startLabel.setText("Start Time");
		startLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		// The picker starts at today and is moved back a year below, and endTime also starts at
		// today, so the first query covers the past year.
		startTime = new DateTime(searchGroup, SWT.BORDER);
		// Subtract one year in the starting time.
		startTime.setDate(startTime.getYear()-1, startTime.getMonth(), startTime.getDay());
		
		Label userLabel = new Label(searchGroup, SWT.NONE);
		userLabel.setText("User");
		userLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		
		userCombo = new Combo(searchGroup, SWT.BORDER | SWT.READ_ONLY);
		userCombo.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		
		// If this is null, no "admin" entry is added at all.
		UserGroup userGroup=UserUtils.getUserGroupByLoginName();
		
		List<User> userList=AutomationDBUtil.getUserList();
		for (User user : userList) {
			//the "admin" user is only listed for the login user's own group.
			if(user.getName().equals("admin")){
				if(userGroup!=null && userGroup.getId().equals(user.getGroupId())){
					userCombo.add(user.getName());
				}
			}else{
				userCombo.add(user.getName());
			}
			
		}
		// "All" is inserted at index 0 after the names and selected, and searchAccountRecords
		// treats "All" or an empty text as no user filter.
		userCombo.add("All", 0);
		userCombo.select(0);
		
		Label solventLabel=new Label(searchGroup, SWT.NONE);
		solventLabel.setText("Solvent");
		solventLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		solventCombo = new Combo(searchGroup,SWT.READ_ONLY);
		solventCombo.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		List<String> solventList = AutomationConfig.GetInstance().loadSolventList();
		for (String solvent:solventList){
			solventCombo.add(solvent);
		}
		solventCombo.setItems(solventList.toArray(new String[solventList.size()]));
		// As for users, "All" goes first and means no solvent filter.
		solventCombo.add("All",0);
		solventCombo.select(0);
		
		// Empty label fills the seventh grid column, so End Time starts the second row; each row
		// then has seven cells, the second ending with the Search button.
		new Label(searchGroup, SWT.NONE);
		
		Label endLabel = new Label(searchGroup, SWT.NONE);
		endLabel.setText("End Time");
		endLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		endTime = new DateTime(searchGroup, SWT.BORDER);
		
		Label groupLabel = new Label(searchGroup, SWT.NONE);
		groupLabel.setText("Group");
		groupLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		groupCombo = new Combo(searchGroup, SWT.BORDER | SWT.READ_ONLY);
		groupCombo.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		groupCombo.setItems(AutomationDBUtil.getUserGroups());
		groupCombo.add("All", 0);
		groupCombo.select(0);
		
		Label templateLabel = new Label(searchGroup, SWT.NONE);
		templateLabel.setText("Experiment");
		templateLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		tempCombo = new Combo(searchGroup, SWT.READ_ONLY);
		tempCombo.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		List<String> tempList = AutomationConfig.GetInstance().getExperimentList();
		// "All" is put first so the default selection means no experiment filter.
		tempList.add(0, "All");
		tempCombo.setItems(tempList.toArray(new String[tempList.size()]));
		tempCombo.select(0);
		
		Button searchBtn = new Button(searchGroup, SWT.NONE);
		searchBtn.setText("Search");
		searchBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true, 1, 1));
		searchBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reruns the query with the current filters and rebinds the table. It clears every
				// check, which resets the header icon and boAllSelected so the next header click
				// checks all new rows.
				searchAccountRecords("search");
				tableViewer.setInput(expHistoryRecords);
				setAllCheckedStatus(false);
			}
		});
		
		Composite btnComp = new Composite(parent, SWT.NONE);
		btnComp.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));
		GridLayout btnLayout = new GridLayout(7,false);
		btnLayout.marginHeight = 5;
		btnLayout.marginWidth = 5;
		btnComp.setLayout(btnLayout);
		
		Button exportBtn =SWTUtil.createButton(btnComp, SWT.NONE, "Export", new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		exportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Export needs at least one checked row; an empty table and a table with no
				// checked rows get the same message.
				if(table.getItemCount() == 0){
					MessageDialog.openInformation(null, "Information", "Please select the records to export!");
					return;
				}
				boolean isSelected = false;
				for(int i=0;i<table.getItemCount();i++){
					TableItem item = table.getItem(i);
					if(item.getChecked()){
						isSelected = true;
						break;
					}
				}
				if(!isSelected){
					MessageDialog.openInformation(null, "Information", "Please select the records to export!");
					return;
				}
				
				ExportExpsDialog exportExpsDialog = new ExportExpsDialog(null);
				int open = exportExpsDialog.open();
				// Any return other than Window.OK, such as cancel or closing the window, aborts the
				// export.
				if(open!=Window.OK)
					return;
				
				// The chosen columns and format from the export dialog decide which writer runs
				// and what it writes.
				List<String> selectColumns = exportExpsDialog.getSelectColumns();
				
				boolean isCVS = exportExpsDialog.isCVS();
				
				if(isCVS)
					exportCVS(selectColumns);
				else
					exportTXT(selectColumns);
			}

			
		});
		
		// Empty label takes the spare horizontal space in the button row.
		SWTUtil.createLabel(btnComp, "", new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));
		
		//information table
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.CHECK);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		GridData gd2 = new GridData(GridData.FILL, GridData.FILL, true,true, 1, 1);
		table.setLayoutData(gd2);

		idColumn = new TableColumn(table, SWT.CHECK);
		idColumn.setWidth(30);
		idColumn.setText("");
		idColumn.setImage(AutomationUtil.getIconInfo("unchecked.png"));
		// On an empty table the click does nothing, so the header icon cannot switch to checked
		// with no rows.
		idColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(table.getItemCount() == 0){
					return;
				}
				setAllCheckedStatus(!boAllSelected);
			}
		});
		
		// Export reads cells by these positions. Index 0 is the check column, then 1 user, 2
		// group, 3 slot, 4 file path, 5 experiment, 6 solvent, 7 start, 8 finish, 9 times, 10
		// create time.
		TableColumn userColumn = new TableColumn(table, SWT.NONE);
		userColumn.setWidth(50);
		userColumn.setText("User");
		
		TableColumn groupColumn = new TableColumn(table, SWT.NONE);
		groupColumn.setWidth(50);
		groupColumn.setText("Group");
		
		TableColumn slotColumn = new TableColumn(table, SWT.NONE);
		slotColumn.setWidth(40);
		slotColumn.setText("Slot");
		
		TableColumn dirColumn = new TableColumn(table, SWT.NONE);
		dirColumn.setWidth(300);
		dirColumn.setText("File Path");
		
		TableColumn expColumn = new TableColumn(table, SWT.NONE);
		expColumn.setWidth(80);
		expColumn.setText("Experiment");
		
		TableColumn solventColumn = new TableColumn(table, SWT.NONE);
		solventColumn.setWidth(80);
		solventColumn.setText("Solvent");
		
		TableColumn expStartColumn = new TableColumn(table, SWT.NONE);
		expStartColumn.setWidth(100);
		expStartColumn.setText("Start Time");
		
		TableColumn expEndColumn = new TableColumn(table, SWT.NONE);
		expEndColumn.setWidth(100);
		expEndColumn.setText("Finish Time");

		TableColumn timeColumn = new TableColumn(table, SWT.NONE);
		timeColumn.setWidth(70);
		timeColumn.setText("Times");
		
		TableColumn createTimeColumn = new TableColumn(table, SWT.NONE);
		createTimeColumn.setWidth(100);
		createTimeColumn.setText("Create Time");
		
		// The label provider fills cells by column index, so its order must match the columns
		// created above.
		tableViewer.setContentProvider(new HistoryTableViewProvider());
		tableViewer.setLabelProvider(new HistoryTableViewLabelProvider());
		
		initData();

		return parent;
	}

	/**
	 * Sets every row's check, stores the new state in boAllSelected and swaps the header icon to
	 * match. Search calls it with false after new rows arrive.
	 */
	protected void setAllCheckedStatus(boolean status) {
		for(int i=0;i<table.getItemCount();i++){
			table.getItem(i).setChecked(status);
		}
		boAllSelected = status;
		String iconName = "unchecked.png";
		if(boAllSelected){
			iconName = "checked.png";
		}
		idColumn.setImage(AutomationUtil.getIconInfo(iconName));
		
	}

	/**
	 * Runs the default-filter query before the dialog is first shown, so the table is filled on
	 * open.
	 */
	private void initData() {
		searchAccountRecords("update");
		tableViewer.setInput(this.expHistoryRecords);
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle()| SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The fixed 1100x700 size is applied before centring, so rect holds it. On a 1920x1080
		// primary monitor at the origin, x = (1920-1100)/2 = 410 and y = (1080-700)/2 = 190.
		newShell.setSize(1100, 700);
		newShell.setText("Experiment History");
		
		Rectangle bounds =Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
	    int x = bounds.x + (bounds.width  - rect.width)  / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    newShell.setLocation(x, y);
	}
	
	/**
	 * Stores the result in the shared field as well as returning it, so callers that only read
	 * expHistoryRecords see the new rows. The row count is capped by the configured maximum
	 * history size.
	 */
	private List<ExpHistory> getExpHistoryRecord(String param) {
		int maxHisSize = AutomationConfig.GetInstance().getMaxExpHisSize();
		expHistoryRecords = AutomationDBUtil.getExpHistory(param, maxHisSize, true);
		return expHistoryRecords;
	}
	
	private void searchAccountRecords(String searchType) {
		// DateTime months are zero-based, hence +1. Parts are unpadded, so month index 2, day 5
		// gives "-3-5", which the 'yyyy-M-d' pattern below accepts.
		String startDay = startTime.getYear() + "-" + (startTime.getMonth()+1)+"-"+ startTime.getDay();
		String endDay = endTime.getYear() + "-" + (endTime.getMonth()+1)+"-"+ endTime.getDay();
		String userName = userCombo.getText();
		String groupName = groupCombo.getText();
		String solvent = solventCombo.getText();
		String experiment = tempCombo.getText();

		// Start is taken from the beginning of its day and end from 23:59:59 of its day, so both
		// whole days are included. If the start is after the end, BETWEEN matches no rows.
		String params = " createdate between "
				+ "PARSEDATETIME('" + startDay + " 00:00:00', 'yyyy-M-d HH:mm:ss') and"
				+ " PARSEDATETIME('" + endDay + " 23:59:59', 'yyyy-M-d HH:mm:ss')";
				
		// single quotes are doubled so the values stay inside their SQL literals
		if(!userName.isEmpty() && !userName.equals("All")) {
			params += " and user='" + userName.replace("'", "''") + "'";
		}
		if(!groupName.isEmpty() && !groupName.equals("All")){
			params += " and groupName='"+groupName.replace("'", "''")+"'";
		}
		if(!solvent.isEmpty() && !solvent.equals("All")){
			params +=" and solvent='"+solvent.replace("'", "''")+"'";
		}
		if(!experiment.isEmpty() && !experiment.equals("All")){
			params += " and experiment='"+experiment.replace("'", "''")+"'";
		}
		
		// Each filter adds an " and column='value'" clause only when it is neither empty nor
		// "All", so with all defaults only the date range applies.
		getExpHistoryRecord(params);
	} 
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the default OK and Cancel buttons from being built during button
		// bar setup.
		return null;
	} 
	
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		// Only OK is added, and it is added here so it exists before super.initializeBounds
		// computes the dialog size.
		super.createButton(comp, IDialogConstants.OK_ID, "OK", true);
		super.initializeBounds();
	}

	
	/**
	 * show the accounting time dialog for the current records
	 */
	protected void calTotalTimes() {
		// Covers the whole current query result, not just the checked rows; with no rows it warns
		// and opens nothing.
		if(expHistoryRecords == null || expHistoryRecords.isEmpty()){
			MessageDialog.openWarning(null, "Warning", "There is no data to be counted!");
			return;
		}
		AccountingTimeDialog timeDialog = new AccountingTimeDialog(
				Display.getDefault().getActiveShell(), expHistoryRecords);
		timeDialog.open();

	}
	
	/**
	 * Asks for a save path and does nothing if the dialog is cancelled. For an existing file it
	 * confirms overwrite, deletes the file and writes; declining skips the write. Any exception is
	 * shown in an error dialog.
	 */
	protected void exportCVS(List<String> selectColumns) {
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(),
				SWT.SAVE);
		fd.setFilterExtensions(new String[] { "*.CSV" });
		fd.setFilterNames(new String[] { "Text Files(*.CSV)" });
		String file = fd.open();
		if (file != null) {
			try {
				File exportPath = new File(file);
				String targetPath = exportPath.getAbsolutePath();
				exportPath.getName();
				File targetFile = new File(targetPath);
				boolean isExport = true;
				if (targetFile.exists()) {
					boolean isOk = MessageDialog.openQuestion(null,
							"Question", "File already exists, whether to overwrite?");
					if (isOk) {
						// The old file is removed before the CSV writer runs.
						targetFile.delete();
					} else {
						isExport = false;
					}
				}
				
				if (isExport) {
					List<ExportParamInfo> dataList = new LinkedList<ExportParamInfo>();
					ExportParamInfo record = null;
					// Rows are taken in table display order, and only checked ones are exported.
					for(int i=0;i< table.getItemCount();i++){
						TableItem item = table.getItem(i);
						if(item.getChecked()){
							record = new ExportParamInfo();
							record.setUserName(item.getText(1));
							record.setGroupName(item.getText(2));
							record.setSlotNo(item.getText(3));
							record.setNmrPath(item.getText(4));
							record.setExperiment(item.getText(5));
							record.setSolvent(item.getText(6));
							record.setStartTime(item.getText(7));
							record.setEndTime(item.getText(8));
							// Unlike the text export, CSV rows also carry the Times column.
							record.setExpTimes(item.getText(9));
							dataList.add(record);
						}
					}
					AutomationFileUtil.exportExp2CSV(targetPath, dataList, selectColumns);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				MessageDialog.openError(null, "Error", "Export failed: " + e2.getMessage());
			}
		}
	}
	
	/**
	 * Same flow as exportCVS, but the path gets ".txt" when the chosen name lacks it in any case.
	 * For example "runs" becomes "runs.txt" while "RUNS.TXT" is kept, and the overwrite check uses
	 * the adjusted path.
	 */
	protected void exportTXT(List<String> selectColumns) {
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(),
				SWT.SAVE);
		fd.setFilterExtensions(new String[] { "*.txt" });
		fd.setFilterNames(new String[] { "Text Files(*.txt)" });
		String file = fd.open();
		if (file != null) {
			try {
				File exportPath = new File(file);
				String targetPath = exportPath.getAbsolutePath();
				String fileName = exportPath.getName();
				if (!fileName.toLowerCase().endsWith(".txt")) {
					targetPath += ".txt";
				}
				
				File targetFile = new File(targetPath);
				boolean isExport = true;
				if (targetFile.exists()) {
					boolean isOk = MessageDialog.openQuestion(null,
							"Question", "File already exists, whether to overwrite?");
					if (isOk) {
						targetFile.delete();
					} else {
						isExport = false;
					}
				}
				
				if (isExport) {
					List<ExportParamInfo> dataList = new LinkedList<ExportParamInfo>();
					ExportParamInfo record = null;
					for(int i=0;i< table.getItemCount();i++){
						TableItem item = table.getItem(i);
						if(item.getChecked()){
							// The text record leaves out the Times column.
							record = new ExportParamInfo();
							record.setUserName(item.getText(1));
							record.setGroupName(item.getText(2));
							record.setSlotNo(item.getText(3));
							record.setNmrPath(item.getText(4));
							record.setExperiment(item.getText(5));
							record.setSolvent(item.getText(6));
							record.setStartTime(item.getText(7));
							record.setEndTime(item.getText(8));
							dataList.add(record);
						}
					}
					// The text writer receives the checked rows and the columns chosen in the
					// export dialog.
					AutomationFileUtil.exportExpTimeFile(targetPath, dataList, selectColumns);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				MessageDialog.openError(null, "Error", "Export failed: " + e2.getMessage());
			}
		}
	}
	
	
	/**
	 * Walks the widget tree depth first, adding the listener to every child that is not disposed
	 * and recursing into each child composite.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		for (Control child : comp.getChildren()) {
			if (!child.isDisposed()) {
				// add mouse listener
				child.addMouseMoveListener(mouseMoveListener);
				if (child instanceof Composite) {
					addMouseListenerToAllChildren((Composite) child,
							mouseMoveListener);
				}
			}
		}
	}
	
}
