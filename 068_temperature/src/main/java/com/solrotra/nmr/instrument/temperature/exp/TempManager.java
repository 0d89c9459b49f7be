/*
 * Keeps the spectrometer's temperature-control state in one shared instance. It sends heating,
 * cooling, gas-flow, calibration and PID commands to the console through the IExpCtrlInterf OSGi
 * service, and takes console readings back through handleHttpData. Most readings are posted to the
 * SWT display thread, where they update TempStatus and SpectrometerStatus, fill a window of recent
 * temperatures used to decide when a target is reached, and append points to three time-bounded
 * plot series. A slope/offset calibration, selected by tempCalibration.ini in the probe directory
 * and loaded from an XML file, converts between sample and sensor temperatures in both directions.
 * setContext must be called before any console command or listener registration can succeed;
 * persistent settings live in TempDefaultParams.
 */
package com.solrotra.nmr.instrument.temperature.exp;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.instrument.temperature.status.TempParamConst;
import com.solrotra.nmr.instrument.temperature.status.TempStatus;
import com.solrotra.nmr.instrument.temperature.status.TempUtil;
import com.solrotra.nmr.instrument.temperature.view.TempFileUtil;
import com.solrotra.nmr.instrument.temperature.view.TempViewConst;
import com.solrotra.nmr.instrument.temperature.view.listener.ITempControlWarningListener;
import com.solrotra.nmr.instrument.temperature.view.listener.ITempParamsListener;
import com.solrotra.nmr.instrument.temperature.view.listener.ITemperatureDataListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Receives console data as an IHttpDataListener and probe changes as a PropertyChangeListener; the
 * constructor is private, so getInstance is the only way to obtain the object.
 */
public class TempManager implements IHttpDataListener, PropertyChangeListener {
	private static Logger log = LoggerFactory.getLogger(TempManager.class);

	// ensure singleton
	private static TempManager manager = null;

	/**
	 * True while temperature control is on. startHeating and startTemp set it, stopTemp clears it,
	 * and console messages 133 and 260 can overwrite it. Only the local start and stop paths also
	 * mirror it into defaultParams.
	 */
	private boolean isVarTemp = false;

	/**
	 * Set by startCooling and cleared by stopCooling; stopTemp reads it to decide whether the
	 * cooler has to be switched off before the heater.
	 */
	private boolean isCooling = false;

	/**
	 * Bundle context used to look up IExpCtrlInterf on every console call; while it is null, every
	 * such call logs and returns false.
	 */
	private BundleContext context = null;

	/**
	 * Plot series. Each list holds consecutive segments, and each segment maps time to temperature
	 * in insertion order; saveNewTempData starts a new segment after a gap and trims old points
	 * from the first one.
	 */
	private List<Map<Date, Double>> sampleTempMapList = new LinkedList<Map<Date, Double>>();
	private List<Map<Date, Double>> sensorTempMapList = new LinkedList<Map<Date, Double>>();
	private List<Map<Date, Double>> targetTempMapList = new LinkedList<Map<Date, Double>>();

	private Map<Date, Double> actuatorTempMap = new LinkedHashMap<Date, Double>();

	/**
	 * Counts sensor readings since the last plot point; the code-35 handler stores a point and
	 * resets it to 0 once it reaches a threshold derived from the time interval.
	 */
	private int VTCounts = 0;

	/**
	 * Last gas flow reported in message 117, already divided by 10; it stays -1 until the first
	 * report, which keeps needChangeVtgas true until then.
	 */
	private double currentVTGas = -1;

	/**
	 * Last cooler PWM accepted by the console in controlCoolerPWM, or reported through TARGET_PWM
	 * in message 260.
	 */
	private int coolPower = 100;

	private boolean isRecordSample = true;
	private boolean isRecordTarget = true;
	private boolean isRecordSensor = true;

	private Timer timer = null;
	private int recordTimeInterval = 1;

	/**
	 * Choices offered for the record interval and the plot duration, kept as strings and exposed
	 * only through their getters and setters.
	 */
	private String[] timeIntervalRange = new String[] { "1", "2", "3", "4", "5" };
	private String[] durationRange = new String[] { "60", "120", "180", "240", "300" };

	/**
	 * Percentage set from the level code in message 102, not the code itself.
	 */
	private int N2Level = 0;

	/**
	 * Set from message 103. startHeating refuses targets below the intermediate temperature while
	 * it is false.
	 */
	private boolean isCoolingConnective = false;
	/**
	 * The first entry is the exact label that saveParamstoFile compares against to write
	 * Temp=high; loadCalibrationParams always sets correctSample to one of these two labels.
	 */
	private String[] correctSampleItem = new String[] { "(CH2OH)2(High temp.)", "CH3OH(Low temp.)" };

	/**
	 * Current calibration sample label; any value other than the high-temperature label is saved
	 * as low.
	 */
	private String correctSample = "(CH2OH)2(High temp.)";

	/**
	 * When true, startHeating turns the requested sample temperature into a sensor setpoint, and
	 * code-35 readings are turned back into sample temperatures.
	 */
	private boolean isCorrections = false;

	/**
	 * "default" means there is no calibration file to load; any other value is a file name
	 * resolved under TempFileUtil.getCalibrationFile().
	 */
	private String calibraterFileName = "default";

	// Temperature calibration
	private double slope = 1.0;
	/**
	 * Together with slope: sample = sensor * slope + offset. The identity pair (1.0, 0.0) is
	 * restored when tempCalibration.ini is missing.
	 */
	private double offset = 0.0;
	/**
	 * Read from and written to the calibration XML as ErrorValue, and reset to 1.0 together with
	 * slope and offset.
	 */
	private double errorValue = 1.0;

	// <tempSet,<tempReal,shiftValue>>
	private Map<Double, List<Double>> calibrateParamsMap = new LinkedHashMap<Double, List<Double>>();

	/**
	 * Persistent settings (targets, intervals, display flags, state flags) read from file in the
	 * constructor; many getters and setters below only delegate to it.
	 */
	private TempDefaultParams defaultParams = new TempDefaultParams();

	/**
	 * UI callbacks. Each may be null, and every notify method checks for null before calling.
	 */
	private ITemperatureDataListener listener = null;
	private ITempControlWarningListener warningListener = null;

	/**
	 * Set after each code-35 reading and cleared after each line recordTemp2File writes, so a line
	 * written with no reading since the previous one gets null in every column.
	 */
	private boolean real_TempData = false;

	/**
	 * Sliding window of the latest converted readings, filled only while isWaitingTempStable is
	 * true. Every access here holds lock.
	 */
	private List<Double> listRecentTemps = new LinkedList<Double>();
	private boolean isWaitingTempStable = false;
	private Object lock = new Object();
	/**
	 * Window length: 32 readings must all lie within tempError of the target before the target
	 * counts as reached.
	 */
	private int waitDequeueStableSize = 8 * 4;

	/**
	 * Set false by startHeating. It becomes true again the first time the window shows stability,
	 * which writes a single "reached" log line.
	 */
	private boolean promptAchieveTarget = true;

	// 低温补偿模式下V-T气流
	private double calibrationVTGas = 8.0;

	/**
	 * Active warnings keyed by the id from message 104, plus id 99 for the gas-flow deviation
	 * raised from message 117; the whole map is passed to TempStatus and to the warning listener.
	 */
	private Map<Integer, String> warnMaps = new HashMap<Integer, String>();
	private String warningMessage = Messages.TempCtrlDialog_NOWarningMessage;
	/**
	 * Streaks of consecutive gas readings off target by more than 2 and within 2; three in a row
	 * raise or clear the gas warning.
	 */
	private int vTGasErrorCount = 0;
	private int vTGasOKCount = 0;
	private boolean vTGasIsWarning = false;

	// 记录变量是否被设置,注意需要线程安全处理
	private Map<Integer, Boolean> paramsStatusMap = new ConcurrentHashMap<Integer, Boolean>();

	private ITempParamsListener paramsListener = null;
	/**
	 * Set once askParamsStatus succeeds; askTempParams then skips further requests, and nothing in
	 * this class resets it.
	 */
	private boolean isAskTempParams = false;

	/**
	 * Loads persisted settings first, so isVarTemp and isCooling start from stored state. It then
	 * resolves the calibration for the current probe and marks every known parameter as not yet
	 * received.
	 */
	private TempManager() {
		defaultParams.readInfo2File();
		// 将变温和冷却状态同步
		isVarTemp = defaultParams.isVarTemp();
		isCooling = defaultParams.isCooling();
		initCalibrateParams();
		initParamsStatusMap();
	}

	private void initParamsStatusMap() {
		// Every id in TempParamConst.TEMPPARAMS starts false; updateParamsStatus flips an id to
		// true when the console reports it.
		for (Integer paramID : TempParamConst.TEMPPARAMS) {
			paramsStatusMap.put(paramID, false);
		}
	}

	/**
	 * Creates the single instance lazily; synchronized so that two concurrent first calls cannot
	 * build two instances.
	 */
	public static synchronized TempManager getInstance() {
		if (manager == null) {
			manager = new TempManager();
		}
		return manager;
	}

	/**
	 * Must be called before any console command or setTempDataListener, because every later
	 * service lookup goes through this context.
	 */
	public void setContext(BundleContext context) {
		this.context = context;
	}

	public void setUpdateDrawingListener(ITemperatureDataListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks the plot listener to redraw; an IOException from it is logged and does not interrupt
	 * the reading being handled.
	 */
	private void updateDrawing() {
		if (listener != null) {
			try {
				listener.updateData();
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
	}

	public void setTempControlWarningListener(ITempControlWarningListener listener) {
		this.warningListener = listener;
	}

	public void setTempParamsListener(ITempParamsListener listener) {
		this.paramsListener = listener;
	}

	/**
	 * Marks the parameter as received before notifying the listener, so the listener already sees
	 * the updated map. Any exception is logged rather than thrown out of the display-thread
	 * runnable.
	 */
	private void updateParamsStatus(int paramId) {
		try {
			paramsStatusMap.put(paramId, true);
			if (paramsListener != null) {
				paramsListener.updateParamsAndStatus(paramId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
	}

	private void updateShowWarningMessage(Map<Integer, String> warnMaps) {
		if (warningListener != null) {
			try {
				warningListener.showTempWarningMessage(warnMaps);
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Adding and removing must use the same listener id, probeChanged.
	 */
	public void addPropertyChangeListener() {
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.probeChanged, this);
	}

	public void removePropertyChangeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.probeChanged, this);
	}

	/**
	 * Drops only the three UI callbacks; the probe-change registration and the console data
	 * registration are left untouched.
	 */
	public void removeAllListener() {
		listener = null;
		paramsListener = null;
		warningListener = null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Reloads the calibration when the probe changes, because tempCalibration.ini is looked up
		// in the current probe's directory.
		if (evt.getPropertyName().equals("probechanged")) {
			initCalibrateParams();
		}
	}

	/**
	 * Reads the probe's ini first, then stops if that fails, if it names "default", or if the
	 * named file is missing. In those cases slope and offset keep their previous values, except
	 * when the ini is absent, which readCalibrationConfig has already reset to the identity.
	 */
	private void initCalibrateParams() {
		if (!readCalibrationConfig()) {
			log.error("failed to read Calibration Config file ");
			return;
		}

		if ("default".equals(calibraterFileName)) {
			return;
		}

		File calibFile = new File(TempFileUtil.getCalibrationFile(), calibraterFileName);
		if (!calibFile.exists()) {
			log.error("Calibrate file does not exist:" + calibraterFileName);
			return;
		}

		loadCalibrationParams(calibFile.getAbsolutePath());
	}

	/**
	 * Registers this instance with the console service for each message code that handleHttpData
	 * processes. Each failed registration is only logged, and the remaining ones still go ahead.
	 */
	public void setTempDataListener(IHttpDataListener httplistener) {
		if (context == null) {
			log.error("context == null");
			return;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}

		// The eleven codes registered here are exactly the ones handleHttpData branches on, so a
		// new branch needs a matching registration.
		if (!expCtrlService.addHttpDataListener(8, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(35, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(25, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(104, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(102, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(103, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(117, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(133, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(260, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(262, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(261, this)) {
			log.error("failed to addHttpDataListener");
		}

		context.ungetService(ref);

	}

	/**
	 * Starts control toward a sample temperature. With corrections on, the sensor target is (temp
	 * - offset) / slope passed through TempUtil.getHighTempValue; for example, slope 1.1 and
	 * offset -2 turn 40.0 into 42 / 1.1 ≈ 38.18. The value is sent in tenths cast to short, so
	 * 38.18 would go out as 381.
	 */
	public boolean startHeating(double targetTemp) {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		// Only status 0 is rejected as unconnected; any other status lets the command go ahead.
		if (currstatus == 0) {
			log.error("Temperature should be started in connected status.");
			NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
			return false;
		}

		log.info("startTemp");

		NMRLog.info(Messages.TempManager_Start_control_temp);
		AuditsysLog.audit("Start to control temperature, target temperature: " + targetTemp + "℃");

		double sensorTemp = targetTemp;

		if (isCorrections()) {
			sensorTemp = sampleTempTransfSensorTemp(targetTemp);
		}
		// The heater command goes out before the cooling checks, which is why a refused low target
		// is followed by stopTemp to undo it.
		if (!controlTemp(true, (short) (sensorTemp * 10))) {
			return false;
		}

		// Targets below the intermediate value need the cooler. If the accessory is not connected,
		// or the cooler cannot be started at PWM 60, control is stopped and false returned.
		if (targetTemp < getDefaultParams().getIntermediateTempValue()) {// 低温
			if (!isCoolingConnective) {
				NMRLog.error("Please connect the cooling accessory");
				stopTemp();
				return false;
			}
			if (!isCooling) {
				if (!startCooling(60)) {
					stopTemp();
					return false;
				}
			}

		}
		// Stores both the sensor setpoint and the requested sample target; the plots and the
		// stability check compare readings against the sample target.
		setTargetSensorTemp(sensorTemp);
		setTargetTemp(targetTemp);
		isVarTemp = true;
		defaultParams.setVarTemp(true);

		// Rearms the one-time "reached" message and starts filling the window. The window is not
		// emptied here; clearRecentTempList does that.
		promptAchieveTarget = false;
		isWaitingTempStable = true;

		return true;
	}

	/**
	 * Sends a setpoint straight to controlTemp, with no calibration, no cooling checks and no
	 * stability wait; startHeating passes tenths of a degree through the same call. Only the
	 * var-temp flags are updated.
	 */
	public boolean startTemp(short targetTemp) {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if (currstatus == 0) {
			log.error("Temperature should be started in connected status.");
			NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
			return false;
		}

		log.info("startTemp");

		NMRLog.info(Messages.TempManager_Start_control_temp);
		AuditsysLog.audit("Start to control temperature, target temperature: " + targetTemp + "℃");
		if (!controlTemp(true, targetTemp)) {
			log.error("failed to start temperature");
			return false;
		}

		isVarTemp = true;
		defaultParams.setVarTemp(true);

		return true;
	}

	/**
	 * Any PWM value the console accepts, including 0, marks cooling as on; coolPower itself is
	 * updated inside controlCoolerPWM.
	 */
	public boolean startCooling(int coolerPWM) {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if (currstatus == 0) {
			log.error("Temperature should be started in connected status.");
			NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
			return false;
		}
		log.info("startCooling");
		if (!controlCoolerPWM(coolerPWM)) {
			log.error("failed to start controlCoolerPWM");
			return false;
		}
		isCooling = true;
		defaultParams.setCooling(true);
		return true;
	}

	public boolean isVarTemp() {
		return isVarTemp;
	}

	/**
	 * Stops the cooler before the heater. If the cooler stop fails, the heater stays on and both
	 * flags keep their values.
	 */
	public boolean stopTemp() {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if (currstatus == 0) {
			log.error("Temperature should be started in connected status.");
			NMRLog.error(Messages.TempStatus_Error_Unconnected_Status);
			return false;
		}

		NMRLog.info(Messages.TempDialog_Stop_temp);
		AuditsysLog.audit("Stop temperature controling");
		if (isCooling) {
			if (!stopCooling()) {
				log.error("Due to fail to stop cooling,stop heating failed");
				return false;
			}
		}

		// The heater is switched off by sending control off together with the value 25.
		if (!controlTemp(false, (short) 25)) {
			log.error("failed to stop heating");
			return false;
		}

		isVarTemp = false;
		defaultParams.setVarTemp(false);

		// Stops adding readings to the window; the entries already in it stay until
		// clearRecentTempList is called.
		isWaitingTempStable = false;

		return true;
	}

	/**
	 * Sends PWM 0 without checking the connection status. On success, both the local and the
	 * persisted cooling flags are cleared and coolPower becomes 0.
	 */
	public boolean stopCooling() {
		if (!controlCoolerPWM(0)) {
			log.error("failed to stop Cooling");
			return false;
		}
		isCooling = false;
		defaultParams.setCooling(false);
		return true;
	}

	/**
	 * Pattern shared by every console command here: look up the reference, get the service, call
	 * it, and ungetService on both the success and the failure branch of the call. The isVarTemp
	 * parameter shadows the field and only selects on or off in the command.
	 */
	private boolean controlTemp(boolean isVarTemp, short targetTemp) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlTemp(isVarTemp, targetTemp)) {
			log.error("failed to controlTemp");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Only a PWM the console accepts updates coolPower, so the field always holds the last
	 * accepted value.
	 */
	private boolean controlCoolerPWM(int coolerPWM) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlCoolerPWM(coolerPWM)) {
			log.error("failed to control coolerPWM");
			context.ungetService(ref);
			return false;
		}
		coolPower = coolerPWM;
		context.ungetService(ref);
		return true;
	}

	/**
	 * Requires status 1 (the log calls it idle), stricter than the temperature commands, which
	 * reject only 0. The flow is sent in tenths truncated to int, so 8.0 becomes 80 and 8.05 also
	 * becomes 80. The requested value is persisted as the target only after the console accepts
	 * it.
	 */
	public boolean ControlSampleGasFlow(double VTGas) {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if (currstatus != 1) {
			log.error("spin should be started in idle status.");
			NMRLog.error("spin should be started in idle status.");
			return false;
		}
		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlSampleGasFlow((int) (VTGas * 10))) {
			log.error("failed to controlRFShimSampleGasFlow");
			context.ungetService(ref);
			return false;
		}

		defaultParams.setTargetVTgas(VTGas);

		context.ungetService(ref);
		return true;
	}

	/**
	 * Dispatches console messages by code. Most branches capture data and minor in a runnable
	 * posted with asyncExec, so their state changes happen later on the SWT display thread in
	 * posting order; code 262 is handled directly on the calling thread. Codes 8 and 35 have
	 * separate if checks, and 25 begins the else-if chain for the rest.
	 */
	public void handleHttpData(final int info, final Object data, final Object minor) {
		if (info == 8) {// 样品管温度
			log.debug("handle temperature data " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle temperature data");
						return;
					}
					// data is in tenths: a raw 253 gives 25.3 for SpectrometerStatus, while
					// TempStatus gets its value from TempUtil.getTempValue instead.
					TempStatus.getInstance().updateStatus(TempUtil.getTempValue(data));
					double currTemp = Double.parseDouble(String.valueOf(data)) / 10.0;
					SpectrometerStatus.getInstance().setCurrTemp(currTemp);

				}
			});

		}

		if (info == 35) {// 测温瓶的温度
			log.debug("handle high temperature data " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error(" failed tp handle high temperature data");
						return;
					}

					// The sensor reading is stored unconverted; only the sample value derived from
					// it feeds TempStatus, the window and the sample series.
					double currSensorTemp = TempUtil.getHighTempValue(data);

					double currTemp = currSensorTemp;

					SpectrometerStatus.getInstance().setCurrSensorTemp(currSensorTemp);

					// With slope 1.1 and offset -2, a sensor reading of 38.18 gives 38.18 * 1.1 -
					// 2 ≈ 40.0, before TempUtil.getHighTempValue.
					if (isCorrections) {
						// 计算补偿后的样品温度
						currTemp = sensorTempTransfSampleTemp(currSensorTemp);
					}

					// Appends and drops the oldest entry once the window holds more than
					// waitDequeueStableSize, removing one entry per reading.
					if (isWaitingTempStable) {
						synchronized (lock) {
							listRecentTemps.add(currTemp);
							if (listRecentTemps.size() > waitDequeueStableSize) {
								listRecentTemps.remove(0);
							}
						}
					}

					// Checked on every reading until the target is first reached; nothing passes
					// until the window is full.
					if (!promptAchieveTarget) {
						// 温度达到状态
						double targetTemp = getTargetTemp();
						if (isTempStableAt(targetTemp)) {
							NMRLog.info("Reach the target temperature of " + targetTemp + "°C");
							promptAchieveTarget = true;
						}
					}

					// 更新TempStatus状态(当前温度显示实际就是样品管温度)
					TempStatus.getInstance().updateStatus(currTemp);
					SpectrometerStatus.getInstance().setCurrTemp(currTemp);

					// 保存当前温度（即更新画图数据集）,画图
					if (VTCounts++ >= 8 * defaultParams.getTimeInterval() / 5) {
						saveNewTempData(TempViewConst.SENSOR_TEMPERTURE, currSensorTemp);

						saveNewTempData(TempViewConst.SAMPLE_TEMPERTURE, currTemp);
						updateDrawing();

						VTCounts = 0;

						// A target point is added only while control is on, so the target series
						// has no points for periods when it is off.
						if (isVarTemp) {// 目标值信息
							saveNewTempData(TempViewConst.TARGET_TEMPERTURE, getTargetTemp());
						}
					}

					// Tells recordTemp2File that a fresh reading has arrived since its last write.
					setReal_TempData(true);

				}
			});

		}

		if (info == 25) {// 仪器舱温度
			log.debug("handle high actuator temperature data " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error(" failed tp handle high temperature data");
						return;
					}

					// data is in ten-thousandths: a raw 253000 gives 25.3.
					double currActuatorTemp = Double.parseDouble(String.valueOf(data)) / 10000.0;

					SpectrometerStatus.getInstance().setCurrActuatorTemp(currActuatorTemp);
				}
			});
		} else if (info == 104) {
			log.debug("handle temp module error status " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null || minor == null) {
						log.error("failed to handle temp data");
						return;
					}

					try {
						boolean updateUI = false;
						// data carries the warning id and minor whether it is now active. Id 0
						// clears every console warning but puts the gas-flow warning 99 back if
						// that is still active.
						int warnId = Integer.parseInt(String.valueOf(data));
						boolean isWarning = Boolean.parseBoolean(String.valueOf(minor));

						// 消息告警
						if (warnId == 0) {
							warnMaps.clear();
							if (vTGasIsWarning) {
								warningMessage = Messages.TempWarning_VTGasError;
								warnMaps.put(99, warningMessage);
							}
							updateUI = true;
						} else {
							// An id missing from WARNINGMAP gets a generic text with the id
							// appended.
							warningMessage = TempParamConst.WARNINGMAP.get(warnId);
							if (warningMessage == null) {
								warningMessage = Messages.TempWarning_Unknow_WarningID + warnId;
							}

							String message = warnMaps.get(warnId);

							// Only transitions change the map. A newly active warning is logged
							// once and added, an active one that turns inactive is removed, and a
							// repeat of the current state leaves the UI alone.
							if (message == null) {
								if (isWarning) {
									NMRLog.warn(Messages.TempWarning + warningMessage);
									warnMaps.put(warnId, warningMessage);
									updateUI = true;
								}
							} else {
								if (!isWarning) {
									warnMaps.remove(Integer.valueOf(warnId));
									updateUI = true;
								}
							}

						}

						if (updateUI) {
							// 更新warnMaps
							TempStatus.getInstance().updateWarningStatus(warnMaps);
							updateShowWarningMessage(warnMaps);
						}

					} catch (Exception e) {
						// A non-numeric id ends here and is only logged.
						log.error("failed to parase temp warning information");
					}
				}
			});

		} else if (info == 103) {
			log.debug("handle show cooler connection status " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					int status = (Integer) data;
					// Any status other than 1 counts as not connected.
					if (status == 1) {
						setCoolingConnective(true);
					} else {
						setCoolingConnective(false);
					}
				}
			});
		} else if (info == 102) {
			log.debug("handle show cooler N2 Level " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					int n2Level = (Integer) data;
					int percentage = 0;
					// Level codes map to display percentages: 1 to 0, 2 to 30, 3 to 60, and any
					// other code to 100.
					if (n2Level == 1) {
						percentage = 0;// 0用于作界面百分比显示
					} else if (n2Level == 2) {
						percentage = 30;
					} else if (n2Level == 3) {
						percentage = 60;
					} else {
						percentage = 100;
					}
					setN2Level(percentage);
				}
			});
		} else if (info == 117) {
			log.debug("handle show vtgas" + info);
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					// Flow arrives in tenths: a raw 80 gives 8.0.
					double VTGas = Double.parseDouble(String.valueOf(data)) / 10.0;
					setCurrentVTGas(VTGas);
					// 消息告警
					if (Math.abs(VTGas - getTargetVTGas()) > 2) {
						vTGasErrorCount++;
						vTGasOKCount = 0;
					} else {
						vTGasErrorCount = 0;
						vTGasOKCount++;
					}

					// The OK streak clears the flag first, so the removal block below runs in the
					// same call.
					if (vTGasOKCount >= 3) {
						vTGasIsWarning = false;
					}

					// The warning is raised once per episode; further error readings while it is
					// active change nothing but the counter.
					if (!vTGasIsWarning && vTGasErrorCount >= 3) {
						NMRLog.error(Messages.TempWarning_VTGasError);
						warningMessage = Messages.TempWarning_VTGasError;
						warnMaps.put(99, warningMessage);
						TempStatus.getInstance().updateWarningStatus(warnMaps);
						updateShowWarningMessage(warnMaps);
						vTGasIsWarning = true;
					}

					// Removes the gas-flow entry once the flag is off; this also catches an entry
					// that an id-0 clear put back while the flag was still set.
					if (!vTGasIsWarning && warnMaps.containsKey(99)) {
						warnMaps.remove(Integer.valueOf(99));
						TempStatus.getInstance().updateWarningStatus(warnMaps);
						updateShowWarningMessage(warnMaps);
					}

				}
			});
		} else if (info == 133) {
			log.debug("handle update target temp" + info);
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					// The target from the console is stored without scaling and marks control as
					// on, but the persisted var-temp flag in defaultParams is not set.
					double targetTemp = Double.parseDouble(String.valueOf(data));
					setTargetTemp(targetTemp);
					isVarTemp = true;
				}
			});
		} else if (info == 260) {
			log.debug("handle update target temp" + info);
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if (data == null || minor == null) {
						log.error("failed to parase tempConfig data");
						return;
					}

					// Only STATUS_VARORCOOLING and TARGET_PWM change local state. Every id, including
					// unlisted ones, is still marked as received and forwarded to the params listener.
					int id = (Integer) data;
					int value = (Integer) minor;
					// 对参数进行更新，不仅包括console的，还包括指定界面的回调
					switch (id) {
					// Value 1 means control is on and any other value means off; defaultParams is
					// not updated here.
					case TempParamConst.STATUS_VARORCOOLING:
						if (value == 1) {// 控温状态
							isVarTemp = true;
						} else {
							isVarTemp = false;
						}
						break;
					case TempParamConst.TARGET_PWM:
						setCoolPower(value);
						break;

					default:
						break;
					}
					updateParamsStatus(id);
				}
			});
		} else if (info == 262) {
			// Runs on the calling thread. The comma-separated status must have exactly three
			// fields, and these are only logged.
			if (data == null) {
				log.error("failed to parse temp work status");
				return;
			}

			String[] split = String.valueOf(data).split(",");
			if (split.length != 3) {
				log.error("Temp work status data length isn't 3");
				return;
			}

			// 这里可以实时更新温度工作状态
			String tempStatus = split[0];
			String coolingStatus = split[1];
			String errorStatus = split[2];
			log.debug(tempStatus + "," + coolingStatus + "," + errorStatus);
		} else if (info == 261) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if (data == null || minor == null) {
						log.error("faild to parase spinconfig data");
						return;
					}
					int id = (Integer) data;
					// Only id 57 is handled. Its value is in tenths, so 80 sets a target flow of
					// 8.0, and the id is then marked as received.
					if (id == 57) {// vtgas
						int value = (Integer) minor;
						setTargetVTGas(value / 10.0);
						updateParamsStatus(id);
					}

				}
			});
		}

	}

	/**
	 * Appends a timestamped reading to the chosen series. A gap of more than
	 * getDataInterruptionTime seconds since the last point starts a new segment, so plots do not
	 * join across it. Then, if the oldest point is at least getDurationTime seconds old, that one
	 * point is removed, and the first segment is dropped once empty. With a 60 s duration and
	 * points every 2 s, each new point past 60 s removes one old point.
	 */
	public void saveNewTempData(int tempType, double temp) {
		Date date = new Date();

		List<Map<Date, Double>> tempList = getTempRecordList(tempType);
		// 如果没有记录
		if (tempList.size() == 0) {
			Map<Date, Double> newTempMap = new LinkedHashMap<Date, Double>();
			newTempMap.put(date, temp);
			tempList.add(newTempMap);
			return;
		}

		Map<Date, Double> tempMap = tempList.get(tempList.size() - 1);
		Date lastDate = null;
		// The newest time is the last key of the insertion-ordered segment, found by walking all
		// of it.
		for (Map.Entry<Date, Double> entry : tempMap.entrySet()) {
			lastDate = entry.getKey();
		}

		// An empty last segment simply takes the point.
		if (lastDate == null) {
			tempMap.put(date, temp);
		} else {
			long lastTime = lastDate.getTime();
			long thisTime = date.getTime();
			// 如果距离上次数据保存超过x分钟，重新开始保存
			if (thisTime - lastTime > getDataInterruptionTime() * 1000) {
				Map<Date, Double> newTempMap = new LinkedHashMap<Date, Double>();
				newTempMap.put(date, temp);
				tempList.add(newTempMap);
			} else {
				tempMap.put(date, temp);
			}

		}

		// Trimming looks only at the oldest segment and removes at most one point per call.
		Map<Date, Double> tempMap1 = tempList.get(0);
		Date firstDate = null;
		for (Map.Entry<Date, Double> entry : tempMap1.entrySet()) {
			firstDate = entry.getKey();
			if (firstDate != null) {
				break;
			}
		}
		// 删除开始时间保持在x分钟
		long firstTime = firstDate.getTime();
		long endTime = date.getTime();
		if (endTime - firstTime >= getDurationTime() * 1000) {
			tempMap1.remove(firstDate);
		}

		if (tempMap1.size() == 0) {
			tempList.remove(0);
		}

	}

	/**
	 * SAMPLE_TEMPERTURE is the sample series and SENSOR_TEMPERTURE the sensor series. Any other type,
	 * including TARGET_TEMPERTURE, goes to the target list.
	 */
	public List<Map<Date, Double>> getTempRecordList(int tempType) {

		if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
			return sampleTempMapList;
		} else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
			return sensorTempMapList;
		} else {
			return targetTempMapList;
		}

	}

	/**
	 * Appends one CSV line, time,target,sample,sensor, creating the file if needed. With no fresh
	 * reading since the previous line, every value column is null. Otherwise a column is null when
	 * its record flag is off, and the target column is also null when neither control nor cooling
	 * is on. Values come from the status singletons at call time, not from the plot series.
	 */
	public void recordTemp2File(File tempFile) {
		// 实际控温样品管温度
		String temp = SpectrometerStatus.getInstance().getCurrTemp();
		double sampleTemp = 0.0;
		// An empty or "-.-" current temperature is written as 0.0.
		if (!temp.isEmpty() && !"-.-".equals(temp)) {
			sampleTemp = Double.parseDouble(temp);
		}

		// 测温瓶的温度
		double sensorTemp = SpectrometerStatus.getInstance().getCurrSensorTemp();

		// 上位机设置的目标温度
		double targetTemp = getTargetTemp();

		if (tempFile == null) {
			log.error("failed to record tempData,tempFile=null");
			return;
		}

		FileWriter fileWriter = null;
		try {
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
			// true opens the file for appending, so each call adds one line and keeps the earlier
			// ones.
			fileWriter = new FileWriter(tempFile, true);
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String dateTime = dateFormater.format(date);

			String data = null;

			if (!isReal_TempData()) {
				data = dateTime + "," + "null" + "," + "null" + "," + "null";
			} else {

				// The target is written only when recorded and while heating or cooling is on.
				if (isRecordTarget() && (isVarTemp() || isCooling())) {
					data = dateTime + "," + String.valueOf(targetTemp);
				} else {
					data = dateTime + "," + "null";
				}

				if (isRecordSample) {
					data += "," + String.valueOf(sampleTemp);
				} else {
					data += "," + "null";
				}

				if (isRecordSensor()) {
					data += "," + String.valueOf(sensorTemp);
				} else {
					data += "," + "null";
				}

			}

			data += "\n";

			fileWriter.write(data);
			fileWriter.flush();
			// Cleared after the write, so the next line shows nulls unless a new reading arrives
			// first.
			setReal_TempData(false);

		} catch (IOException e) {
			log.error("write temprature record fail:" + e.getMessage());
			System.out.println("write temprature record fail");
		} catch (Exception e) {
			log.error("write temprature record fail:" + e.getMessage());
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inverse of sensorTempTransfSampleTemp: sensor = (sample - offset) / slope. With slope 1.0
	 * and offset 0.0, both methods return the input passed through TempUtil.getHighTempValue; a
	 * slope of 0 yields an infinite or NaN value.
	 */
	public double sampleTempTransfSensorTemp(double temp) {
		double sensorTemp = (temp - offset) / slope;
		return TempUtil.getHighTempValue(sensorTemp);
	}

	public double sensorTempTransfSampleTemp(double temp) {
		double sampleTemp = temp * slope + offset;
		return TempUtil.getHighTempValue(sampleTemp);
	}

	/**
	 * read tempCalibration.ini under probeFile
	 * 
	 * @return true if reade, or false
	 */
	public boolean readCalibrationConfig() {
		String fileName = "tempCalibration.ini";
		try {
			String console = CompManager.getInstance().getConsoleVersion();
			String probe = CompManager.getInstance().getHardwareModel("probe");

			// The ini sits under the path for the console version and probe model, so each probe
			// keeps its own calibration selection.
			File calibrationFile = new File(SystemPathManager.getProbePath(console, probe), fileName);
			// A missing ini resets every calibration value to the identity and clears the curve. A
			// null read or an exception only returns false and keeps the previous state.
			if (!calibrationFile.exists()) {
				log.error("tempCalibration.ini file does not exist");
				isCorrections = false;
				calibraterFileName = "default";
				slope = 1.0;
				offset = 0.0;
				errorValue = 1.0;
				calibrateParamsMap.clear();
				return false;
			}

			IniConfigIO infoConfig = new IniConfigIO();
			Map<String, String> iniValues = infoConfig.readIniConfig(calibrationFile.getAbsolutePath());

			if (iniValues == null) {
				return false;
			}

			// An absent key leaves the current value. Any text other than "true", ignoring case,
			// turns corrections off.
			if (iniValues.containsKey("Calibration")) {
				isCorrections = Boolean.parseBoolean(iniValues.get("Calibration"));
			}

			if (iniValues.containsKey("CalibrationFile")) {
				calibraterFileName = String.valueOf(iniValues.get("CalibrationFile"));
			}

			return true;
		} catch (Exception e) {
			log.error("failed to read config file " + fileName);
		}
		return false;
	}

	/**
	 * Writes Calibration and CalibrationFile into section Main of the probe's tempCalibration.ini,
	 * which are the two keys readCalibrationConfig reads back.
	 */
	public void saveCalibrationConfig() {
		String console = CompManager.getInstance().getConsoleVersion();
		String probe = CompManager.getInstance().getHardwareModel("probe");

		File probeFile = SystemPathManager.getProbePath(console, probe);

		if (probeFile == null) {
			log.error("Probe file does not exist");
			return;
		}

		String filename = "tempCalibration.ini";
		File calibrationFile = new File(probeFile, filename);

		IniConfigIO infoConfig = new IniConfigIO();

		LinkedHashMap<String, NMRProperties> specInfo = new LinkedHashMap<String, NMRProperties>();

		NMRProperties property = new NMRProperties();
		property.put("Calibration", String.valueOf(isCorrections));
		property.put("CalibrationFile", calibraterFileName);

		specInfo.put("Main", property);

		infoConfig.write(calibrationFile.getAbsolutePath(), specInfo);

	}

	/**
	 * Writes the current calibration as XML. The root carries Temp high or low; a value element
	 * holds Slope, Offset, VTGas (the current target flow) and ErrorValue; a curve holds one point
	 * per calibration entry. loadCalibrationParams reads this same layout. Exceptions are only
	 * printed, so the caller cannot tell whether the file was written.
	 */
	public void saveParamstoFile(String filepath) {
		File file = new File(filepath);

		// 创建文件
		FileWriter fileWriter = null;
		try {
			file.createNewFile();

			// 1.创建document对象
			Document doc = new Document();

			// 2.创建根元素(temp setting),并加入到document对象
			Element rootElement = new Element("tempCalibrationParams");
			String temp = "high";
			// Any sample other than the exact high-temperature label is saved as low.
			if (!"(CH2OH)2(High temp.)".equals(correctSample)) {
				temp = "low";
			}
			rootElement.setAttribute("Temp", temp);
			doc.setRootElement(rootElement);

			// 3.参数设置
			Element valueEle = new Element("value");
			rootElement.addContent(valueEle);

			Element slopEle = new Element("param");
			valueEle.addContent(slopEle);
			slopEle.setAttribute("name", "Slope");
			slopEle.setAttribute("value", "" + slope);

			Element OffsetEle = new Element("param");
			valueEle.addContent(OffsetEle);
			OffsetEle.setAttribute("name", "Offset");
			OffsetEle.setAttribute("value", "" + offset);

			Element vtGasEle = new Element("param");
			valueEle.addContent(vtGasEle);
			vtGasEle.setAttribute("name", "VTGas");
			vtGasEle.setAttribute("value", "" + getTargetVTGas());

			Element errorValueEle = new Element("param");
			valueEle.addContent(errorValueEle);
			errorValueEle.setAttribute("name", "ErrorValue");
			errorValueEle.setAttribute("value", "" + getErrorValue());

			// 4.创建曲线curve
			Element curveEle = new Element("curve");
			rootElement.addContent(curveEle);

			// Each entry's list must hold the real temperature at index 0 and the chemical shift
			// at index 1, which is how loadCalibrationParams builds it.
			for (Map.Entry<Double, List<Double>> entry : calibrateParamsMap.entrySet()) {
				// 创建point
				Element point = new Element("point");
				// 设定温度
				Element param1 = new Element("param");
				param1.setAttribute("name", "TempSet");
				param1.setAttribute("value", "" + String.valueOf(entry.getKey()));

				// 实际温度
				Element param2 = new Element("param");
				param2.setAttribute("name", "RealTemp");
				param2.setAttribute("value", "" + String.valueOf(entry.getValue().get(0)));

				// 化学位移
				Element param3 = new Element("param");
				param3.setAttribute("name", "ChemicalShift");
				param3.setAttribute("value", "" + String.valueOf(entry.getValue().get(1)));

				point.addContent(param1);
				point.addContent(param2);
				point.addContent(param3);
				curveEle.addContent(point);
			}

			// 写入文档
			XMLOutputter out = new XMLOutputter();
			// false truncates any existing content rather than appending.
			fileWriter = new FileWriter(file, false);
			Format fm = Format.getPrettyFormat();
			fm.setEncoding("utf-8");
			out.setFormat(fm);
			out.output(doc, fileWriter);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the curve first, so a missing or unreadable file leaves it empty. Slope, offset and
	 * the other values keep their earlier values or whatever was parsed before a failure. On
	 * success the file's name becomes calibraterFileName; any exception, including a missing value
	 * or curve element, ends in one error log.
	 */
	public void loadCalibrationParams(String filepath) {

		calibrateParamsMap.clear();

		File paramFile = new File(filepath);

		if (!paramFile.exists()) {
			log.error("Calibrate file does not exist:" + filepath);
			return;
		}

		try {
			SAXBuilder builder = new SAXBuilder();
			// keep external entities and DTDs out of the parse
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// 导入指定的xml文档
			Document doc = builder.build(paramFile);

			// 获取根元素
			Element rootEle = doc.getRootElement();

			// 获取适用restype-->temp
			String temp = rootEle.getAttributeValue("Temp");
			// Any value but "high", including a missing attribute, selects the low-temperature
			// sample.
			if ("high".equals(temp)) {
				correctSample = "(CH2OH)2(High temp.)";
			} else {
				correctSample = "CH3OH(Low temp.)";
			}

			// 读取参数
			Element valueEle = rootEle.getChild("value");
			List<Element> paramList = valueEle.getChildren("param");
			for (Element paramEle : paramList) {
				String param = paramEle.getAttributeValue("name");
				String value = paramEle.getAttributeValue("value");
				// A param without a value attribute throws here and aborts the rest of the load.
				if ("Slope".equals(param) && !value.isEmpty()) {
					slope = Double.parseDouble(value);
				}
				if ("Offset".equals(param) && !value.isEmpty()) {
					offset = Double.parseDouble(value);
				}

				if ("ErrorValue".equals(param) && !value.isEmpty()) {
					errorValue = Double.parseDouble(value);
				}

				if ("VTGas".equals(param) && !value.isEmpty()) {
					calibrationVTGas = Double.parseDouble(value);
					double currentVTgas = getTargetVTGas();
					// With corrections on and a flow that differs from the current target, the
					// user is told which flow to set, but the target itself is not changed. This
					// opens an SWT dialog, which needs the display thread.
					if (isCorrections() && calibrationVTGas != currentVTgas) {
						MessageDialog.openInformation(null, "Information",
								"According to the calibration file, you need to set the VTGas to " + calibrationVTGas + "L/min to achieve the best correction");
					}
				}

			}

			// 读取曲线
			Element curveEle = rootEle.getChild("curve");
			List<Element> pointList = curveEle.getChildren("point");
			for (Element params : pointList) {
				List<Element> list = params.getChildren("param");
				// A param missing from a point defaults to 0. A repeated TempSet replaces the
				// earlier point's data but keeps its original position in the map.
				double tempSet = 0;
				double realTemp = 0;
				double chemicalShift = 0;
				for (Element param : list) {
					String name = param.getAttributeValue("name");
					if ("TempSet".equals(name)) {
						String value = param.getAttributeValue("value");
						tempSet = Double.parseDouble(value);
					}
					if ("RealTemp".equals(name)) {
						String value = param.getAttributeValue("value");
						realTemp = Double.parseDouble(value);
					}
					if ("ChemicalShift".equals(name)) {
						String value = param.getAttributeValue("value");
						chemicalShift = Double.parseDouble(value);
					}
				}

				List<Double> realData = new ArrayList<Double>();
				realData.add(realTemp);
				realData.add(chemicalShift);

				calibrateParamsMap.put(tempSet, realData);
			}

			// Only a fully parsed file is recorded as the active calibration file.
			calibraterFileName = paramFile.getName();

		} catch (Exception e) {
			NMRLog.error("Failed to load slope/offset params.");
		}

	}

	public boolean isRecordSample() {
		return isRecordSample;
	}

	public void setRecordSample(boolean isRecordSample) {
		this.isRecordSample = isRecordSample;
	}

	public boolean isRecordTarget() {
		return isRecordTarget;
	}

	public void setRecordTarget(boolean isRecordTarget) {
		this.isRecordTarget = isRecordTarget;
	}

	public boolean isRecordSensor() {
		return isRecordSensor;
	}

	public void setRecordSensor(boolean isRecordSensor) {
		this.isRecordSensor = isRecordSensor;
	}

	/**
	 * Stored in defaultParams; saveNewTempData treats it as seconds when trimming old points.
	 */
	public int getDurationTime() {
		return defaultParams.getDurationTime();
	}

	public void setDurationTime(int durationTime) {
		defaultParams.setDurationTime(durationTime);
	}

	/**
	 * Also sets how many code-35 readings pass between stored plot points.
	 */
	public int getTimeInterval() {
		return defaultParams.getTimeInterval();
	}

	public void setTimeInterval(int timeInterval) {
		defaultParams.setTimeInterval(timeInterval);
	}

	/**
	 * Tolerance that isTempStableAt applies to each window entry.
	 */
	public double getTempError() {
		return defaultParams.getTempError();
	}

	public void setTempError(double tempError) {
		defaultParams.setTempError(tempError);
	}

	public double getTempStabTime() {
		return defaultParams.getTempStabTime();
	}

	public void setTempStabTime(double TempStabTime) {
		defaultParams.setTempStabTime(TempStabTime);
	}

	public String[] getTimeIntervalRange() {
		return timeIntervalRange;
	}

	public void setTimeIntervalRange(String[] timeIntervalRange) {
		this.timeIntervalRange = timeIntervalRange;
	}

	public String[] getDurationRange() {
		return durationRange;
	}

	public void setDurationRange(String[] durationRange) {
		this.durationRange = durationRange;
	}

	public int getRecordTimeInterval() {
		return recordTimeInterval;
	}

	public void setRecordTimeInterval(int recordTimeInterval) {
		this.recordTimeInterval = recordTimeInterval;
	}

	public int getCoolPower() {
		return coolPower;
	}

	public void setCoolPower(int coolPower) {
		this.coolPower = coolPower;
	}

	public int getN2Level() {
		return N2Level;
	}

	public void setN2Level(int n2Level) {
		N2Level = n2Level;
	}

	public boolean isCorrections() {
		return isCorrections;
	}

	public void setCorrections(boolean isCorrections) {
		this.isCorrections = isCorrections;
	}

	public double getTargetTemp() {
		return defaultParams.getTargetTemp();
	}

	public void setTargetTemp(double targetTemp) {
		defaultParams.setTargetTemp(targetTemp);
	}

	public boolean isCoolingConnective() {
		return isCoolingConnective;
	}

	public void setCoolingConnective(boolean isCoolingConnective) {
		this.isCoolingConnective = isCoolingConnective;
	}

	public String[] getCorrectSampleItem() {
		return correctSampleItem;
	}

	public void setCorrectSampleItem(String[] correctSampleItem) {
		this.correctSampleItem = correctSampleItem;
	}

	public String getCorrectSample() {
		return correctSample;
	}

	public void setCorrectSample(String correctSample) {
		this.correctSample = correctSample;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	/**
	 * Maximum and minimum map to the temperature unit limits held in defaultParams.
	 */
	public double getMaxTemp() {
		return defaultParams.getTempUnitMax();
	}

	public void setMaxTemp(double maxTemp) {
		defaultParams.setTempUnitMax(maxTemp);
	}

	public double getMinTemp() {
		return defaultParams.getTempUnitMin();
	}

	public void setMinTemp(double minTemp) {
		defaultParams.setTempUnitMin(minTemp);
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public double getTargetSensorTemp() {
		return defaultParams.getTargetSensorTemp();
	}

	public void setTargetSensorTemp(double targetSensorTemp) {
		defaultParams.setTargetSensorTemp(targetSensorTemp);
	}

	public boolean isCooling() {
		return isCooling;
	}

	public void setCooling(boolean isCooling) {
		this.isCooling = isCooling;
	}

	public double getCurrentVTGas() {
		return currentVTGas;
	}

	public void setCurrentVTGas(double currentVTGas) {
		this.currentVTGas = currentVTGas;
	}

	public double getTargetVTGas() {
		return defaultParams.getTargetVTgas();
	}

	public void setTargetVTGas(double targetVTGas) {
		defaultParams.setTargetVTgas(targetVTGas);
	}

	public boolean isShowTargetLine() {
		return defaultParams.isShowTargetLine();
	}

	public void setShowTargetLine(boolean showTargetLine) {
		defaultParams.setShowTargetLine(showTargetLine);
	}

	public boolean isShowSampleLine() {
		return defaultParams.isShowSampleLine();
	}

	public void setShowSampleLine(boolean showSampleLine) {
		defaultParams.setShowSampleLine(showSampleLine);
	}

	public boolean isShowSensorLine() {
		return defaultParams.isShowSensorLine();
	}

	public void setShowSensorLine(boolean showSensorLine) {
		defaultParams.setShowSensorLine(showSensorLine);
	}

	public int getShowHistoryTempRange() {
		return defaultParams.getShowHistoryTempRange();
	}

	public void setShowHistoryTempRange(int showHistoryTempRange) {
		defaultParams.setShowHistoryTempRange(showHistoryTempRange);
	}

	public String getCalibraterFileName() {
		return calibraterFileName;
	}

	public void setCalibraterFileName(String calibraterFileName) {
		this.calibraterFileName = calibraterFileName;
	}

	public TempDefaultParams getDefaultParams() {
		return defaultParams;
	}

	public void setDefaultParams(TempDefaultParams defaultParams) {
		this.defaultParams = defaultParams;
	}

	public int getDataInterruptionTime() {
		return defaultParams.getDataInterruptionTime();
	}

	public void setDataInterruptionTime(int dataInterruptionTime) {
		defaultParams.setDataInterruptionTime(dataInterruptionTime);
	}

	/**
	 * Compares the last reported flow with the calibration flow exactly, as doubles; it returns
	 * true before any report because currentVTGas starts at -1.
	 */
	public boolean needChangeVtgas() {
		if (currentVTGas != calibrationVTGas) {
			return true;
		}

		return false;
	}

	/**
	 * These return the live lists that handleHttpData writes to, not copies.
	 */
	public List<Map<Date, Double>> getSampleTempMapList() {
		return sampleTempMapList;
	}

	public List<Map<Date, Double>> getSensorTempMapList() {
		return sensorTempMapList;
	}

	public List<Map<Date, Double>> getTargetTempMapList() {
		return targetTempMapList;
	}

	public boolean isReal_TempData() {
		return real_TempData;
	}

	public void setReal_TempData(boolean real_TempData) {
		this.real_TempData = real_TempData;
	}

	public Map<Double, List<Double>> getCalibrateParamsMap() {
		return calibrateParamsMap;
	}

	public double getErrorValue() {
		return errorValue;
	}

	public void setErrorValue(double errorValue) {
		this.errorValue = errorValue;
	}

	public double getCalibrationVTGas() {
		return calibrationVTGas;
	}

	/**
	 * Sends slope, offset, calibration file name and the create flag to the console.
	 */
	public boolean updateCalibrationInfor(boolean isCreateNewFile) {
		StringBuilder sb = new StringBuilder();
		// The payload is comma-joined; for example slope 1.1, offset -2.0, file cal.xml and create
		// true give "1.1,-2.0,cal.xml,true".
		sb.append(slope).append(",").append(offset).append(",").append(getCalibraterFileName()).append(",").append(isCreateNewFile);
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.updateTempCalibrationParams(sb.toString())) {
			log.error("failed to updateTempCalibrationParams");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Tells the console whether calibration applies to temperature control, using the same
	 * lookup-and-release steps as controlTemp.
	 */
	public boolean inforIfCalibrationForTempControl(boolean isCalibration) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.inforIfCalibrationForTempControl(isCalibration)) {
			log.error("failed to updateTempCalibrationParams");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * True only when the window is full and every entry lies within getTempError of the target,
	 * bounds included; error 0.1 and target 40.0 accept 39.9 through 40.1. If the window size is
	 * lowered, the extra older entries stay in the list and are still checked, since each new
	 * reading removes only one.
	 */
	public boolean isTempStableAt(double targetTemp) {
		synchronized (lock) {
			if (listRecentTemps.size() < waitDequeueStableSize) {
				log.debug("size of listRecentTemps (" + listRecentTemps.size() + ") is not enough " + waitDequeueStableSize);
				return false;
			}

			for (int i = 0; i < listRecentTemps.size(); i++) {
				if (Math.abs(listRecentTemps.get(i) - targetTemp) > getTempError()) {
					return false;
				}
			}

			return true;
		}

	}

	public boolean isWaitingTempStable() {
		return isWaitingTempStable;
	}

	public int getWaitDequeueStableSize() {
		return waitDequeueStableSize;
	}

	public void setWaitDequeueStableSize(int waitDequeueStableSize) {
		this.waitDequeueStableSize = waitDequeueStableSize;
	}

	public void setWaitingTempStable(boolean isWaitingTempStable) {
		this.isWaitingTempStable = isWaitingTempStable;
	}

	public Map<Integer, Boolean> getParamsStatusMap() {
		return paramsStatusMap;
	}

	/**
	 * Clears the map and re-adds every known id as false, so ids outside TEMPPARAMS that
	 * updateParamsStatus added are dropped.
	 */
	public void resetParamsStatus() {
		if (paramsStatusMap != null) {
			paramsStatusMap.clear();
			initParamsStatusMap();
		}
	}

	public void clearRecentTempList() {
		synchronized (lock) {
			listRecentTemps.clear();
		}
	}

	public String getWarningMessage() {
		return warningMessage;
	}

	/**
	 * Clears warnings locally only; TempStatus and the warning listener are not notified.
	 */
	public void clearRecentWarningMessage() {
		warningMessage = Messages.TempCtrlDialog_NOWarningMessage;
		if (warnMaps != null) {
			warnMaps.clear();
		}
	}

	/**
	 * Joins the active warnings one per line, in HashMap iteration order, which is not specified.
	 */
	public String getWarnMessages() {
		if (warnMaps.isEmpty()) {
			return Messages.TempCtrlDialog_NOWarningMessage;
		}

		StringBuilder sb = new StringBuilder();
		for (String message : warnMaps.values()) {
			sb.append(message).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Asks the console for warning information; no local state changes here.
	 */
	public boolean askWarningMessage() {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.askTempWarningInformation()) {
			log.error("failed to updateTempCalibrationParams");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Requests temperature config and then pneumatic config; if the first request fails, the
	 * second is not sent. isAskTempParams is set only when both succeed.
	 */
	public boolean askParamsStatus() {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.askTempConfigParams()) {
			log.error("failed to updateTempCalibrationParams");
			context.ungetService(ref);
			return false;
		}

		if (!expCtrlService.askPneumaticConfigParams()) {
			log.error("failed to updateTempCalibrationParams");
			context.ungetService(ref);
			return false;
		}

		isAskTempParams = true;
		context.ungetService(ref);
		return true;
	}

	/**
	 * Contacts the console at most once per instance: after one success, later calls return true
	 * without sending anything.
	 */
	public boolean askTempParams() {
		if (isAskTempParams) {
			log.debug("TempManager has ask temp params");
			return true;
		}

		if (!askParamsStatus()) {
			log.error("failed to ask temp params status");
			return false;
		}

		return true;
	}

	public boolean isAskTempParams() {
		return isAskTempParams;
	}

	/**
	 * Sends the PID auto-tune power limits unchanged. This method and tempCtrl also release the
	 * reference when the service is null.
	 */
	public boolean pidTune(int maxPidPwr, int maxOscPwr) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}

		if (!expCtrlService.sendPidTune(maxPidPwr, maxOscPwr)) {
			log.error("failed to sendPidTune");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;

	}

	/**
	 * Returns the console's answer after releasing the reference, with no log on failure.
	 */
	public boolean tempCtrl(TempControlExpInfoParam infoParam) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}

		boolean sendOk = expCtrlService.sendTempCtrlExp(infoParam);

		context.ungetService(ref);

		return sendOk;
	}

	public boolean savePLCPIDValue() {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.savePlcPidValue()) {
			log.error("failed to setPlcPidValue");
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	public boolean setAdjust3508PID() {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.setAdjust3508PID()) {
			log.error("failed to setAdjust3508PID");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Only reports whether the request for one channel was accepted; the PID values themselves are
	 * not returned here.
	 */
	public boolean get3508PID(int channelNo) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.get3508PID(channelNo)) {
			log.error("failed to get3508PID");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Gains are sent as hundredths truncated to int: 1.234 becomes 123 and 0.005 becomes 0.
	 */
	public boolean set3508PID(int channelNo, double valueP, double valueI, double valueD) {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.set3508PID(channelNo, (int) (valueP * 100), (int) (valueI * 100), (int) (valueD * 100))) {
			log.error("failed to set3508PID");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * Ends tuning by sending set3508Status(1) to the console.
	 */
	public boolean stop3508PIDTune() {
		if (context == null) {
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.set3508Status(1)) {
			log.error("failed to set3508Status");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

}
