/*
 * Builds a resizable JFace dialog for temperature control with four tabs: heater, cooling and gas
 * setpoints plus data recording; a live temperature chart; sample-temperature calibration; and
 * default limits. createDialogArea builds all widgets first, then init fills them from the
 * TempManager singleton and wires the button handlers, and addListener registers callbacks through
 * which TempManager pushes parameter and warning changes back. Live readings arrive through
 * handleHttpData from the experiment-control OSGi service, which is registered in the constructor
 * and removed in close, and they are applied on the UI thread via asyncExec. TempManager holds the
 * shared state, so handlers write their changes there and then refresh widgets from it.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.temperature.Activator;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.instrument.temperature.status.TempParamConst;
import com.solrotra.nmr.instrument.temperature.status.TempUtil;
import com.solrotra.nmr.instrument.temperature.view.RealTimeTempChart;
import com.solrotra.nmr.instrument.temperature.view.ShowCalibChart;
import com.solrotra.nmr.instrument.temperature.view.TempFileUtil;
import com.solrotra.nmr.instrument.temperature.view.listener.ITempControlWarningListener;
import com.solrotra.nmr.instrument.temperature.view.listener.ITempParamsListener;
import com.solrotra.nmr.instrument.temperature.view.listener.ITemperatureDataListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 温控窗口界面
 */
public class TempControlDialog extends Dialog implements IHttpDataListener {

	private static Logger log = LoggerFactory.getLogger(TempControlDialog.class);
	/******************** temp control *****************************************/
	// 加热开关状态
	private Label heatingStateLb = null;
	// 温控开关按钮
	private Button tempSwitchBt = null;
	// 样品当前温度
	private Label sampleTempLb = null;
	// 目标温度
	private Spinner targetTempTx = null;
	// 目标温度设置
	private Button targetTempSetBt = null;

	// 现有VTGas设置
	private Label currentVTGasFlowLb = null;
	// 目标VTGas设置
	private Spinner targetVTGasFlowTx = null;
	// VTGas设置按钮
	private Button VtGasSettingBt = null;

	// 控温设置
	private Spinner coolingPowerTx = null;
	// 开关按钮
	private Button coolingPowerSetBt = null;

	// 液氮液位
	private Label N2LevelLabel = null;
	// 液氮连接状态
	private Label coolingConectionLabel = null;

	/******************* Temperature Acquisition *******************************/
	/** 显示目标温度 */
	private Button showTargetTempBt = null;
	/** 显示样品温度 */
	private Button showSampleTempBt = null;
	/** 显示传感器温度 */
	private Button showSensorTempBt = null;
	// 是否校准温度
	private Button tempCalibrateBt = null;

	/**
	 * Table of calibration points. Row i of the table belongs to rowItem.get(i), and the two are
	 * rebuilt together in updateTableView, appended together by the add handler and trimmed
	 * together by the delete handler, so neither may be changed alone.
	 */
	private Table table = null;
	/** 计算修正曲线参数列表 */
	private List<CalibrateParamRowItem> rowItem = new ArrayList<CalibrateParamRowItem>();

	/***************************************************************************/
	/** 实时温度曲线图形对象 */
	private RealTimeTempChart chart = null;
	/** 画图设置 */
	private Button tempViewSettings = null;
	/** 记录温度开始 */
	private Button recordStart = null;
	/** 记录温度结束 */
	private Button recordStop = null;
	/** 记录温度的时间间隔设置 */
	private Combo timeIntervalCombo = null;
	/** 载入温度数据 **/
	private Button loadTempRecord = null;
	/** 校正样品下拉菜单 */
	private Combo correctionSampleCombo = null;
	/** 添加校正参数 */
	private Button addCalibParamsBt = null;
	/** 删除校正参数 */
	private Button deleteCalibParamsBt = null;
	/** 计算校准曲线参数 */
	private Button calculateCorreParams = null;

	/** 斜率, offset 误差显示 */
	private Text slopeText = null, offsetText = null, VTGasText = null, calibrateFileName = null;
	/** 保存校准参数按钮 */
	private Button saveCorrectionParamsBt = null, loadCorrectionParamsBt = null;
	/** 校准曲线显示 */
	private ShowCalibChart calibChart = null;
	/** 默认值 */
	private Text defaultVTGasMin = null, defaultTempError = null, defaultTempStabTime = null,
			defaultIntermediateTempValue = null;
	/** 保存setting */
	private Button configApplyBt = null;

	/**************************************************************************/
	private TabFolder folder = null;

	/**
	 * Shows the text of TempManager.getWarnMessages(). It is filled once in init and refreshed by
	 * the warning callback from addListener, and it sits inside a scrolled composite so a long
	 * list can be scrolled.
	 */
	private Label warningMessageLb = null;
    /**
     * Supplies precision, minTemp and maxTemp for the target temperature spinner. Its integer
     * selection is the temperature times 10^precision, so with precision 1 a target of 25.3 is
     * held as 253. Read once when the dialog object is constructed.
     */
    private TempCtrlUnit tempUnit = CompManager.getInstance().getTempCtrlUnit();
	/**
	 * Status-light labels keyed by TempParamConst id. CreateTempControlItem puts only
	 * STATUS_VARORCOOLING, TARGET_PWM and TARGET_VTGAS here, so a lookup for any other id returns
	 * null and is skipped by both readers.
	 */
	private Map<Integer, Label> paramsStatusLbMaps = new ConcurrentHashMap<>();
	private Button updateParamsStLb = null;
	/**
	 * Registers for live HTTP data before any widget exists. A failure is only logged, so the
	 * dialog still opens, but its live labels then keep the values that init set.
	 */
	public TempControlDialog(Shell parentShell) {
		super(parentShell);
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
	}

	/**
	 * The tab-building calls must run before init, because init reads and wires the widget fields
	 * they assign. addListener runs last, so the TempManager callbacks it installs find every
	 * widget already built.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp= new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.TempDialog_title_temp_control);

		folder = new TabFolder(comp, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		/******************** control *****************************************/
		CreateTempControlItem();
		
		/****************** Monitoring ****************************************/
		CreateTempMonitoringItem();
		
		/****************** Calibration  ***************************************/
		CreateCalibrationItem();

        /****************** Config  ***************************************/
        CreateConfigItem();

		init(); // init controls status or value
		addListener();
		return comp;
	}

	/**
	 * Hands TempManager two callbacks that write into this dialog's widgets. close calls
	 * TempManager.removeAllListener before the shell is disposed.
	 */
	private void addListener() {
		// 增加温控超出范围报警
		TempManager.getInstance().setTempControlWarningListener(new ITempControlWarningListener() {
			@Override
			public void showTempWarningMessage(Map<Integer, String> warnMaps) {
				// The warning callback can arrive after the label is gone, so disposal is checked
				// first. The map argument is not used; the whole text is fetched again from
				// TempManager.
				if(warningMessageLb != null && !warningMessageLb.isDisposed()){
					warningMessageLb.setText(TempManager.getInstance().getWarnMessages());
				}
			}
		});
		TempManager.getInstance().setTempParamsListener(new ITempParamsListener() {	
			@Override
			public void updateParamsAndStatus(int paramId) {
				// Any update of a tracked parameter turns its status light green. STATUS_VARORCOOLING,
				// TARGET_PWM and TARGET_VTGAS have lights; TARGET_TEMP only refreshes the target
				// spinner.
				Label label = paramsStatusLbMaps.get(paramId);
				if(label != null){
					label.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", "resources/icons/" + File.separator + "circle_green8.png"));
				}
				switch(paramId){
				case TempParamConst.TARGET_TEMP:
					// TempManager keeps the target in degrees while the spinner holds a scaled
					// integer, e.g. 37.5 with precision 1 becomes 375.
					targetTempTx.setSelection((int) (TempManager.getInstance().getTargetTemp()*Math.pow(10, tempUnit.precision)) );
					break;
				case TempParamConst.TARGET_VTGAS:
					// The gas spinner has one decimal digit (see settingSpinnerAttr in init), so
					// 2.5 becomes selection 25.
					targetVTGasFlowTx.setSelection((int) (TempManager.getInstance().getTargetVTGas()*10));
					break;
				case TempParamConst.TARGET_PWM:				   
					// The cooling spinner has no decimal digits, so the power percentage is set
					// unscaled.
					int coolPower = TempManager.getInstance().getCoolPower();
					 coolingPowerTx.setSelection(coolPower);
					 break;
				case TempParamConst.STATUS_VARORCOOLING:
					// Same display rule as init and the heater switch handler: the label shows the
					// current state and the button offers the opposite action.
					if (TempManager.getInstance().isVarTemp()) { 
						heatingStateLb.setText("--ON--");
						heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
						heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
						tempSwitchBt.setText("OFF");
					} else {
						heatingStateLb.setText("--OFF--");
						heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
						heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
						tempSwitchBt.setText("ON");
					}
					break;				
				}

			}

		});
	
	}

	/**
	 * Builds the Temperature tab as two nested sub-tabs. The first holds groups for heater,
	 * cooling and VT gas plus a scrolling warning area; the second holds the recording controls.
	 * Only widgets and layout are made here; values and handlers are attached later in init.
	 */
	private void CreateTempControlItem(){
		TabItem tempTabItem = new TabItem(folder, SWT.NONE);
		tempTabItem.setText(Messages.TempCtrlDialog_Temperature);

		/*
		 * 界面占满
		 */
		Composite tempCom = new Composite(folder, SWT.NONE);
		tempCom.setLayoutData(EdteUtil.getGridData(true, 1));
		GridLayout magLayout = new GridLayout(1, false);
		magLayout.marginHeight = 2;
		magLayout.marginWidth = 2;
		tempCom.setLayout(magLayout);
		tempTabItem.setControl(tempCom);
		/*
		 * 界面占满
		 */
		TabFolder tempFolder = new TabFolder(tempCom, SWT.NONE);
		tempFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		TabItem temControlItem = new TabItem(tempFolder, SWT.NONE);
		temControlItem.setText(Messages.TempCtrlDialog_TempControl);
		Composite tempControCom = new Composite(tempFolder, SWT.NONE);
		tempControCom.setLayoutData(EdteUtil.getGridData(true, 1));
		tempControCom.setLayout(EdteUtil.getLayout(12, true));
		temControlItem.setControl(tempControCom);

		TabItem recordDataItem = new TabItem(tempFolder, SWT.NONE);
		recordDataItem.setText(Messages.TempCtrlDialog_RecordData);
		Composite recordDataCom = new Composite(tempFolder, SWT.NONE);
		recordDataCom.setLayoutData(EdteUtil.getGridData(true, 1));
		recordDataCom.setLayout(EdteUtil.getLayout(1, true));
		recordDataItem.setControl(recordDataCom);
		
		Group Group1 = EdteUtil.creatGroup(tempControCom, SWT.NONE, Messages.TempCtrlDialog_Thermometer,
				EdteUtil.getGridData(true, 4), EdteUtil.getLayout(4, true));
		EdteUtil.createLabel(Group1, Messages.TempCtrlDialog_Heater,
				EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		heatingStateLb = EdteUtil.createLabel(Group1, "-OFF-",
				EdteUtil.getWidgetGridData(true, 1), SWT.CENTER);
		heatingStateLb.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		// The "On" text is a placeholder; init replaces it according to TempManager.isVarTemp().
		tempSwitchBt = EdteUtil.creatButton(Group1, "On", EdteUtil.getWidgetGridData(true, 1));

		EdteUtil.createLabel(Group1, Messages.TempCtrlDialog_CurrentTemp,
				EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		sampleTempLb = EdteUtil.createLabel(Group1, " -.--", 
							EdteUtil.getWidgetGridData(true, 1), SWT.LEFT);
		// 一水(加热、控温)
		Label tempStatus = EdteUtil.createLabel(Group1, "", 
				EdteUtil.getWidgetGridData(true, 1), SWT.CENTER);
		// Empty label used as a status light. initParamsStatus and the params callback give it a
		// green or gray icon by looking it up in paramsStatusLbMaps.
		paramsStatusLbMaps.put(TempParamConst.STATUS_VARORCOOLING, tempStatus);
		EdteUtil.createLabel(Group1, Messages.TempCtrlDialog_TargetTemp, EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		targetTempTx = EdteUtil.createSpinner(Group1, SWT.BORDER, 0, EdteUtil.getWidgetGridData(true, 1));
		targetTempSetBt = EdteUtil.creatButton(Group1, Messages.TempCtrlDialog_Setting, EdteUtil.getWidgetGridData(true, 1));

		Group Group2 = EdteUtil.creatGroup(tempControCom, SWT.NONE, Messages.TempCtrlDialog_Accessory,
				EdteUtil.getGridData(true, 4), EdteUtil.getLayout(4, true));
		EdteUtil.createLabel(Group2, Messages.TempCtrlDialog_CoolingSystem,
				EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		coolingPowerTx = EdteUtil.createSpinner(Group2, SWT.BORDER, 0,EdteUtil.getWidgetGridData(true, 1));
		coolingPowerSetBt = EdteUtil.creatButton(Group2, Messages.TempCtrlDialog_Setting, EdteUtil.getWidgetGridData(true, 1));

		EdteUtil.createLabel(Group2, Messages.TempCtrlDialog_CoolerN2Level,
				EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		N2LevelLabel = EdteUtil.createLabel(Group2, "0", 
							EdteUtil.getWidgetGridData(true, 1), SWT.CENTER);
		// 循环水(开关)
		Label coolingStatus = EdteUtil.createLabel(Group2, "", 
				EdteUtil.getWidgetGridData(true, 1), SWT.CENTER);
		paramsStatusLbMaps.put(TempParamConst.TARGET_PWM, coolingStatus);
		EdteUtil.createLabel(Group2, Messages.TempCtrlDialog_State,
				EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		coolingConectionLabel = EdteUtil.createLabel(Group2, "Disconnected",
				EdteUtil.getGridData(true, 2), SWT.CENTER);
		coolingConectionLabel.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		coolingConectionLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Group Group3 = EdteUtil.creatGroup(tempControCom, SWT.NONE, Messages.TempCtrlDialog_VTGas,
				EdteUtil.getGridData(true, 4), EdteUtil.getLayout(4, true));
		EdteUtil.createLabel(Group3, Messages.TempCtrlDialog_CurrentGasFlow,
				EdteUtil.getGridData(true, 2), SWT.LEFT);
		currentVTGasFlowLb = EdteUtil.createLabel(Group3, " -.--",
				EdteUtil.getGridData(true, 1), SWT.LEFT);
		// 气体流速(开关)
		Label vtGasStatus = EdteUtil.createLabel(Group3, "", EdteUtil.getWidgetGridData(true, 1), SWT.CENTER);
		paramsStatusLbMaps.put(TempParamConst.TARGET_VTGAS, vtGasStatus);
		EdteUtil.createLabel(Group3, Messages.TempCtrlDialog_TargetGasFlow,
				EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		targetVTGasFlowTx = EdteUtil.createSpinner(Group3, SWT.BORDER, 0,EdteUtil.getWidgetGridData(true, 1));
		VtGasSettingBt = EdteUtil.creatButton(Group3, Messages.TempCtrlDialog_Setting, EdteUtil.getWidgetGridData(true, 1));

		EdteUtil.createLabel(tempControCom, "", EdteUtil.getGridData(true, 11), SWT.CENTER);
		Group warningGroup = EdteUtil.creatGroup(tempControCom, SWT.NONE, Messages.TempCtrlDialog_WarningMessage,
				EdteUtil.getGridData(true, 12), EdteUtil.getLayout(1, true));
		// Replaces the layout data given to creatGroup so the warning group spans all 12 columns
		// and grabs the remaining vertical space.
		warningGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 12, 1));

		warningGroup.setLayout(new FillLayout());

		// Scroll bars let a long warning list grow past the visible area, and the expand flags
		// below make the content fill the viewport when it is smaller.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(warningGroup,SWT.H_SCROLL | SWT.V_SCROLL);
		// 当bars不需要时不显示
		scrolledComposite.setAlwaysShowScrollBars(false);

		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayout(layout);
		composite.setLayoutData(data);

		warningMessageLb = new Label(composite, SWT.NONE);
		warningMessageLb.setLayoutData(new GridData(GridData.FILL_BOTH));

		scrolledComposite.setContent(composite);

		/******************** record data ********************************/
		Group recordGroup = EdteUtil.creatGroup(recordDataCom, SWT.NONE, Messages.TempCtrlDialog_RecordingTempData,
				EdteUtil.getGridData(true, 1), EdteUtil.getLayout(14, true));
		EdteUtil.createLabel(recordGroup, "", EdteUtil.getGridData(true, 14),
				SWT.LEFT);

		EdteUtil.createLabel(recordGroup, Messages.TempCtrlDialog_TimeInterval, 
							EdteUtil.getGridData(true, 4), SWT.LEFT);
		timeIntervalCombo = EdteUtil.createCombo(recordGroup, SWT.READ_ONLY,
				null, EdteUtil.getGridData(true, 1));
		// Items and the current value both come from TempManager. The start-recording handler
		// reads the selected text with Integer.parseInt, so every item must be a whole number.
		timeIntervalCombo.setItems(TempManager.getInstance().getTimeIntervalRange());
		timeIntervalCombo.setText(""+TempManager.getInstance().getRecordTimeInterval());
		EdteUtil.createLabel(recordGroup, "", EdteUtil.getGridData(true, 9),
				SWT.LEFT);
		EdteUtil.createLabel(recordGroup, "", EdteUtil.getGridData(true, 14),
				SWT.LEFT);

		recordStart = EdteUtil.creatButton(recordGroup,
				Messages.TempCtrlDialog_StartRecording,
				EdteUtil.getGridData(true, 2));
		recordStop = EdteUtil.creatButton(recordGroup,
				Messages.TempCtrlDialog_StopRecording,
				EdteUtil.getGridData(true, 2));
		loadTempRecord = EdteUtil.creatButton(recordGroup,
				Messages.TempCtrlDialog_OpenRecording,
				EdteUtil.getGridData(true, 3));

	}
	
	/**
	 * Builds the Monitoring tab: a live RealTimeTempChart above a row holding a settings button
	 * and three check boxes, each preceded by a colored swatch label. init sets the check states
	 * from TempManager and attaches their handlers.
	 */
	private void CreateTempMonitoringItem(){
		TabItem monitoringItem = new TabItem(folder, SWT.NONE);
		monitoringItem.setText(Messages.TempCtrlDialog_Monitoring);
		Composite monitoringCom = new Composite(folder, SWT.None);
		monitoringItem.setControl(monitoringCom);
		monitoringCom.setLayoutData(new GridData(GridData.FILL_BOTH));
		monitoringCom.setLayout(EdteUtil.getLayout(1, true));
		// 实时温度曲线
		chart = new RealTimeTempChart(monitoringCom, SWT.NONE, true);
		chart.setLayoutData(new GridData(GridData.FILL_BOTH));
		// 底部查看调整和设置
		Composite bottom = new Composite(monitoringCom, SWT.NONE);
		bottom.setLayoutData(EdteUtil.getGridData(true, 1));
		bottom.setLayout(EdteUtil.getLayout(14, true));
		/** 画图设置 */
		tempViewSettings = EdteUtil.creatButton(bottom, Messages.TempCtrlDialog_MonitoringSettings, EdteUtil.getGridData(true, 3), SWT.NONE);
		EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 11), SWT.LEFT);
		Label green = EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 1), SWT.CENTER);
		green.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		showTargetTempBt = EdteUtil.creatButton(bottom, Messages.TempCtrlDialog_TargetTemp, EdteUtil.getGridData(true, 3), SWT.CHECK);
		Label red = EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 1), SWT.CENTER);
		red.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		showSampleTempBt = EdteUtil.creatButton(bottom, Messages.TempCtrlDialog_SampleTemp, EdteUtil.getGridData(true, 3), SWT.CHECK);
		Label cyan = EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 1), SWT.CENTER);
		cyan.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		showSensorTempBt = EdteUtil.creatButton(bottom, Messages.TempCtrlDialog_SensorTemp, EdteUtil.getGridData(true, 3), SWT.CHECK);


	}

	/**
	 * Builds the Calibration tab: a settings group with the sample-type combo, slope, offset, VT
	 * gas, file name and load/save controls, then a table of calibration points beside a
	 * ShowCalibChart with add, delete and calculate buttons. Only the PID button gets its handler
	 * here; the rest are wired in init.
	 */
	private void CreateCalibrationItem(){
		TabItem calibrationTabItem = new TabItem(folder, SWT.NONE);
		calibrationTabItem.setText(Messages.TempCtrlDialog_Calibration);
		Composite calibrationCom = new Composite(folder, SWT.None);
		calibrationCom.setLayoutData(new GridData(GridData.FILL_BOTH));
		calibrationCom.setLayout(EdteUtil.getLayout(1, true));
		calibrationTabItem.setControl(calibrationCom);

		Group settings = EdteUtil.creatGroup(calibrationCom, SWT.NONE, "", EdteUtil.getGridData(true, 1),
							EdteUtil.getLayout(14, true));
		correctionSampleCombo = EdteUtil.createCombo(settings, SWT.READ_ONLY, null, EdteUtil.getWidgetGridData(true, 3));
		// The combo index matters later: the calculate handler treats index 0 as high-temperature
		// calibration and any other index as low-temperature.
		correctionSampleCombo.setItems(TempManager.getInstance().getCorrectSampleItem());
		correctionSampleCombo.setText(TempManager.getInstance().getCorrectSample());
		EdteUtil.createLabel(settings, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		EdteUtil.createLabel(settings, Messages.TempCtrlDialog_Slope, EdteUtil.getWidgetGridData(true, 1), SWT.RIGHT);
		slopeText = EdteUtil.createText(settings, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 2));
		EdteUtil.createLabel(settings, Messages.TempCtrlDialog_Offset, EdteUtil.getWidgetGridData(true, 1), SWT.RIGHT);
		offsetText = EdteUtil.createText(settings, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 2));
		EdteUtil.createLabel(settings, Messages.TempCtrlDialog_VTGas + ":", EdteUtil.getWidgetGridData(true, 1), SWT.RIGHT);
		VTGasText = EdteUtil.createText(settings, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 1));
		EdteUtil.createLabel(settings, "L/min", EdteUtil.getWidgetGridData(true, 1), SWT.LEFT);
		EdteUtil.createLabel(settings, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		EdteUtil.createLabel(settings, "", EdteUtil.getGridData(true, 14), SWT.LEFT);
		// Check box state mirrors TempManager.isCorrections(); its handler in init also locks or
		// unlocks the point-editing controls.
		tempCalibrateBt = EdteUtil.creatButton(settings, Messages.TempCtrlDialog_UseCalibration,EdteUtil.getWidgetGridData(true, 3), SWT.CHECK);
		tempCalibrateBt.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));

		EdteUtil.createLabel(settings, Messages.TempCtrlDialog_Name, EdteUtil.getWidgetGridData(true, 1), SWT.RIGHT);
		calibrateFileName = EdteUtil.createText(settings, SWT.BORDER | SWT.LEFT, "", EdteUtil.getWidgetGridData(true, 4));
		loadCorrectionParamsBt = EdteUtil.creatButton(settings, Messages.TempCtrlDialog_Load, EdteUtil.getWidgetGridData(true, 1));
		saveCorrectionParamsBt = EdteUtil.creatButton(settings, Messages.TempCtrlDialog_SaveAs, EdteUtil.getWidgetGridData(true, 1));
		EdteUtil.createLabel(settings, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
	   Button pidsettingBt = EdteUtil.creatButton(settings, "PID Setting", EdteUtil.getWidgetGridData(true, 2));
		pidsettingBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only status value 1 is accepted. Any other value logs, reports an error and
				// returns before the permission check is made.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				// 仅在空闲状态下允许PID设置
				if ( currstatus!=1) {
					log.error("pid setting should be started in idle status.");
					NMRLog.error(Messages.TempStatus_Error_Temp_Started_Idle_Status);
					return; 
				}
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return ;
				}
				// TempUtil.isUsePLC() selects which of the two PID dialogs opens; both are opened
				// on the parent shell.
				if(TempUtil.isUsePLC()){
					 new PIDTuningDialog(getParentShell()).open();
				}else{
				 new PIDSettingDialog(getParentShell()).open();}
			}
				});
		Group calculate = EdteUtil.creatGroup(calibrationCom, SWT.NONE, "", new GridData(SWT.FILL, SWT.FILL, true, true, 14, 1),
							EdteUtil.getLayout(14, true));

		// FULL_SELECTION lets a click anywhere in a row select it, and the delete handler reads
		// that row through getSelectionIndex.
		table = new Table(calculate, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		calibChart = new ShowCalibChart(calculate, SWT.NONE);
		// The chart spans 7 columns and 7 rows next to the table's 7 columns, so together they
		// fill the 14-column grid.
		calibChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 7));
		calibChart.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				calibChart.dispose();
			}

		});

		addCalibParamsBt = EdteUtil.creatButton(calculate, Messages.TempCtrlDialog_Add, EdteUtil.getGridData(true, 1));
		deleteCalibParamsBt = EdteUtil.creatButton(calculate, Messages.TempCtrlDialog_Delete, EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(calculate, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
		calculateCorreParams = EdteUtil.creatButton(calculate,
				Messages.TempCtrlDialog_CalculateSlopeAndOffset,
				EdteUtil.getGridData(true, 3));
		/*****************************************************************************************/
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
		// These empty labels only add vertical padding below the calculation group.
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
		EdteUtil.createLabel(calibrationCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);
	}
	
	/**
	 * Builds the Configuration tab with three groups of numeric text fields (minimum VT gas,
	 * intermediate temperature, and the stability limits of temperature error and stable time)
	 * plus an Apply button. init fills the fields, adds the numeric verify listener to each, and
	 * Apply parses all four together.
	 */
	private void CreateConfigItem(){
		TabItem configTabItem = new TabItem(folder, SWT.NONE);
        configTabItem.setText(Messages.TempCtrlDialog_Configuration);
    Composite configCom = new Composite(folder, SWT.NONE);
    configCom.setLayoutData(EdteUtil.getGridData(true, 1));
    configCom.setLayout(EdteUtil.getLayout(14, true));
    configTabItem.setControl(configCom);

		EdteUtil.createLabel(configCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);

		/**************** Security Setting **************************************/
		Group securitySetting = EdteUtil.creatGroup(configCom, SWT.NONE, "", EdteUtil.getGridData(true, 14), EdteUtil.getLayout(14, true));
		securitySetting.setText(Messages.TempCtrlDialog_SecuritySetting);
		// The ≥ and ≤ characters in these labels mark each field as a lower or an upper bound.
		EdteUtil.createLabel(securitySetting, Messages.TempCtrlDialog_VTGas + " "+'\u2265', EdteUtil.getWidgetGridData(true, 3), SWT.LEFT);
		defaultVTGasMin = EdteUtil.createText(securitySetting, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 2));
		EdteUtil.createLabel(securitySetting, "L/min", EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		EdteUtil.createLabel(configCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);

		/**************** Cooling System ***************************************/
		Group coolingSystem = EdteUtil.creatGroup(configCom, SWT.NONE, "", EdteUtil.getGridData(true, 14), EdteUtil.getLayout(14, true));
		coolingSystem.setText(Messages.TempCtrlDialog_Accessory);
		EdteUtil.createLabel(coolingSystem, Messages.TempCtrlDialog_IntermediateTemp, EdteUtil.getWidgetGridData(true, 6), SWT.LEFT);
		defaultIntermediateTempValue = EdteUtil.createText(coolingSystem, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 2));
		EdteUtil.createLabel(coolingSystem, "\u00B0C", EdteUtil.getWidgetGridData(true, 1), SWT.LEFT);
		EdteUtil.createLabel(configCom, "", EdteUtil.getGridData(true, 14), SWT.CENTER);

		/****************Temperature stability standard*****************************/
		Group tempStability = EdteUtil.creatGroup(configCom, SWT.NONE, "", EdteUtil.getGridData(true, 14), EdteUtil.getLayout(14, true));
		tempStability.setText(Messages.TempCtrlDialog_TempStabilityStandard);
		EdteUtil.createLabel(tempStability, Messages.TempCtrlDialog_TempError+" "+'\u2264', EdteUtil.getWidgetGridData(true, 3), SWT.LEFT);
		defaultTempError = EdteUtil.createText(tempStability, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 2));
		EdteUtil.createLabel(tempStability, "\u00B0C", EdteUtil.getWidgetGridData(true, 1), SWT.LEFT);
		EdteUtil.createLabel(tempStability, Messages.TempCtrlDialog_TempStabilityTime+" "+'\u2265', EdteUtil.getWidgetGridData(true, 3), SWT.LEFT);
		defaultTempStabTime = EdteUtil.createText(tempStability, SWT.BORDER, "", EdteUtil.getWidgetGridData(true, 2));
		EdteUtil.createLabel(tempStability, "s", EdteUtil.getWidgetGridData(true, 2), SWT.LEFT);
		EdteUtil.createLabel(configCom, "", EdteUtil.getGridData(true, 12), SWT.CENTER);
		configApplyBt = EdteUtil.creatButton(configCom, Messages.TempCtrlDialog_Apply, EdteUtil.getGridData(true, 2));
	}
	
	/**
	 * Fills every widget from TempManager and attaches all handlers, roughly in tab order: heater
	 * and setpoints, VT gas, cooling, N2 and connection, warnings and status lights, recording,
	 * chart lines, calibration, then defaults. Each handler that sends a temperature, gas or
	 * cooling command first checks a permission through UserPermissionsUtil and returns with a
	 * warning when it is missing.
	 */
	private void init() {
		// 设置温控的状态：加热（开启或关闭）
		if (TempManager.getInstance().isVarTemp()) {
			heatingStateLb.setText("--ON--");
			heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));

			tempSwitchBt.setText("OFF");
		} else {
			heatingStateLb.setText("--OFF--");
			heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));

			tempSwitchBt.setText("ON");
		}

		// Toggles heating according to TempManager.isVarTemp(), not the button label. Stopping
		// also zeroes and disables the cooling controls. Starting uses the stored target
		// temperature, not the spinner value; if that target is below the intermediate
		// temperature, cooling power is preset to 60 and its controls enabled, e.g. target -20
		// with intermediate 0 enables cooling at 60.
		tempSwitchBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 权限管理：无权限时禁止发送控温命令
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				if (TempManager.getInstance().isVarTemp()) { // stop current
															// temperature
															// heating
					
					if (!TempManager.getInstance().stopTemp()) { // 温控错误——》停止
						NMRLog.error(Messages.TempDialog_error_stopTemp);
						log.error("failed to stop temperature");
						return;
					}
					coolingPowerTx.setSelection(0);
					coolingPowerTx.setEnabled(false);
					heatingStateLb.setText("--OFF--");
					heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
					tempSwitchBt.setText("ON");
					coolingPowerSetBt.setEnabled(false);

				} else { // start current temperature heating, default is target
							// temperature
					double targetTemp = TempManager.getInstance().getTargetTemp();
					// start
					if (!TempManager.getInstance().startHeating(targetTemp)) {
						// A failed start leaves every widget as it was, and no message is shown
						// from here.
						return;
					}
					tempSwitchBt.setText("OFF");
					heatingStateLb.setText("--ON--");
					heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
					if (targetTemp < TempManager.getInstance().getDefaultParams().getIntermediateTempValue()) {
						coolingPowerTx.setSelection(60);
						coolingPowerTx.setEnabled(true);
						coolingPowerSetBt.setEnabled(true);
					}
					// Resynchronizes the spinner with the target TempManager used, scaled by
					// 10^precision.
					targetTempTx.setSelection((int) (TempManager.getInstance().getTargetTemp() * Math.pow(10, tempUnit.precision)));
				}
			}
		});

		/** set target temperature */
		settingSpinnerAttr(targetTempTx, (int) tempUnit.minTemp, (int) tempUnit.maxTemp, tempUnit.precision,1);
		targetTempTx.setSelection((int) (TempManager.getInstance().getTargetTemp() *Math.pow(10, tempUnit.precision)));

		targetTempSetBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!UserPermissionsUtil.hasPermissions("Temperature Control")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				
                // Converts the spinner integer back to degrees: selection 253 with precision 1
                // gives 25.3.
                double targetTemp = targetTempTx.getSelection()/Math.pow(10, tempUnit.precision) ;
				// While heating, the new target takes effect by restarting heating with it, and a
				// failed restart switches the widgets to the off state. While idle, the value is
				// only stored in TempManager for the next start.
				if (TempManager.getInstance().isVarTemp()) {
					// start
					if (!TempManager.getInstance().startHeating(targetTemp)) { // set
																				// selected
																				// temperature
					    coolingPowerTx.setSelection(0);
	                    coolingPowerTx.setEnabled(false);
	                    heatingStateLb.setText("--OFF--");
	                    heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	                    heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
	                    tempSwitchBt.setText("ON");
	                    coolingPowerSetBt.setEnabled(false);
						return;
					}
					// Same cooling preset rule as the heater switch: a target below the
					// intermediate temperature sets cooling to 60 and enables its controls.
					if (targetTemp < TempManager.getInstance().getDefaultParams().getIntermediateTempValue()) {
						// 60%
						coolingPowerTx.setSelection(60);
						coolingPowerTx.setEnabled(true);
						coolingPowerSetBt.setEnabled(true);
					}
				} else { // set target temperature
					TempManager.getInstance().setTargetTemp(targetTemp);
				}
			}
		});

		/**
		 * set current VTGas flow and target VTGas flow
		 */
		double vtgas = TempManager.getInstance().getCurrentVTGas();
		String vtGasText = String.valueOf(vtgas);
		// A value of -1 from getCurrentVTGas is shown as -.--; any other value is printed as
		// returned.
		if(vtgas == -1){
			vtGasText = "-.--";
		}
		currentVTGasFlowLb.setText(" "+vtGasText);
		// Gas spinner: one decimal, range 0 to 20, so selections run 0..200 and each step is 0.1.
		settingSpinnerAttr(targetVTGasFlowTx, 0, 20,1, 1);
		targetVTGasFlowTx.setSelection((int) (TempManager.getInstance().getTargetVTGas()*10));

		VtGasSettingBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!UserPermissionsUtil.hasPermissions("Temperature Settings")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// Zero is accepted even below the minimum; any other value below getVTgasMin() is
				// refused and the spinner reset to the stored target. With a minimum of 5.0, 2.5
				// is refused while 0 and 6.0 go through. After a successful ControlSampleGasFlow
				// the VT gas field on the Calibration tab shows the new value too.
				double vtGas = targetVTGasFlowTx.getSelection() / 10.0;
				double minVtGas = TempManager.getInstance().getDefaultParams().getVTgasMin();
				if (vtGas != 0 && vtGas < minVtGas) {
					// 最小Vtgas“minVtGas
					targetVTGasFlowTx.setSelection((int) (TempManager.getInstance().getTargetVTGas() * 10));
					MessageDialog.openWarning(null, "Warning", minVtGas+"<VT Gas");
					return;
				}
				if(!TempManager.getInstance().ControlSampleGasFlow(vtGas)){   // success -->vtgas
					return;
				}
				targetVTGasFlowTx.setSelection((int) (vtGas * 10));
				VTGasText.setText(""+vtGas);
			}
		});

		/**
		 * set cooling system power
		 */
		settingSpinnerAttr(coolingPowerTx, 0, 100,0, 5);
		// The stored power is shown only while cooling is active; otherwise the spinner shows 0.
		if (TempManager.getInstance().isCooling()) {
			int coolPower = TempManager.getInstance().getCoolPower();
			 coolingPowerTx.setSelection(coolPower);
		} else {
			 coolingPowerTx.setSelection(0);
		}
		
		//循环水控制不可用
		   if(!TempManager.getInstance().isCoolingConnective()){
			   coolingPowerTx.setEnabled(false);
			   coolingPowerSetBt.setEnabled(false);  
		   }
		   
		coolingPowerSetBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 权限管理：无权限时禁止发送控温命令
				if(!UserPermissionsUtil.hasPermissions("Temperature Settings")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// Reads the spinner text rather than its selection. Power above 0 starts cooling
				// at that value and exactly 0 stops it; either command failing leaves the spinner
				// as typed. Values outside 0..100 are refused and the spinner reset to
				// TempManager's current power.
				int coolingPower = Integer.parseInt(coolingPowerTx.getText().trim());
				if( coolingPower < 0 || coolingPower > 100){
					MessageDialog.openWarning(null, "Warning", "0<=power<=100");
					 coolingPowerTx.setSelection(TempManager.getInstance().getCoolPower());
				}else{
					if (coolingPower > 0) {	
						if(!TempManager.getInstance().startCooling(coolingPower)){
							return;
						}
						coolingPowerTx.setSelection(coolingPower);
					} else if (coolingPower == 0) {
						if(!TempManager.getInstance().stopCooling()){
							return;
						}
						coolingPowerTx.setSelection(0);
					}					
				}				
			}
		});

		/**
		 * set N2 level value and connection status
		 */
		N2LevelLabel.setText("" + TempManager.getInstance().getN2Level());
		if (TempManager.getInstance().isCoolingConnective()) {
			coolingConectionLabel.setText(Messages.TempCtrlDialog_Connected);
			coolingConectionLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		} else {
			coolingConectionLabel.setText(Messages.TempCtrlDialog_Disconnect);
			coolingConectionLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		}
		
      //show the existing warn messages. 
	    warningMessageLb.setText(TempManager.getInstance().getWarnMessages());
		initParamsStatus();

		/**
		 * record temperature data
		 */
		recordStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!TempManager.getInstance().isRecordSample() && !TempManager.getInstance().isRecordTarget()){
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", "Record at least one data") ;
					return;
				}
				setRecordButtonEnabled(false);	
				recordStop.setEnabled(true);
				final File tempFile = TempFileUtil.getLatestFileForRecord();
				final int timeInterval = Integer.parseInt(timeIntervalCombo.getText());
				Timer recordTimer = new Timer();
				recordTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TempManager.getInstance().recordTemp2File(tempFile);
					}
				}, timeInterval, timeInterval * 1000);
				TempManager.getInstance().setTimer(recordTimer);
			}
		});

		recordStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setRecordButtonEnabled(true);
				recordStop.setEnabled(false);
				// Stop is enabled only after start has stored a timer, or when init found one, so
				// getTimer() is expected to be non-null here.
				TempManager.getInstance().getTimer().cancel();
				TempManager.getInstance().setTimer(null);
			}
		});

		// Resolves the chosen name under recordData in the console's temperature directory and
		// opens ShowRecordingDialog only for an existing regular file; otherwise it logs and does
		// nothing.
		loadTempRecord.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelectRecordFileDialog dialog = new SelectRecordFileDialog(null);
				dialog.setRecordingList(TempFileUtil.getAllTempFileName());
				if (dialog.open() == IDialogConstants.OK_ID) {
					String tempFileName = dialog.getText();
					File tempContent = SystemPathManager.getTemperature(CompManager.getInstance().getConsoleVersion());
					File tempFile = new File(tempContent,"recordData/"+tempFileName);
					if(!tempFile.exists() || tempFile.isDirectory()){
						log.error("RecordingFile "+tempFileName+"was  invalid");
						return;
					}
					showTempData(tempFile);
				}
			}
		});

		// Restores the recording buttons from the timer kept in TempManager, so a recording
		// started from an earlier dialog can still be stopped here.
		if (TempManager.getInstance().getTimer() != null) {
			setRecordButtonEnabled(false);
			recordStop.setEnabled(true);
		} else {
			setRecordButtonEnabled(true);
			recordStop.setEnabled(false);
		}

		chart.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				chart.dispose();
			}
		});
		
		// asyncExec queues the chart redraw on the UI thread whichever thread signals new data,
		// since SWT widgets may only be touched there.
		TempManager.getInstance().setUpdateDrawingListener(new ITemperatureDataListener() {
			@Override
			public void updateData() throws IOException {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						drawingTempCurves();
					}
					
				});
			}
		});
		
		// On OK the chosen duration and interval are stored in TempManager and the chart redrawn;
		// Cancel changes nothing.
		tempViewSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MonitoringSettingsDialog dialog = new MonitoringSettingsDialog(null);
				if(dialog.open() == IDialogConstants.OK_ID){
					TempManager.getInstance().setDurationTime(dialog.getDurationValue());
					TempManager.getInstance().setTimeInterval(dialog.getTimeIntervalValue());
					if(chart != null){
						chart.redraw();
					}
				}
			}
		});
		
		showTargetTempBt.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		showSampleTempBt.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		showSensorTempBt.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		
		// Line visibility is kept in TempManager, so the chart and check boxes start from the last
		// choices, and each check box handler below writes the new choice back before redrawing.
		boolean showTarget = TempManager.getInstance().isShowTargetLine();
		boolean showSample = TempManager.getInstance().isShowSampleLine();
		boolean showSensor = TempManager.getInstance().isShowSensorLine();
		
		chart.setShowTargetTempLine(showTarget);
		chart.setShowSampleTempLine(showSample);
		chart.setShowSensorTempLine(showSensor);
		chart.redraw();
		
		showTargetTempBt.setSelection(showTarget);
		showSampleTempBt.setSelection(showSample);
		showSensorTempBt.setSelection(showSensor);
		
		showTargetTempBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(chart != null){
					boolean showTarget = showTargetTempBt.getSelection();
					TempManager.getInstance().setShowTargetLine(showTarget);
					chart.setShowTargetTempLine(showTarget);
					chart.redraw();
				}
			}
		});
			
		showSampleTempBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(chart != null){
					boolean showSample = showSampleTempBt.getSelection();
					TempManager.getInstance().setShowSampleLine(showSample);
					chart.setShowSampleTempLine(showSample);
					chart.redraw();
				}
			}
		});
		
		showSensorTempBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(chart != null){
					boolean showSensor = showSensorTempBt.getSelection();
					TempManager.getInstance().setShowSensorLine(showSensor);
					chart.setShowSensorTempLine(showSensor);
					chart.redraw();
				}
			}
		});
		
		
		/********************************************************************************/
		
		/* *********************Temperature Acquisition***********************************/
		// sample selection
		correctionSampleCombo.setText(TempManager.getInstance().getCorrectSample());
		// The selection is stored in TempManager at once; the calculate handler reads the index
		// from the combo itself.
		correctionSampleCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TempManager.getInstance().setCorrectSample(correctionSampleCombo.getText());
			}
		});
		
		// 斜率
		slopeText.setText(""+TempManager.getInstance().getSlope());
		addVerifyListener(slopeText);
		slopeText.setEditable(false);
		slopeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if(!slopeText.getText().isEmpty()){
					double slope = Double.parseDouble(slopeText.getText()); 
				     TempManager.getInstance().setSlope(slope);	
				}
			}
		});
		
		// 误差值
		offsetText.setText(""+TempManager.getInstance().getOffset());
		addVerifyListener(offsetText);
		offsetText.setEditable(false);
		offsetText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if(!offsetText.getText().isEmpty()){
				   double offset =  Double.parseDouble(offsetText.getText());
				   TempManager.getInstance().setOffset(offset);
				}
			}
		});
       
		// Disabled display of the target VT gas; the gas handler updates it after a successful
		// change.
		VTGasText.setText(""+TempManager.getInstance().getTargetVTGas());
		VTGasText.setEnabled(false);
		//校正曲线是否可编辑
		if(TempManager.getInstance().isCorrections()){
			setCorrectionBtEnable(false);
		}

		// is correction sample temperature 
		tempCalibrateBt.setSelection(TempManager.getInstance().isCorrections());
		// SWT has already toggled the check box when this runs, so a missing permission flips it
		// back. Otherwise the edit controls are enabled only when calibration is off, the choice
		// is stored and saved, TempManager is told through inforIfCalibrationForTempControl, and
		// heating, if on, is restarted at the same target. When calibration is turned on and
		// needChangeVtgas() holds, the user is shown the VT gas the calibration expects.
		tempCalibrateBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				if(!UserPermissionsUtil.hasPermissions("Temperature Curve Calibration")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					tempCalibrateBt.setSelection(!tempCalibrateBt.getSelection());
					return;
				}
				setCorrectionBtEnable(!tempCalibrateBt.getSelection());
			   TempManager.getInstance().setCorrections(tempCalibrateBt.getSelection());  
			   TempManager.getInstance().saveCalibrationConfig();
	     	   if(!TempManager.getInstance().inforIfCalibrationForTempControl(tempCalibrateBt.getSelection())){
	     		  System.out.println("try again");
	     	   }
	     	   // 改变温控目标温度
	    	   if(TempManager.getInstance().isVarTemp()){
					double targetTemp = TempManager.getInstance().getTargetTemp();
					TempManager.getInstance().startHeating(targetTemp);
				}
	     	   
	     	   if(tempCalibrateBt.getSelection() && TempManager.getInstance().needChangeVtgas()){
	     		 MessageDialog.openInformation(null, Messages.TempCtrlDialog_Tips, NLS.bind(Messages.TempCtrlDialog_NeedSetVTGas, TempManager.getInstance().getCalibrationVTGas()));
	     	   }
			}
		});
		calibrateFileName.setText(TempManager.getInstance().getCalibraterFileName());
		calibrateFileName.setEnabled(false);
		// select correction parameters file 
		loadCorrectionParamsBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				if(!UserPermissionsUtil.hasPermissions("Temperature Curve Calibration")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// Opens an XML picker in the calibration directory, or reports an error when
				// TempFileUtil returns none. After loading, TempManager's slope, offset, file name
				// and sample type are copied into the widgets, the chart and table are rebuilt,
				// and heating, if on, is restarted at the same target.
				FileDialog dialog = new FileDialog(getParentShell(), SWT.OPEN | SWT.SINGLE);
				dialog.setText(Messages.TempCtrlDialog_Parameters);
				
				String[] filterExt = {"*.xml"};//设置文件过滤
				dialog.setFilterExtensions(filterExt);
				File paramsCotent = TempFileUtil.getCalibrationFile();
                if(paramsCotent == null){
                	MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Calibration file does not exist");
                	return;
                }
				dialog.setFilterPath(paramsCotent.getAbsolutePath());
				
				String filepath = dialog.open();
				if(filepath != null){
					TempManager.getInstance().loadCalibrationParams(filepath);
					TempManager.getInstance().saveCalibrationConfig();
					slopeText.setText(""+TempManager.getInstance().getSlope()); //modify correction value
					offsetText.setText(""+TempManager.getInstance().getOffset());
					calibrateFileName.setText(TempManager.getInstance().getCalibraterFileName());
					correctionSampleCombo.setText(TempManager.getInstance().getCorrectSample());
					//update calibration file to Expmanager
			           TempManager.getInstance().updateCalibrationInfor(false);
			        // painting fitting line and points
			        drawingClibrationChart();
			        // update tableView data
			        updateTableView();
			        //修改目标温度
			        if(TempManager.getInstance().isVarTemp()){
						double targetTemp = TempManager.getInstance().getTargetTemp();
						TempManager.getInstance().startHeating(targetTemp);
					}
			        if(tempCalibrateBt.getSelection() && TempManager.getInstance().needChangeVtgas()){
			     		 MessageDialog.openInformation(null, Messages.TempCtrlDialog_Tips, NLS.bind(Messages.TempCtrlDialog_NeedSetVTGas, TempManager.getInstance().getCalibrationVTGas()));
			    	   }
				}
			}
		});
		
		// save correction parameters file 
		saveCorrectionParamsBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				if(!UserPermissionsUtil.hasPermissions("Temperature Curve Calibration")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// Reopens the save dialog until the user cancels, picks a new name, or confirms
				// replacing an existing file; answering no to the replace question opens the
				// dialog again.
				FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
				File paramsContent = TempFileUtil.getCalibrationFile();
				if(paramsContent == null){
					MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Calibration file does not exist");
					return;
				}
				dialog.setFilterPath(paramsContent.getAbsolutePath());
				//设置文件过滤
				dialog.setFilterExtensions(new String[]{"*.xml"});
				dialog.setFilterNames(new String[] {"xml Files(*.xml)"});
				dialog.setFileName(calibrateFileName.getText().trim());	
				
				String filepath = null;
				boolean done = false;
				String fileName = "";
				while (!done) {
					filepath = dialog.open();
					if (filepath != null) {
						File f = new File(filepath);
						// The parent is compared as a string with the calibration directory's
						// absolute path, so any other folder ends the loop with filepath null and
						// nothing is saved.
						if(!f.getParent().equals(paramsContent.getAbsolutePath())){
							MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Save failed. Please do not switch paths.");
							filepath = null;
							done = true;
							continue;
						}
						fileName = f.getName();
						if (f.exists()) {
							done = MessageDialog.openQuestion(getParentShell(), Messages.TempCtrlDialog_Tips, NLS.bind(Messages.TempCtrlDialog_DoUwantoReplaceIt, f.getName()));
						} else {
							done = true;
						}
					}else{
						done = true;
					}
				}
				// Only a confirmed path is saved: its name becomes the active calibration file,
				// the config is saved, the parameters are written to that path, and the experiment
				// controller is told through updateCalibrationInfor(true).
				if(filepath != null){
					calibrateFileName.setText(fileName);
					TempManager.getInstance().setCalibraterFileName(fileName);
					TempManager.getInstance().saveCalibrationConfig();
					TempManager.getInstance().saveParamstoFile(filepath);
					 //calibrate file name are inconsistent
					if(!TempManager.getInstance().updateCalibrationInfor(true)){
						log.error("send update calibration file failed");
					}
				}
			}
		});
		 // MeasureItem fixes every table row at 25 pixels regardless of content.
		 int rowHeight = 25;
		 table.addListener(SWT.MeasureItem, new Listener(){
				public void handleEvent(Event event){
					event.height = rowHeight;
				}
			});
	

		// Headers and widths are paired by index, so both arrays must keep the same length.
		String[] tableHeaders = { "No.", "TargetSampleTemp(\u00B0C)",'\u0394'+ "\u03b4(ppm)"};
		int[] tableWidths = { 60, 180, 170};
		int index = 0;
		for (String headerString : tableHeaders) {
			TableColumn tableColumn = new TableColumn(table, SWT.CENTER);
			tableColumn.setText(headerString);
			tableColumn.setWidth(tableWidths[index]);
			index ++;
		}

		/** 添加校准曲线参数 */
		addCalibParamsBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// The size before adding is the new row's index, which keeps rowItem aligned with
				// the table rows; the new row is appended empty for the user to fill.
				int size = rowItem.size();
				CalibrateParamRowItem tableItem = new CalibrateParamRowItem();
				rowItem.add(tableItem);
				tableItem.attachToTable(table, size);
				if(size < 14){
				      table.getParent().getParent().layout();
				}
				table.notifyListeners(SWT.KeyDown, null);
				table.getParent().layout();
				table.layout();
			}
		});

		/**删除表格item项*/
		deleteCalibParamsBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// A row must be selected; -1 means none. The row item is disposed and removed from
				// rowItem at the same index, the remaining rows are renumbered from 1 in column 0
				// (deleting row 2 of 4 leaves 1, 2, 3), and then the table row itself is removed.
				int selectIndex = table.getSelectionIndex();
				if(selectIndex < 0){
					MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, Messages.TempCtrlDialog_PleaseDeleteAfterSelectDataNo);
					return;
				}

				rowItem.get(selectIndex).dispose();
				rowItem.remove(selectIndex);
				int i = 1;
				for(CalibrateParamRowItem rowItem : rowItem){
					rowItem.getTableItem().setText(0, ""+i);
					i++;
				}
				table.remove(selectIndex);
				table.notifyListeners(SWT.KeyDown, null);
				if(rowItem.size() < 14){
				    table.getParent().getParent().layout();
			     }
			}
		});
		
		/**计算曲线参数*/
		calculateCorreParams.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// At least two points are needed to fit a line. The combo index picks the
				// conversion used by calculateSampleTemp: index 0 is high temperature, any other
				// index low temperature.
				if(rowItem.size() < 2){
					MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, Messages.TempCtrlDialog_AtLeastTwoSetsDataAreNeeded);
					return;
				}
				// TempManager's calibration map is cleared and refilled keyed by target
				// temperature with [actual temperature, chemical shift], the layout
				// updateTableView reads back. Two rows with the same target keep only the later
				// one in the map, while both still feed the fit.
				Map<Double, List<Double>> tempParams = TempManager.getInstance().getCalibrateParamsMap();
				tempParams.clear();
				double[] axisX_in = new double[rowItem.size()];
				double[] axisY_in = new double[rowItem.size()];
				int i = 0;
				boolean isHighTempCalib = true;	
				if(correctionSampleCombo.getSelectionIndex() != 0){
					isHighTempCalib = false;
				}
				for(CalibrateParamRowItem item : rowItem){
					double settingTemp = item.getParamsData().getTargetTemp();
					double actualTemp = item.getParamsData().calculateSampleTemp(isHighTempCalib);
					double chemicalShift = item.getParamsData().getChemicalShiftDifference();
					// if not complete data 
					if(settingTemp == -999 || actualTemp == -999){
						MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, Messages.TempCtrlDialog_PleaseCompleteTheData);
						return;
					}
					// beyond the range of low temperature correction
					if(actualTemp == -888){
						MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, NLS.bind(Messages.TempCtrlDialog_BeyondTheRangeOfLowTempCorrection, i + 1));
						return;
					}
					axisX_in[i] = settingTemp;
					axisY_in[i] = actualTemp;
					i++;
					List<Double> realData = new ArrayList<Double>();
					realData.add(actualTemp);
					realData.add(chemicalShift);
					tempParams.put(settingTemp, realData);
				}
				
				// First-degree PolyFit of actual against target temperature; params[1] is used as
				// slope and params[0] as offset, so actual is offset + slope × target. A result of
				// any length other than 2 is reported as a calculation error.
				double[] params = TempUtil.PolyFit(axisX_in, axisY_in, 1);
				if(params.length != 2){
					MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, Messages.TempCtrlDialog_AnErrorInCalculation);
					return;
				}
					    
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				String console = CompManager.getInstance().getConsoleVersion();
				String probe = CompManager.getInstance().getHardwareModel("probe");
				File tempCalibrationPath = SystemPathManager.getTempCalibrationPath(console, probe);
				// No calibration directory for this console and probe stops the calculation before
				// any result is stored.
				if(tempCalibrationPath == null){
					MessageDialog.openError(getParentShell(), Messages.Temp_Error, "Calibration file does not exist");
					return;
				}
				Date date = new Date();
				String dateTime = dateFormater.format(date);
				String temp = "_HighTemp";
				if(!isHighTempCalib){
					temp = "_LowTemp";
				}
				// Picks the first unused name in the calibration directory:
				// Cal_Params_<yyyy-MM-dd>_HighTemp or _LowTemp, then with (1), (2) and so on
				// appended on each collision. This handler only chooses the name; it writes no
				// file.
				String name = "Cal_Params_"+dateTime + temp;
				String fileName = name;	
				int k = 1;
				while(true){
					File file = new File(tempCalibrationPath, fileName+".xml");
					if(!file.exists()){
						   // TempManager's error value is 1 minus TempUtil's result, computed from
						   // the unrounded fit; slope and offset then pass through
						   // getKeepSpecifiedDecimalsValue with 5 before being stored and shown.
						   double errorValue = TempUtil.calculateErrorValue(tempParams, params[1], params[0]);
						   TempManager.getInstance().setErrorValue(1 - errorValue);
						   double slope = TempUtil.getKeepSpecifiedDecimalsValue(params[1], 5);
						   double offset = TempUtil.getKeepSpecifiedDecimalsValue(params[0], 5);
						   TempManager.getInstance().setSlope(slope);
						   TempManager.getInstance().setOffset(offset);
					       TempManager.getInstance().setCalibraterFileName(file.getName());
					       calibrateFileName.setText(file.getName());

					       // These setText calls also fire the modify listeners, which write the
					       // same values to TempManager again.
					       slopeText.setText(""+slope);
					       offsetText.setText(""+offset);
					       drawingClibrationChart();
							break;
						}
						fileName = name + "(" + k + ")";
						k++;
					}	
				}		
		});
		
		
		/***************************校准曲线*********************************************/
		drawingClibrationChart();
		/** 根据校准曲线点显示表格item项*/
		updateTableView();
		/*************************Dafault Parmas*************************************/
		double  vtGasMin = TempManager.getInstance().getDefaultParams().getVTgasMin();
		// Each default field gets the numeric verify listener before its text is set. Apply still
		// reparses all four, since typing can leave text such as - or 1e, which passes the verify
		// check but not Double.parseDouble.
		addVerifyListener(defaultVTGasMin);
		defaultVTGasMin.setText(""+vtGasMin);
		double tempError = TempManager.getInstance().getTempError();
		addVerifyListener(defaultTempError);
		defaultTempError.setText("" + tempError);
		double tempStabTime = TempManager.getInstance().getTempStabTime();
		addVerifyListener(defaultTempStabTime);
		defaultTempStabTime.setText(""+tempStabTime);
		double tempIntermediate = TempManager.getInstance().getDefaultParams().getIntermediateTempValue();
		addVerifyListener(defaultIntermediateTempValue);
		defaultIntermediateTempValue.setText(""+tempIntermediate);
		
		
		configApplyBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				if(!UserPermissionsUtil.hasPermissions("Temperature Settings")){
					log.error("Do not have the permission to control temp!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// All four values must parse or nothing is applied. Stability time is also cast to
				// int for setWaitDequeueStableSize, e.g. 30.7 becomes 30.
				double vtGasMin, tempError, tempStabTime, intermediateTempValue;
				try {
					vtGasMin = Double.parseDouble(defaultVTGasMin.getText());
					tempError =  Double.parseDouble(defaultTempError.getText());
					tempStabTime = Double.parseDouble(defaultTempStabTime.getText());
					intermediateTempValue = Double.parseDouble(defaultIntermediateTempValue.getText());
				} catch (NumberFormatException ex) {
					MessageDialog.openWarning(null, Messages.TempCtrlDialog_Warning, Messages.TempCtrlDialog_PleaseCompleteTheData);
					return;
				}
				TempManager.getInstance().getDefaultParams().setAllDefaultParams(vtGasMin, intermediateTempValue, tempError, tempStabTime);
				TempManager.getInstance().setWaitDequeueStableSize((int)tempStabTime);
				MessageDialog.openInformation(null, Messages.TempCtrlDialog_Tips, Messages.TempCtrlDialog_SuccessfulApplication);			
			}
		});
		
	}
	
	/**
	 * Sets each status light from TempManager's status map: true gives the green icon, false the
	 * gray one. Ids without a label are skipped and a null map leaves the labels blank. This is
	 * the only place a gray icon is set, since the params callback in addListener only sets green.
	 */
	private void initParamsStatus(){
		Map<Integer, Boolean> paramsStatus = TempManager.getInstance().getParamsStatusMap();
		if(paramsStatus != null){
			for(Map.Entry<Integer, Boolean> entry : paramsStatus.entrySet()){
				Integer paramId = entry.getKey();
				Boolean paramSta= entry.getValue();
				Label label = paramsStatusLbMaps.get(paramId);
				if(label != null){
					if(paramSta){
						label.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", "resources/icons/" + File.separator + "circle_green8.png"));
					}else{
						label.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.temperature", "resources/icons/" + File.separator + "circle_gray8.png"));
					}
				}
			}
		}
	}
	
	/**
	 * 画校准曲线
	 */
	private void drawingClibrationChart(){
		if(calibChart != null){
	     calibChart.drawingClibrationPointsAndLine();
	     calibChart.redraw();
		}
	}
	
	/**
	 * 画温度曲线
	 */
	private void drawingTempCurves(){
		// Runs through asyncExec from the data listener set in init, so it is already on the UI
		// thread.
		if(chart != null){
	     chart.drawingTempCurves();
		}
	}
	
	
	/***************************************************************************************/
	
	protected void showTempData(File tempFile) {
        // The recording viewer is given a null parent shell and the file the load handler checked.
        ShowRecordingDialog recordingDialog = new ShowRecordingDialog(null,tempFile);
        recordingDialog.open();		
	}

	/**
	 * Start and the interval combo change together, so the interval cannot be edited while a timer
	 * runs; the stop button is switched separately by each caller.
	 */
	private void setRecordButtonEnabled(boolean b) {
		recordStart.setEnabled(b);
		timeIntervalCombo.setEnabled(b);
	}


	/**
	 * Vetoes any keystroke or paste whose resulting text would not parse as a number. A '0' is
	 * appended before parsing so unfinished input is still accepted: empty becomes 0, - becomes
	 * -0, 1. becomes 1.0 and 1e becomes 1e0, while 1a0 is rejected.
	 */
	private void addVerifyListener(final Text text) {
		text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(text.getText());
					// Rebuilds the text as it would be after the edit: the replaced range
					// start..end is deleted and the new text inserted there.
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					Float.valueOf(buffer.toString());
				} catch (final NumberFormatException e1) {
					e.doit = false;
				}
			}
		});
	}

	// setting spinner attribute
	private void settingSpinnerAttr(final Spinner spinner, final int min,
			final int max, final int digits, final int increment) {
		if (spinner != null) {
			spinner.setDigits(digits);
			spinner.setMaximum((int) (max * Math.pow(10, digits)));
			spinner.setMinimum((int) (min * Math.pow(10, digits)));
			spinner.setIncrement(increment);
			spinner.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (!spinner.getText().equals("")) {
						// Typed text is scaled like the selection: entering 25.0 in the 0..20 gas
						// spinner gives 250, above 200, so the selection becomes 200.
						int targetValue = (int) (EdteUtil.parseSpinnerText(spinner) * Math.pow(10, digits));
						if (targetValue > spinner.getMaximum()) {
							spinner.setSelection(spinner.getMaximum());
						} else {
							if (targetValue < spinner.getMinimum()) {
								spinner.setSelection(spinner.getMinimum());
							}
						}
					} else {
						spinner.setSelection(spinner.getMinimum());
					}
				}
			});

			spinner.addMouseWheelListener(new MouseWheelListener() {
				@Override
				public void mouseScrolled(MouseEvent e) {
					// Steps from the parsed text, scaled by 10^digits and passed through
					// getKeepSpecifiedDecimalsValue; a positive count steps up and any other count
					// down, with results beyond either limit set to that limit.
					double row = EdteUtil.parseSpinnerText(spinner) * Math.pow(10, digits);
					int value;
					if (e.count > 0) {
						value = (int) TempUtil.getKeepSpecifiedDecimalsValue(row, digits) + spinner.getIncrement();
						if (value > spinner.getMaximum())
							spinner.setSelection(spinner.getMaximum());
						else {
							spinner.setSelection(value);
						}
					} else {
						value = (int) TempUtil.getKeepSpecifiedDecimalsValue(row, digits) - spinner.getIncrement();
						if (value > spinner.getMinimum()) {
							spinner.setSelection(value);
						} else {
							spinner.setSelection(spinner.getMinimum());
						}
					}
				}
			});
		}
	}
	
	/**
	 * Enables or disables every control that edits calibration points, slope, offset or sample
	 * type; the load and save buttons and the check box are not included.
	 */
	private void setCorrectionBtEnable(boolean b) {
		slopeText.setEnabled(b);
		offsetText.setEnabled(b);
		deleteCalibParamsBt.setEnabled(b);
		calculateCorreParams.setEnabled(b);  
		addCalibParamsBt.setEnabled(b);
		correctionSampleCombo.setEnabled(b);
	}
	@Override
	protected int getShellStyle() {
		// Adds resizing and minimize/maximize to the default dialog shell style.
		return super.getShellStyle()|SWT.RESIZE|SWT.MIN|SWT.MAX ;
	}

	/**
	 * A 0×0 GridData on the button bar gives it no size, while super still creates the default
	 * buttons in it.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent){
		GridData data = new GridData(0, 0);
		parent.setLayoutData(data);

		super.createButtonsForButtonBar(parent);
	}

	protected Point getInitialSize(){
		return new Point(980, 650);
	}

	/**
	 * Row items are disposed and the TempManager and HTTP listeners released before super.close,
	 * because the callbacks set in addListener, init and the constructor write into this dialog's
	 * widgets.
	 */
	@Override
	public boolean close() {
		disposed();
		TempManager.getInstance().removeAllListener();
		if(!removeHttpListener()){
			log.error("failed to remove http listener");
		}
		return super.close();
	}
	
	private void disposed(){
		for(CalibrateParamRowItem item : rowItem){
			item.dispose();
		}
	}
	
	/**
	 * Looks up the experiment-control service through the bundle's OSGi context and registers this
	 * dialog for five info codes, the same ones handleHttpData branches on. Each failure logs and
	 * returns false, and registration stops at the first code that fails. Once getService has
	 * succeeded, every exit path calls ungetService.
	 */
	public boolean addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		// cooler N2 level
		if (!expCtrlService.addHttpDataListener(102, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		// cooler connection status
		if (!expCtrlService.addHttpDataListener(103, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		// VT gas flow
		if (!expCtrlService.addHttpDataListener(117, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		// high temperature data
		if (!expCtrlService.addHttpDataListener(35, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		// original (target) temperature
		if (!expCtrlService.addHttpDataListener(133, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Same service lookup as addHttpListener; a single removeHttpDataListener call passes only
	 * this dialog and no info codes.
	 */
	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Can be called off the UI thread, so each branch hands its widget update to
	 * Display.asyncExec. Codes other than the five registered ones are ignored. In most branches a
	 * payload that fails to cast or parse is swallowed by an empty catch, leaving the widget
	 * unchanged.
	 */
	@Override
	public void handleHttpData(final int info, final Object data,final Object minor) {
		if (info == 102) {
			log.debug("handle show cooler N2 Level " + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						int n2Level = (Integer) data;
						String percentage = null;
						// Level codes 1, 2 and 3 show as 0, 30 and 60; any other integer shows
						// 100.
						if (n2Level == 1) {
							percentage = "0";
						} else if (n2Level == 2) {
							percentage = "30";
						} else if (n2Level == 3) {
							percentage = "60";
						} else {
							percentage = "100";
						}
						N2LevelLabel.setText(percentage);

					} catch (Exception e) {
					}

				}
			});
		} else if (info == 103) {
			log.debug("handle show cooler connection status " + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						int status = (Integer) data;
						// Only status 1 counts as connected; every other value shows the
						// disconnected text on a gray background.
						if (status == 1) {
							coolingConectionLabel.setText(Messages.TempCtrlDialog_Connected);
							coolingConectionLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
						} else {
							coolingConectionLabel.setText(Messages.TempCtrlDialog_Disconnect);
							coolingConectionLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
						}
					} catch (Exception e) {
					}
				}
			});

		} else if (info == 117) {
			log.debug("handle show vtgas" + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The raw value is divided by 10 before display: 25 shows as 2.5.
						double VTGas = Double.parseDouble(String.valueOf(data)) / 10;
						currentVTGasFlowLb.setText(" " + VTGas);
					} catch (Exception e) {
					}
				}
			});

		} else if (info == 35) {
			log.debug("handle high temperature data" + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Unlike the other branches, a null payload is checked and logged before any
					// conversion is attempted.
					if(data == null){
						log.error(" failed tp handle high temperature data");
						return;
					}
					double currSensorTemp = TempUtil.getHighTempValue(data);
					double currTemp = currSensorTemp;
					// The sensor value is converted to sample temperature only while TempManager
					// reports calibration in use; otherwise the raw sensor value is shown.
					if(TempManager.getInstance().isCorrections()){
						currTemp = TempManager.getInstance().sensorTempTransfSampleTemp(currSensorTemp);
					}
					try {
						sampleTempLb.setText(" " + currTemp);
					} catch (Exception e) {
					}
						
				}
			});
		} else if (info == 133) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// A new target also marks heating as on: the spinner takes the target
						// scaled by 10^precision and the switch shows OFF, without asking
						// isVarTemp.
						double targetTemp = Double.parseDouble(String.valueOf(data));
						targetTempTx.setSelection((int) (targetTemp * Math.pow(10, tempUnit.precision)));
						heatingStateLb.setText("--ON--");					
						heatingStateLb.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
						heatingStateLb.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
						tempSwitchBt.setText("OFF");
					} catch (Exception e) {
					}
				}
			});
		}
	
	}
	
	/**
	 * Rebuilds the table and rowItem from TempManager's calibration map: old rows are disposed,
	 * the list and table cleared, then one row is added per entry in the map's iteration order,
	 * built from the target temperature (key) and the chemical shift (value index 1, as stored by
	 * the calculate handler). Called once from init and again after a file is loaded.
	 */
	private void updateTableView(){
		if(table != null){
			Map<Double, List<Double>> datas = TempManager.getInstance().getCalibrateParamsMap();
			for(CalibrateParamRowItem rowItems : rowItem){
				rowItems.dispose();
			}
			rowItem.clear();
			table.removeAll();
			int i = 0;
			for(Map.Entry<Double,List<Double>> entrys : datas.entrySet()){
				CalibrateParamsData data = new CalibrateParamsData(entrys.getKey(), entrys.getValue().get(1));
				CalibrateParamRowItem tableItem = new CalibrateParamRowItem(data);
				rowItem.add(tableItem);
				tableItem.attachToTable(table, i);
				i++;
			}
			if(rowItem.size() < 14){
			      table.getParent().getParent().layout();
		    }
			table.notifyListeners(SWT.KeyDown, null);
			table.getParent().layout();
			table.layout();
		}
	}
	
}
