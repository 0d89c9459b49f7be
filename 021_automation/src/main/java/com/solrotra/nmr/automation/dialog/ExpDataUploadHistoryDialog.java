/*
 * Lists experiment upload-history records from the database and lets checked records be uploaded
 * again through UploadProgressDialog after a confirmation that names each file path. The search
 * controls feed searchUploadRecords, which builds a filter string. initExpUploadHistoryRecord then
 * replaces expUploadHistoryRecords with the query result, and that list becomes the table viewer's
 * input. boAllSelected holds the state of the header toggle and is reset after every reload. The
 * shell opens at a fixed 1100 by 700 size, centered on the primary monitor.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.tableview.HistoryTableViewProvider;
import com.solrotra.nmr.automation.tableview.UploadHistoryTableViewLabelProvider;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.database.H2.bean.automation.ExpUploadHistory;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;

public class ExpDataUploadHistoryDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(ExpDataUploadHistoryDialog.class);
	private Table table;
	private TableViewer tableViewer;
	private DateTime startTime;
	private DateTime endTime;
	private Combo userCombo;
	private Combo solventCombo;
	private Combo uploadStatusCombo;
	private Combo tempCombo;
	private TableColumn idColumn;
	/**
	 * True after the header toggle has checked every row. setAllCheckedStatus is the only code
	 * that changes it.
	 */
	boolean boAllSelected = false;
	/**
	 * Replaced by a new list on each query rather than modified, which is why every reload also
	 * calls tableViewer.setInput again.
	 */
	List<ExpUploadHistory> expUploadHistoryRecords = new LinkedList<>();

	public ExpDataUploadHistoryDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);

		Group searchGroup = new Group(parent, SWT.NONE);
		searchGroup.setText("Search");
		GridData searchData = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		searchGroup.setLayoutData(searchData);
		GridLayout searchLayout = new GridLayout(8, false);
		searchLayout.marginHeight = 5;
		searchLayout.marginWidth = 5;
		searchLayout.horizontalSpacing = 5;
		searchLayout.verticalSpacing = 5;
		searchGroup.setLayout(searchLayout);

		Label startLabel = new Label(searchGroup, SWT.NONE);
		startLabel.setText("Start Time");
		startLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		startTime = new DateTime(searchGroup, SWT.BORDER);
		// An SWT DateTime starts at today, so the default range begins one year back and ends
		// today, covering the last year.
		startTime.setDate(startTime.getYear()-1, startTime.getMonth(), startTime.getDay());

		Label userLabel = new Label(searchGroup, SWT.NONE);
		userLabel.setText("User");
		userLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		userCombo = new Combo(searchGroup, SWT.BORDER | SWT.READ_ONLY);
		userCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		// The user named admin is listed only when the logged-in user's group id equals admin's
		// group id; every other user is always listed.
		UserGroup userGroup = UserUtils.getUserGroupByLoginName();
		List<User> userList = AutomationDBUtil.getUserList();
		for (User user : userList) {
			if (user.getName().equals("admin")) {
				if (userGroup != null && userGroup.getId().equals(user.getGroupId())) {
					userCombo.add(user.getName());
				}
			} else {
				userCombo.add(user.getName());
			}
		}
		// All is inserted at index 0 and selected; searchUploadRecords treats All, or an empty
		// text, as no user filter.
		userCombo.add("All", 0);
		userCombo.select(0);

		Label solventLabel = new Label(searchGroup, SWT.NONE);
		solventLabel.setText("Solvent");
		solventLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		solventCombo = new Combo(searchGroup, SWT.READ_ONLY);
		solventCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		List<String> solventList = AutomationConfig.GetInstance().loadSolventList();
		for (String solvent : solventList) {
			solventCombo.add(solvent);
		}
		solventCombo.setItems(solventList.toArray(new String[solventList.size()]));
		// All is prepended after setItems so that it stays at index 0 whatever the solvent list
		// contains.
		solventCombo.add("All", 0);
		solventCombo.select(0);

		// These two empty labels fill the last two cells of the eight-column first row, so End
		// Time starts the second row, which also holds eight controls.
		new Label(searchGroup, SWT.NONE);
		new Label(searchGroup, SWT.NONE);

		Label endLabel = new Label(searchGroup, SWT.NONE);
		endLabel.setText("End Time");
		endLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		endTime = new DateTime(searchGroup, SWT.BORDER);

		Label groupLabel = new Label(searchGroup, SWT.NONE);
		groupLabel.setText("Upload Status");
		groupLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		uploadStatusCombo = new Combo(searchGroup, SWT.BORDER | SWT.READ_ONLY);
		uploadStatusCombo.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		// These texts must match the comparison in searchUploadRecords, where Successed maps to
		// status 1 and any other non-All value maps to 2.
		uploadStatusCombo.setItems(new String[] {"Successed", "Failed"});
		uploadStatusCombo.add("All", 0);
		uploadStatusCombo.select(0);

		Label templateLabel = new Label(searchGroup, SWT.NONE);
		templateLabel.setText("Experiment");
		templateLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		tempCombo = new Combo(searchGroup, SWT.READ_ONLY);
		tempCombo.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		List<String> tempList = AutomationConfig.GetInstance().getExperimentList();
		tempList.add(0, "All");
		tempCombo.setItems(tempList.toArray(new String[tempList.size()]));
		tempCombo.select(0);

		Button searchBtn = new Button(searchGroup, SWT.NONE);
		searchBtn.setText("Search");
		searchBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true, 1, 1));
		searchBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The query is rerun with the current filters, and the new list must be set as
				// input again because the old list object is replaced. Rows are then unchecked and
				// the header icon is reset.
				searchUploadRecords();
				tableViewer.setInput(expUploadHistoryRecords);
				setAllCheckedStatus(false);
			}
		});

		Button reflashBtn = new Button(searchGroup, SWT.NONE);
		reflashBtn.setText("Reflash");
		reflashBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true, 1, 1));
		reflashBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// initData reads the same search controls as the Search button, so the query is
				// identical to Search with the current filter values.
				initData();
				setAllCheckedStatus(false);
			}
		});

		Composite btnComp = new Composite(parent, SWT.NONE);
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		GridLayout btnLayout = new GridLayout(7, false);
		btnLayout.marginHeight = 5;
		btnLayout.marginWidth = 5;
		btnComp.setLayout(btnLayout);

		Button exportBtn = SWTUtil.createButton(btnComp, SWT.NONE, "Upload Sync", new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		exportBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty table and a table with no checked row both give the same message; an
				// upload starts only when at least one row is checked.
				if (table.getItemCount() == 0) {
					MessageDialog.openInformation(null, "Information",
							"Please select the records to upload!");
					return;
				}
				boolean isSelected = false;
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					if (item.getChecked()) {
						isSelected = true;
						break;
					}
				}

				if (!isSelected) {
					MessageDialog.openInformation(null, "Information",
							"Please select the records to upload!");
					return;
				}
				List<ExpUploadHistory> select = new ArrayList<>();
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					if (item.getChecked()) {
						// getData returns the element the viewer bound to that row, taken from
						// expUploadHistoryRecords, so the cast holds for every row.
						select.add((ExpUploadHistory) item.getData());
					}
				}

				if (select.size() > 0) {
					StringBuilder  sb = new StringBuilder();
					sb.append("Are you sure you want to synchronize the PDF reports of "
							+ "the following experimental data to the network server?");
					sb.append("\n\n");
					for (int i = 0; i < select.size(); i++) {
						ExpUploadHistory record = select.get(i);
						// The path in the confirmation is directory/name/file, joined with forward
						// slashes.
						String path = record.getDirectory() + "/" + record.getName() + "/" + record.getFile();
						sb.append(path).append("\n");
					}
					boolean isExport = MessageDialog.openConfirm(null, "Warning", sb.toString());
					if (isExport) {
						// The progress dialog is created only when the user confirms; cancelling
						// leaves the checks as they are.
						UploadProgressDialog dialog = new UploadProgressDialog(null, select);
						dialog.open();
					}
					return;
				}
			}
		});

		// SWT.CHECK gives each row the checkbox that the upload button and the header toggle both
		// read and set.
		tableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI | SWT.CHECK);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The header of this narrow first column acts as a select-all toggle, and its image shows
		// the current boAllSelected state.
		idColumn = new TableColumn(table, SWT.CHECK);
		idColumn.setWidth(30);
		idColumn.setText("");
		idColumn.setImage(AutomationUtil.getIconInfo("unchecked.png"));
		idColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getItemCount() == 0) {
					return;
				}
				// Each click flips every row to the opposite of the last toggle state, not the
				// opposite of each row's own state.
				setAllCheckedStatus(!boAllSelected);
			}
		});

		TableColumn userColumn = new TableColumn(table, SWT.NONE);
		userColumn.setWidth(50);
		userColumn.setText("User");
		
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
		
		TableColumn createTimeColumn = new TableColumn(table, SWT.NONE);
		createTimeColumn.setWidth(100);
		createTimeColumn.setText("Create Time");

		TableColumn uploadStatusColumn = new TableColumn(table, SWT.NONE);
		uploadStatusColumn.setWidth(100);
		uploadStatusColumn.setText("Upload Status");

		tableViewer.setContentProvider(new HistoryTableViewProvider());
		tableViewer.setLabelProvider(new UploadHistoryTableViewLabelProvider());

		// Called after both providers are set, because a JFace viewer needs its content provider
		// before setInput.
		initData();
		return parent;
	}
	
	private void initData() {
		searchUploadRecords();
		tableViewer.setInput(expUploadHistoryRecords);
	}

	/**
	 * Sets every current row to the given state, stores it in boAllSelected and swaps the header
	 * icon to match. Calling it with false after each reload keeps the icon in step with the
	 * fresh, unchecked rows.
	 */
	protected void setAllCheckedStatus(boolean status) {
		for (int i = 0; i < table.getItemCount(); i++) {
			table.getItem(i).setChecked(status);
		}
		boAllSelected = status;
		String iconName = "unchecked.png";
		if (boAllSelected) {
			iconName = "checked.png";
		}
		idColumn.setImage(AutomationUtil.getIconInfo(iconName));
	}

	// Builds the SQL filter from the search controls and loads the matching records
	private void searchUploadRecords() {
		// SWT months are zero-based, hence the plus one. The values are not zero-padded, so month
		// index 2 and day 7 give -3-7, which is why the parse pattern uses single M and d.
		String startDay = startTime.getYear()+"-"+(startTime.getMonth()+1)+"-"+startTime.getDay();
		String endDay = endTime.getYear()+"-"+(endTime.getMonth()+1)+"-"+endTime.getDay();;
		String userName = userCombo.getText();
		String solvent = solventCombo.getText();
		String uploadStatus = uploadStatusCombo.getText();
		String experiment = tempCombo.getText();

		// The range runs from the start of the start day to 23:59:59 on the end day, so both days
		// are included in full. If the start date is later than the end date, BETWEEN matches no
		// rows.
		String params = " createdate between PARSEDATETIME('" +
				startDay + " 00:00:00', 'yyyy-M-d HH:mm:ss') and PARSEDATETIME('" +
				endDay + " 23:59:59', 'yyyy-M-d HH:mm:ss')";
		if (!userName.isEmpty() && !userName.equals("All")) {
			// Each single quote is doubled so that a name containing an apostrophe stays inside
			// the SQL string literal.
			params += " and user='" + userName.replace("'", "''") +"'";
		}

		if (!solvent.isEmpty() && !solvent.equals("All")) {
			params += " and solvent='" + solvent.replace("'", "''") +"'";
		}
		if (!experiment.isEmpty() && !experiment.equals("All")) {
			params += " and experiment='" + experiment.replace("'", "''") + "'";
		}
		if (!uploadStatus.isEmpty() && !uploadStatus.equals("All")) {
			String value = "1";
			if ("Successed".equals(uploadStatus)) {
				value = "1";
			} else { //Failed
				value = "2";
			}
			params += " and uploadstatus='" + value +"'";
		}
		initExpUploadHistoryRecord(params);
	}
	
	private void initExpUploadHistoryRecord(String params) {
		int maxHisSize = AutomationConfig.GetInstance().getMaxExpHisSize();
		// At most the number of records given by the configured maximum history size is loaded.
		expUploadHistoryRecords = AutomationDBUtil.getExpUploadHistory(params, maxHisSize);
	}

	@Override
	protected int getShellStyle() {
		// RESIZE is added to the default dialog style so the table can be enlarged.
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(1100, 700);
		newShell.setText("Experiment Data Upload History");
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		// Centering on the primary monitor: with bounds at x 0 and 1920 wide, x is 0 + (1920 -
		// 1100) / 2 = 410.
		int x = bounds.x + (bounds.width - rect.width)/2;
		int y = bounds.y + (bounds.height - rect.height)/2;
		newShell.setLocation(x, y);
	}
}
