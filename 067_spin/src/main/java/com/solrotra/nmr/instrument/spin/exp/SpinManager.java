/*
 * Holds one shared copy of the pneumatic spin state: target settings loaded from and saved to a
 * parameter file, live readings, active warnings and a window of recent spin rates. Command
 * methods look up the IExpCtrlInterf service through the bundle context given to setContext, send
 * one request, release the service, and record the new target only when the request succeeds.
 * Replies come back through handleHttpData once setSpinDataListener has registered this object,
 * and each reply is applied on the SWT display thread. Stability checks rely on the caller turning
 * on isWaitingSpinStable so that spin readings fill the window read by isSpinStableAt.
 */
package com.solrotra.nmr.instrument.spin.exp;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.instrument.spin.param.SpinParamConst;
import com.solrotra.nmr.instrument.spin.param.SpinParamUtil;
import com.solrotra.nmr.instrument.spin.status.SpinStatus;
import com.solrotra.nmr.instrument.spin.status.listener.ISpinControlWarningListener;
import com.solrotra.nmr.instrument.spin.status.listener.ISpinParamsStatusListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class SpinManager implements IHttpDataListener {
	private static Logger log = LoggerFactory.getLogger(SpinManager.class);
	/**
	 * Created lazily by getInstance; the private constructor means other code can only reach this
	 * one instance.
	 */
	private static SpinManager manager = null;
	/**
	 * Set true only after startSpin's request succeeds and false only after stopSpin's request
	 * succeeds.
	 */
	private boolean isSpin = false;
	private BundleContext context = null;
	/**
	 * These targets keep the defaults below when loadSpinParams finds no saved parameters; the
	 * three gas values are percentages, converted to device values only when sent.
	 */
	private double targetSpinRate = 0.0d;
	private double targetProbeFlush = 8.0d;
	private double targetVTgas = 10.0d;
	private int injectGas = 84;
	/**
	 * Not saved, loaded or changed by any reply; only its setter changes it.
	 */
	private int targetCounterFrequency = 60;
	private int ejectGas = 90;
	private int suspendedGas = 64;
	/**
	 * Measured values stay at -1, or "--" for position, until the first matching reply sets them.
	 */
	private double spinRate = -1;
	private String samplePosition = "--";
	private double RFShimGasFlow = -1;
	private double sampleGasFlow = -1;
	private double extGasPressure = -1;
	private double extGasHumidity = -1;
	/**
	 * Gates whether info 9 readings are added to listRecentSpins; nothing here turns it on except
	 * the setter.
	 */
	private boolean isWaitingSpinStable = false;
	private int spinStableTime = 200;
	/**
	 * Sliding window of the newest readings, at most waitDequeueStableSize long; every access here
	 * holds lock.
	 */
	private List<Double> listRecentSpins = new LinkedList<Double>();
	/**
	 * Largest allowed absolute gap between a window reading and the target in isSpinStableAt.
	 */
	private double spinThreshold = 0.2;
	private Object lock = new Object();
	private int waitDequeueStableSize = 100;
	private double extGasMinPressure = 0.34;
	private int extGasMaxHumidity = 50;
	/**
	 * Sent together through controlInjectSpeed and also updated from info 261 replies.
	 */
	private int injectClosedCounts = 80;
	private int bearingDecreaseSteps = 4000;
	/**
	 * Maps each active warning id to its text; key 99 is reserved for the flush gas warning raised
	 * from info 118 readings.
	 */
	private Map<Integer, String> warnMaps = new ConcurrentHashMap<Integer, String>();
	/**
	 * Holds only the most recently set warning text; getWarnMessages builds the full list from
	 * warnMaps.
	 */
	private String warningMessage = Messages.Spin_Dialog_NOWarningMessage;
	/**
	 * Consecutive out-of-range and in-range flush gas readings, used to raise or clear the flush
	 * gas warning after three in a row.
	 */
	private int flushGasErrorCount = 0;
	private int flushGasOKCount = 0;
	private boolean flushGasIsWarning = false;
	private ISpinControlWarningListener listener = null;
	private ISpinParamsStatusListener paramsListener = null;
	
	/**
	 * For each id in SpinParamConst.SPINPARAMS, whether an info 261 reply has arrived since the
	 * last reset.
	 */
	private Map<Integer, Boolean> paramsStatus = new ConcurrentHashMap<Integer, Boolean>();
	/**
	 * Set after a successful askPneumaticConfigParams so askSpinParams skips later requests; only
	 * setAskSpinParams turns it back off.
	 */
	private boolean isAskSpinParams = false;
	
	

	/**
	 * Loads saved targets first, then marks every known parameter as not yet received.
	 */
	private SpinManager() {
		loadSpinParams();
		initParamsStatus();	
	}

	/**
	 * Synchronized so two threads calling at once for the first time cannot create two instances.
	 */
	public static synchronized SpinManager getInstance() {
		if (manager == null) {
			manager = new SpinManager();
		}
		return manager;
	}

	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	public void setSpinControlWarningListener(ISpinControlWarningListener listener){
		this.listener=listener;
	}
	public void setSpinParamsStatusListener(ISpinParamsStatusListener listener){
		this.paramsListener=listener;
	}
	public void removeListener(){
		this.listener=null;
		this.paramsListener=null;
	}
    /**
     * Listener exceptions are logged and swallowed so they do not abort the UI runnable that
     * triggered the update.
     */
    private void updateShowWarningMessage(){
    	if(listener!=null){
    		try{
    		listener.showWarningMessage();
    		}catch(Exception e){
    			log.error(e.getMessage());
    		}
    	}
    }
    /**
     * The status is stored before the listener runs, so a throwing listener still leaves the
     * parameter marked as received.
     */
    private void updateParamsStatus(int paramId){
    	try{
    		paramsStatus.put(paramId, true);
    		if(paramsListener!=null){
    			paramsListener.updateParamsStatus(paramId);
    		}
    	}catch(Exception e){
    		log.error(e.getMessage());
    	}
    	
    }

	/**
	 * Needs setContext first; a missing context, reference or service only logs and returns. Each
	 * of the eight registrations is attempted even if an earlier one fails, and a failure is only
	 * logged.
	 */
	public void setSpinDataListener(IHttpDataListener httplistener) {
		if (context == null) {
			log.error("context == null");
			return;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}

		// register for spin rate, pneumatic warnings, gas flows, external gas, sample position and spin config data
		if (!expCtrlService.addHttpDataListener(9,
				this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				116, this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				117, this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				118, this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				115, this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				113, this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				114, this)) {
			log.error("failed to addHttpDataListener");
		}
		if (!expCtrlService.addHttpDataListener(
				261, this)) {
			log.error("failed to addHttpDataListener");
		}

		// Released once after all registrations, matching the single getService above.
		context.ungetService(ref);
	}

	/**
	 * Saves the targets, not the live readings: targetProbeFlush goes in as the RF shim flow and
	 * targetVTgas as the sample gas flow. Returns whatever SpinFileUtil.saveSpinParams reports.
	 */
	public boolean saveSpinParams() {
		SpinParams params = new SpinParams();
		params.setEjectGas(ejectGas);
		params.setInjectGas(injectGas);
		params.setRFShimGasFlow(targetProbeFlush);
		params.setSampleGasFlow(targetVTgas);
		params.setSuspendedGas(suspendedGas);
		params.setSpinRate(targetSpinRate);
		params.setMaxGasHumidity(extGasMaxHumidity);
		params.setMinGasPressure(extGasMinPressure);
		params.setInjectClosedCounts(injectClosedCounts);
		params.setBearingDecreaseSteps(bearingDecreaseSteps);
		return SpinFileUtil.saveSpinParams(params);
	}

	/**
	 * When the loader returns null the current values, at construction the field defaults, are
	 * kept unchanged.
	 */
	public void loadSpinParams() {
		SpinParams params = SpinFileUtil.loadSpinParams();
		if (params == null) {
			return;
		}
		this.targetSpinRate = params.getSpinRate();
		this.targetProbeFlush = params.getRFShimGasFlow();
		this.targetVTgas = params.getSampleGasFlow();
		this.injectGas = params.getInjectGas();
		this.ejectGas = params.getEjectGas();
		this.suspendedGas = params.getSuspendedGas();
		this.extGasMaxHumidity = params.getMaxGasHumidity();
		this.extGasMinPressure = params.getMinGasPressure();
		this.injectClosedCounts = params.getInjectClosedCounts();
		this.bearingDecreaseSteps = params.getBearingDecreaseSteps();
	}
    /**
     * Seeds every known id with false; ids outside SPINPARAMS can still be added later by
     * updateParamsStatus.
     */
    private void initParamsStatus() {
    	for(Integer paramID:SpinParamConst.SPINPARAMS){
	    	paramsStatus.put(paramID,false);
		}
	}
	/**
	 * Refuses unless the system status is 1. The audit and UI logs are written before the request,
	 * but the target and isSpin change only after it succeeds: startSpin(20) while idle sends
	 * controlSpinRate(true, 20), then stores 20.0 as the target.
	 */
	public boolean startSpin(short spinRate) {
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		// 1 = idle
		if (currstatus != 1) {
			log.error("spin should be started in idle status.");
			NMRLog.error("spin should be started in idle status.");
			return false;
		}
		
		log.info("startSpin");
		AuditsysLog.audit("Start to control spin rate, target rate : " + spinRate+ "Hz");
		UILogs.info("Start to control spin rate, target rate : " + spinRate+ "Hz");
		if (!controlSpinRate(true, spinRate)) {
			log.error("failed to start spin");
			return false;
		}
		this.setTargetSpinRate(spinRate);
		isSpin = true;
		return true;
	}

	public boolean isSpin() {
		return isSpin;
	}

	/**
	 * Has no idle check, so it can be called in any system status; on failure isSpin and the
	 * target keep their old values.
	 */
	public boolean stopSpin() {
		log.info("stop spin");
		AuditsysLog.audit("Stop controling spin rate.");
		UILogs.info("Stop controling spin rate.");
		
		if (!controlSpinRate(false, (short) 0)) {
			log.error("failed to stop spin ");
			return false;
		}
		isSpin = false;
		this.setTargetSpinRate(0);
		return true;
	}

	/**
	 * Shared path used by startSpin and stopSpin; it changes no fields itself, and its isSpin
	 * parameter shadows the field of the same name.
	 */
	public boolean controlSpinRate(boolean isSpin, short targetSpinRate) {

		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlSpinRate(isSpin, targetSpinRate)) {
			log.error("failed to controlSpin");
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	/**
	 * Requires status 1. The flow goes out in tenths, truncated: 8.0 is sent as 80 and 8.25 as 82,
	 * while the stored target keeps the unrounded 8.25.
	 */
	public boolean controlRFShimGasFlow(double RFShimGasFlow) {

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

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService
				.controlFlushCoolingGas((int) (RFShimGasFlow * 10))) {
			log.error("failed to controlRFShimSampleGasFlow");
			context.ungetService(ref);
			return false;
		}
		this.targetProbeFlush = RFShimGasFlow;
		context.ungetService(ref);
		return true;
	}

	/**
	 * Requires status 1. The percentage is converted by SpinParamUtil before sending, but the
	 * field keeps the percentage, the same unit info 261 replies convert back into.
	 */
	public boolean controlInjectGas(int injectGas) {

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

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService
				.controlInjectGas(SpinParamUtil.getActualValueByPercentage(injectGas))) {
			log.error("failed to controlInjectGas");
			context.ungetService(ref);
			return false;
		}
		this.injectGas = injectGas;
		context.ungetService(ref);
		return true;
	}

	/**
	 * Same pattern as controlInjectGas: idle only, percentage converted for sending, percentage
	 * stored on success.
	 */
	public boolean controlEjectGas(int ejectGas) {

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

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService
				.controlEjectGas(SpinParamUtil.getActualValueByPercentage(ejectGas))) {
			log.error("failed to controlEjectGas");
			context.ungetService(ref);
			return false;
		}
		this.ejectGas = ejectGas;
		context.ungetService(ref);
		return true;
	}

	/**
	 * Same pattern as controlInjectGas for the bearing gas, stored in suspendedGas.
	 */
	public boolean controlSuspendedGas(int suspendedGas) {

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

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlsuspendedGas(SpinParamUtil.getActualValueByPercentage(suspendedGas))) {
			log.error("failed to controlsuspendedGas");
			context.ungetService(ref);
			return false;
		}
		this.suspendedGas = suspendedGas;
		context.ungetService(ref);
		return true;
	}

	/**
	 * Only sends the request; the position arrives later as an info 115 reply and then shows in
	 * getSamplePosition.
	 */
	public boolean askSamplePositionInfo() {

		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.askSamplePosition()) {
			log.error("failed to controlsuspendedGas");
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	/**
	 * Unlike the gas setters this has no idle check, and the humidity value is sent unconverted.
	 */
	public boolean controlExtGasMaxHumidity(int maxhumidity) {

		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlExtGasMaxHumidity(maxhumidity)) {
			log.error("failed to controlExtGasMaxHumidity");
			context.ungetService(ref);
			return false;
		}
		this.extGasMaxHumidity = maxhumidity;
		context.ungetService(ref);
		return true;
	}

	/**
	 * No idle check; on success the caller's unconverted value is stored, not the truncated psi
	 * figure that was sent.
	 */
	public boolean controlExtGasMinPressure(double minPressure) {

		// Converts by the psi-per-MPa factor and truncates toward zero. For example, 0.34 gives
		// 49.31, which is sent as 49. MINIMUM_AIRPRESSURE converts the reply back, so the stored
		// value can drift slightly from what the caller passed.
		int psiValue = (int) (minPressure * 145.0377439);
		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlExtGasMinPressure(psiValue)) {
			log.error("failed to controlExtGasMinPressure");
			context.ungetService(ref);
			return false;
		}
		this.extGasMinPressure = minPressure;
		context.ungetService(ref);
		return true;
	}
	/**
	 * Both values travel in one request and are stored together only when the service accepts it.
	 */
	public boolean controlInjectSpeed(int counts,int steps){
		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.controlInjectSpeed(counts,steps)) {
			log.error("failed to controlExtGasMaxHumidity");
			context.ungetService(ref);
			return false;
		}
		this.injectClosedCounts=counts;
		this.bearingDecreaseSteps=steps;
		context.ungetService(ref);
		return true;
	}
	public double getTargetSpinRate() {
		return targetSpinRate;
	}

	public void setTargetSpinRate(double targetSpinRate) {
		this.targetSpinRate = targetSpinRate;
	}

	public double getTargetProbeFlush() {
		return targetProbeFlush;
	}

	public void setTargetProbeFlush(double targetProbeFlush) {
		this.targetProbeFlush = targetProbeFlush;
	}

	public double getTargetVTgas() {
		return targetVTgas;
	}

	public void setTargetVTgas(double targetVTgas) {
		this.targetVTgas = targetVTgas;
	}

	public int getInjectGas() {
		return injectGas;
	}

	public void setInjectGas(int injectGas) {
		this.injectGas = injectGas;
	}

	public int getEjectGas() {
		return ejectGas;
	}

	public void setEjectGas(int ejectGas) {
		this.ejectGas = ejectGas;
	}

	public int getSuspendedGas() {
		return suspendedGas;
	}

	public void setSuspendedGas(int suspendedGas) {
		this.suspendedGas = suspendedGas;
	}

	public double getSpinRate() {
		return spinRate;
	}

	public void setSpinRate(double spinRate) {
		this.spinRate = spinRate;
	}

	public String getSamplePosition() {
		return samplePosition;
	}

	public void setSamplePosition(String samplePosition) {
		this.samplePosition = samplePosition;
	}

	public double getRFShimGasFlow() {
		return RFShimGasFlow;
	}

	public void setRFShimGasFlow(double rFShimGasFlow) {
		RFShimGasFlow = rFShimGasFlow;
	}

	public double getSampleGasFlow() {
		return sampleGasFlow;
	}

	public void setSampleGasFlow(double sampleGasFlow) {
		this.sampleGasFlow = sampleGasFlow;
	}

	public double getExtGasPressure() {
		return extGasPressure;
	}

	public void setExtGasPressure(double extGasPressure) {
		this.extGasPressure = extGasPressure;
	}

	public double getExtGasHumidity() {
		return extGasHumidity;
	}

	public void setExtGasHumidity(double extGasHumidity) {
		this.extGasHumidity = extGasHumidity;
	}

	public int getTargetCounterFrequency() {
		return targetCounterFrequency;
	}

	public void setTargetCounterFrequency(int targetCounterFrequency) {
		this.targetCounterFrequency = targetCounterFrequency;
	}

	public boolean isWaitingSpinStable() {
		return isWaitingSpinStable;
	}

	/**
	 * Turning this on does not clear earlier readings; call clearRecentSpinList first so only
	 * fresh readings count.
	 */
	public void setWaitingSpinStable(boolean isWaitingSpinStable) {
		this.isWaitingSpinStable = isWaitingSpinStable;
	}

	public int getSpinStableTime() {
		return spinStableTime;
	}

	public void setSpinStableTime(int spinStableTime) {
		this.spinStableTime = spinStableTime;
	}

	/**
	 * Returns the live list itself, so reading it without holding lock can race with the UI-thread
	 * handler adding readings.
	 */
	public List<Double> getListRecentSpins() {
		return listRecentSpins;
	}

	/**
	 * Replaces the window used by the handler and isSpinStableAt.
	 */
	public void setListRecentSpins(List<Double> listRecentSpins) {
		this.listRecentSpins = listRecentSpins;
	}

	public double getSpinThreshold() {
		return spinThreshold;
	}

	public void setSpinThreshold(double spinThreshold) {
		this.spinThreshold = spinThreshold;
	}

	public int getWaitDequeueStableSize() {
		return waitDequeueStableSize;
	}

	public void setWaitDequeueStableSize(int waitDequeueStableSize) {
		this.waitDequeueStableSize = waitDequeueStableSize;
	}

	public double getExtGasMinPressure() {
		return extGasMinPressure;
	}

	public void setExtGasMinPressure(double extGasMinPressure) {
		this.extGasMinPressure = extGasMinPressure;
	}

	public int getExtGasMaxHumidity() {
		return extGasMaxHumidity;
	}

	public void setExtGasMaxHumidity(int extGasMaxHumidity) {
		this.extGasMaxHumidity = extGasMaxHumidity;
	}

	public int getInjectClosedCounts() {
		return injectClosedCounts;
	}

	public void setInjectClosedCounts(int injectClosedCounts) {
		this.injectClosedCounts = injectClosedCounts;
	}

	public int getBearingDecreaseSteps() {
		return bearingDecreaseSteps;
	}

	public void setBearingDecreaseSteps(int bearingDecreaseSteps) {
		this.bearingDecreaseSteps = bearingDecreaseSteps;
	}
	
	

	public boolean isAskSpinParams() {
		return isAskSpinParams;
	}

	public void setAskSpinParams(boolean isAskSpinParams) {
		this.isAskSpinParams = isAskSpinParams;
	}

	/**
	 * Each recognised info id defers its work to Display.getDefault().asyncExec, so fields and
	 * listeners change on the SWT UI thread and this call returns at once; unlisted ids are
	 * ignored.
	 */
	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		if (info == 9) {

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					// The same converted rate goes to SpinStatus, this manager and
					// SpectrometerStatus.
					double spinRate = SpinParamUtil.getSpinRate(data);
					SpinStatus.getInstance().updateStatus(spinRate);
					setSpinRate(spinRate);
					SpectrometerStatus.getInstance().setCurrSpinRate(spinRate);

					// Readings are kept only while waiting; with the default size 100 the 101st
					// reading drops the oldest at index 0.
					if (isWaitingSpinStable) {
						synchronized (lock) {
							listRecentSpins.add(spinRate);
							if (listRecentSpins.size() > waitDequeueStableSize) {
								listRecentSpins.remove(0);
							}
						}
					}
				}
			});
		} else if (info == 116) {
			// Here data carries the warning id and minor whether that warning is active, both read
			// through their string form.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null || minor == null) {
						log.error("failed to handle spin data");
						return;
					}
					try {
						int warningId = Integer
								.parseInt(String.valueOf(data));
						boolean isWarning=Boolean.valueOf(String.valueOf(minor));
						boolean updateUI = false;
						// Id 0 clears all pneumatic warnings, but the flush gas entry is put back
						// if that warning is still raised, since it is tracked from info 118
						// readings and not by these replies.
						if (warningId == 0) {						
							warnMaps.clear();
							// 99 is the key of the flush gas warning
							if(flushGasIsWarning){
								warningMessage=Messages.SpinWarning_FlushGasError;
								warnMaps.put(99,warningMessage);
							}
							updateUI = true;

						} else if (warnMaps != null) {
						   // Text lookup falls back to the unknown-warning prefix plus the id;
						   // warningMessage is overwritten even when the warning is already listed
						   // or inactive.
						   warningMessage=SpinParamConst.WARNINGMAP.get(warningId);
						   if(warningMessage==null){
							   warningMessage=Messages.SpinWarning_Unknown_WarningNumber + warningId;
						   }
						   String message=warnMaps.get(warningId);
						   // A new active warning is logged and added and triggers a refresh; a
						   // repeated active report changes nothing.
						   if(message==null){
							   if(isWarning){
								   NMRLog.warn(Messages.SpinWarning+warningMessage);
								   warnMaps.put(warningId, warningMessage);
								   updateUI = true;
							   }							   							   
						   }else{
							   // Removal does not set updateUI, so SpinStatus and the listener see
							   // the shorter map only at the next refresh.
							   if(!isWarning){
								   warnMaps.remove(warningId);
								   
							   }
						   }
							

						}
						if (updateUI) {
							SpinStatus.getInstance().updateWarningStatus(warnMaps);
							updateShowWarningMessage();
						}

					} catch (Exception e) {
						// A non-numeric id lands here before the map is touched, so the reply is
						// dropped with the map unchanged.
						log.error("failed to parase SpinWarning message,data:"
								+ data + ", minor" + minor);
						return;
					}

				}
			});
		} else if (info == 115) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					// The cast needs an Integer; rotor values other than 0, 1 or 2 store a null
					// position.
					int rotor = (Integer) data;
					String str = null;
					if (rotor == 0) {
						str = Messages.Spin_SampleStatus_NoSample;
					} else if (rotor == 1) {
						str = Messages.Spin_SampleStatus_Top;
					} else if (rotor == 2) {
						str = Messages.Spin_SampleStatus_Bottom;
					}
					setSamplePosition(str);

				}
			});

		} else if (info == 114) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					double extGasPre = Double.parseDouble(String.valueOf(data));
					// This factor is one tenth of the one used for MINIMUM_AIRPRESSURE, so this
					// live reading and the configured minimum come in on different raw scales.
					// For example, a raw 500 gives 0.3448, kept to two decimals as 0.34.
					extGasPre = SpinParamUtil
							.getKeepSpecifiedDecimalsValue(
									extGasPre * 0.0006896, 2);

					setExtGasPressure(extGasPre);

				}
			});

		} else if (info == 113) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					// Raw humidity arrives in tenths, so 455 becomes 45.5.
					double extGasHum = Double.parseDouble(String.valueOf(data)) / 10;
					setExtGasHumidity(extGasHum);

				}
			});

		} else if (info == 118) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					// Raw flow arrives in tenths, so 83 becomes 8.3.
					double RFShimGas = Double.parseDouble(String.valueOf(data)) / 10;
					setRFShimGasFlow(RFShimGas);
					
					// A reading more than 2 away from the target counts as an error and resets the
					// OK run, and the reverse. With target 8.0, readings 10.5, 10.6 and 10.4 reach
					// an error count of 3 and raise the warning; three later readings within 6.0
					// to 10.0 clear it.
					if(Math.abs(RFShimGas-targetProbeFlush)>2){
						flushGasErrorCount++;
						flushGasOKCount=0;
					}else{
						flushGasErrorCount=0;
						flushGasOKCount++;
					}
					
					// Three consecutive in-range readings clear the raised state before the checks
					// below run.
					if(flushGasOKCount>=3){
						flushGasIsWarning=false;
					}
					
					// The flag makes the warning fire once per episode, so further bad readings do
					// not log or notify again.
					if(!flushGasIsWarning){
						if(flushGasErrorCount>=3){
							NMRLog.error(Messages.SpinWarning_FlushGasError);
							warningMessage=Messages.SpinWarning_FlushGasError;
							warnMaps.put(99, warningMessage);						
							SpinStatus.getInstance().updateWarningStatus(warnMaps);
							updateShowWarningMessage();											
							flushGasIsWarning=true;
						}
					}				
					// Drops a leftover key 99, for example one kept through an id 0 reset, once
					// the flag is clear.
					if(!flushGasIsWarning&&warnMaps.containsKey(99)){
						warnMaps.remove(99);
						SpinStatus.getInstance().updateWarningStatus(warnMaps);
						updateShowWarningMessage();
					}						

				}
			});

		} else if (info == 117) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					// Raw sample gas flow also arrives in tenths.
					double sampleGas = Double.parseDouble(String.valueOf(data)) / 10;
					setSampleGasFlow(sampleGas);

				}
			});

		} else if (info == 261) {
			// Config replies carry the parameter id in data and its raw value in minor, both
			// expected as Integer.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null || minor == null) {
						log.error("failed to handle spinconfig data");
						return;
					}
					int id = (Integer) data;
					int value = (Integer) minor;
					switch (id) {
					// Each case converts the raw value into the unit its setter expects: GAS_FLUSH
					// 80 becomes 8.0, the gases become percentages, and MINIMUM_AIRPRESSURE 49
					// gives 49 * 0.0068948 = 0.3378, kept as 0.34.
					case SpinParamConst.PARAMS_INJECT_COUNTS:
						setInjectClosedCounts(value);
						break;

					case SpinParamConst.PARAMS_INJECT_STEPS:
						setBearingDecreaseSteps(value);
						break;

					
					case SpinParamConst.TARGET_SPINRATE:
						// TARGET_SPINRATE uses the same conversion as live spin data on info 9, so
						// target and measured rates share a unit.
						double spinRate = SpinParamUtil.getSpinRate(value);
						setTargetSpinRate(spinRate);
						break;
					case SpinParamConst.GAS_FLUSH:
						setTargetProbeFlush(value / 10.0);
						break;
					case SpinParamConst.GAS_INJECT:
						setInjectGas(SpinParamUtil.getPercentageByActuatalValue(value));
						break;
					case SpinParamConst.GAS_EJECT:
						setEjectGas(SpinParamUtil.getPercentageByActuatalValue(value));
						break;
					case SpinParamConst.GAS_BEARING:
						setSuspendedGas(SpinParamUtil.getPercentageByActuatalValue(value));
						break;
					case SpinParamConst.MAXIMUM_GASHUMIDITY:
						setExtGasMaxHumidity(value);
						break;
					case SpinParamConst.MINIMUM_AIRPRESSURE:
						double minGaspre = SpinParamUtil
								.getKeepSpecifiedDecimalsValue(
										value * 0.0068948, 2);
						setExtGasMinPressure(minGaspre);
						break;
					default:
						log.debug("the flag of spin params is not support");
						break;
					}
					// Runs for every id, including unsupported ones, so those are marked received
					// and reported too.
					updateParamsStatus(id);
				}
			});

		}
	}

	/**
	 * Needs a full window: fewer than waitDequeueStableSize readings returns false. Every reading
	 * must lie within spinThreshold of the target; with target 20 and threshold 0.2, a reading of
	 * 19.85 passes and 20.3 fails the whole check.
	 */
	public boolean isSpinStableAt(double targetSpin) {

		synchronized (lock) {
			if (listRecentSpins.size() < waitDequeueStableSize) {
				log.error("size of listRecentSpins (" + listRecentSpins.size()
						+ ") is not enough " + waitDequeueStableSize);
				return false;
			} else {

				for (int i = 0; i < listRecentSpins.size(); i++) {
					if (Math.abs(listRecentSpins.get(i) - targetSpin) > spinThreshold) {
						return false;
					}
				}
			}
		}

		return true;

	}

	/**
	 * Clears under lock so an in-flight handler cannot add to a half-cleared window.
	 */
	public void clearRecentSpinList() {
		synchronized (lock) {
			listRecentSpins.clear();
		}
	}
	public String getWarningMessage(){
		
		return warningMessage;
		
	}
	/**
	 * Also removes the flush gas entry 99 and notifies neither SpinStatus nor the listener.
	 */
	public void clearRecentWarningMessage(){
		warningMessage=Messages.Spin_Dialog_NOWarningMessage;
		if(warnMaps!=null){
			warnMaps.clear();
		}
	}

	/**
	 * Returns the live map, so later replies and resets show through to the caller.
	 */
	public Map<Integer, Boolean> getParamsStatus() {
		return paramsStatus;
	}
	/**
	 * One line per active warning, each ending in a newline; order follows the map's iteration,
	 * not arrival order.
	 */
	public String getWarnMessages(){
		if(warnMaps.isEmpty()){
			return Messages.Spin_Dialog_NOWarningMessage;
		}else{
			StringBuilder sb=new StringBuilder();
			for(String message:warnMaps.values()){
				sb.append(message).append("\n");
			}
			return sb.toString();
		   
		}
		
	}
	
	/**
	 * Only sends the request; replies arrive as info 116 and update warnMaps.
	 */
	public boolean askWarningMessage(){
		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}

		if (!expCtrlService.askPneumaticWarningInfomation()) {
			log.error("failed to askPneumaticWarningInfomation");
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}
	/**
	 * Clearing before reseeding drops ids outside SPINPARAMS and sets every known id back to
	 * false.
	 */
	public void resetParamsStatus(){
		if(paramsStatus!=null){
			paramsStatus.clear();
			initParamsStatus();
		}
	}
	
	/**
	 * The flag is set only after the request is accepted; the values themselves arrive later as
	 * info 261 replies.
	 */
	public boolean askPneumaticConfigParams(){
		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");			
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");			
			return false;
		}

		if (!expCtrlService.askPneumaticConfigParams()) {
			log.error("failed to askPneumaticConfigParams");
			context.ungetService(ref);
			return false;
		}
		isAskSpinParams=true;
		context.ungetService(ref);
		return true;
	}
	/**
	 * After one successful request, later calls return true without asking again, even if replies
	 * never arrived.
	 */
	public boolean askSpinParams(){
		if(isAskSpinParams){
			log.debug("spinManager has asked spin params");
			return true;
		}
		if(askPneumaticConfigParams()){
			return true;
		}else{
			log.error("failed to askPneumaticConfigParams");
			return false;
		}
	}
	/**
	 * Forwards the caller's settings unchanged; there is no idle check and no local field is
	 * updated.
	 */
	public boolean startSpinExp(SpinControlExpInfoParam spinCtrlInfo){
		if(spinCtrlInfo == null){
			log.error("Failed to get spin params!");
			return false;
		}
		if (context == null) {
			log.error("context == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");			
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}

		if (!expCtrlService.sendSpinCtrlExp(spinCtrlInfo)) {
			log.error("failed to askPneumaticConfigParams");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
}
