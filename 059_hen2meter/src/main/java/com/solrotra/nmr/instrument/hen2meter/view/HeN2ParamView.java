/*
 * Builds an Eclipse view with three tabs (Nitrogen, Helium and Fill Record) for reading and
 * setting up a helium/nitrogen level meter and for logging refills. Most Set handlers run the same
 * sequence: a connection check, a permission check and a confirmation. They then copy the widget
 * text into the manager's active-parameter store and into the matching Parameter, build an N2Param
 * or HeParam packet from every field through GetN2Param or GetHeParam, and send it through
 * HeN2MeterManager. Each command starts a watcher thread in checkDataRecvStatus, which polls a
 * reply flag kept per command name. Replies arrive as property-change events: propertyChange
 * refreshes widgets by event name, and per-Parameter listeners bound to widgets are attached in
 * initView and detached in dispose.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.hen2meter.language.Messages;
import com.solrotra.nmr.instrument.hen2meter.manager.HeN2MeterManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamUtil;
import com.solrotra.nmr.instrument.hen2meter.status.HeN2MeterStatus;
import com.solrotra.nmr.instrument.hen2meter.view.listener.ParamPropertyChangeListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.awt.Desktop;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

/**
 * Acts both as a workbench ViewPart and as a PropertyChangeListener. addPropertyChangeListeners
 * registers it with HeN2MeterParamManager, so the manager's reply events reach propertyChange on
 * this instance.
 */
public class HeN2ParamView extends ViewPart implements PropertyChangeListener {

	private static Logger log = LoggerFactory.getLogger(HeN2MeterStatus.class);
	/**
	 * Workbench identifier for this view part; it has to stay equal to the id under which the view
	 * is registered.
	 */
	public static final String ID = "com.solrotra.nmr.instrument.hen2meter.HeN2ParamView"; //$NON-NLS-1$
	/**
	 * Nitrogen tab widgets. The two labels show the last capacitance and level, and propertyChange
	 * and the ParamPropertyChangeListeners rewrite them. The other N2 controls feed GetN2Param and
	 * are switched on or off as a set by enableN2Widgets and disableN2Widgets.
	 */
	private Label lblN2Capasitor = null;
	private Label lblN2Level = null;
	private Button btnReadN2Level = null;
	private Button btnSetN2DataTransferInterval = null;
	private Button btnGetN2DataTransferInterval = null;
	private Button btnSetN2AlertValue = null;
	private Button btnGetN2AlertValue = null;
	private Button btnSetN2Calibration = null;
	private Button btnGetN2Calibration = null;
	private Button btnOpenN2Record = null;
	private Button btnShowN2History = null;
	private Spinner spinnerN2DataTransferInterval = null;
	private Spinner spinnerN2AlertValue = null;
	private Text textN2LowCapasitor = null;
	private Text textN2LowPercentage = null;
	private Text textN2HighCapasitor = null;
	private Text textN2HighPercentage = null;

	/**
	 * The He interval is free text rather than a spinner because the Set handler accepts
	 * fractional and negative hours. It has no focus listener, so an edit reaches heIntervalParam
	 * and the active store only through that Set button.
	 */
	private Text textHeInterval = null;
	private Label lblHeResistor = null;
	private Label lblHeLevel = null;
	private Button btnReadHeLevel = null;
	private Button btnSetHeAlertValue = null;
	private Button btnGetHeAlertValue = null;
	private Button btnSetHeCalibration = null;
	private Button btnGetHeCalibration = null;
	private Button btnSetHeMeasuringParameters = null;
	private Button btnGetHeMeasuringParameters = null;
	private Button btnOpenHeRecord = null;
	private Button btnShowHeHistory = null;

	private Spinner spinnerHeAlertValue = null;
	private Text textHeLowResistor = null;
	private Text textHeLowPercentage = null;
	private Text textHeHighResistor = null;
	private Text textHeHighPercentage = null;
	private Spinner spinnerHeMeasuringTime = null;
	private Spinner spinnerHeMeasuringCurrent = null;
	/**
	 * Each Parameter is looked up by name once, when the view object is constructed, from the
	 * manager's non-global set. The names are the same keys passed to saveToActiveParam, so one
	 * name ties a widget to both stores.
	 */
	private Parameter n2LevelParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("n2level");
	private Parameter n2CapasitorParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("n2capasitor");
	private Parameter n2DataTransferIntervalParam = HeN2MeterParamManager
			.getInstance().getNonGlobalParamsSet()
			.getParameter("n2automeasureinterval");
	private Parameter n2AlertValueParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("n2alertvalue");
	private Parameter n2LowCapasitorParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("n2lowcapasitor");
	private Parameter n2HighCapasitorParam = HeN2MeterParamManager
			.getInstance().getNonGlobalParamsSet()
			.getParameter("n2highcapasitor");
	private Parameter n2LowPercentageParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("n2lowpercentage");
	private Parameter n2HighPercentageParam = HeN2MeterParamManager
			.getInstance().getNonGlobalParamsSet()
			.getParameter("n2highpercentage");
	private Parameter heLevelParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("helevel");
	private Parameter heResistorParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("heresistor");
	private Parameter heAlertValueParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("healertvalue");
	private Parameter heLowResistorParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("helowresistor");
	private Parameter heHighResistorParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("hehighresistor");
	private Parameter heLowPercentageParam = HeN2MeterParamManager
			.getInstance().getNonGlobalParamsSet()
			.getParameter("helowpercentage");
	private Parameter heHighPercentageParam = HeN2MeterParamManager
			.getInstance().getNonGlobalParamsSet()
			.getParameter("hehighpercentage");
	private Parameter heMaxCurrentParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("hemaxcurrent");
	private Parameter heMaxTimeParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("hemaxtime");
	private Parameter heIntervalParam = HeN2MeterParamManager.getInstance()
			.getNonGlobalParamsSet().getParameter("heautomeasureinterval");
	/**
	 * The listeners are held in fields so that removePropertyChangeListeners can hand the exact
	 * registered instances back to removePropertyChangeListener. A newly built listener would not
	 * match the one that is attached.
	 */
	private ParamPropertyChangeListener n2LevelListener = null;
	private ParamPropertyChangeListener n2CapasitorListener = null;
	private ParamPropertyChangeListener n2DataTransferIntervalListener = null;
	private ParamPropertyChangeListener n2AlertValueListener = null;
	private ParamPropertyChangeListener n2LowCapasitorListener = null;
	private ParamPropertyChangeListener n2HighCapasitorListener = null;
	private ParamPropertyChangeListener n2LowPercentageListener = null;
	private ParamPropertyChangeListener n2HighPercentageListener = null;
	private ParamPropertyChangeListener heLevelListener = null;
	private ParamPropertyChangeListener heResistorListener = null;
	private ParamPropertyChangeListener heAlertValueListener = null;
	private ParamPropertyChangeListener heLowResistorListener = null;
	private ParamPropertyChangeListener heHighResistorListener = null;
	private ParamPropertyChangeListener heLowPercentageListener = null;
	private ParamPropertyChangeListener heHighPercentageListener = null;
	private ParamPropertyChangeListener heMaxCurrentListener = null;
	private ParamPropertyChangeListener heMaxTimeListener = null;
	private ParamPropertyChangeListener heIntervalListener = null;
	/**
	 * Fill Record tab widgets. They are read only by the Add Fill Record handler and the cost
	 * listeners, and disableAddRecordWidgets turns them off for users without "He/N2 Control".
	 */
	private Button btnN2;
	private Button btnHe;
	private Button btnAddFillRecord;
	private Button btnOpenFillRecordFile;
	private DateTime dateTimeFillDate;
	private Text textName;
	private Text textCost;
	private Text textComment;
	private Spinner spinnerPrice;
	private Spinner spinnerVolume;

	/**
	 * Only the tooltip is set here. No widget exists until the workbench calls createPartControl,
	 * so any method that touches a widget must not run earlier.
	 */
	public HeN2ParamView() {
		setTitleToolTip("He/N2 Settings");
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {

		// The whole form sits inside a ScrolledComposite, so the view scrolls when it is smaller
		// than its content. The minimum size used for that is computed at the end of this method,
		// once every child exists.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);

		// The tab folder holds three tabs in creation order: Nitrogen, Helium and Fill Record.
		// Each tab's control is created with the folder as its parent, then attached with
		// setControl.
		TabFolder tabFolder = new TabFolder(comp, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));

		TabItem tbtmNitrogen = new TabItem(tabFolder, SWT.NONE);
		tbtmNitrogen.setText("Nitrogen");

		Composite compositeNitrogen = new Composite(tabFolder, SWT.NONE);
		tbtmNitrogen.setControl(compositeNitrogen);
		compositeNitrogen.setLayout(new GridLayout(1, false));

		Group groupN2Param = new Group(compositeNitrogen, SWT.NONE);
		groupN2Param.setText("Nitrogen Settings");
		groupN2Param.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		GridLayout gd_groupN2Param = new GridLayout(1, false);
		gd_groupN2Param.marginHeight = 5;
		gd_groupN2Param.marginWidth = 5;
		gd_groupN2Param.horizontalSpacing = 10;
		gd_groupN2Param.verticalSpacing = 10;
		groupN2Param.setLayout(gd_groupN2Param);

		Group groupReadLevel = new Group(groupN2Param, SWT.NONE);
		groupReadLevel
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// A three-column grid puts the capacitance label, the level label and the Read button on
		// one row.
		GridLayout groupLayout = new GridLayout(3, false);
		groupLayout.marginHeight = 5;
		groupLayout.marginWidth = 5;
		groupLayout.horizontalSpacing = 10;
		groupLayout.verticalSpacing = 10;
		groupReadLevel.setLayout(groupLayout);

		lblN2Capasitor = new Label(groupReadLevel, SWT.NONE);
		lblN2Capasitor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		lblN2Capasitor.setForeground(SWTResourceManager.getColor(0, 0, 0));
		lblN2Capasitor.setBackground(SWTResourceManager
				.getColor(32));
		lblN2Capasitor.setAlignment(SWT.RIGHT);
		lblN2Capasitor.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		lblN2Capasitor.setText("      pF");

		lblN2Level = new Label(groupReadLevel, SWT.NONE);
		lblN2Level.setData("n2Lebel");
		lblN2Level.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblN2Level.setBackground(SWTResourceManager
				.getColor(32));
		lblN2Level.setAlignment(SWT.RIGHT);
		lblN2Level.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		lblN2Level.setText("     %");

		btnReadN2Level = new Button(groupReadLevel, SWT.NONE);
		btnReadN2Level.setText("Read N2 Level");
		btnReadN2Level.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnReadN2Level.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// status 0: not connected
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to read N2 level, the system status is unconnected!");
					NMRLog.warn("Failed to read N2 level, the system status is unconnected!");
					return;
				}
				// Reading the level checks "He/N2 Control", while the N2 Set handlers below check
				// "He/N2 Settings". A user can therefore be allowed one and refused the other.
				if (!UserPermissionsUtil.hasPermissions("He/N2 Control")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				// GetN2Param parses every N2 text box and spinner, whatever the operation. If any
				// box holds non-numeric text, NumberFormatException is thrown here and nothing is
				// sent.
				N2Param n2Param = GetN2Param(0);
				// The button is disabled only when the manager accepts the command. It is enabled
				// again by the "N2_readlevel_result" event in propertyChange, or by the watcher in
				// checkDataRecvStatus after about 60 s without a reply.
				if (HeN2MeterManager.getInstance().controlN2(n2Param)) {
					btnReadN2Level.setEnabled(false);
				}
				// The watcher starts whether or not controlN2 returned true, so the status line
				// always gets a final success or timeout message for this command.
				checkDataRecvStatus("N2ReadLeave");
			}
		});

		Group groupN2DataTransferInterval = new Group(groupN2Param, SWT.NONE);
		groupN2DataTransferInterval.setText("Data Transfer Interval");
		groupN2DataTransferInterval.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		GridLayout groupN2DataLayout = new GridLayout(5, false);
		groupN2DataLayout.marginHeight = 5;
		groupN2DataLayout.marginWidth = 5;
		groupN2DataLayout.horizontalSpacing = 10;
		groupN2DataLayout.verticalSpacing = 10;
		groupN2DataTransferInterval.setLayout(groupN2DataLayout);

		Label lblInterval = new Label(groupN2DataTransferInterval, SWT.NONE);
		lblInterval.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		lblInterval.setText("Interval:");

		spinnerN2DataTransferInterval = new Spinner(groupN2DataTransferInterval,
				SWT.BORDER);
		// This maximum is temporary: initView later replaces both the minimum and the maximum with
		// the "min" and "max" attributes of n2DataTransferIntervalParam.
		spinnerN2DataTransferInterval.setMaximum(65535);
		spinnerN2DataTransferInterval.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		// Leaving the spinner stores its text in the active store and in the Parameter without
		// contacting the meter. Only the Set button sends the value.
		spinnerN2DataTransferInterval.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2automeasureinterval", spinnerN2DataTransferInterval.getText());
				n2DataTransferIntervalParam.setValue(spinnerN2DataTransferInterval.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		Label lblS = new Label(groupN2DataTransferInterval, SWT.NONE);
		lblS.setAlignment(SWT.LEFT);
		lblS.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblS.setText("s");

		btnSetN2DataTransferInterval = new Button(groupN2DataTransferInterval,
				SWT.NONE);
		btnSetN2DataTransferInterval.setText("Set");
		btnSetN2DataTransferInterval.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));

		btnSetN2DataTransferInterval.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to set value of Interval, the system status is unconnected!");
					NMRLog.warn("Failed to set value of Interval, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				// Clicking Set takes focus from the spinner, which fires its focusLost first. So
				// by the time this dialog appears the text has already been stored locally, and
				// answering No only skips the send.
				boolean ok =MessageDialog.openQuestion(null, "Question",
						NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
								"Data Transfer Interval"));
				if(!ok){
					return;
				}
				// The packet is built before the stores are written, but its fields come straight
				// from the widgets, so this order does not change what is sent.
				N2Param n2Param = GetN2Param(6);
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2automeasureinterval",
						spinnerN2DataTransferInterval.getText());
				n2DataTransferIntervalParam.setValue(spinnerN2DataTransferInterval.getText());
				// A false return is logged. The watcher below still runs and reports a timeout if
				// no reply arrives.
				if (!HeN2MeterManager.getInstance().controlN2(n2Param)) {
					log.error("Failed to set value of Data Transfer Interval.");
					NMRLog.error(NLS.bind(
							Messages.HeN2ParamView_Failed_Set_Value,
							"Data Transfer Interval"));
				}
				checkDataRecvStatus("N2SetInterValue");
			}
		});

		btnGetN2DataTransferInterval = new Button(groupN2DataTransferInterval,
				SWT.NONE);
		btnGetN2DataTransferInterval.setText("Get");
		btnGetN2DataTransferInterval.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));

		// Unlike the Set handlers, Get has no connection or permission check and ignores the
		// result of controlN2. propertyChange updates the spinner when an
		// "N2_get_automeasureinterval" event arrives.
		btnGetN2DataTransferInterval.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				N2Param n2Param = GetN2Param(8);
				HeN2MeterManager.getInstance().controlN2(n2Param);
				checkDataRecvStatus("N2GetInterValue");
			}
		});

		Group groupN2AlertValue = new Group(groupN2Param, SWT.NONE);
		groupN2AlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		GridLayout alertLayout = new GridLayout(5, false);
		alertLayout.marginHeight = 5;
		alertLayout.marginWidth = 5;
		alertLayout.horizontalSpacing = 5;
		alertLayout.verticalSpacing = 10;
		groupN2AlertValue.setLayout(alertLayout);
		groupN2AlertValue.setText("Alarm Value");

		Label lblNewLabel = new Label(groupN2AlertValue, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		lblNewLabel.setText("Alarm Value:");

		spinnerN2AlertValue = new Spinner(groupN2AlertValue, SWT.BORDER);
		spinnerN2AlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		// The spinner's range comes from the "min" and "max" attributes of n2AlertValueParam in
		// initView. Leaving the spinner stores its text under "n2alertvalue" without sending it.
		spinnerN2AlertValue.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2alertvalue", spinnerN2AlertValue.getText());
				n2AlertValueParam.setValue(spinnerN2AlertValue.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		Label label = new Label(groupN2AlertValue, SWT.NONE);
		label.setAlignment(SWT.LEFT);
		label.setText("%");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		btnSetN2AlertValue = new Button(groupN2AlertValue, SWT.NONE);
		btnSetN2AlertValue.setText("Set");
		btnSetN2AlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		// Same sequence as the interval Set: connection, "He/N2 Settings" and confirmation, then
		// packet, both stores, send and watcher. Only the key, the alert spinner and the message
		// names differ.
		btnSetN2AlertValue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to set value of Alarm, the system status is unconnected!");
					NMRLog.warn("Failed to set value of Alarm, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				boolean ok =MessageDialog.openQuestion(null, "Question",
						NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
								"Alarm"));
				if(!ok){
					return;
				}
				N2Param n2Param = GetN2Param(10);
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2alertvalue", spinnerN2AlertValue.getText());
				n2AlertValueParam.setValue(spinnerN2AlertValue.getText());
				if (!HeN2MeterManager.getInstance().controlN2(n2Param)) {
					log.error("Failed to set value of Alarm.");
					NMRLog.error(NLS.bind(
							Messages.HeN2ParamView_Failed_Set_Value, "Alarm"));
				}
				checkDataRecvStatus("N2SetAlarmValue");
			}
		});

		btnGetN2AlertValue = new Button(groupN2AlertValue, SWT.NONE);
		btnGetN2AlertValue.setText("Get");
		btnGetN2AlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		// Like the interval Get, this runs without any connection or permission check, and
		// propertyChange fills the spinner on "N2_get_warning_result".
		btnGetN2AlertValue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				N2Param n2Param = GetN2Param(12);
				HeN2MeterManager.getInstance().controlN2(n2Param);
				checkDataRecvStatus("N2GetAlarmValue");
			}
		});

		Group grpMeterCalibartion = new Group(groupN2Param, SWT.NONE);
		grpMeterCalibartion.setText("Meter Calibration");
		grpMeterCalibartion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		// Six columns give two rows. The first is "C Lower:", low C box, "pF", low % box, "%" and
		// Set; the second is "C Higher:", high C box, "pF", high % box, "%" and Get.
		GridLayout calibrationLayout = new GridLayout(6, false);
		calibrationLayout.marginHeight = 5;
		calibrationLayout.marginWidth = 5;
		calibrationLayout.horizontalSpacing = 10;
		calibrationLayout.verticalSpacing = 10;
		grpMeterCalibartion.setLayout(calibrationLayout);

		Label lblNewLabel_2 = new Label(grpMeterCalibartion, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));
		lblNewLabel_2.setText("C Lower:");

		textN2LowCapasitor = new Text(grpMeterCalibartion, SWT.BORDER);
		textN2LowCapasitor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		textN2LowCapasitor.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2lowcapasitor", textN2LowCapasitor.getText());
				n2LowCapasitorParam.setValue(textN2LowCapasitor.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		Label lblPf = new Label(grpMeterCalibartion, SWT.NONE);
		lblPf.setAlignment(SWT.CENTER);
		lblPf.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1,
				1));
		lblPf.setText("pF");

		textN2LowPercentage = new Text(grpMeterCalibartion, SWT.BORDER);
		textN2LowPercentage
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		textN2LowPercentage.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				n2LowPercentageParam.setValue(textN2LowPercentage.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2lowpercentage",
						textN2LowPercentage.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label label_1 = new Label(grpMeterCalibartion, SWT.NONE);
		label_1.setText("%");
		label_1.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		btnSetN2Calibration = new Button(grpMeterCalibartion, SWT.NONE);
		btnSetN2Calibration.setText("Set");
		btnSetN2Calibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		btnSetN2Calibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to set parameters of Meter Calibration, the system status is unconnected!");
					NMRLog.warn("Failed to set parameters of Meter Calibration, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				boolean ok =MessageDialog.openQuestion(null, "Question",
						NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
								"Meter Calibration"));
				if(!ok){
					return;
				}
				// All four setValue calls run, but only the high-percentage result is kept. When
				// it is false, nothing is written to the active store, no command is sent and no
				// watcher starts, although the three earlier Parameters may already hold the new
				// text.
				n2LowCapasitorParam.setValue(textN2LowCapasitor.getText());
				n2LowPercentageParam.setValue(textN2LowPercentage.getText());
				n2HighCapasitorParam.setValue(textN2HighCapasitor.getText());
				boolean r = n2HighPercentageParam.setValue(textN2HighPercentage
						.getText());
				if (r) {
					// The packet is built after the Parameters are set, but from the text boxes,
					// so it carries exactly what the user typed.
					N2Param n2Param = GetN2Param(2);
					HeN2MeterParamManager.getInstance().saveToActiveParam(
							"n2highcapasitor",
							textN2HighCapasitor.getText());
					HeN2MeterParamManager.getInstance().saveToActiveParam(
							"n2lowcapasitor",
							textN2LowCapasitor.getText());
					HeN2MeterParamManager.getInstance().saveToActiveParam(
							"n2highpercentage",
							textN2HighPercentage.getText());
					HeN2MeterParamManager.getInstance().saveToActiveParam(
							"n2lowpercentage",
							textN2LowPercentage.getText());
					if (!HeN2MeterManager.getInstance().controlN2(n2Param)) {
						log.error("Failed to set value of Meter Calibration.");
						NMRLog.error(NLS.bind(
								Messages.HeN2ParamView_Failed_Set_Value,
								"Meter Calibration"));
					}
					checkDataRecvStatus("N2SetCalibration");
				}
			}
		});

		Label lblCHigher = new Label(grpMeterCalibartion, SWT.NONE);
		lblCHigher.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));
		lblCHigher.setText("C Higher:");

		textN2HighCapasitor = new Text(grpMeterCalibartion, SWT.BORDER);
		textN2HighCapasitor
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		textN2HighCapasitor.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				n2HighCapasitorParam.setValue(textN2HighCapasitor.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2highcapasitor",
						textN2HighCapasitor.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label lblPf_1 = new Label(grpMeterCalibartion, SWT.NONE);
		lblPf_1.setAlignment(SWT.CENTER);
		lblPf_1.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1,
				1));
		lblPf_1.setText("pF");

		textN2HighPercentage = new Text(grpMeterCalibartion, SWT.BORDER);
		textN2HighPercentage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		textN2HighPercentage.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				n2HighPercentageParam.setValue(textN2HighPercentage.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"n2highpercentage",
						textN2HighPercentage.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label label_2 = new Label(grpMeterCalibartion, SWT.NONE);
		label_2.setText("%");
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1,
				1));

		btnGetN2Calibration = new Button(grpMeterCalibartion, SWT.NONE);
		btnGetN2Calibration.setText("Get");
		btnGetN2Calibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		btnGetN2Calibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				N2Param n2Param = GetN2Param(4);
				HeN2MeterManager.getInstance().controlN2(n2Param);
				checkDataRecvStatus("N2GetCalibration");
			}
		});

		// A two-column row with Open Record and Show History. disableN2Widgets does not touch
		// these buttons, so they stay usable without permissions.
		Group group_2 = new Group(groupN2Param, SWT.NONE);
		group_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout group_2Layout = new GridLayout(2, false);
		group_2Layout.marginHeight = 5;
		group_2Layout.marginWidth = 5;
		group_2Layout.horizontalSpacing = 10;
		group_2Layout.verticalSpacing = 10;
		group_2.setLayout(group_2Layout);

		btnOpenN2Record = new Button(group_2, SWT.NONE);
		btnOpenN2Record.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		btnOpenN2Record.setText("Open Record");
		btnOpenN2Record.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// RecordDialog gets 2 here and 1 on the Helium tab. addFillRecord2Excel receives
				// the same numbers for N2 and He.
				RecordDialog dialog = new RecordDialog(Display.getCurrent()
						.getActiveShell(), 2);
				dialog.open();
			}
		});

		btnShowN2History = new Button(group_2, SWT.NONE);
		btnShowN2History.setText("Show History");
		btnShowN2History.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		btnShowN2History.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both tabs' Show History buttons open the same view through ViewsUtil.
				ViewsUtil.showHeN2DisplayView();
			}
		});

		TabItem tbtmHelium = new TabItem(tabFolder, SWT.NONE);
		tbtmHelium.setText("Helium");

		// The Helium tab uses a Group directly as its tab control, where the Nitrogen tab wraps
		// its Group in a Composite.
		Group groupHeParam = new Group(tabFolder, SWT.NONE);
		groupHeParam.setText("Helium Settings");
		GridData gd_groupHeParam = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		GridLayout groupH2SettingLayout = new GridLayout(1, true);
		groupH2SettingLayout.marginHeight = 5;
		groupH2SettingLayout.marginWidth = 5;
		groupH2SettingLayout.horizontalSpacing = 10;
		groupH2SettingLayout.verticalSpacing = 10;
		groupHeParam.setLayout(groupH2SettingLayout);

		tbtmHelium.setControl(groupHeParam);
		groupHeParam.setLayoutData(gd_groupHeParam);

		Group group = new Group(groupHeParam, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		// Four columns put the resistance, the ohm sign, the level and the Read button on one row.
		// Zero horizontal spacing keeps the ohm sign next to the resistance value.
		GridLayout groupH2Layout = new GridLayout(4, false);
		groupH2Layout.marginHeight = 5;
		groupH2Layout.marginWidth = 1;
		groupH2Layout.horizontalSpacing = 0;
		groupH2Layout.verticalSpacing = 10;
		group.setLayout(groupH2Layout);

		lblHeResistor = new Label(group, SWT.NONE);
		lblHeResistor.setAlignment(SWT.RIGHT);
		lblHeResistor.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		lblHeResistor.setBackground(SWTResourceManager
				.getColor(32));
		lblHeResistor.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		lblHeResistor.setText("");

		Label label_3 = new Label(group, SWT.NONE);
		label_3.setAlignment(SWT.LEFT);
		label_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		label_3.setText("\u03A9");
		label_3.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		label_3.setBackground(SWTResourceManager
				.getColor(32));

		lblHeLevel = new Label(group, SWT.NONE);
		lblHeLevel.setAlignment(SWT.RIGHT);
		lblHeLevel.setData("heLevel");
		lblHeLevel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblHeLevel.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
		lblHeLevel.setBackground(SWTResourceManager
				.getColor(32));
		lblHeLevel.setText("-.- %");

		btnReadHeLevel = new Button(group, SWT.NONE);
		btnReadHeLevel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		btnReadHeLevel.setText("Read He Level");
		btnReadHeLevel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike Read N2 Level, this handler does no permission check; only the connection
				// status is tested.
				if(NmrGlobal.getInstance().getSysStatus() == 0)
				{
					log.error(
							"Failed to read He level, the system status is unconnected!");
					NMRLog.warn(
							"Failed to read He level, the system status is unconnected!");
					return;
				}
				// Old monitor data is cleared and the manager is asked to send monitor data before
				// the read begins. If that flag cannot be set, the failure is only logged and the
				// read goes ahead.
				HeN2MeterParamManager.getInstance().clearHeMonitorData();
				if(!HeN2MeterManager.getInstance().setSendHeMonitorDataFlag(true)) {
					NMRLog.info("Failed to set Send He Monitor Data Flag");
				}
				HeParam heParam = GetHeParam(0);
				// controlHe is not called here. The packet is handed to the manager with
				// setHeParam, automatic reading is turned off and the reading flag is raised, and
				// the debug message names the HelevelReadThread as the one doing the work. A
				// raised flag means the request is skipped, so the command is not queued twice.
				boolean readingFlag = HeN2MeterParamManager.getInstance().getReadingHelevelFlag();
				if(!readingFlag) {//Avoid repeat send Read_He_Level command
					HeN2MeterParamManager.getInstance().setHeParam(heParam);//set read param
					HeN2MeterParamManager.getInstance().setAutoReading(false);
					HeN2MeterParamManager.getInstance().setReadingHelevelFlag(true);
					btnReadHeLevel.setEnabled(false);
				}else {
					log.debug("HelevelReadThread is working. readingFlag="+readingFlag);
					UILogs.error("HelevelReadThread is working");
				}
				// The watcher starts even when a read was already running. A second click
				// therefore adds a second 60-second poll on the same "HeReadLeave" flag, and
				// whichever poll times out enables the button again.
				checkDataRecvStatus("HeReadLeave");
			}
		});

		Group grpDataTransferInterval = new Group(groupHeParam, SWT.NONE);
		grpDataTransferInterval.setText("Data Transfer Interval");
		grpDataTransferInterval.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		GridLayout grpDataTransferLayout = new GridLayout(4, false);
		grpDataTransferLayout.marginHeight = 5;
		grpDataTransferLayout.marginWidth = 5;
		grpDataTransferLayout.horizontalSpacing = 10;
		grpDataTransferLayout.verticalSpacing = 10;
		grpDataTransferInterval.setLayout(grpDataTransferLayout);

		Label lblInterval_1 = new Label(grpDataTransferInterval, SWT.NONE);
		lblInterval_1.setText("Interval:");
		lblInterval_1.setLayoutData(new GridData(SWT.NONE, SWT.FILL,
				false, false, 1, 1));

		textHeInterval = new Text(grpDataTransferInterval, SWT.BORDER);
		textHeInterval.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		
		Label lblh = new Label(grpDataTransferInterval, SWT.NONE);
		lblh.setText("h");
		lblh.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));

		Button button = new Button(grpDataTransferInterval, SWT.NONE);
		button.setText("Set");
		button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		// Unlike the other Set handlers, this one sends nothing to the meter and starts no
		// watcher. It updates heIntervalParam and the active store, and reports the outcome
		// through NMRLog itself.
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to set value of Interval, the system status is unconnected!");
					NMRLog.warn("Failed to set value of Interval, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				try {
					// The interval is in hours and may be fractional. Text that is not a number
					// goes to the catch, which restores the box from the Parameter. A positive
					// interval below an hour is refused; a negative one turns the automatic reads off.
					double heInterval = Double.parseDouble(textHeInterval.getText());
					// Examples: "0.5" is refused and the box is reset; "2" and "-1" go on to the
					// confirmation; "abc" throws in parseDouble and lands in the catch.
					if(heInterval >= 0.0 && heInterval < 1.0) {
						textHeInterval.setText(heIntervalParam.getStringValue());
						return;
					}
					boolean ok =MessageDialog.openQuestion(null, "Question",
							NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
									"Data Transfer Interval"));
					if(!ok){
						return;
					}
					// If setValue refuses the number, nothing is saved and the box shows the
					// Parameter's current value again. The command-over status below is logged in
					// both cases.
					if(heIntervalParam.setValue(heInterval)) {
						HeN2MeterParamManager.getInstance().saveToActiveParam("heautomeasureinterval",
								String.valueOf(heInterval));
						// The estimate needs an earlier automatic read; when getLastAutoReadTime
						// returns null, no estimate is logged.
						String heLastReadTime = HeN2MeterParamManager.getInstance().getLastAutoReadTime();
						if(heLastReadTime != null) {
							if(heInterval < 0.0) {
								UILogs.info("Estimated date to next read Helevel: -.-");
							}else {
								// Only intervals of 1.0 h or more reach this point, because
								// smaller non-negative values returned above and negative ones
								// took the branch before. An empty result means the last read time
								// could not be parsed, and nothing is logged.
								String dateAfter = getdDateAfter(heLastReadTime,heInterval);
								if(!"".equals(dateAfter)) {
									UILogs.info("Estimated date to next read Helevel: "+dateAfter+" ...");
								}
							}
						}
					}else {
						textHeInterval.setText(heIntervalParam.getStringValue());
					}
					NMRLog.info(Messages.HeSetInterValueStatus + ":" + Messages.commandOverStatus);
				}catch(Exception e2) {
					textHeInterval.setText(heIntervalParam.getStringValue());
					NMRLog.warn(Messages.HeSetInterValueStatus + ":" + Messages.commandErrorStatus);
					log.error(e2.getMessage());
				}
			}
		});

		Group grpAlertValue = new Group(groupHeParam, SWT.NONE);
		grpAlertValue.setText("Alarm Value");
		grpAlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		GridLayout grpAlertLayout = new GridLayout(5, false);
		grpAlertLayout.marginHeight = 5;
		grpAlertLayout.marginWidth = 5;
		grpAlertLayout.horizontalSpacing = 10;
		grpAlertLayout.verticalSpacing = 10;
		grpAlertValue.setLayout(grpAlertLayout);

		Label lblAlertValue = new Label(grpAlertValue, SWT.NONE);
		lblAlertValue.setText("Alarm Value:");
		lblAlertValue.setLayoutData(new GridData(SWT.NONE, SWT.FILL,
				false, false, 1, 1));

		spinnerHeAlertValue = new Spinner(grpAlertValue, SWT.BORDER);
		spinnerHeAlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		// Leaving the spinner writes the Parameter first and then the active store, the reverse of
		// the N2 spinners. Both end up holding the same text.
		spinnerHeAlertValue.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				heAlertValueParam.setValue(spinnerHeAlertValue.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"healertvalue", spinnerHeAlertValue.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		Label label_4 = new Label(grpAlertValue, SWT.NONE);
		label_4.setText("%");
		label_4.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false,
				false, 1, 1));

		btnSetHeAlertValue = new Button(grpAlertValue, SWT.NONE);
		btnSetHeAlertValue.setText("Set");
		btnSetHeAlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		// Same sequence as the other Set handlers: connection, "He/N2 Settings", confirmation,
		// then packet, Parameter, active store, controlHe and watcher.
		btnSetHeAlertValue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to set value of Alarm, the system status is unconnected!");
					NMRLog
							.warn("Failed to set value of Alarm, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				boolean ok =MessageDialog.openQuestion(null, "Question",
						NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
								"Alarm"));
				if(!ok){
					return;
				}
				// The packet is built from the widgets before the Parameter and the store are
				// written, so it holds the spinner text whatever setValue returns.
				HeParam heParam = GetHeParam(14);
				heAlertValueParam.setValue(spinnerHeAlertValue.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"healertvalue", spinnerHeAlertValue.getText());
				if (!HeN2MeterManager.getInstance().controlHe(heParam)) {
					log.error("Failed to set value of Alarm.");
					NMRLog.error(NLS.bind(
							Messages.HeN2ParamView_Failed_Set_Value, "Alarm"));
				}
				checkDataRecvStatus("HeSetAlarmValue");
			}
		});

		btnGetHeAlertValue = new Button(grpAlertValue, SWT.NONE);
		btnGetHeAlertValue.setText("Get");
		btnGetHeAlertValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		// This Get checks the connection but not the permission, unlike the N2 Get handlers, which
		// check neither.
		btnGetHeAlertValue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to get value of Alarm, the system status is unconnected!");
					NMRLog
							.warn("Failed to get value of Alarm, the system status is unconnected!");
					return;
				}
				HeParam heParam = GetHeParam(16);
				HeN2MeterManager.getInstance().controlHe(heParam);
				checkDataRecvStatus("HeGetAlarmValue");
			}
		});

		Group grpMeterCalibration = new Group(groupHeParam, SWT.NONE);
		grpMeterCalibration.setText("Meter Calibration");
		grpMeterCalibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		// Same six-column, two-row layout as the N2 calibration group, with resistance boxes and
		// ohm signs in place of capacitance and pF.
		GridLayout grpMeterCalibrationLayout = new GridLayout(6, false);
		grpMeterCalibrationLayout.marginHeight = 5;
		grpMeterCalibrationLayout.marginWidth = 5;
		grpMeterCalibrationLayout.horizontalSpacing = 10;
		grpMeterCalibrationLayout.verticalSpacing = 10;
		grpMeterCalibration.setLayout(grpMeterCalibrationLayout);

		Label lblLowR = new Label(grpMeterCalibration, SWT.NONE);
		lblLowR.setText("R Lower:");
		lblLowR.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		textHeLowResistor = new Text(grpMeterCalibration, SWT.BORDER);
		textHeLowResistor.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		textHeLowResistor.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				heLowResistorParam.setValue(textHeLowResistor.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"helowresistor", textHeLowResistor.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		Label lblNewLabel_4 = new Label(grpMeterCalibration, SWT.NONE);
		lblNewLabel_4.setText("\u03A9");
		lblNewLabel_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		textHeLowPercentage = new Text(grpMeterCalibration, SWT.BORDER);
		textHeLowPercentage.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		textHeLowPercentage.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"helowpercentage",
						textHeLowPercentage.getText());
				heLowPercentageParam.setValue(textHeLowPercentage.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		Label label_4_1 = new Label(grpMeterCalibration, SWT.NONE);
		label_4_1.setText("%");
		label_4_1.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));

		btnSetHeCalibration = new Button(grpMeterCalibration, SWT.NONE);
		btnSetHeCalibration.setText("Set");
		btnSetHeCalibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		btnSetHeCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log.error("Failed to set parameters of Meter Calibration, the system status is unconnected!");
					NMRLog.warn("Failed to set parameters of Meter Calibration, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				boolean ok =MessageDialog.openQuestion(null, "Question",
						NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
								"Meter Calibration"));
				if(!ok){
					return;
				}
				// The packet is built first, then the four texts go to the active store, then to
				// the Parameters. No setValue result is checked, so controlHe runs even if a
				// Parameter refuses a value.
				HeParam heParam = GetHeParam(2);
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hehighresistor",
						textHeHighResistor.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hehighpercentage",
						textHeHighPercentage.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"helowresistor", textHeLowResistor.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"helowpercentage",
						textHeLowPercentage.getText());
				heHighPercentageParam.setValue(textHeHighPercentage.getText());
				heHighResistorParam.setValue(textHeHighResistor.getText());
				heLowPercentageParam.setValue(textHeLowPercentage.getText());
				heLowResistorParam.setValue(textHeLowResistor.getText());
				if (!HeN2MeterManager.getInstance().controlHe(heParam)) {
					log.error("Failed to set value of Meter Calibration.");
					NMRLog.error(NLS.bind(
							Messages.HeN2ParamView_Failed_Set_Value,
							"Meter Calibration"));
				}
				checkDataRecvStatus("HeSetCalibration");
			}
		});

		Label lblRHigher = new Label(grpMeterCalibration, SWT.NONE);
		lblRHigher.setText("R Higher:");
		lblRHigher.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		textHeHighResistor = new Text(grpMeterCalibration, SWT.BORDER);
		textHeHighResistor.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		textHeHighResistor.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hehighresistor",
						textHeHighResistor.getText());
				heHighResistorParam.setValue(textHeHighResistor.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label label_5 = new Label(grpMeterCalibration, SWT.NONE);
		label_5.setText("\u03A9");
		label_5.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));
		textHeHighPercentage = new Text(grpMeterCalibration, SWT.BORDER);
		textHeHighPercentage.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		textHeHighPercentage.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hehighpercentage",
						textHeHighPercentage.getText());
				heHighPercentageParam.setValue(textHeHighPercentage.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label label_6 = new Label(grpMeterCalibration, SWT.NONE);
		label_6.setText("%");
		label_6
				.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		btnGetHeCalibration = new Button(grpMeterCalibration, SWT.NONE);
		btnGetHeCalibration.setText("Get");
		btnGetHeCalibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));

		btnGetHeCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log
							.error("Failed to get parameters of Meter Calibration, the system status is unconnected!");
					NMRLog
							.warn("Failed to get parameters of Meter Calibration, the system status is unconnected!");
					return;
				}
				HeParam heParam = GetHeParam(4);
				HeN2MeterManager.getInstance().controlHe(heParam);
				checkDataRecvStatus("HeGetCalibration");
			}
		});

		// Four columns give two rows: "Measuring Time:", spinner, "s" and Set, then "Measuring
		// Current:", spinner, "mA" and Get.
		Group grpMeasuringParameters = new Group(groupHeParam, SWT.NONE);
		grpMeasuringParameters.setText("Measuring Parameters");
		grpMeasuringParameters.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		GridLayout grpMeasuringLayout = new GridLayout(4, false);
		grpMeasuringLayout.marginHeight = 5;
		grpMeasuringLayout.marginWidth = 5;
		grpMeasuringLayout.horizontalSpacing = 10;
		grpMeasuringLayout.verticalSpacing = 10;
		grpMeasuringParameters.setLayout(grpMeasuringLayout);

		Label lblNewLabel_5 = new Label(grpMeasuringParameters, SWT.NONE);
		lblNewLabel_5.setText("Measuring Time:");
		lblNewLabel_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		spinnerHeMeasuringTime = new Spinner(grpMeasuringParameters,
				SWT.BORDER);
		spinnerHeMeasuringTime.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		spinnerHeMeasuringTime.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hemaxtime", spinnerHeMeasuringTime.getText());
				heMaxTimeParam.setValue(spinnerHeMeasuringTime.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		Label lblS_1 = new Label(grpMeasuringParameters, SWT.NONE);
		lblS_1.setText("s");
		lblS_1.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));

		btnSetHeMeasuringParameters = new Button(grpMeasuringParameters,
				SWT.NONE);
		btnSetHeMeasuringParameters.setText("Set");
		btnSetHeMeasuringParameters.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		btnSetHeMeasuringParameters.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log
							.error("Failed to set parameters of Measuring, the system status is unconnected!");
					NMRLog
							.warn("Failed to set parameters of Measuring, the system status is unconnected!");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("He/N2 Settings")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",
							UserPermissionsUtil.getPermisLog());
					return;
				}
				boolean ok =MessageDialog.openQuestion(null, "Question",
						NLS.bind(Messages.HeN2ParamView_Question_Change_Value,
								"Measuring Parameters"));
				if(!ok){
					return;
				}
				// The packet takes both spinners' text as typed. The stores and Parameters are
				// written afterwards, and their results do not stop the send.
				HeParam heParam = GetHeParam(6);
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hemaxcurrent",
						spinnerHeMeasuringCurrent.getText());
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hemaxtime", spinnerHeMeasuringTime.getText());
				heMaxTimeParam.setValue(spinnerHeMeasuringTime.getText());
				heMaxCurrentParam.setValue(spinnerHeMeasuringCurrent.getText());
				if (!HeN2MeterManager.getInstance().controlHe(heParam)) {
					log.error("Failed to set value of Measuring Parameters.");
					NMRLog.error(NLS.bind(
							Messages.HeN2ParamView_Failed_Set_Value,
							"Measuring Parameters"));
				}
				checkDataRecvStatus("HeSetMeasureParam");
			}
		});

		Label lblMeasuringCurrent = new Label(grpMeasuringParameters,
				SWT.NONE);
		lblMeasuringCurrent.setText("Measuring Current:");
		lblMeasuringCurrent.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));

		spinnerHeMeasuringCurrent = new Spinner(grpMeasuringParameters,
				SWT.BORDER);
		spinnerHeMeasuringCurrent.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		spinnerHeMeasuringCurrent.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				HeN2MeterParamManager.getInstance().saveToActiveParam(
						"hemaxcurrent",
						spinnerHeMeasuringCurrent.getText());
				heMaxCurrentParam.setValue(spinnerHeMeasuringCurrent.getText());
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label lblMa = new Label(grpMeasuringParameters, SWT.NONE);
		lblMa.setText("mA");
		lblMa.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
				false, 1, 1));

		btnGetHeMeasuringParameters = new Button(grpMeasuringParameters,
				SWT.NONE);
		btnGetHeMeasuringParameters.setText("Get");
		btnGetHeMeasuringParameters.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		btnGetHeMeasuringParameters.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (NmrGlobal.getInstance().getSysStatus() == 0) {
					log
							.error("Failed to get parameters of Measuring, the system status is unconnected!");
					NMRLog
							.warn("Failed to get parameters of Measuring, the system status is unconnected!");
					return;
				}
				try {
					// Before the packet is built, the current spinner is reset from
					// heMaxCurrentParam. The packet therefore carries the stored current, not
					// unsaved text. A failure in getIntValue or in GetHeParam's parsing lands in
					// the catch, which skips the send, but the watcher below still starts.
					spinnerHeMeasuringCurrent.setSelection(heMaxCurrentParam.getIntValue());
					HeParam heParam = GetHeParam(8);
					HeN2MeterManager.getInstance().controlHe(heParam);
				} catch (Exception e2) {
					log.error("Failed to get parameter.");
				}
				checkDataRecvStatus("HeGetMeasureParam");
			}
		});

		Group group_3 = new Group(groupHeParam, SWT.NONE);
		group_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout group_3Layout = new GridLayout(2, false);
		group_3Layout.marginHeight = 5;
		group_3Layout.marginWidth = 5;
		group_3Layout.horizontalSpacing = 10;
		group_3Layout.verticalSpacing = 10;
		group_3.setLayout(group_3Layout);

		btnOpenHeRecord = new Button(group_3, SWT.NONE);
		btnOpenHeRecord.setText("Open Record");
		btnOpenHeRecord.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		btnOpenHeRecord.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RecordDialog dialog = new RecordDialog(Display.getCurrent()
						.getActiveShell(), 1);
				dialog.open();
			}
		});

		btnShowHeHistory = new Button(group_3, SWT.NONE);
		btnShowHeHistory.setText("Show History");
		btnShowHeHistory.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		btnShowHeHistory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ViewsUtil.showHeN2DisplayView();
			}
		});

		// Five columns give the rows: radios and date; volume, name; price, cost; a comment
		// spanning four cells; then the two action buttons spanning two cells each.
		TabItem tbtmFillRecord = new TabItem(tabFolder, SWT.NONE);
		tbtmFillRecord.setText("Fill Record");

		Group grpFillRecord = new Group(tabFolder, SWT.NONE);
		grpFillRecord.setText("Fill Record");
		grpFillRecord.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout group_FillLayout = new GridLayout(5, false);
		group_FillLayout.marginHeight = 5;
		group_FillLayout.marginWidth = 5;
		group_FillLayout.horizontalSpacing = 10;
		group_FillLayout.verticalSpacing = 10;
		grpFillRecord.setLayout(group_FillLayout);
		tbtmFillRecord.setControl(grpFillRecord);

		btnN2 = new Button(grpFillRecord, SWT.RADIO);
		btnN2.setSelection(true);
		btnN2.setText("N2");
		btnN2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		btnHe = new Button(grpFillRecord, SWT.RADIO);
		btnHe.setText("He");
		btnHe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// An empty filler label takes the third cell of the first row, so "Date:" and its picker
		// fall into the last two columns.
		new Label(grpFillRecord, SWT.NONE).setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));

		Label lblDate = new Label(grpFillRecord, SWT.NONE);
		lblDate.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		lblDate.setText("Date:");

		dateTimeFillDate = new DateTime(grpFillRecord, SWT.BORDER);
		dateTimeFillDate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblNewLabel_6 = new Label(grpFillRecord, SWT.NONE);
		lblNewLabel_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblNewLabel_6.setText("Volume:");

		spinnerVolume = new Spinner(grpFillRecord, SWT.BORDER);
		spinnerVolume.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Cost is volume times price, recomputed on every edit of either spinner, and an empty
		// text counts as 0. Example: volume 50 and price 3 give "150.0". The listener reads
		// spinnerPrice and textCost, which are created further down, so it relies on no edit
		// happening before this method finishes.
		spinnerVolume.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String v = spinnerVolume.getText();
				String p = spinnerPrice.getText();
				if (v.equals("")) v += "0";
				if (p.equals("")) p += "0";
				double price = Double.parseDouble(p) * Double.parseDouble(v);
				textCost.setText(String.valueOf(price));
			}
		});

		Label lblL = new Label(grpFillRecord, SWT.NONE);
		lblL.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		lblL.setText("L");

		Label lblName = new Label(grpFillRecord, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		lblName.setText("Name:");

		textName = new Text(grpFillRecord, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		textName.setEditable(true);

		Label lblNewLabel_7 = new Label(grpFillRecord, SWT.NONE);
		lblNewLabel_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblNewLabel_7.setText("Price:");

		spinnerPrice = new Spinner(grpFillRecord, SWT.BORDER);
		spinnerPrice.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The same formula as the volume listener, so cost follows whichever spinner changed last.
		spinnerPrice.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String v = spinnerVolume.getText();
				String p = spinnerPrice.getText();
				if (v.equals("")) v += "0";
				if (p.equals("")) p += "0";
				double price = Double.parseDouble(p) * Double.parseDouble(v);
				textCost.setText(String.valueOf(price));
			}
		});

		Label lbll = new Label(grpFillRecord, SWT.NONE);
		lbll.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		lbll.setText("/L");

		Label lblPrice = new Label(grpFillRecord, SWT.NONE);
		lblPrice.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		lblPrice.setText("Cost:");

		textCost = new Text(grpFillRecord, SWT.BORDER);
		textCost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The cost box is read-only because the two modify listeners derive it.
		textCost.setEditable(false);
		
		Label lblNewLabel_8 = new Label(grpFillRecord, SWT.NONE); 
		lblNewLabel_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblNewLabel_8.setText("Comment:");

		textComment = new Text(grpFillRecord, SWT.BORDER);
		textComment.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

		btnAddFillRecord = new Button(grpFillRecord, SWT.NONE);
		btnAddFillRecord.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		btnAddFillRecord.setText("Add Fill Record");
		btnAddFillRecord.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT's DateTime.getMonth counts months from 0, hence the +1; the first month
				// gives "1", so the string has the form year/1/day without zero padding.
				String date = dateTimeFillDate.getYear() + "/"
						+ (dateTimeFillDate.getMonth()+1) + "/"
						+ dateTimeFillDate.getDay();
				String volume = spinnerVolume.getText();
				// A blank name or comment becomes a single space and a blank cost becomes "0".
				// Volume and price are passed as the spinners show them.
				String name = "".equals(textName.getText()) ? " " : textName.getText();
				String price = spinnerPrice.getText();
				String cost = "".equals(textCost.getText()) ? "0" : textCost.getText();
				String comment = "".equals(textComment.getText()) ? " " : textComment.getText();
				
				boolean result = false;
				// The first element names the gas, and the second argument uses the same numbers
				// as the RecordDialog buttons: 2 for N2, 1 for He. The array order is gas, date,
				// volume, price, cost, name, comment.
				if (btnN2.getSelection()) {
					String[] data = {"N2", date, volume, price, cost, name, comment};
					result = HeN2MeterParamManager.getInstance().addFillRecord2Excel(data, 2);
				}
				else {
					String[] data = {"He", date, volume, price, cost, name, comment};
					result = HeN2MeterParamManager.getInstance().addFillRecord2Excel(data, 1);
				}
				// Only success is logged here; a false result produces no message from this
				// handler.
				if (result) {
					NMRLog.info("Add filling record successfully.");
				}
			}
		});

		btnOpenFillRecordFile = new Button(grpFillRecord, SWT.NONE);
		btnOpenFillRecordFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		btnOpenFillRecordFile.setText("Open Fill Record File");
		btnOpenFillRecordFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The file lives in the magnets folder for the current console version.
				// Desktop.open hands it to the system's default program for .xls files, and a
				// missing file is reported instead of opened.
				Desktop desk = Desktop.getDesktop();
				try {
					String instrModel = NMRGlobal.getInstance().getConsoleVersion();
					String recordPath = SystemPathManager.getMagnetsPath(instrModel).getAbsolutePath()
							+ "/Fill_Record.xls";
					File file = new File(recordPath);
					if (file.exists()) {
						desk.open(file);
					} else {
						NMRLog.error("This file does not exist");
					}
				} catch (Exception exception) {
					log.error("Open N2 Record File fail: " + exception.toString());
				}
			}
		});

		// setMinSize is computed here, after the last widget is added. This gives the
		// ScrolledComposite the full content size at which its scroll bars appear.
		scrolledComposite.setContent(comp);
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// initView has to run last, because it fills and possibly disables widgets created above.
		initView();
	}

	/**
	 * Parses dateParse with the pattern "yyyy-MM-dd HH:mm:ss", adds the given hours and formats
	 * the result with the same pattern. For example, a last read at 10:00:00 plus 1.5 h adds
	 * 5,400,000 ms and gives 11:30:00 on the same day. The long cast drops anything below a
	 * millisecond. Text that does not parse is logged and an empty string is returned, which the
	 * caller takes as no estimate.
	 */
	protected String getdDateAfter(String dateParse, double hour) {
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String dateAfter = "";
		try {
			Date date = sdf.parse(dateParse);
			// hours to milliseconds
			long after = (long)(hour*3600.0*1000.0);
			dateAfter = sdf.format(new Date(date.getTime() + after));
		} catch (ParseException e) {
			log.error("failed to parse date: dateParse="+dateParse);
		}
		return dateAfter;
	}

	@Override
	public void setFocus() {
		// Focus here does not go to a control. When no editor is active and a workspace exists,
		// the active data set is cleared. The chained calls assume the workbench has an active
		// window and page.
		IEditorPart activeEditor = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if(activeEditor == null && NmrDataCenter.getInstance().getActiveWorkSpace() !=null )
		{
			NmrDataCenter.getInstance().setActiveNmrDataSet(
					null);
		}
	}

	/**
	 * Fills every widget from the manager's last readings and the active store, then attaches the
	 * listeners, then applies the permission check. Every active value and every min/max attribute
	 * read here must be an integer string, or Integer.parseInt throws and the view fails to build.
	 */
	private void initView() {
		lblN2Level.setText(HeN2MeterParamManager.getInstance()
				.getLastN2RecordLevel() + " %");
		lblN2Capasitor.setText(HeN2MeterParamManager.getInstance()
				.getLastN2Param() + " pF");
		// The range is set before the selection, so the stored value is applied against the
		// parameter's own min and max rather than the spinner's defaults.
		spinnerN2AlertValue
				.setMinimum(Integer.parseInt(n2AlertValueParam
						.getAttribute("min")));
		spinnerN2AlertValue
				.setMaximum(Integer.parseInt(n2AlertValueParam
						.getAttribute("max")));
		spinnerN2AlertValue.setSelection(Integer
				.parseInt(HeN2MeterParamManager.getInstance().getActiveParam(
						"n2alertvalue")));

		spinnerN2DataTransferInterval.setMinimum(Integer
				.parseInt(n2DataTransferIntervalParam.getAttribute("min")));
		spinnerN2DataTransferInterval.setMaximum(Integer
				.parseInt(n2DataTransferIntervalParam.getAttribute("max")));
		spinnerN2DataTransferInterval.setSelection(Integer
				.parseInt(HeN2MeterParamManager.getInstance().getActiveParam(
						"n2automeasureinterval")));

		textN2HighCapasitor.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("n2highcapasitor"));
		textN2LowCapasitor.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("n2lowcapasitor"));
		textN2HighPercentage.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("n2highpercentage"));
		textN2LowPercentage.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("n2lowpercentage"));

		lblHeLevel.setText(HeN2MeterParamManager.getInstance()
				.getLastHeRecordLevel() + " %");
		lblHeResistor.setText(HeN2MeterParamManager.getInstance()
				.getLastHeParam());

		spinnerHeAlertValue.setMinimum(Integer.parseInt(heAlertValueParam
				.getAttribute("min")));
		spinnerHeAlertValue.setMaximum(Integer.parseInt(heAlertValueParam
				.getAttribute("max")));
		spinnerHeAlertValue.setSelection(Integer.parseInt(HeN2MeterParamManager
				.getInstance().getActiveParam("healertvalue")));

		textHeHighResistor.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("hehighresistor"));
		textHeLowResistor.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("helowresistor"));
		textHeHighPercentage.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("hehighpercentage"));
		textHeLowPercentage.setText(HeN2MeterParamManager.getInstance()
				.getActiveParam("helowpercentage"));

		spinnerHeMeasuringCurrent.setMinimum(Integer
				.parseInt(heMaxCurrentParam.getAttribute("min")));
		spinnerHeMeasuringCurrent.setMaximum(Integer
				.parseInt(heMaxCurrentParam.getAttribute("max")));
		spinnerHeMeasuringCurrent.setSelection(Integer
				.parseInt(HeN2MeterParamManager.getInstance().getActiveParam(
						"hemaxcurrent")));

		spinnerHeMeasuringTime.setMinimum(Integer.parseInt(heMaxTimeParam
				.getAttribute("min")));
		spinnerHeMeasuringTime.setMaximum(Integer.parseInt(heMaxTimeParam
				.getAttribute("max")));
		spinnerHeMeasuringTime.setSelection(Integer
				.parseInt(HeN2MeterParamManager.getInstance().getActiveParam(
						"hemaxtime")));
		
		// The interval box is the only field that tolerates a missing Parameter; it then shows
		// "-1".
		textHeInterval.setText(heIntervalParam == null ? "-1" : heIntervalParam.getStringValue());
		// Listeners are attached after the initial fill, so the values written above are not
		// echoed back through them.
		addPropertyChangeListeners();
		// Without "He/N2 Control", every N2, He and fill-record input is disabled. The He interval
		// Set button, Open Record and Show History stay enabled.
		if(!UserPermissionsUtil.hasPermissions("He/N2 Control"))
		{
			disableAddRecordWidgets();
			disableHeWidgets();
			disableN2Widgets();
		}
	}

	/**
	 * Builds a fresh packet from HeN2MeterParamUtil and fills all six N2 values from the widgets
	 * for any operation type. Example: high C "12.5" becomes 12.5f and an interval spinner showing
	 * "60" becomes 60. Empty or non-numeric text throws NumberFormatException to the caller.
	 */
	private N2Param GetN2Param(int OperationType) {
		N2Param n2Param = HeN2MeterParamUtil.getN2Pkg();
		n2Param.operationType = OperationType;
		n2Param.highCapasitor = Float.parseFloat(textN2HighCapasitor.getText());
		n2Param.highPercent = Float.parseFloat(textN2HighPercentage.getText());
		n2Param.lowCapasitor = Float.parseFloat(textN2LowCapasitor.getText());
		n2Param.lowPercent = Float.parseFloat(textN2LowPercentage.getText());
		n2Param.autoMeasureInterval = Integer
				.parseInt(spinnerN2DataTransferInterval.getText());
		n2Param.warningLevel = Float.parseFloat(spinnerN2AlertValue.getText());
		return n2Param;
	}

	/**
	 * The He counterpart of GetN2Param: all seven He values are parsed from the widgets whatever
	 * the operation. The interval box is not part of the packet, and a parse failure throws to the
	 * caller.
	 */
	private HeParam GetHeParam(int OperationType) {
		HeParam heParam = HeN2MeterParamUtil.getHePkg();
		heParam.operationType = OperationType;
		heParam.highResistor = Float.parseFloat(textHeHighResistor.getText());
		heParam.highPercent = Float.parseFloat(textHeHighPercentage.getText());
		heParam.lowResistor = Float.parseFloat(textHeLowResistor.getText());
		heParam.lowPercent = Float.parseFloat(textHeLowPercentage.getText());
		heParam.warningLevel = Float.parseFloat(spinnerHeAlertValue.getText());
		heParam.maxCurrent = Integer
				.parseInt(spinnerHeMeasuringCurrent.getText());
		heParam.maxMeterTime = Integer.parseInt(spinnerHeMeasuringTime
				.getText());
		return heParam;
	}

	@Override
	public void dispose() {
		removePropertyChangeListeners();
		super.dispose();
	}

	/**
	 * Registers this view with the manager for the named events handled in propertyChange. Then
	 * one ParamPropertyChangeListener per Parameter is bound to the widget that shows it. This
	 * must run after the widgets exist, and it is called once, from initView.
	 */
	private void addPropertyChangeListeners() {
		HeN2MeterParamManager.getInstance().addParamListener(this);
		n2LevelParam.addPropertyChangeListener(n2LevelListener = new ParamPropertyChangeListener(
				lblN2Level));
		n2CapasitorParam
				.addPropertyChangeListener(n2CapasitorListener = new ParamPropertyChangeListener(
						lblN2Capasitor));
		n2DataTransferIntervalParam
				.addPropertyChangeListener(n2DataTransferIntervalListener = new ParamPropertyChangeListener(
						spinnerN2DataTransferInterval));
		n2AlertValueParam
				.addPropertyChangeListener(n2AlertValueListener = new ParamPropertyChangeListener(
						spinnerN2AlertValue));
		n2LowCapasitorParam
				.addPropertyChangeListener(n2LowCapasitorListener = new ParamPropertyChangeListener(
						textN2LowCapasitor));
		n2HighCapasitorParam
				.addPropertyChangeListener(n2HighCapasitorListener = new ParamPropertyChangeListener(
						textN2HighCapasitor));
		n2LowPercentageParam
				.addPropertyChangeListener(n2LowPercentageListener = new ParamPropertyChangeListener(
						textN2LowPercentage));
		n2HighPercentageParam
				.addPropertyChangeListener(n2HighPercentageListener = new ParamPropertyChangeListener(
						textN2HighPercentage));
		heLevelParam
				.addPropertyChangeListener(heLevelListener = new ParamPropertyChangeListener(
						lblHeLevel));
		heResistorParam
				.addPropertyChangeListener(heResistorListener = new ParamPropertyChangeListener(
						lblHeResistor));
		heAlertValueParam
				.addPropertyChangeListener(heAlertValueListener = new ParamPropertyChangeListener(
						spinnerHeAlertValue));
		heLowResistorParam
				.addPropertyChangeListener(heLowResistorListener = new ParamPropertyChangeListener(
						textHeLowResistor));
		heHighResistorParam
				.addPropertyChangeListener(heHighResistorListener = new ParamPropertyChangeListener(
						textHeHighResistor));
		heLowPercentageParam
				.addPropertyChangeListener(heLowPercentageListener = new ParamPropertyChangeListener(
						textHeLowPercentage));
		heHighPercentageParam
				.addPropertyChangeListener(heHighPercentageListener = new ParamPropertyChangeListener(
						textHeHighPercentage));
		heMaxCurrentParam
				.addPropertyChangeListener(heMaxCurrentListener = new ParamPropertyChangeListener(
						spinnerHeMeasuringCurrent));
		heMaxTimeParam
				.addPropertyChangeListener(heMaxTimeListener = new ParamPropertyChangeListener(
						spinnerHeMeasuringTime));
		heIntervalParam
				.addPropertyChangeListener(heIntervalListener = new ParamPropertyChangeListener(textHeInterval));
	}

	/**
	 * Undoes addPropertyChangeListeners in the same order, clearing each stored listener field
	 * after it is removed.
	 */
	private void removePropertyChangeListeners() {
		HeN2MeterParamManager.getInstance().removeParamListener(this);
		n2LevelParam.removePropertyChangeListener(n2LevelListener);
		n2LevelListener = null;
		n2CapasitorParam.removePropertyChangeListener(n2CapasitorListener);
		n2CapasitorListener = null;
		n2DataTransferIntervalParam
				.removePropertyChangeListener(n2DataTransferIntervalListener);
		n2DataTransferIntervalListener = null;
		n2AlertValueParam.removePropertyChangeListener(n2AlertValueListener);
		n2AlertValueListener = null;
		n2LowCapasitorParam
				.removePropertyChangeListener(n2LowCapasitorListener);
		n2LowCapasitorListener = null;
		n2HighCapasitorParam
				.removePropertyChangeListener(n2HighCapasitorListener);
		n2HighCapasitorListener = null;
		n2LowPercentageParam
				.removePropertyChangeListener(n2LowPercentageListener);
		n2LowPercentageListener = null;
		n2HighPercentageParam
				.removePropertyChangeListener(n2HighPercentageListener);
		n2HighPercentageListener = null;
		heLevelParam.removePropertyChangeListener(heLevelListener);
		heLevelListener = null;
		heResistorParam.removePropertyChangeListener(heResistorListener);
		heResistorListener = null;
		heAlertValueParam.removePropertyChangeListener(heAlertValueListener);
		heAlertValueListener = null;
		heLowResistorParam.removePropertyChangeListener(heLowResistorListener);
		heLowResistorListener = null;
		heHighResistorParam.removePropertyChangeListener(heHighResistorListener);
		heHighResistorListener = null;
		heLowPercentageParam
				.removePropertyChangeListener(heLowPercentageListener);
		heLowPercentageListener = null;
		heHighPercentageParam
				.removePropertyChangeListener(heHighPercentageListener);
		heHighPercentageListener = null;
		heMaxCurrentParam.removePropertyChangeListener(heMaxCurrentListener);
		heMaxCurrentListener = null;
		heMaxTimeParam.removePropertyChangeListener(heMaxTimeListener);
		heMaxTimeListener = null;
		heIntervalParam.removePropertyChangeListener(heIntervalListener);
		heIntervalParam = null;
	}

	/**
	 * Turns back on the He read, Get and Set buttons and the six He input fields. The interval box
	 * is left as it is.
	 */
	private void enableHeWidgets() {
		btnReadHeLevel.setEnabled(true);
		btnSetHeAlertValue.setEnabled(true);
		btnGetHeAlertValue.setEnabled(true);
		btnSetHeCalibration.setEnabled(true);
		btnGetHeCalibration.setEnabled(true);
		btnSetHeMeasuringParameters.setEnabled(true);
		btnGetHeMeasuringParameters.setEnabled(true);
		spinnerHeAlertValue.setEnabled(true);
		textHeLowResistor.setEnabled(true);
		textHeLowPercentage.setEnabled(true);
		textHeHighResistor.setEnabled(true);
		textHeHighPercentage.setEnabled(true);
		spinnerHeMeasuringTime.setEnabled(true);
		spinnerHeMeasuringCurrent.setEnabled(true);
	};

	/**
	 * Turns back on the N2 read, Get and Set buttons together with the two spinners and four
	 * calibration boxes.
	 */
	private void enableN2Widgets() {
		btnReadN2Level.setEnabled(true);
		btnSetN2DataTransferInterval.setEnabled(true);
		btnGetN2DataTransferInterval.setEnabled(true);
		btnSetN2AlertValue.setEnabled(true);
		btnGetN2AlertValue.setEnabled(true);
		btnSetN2Calibration.setEnabled(true);
		btnGetN2Calibration.setEnabled(true);
		spinnerN2DataTransferInterval.setEnabled(true);
		spinnerN2AlertValue.setEnabled(true);
		textN2LowCapasitor.setEnabled(true);
		textN2LowPercentage.setEnabled(true);
		textN2HighCapasitor.setEnabled(true);
		textN2HighPercentage.setEnabled(true);
	};
	/**
	 * Turns back on every fill-record control, including the read-only cost box, whose editable
	 * flag is not changed here.
	 */
	private void enableAddRecordWidgets() {
		btnN2.setEnabled(true);
		btnHe.setEnabled(true);
		btnAddFillRecord.setEnabled(true);
		btnOpenFillRecordFile.setEnabled(true);
		dateTimeFillDate.setEnabled(true);
		textName.setEnabled(true);
		textCost.setEnabled(true);
		textComment.setEnabled(true);
		spinnerPrice.setEnabled(true);
		spinnerVolume.setEnabled(true);
	}
	/**
	 * Disables the same He controls that enableHeWidgets turns on, plus the interval text box.
	 */
	private void disableHeWidgets() {
		btnReadHeLevel.setEnabled(false);
		btnSetHeAlertValue.setEnabled(false);
		btnGetHeAlertValue.setEnabled(false);
		btnSetHeCalibration.setEnabled(false);
		btnGetHeCalibration.setEnabled(false);
		btnSetHeMeasuringParameters.setEnabled(false);
		btnGetHeMeasuringParameters.setEnabled(false);
		spinnerHeAlertValue.setEnabled(false);
		textHeLowResistor.setEnabled(false);
		textHeLowPercentage.setEnabled(false);
		textHeHighResistor.setEnabled(false);
		textHeHighPercentage.setEnabled(false);
		spinnerHeMeasuringTime.setEnabled(false);
		spinnerHeMeasuringCurrent.setEnabled(false);
		textHeInterval.setEnabled(false);
	};
	
	/**
	 * Disables exactly the N2 controls that enableN2Widgets turns on.
	 */
	private void disableN2Widgets() {
		btnReadN2Level.setEnabled(false);
		btnSetN2DataTransferInterval.setEnabled(false);
		btnGetN2DataTransferInterval.setEnabled(false);
		btnSetN2AlertValue.setEnabled(false);
		btnGetN2AlertValue.setEnabled(false);
		btnSetN2Calibration.setEnabled(false);
		btnGetN2Calibration.setEnabled(false);
		spinnerN2DataTransferInterval.setEnabled(false);
		spinnerN2AlertValue.setEnabled(false);
		textN2LowCapasitor.setEnabled(false);
		textN2LowPercentage.setEnabled(false);
		textN2HighCapasitor.setEnabled(false);
		textN2HighPercentage.setEnabled(false);
	};
	/**
	 * Disables the radios, date picker, inputs and both record buttons, which keeps users without
	 * "He/N2 Control" from adding or opening fill records here.
	 */
	private void disableAddRecordWidgets() {
		btnN2.setEnabled(false);
		btnHe.setEnabled(false);
		btnAddFillRecord.setEnabled(false);
		btnOpenFillRecordFile.setEnabled(false);
		dateTimeFillDate.setEnabled(false);
		textName.setEnabled(false);
		textCost.setEnabled(false);
		textComment.setEnabled(false);
		spinnerPrice.setEnabled(false);
		spinnerVolume.setEnabled(false);
	}
	/**
	 * Dispatches on the event's property name; unknown names only produce a debug message. It
	 * writes widgets directly, and SWT allows that only on the display thread, so the manager must
	 * fire these events there.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// This branch refreshes the N2 labels like "N2_readlevel_result" does, but leaves the Read
		// button's state alone.
		if (evt.getPropertyName().equals(Integer.toString(1))) {
			lblN2Level.setText(n2LevelParam.getValue() + " %");
			lblN2Capasitor.setText(n2CapasitorParam.getValue() + " pF");
		} else if (evt.getPropertyName().equals(
				"N2_readlevel_result")) {
			btnReadN2Level.setEnabled(true);
			lblN2Level.setText(n2LevelParam.getValue() + " %");
			lblN2Capasitor.setText(n2CapasitorParam.getValue() + " pF");
		} else if (evt.getPropertyName().equals(
				"N2_get_calibration_result")) {
			textN2HighCapasitor.setText(String.valueOf(n2HighCapasitorParam
					.getValue()));
			textN2LowCapasitor.setText(String.valueOf(n2LowCapasitorParam
					.getValue()));
			textN2HighPercentage.setText(String.valueOf(n2HighPercentageParam
					.getValue()));
			textN2LowPercentage.setText(String.valueOf(n2LowPercentageParam
					.getValue()));
		} else if (evt.getPropertyName().equals(
				Integer.toString(7))) {
			// do nothing
		} else if (evt.getPropertyName().equals(
				"N2_get_automeasureinterval")) {
			// The Parameter's value has to print as a plain integer, such as "60" and not "60.0",
			// or Integer.parseInt throws.
			spinnerN2DataTransferInterval.setSelection(Integer.parseInt(String.valueOf(n2DataTransferIntervalParam.getValue())));
		} else if (evt.getPropertyName().equals(
				Integer.toString(11))) {
			// do nothing
		} else if (evt.getPropertyName().equals(
				"N2_get_warning_result")) {
			spinnerN2AlertValue.setSelection(Integer.parseInt(String.valueOf(n2AlertValueParam.getValue())));
		} else if (evt.getPropertyName().equals(
				"he_readlevel_result")) {
			lblHeLevel.setText(heLevelParam.getValue() + " %");
			lblHeResistor.setText(String.valueOf(heResistorParam.getValue()));
			// A He level result also refreshes the current spinner and enables the Read button
			// again, which the Read He Level handler had disabled.
			spinnerHeMeasuringCurrent.setSelection(Integer.parseInt(String.valueOf(heMaxCurrentParam.getValue())));
			btnReadHeLevel.setEnabled(true);
		} else if (evt.getPropertyName().equals(
				Integer.toString(3))) {
			// do nothing
		} else if (evt.getPropertyName().equals(
				"he_get_calibrate")) {
			textHeHighResistor.setText(String.valueOf(heHighResistorParam
					.getValue()));
			textHeLowResistor.setText(String.valueOf(heLowResistorParam
					.getValue()));
			textHeHighPercentage.setText(String.valueOf(heHighPercentageParam
					.getValue()));
			textHeLowPercentage.setText(String.valueOf(heLowPercentageParam
					.getValue()));
		} else if (evt.getPropertyName().equals(
				Integer.toString(7))) {
			// do nothing
		} else if (evt.getPropertyName().equals(
				"he_get_measure")) {
			spinnerHeMeasuringTime.setSelection(Integer.parseInt(String.valueOf(heMaxTimeParam.getValue())));
			spinnerHeMeasuringCurrent.setSelection(Integer.parseInt(String.valueOf(heMaxCurrentParam.getValue())));
		} else if (evt.getPropertyName().equals(
				Integer.toString(15))) {
			// do nothing
		} else if (evt.getPropertyName().equals(
				"he_get_warnval")) {
			spinnerHeAlertValue.setSelection(Integer.parseInt(String.valueOf(heAlertValueParam.getValue())));
		} else {
			// Any property name not matched above, including the numeric ones, is only logged at
			// debug level.
			log.debug("nothing to do for operation "
					+ evt.getPropertyName());
		}
	}

	/**
	 * Runs on the UI thread after each command: it resets the reply flag for the given type, logs
	 * the status text and leaves the wait to a background thread, so the UI is never blocked.
	 */
	private void checkDataRecvStatus(final String type) {
		// The flag is cleared before the thread starts, so a true value left by an earlier reply
		// cannot end this wait at once.
		HeN2MeterParamManager.getInstance().setHeN2RecvDataFlag(type, false);
		final String tipsStr = getTipsStr(type);
		NMRLog.info(tipsStr);
		// wait up to 60 s for the meter's reply
		new Thread(new Runnable() {
			public void run() {
				boolean recvDataFlag = false;
				// The thread sleeps before each check, so the first check comes after about 1 s
				// and the 60th after about 60 s. A reply ends the loop early.
				for(int i=0;i<60;i++) {
					try {
						Thread.sleep(1000);
						recvDataFlag = HeN2MeterParamManager.getInstance().getHeNeRecvDataFlag(type);
						if(recvDataFlag) {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!recvDataFlag) {
					// asyncExec moves the button change and the timeout message onto the display
					// thread, because SWT refuses widget access from this worker thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Only "HeReadLeave" enables the He button again; every other type
							// enables btnReadN2Level, including Set and Get commands that never
							// disabled it.
							if (type.equals("HeReadLeave")) {
								btnReadHeLevel.setEnabled(true);
							} else {
								btnReadN2Level.setEnabled(true);
							}

							NMRLog.warn(tipsStr + ":" + Messages.commandErrorStatus);
						}
					});
				} else {
					
					// Success is logged from the worker thread itself; no widget is touched on
					// this path.
					NMRLog.info(tipsStr + ":" + Messages.commandOverStatus);
				}
			}

		}).start();
	}

	/**
	 * Maps a command type to its localized status text. The keys must match the strings callers
	 * pass to checkDataRecvStatus, and an unknown type returns an empty string.
	 */
	private String getTipsStr(String type) {
		String tips = "";
		switch (type) {
			case "N2SetInterValue": {
				tips = Messages.N2SetInterValueStatus;
				break;
			}
			case "N2GetInterValue": {
				tips = Messages.N2GetInterValueStatus;
				break;
			}
			case "N2SetAlarmValue": {
				tips = Messages.N2SetAlarmValueStatus;
				break;
			}
			case "N2GetAlarmValue": {
				tips = Messages.N2GetAlarmValueStatus;
				break;
			}
			case "N2SetCalibration": {
				tips = Messages.N2SetCalibrationStatus;
				break;
			}
			case "N2GetCalibration": {
				tips = Messages.N2GetCalibrationStatus;
				break;
			}
			case "HeSetInterValue": {
				tips = Messages.HeSetInterValueStatus;
				break;
			}
			case "HeGetAlarmValue": {
				tips = Messages.HeGetAlarmValueStatus;
				break;
			}
			case "HeSetAlarmValue": {
				tips = Messages.HeSetAlarmValueStatus;
				break;
			}
			case "HeSetCalibration": {
				tips = Messages.HeSetCalibrationStatus;
				break;
			}
			case "HeGetCalibration": {
				tips = Messages.HeGetCalibrationStatus;
				break;
			}
			case "HeGetMeasureParam": {
				tips = Messages.HeGetMeasureParamStatus;
				break;
			}
			case "HeSetMeasureParam": {
				tips = Messages.HeSetMeasureParamStatus;
				break;
			}
			case "HeReadLeave": {
				tips = Messages.HeReadLeaveStatus;
				break;
			}
			case "N2ReadLeave": {
				tips = Messages.N2ReadLeaveStatus;
				break;
			}
		}
		return tips;
	}

}
