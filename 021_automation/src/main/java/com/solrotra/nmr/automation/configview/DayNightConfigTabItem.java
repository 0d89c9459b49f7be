/*
 * Builds the configuration tab for scheduling automated experiments by day and night. It has an
 * enable checkbox, night begin and end times as hour and minute spinners, a limit for one daytime
 * experiment, an idle-daytime checkbox and an idle start time. The constructor creates the widgets
 * and then init loads the current values from the AutomationConfig singleton into them. Each edit
 * handler first refuses the change while AutomationUtil.isRunning() is true. Otherwise it writes
 * the value both to the database through AutomationDBUtil and to AutomationConfig, with times as
 * zero-padded "HH:mm" strings and flags as "0" or "1".
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class DayNightConfigTabItem extends ConfigTabItem{
	Logger logger = LoggerFactory.getLogger(DayNightConfigTabItem.class);
	
	/**
	 * Menu labels that place this tab in the configuration tree; getConfigTreePath hands out this
	 * same static list rather than a copy.
	 */
	private static List<String> configTreePath = new ArrayList<>(Arrays.asList(
			Messages.AutomationPrefDialogMenu_automation,
			Messages.DayNightConfigTabItem_Day_Night));	
	
	/**
	 * Hour and minute spinners for the night begin time (hourSpinner, minuteSpin) and the night
	 * end time (hourSpinnerEnd, minuteSpinEnd); each pair is joined into one "HH:mm" value.
	 */
	private Spinner hourSpinner;
	private Spinner minuteSpin;
	private Spinner hourSpinnerEnd;
	private Spinner minuteSpinEnd;
	
	/**
	 * Hour and minute spinners for the idle daytime start, stored together under the "idledaytime"
	 * key.
	 */
	private Spinner idleHoursSpinner;
	private Spinner minuteSpinner;
	
	private Button enableBtn;	// 是否使能日夜模式
	
	/**
	 * Flag stored under "performnightexp_idledaytime" as "1" when checked and "0" otherwise.
	 */
	private Button idleDayTimeBtn;
	
	/**
	 * Free-text daytime experiment limit, filtered keystroke by keystroke and saved when focus
	 * leaves the field.
	 */
	private Text maxDayTimeText;
	
	public static List<String> getConfigTreePath() {
		return configTreePath;
	}
	
	public DayNightConfigTabItem(CTabFolder parent, int style) {
		super(parent, style);
		// When an experiment is running, the constructor returns before any widget exists, so no
		// control is set and init is skipped; init depends on the widgets that
		// createDayNightConfigTabItem assigns.
		if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
			MessageDialog.openInformation(null, "Information", Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
			return;
		}
		
		createDayNightConfigTabItem(parent);
		init();
	}
	
	private void createDayNightConfigTabItem(CTabFolder parent) {
		// The scroll container lets the form scroll when the tab is smaller than the content; its
		// minimum size is set once all children are built.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);		
        
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gropLayout = new GridLayout(3, false);
		gropLayout.marginHeight=5;
		gropLayout.marginWidth=5;
		gropLayout.horizontalSpacing=5;
		gropLayout.verticalSpacing=5;
		comp.setLayout(gropLayout);
		scrolledComposite.setContent(comp);
		
		Group dayNightGroup = new Group(comp, SWT.NONE);
		dayNightGroup.setText("");
		GridData dayNightData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		dayNightGroup.setLayoutData(dayNightData);
		// One time row fills exactly eight cells: label, hour, ":", minute for the night begin,
		// then the same four for the night end; the checkboxes span all eight.
		GridLayout dayNightLayout = new GridLayout(8, false);	// 8列控件
		dayNightLayout.marginHeight=10;
		dayNightLayout.marginWidth=10;
		dayNightLayout.horizontalSpacing=5;
		dayNightLayout.verticalSpacing=15;
		dayNightGroup.setLayout(dayNightLayout);
		
		enableBtn = new Button(dayNightGroup, SWT.CHECK);
		enableBtn.setText(Messages.DayNightConfigTabItem_enable_day_night_mode);
		enableBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
		enableBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// While running, the new checkbox state is neither written to the database nor to
				// AutomationConfig.
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment day and night mode switching only in idle state!");
					return;
				}
				String enableDayNight = "0";
				if (enableBtn.getSelection()) {
					enableDayNight = "1";
				}
				// The database row and the in-memory config are updated together so both hold the
				// same "0"/"1" flag.
				AutomationDBUtil.updateAutomationGlobalConfig("enable_daynightmode", enableDayNight);
				AutomationConfig.GetInstance().setEnableDayNightMode(enableDayNight);				
			}
		});
		
		Label label = new Label(dayNightGroup, SWT.NONE);
		label.setText(Messages.DayNightConfigTabItem_Night_begins_at);
		
		hourSpinner = new Spinner(dayNightGroup, SWT.BORDER);
		hourSpinner.setTextLimit(2);
		hourSpinner.setDigits(0);
		hourSpinner.setMinimum(0);
		hourSpinner.setMaximum(23);
		hourSpinner.setSelection(19);
		hourSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				// An empty field occurs while the user clears the spinner to type; parsing it
				// would throw, so nothing is saved until a number is present.
				if (hourSpinner.getText().isEmpty()) {
					return;
				}
				
				// The hour comes from this spinner's text and the minute from the partner
				// spinner's selection; for example hour 7 and minute 5 give "07" and then "07:05",
				// while 19 and 30 give "19:30".
				String nightBeginTime = hourSpinner.getText();
				int hours = Integer.parseInt(hourSpinner.getText());
				if (hours >=0 && hours < 10) {
					nightBeginTime = "0" + hours;
				}				
				int minute = minuteSpin.getSelection();
				if (minute >=0 && minute < 10) {
					nightBeginTime += (":0" + minute);
				} else {
					nightBeginTime += (":" + minute);
				}
				AutomationDBUtil.updateAutomationGlobalConfig("nightbegintime", nightBeginTime);
				AutomationConfig.GetInstance().setNightBeginTime(nightBeginTime);
			}
			
		});
		
		label = new Label(dayNightGroup, SWT.NONE);
		label.setText(":");
		
		minuteSpin = new Spinner(dayNightGroup, SWT.BORDER);
		minuteSpin.setTextLimit(2);
		minuteSpin.setDigits(0);
		minuteSpin.setMinimum(0);
		minuteSpin.setMaximum(59);
		minuteSpin.setSelection(0);
		minuteSpin.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				if (minuteSpin.getText().isEmpty()) {
					return;
				}
				// Mirror of the hour handler: the hour is taken from the partner spinner's
				// selection and the minute from this spinner's text, so hour 19 with a typed 5
				// stores "19:05".
				String nightBeginTime = String.valueOf(hourSpinner.getSelection());
				int hours = hourSpinner.getSelection();
				if (hours >=0 && hours < 10) {
					nightBeginTime = "0" + hours;
				}				
				int minute = Integer.parseInt(minuteSpin.getText());
				if (minute >=0 && minute < 10) {
					nightBeginTime += (":0" + minute);
				} else {
					nightBeginTime += (":" + minute);
				}
				AutomationDBUtil.updateAutomationGlobalConfig("nightbegintime", nightBeginTime);
				AutomationConfig.GetInstance().setNightBeginTime(nightBeginTime);
			}
			
		});
		
		Label labelend = new Label(dayNightGroup, SWT.NONE);
		labelend.setText(Messages.DayNightConfigTabItem_Night_end_at);
		labelend.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		hourSpinnerEnd = new Spinner(dayNightGroup, SWT.BORDER);
		hourSpinnerEnd.setTextLimit(2);
		hourSpinnerEnd.setDigits(0);
		hourSpinnerEnd.setMinimum(0);
		hourSpinnerEnd.setMaximum(23);
		hourSpinnerEnd.setSelection(7);
		// Same composition as the night begin hour, but stored under "nightendtime"; the default 7
		// and 0 would give "07:00".
		hourSpinnerEnd.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				if (hourSpinnerEnd.getText().isEmpty()) {
					return;
				}
				
				String nightEndTime = hourSpinnerEnd.getText();
				int hours = Integer.parseInt(hourSpinnerEnd.getText());
				if (hours >=0 && hours < 10) {
					nightEndTime = "0" + hours;
				}				
				// The minute is read from minuteSpinEnd, which is created below; by the time a
				// user edits this spinner, that field has been assigned.
				int minute = minuteSpinEnd.getSelection();
				if (minute >=0 && minute < 10) {
					nightEndTime += (":0" + minute);
				} else {
					nightEndTime += (":" + minute);
				}
				AutomationDBUtil.updateAutomationGlobalConfig("nightendtime", nightEndTime);
				AutomationConfig.GetInstance().setNightEndTime(nightEndTime);
			}
			
		});
		
		Label labelEndHour = new Label(dayNightGroup, SWT.NONE);
		labelEndHour.setText(":");
		
		minuteSpinEnd = new Spinner(dayNightGroup, SWT.BORDER);
		minuteSpinEnd.setTextLimit(2);
		minuteSpinEnd.setDigits(0);
		minuteSpinEnd.setMinimum(0);
		minuteSpinEnd.setMaximum(59);
		minuteSpinEnd.setSelection(0);
		minuteSpinEnd.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				if (minuteSpinEnd.getText().isEmpty()) {
					return;
				}
				String nightEndTime = String.valueOf(hourSpinnerEnd.getSelection());
				int hours = hourSpinnerEnd.getSelection();
				if (hours >=0 && hours < 10) {
					nightEndTime = "0" + hours;
				}				
				// Hour comes from the end hour spinner's selection and minute from this text, for
				// example 7 and 45 giving "07:45".
				int minute = Integer.parseInt(minuteSpinEnd.getText());
				if (minute >=0 && minute < 10) {
					nightEndTime += (":0" + minute);
				} else {
					nightEndTime += (":" + minute);
				}
				AutomationDBUtil.updateAutomationGlobalConfig("nightendtime", nightEndTime);
				AutomationConfig.GetInstance().setNightEndTime(nightEndTime);
			}
			
		});
		
		Label maxTimeLabel = new Label(dayNightGroup, SWT.NONE);
		// Spanning four columns right-aligns the label under the night end block, leaving the text
		// box in the fifth cell.
		maxTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		maxTimeLabel.setText(Messages.DayNightConfigTabItem_Max_daytime_experiment);
		
		maxDayTimeText = new Text(dayNightGroup, SWT.BORDER);
		GridData maxDayTimeGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		maxDayTimeGridData.widthHint = 60;
		maxDayTimeText.setLayoutData(maxDayTimeGridData);		
		// Rejects keystrokes that would make the text unparseable, and all edits while an
		// experiment is running.
		maxDayTimeText.addVerifyListener(new VerifyListener() {			
			@Override
			public void verifyText(VerifyEvent even) {
				try {
					if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
						even.doit = false;
						MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
						return;
					}
					StringBuffer buffer = new StringBuffer(maxDayTimeText.getText());
					// Builds the text as it would look after the edit by replacing the range start
					// to end with the typed text. A '0' is appended so partial input still parses,
					// for example "2." becomes "2.0" and a cleared field becomes "0", while "1.5x"
					// becomes "1.5x0" and is rejected.
					buffer.delete(even.start, even.end).insert(even.start, even.text).append('0');
					// A leading "." is blocked even though "." followed by digits would parse as a
					// float.
					if (buffer.toString().isEmpty() || buffer.toString().startsWith(".")) {
						even.doit = false;
					}
					// Called only for its NumberFormatException; a minus sign passes this filter
					// and is rejected later by isValidLimit when focus is lost.
					Float.parseFloat(buffer.toString());
				}
				catch (NumberFormatException  e) {					
					 even.doit = false;	// 结束事件并且屏蔽它
				}
			}
		});
		
		maxDayTimeText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent arg0) {
				// While running, the typed text stays in the field but is not stored.
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				String maxDayTimeLimit = maxDayTimeText.getText();
				// A cleared or invalid field shows a warning and is not saved, so the last stored limit stays
				// in the database and in AutomationConfig. Any other text is a non-negative number and is
				// stored as typed, for example "2.5".
				if (!isValidLimit(maxDayTimeLimit)) {
					 MessageDialog.openWarning(null, "Warning", "The value of max one daytime exp time limit is invalid!");
					 return;
				}
				AutomationDBUtil.updateAutomationGlobalConfig("maxdaytimeexp", maxDayTimeLimit);
				AutomationConfig.GetInstance().setMaxOneDayTimeExpLimit(maxDayTimeLimit);
			}
			
			// Required by FocusListener; nothing happens when focus arrives.
			@Override
			public void focusGained(FocusEvent arg0) {
				
			}
		});
		
		// 启动idle 时段 daytime
		idleDayTimeBtn = new Button(dayNightGroup, SWT.CHECK);
		idleDayTimeBtn.setText(Messages.DayNightConfigTabItem_Perform_NigthTimeExp_during_idle_dayyime);
		idleDayTimeBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		idleDayTimeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As with the other controls, a change made during a run is not saved.
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				String performNightExpIdleDayTime = "0";
				if (idleDayTimeBtn.getSelection()) {
					performNightExpIdleDayTime = "1";
				}
				AutomationDBUtil.updateAutomationGlobalConfig("performnightexp_idledaytime", performNightExpIdleDayTime);
				AutomationConfig.GetInstance().setPerformNightExpIdleDayTime(performNightExpIdleDayTime);	
			}
		});
		
		// A nested four-column row (label, hour, ":", minute) spans all eight group columns so its
		// narrow cells are laid out independently of the time columns above.
		Composite idleTimeComp = new Composite(dayNightGroup, SWT.NONE);
		idleTimeComp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		GridLayout idleTimeLayout = new GridLayout(4, false);
		idleTimeLayout.marginWidth=0;
		idleTimeLayout.marginHeight=0;
		idleTimeLayout.horizontalSpacing=5;
		idleTimeLayout.verticalSpacing=0;
		idleTimeComp.setLayout(idleTimeLayout);
		Label labeTime = new Label(idleTimeComp, SWT.NONE);
		labeTime.setText(Messages.DayNightConfigTabItem_start_night_exp_during_daytime_idle_hours);
		
		idleHoursSpinner = new Spinner(idleTimeComp, SWT.BORDER);
		idleHoursSpinner.setTextLimit(2);
		idleHoursSpinner.setDigits(0);
		idleHoursSpinner.setMinimum(0);
		idleHoursSpinner.setMaximum(23);
		// With minuteSpinner defaulting to 30, the untouched idle start reads 00:30 until init
		// loads the stored value.
		idleHoursSpinner.setSelection(0);
		idleHoursSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				if (idleHoursSpinner.getText().isEmpty()) {
					return;
				}				
				String idleDayTime = idleHoursSpinner.getText();
				// The hour comes from this spinner's text and the minute from minuteSpinner's
				// selection; hour 9 and minute 30 give "09:30", and the result is stored under
				// "idledaytime".
				int hours = Integer.parseInt(idleHoursSpinner.getText());
				if (hours >=0 && hours < 10) {
					idleDayTime = "0" + hours;
				}				
				int minute = minuteSpinner.getSelection();
				if (minute >=0 && minute < 10) {
					idleDayTime += (":0" + minute);
				} else {
					idleDayTime += (":" + minute);
				}
				AutomationDBUtil.updateAutomationGlobalConfig("idledaytime", idleDayTime);
				AutomationConfig.GetInstance().setIdleDayTime(idleDayTime);
			}			
		});
		
		Label idleLabel = new Label(idleTimeComp, SWT.NONE);
		idleLabel.setText(":");
		
		minuteSpinner = new Spinner(idleTimeComp, SWT.BORDER);
		minuteSpinner.setTextLimit(2);
		minuteSpinner.setDigits(0);
		minuteSpinner.setMinimum(0);
		minuteSpinner.setMaximum(59);
		minuteSpinner.setSelection(30);
		minuteSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (AutomationUtil.isRunning()) {	// 正在运行实验，需要在空闲状态切换使能
					MessageDialog.openInformation(null, "Information", "Automated experiment is running, please change it in idle state!");
					return;
				}
				if (minuteSpinner.getText().isEmpty()) {
					return;
				}
				// The hour comes from idleHoursSpinner's selection and the minute from this text,
				// so 0 and a typed 5 produce "00:05".
				String idleDayTime = String.valueOf(idleHoursSpinner.getSelection());
				int hours = idleHoursSpinner.getSelection();
				if (hours >=0 && hours < 10) {
					idleDayTime = "0" + hours;
				}				
				int minute = Integer.parseInt(minuteSpinner.getText());
				if (minute >=0 && minute < 10) {
					idleDayTime += (":0" + minute);
				} else {
					idleDayTime += (":" + minute);
				}
				AutomationDBUtil.updateAutomationGlobalConfig("idledaytime", idleDayTime);
				AutomationConfig.GetInstance().setIdleDayTime(idleDayTime);
			}
			
		});
		
		// Must run after every child is added, otherwise computeSize would not include them and
		// the scroll bars would not cover the whole form.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                
        setControl(scrolledComposite);
        // The listener is attached to every descendant of the whole tab folder, not only this tab,
        // so moving the mouse anywhere over the folder's controls records the current time as the
        // last operator activity.
        addMouseListenerToAllChildren(parent, new MouseMoveListener() {	
			@Override
			public void mouseMove(MouseEvent arg0) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
	}
	
	private void init() {
		// Only the exact string "1" checks the box; any other stored value leaves it unchecked.
		enableBtn.setSelection(AutomationConfig.GetInstance().getEnableDayNightMode().equals("1")?true:false);
			
		String nightBeginTime = AutomationConfig.GetInstance().getNightBeginTime();    	
		// The stored time is split on ":" and applied only when there are exactly two parts;
		// "19:30" sets hour 19 and minute 30, while a value without a colon keeps the spinner
		// defaults.
		String nightBeginTimeArr[] = nightBeginTime.split("\\:");
		if (nightBeginTimeArr.length == 2) {
			hourSpinner.setSelection(Integer.parseInt(nightBeginTimeArr[0]));
			minuteSpin.setSelection(Integer.parseInt(nightBeginTimeArr[1]));		
		}
		
		String nightEndTime = AutomationConfig.GetInstance().getNightEndTime();
		// Same parsing for the night end time, with the defaults of 07:00 kept when the value does
		// not have two parts.
		String nightEndTimeArr[] = nightEndTime.split("\\:");
		if (nightEndTimeArr.length == 2) {
			hourSpinnerEnd.setSelection(Integer.parseInt(nightEndTimeArr[0]));
			minuteSpinEnd.setSelection(Integer.parseInt(nightEndTimeArr[1]));		
		}
		
		// The stored limit string is shown as stored, with no reformatting.
		maxDayTimeText.setText(AutomationConfig.GetInstance().getMaxOneDayTimeExpLimit());
		idleDayTimeBtn.setSelection(AutomationConfig.GetInstance().getPerformNightExpIdleDayTime().equals("1")?true:false);
		
		String idleDayTime = AutomationConfig.GetInstance().getIdleDayTime();
		// Same two-part parsing for the idle start; otherwise the default of 00:30 remains.
		String idleDayTimeArr[] = idleDayTime.split("\\:");
		if (idleDayTimeArr.length == 2) {
			idleHoursSpinner.setSelection(Integer.parseInt(idleDayTimeArr[0]));
			minuteSpinner.setSelection(Integer.parseInt(idleDayTimeArr[1]));		
		}		
	}
	
	/**
	 * Accepts only text that parses as a float of zero or more. "2.5" passes; "-0" is caught by
	 * the prefix check; "abc" and "" throw NumberFormatException and fail; "NaN" parses but fails
	 * the comparison.
	 */
	private boolean isValidLimit(String text) {
		if (text.startsWith("-")) {
			return false;
		}
		try {
			return Float.parseFloat(text) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	// 递归为所有控件添加鼠标事件监听器
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		// Walks depth-first and attaches the same listener instance at every level; disposed
		// children are skipped along with their subtrees.
		for (Control child : comp.getChildren()) {
			if (!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if (child instanceof Composite) {
					addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
				}
			}
		}
	}
}
