/*
 * Shows accounting records of past experiments and lets the operator filter, pay, unpay, delete
 * and export them. The search group's widgets are turned into a database where clause. The
 * resulting ExpHistory list becomes the input of a checkable table, and a footer shows total, paid
 * and unpaid charge sums. Filter values are kept in the AutoExpManager singleton: an "update"
 * search restores them into the widgets, while a "search" saves the widgets into it. Every action
 * works on checked rows, asks again for the instrument password once 30 minutes have passed since
 * openDate, and then re-queries, resets the viewer, recomputes the sums and clears all checks.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExportParamInfo;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.tableview.AccountingTableViewLabelProvider;
import com.solrotra.nmr.automation.tableview.AccountingTableViewProvider;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The base dialog's standard buttons are suppressed by the createButton override, and a single OK
 * button is added in initializeBounds instead.
 */
public class AccountingDialog extends Dialog {
	/**
	 * Backing table of tableViewer; the handlers read row checks and cell text straight from it by
	 * column index.
	 */
	private Table table;
	private TableViewer tableViewer;
	/**
	 * Inclusive date range of the query: start covers the first day from midnight, end covers the
	 * last day up to 23:59:59.
	 */
	private DateTime startTime;
	private DateTime endTime;

	/**
	 * Result of the last query. getExpHistoryRecord replaces this reference rather than filling
	 * the list; it is then used as viewer input, for the charge sums and for the total-time
	 * dialog.
	 */
	List<ExpHistory> expHistoryRecords = new LinkedList<ExpHistory>();
	
	/**
	 * True after the header toggle has checked every row. Checking rows one by one does not change
	 * it, so the next header click only flips this stored state.
	 */
	boolean boAllSelected = false;
	
	private Label totalLab;
	private Label paidLab ;
	private Label unpaidLab;
	private Combo userCombo;
	private Combo groupCombo;
	private Combo payCombo;
	private Composite composite;
	/**
	 * Kept so the previous popup can be disposed before the next click builds a new one.
	 */
	private Menu payMenu;
	 /**
	  * Column 0 holds each row's checkbox and the record id read with getText(0). Its header image
	  * shows the select-all state.
	  */
	 TableColumn idColumn ;
	 /**检查登录密码弹框上一次出现的时间*/
	 private Date openDate = new Date();
	 /**
	  * Filter widgets read by searchAccountRecords; "All" or empty text means no filter on that
	  * field.
	  */
	 Combo slotCombo;
	 Combo tempCombo;
	 Combo solventCombo;
	 Text	realNameText;
	public AccountingDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		parent.getShell().setImage(AutomationUtil.getIconInfo("account-16.png"));
		GridLayout gl = new GridLayout(1, true);
		gl.marginTop = 5;
		gl.marginLeft = 5;
		gl.marginRight = 5;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 5;
		parent.setLayout(gl);

		Group grComp = new Group(parent, SWT.NONE);
		grComp.setText(Messages.UserManagerConfigTabItem_Search);
		GridData gd = new GridData((SWT.FILL), (SWT.FILL), true, false, 1, 1);
		grComp.setLayoutData(gd);

		// Ten columns hold five label/widget pairs per row. Row one is start, end, user, real name
		// and group. Row two is payment, slot, solvent and experiment plus the Search button,
		// which spans two cells to fill the row.
		GridLayout gl1 = new GridLayout(10, false);
		gl1.marginHeight = 5;
		gl1.marginWidth = 5;
		gl1.horizontalSpacing = 5;
		gl1.verticalSpacing = 5;
		grComp.setLayout(gl1);
		
		Label stimeLab = new Label(grComp, SWT.RIGHT);
		stimeLab.setText(Messages.AutomationViewTable_starttime);
		stimeLab.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		startTime = new DateTime(grComp, SWT.BORDER);
		// A DateTime starts at today, so the range defaults to the same day one year back through
		// today.
		startTime.setDate(startTime.getYear()-1 , startTime.getMonth(), startTime.getDay());
		
		Label etimeLab = new Label(grComp, SWT.RIGHT);
		etimeLab.setText(Messages.AutomationViewTable_endtime);
		etimeLab.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		endTime = new DateTime(grComp, SWT.BORDER);
		
		Label llUser = new Label(grComp, SWT.RIGHT);
		llUser.setText(Messages.AutomationViewTable_user);
		llUser.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,1));
		
		userCombo = new Combo(grComp, SWT.BORDER | SWT.READ_ONLY);
		userCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		UserGroup userGroup = UserUtils.getUserGroupByLoginName();
		List<User> userList = AutomationDBUtil.getUserList();
		// The user named "admin" is listed only when the logged-in user's group id equals admin's
		// group id. All other users are always listed.
		for (User user : userList) {
			if(user.getName().equals("admin")) {
				if(userGroup != null && userGroup.getId().equals(user.getGroupId())) {
					userCombo.add(user.getName());
				}
			} else {
				userCombo.add(user.getName());
			}
		}
		// "All" is inserted at index 0 after filling. With no selection the combo text is empty,
		// which also skips the user filter.
		userCombo.add("All", 0);
		
		SWTUtil.createLabel(grComp, Messages.UserManagerConfigTabItem_Real_Name, new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,1));
		realNameText = SWTUtil.createText(grComp, SWT.BORDER, "", new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1));
		
		Label lbl = new Label(grComp, SWT.RIGHT);
		lbl.setText(Messages.AutomationPrefDialogUserManager_group);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,1));
		
		groupCombo = new Combo(grComp, SWT.BORDER | SWT.READ_ONLY);
		groupCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		String[] groups = AutomationDBUtil.getUserGroups();
		groupCombo.setItems(groups);
		groupCombo.add("All", 0);
		
		Label paylbl = new Label(grComp, SWT.RIGHT);
		paylbl.setText("Payment");
		paylbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,1, 1));

		payCombo = new Combo(grComp, SWT.BORDER | SWT.READ_ONLY);
		payCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		payCombo.setItems(new String[]{"All", "No", "Yes"});
		// Defaults to unpaid records only. An "update" search still replaces this with a stored
		// payment filter if one exists.
		payCombo.setText("No");
		
		Label slotLbl = new Label(grComp, SWT.RIGHT);
		slotLbl.setText(Messages.AutomationViewTable_slot);
		slotLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,1));
		slotCombo = new Combo(grComp, SWT.READ_ONLY);
		slotCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		AutoExpManager manager = AutoExpManager.getInstance();
		int slotCount = manager.getSlotCount();
		String[] slotArr = new String[slotCount];
		// Slot choices are 1-based numbers as text, e.g. a slot count of 3 gives "All", "1", "2",
		// "3" with "All" selected.
		for(int i = 0;i<slotCount;i++) {
			slotArr[i] = String.valueOf(i+1);
		}
		slotCombo.setItems(slotArr);
		slotCombo.add("All", 0);	
		slotCombo.select(0);	
		
		Label solventLabel = new Label(grComp, SWT.RIGHT);
		solventLabel.setText(Messages.AutomationViewTable_solvent);
		solventLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		solventCombo = new Combo(grComp, SWT.READ_ONLY);
		solventCombo.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		List<String> solventList = AutomationConfig.GetInstance().getSolventList();
		solventCombo.setItems(solventList.toArray(new String[solventList.size()]));
		solventCombo.add("All", 0);	
		solventCombo.select(0);	
		
		Label templateLabel = new Label(grComp, SWT.RIGHT);
		templateLabel.setText(Messages.AutomationViewTable_experiment);
		templateLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false, 1, 1));

		tempCombo = new Combo(grComp, SWT.READ_ONLY);
		tempCombo.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		List<String> tempList = AutomationConfig.GetInstance().getExperimentList();
		// "All" is placed first so select(0) picks it like the other combos.
		tempList.add(0, "All");
		tempCombo.setItems(tempList.toArray(new String[tempList.size()]));
		tempCombo.select(0);
	
		Button btnAdd = new Button(grComp, SWT.NONE);
		btnAdd.setText(Messages.UserManagerConfigTabItem_Search);
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 2, 1));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The order matters: the query reloads the field, the viewer gets the new list,
				// the sums follow it, and the checks and header icon are reset so boAllSelected
				// matches the new rows.
				searchAccountRecords("search");
				tableViewer.setInput(expHistoryRecords);
				updateChargesInfo();
				setAllCheckedStatus(false);
			}
		});

		Composite btnComp = new Composite(parent, SWT.NONE);
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout btngl = new GridLayout(7, false);
		btngl.marginHeight = 5;
		btngl.marginWidth = 5;
		btnComp.setLayout(btngl);

		Button btnPay = SWTUtil.createButton(btnComp, SWT.PUSH, "Pay/Cancel payment", new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));
		btnPay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each click builds a fresh popup, so the old one is disposed first and menus do
				// not pile up on the shell.
				if (payMenu != null && !payMenu.isDisposed()) {
					payMenu.dispose();
				}
				Menu menu = payMenu = new Menu(Display.getCurrent().getActiveShell(), SWT.POP_UP);
				
				MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
				menuItem.setText("Pay money");
				menuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Prompts for the password only when more than 1800 seconds have passed
						// since openDate. A wrong password aborts; a correct one restarts the
						// window.
						if (AutomationUtil.secondesBetween(openDate) > 30 * 60) {
							if (!Utils.checkInstrumentPwd()) {
								return;//密码不正确
							}
							openDate = new Date();
						}
						List<String> payIdList = new ArrayList<String>();
						// Cell indices follow the column order created below: 0 is the id, 7 the
						// experiment and 15 the payment text.
						for (int i = 0; i < table.getItemCount(); i++) {
							TableItem tableItem = table.getItem(i);
							if (tableItem.getChecked()) {
								String isPay = tableItem.getText(15);
								// One already-paid checked row cancels the whole action before any
								// update, and the ids gathered so far are dropped.
								if (isPay.equals("Yes")) {
									MessageDialog.openInformation(null, "Information" , "The experiment(" +tableItem.getText(7) + ") has paid!");
									return;
								}
								
								String id = tableItem.getText(0);
								payIdList.add(id);
							}
						}
						if(!payIdList.isEmpty()) {
							boolean isOk = MessageDialog.openQuestion(null, "Question", "Are you sure to pay for the selected records?");
							if(isOk) {
								// After the database update, the "update" search reuses the stored
								// filters, so the refreshed list matches the last search.
								AutomationDBUtil.updateAccountRecordsInfo(payIdList, "updatepayment");
								searchAccountRecords("update");
								tableViewer.setInput(expHistoryRecords);
								updateChargesInfo();
								setAllCheckedStatus(false);
							}
						} else {
							MessageDialog.openInformation(null, "Information" , "Please select the records you want to pay!");
						}
					}
				});
				
				MenuItem menuItem2 = new MenuItem(menu, SWT.PUSH);
				menuItem2.setText("Cancel payment");
				menuItem2.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (AutomationUtil.secondesBetween(openDate) > 30 * 60) {
							if (!Utils.checkInstrumentPwd()) {
								return;//密码不正确
							}
							openDate = new Date();
						}
						List<String> payIdList = new ArrayList<String>();
						for (int i = 0; i < table.getItemCount(); i++) {
							TableItem tableItem = table.getItem(i);
							if (tableItem.getChecked()) {
								String isPay = tableItem.getText(15);
								// Mirrors the pay check: a checked row showing "No" cancels the
								// whole action. Rows with any other payment text are accepted.
								if (isPay.equals("No")) {
									MessageDialog.openInformation(null, "Information" , "The experiment(" +tableItem.getText(7) + ") not paid!");
									return;
								}
								
								String id = tableItem.getText(0);
								payIdList.add(id);
							}
						}
						if(!payIdList.isEmpty()) {
							boolean isOk = MessageDialog.openQuestion(null, "Question", "Are you sure you want to cancel payment for the selected records?");
							if(isOk) {
								AutomationDBUtil.unpaidRecord(payIdList);
								searchAccountRecords("update");
								tableViewer.setInput(expHistoryRecords);
								updateChargesInfo();
								setAllCheckedStatus(false);
							}
						} else {
							MessageDialog.openInformation(null, "Information" , "Please select the records to cancel payment!");
						}
					}
				});
				
				// The button bounds are relative to its parent, so the point just below the button
				// is mapped to display coordinates before placing the popup.
				Rectangle rectangle=btnPay.getBounds();//返回一个  矩形
				Point point = new Point(rectangle.x, rectangle.y+rectangle.height);
				menu.setLocation(Display.getCurrent().getActiveShell().getDisplay().map(btnPay.getParent(), null, point));

				menu.setVisible(true);
			}
		});
		
		// Deletes every checked row after confirmation, whatever its payment state.
		Button btnAction = SWTUtil.createButton(btnComp, SWT.NONE,Messages.AutomationView_auto_del, new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		btnAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (AutomationUtil.secondesBetween(openDate) > 30 * 60) {
					if (!Utils.checkInstrumentPwd()) {
						return;//密码不正确
					}
					openDate = new Date();
				}
				List<String> delIdList = new ArrayList<String>();
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem tableItem = table.getItem(i);
					if (tableItem.getChecked()) {
						String id = tableItem.getText(0);
						delIdList.add(id);
					}
				}
				if(!delIdList.isEmpty()) {
					boolean isOk = MessageDialog.openConfirm(null, "Warning", "Are you sure you want to delete the selected records?");
					if(isOk) {
						AutomationDBUtil.updateAccountRecordsInfo(delIdList,"deleterecords");
						searchAccountRecords("update");
						tableViewer.setInput(expHistoryRecords);
						updateChargesInfo();
						setAllCheckedStatus(false);
					}
				} else {
					MessageDialog.openInformation(null, "Information" , "Please select the records to delete!");	
				}
			}
		});
		
		Button btnExport = SWTUtil.createButton(btnComp, SWT.NONE, Messages.UserManagerConfigTabItem_export,
				new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (AutomationUtil.secondesBetween(openDate) > 30 * 60) {
					if (!Utils.checkInstrumentPwd()) {
						return;//密码不正确
					}
					openDate = new Date();
				}
				// An empty table and a table with nothing checked both stop with the same message
				// before any dialog opens.
				if(table.getItemCount() == 0) {
					MessageDialog.openInformation(null, "Information", "Please select the records to export!");
					return;
				}
				boolean isSelected = false;
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem tableItem = table.getItem(i);
					if (tableItem.getChecked()) {
						isSelected = true;
						break;
					}
				}
				if(!isSelected) {
					MessageDialog.openInformation(null, "Information", "Please select the records to export!");
					return;
				}
				
				// Asks which columns to write and in which format; the chosen columns are passed
				// unchanged to the exporter.
				ExportExpsDialog exportExpsDialog = new ExportExpsDialog(null);
				int open = exportExpsDialog.open();
				// Anything other than OK means the export dialog was cancelled.
				if(open != Window.OK) {
					return;
				}
				List<String> selectColumns = exportExpsDialog.getSelectColumns();
				boolean isCVS = exportExpsDialog.isCVS();
				if(isCVS) {
					exportCVS(selectColumns);
				} else {
					exportTXT(selectColumns);
				}
			}
		});

		// Opens a summary of experiment times for the whole current result list, not only the
		// checked rows.
		Button btnTotalTime = SWTUtil.createButton(btnComp, SWT.NONE, "Total Time",
				new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		btnTotalTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (AutomationUtil.secondesBetween(openDate) > 30 * 60) {
					if (!Utils.checkInstrumentPwd()) {
						return;//密码不正确
					}
					openDate = new Date();
				}
				calTotalTimes();
			}
		});
		// Empty label that takes the spare width, keeping the four buttons packed on the left of
		// the seven-column row.
		SWTUtil.createLabel(btnComp, "", new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		
		// SWT.CHECK gives every row a checkbox, read through TableItem.getChecked in the handlers.
		tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI| SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData((SWT.FILL), (SWT.FILL), true, true, 1,1));
		idColumn = new TableColumn(table, SWT.CHECK);
		idColumn.setWidth(30);
		idColumn.setText("");
		idColumn.setResizable(false);
		idColumn.setMoveable(false);
		idColumn.setToolTipText("");
		idColumn.setImage(AutomationUtil.getIconInfo("unchecked.png"));
		
		idColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With no rows the toggle does nothing, so the header icon never shows "checked"
				// for an empty table.
				if(table.getItemCount() == 0) {return;}
				setAllCheckedStatus(!boAllSelected);
			}
		});

		// The columns from here are indices 1 to 16 in creation order: user, real name, group,
		// solvent, slot, directory, experiment, start, end, times, charges, day price, night
		// price, create time, payment, payment time. Inserting or reordering a column shifts every
		// getText index used by the pay, cancel and export code.
		TableColumn namColumn = new TableColumn(table, SWT.NONE);
		namColumn.setWidth(50);
		namColumn.setText(Messages.AutomationViewTable_user);

		TableColumn realNameColumn = new TableColumn(table, SWT.NONE);
		realNameColumn.setWidth(50);
		realNameColumn.setText(Messages.UserManagerConfigTabItem_Real_Name);
		
		TableColumn groupColumn = new TableColumn(table, SWT.NONE);
		groupColumn.setWidth(50);
		groupColumn.setText(Messages.AutomationPrefDialogUserManager_group);
		
		TableColumn solventColumn = new TableColumn(table, SWT.NONE);
		solventColumn.setWidth(50);
		solventColumn.setText(Messages.AutomationViewTable_solvent);
		
		TableColumn slotNoColumn = new TableColumn(table, SWT.NONE);
		slotNoColumn.setWidth(40);
		slotNoColumn.setText(Messages.AutomationViewTable_slot);
		
		TableColumn pathColumn = new TableColumn(table, SWT.NONE);
		pathColumn.setWidth(120);
		pathColumn.setText(Messages.AutomationViewTable_directory);
		
		
		TableColumn expColumn = new TableColumn(table, SWT.NONE);
		expColumn.setWidth(80);
		expColumn.setText(Messages.AutomationViewTable_experiment);

		TableColumn startTimeColumn = new TableColumn(table, SWT.NONE);
		startTimeColumn.setWidth(100);
		startTimeColumn.setText(Messages.AutomationViewTable_starttime);

		TableColumn lendTimeColumn = new TableColumn(table, SWT.NONE);
		lendTimeColumn.setWidth(100);
		lendTimeColumn.setText(Messages.AutomationViewTable_endtime);

		TableColumn timeColumn = new TableColumn(table, SWT.NONE);
		timeColumn.setWidth(70);
		timeColumn.setText("Times");

		TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(60);
		statusColumn.setText("Charges");
		
		TableColumn dayPrice = new TableColumn(table, SWT.NONE);
		dayPrice.setWidth(80);
		dayPrice.setText("Price(Day)");
		
		TableColumn nightPrice = new TableColumn(table, SWT.NONE);
		nightPrice.setWidth(80);
		nightPrice.setText("Price(Night)");
		
		TableColumn createTimeColumn = new TableColumn(table, SWT.NONE);
		createTimeColumn.setWidth(100);
		createTimeColumn.setText("Create Time");

		TableColumn paymentColumn = new TableColumn(table, SWT.NONE);
		paymentColumn.setWidth(80);
		paymentColumn.setText("Payment");
		
		TableColumn payTimeColumn = new TableColumn(table, SWT.NONE);
		payTimeColumn.setWidth(100);
		payTimeColumn.setText("Payment Time");
		
		// The providers turn the ExpHistory list set as input into rows and cell text.
		tableViewer.setContentProvider(new AccountingTableViewProvider());
		tableViewer.setLabelProvider(new AccountingTableViewLabelProvider());
		
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		// The spacer spanning four cells plus three label/value pairs fill exactly ten columns,
		// pushing the sums to the right.
		GridLayout gridLayout1 = new GridLayout(10, false);
		gridLayout1.marginHeight =1;
		gridLayout1.marginWidth = 20;	
		composite.setLayout(gridLayout1);
		
		SWTUtil.createLabel(composite, "", new GridData(SWT.FILL, SWT.NONE, true, false, 4, 1));
		SWTUtil.createLabel(composite, "Total Charges:", new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		totalLab = SWTUtil.createLabel(composite, "", new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		SWTUtil.createLabel(composite, "Paid Charges:", new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		paidLab = SWTUtil.createLabel(composite, "", new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		SWTUtil.createLabel(composite, "Unpaid Charges:", new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		unpaidLab = SWTUtil.createLabel(composite, "", new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		
		// Needs the table and the footer labels to exist, since it sets the viewer input and the
		// label texts.
		initData();
		
		// Registered last so that every control built above receives the listener; controls
		// created later would not get it.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		return parent;
	}

	/**
	 * Sets every row's check to the same value, stores it as the select-all state and swaps the
	 * header icon to match.
	 */
	protected void setAllCheckedStatus(boolean status) {
		for (int i = 0; i < table.getItemCount(); i++) {
			TableItem tableItem = table.getItem(i);
			tableItem.setChecked(status);
		}
		boAllSelected = status;
		String iconName = "unchecked.png";
		if(boAllSelected) {
			iconName = "checked.png";
		}
		idColumn.setImage(AutomationUtil.getIconInfo(iconName));
	}

	/**
	 * Uses "update", so reopening the dialog shows the last saved filters rather than the widget
	 * defaults.
	 */
	private void initData() {
		searchAccountRecords("update");
		tableViewer.setInput(expHistoryRecords);
		updateChargesInfo();
	}
	
	private void updateView() {
		
	}
	
	/**
	 * Sums the charge text of all loaded records, not only the checked ones. Empty charges are
	 * skipped, and a record counts as paid when isPayment is "1". For example, "10.5" paid, "4.25"
	 * unpaid and "" give total 14.75, paid 10.5 and unpaid 4.25, each passed through
	 * getBigDecimalValue. A non-numeric charge makes parseDouble throw out of this method.
	 */
	private void updateChargesInfo() {
		// With no records all three labels show "0.0" and the layout pass below is skipped.
		if (expHistoryRecords == null || expHistoryRecords.isEmpty()) {
			totalLab.setText("0.0");
			paidLab.setText("0.0");
			unpaidLab.setText("0.0");
			return;
		}
		
		double totalCharge = 0;
		double paidCharge = 0;
		
		for (ExpHistory aRecord : expHistoryRecords) {
			if (!aRecord.getCharge().isEmpty()) {
				totalCharge = totalCharge + Double.parseDouble(aRecord.getCharge());
			}
			
			if (aRecord.isPayment.equals("1") && !aRecord.getCharge().isEmpty()) {
				paidCharge = paidCharge + Double.parseDouble(aRecord.getCharge());
			}
		}
		
		totalCharge = AutomationUtil.getBigDecimalValue(totalCharge);
		paidCharge = AutomationUtil.getBigDecimalValue(paidCharge);
		double unpaidCharge = AutomationUtil.getBigDecimalValue(totalCharge - paidCharge);
		totalLab.setText(String.valueOf(totalCharge));
		paidLab.setText(String.valueOf(paidCharge));
		unpaidLab.setText(String.valueOf(unpaidCharge));
		
		// Relayout lets the labels resize to the new, possibly longer, numbers.
		composite.layout();
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Centres the fixed 1100x700 shell on the primary monitor, e.g. a 1920x1080 monitor at 0,0
		// gives x = 410 and y = 190.
		newShell.setSize(1100, 700);
		newShell.setText("Accounting Records");
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		newShell.setLocation(x, y);
	}

	/**
	 * Stores the query result in expHistoryRecords as well as returning it; callers rely on the
	 * field, not the return value.
	 */
	private List<ExpHistory> getExpHistoryRecord(String params) {
		expHistoryRecords = AutomationDBUtil.getExpHistory(params, -1, true);
		return expHistoryRecords;
	}
	
	/**
	 * Builds the where clause from the widgets or the stored filters and reloads
	 * expHistoryRecords. It does not touch the viewer, so callers must call setInput afterwards.
	 */
	private void searchAccountRecords(String searchType) {
		// DateTime months are 0-based, hence the +1. Parts are not zero-padded: month index 2 and
		// day 5 give "Y-3-5", which matches the 'yyyy-M-d' pattern used in the query.
		String startDay = startTime.getYear() + "-"+ (startTime.getMonth() + 1) + "-" + startTime.getDay();
		String endDay = endTime.getYear() + "-"+ (endTime.getMonth() + 1) + "-" + endTime.getDay();
		String userName = userCombo.getText();
		String groupName = groupCombo.getText();
		String isPayment = payCombo.getText();
		String slotNo = slotCombo.getText();
		String experiment = tempCombo.getText();
		String solvent = solventCombo.getText();
		String realName = realNameText.getText();
		
		// Maps the combo text to the stored column value: "Yes" becomes "1", "No" becomes "0", and
		// "All" becomes empty, which means no payment filter.
		if(!isPayment.isEmpty()) {
			if(isPayment.equals("Yes")) {
				isPayment = "1";
			} else if(isPayment.equals("No")) {
				isPayment = "0";
			} else {
				isPayment = "";
			}
		}
		try {
			// For each filter, a non-empty stored value overrides the widget and is used in the
			// query, while an empty one is replaced by the widget's value. For slot, experiment
			// and solvent the empty stored value is written back unchanged, so the widget's
			// current choice is used without being saved.
			if(searchType.equals("update")) {
				String timeBegin = AutoExpManager.getInstance().getSearchStartData();
				String timeEdn = AutoExpManager.getInstance().getSearchEndData();
				String searchUser = AutoExpManager.getInstance().getSearchUserName();
				String searchGroup = AutoExpManager.getInstance().getSearchGroupName();
				String searchPayment = AutoExpManager.getInstance().getIsPayment();
				String searchSlotNo = AutoExpManager.getInstance().getSearchSlotNo();
				String searchExperiment = AutoExpManager.getInstance().getSearchExperiment();
				String searchSolvent = AutoExpManager.getInstance().getSearchSolvent();
				
				if(timeBegin.isEmpty()){
					AutoExpManager.getInstance().setSearchStartData(startDay);
				} else {
					// Stored dates are read as yyyy-MM-dd. Calendar months are 0-based like
					// DateTime months, so they are passed through unchanged, and the day text is
					// rebuilt from the parsed date.
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(timeBegin);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
				  	startTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				  	startDay = new SimpleDateFormat("yyyy-MM-dd").format(date);
				}
				
				if(timeEdn.isEmpty()){
					AutoExpManager.getInstance().setSearchEndData(endDay);
				} else {
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(timeEdn);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					endTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					endDay = new SimpleDateFormat("yyyy-MM-dd").format(date);
				}
				
				if(searchUser.isEmpty()){
					AutoExpManager.getInstance().setSearchUserName(userName);
				} else {
					userCombo.setText(searchUser);
					userName = searchUser;
				}
				
				if(searchGroup.isEmpty()){
					AutoExpManager.getInstance().setSearchGroupName(groupName);
				} else {
					groupCombo.setText(searchGroup);
					groupName = searchGroup;
				}
				
				if(searchPayment.isEmpty()){
					AutoExpManager.getInstance().setIsPayment(isPayment);
					String paymentTxt ="All";
					if(isPayment.equals("1")) {
						paymentTxt = "Yes";
					} else if (isPayment.equals("0")) {
						paymentTxt = "No";
					} else {
						paymentTxt = "All";
					}
					payCombo.setText(paymentTxt);
				} else {
					// A stored "1" shows "Yes"; any other non-empty stored value shows "No".
					payCombo.setText("1".equals(searchPayment) ? "Yes" : "No");
					isPayment = searchPayment;
				}
				
				if(searchSlotNo.isEmpty()){
					AutoExpManager.getInstance().setSearchSlotNo(searchSlotNo);
				} else {
					slotCombo.setText(searchSlotNo);
					slotNo = searchSlotNo;
				}
				
				if(searchExperiment.isEmpty()){
					AutoExpManager.getInstance().setSearchExperiment(searchExperiment);
				} else {
					tempCombo.setText(searchExperiment);
					experiment = searchExperiment;
				}
				
				if(searchSolvent.isEmpty()){
					AutoExpManager.getInstance().setSearchSolvent(searchSolvent);
				} else {
					solventCombo.setText(searchSolvent);
					solvent = searchSolvent;
				}
			} else {
				// An explicit search saves every current widget value so that later "update"
				// searches restore exactly this filter.
				AutoExpManager.getInstance().setSearchStartData(startDay);
				AutoExpManager.getInstance().setSearchEndData(endDay);
				AutoExpManager.getInstance().setSearchUserName(userName);
				AutoExpManager.getInstance().setSearchGroupName(groupName);
				AutoExpManager.getInstance().setIsPayment(isPayment);
				AutoExpManager.getInstance().setSearchUserName(userName);
				AutoExpManager.getInstance().setSearchGroupName(groupName);
				AutoExpManager.getInstance().setSearchSlotNo(slotNo);
				AutoExpManager.getInstance().setSearchExperiment(experiment);
				AutoExpManager.getInstance().setSearchSolvent(solvent);
			}	
		} catch (Exception e) {
			
		}
		
		// Covers whole days: creation times from 00:00:00 of the start day through 23:59:59 of the
		// end day. Each optional filter below adds an "and" condition with its value passed
		// through escapeSql, and is skipped when the value is empty or "All".
		String params = " createdate between PARSEDATETIME('" + startDay + " 00:00:00', 'yyyy-M-d HH:mm:ss') and PARSEDATETIME('" + endDay
				+ " 23:59:59', 'yyyy-M-d HH:mm:ss')";
		
		if (!userName.isEmpty() && !userName.equals("All")) {
			params = params + " and user='" + AutomationDBUtil.escapeSql(userName) + "'";
		}
		
		if (!realName.isEmpty()) {
			params = params + " and realName='" + AutomationDBUtil.escapeSql(realName) + "'";
		}
		
		if (!groupName.isEmpty() && !groupName.equals("All")) {
			params = params + " and groupName='" + AutomationDBUtil.escapeSql(groupName) + "'";
		}
		
		if (!isPayment.isEmpty() && !isPayment.equals("All")) {
			params = params + " and isPayment='" + AutomationDBUtil.escapeSql(isPayment) + "'";
		}
		if (!slotNo.isEmpty() && !slotNo.equals("All")) {
			params = params + " and number='" + AutomationDBUtil.escapeSql(slotNo) + "'";
		}
		
		if (!experiment.isEmpty() && !experiment.equals("All")) {
			params = params + " and experiment='" + AutomationDBUtil.escapeSql(experiment) + "'";
		}
		
		if (!solvent.isEmpty() && !solvent.equals("All")) {
			params = params + " and solvent='" + AutomationDBUtil.escapeSql(solvent) + "'";
		}
		
		// Only the field update matters here; the returned list is ignored.
		getExpHistoryRecord(params);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}

	@Override
	protected void initializeBounds() {
		// The button bar exists by now. The id SWT.NONE is 0, the same value as the standard OK
		// id, so pressing the button closes the dialog through the normal OK path.
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, SWT.NONE, "OK", true);
		super.initializeBounds();
	}
	
	/**
	 * The time dialog receives the field's current list itself; an empty or null list shows a
	 * warning instead.
	 */
	protected void calTotalTimes() {
		if(expHistoryRecords == null || expHistoryRecords.isEmpty()) {
			MessageDialog.openWarning(null, "Warning", "There is no data to be counted!");
		} else {
			AccountingTimeDialog accountingTimeDialog = new AccountingTimeDialog(Display.getDefault().getActiveShell(),expHistoryRecords);
			accountingTimeDialog.open();
		}
	}
	
	/**
	 * The chosen name is used as is, and no extension is appended. If the file exists, it is
	 * deleted only after the user confirms; declining writes nothing. Only checked rows are
	 * exported, and "Yes" in the payment column is written back as "1". Errors are printed and shown to the user.
	 */
	protected void exportCVS(List<String> selectColumns) {	
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		// The filter only shapes the file chooser's listing; the returned name is still used
		// without adding an extension.
		fd.setFilterExtensions(new String[] {"*.CSV" });
		fd.setFilterNames(new String[] {"Text Files(*.CSV)" });
		String file = fd.open();
		
		if (file != null) {
			try {
				File exportPath = new File(file);
				String targetPath = exportPath.getAbsolutePath();
				String name = exportPath.getName();
				
				File targetFile = new File(targetPath);
				boolean isExport = true;
				if(targetFile.exists()){
					boolean isOk = MessageDialog.openQuestion(null, "Question", "File already exists, whether to overwrite?");
					if(isOk) {
						// The existing file is removed before the exporter writes the new one.
						targetFile.delete();
					} else {
						isExport = false;;
					}
				}
				
				if(isExport) {
					List<ExportParamInfo> dataList = new LinkedList<ExportParamInfo>();
					ExportParamInfo expParam = null;
					// Each checked row becomes one ExportParamInfo filled from cells 1 to 16; the
					// id in cell 0 is not exported.
					for (int i = 0; i < table.getItemCount(); i++) {
						TableItem tableItem = table.getItem(i);
						if (!tableItem.getChecked()) {
							continue;
						}
						
						expParam = new ExportParamInfo();
						expParam.setUserName(tableItem.getText(1));
						expParam.setRealName(tableItem.getText(2));
						expParam.setGroupName(tableItem.getText(3));
						expParam.setSolvent(tableItem.getText(4));
						expParam.setSlotNo(tableItem.getText(5));
						expParam.setNmrPath(tableItem.getText(6));
						expParam.setExperiment(tableItem.getText(7));
						expParam.setStartTime(tableItem.getText(8));
						expParam.setEndTime(tableItem.getText(9));
						expParam.setExpTimes(tableItem.getText(10));
						expParam.setCharge(tableItem.getText(11));
						expParam.setDayPrice(tableItem.getText(12));
						expParam.setNightPrice(tableItem.getText(13));
						expParam.setCreateTime(tableItem.getText(14));
						expParam.setIsPayment(tableItem.getText(15).equals("Yes") ? "1" : "0");
						expParam.setPayTime(tableItem.getText(16));
						dataList.add(expParam);
					}
					
					// Writes only the columns chosen in the export dialog.
					AutomationFileUtil.exportExp2CSV(targetPath, dataList,selectColumns);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				MessageDialog.openError(null, "Error", "Export failed: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Works like exportCVS but writes a text file. It adds ".txt" when the chosen name lacks it in
	 * any case, e.g. "report" becomes "report.txt" while "A.TXT" stays as chosen.
	 */
	protected void exportTXT(List<String> selectColumns) {	
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		fd.setFilterExtensions(new String[] {"*.txt" });
		fd.setFilterNames(new String[] {"Text Files(*.txt)" });
		String file = fd.open();
		
		if (file != null) {
			try {
				File exportPath = new File(file);
				String targetPath = exportPath.getAbsolutePath();
				String name = exportPath.getName();
				if (!name.toLowerCase().endsWith(".txt")) {
					targetPath += ".txt";
				}
				
				File targetFile = new File(targetPath);
				boolean isExport = true;
				// The check runs after the extension is added, so it looks at the file that will
				// actually be written.
				if(targetFile.exists()){
					boolean isOk = MessageDialog.openQuestion(null, "Question", "File already exists, whether to overwrite?");
					if(isOk) {
						targetFile.delete();
					} else {
						isExport = false;;
					}
				}
				
				if(isExport) {
					List<ExportParamInfo> dataList = new LinkedList<ExportParamInfo>();
					ExportParamInfo expParam = null;
					for (int i = 0; i < table.getItemCount(); i++) {
						TableItem tableItem = table.getItem(i);
						if (!tableItem.getChecked()) {
							continue;
						}
						
						expParam = new ExportParamInfo();
						expParam.setUserName(tableItem.getText(1));
						expParam.setRealName(tableItem.getText(2));
						expParam.setGroupName(tableItem.getText(3));
						expParam.setSolvent(tableItem.getText(4));
						expParam.setSlotNo(tableItem.getText(5));
						expParam.setNmrPath(tableItem.getText(6));
						expParam.setExperiment(tableItem.getText(7));
						expParam.setStartTime(tableItem.getText(8));
						expParam.setEndTime(tableItem.getText(9));
						expParam.setExpTimes(tableItem.getText(10));
						expParam.setCharge(tableItem.getText(11));
						expParam.setDayPrice(tableItem.getText(12));
						expParam.setNightPrice(tableItem.getText(13));
						expParam.setCreateTime(tableItem.getText(14));
						expParam.setIsPayment(tableItem.getText(15).equals("Yes") ? "1" : "0");
						expParam.setPayTime(tableItem.getText(16));
						dataList.add(expParam);
					}
					
					// Writes only the columns chosen in the export dialog.
					AutomationFileUtil.exportExpTimeFile(targetPath, dataList, selectColumns);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				MessageDialog.openError(null, "Error", "Export failed: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * 给所有的子控件添加鼠标移动监听，鼠标移动时更新活动时间
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseClickListener) {
		// Recursing into every composite reaches controls nested in groups and inner composites;
		// disposed controls are skipped.
		for (Control child : comp.getChildren()) {
			if (!child.isDisposed()) {
				child.addMouseMoveListener(mouseClickListener);
				if (child instanceof Composite) {
					addMouseListenerToAllChildren((Composite) child, mouseClickListener);
				}
			}
		}
	}
}
