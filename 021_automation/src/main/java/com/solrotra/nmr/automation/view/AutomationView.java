/*
 * Builds the automation screen as an Eclipse view: a vertical split with a toolbar and experiment
 * list on top and a labelled history table below, plus one toolbar whose handlers drive the
 * experiment queue. Each handler checks queue, thread or role state, writes to the logs and audit
 * trail, then calls into the list table, AutoExpManager, SubmitExpThread or SubmitDequeue, and
 * usually refreshes slot status afterwards. Login name and role permissions are read only while
 * the toolbar is built, so changing user closes and reopens the view. The view registers as the
 * error listener on construction and unregisters in dispose.
 */
package com.solrotra.nmr.automation.view;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.configview.AccountConfigTablem;
import com.solrotra.nmr.automation.configview.AutoPrintConfig;
import com.solrotra.nmr.automation.configview.AutoSampleChangerConfigTabItem;
import com.solrotra.nmr.automation.configview.AutomationConfigurationDialog;
import com.solrotra.nmr.automation.configview.DayNightConfigTabItem;
import com.solrotra.nmr.automation.configview.EmailConfigTablem;
import com.solrotra.nmr.automation.configview.EstimatedExpTimeConfig;
import com.solrotra.nmr.automation.configview.ExtLoadSampleItem;
import com.solrotra.nmr.automation.configview.GeneralConfigTabItem;
import com.solrotra.nmr.automation.configview.GxPConfig;
import com.solrotra.nmr.automation.configview.RoleManagerConfig;
import com.solrotra.nmr.automation.configview.ScriptConfig;
import com.solrotra.nmr.automation.configview.SetUpConfigTabItem;
import com.solrotra.nmr.automation.configview.UserManagerConfigTabItem;
import com.solrotra.nmr.automation.configview.UserPreferenceConfigTabItem;
import com.solrotra.nmr.automation.configview.WebServerConfig;
import com.solrotra.nmr.automation.dialog.AccountingDialog;
import com.solrotra.nmr.automation.dialog.ImportExpsDialog;
import com.solrotra.nmr.automation.dialog.LoginDialog;
import com.solrotra.nmr.automation.dialog.ModifyPasswordDialog;
import com.solrotra.nmr.automation.dialog.ShowUnFinishedExpsDialog;
import com.solrotra.nmr.automation.dialog.SlotStatusDialog;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.AutoExpTimeManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.listener.IAutomationErrorListener;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.ExpDefaultOptionUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

/**
 * Eclipse view that also receives automation error messages from SubmitExpThread through the
 * IAutomationErrorListener callback.
 */
public class AutomationView extends ViewPart implements IAutomationErrorListener {
	/**
	 * General log for diagnostics; handlers usually write the same text to autoLog too.
	 */
	private static Logger logger = LoggerFactory.getLogger(AutomationView.class);
	/**
	 * Named "automation" log, kept apart from the class logger so automation events can be
	 * followed on their own.
	 */
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	/**
	 * View identifier used when the workbench opens this view.
	 */
	public static final String ID = "com.solrotra.nmr.automation.view";

	private ExpListTable expListTable;
	private ExpHistoryTable expHistoryTable;

	/**
	 * History panel state toggled by the hide/show button: 0 means the bottom panel is visible and
	 * 1 means hidden.
	 */
	private int historyStatus = 0;
	/**
	 * Bottom panel holding the history label and table; setShowGradMap hides or shows it as a
	 * whole.
	 */
	Composite compBottom;
	/**
	 * Last popup built for the Open drop-down, kept so it can be disposed before a new one is
	 * built and again in dispose.
	 */
	private Menu openMenu;
	/**
	 * Last popup built for the user drop-down, handled the same way as openMenu.
	 */
	private Menu userMenu;

	/**
	 * Registers this view for error callbacks before any widgets exist; dispose removes the
	 * listener again.
	 */
	public AutomationView() {
		SubmitExpThread.GetInst().addAutomationErrorListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The SashForm holds the two panels and lets the user drag the divider between the list
		// and the history.
		SashForm sForm = new SashForm(parent, SWT.VERTICAL | SWT.HORIZONTAL | SWT.SMOOTH);

		Composite compTop = new Composite(sForm, SWT.BORDER);
		compTop.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		GridLayout layoutTop = new GridLayout(1, true);
		layoutTop.marginTop = 1;
		layoutTop.marginLeft = 1;
		layoutTop.marginRight = 1;
		layoutTop.horizontalSpacing = 2;
		layoutTop.verticalSpacing = 2;
		compTop.setLayout(layoutTop);
		createToolBar(compTop);
		// The list table goes below the toolbar in the top panel; most toolbar handlers act on it.
		expListTable = new ExpListTable(compTop, SWT.FULL_SELECTION | SWT.BORDER);

		// The bottom panel grabs only as much height as the sash weights give it, since its
		// vertical alignment is SWT.NONE.
		compBottom = new Composite(sForm, SWT.BORDER);
		compBottom.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, true, 1, 1));
		GridLayout layoutBottm = new GridLayout(1, true);
		layoutBottm.marginTop = 1;
		layoutBottm.marginLeft = 1;
		layoutBottm.marginRight = 1;
		layoutBottm.horizontalSpacing = 1;
		layoutBottm.verticalSpacing = 1;
		compBottom.setLayout(layoutBottm);

		Label lblHistory = new Label(compBottom, SWT.NONE);
		lblHistory.setText(Messages.AutomationView_auto_history);
		lblHistory.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));
		expHistoryTable = new ExpHistoryTable(compBottom);

		// Weights 3 and 2 give the top panel 60% and the bottom panel 40% of the height at first,
		// e.g. 300 and 200 pixels out of 500.
		sForm.setWeights(new int[] { 3, 2 });
		// Runs only after both tables exist, because accepting pending experiments puts them on
		// the submit queue that the tables display.
		submitPendingExps();
		AutoExpManager.getInstance().updateSlotStatus();
		setFocus();
	}

	/**
	 * Builds every toolbar item and its handler. Role-based items (preferences, accounting) are
	 * only created when at least one of the current user's roles grants them, checked once here.
	 */
	private void createToolBar(Composite compTop) {
		setPartName(Messages.AutomationView_auto_automation);
		final ToolBar toolBar = new ToolBar(compTop, SWT.FLAT | SWT.RIGHT);
		// Gives keyboard focus to the toolbar at creation; handlers also refocus it before opening
		// dialogs.
		toolBar.forceFocus();

		final ToolItem newItem = new ToolItem(toolBar, SWT.PUSH);
		newItem.setText(Messages.AutomationView_auto_new);
		newItem.setImage(AutomationUtil.getIconInfo("new.png"));
		newItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				// The new-table handler stops at a busy deque before asking for confirmation, so
				// no data is cleared while submissions are being queued.
				int dequeStatus = AutoExpManager.getInstance().getExpDequeStatus();
				// A busy deque blocks clearing the table. The same check guards opening a
				// file.
				if (dequeStatus == IAutomationConstants.EXP_DEQUE_STATUS_BUSY) {
					MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
							IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DEQUE_IS_BUSY);
					return;
				}

				// The table is cleared only if the user confirms; cancel leaves everything
				// unchanged and writes no audit entry.
				boolean result = MessageDialog.openConfirm(null,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
						IAutomationConstants.DIALOG_WARNING_MESSAGE_CLEAR_ALL_DATA);
				if (result) {
					autoLog.info("Open new automation table and clear all experiments!");
					logger.info("Clear all experiment!");
					AuditsysLog.audit("Open new automation table and clear all experiments!",
							NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
					// Slot status is refreshed after clearing because the cleared experiments no
					// longer hold sample slots.
					expListTable.clearTable();
					AutoExpManager.getInstance().updateSlotStatus();
				}
			}
		});

		// A DROP_DOWN item: any click on it builds a fresh popup menu offering Open and Import.
		final ToolItem open = new ToolItem(toolBar, SWT.DROP_DOWN | SWT.DOWN);
		open.setText(Messages.AutomationView_auto_open);
		open.setImage(AutomationUtil.getIconInfo("open.png"));
		open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();

				// Disposes the previous popup first, so repeated clicks never stack up live menus.
				if (openMenu != null && !openMenu.isDisposed()) {
					openMenu.dispose();
				}
				Menu menu = openMenu = new Menu(Display.getCurrent().getActiveShell(), SWT.POP_UP);
				MenuItem item1 = new MenuItem(menu, SWT.PUSH);
				item1.setText(Messages.AutomationView_auto_open);
				item1.setImage(AutomationUtil.getIconInfo("open.png"));
				item1.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Same busy-deque guard as the New button, because opening a file also
						// clears the table first.
						int dequeStatus = AutoExpManager.getInstance().getExpDequeStatus();
						if(dequeStatus==IAutomationConstants.EXP_DEQUE_STATUS_BUSY){
							MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
									IAutomationConstants.DIALOG_WARNING_MESSAGE_EXP_DEQUE_IS_BUSY);
							return;
						}
						boolean result = MessageDialog.openConfirm(null,
								IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
								IAutomationConstants.DIALOG_WARNING_MESSAGE_CLEAR_ALL_DATA);
						if (result) {
							// The file dialog opens in the data folder's automation/explist, which
							// mkdirs creates if missing.
							FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell());
							//默认路径为/explist
							 String path = SystemPathManager.getDataPath().getAbsolutePath() + "/automation/explist";
						        File filepath = new File(path);
						        if (!filepath.exists()){
						        	filepath.mkdirs();
						        }
							dialog.setFilterPath(filepath.getAbsolutePath());
							String dir = dialog.open();
							if(dir!=null) {
								logger.info("open new experiments");
								autoLog.info("Open exist automation file!");
								AuditsysLog.audit("Open exist automation file!",
										NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
								// The table is cleared before the file is read, so a file that
								// fails to load leaves an empty table rather than the old list.
								expListTable.clearTable();

								// Slot status is refreshed only when the reader reports success;
								// any exception is logged and the table stays cleared.
								try {
									if (AutomationFileUtil.readAutomationFile(new File(dir), null, null, false)) {
										AutoExpManager.getInstance().updateSlotStatus();
									}
								} catch (Exception exception) {
									logger.error(exception.getMessage());
									logger.error("Failed to read automation file.");
								}
							}
						}
					}
				});
				MenuItem item2 = new MenuItem(menu, SWT.PUSH);
				item2.setText(Messages.AutomationView_Btn_Import);
				item2.setImage(AutomationUtil.getIconInfo("import16.png"));
				item2.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The audit entry is written as soon as Import is clicked, before the user
						// picks a file or cancels.
						AuditsysLog.audit("Import excel file.",
								NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
						FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(),SWT.OPEN);
						dialog.setFilterExtensions(new String[]{"*.xlsx","*.xls"});
						String dir = dialog.open();
						if (null == dir || dir.isEmpty()) {
							logger.warn("null == dir || dir.isEmpty()");
							return;
						}
						// headList and rowList are output parameters that readExpInfoFromExcel
						// fills while reading.
						List<String> headList = new LinkedList<>();
						List<String> rowList = new LinkedList<>();
						// Three outcomes: null means an unrecognised format, an empty list means
						// nothing readable, and anything else goes to the import dialog.
						List<String> newRowList = AutomationFileUtil.readExpInfoFromExcel(dir, headList, rowList);
						if (null == newRowList) {
							logger.warn("The imported file format is incorrect.");
							MessageDialog.openWarning(null, Messages.AutomationView_Title_Warning,
									Messages.AutomationView_Import_file__format_incorrect);
							return;
						}
						if (newRowList.isEmpty()) {
							logger.error("headList.isEmpty() || rowList.isEmpty()");
							autoLog.error("Failed to read the content of the file!");
							MessageDialog.openWarning(null, Messages.AutomationView_Title_Warning,
									Messages.AutomationView_Failed_read_file_content);
							return;
						}

						// The dialog receives the filled headList together with the returned rows,
						// not the raw rowList.
						ImportExpsDialog importDialog = new ImportExpsDialog(null, headList, newRowList);
						importDialog.open();
					}
				});
				// Places the popup just below the Open item: bounds are relative to the toolbar,
				// so an item at x=120, y=2, height=24 gives the point (120, 26), which map
				// converts to display coordinates.
				Rectangle rectangle = open.getBounds();
				Point point = new Point(rectangle.x, rectangle.y + rectangle.height);
				menu.setLocation(Display.getCurrent().getActiveShell().getDisplay().map(open.getParent(), null, point));
				menu.setVisible(true);
			}
		});

		// Saves the current experiment list to a file chosen in explist; the write goes through
		// AutomationFileUtil, not the table.
		final ToolItem save = new ToolItem(toolBar, SWT.PUSH);
		save.setText(Messages.AutomationView_auto_save);
		save.setImage(AutomationUtil.getIconInfo("save.png"));
		save.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
				//默认路径为/explist
				 String path = SystemPathManager.getDataPath().getAbsolutePath() + "/automation/explist";
				// With overwrite on, the SWT save dialog asks the user before replacing an
				// existing file.
				dialog.setOverwrite(true);
				File filepath = new File(path);
		        if (!filepath.exists()){
		        	filepath.mkdirs();
		        }
				dialog.setFilterPath(filepath.getAbsolutePath());
				String dir = dialog.open();
				if(dir!=null) {
					logger.info("Save automation experiments to file!");
					autoLog.info("Save automation experiments to file!");
					AuditsysLog.audit("Save automation experiments to file!",
							NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
					// Only a chosen path reaches here; cancelling the dialog returns null and
					// nothing is written.
					AutomationFileUtil.writeAutomationFile(new File(dir));
				}
			}
		});		

		new ToolItem(toolBar, SWT.SEPARATOR);

		final ToolItem add = new ToolItem(toolBar, SWT.PUSH);
		add.setText(Messages.AutomationView_auto_add);
		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				logger.info("add new automation experiment!");
				autoLog.info("add new automation experiment!");
				// Adding does not refresh slot status, unlike copy and delete, which refresh only
				// when the table reports success.
				expListTable.addExp();
			}
		});
		add.setImage(AutomationUtil.getIconInfo("add.png"));

		final ToolItem copy = new ToolItem(toolBar, SWT.PUSH);
		copy.setText(Messages.AutomationView_auto_copy);
		copy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				logger.info("start to copy experiment");
				autoLog.info("start to copy experiment");
				NMRLog.info(Messages.AutomationView_Copy_exp);
				// copyExp returns false on failure; only a successful copy refreshes slot status.
				if (!expListTable.copyExp()) {
					NMRLog.error(Messages.AutomationView_Failed_Copy_Experiment);
					return;
				} else {
					AutoExpManager.getInstance().updateSlotStatus();
				}
			}
		});
		copy.setImage(AutomationUtil.getIconInfo("copy.png"));

		final ToolItem delete = new ToolItem(toolBar, SWT.PUSH);
		delete.setText(Messages.AutomationView_auto_del);
		delete.setImage(AutomationUtil.getIconInfo("delete.png"));
		delete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				// deleteExp returns whether anything was removed, and only then are slots
				// refreshed.
				if (expListTable.deleteExp()) {
					AutoExpManager.getInstance().updateSlotStatus();
				}
			}
		});

		// Resets finished experiments; the user's permission is checked through
		// AutomationUtil.enableClearDone before any change.
		final ToolItem clearDown = new ToolItem(toolBar, SWT.PUSH);
		clearDown.setText(Messages.AutomationView_title_ClearDone);
		clearDown.setImage(AutomationUtil.getIconInfo("clear.png"));
		clearDown.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
               // Without permission the handler warns in three logs and a dialog and leaves the
               // list untouched.
               if(!AutomationUtil.enableClearDone()){
            	   logger.warn("You don't hava permission to reset finished experiments!");
    			   autoLog.warn("You don't hava permission to reset finished experiments!");
    			   UILogs.warn(Messages.AutomationView_no_permission_reset_finished_exp);
    			   MessageDialog.openWarning(null, Messages.AutomationView_Title_Warning, Messages.AutomationView_no_permission_reset_finished_exp);
    			   return;
               }
				
               logger.info("Reset finished automation experiments..");
               autoLog.info("Reset finished automation experiments..");
               AuditsysLog.audit("Reset finished automation experiments.",
   					NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
               NMRLog.info(Messages.AutomationView_reset_finished_exps);
               // Runs after the audit entry, so each permitted reset is recorded even if the table
               // finds nothing finished.
               expListTable.clearDoneExp();
            }
        });
		new ToolItem(toolBar, SWT.SEPARATOR);
      

		final ToolItem start = new ToolItem(toolBar, SWT.PUSH);		
		start.setText(Messages.AutomationView_auto_start);
		start.setImage(AutomationUtil.getIconInfo("start.png"));
		start.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				logger.info("Start to submit automatic experiments.");
				autoLog.info("Start to submit automatic experiments.");
				NMRLog.info(Messages.AutomationView_Submit_exps);
				// Start checks in this order: system state suitable, no stop still in progress,
				// license valid; each failure returns before anything is submitted.
				if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
					NMRLog.error(Messages.AutomationView_Error_Invalid_StartAutoExps_IncurrStatus);
					autoLog.error(Messages.AutomationView_Error_Invalid_StartAutoExps_IncurrStatus);
					return;
				}

				// A non-empty stop list means an earlier stop has not finished, so new submissions
				// are refused until it drains.
				if (!SubmitExpThread.GetInst().isStopExpListEmpty()) {
					logger.warn(
							"Failed to submit the experiment! Please wait for the experiment to stop completely!");
					autoLog.warn(
							"Failed to submit the experiment! Please wait for the experiment to stop completely!");
					MessageDialog.openWarning(null, "Warning",
							Messages.AutomationView_Failed_submit_exp_wait_stop_finished);
					return;
				}

				// Check license information.
				if (!AutoExpManager.getInstance().checkLicense()) {
					autoLog.error("Failed to check license!");
					return;
				}

				// Only when every experiment is submitted is the thread marked available and slot
				// status refreshed.
				if (expListTable.submitAllExp()) {
					AutoExpManager.getInstance().updateSlotStatus();
					SubmitExpThread.GetInst().setAvailable(true);
					autoLog.info("Successfully start the experiment!");
				}
			}
		});
		
		// Stops only the local user's experiments; Stop All handles everyone's.
		final ToolItem stop = new ToolItem(toolBar, SWT.PUSH);
		stop.setText(Messages.AutomationView_auto_stop);
		stop.setImage(AutomationUtil.getIconInfo("stop.png"));
		stop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
                // The local username is read once and used for the log, the audit entry and the
                // per-user cancel.
                String username = UserManager.getInstance().getLocalUsername();

				// Guards in order: stop allowed in current state, no earlier stop pending, and
				// something actually running.
				if (!SubmitExpThread.GetInst().isSuitableForStopAutomation()) {
					NMRLog.error(Messages.AutomationView_Error_Invalid_StopAutoExps_IncurrStatus);
					return;
				}

				if (!SubmitExpThread.GetInst().isStopExpListEmpty()) {
					logger.warn("Failed to stop the experiment! Please wait for the experiment to stop completely!");
					MessageDialog.openWarning(null, "Warning",
							Messages.AutomationView_Failed_stop_exp_wait_stop_finished);
					return;
				}

				if (!AutomationUtil.isRunning()) {
					logger.error("No experiment to stop.");
					autoLog.error("No experiment to stop.");
					NMRLog.warn(Messages.AutomationView_No_stop_exps);
					return;
				}

				//添加标识，暂停自动化
				AutoExpManager.setScriptStop(true);

				logger.debug("Stop automatic experiments for " + username);
				autoLog.debug("Stop automatic experiments for " + username);
				NMRLog.info(NLS.bind(Messages.AutomationView_Stop_exps_user, username));
				AuditsysLog.audit(NLS.bind(Messages.AutomationView_Stop_exps_user, username),
                        NmrUser.username + "/" + username);
				// The user's priority requests are cancelled before the stop flag is set, so the
				// list no longer holds them when the thread handles the stop.
				expListTable.cancelTakepriorityForUser(username);
				// The thread is told to stop this user's experiments and stays available, so other
				// users' queued experiments can continue.
				SubmitExpThread.GetInst().setStopMyselfExpsFlag(true);
				SubmitExpThread.GetInst().setAvailable(true);
				AutoExpManager.getInstance().updateSlotStatus();
				logger.debug("end to stop auto experiments for " + username);
				autoLog.debug("end to stop auto experiments for " + username);
			}
		});
		
		// Stops every user's experiments after a permission check and a password confirmation.
		final ToolItem stopAll = new ToolItem(toolBar, SWT.PUSH);
		stopAll.setText(Messages.AutomationView_auto_stopall);
		stopAll.setImage(AutomationUtil.getIconInfo("stopall.png"));
		stopAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Permission is checked before the password prompt, so users without the right
				// never see the prompt.
				if (!AutomationUtil.enableStopAllExps()) {
					logger.warn("You don't hava permission to stop all experiments!");
					autoLog.warn("You don't hava permission to stop all experiments!");
					UILogs.warn(Messages.AutomationView_No_permission_stop_all_exps);
					MessageDialog.openWarning(null, Messages.AutomationView_Title_Warning,
							Messages.AutomationView_No_permission_stop_all_exps);
					return;
				}
				
				//确认用户身份验证
				if(!Utils.checkInstrumentPwd()){
					return;
				}
				toolBar.setFocus();
				logger.info("Stop all experiments.");
				autoLog.info("Stop all experiments.");
				NMRLog.info(Messages.AutomationView_Stop_epxs_all);
				// The audit entry is written before the running check, so a Stop All with nothing
				// running is still recorded.
				AuditsysLog.audit(Messages.AutomationView_Stop_epxs_all,
						NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());

				// Unlike Stop, this checks for running experiments before checking the thread
				// state.
				if (!AutomationUtil.isRunning()) {
					logger.error("No experiment to stop.");
					autoLog.error("No experiment to stop.");
					NMRLog.warn(Messages.AutomationView_No_stop_exps);
					return;
				}

				if (!SubmitExpThread.GetInst().isSuitableForStopAutomation()) {
					autoLog.error(Messages.AutomationView_Error_Invalid_StopAutoExps_IncurrStatus);
					NMRLog.error(Messages.AutomationView_Error_Invalid_StopAutoExps_IncurrStatus);
					return;
				}

				//添加标识，暂停自动化
				AutoExpManager.setScriptStop(true);

				// All priority requests are cancelled, not only the local user's.
				expListTable.cancelTakepriority();
				// The thread is marked unavailable before stopAllExps, whereas Stop leaves it
				// available.
				SubmitExpThread.GetInst().setAvailable(false);
				SubmitExpThread.GetInst().stopAllExps();
			}

		});

		// The initial label and icon follow the thread's paused state when the view is built, so a
		// reopened view shows Continue if automation was left paused.
		final ToolItem pause = new ToolItem(toolBar, SWT.PUSH);
		// Text and image are set as a pair here and in the handler, keeping label and icon in
		// step.
		if (SubmitExpThread.GetInst().isPaused()) {
			pause.setText(Messages.AutomationView_Name_Continue);
			pause.setImage(AutomationUtil.getIconInfo("continue.png"));
		} else {
			pause.setText(Messages.AutomationView_Name_pause);
			pause.setImage(AutomationUtil.getIconInfo("pause.png"));
		}
		pause.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//check if enable pause
				boolean enablePause = false;
				// Pausing is allowed if any of the user's roles enables it; a null or empty role
				// list denies it.
				List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
				if(null != userRoles && !userRoles.isEmpty()) {
					for(Role currRole : userRoles) {
						if(currRole.isEnablePause()) {
							enablePause = true;
							break;
						}
					}
				}
				if(!enablePause) {
					logger.warn("You don't hava permission to pause experiments!");
					autoLog.warn("You don't hava permission to pause experiments!");
					UILogs.warn(Messages.AutomationView_No_permission_pause_exp);
					MessageDialog.openWarning(null, Messages.AutomationView_Title_Warning,
							Messages.AutomationView_No_permission_pause_exp);
					return;
				}
				//确认用户身份验证
				if(!Utils.checkInstrumentPwd()){
					return;
				}
				toolBar.setFocus();
				// The button toggles: if not paused it pauses at once, otherwise it resumes after
				// more checks.
				if (SubmitExpThread.GetInst().isPaused() == false) {
					SubmitExpThread.GetInst().setPaused(true);
					pause.setText(Messages.AutomationView_Name_Continue);
					logger.info("Automated experiments are suspended!");
					autoLog.info("Automated experiments are suspended!");
					NMRLog.info(Messages.AutomationView_automation_exps_suspended);
					AuditsysLog.audit(Messages.AutomationView_automation_exps_suspended,
							NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());
					pause.setImage(AutomationUtil.getIconInfo("continue.png"));
				} else {
					logger.info("Continue to automate experiments!");
					autoLog.info("Continue to automate experiments!");
					NMRLog.info(Messages.AutomationView_Continue_exps);
					AuditsysLog.audit(Messages.AutomationView_Continue_exps,
							NmrUser.username + "/" + UserManager.getInstance().getLocalUsername());

					// Resuming is refused when the current state is unsuitable; the audit entry
					// above was already written, and the button keeps showing Continue.
					if (!SubmitExpThread.GetInst().isSuitableForAutomation()) {
						logger.error(Messages.AutomationView_can_not_continued_currStatus);
						autoLog.error(Messages.AutomationView_can_not_continued_currStatus);
						NMRLog.error(Messages.AutomationView_can_not_continued_currStatus);
						return;
					}
					
					//更新实验的ID和时间
					if(SubmitDequeue.getInst().hasScheduledExps()) {
						// With scheduled experiments in the queue, the dequeue is refreshed and
						// its times recomputed through AutoExpTimeManager before resuming.
						SubmitDequeue.getInst().refreshExpDequeue();
						SubmitDequeue.getInst().updateExpDequeuesTime(AutoExpTimeManager.getInstance());
					}
					
					//为了保证自动化恢复的时候试定为最后真正运行的值
					ExpDefaultOptionUtil.setDefaultSTM(SubmitDequeue.getInst().getExpData(), 8);
					// 默认锁-匀场值  一致
					ExpDefaultOptionUtil.setLockShim(SubmitDequeue.getInst().getExpData(), 8);
					// The thread is unpaused only after the queue and default options are updated,
					// so it resumes with the refreshed data.
					SubmitExpThread.GetInst().setPaused(false);
					pause.setText(Messages.AutomationView_Name_pause);
					pause.setImage(AutomationUtil.getIconInfo("pause.png"));
				}
			}
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		final ToolItem hideorshow = new ToolItem(toolBar, SWT.PUSH);
		hideorshow.setText(Messages.AutomationView_auto_hide_show);
		hideorshow.setImage(AutomationUtil.getIconInfo("hideOrShowHistory.png"));
		hideorshow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				// Flips between 0 and 1: 0 to 1 hides the history panel, 1 to 0 shows it again.
				if(historyStatus==0){
					historyStatus = 1;
				}else{
					historyStatus = 0;
				}
				
				setShowGradMap(historyStatus);
				
			}
		});

		// Preferences appear only if any of the user's roles enables them; the role list fetched
		// here is reused for the accounting check below.
		boolean isEnablePerference = false;
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		if(null != userRoles && !userRoles.isEmpty()) {
			for(Role currRole : userRoles) {
				if(currRole.isEnablePerference()) {
					isEnablePerference = true;
					break;
				}
			}
		}
		// Without the right the preferences item is not created at all, rather than shown
		// disabled.
		if(isEnablePerference) {
			final ToolItem config = new ToolItem(toolBar, SWT.PUSH);
			config.setText(Messages.AutomationView_auto_config);
			config.setImage(AutomationUtil.getIconInfo("preferences.png"));
			config.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					toolBar.setFocus();
					logger.info("Open preference");
					autoLog.info("Open preference");
					NMRLog.info(Messages.AutomationView_open_preference);
					// The pages are handed to the dialog as a list of classes in this order; the
					// dialog builds them.
					List<Class> configPages = new ArrayList<>();
					configPages.add(GeneralConfigTabItem.class);
					configPages.add(AutoSampleChangerConfigTabItem.class);
					configPages.add(SetUpConfigTabItem.class);
					configPages.add(AccountConfigTablem.class);
					configPages.add(DayNightConfigTabItem.class);
					configPages.add(ExtLoadSampleItem.class);
					configPages.add(AutoPrintConfig.class);
					configPages.add(ScriptConfig.class);
					configPages.add(EmailConfigTablem.class);
					configPages.add(WebServerConfig.class);
					configPages.add(EstimatedExpTimeConfig.class);
					configPages.add(UserManagerConfigTabItem.class);
					configPages.add(UserPreferenceConfigTabItem.class);
					configPages.add(RoleManagerConfig.class);
					// The GxP page is added last and only in GxP mode.
					if(NmrGlobal.getInstance().isGxPMode()){
						configPages.add(GxPConfig.class);
					}
					

					// A new dialog is built on every click with the full page list.
					AutomationConfigurationDialog dialog = new AutomationConfigurationDialog(configPages, null);
					dialog.open();
				}
			});
		}

		new ToolItem(toolBar, SWT.SEPARATOR);

		final ToolItem statusItem = new ToolItem(toolBar, SWT.PUSH);
		statusItem.setText(Messages.AutomationView_title_SlotStatus);
		statusItem.setImage(AutomationUtil.getIconInfo("slotstatus.png"));
		statusItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.info("Show status of Slot.");
				autoLog.info("Show status of Slot.");
				NMRLog.info(Messages.AutomationView_Show_slot_status);
				// The slot status dialog is held by AutoExpManager, not by this view, so it
				// persists beyond one click.
				SlotStatusDialog dialog = AutoExpManager.getInstance().getDialog();
				// A new dialog opens only if none is held or the held one closes; clicking again
				// closes the old dialog and opens a fresh one.
				if (dialog == null || dialog.close()) {
					toolBar.setFocus();
					dialog = new SlotStatusDialog(null);
					AutoExpManager.getInstance().setDialog(dialog);
					dialog.open();
				}

			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		// Reuses userRoles from the preferences check; the accounting item is created if any role
		// enables account records.
		boolean isEnableAccounting = false;
        if(null != userRoles && !userRoles.isEmpty()) {
            for(Role currRole : userRoles) {
                if(currRole.isEnableAccountRecord()) {
                    isEnableAccounting = true;
                    break;
                }
            }
        }
		if(isEnableAccounting) {
		    ToolItem accountTool = new ToolItem(toolBar, SWT.PUSH);
	        accountTool.setText(Messages.AutomationView_Accounting_record);
	        accountTool.setImage(AutomationUtil.getIconInfo("account-16.png"));
	        accountTool.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
					toolBar.setFocus();
	                //添加确认用户身份验证
	                if(!Utils.checkInstrumentPwd()){
	                    // Accounting records open only after the instrument password is confirmed.
	                    return;
	                }
	                logger.info("Open accounting records!");
	                autoLog.info("Open accounting records!");
	                NMRLog.info("Open accounting records!");
	                AccountingDialog accountingDialog = new AccountingDialog(Display.getCurrent().getActiveShell());
	                accountingDialog.open();
	            }
	        });
	        new ToolItem(toolBar, SWT.SEPARATOR);
		}
		

		// Exits by closing the automation view through ViewsUtil after the user confirms.
		final ToolItem exit = new ToolItem(toolBar, SWT.PUSH);
		exit.setText(Messages.AutomationView_Exit);
		exit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				// The confirmation appears only when ViewsUtil finds an open automation view.
				AutomationView view = ViewsUtil.getAutomationView();
				if (view != null) {
					boolean isExit = MessageDialog.openConfirm(null,
							IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
							Messages.AutomationView_DoYouWant_Exit_View);
					if (isExit) {
						logger.info("close automation view.");
						autoLog.info("close automation view.");
						NMRLog.info(Messages.AutomationView_Close_automation_view);
						// Closing the view disposes it, which triggers this class's dispose
						// cleanup.
						ViewsUtil.closeAutomationView();

						// Any leftover stop requests are cleared after the view closes.
						if (!SubmitExpThread.GetInst().isStopExpListEmpty()) {
							SubmitExpThread.GetInst().clearStopExpList();
						}
					}
				}
			}
		});
		exit.setImage(AutomationUtil.getIconInfo("exit16.png"));

		// A DROP_DOWN item labelled with the logged-in user's real name; any click opens a popup
		// with Change User and Modify Password.
		final ToolItem changeUser = new ToolItem(toolBar, SWT.DROP_DOWN | SWT.DOWN);
		String loginName = UserManager.getInstance().getLoginRealName();
		changeUser.setText(loginName);
		changeUser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolBar.setFocus();
				// As with the Open menu, the previous popup is disposed before building a new one.
				if (userMenu != null && !userMenu.isDisposed()) {
					userMenu.dispose();
				}
				Menu menu = userMenu = new Menu(Display.getCurrent().getActiveShell(), SWT.POP_UP);
				MenuItem item1 = new MenuItem(menu, SWT.PUSH);
				item1.setText(Messages.AutomationView_Change_User);
				item1.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						toolBar.setFocus();
						// Nothing changes unless the login dialog returns OK.
						LoginDialog loginDialog = new LoginDialog(null);
						int rc = loginDialog.open();
						if (rc == Window.OK) {
							logger.info(
									"Change automation user to '" + loginDialog.getLoginUser().getName() + "'.");
							autoLog.info(
									"Change automation user to '" + loginDialog.getLoginUser().getName() + "'.");
							NMRLog.info(NLS.bind(Messages.AutomationView_change_automation_user,
									loginDialog.getLoginUser().getName()));
							AuditsysLog.audit(NLS.bind(Messages.AutomationView_change_automation_user,
									loginDialog.getLoginUser().getName()), NmrUser.username + "/"
									+ loginDialog.getLoginUser().getName());
							// The view is closed before login info changes and shown again after,
							// because the toolbar reads the user's name and roles only when it is
							// built.
							AutomationView view = ViewsUtil.getAutomationView();
							if (view != null) {
								ViewsUtil.closeAutomationView();
							}
							// Updates the current login with the chosen user and group before the
							// view is shown again.
							UserManager.getInstance().updateLoginInfo(loginDialog.getLoginUser(),
									loginDialog.getLoginUserGroup(), true);
							ViewsUtil.showAutomationView();
						}
					}
				});

				MenuItem item2 = new MenuItem(menu, SWT.PUSH);
				item2.setText(Messages.AutomationView_Modify_pwd);
				item2.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ModifyPasswordDialog pwdDialog = new ModifyPasswordDialog(null);
						pwdDialog.open();
					}
				});

				// Positions the popup below the user item the same way as the Open menu.
				Rectangle rectangle = changeUser.getBounds();
				Point point = new Point(rectangle.x, rectangle.y + rectangle.height);
				menu.setLocation(Display.getCurrent().getActiveShell().getDisplay().map(changeUser.getParent(),
						null, point));
				menu.setVisible(true);
			}
		});
		changeUser.setImage(AutomationUtil.getIconInfo("loginUser-16.png"));
		
		// Groups a subset of the toolbar items into a local list.
		List<ToolItem> toolItems = new ArrayList<ToolItem>();
		toolItems.add(open);
		toolItems.add(save);
		toolItems.add(add);
		toolItems.add(copy);
		toolItems.add(delete);
		toolItems.add(start);
		toolItems.add(stop);
		toolItems.add(hideorshow);
		toolItems.add(changeUser);
		toolItems.add(exit);
	}


	/**
	 * Takes historyStatus: 0 shows the bottom panel and any other value hides it.
	 */
	protected void setShowGradMap(int isShowHistory) {
		if (isShowHistory == 0) {
			compBottom.setVisible(true);
		} else {
			compBottom.setVisible(false);
		}
		// Relayout of the SashForm makes the change take effect; hiding alone would leave the
		// panel's space empty.
		compBottom.getParent().layout();
	}

	

	@Override
	public void setFocus() {}

	/**
	 * Releases the tables, unregisters from error callbacks, deals with the slot status dialog,
	 * saves automation records and tells listeners to close the auto navigator before the
	 * workbench disposes the view.
	 */
	@Override
	public void dispose() {
		if (null != expListTable) {
			expListTable.dispose();
		}
		if (null != expHistoryTable) {
			expHistoryTable.dispose();
		}
		// Pairs with the registration in the constructor.
		SubmitExpThread.GetInst().removeAutomationErrorListener();
		SlotStatusDialog dialog = AutoExpManager.getInstance().getDialog();
		if (dialog != null && !dialog.close()) {
			dialog.close();
		}
		// Records are saved on every dispose, including when Exit or Change User closes the view.
		AutoExpManager.getInstance().saveAutomationRecords();
		NmrListeners.getInstance().fireCloseAutoNavigator();
		// Popups are owned by the active shell, not this view, so they are disposed here
		// explicitly.
		if (openMenu != null && !openMenu.isDisposed()) {
			openMenu.dispose();
		}
		if (userMenu != null && !userMenu.isDisposed()) {
			userMenu.dispose();
		}
		super.dispose();
	}

	/**
	 * Error callback from SubmitExpThread; it may arrive off the UI thread.
	 */
	@Override
	public void handleAutomationError(final String msg) {
		// asyncExec runs the dialog on the UI thread, as SWT requires, without blocking the
		// caller.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, msg);
			}
		});
	}

	/**
	 * On view creation, offers to resubmit experiments left pending; with none pending it returns
	 * without a dialog.
	 */
	private void submitPendingExps() {
		List<ExpData> pendingExps = AutoExpManager.getInstance().getPendingSubmitExpList();
		if (null == pendingExps || pendingExps.isEmpty()) {
			logger.info("null == pendingExps || pendingExps.isEmpty()");
			return;
		}
		// OK resubmits all pending experiments in start-time order; cancel makes the submitted
		// experiments editable again.
		ShowUnFinishedExpsDialog dialog = new ShowUnFinishedExpsDialog(null, pendingExps);
		if (dialog.open() == Window.OK) {
			bubbleSort(pendingExps);
			for (ExpData submitExp : pendingExps) {
				SubmitDequeue.getInst().addExpData(submitExp);
			}
		} else {
			AutoExpManager.getInstance().setSubmittedExpsToEditable();
		}
		// The pending list is cleared after either choice, so the offer appears only once.
		AutoExpManager.getInstance().setPendingSubmitExpList(null);
	}

	/**
	 * Sorts in place by ascending start time with bubble sort. Equal times are never swapped, so
	 * ties keep their order. Empty or one-item lists are unchanged.
	 */
	private void bubbleSort(List<ExpData> pendingExps) {
		// Each pass moves the latest remaining start time to the end, so pass i can skip the last
		// i items.
		for (int i = 0; i < pendingExps.size() - 1; i++) {
			for (int j = 0; j < pendingExps.size() - i - 1; j++) {
				// Example with times 30, 10, 20: pass 0 swaps to 10, 30, 20 then 10, 20, 30; pass
				// 1 makes no swaps.
				if (pendingExps.get(j).getStartTime().getTime() > pendingExps.get(j + 1).getStartTime()
						.getTime()) {
					ExpData tempExpData = pendingExps.get(j);
					pendingExps.set(j, pendingExps.get(j + 1));
					pendingExps.set(j + 1, tempExpData);
				}
			}
		}
	}

}
