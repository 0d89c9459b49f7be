/*
 * Runs tuning and matching sweeps, calibration, actuator moves and PLC file requests through the
 * experiment control service, and takes the service's pushed messages back into STMParamsManager
 * and the attached views. Start methods read settings from STMParamsManager, build STMInfoParam or
 * calibration records, make sure the stm.nmr or stm2.nmr workspace file is in the auto path, and
 * hand the package to the service. Every service call first runs checkExpCtrlService, which fills
 * the shared ref and service fields, and releases the reference with ungetService once the call
 * returns. setContext must come before any service call, and setSTMDataListener must run before
 * handleHttpData receives anything; UI-bound handling is queued with Display.asyncExec.
 */
package com.solrotra.nmr.instrument.stm.exp;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.STMCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.view.listener.STMDisplayViewCloseListener;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.instrument.tune.view.listener.ParamChangeListener;
import com.solrotra.nmr.instrument.tune.view.listener.TuneDisplayViewListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Registered with the experiment control service as a listener, so the same singleton both sends
 * commands and receives their results.
 */
public class STMManager implements IHttpDataListener {
	private static Logger log = LoggerFactory.getLogger(STMManager.class);

	/**
	 * Receives the real and imaginary sweep arrays from message 65 and from testSTMDisplay.
	 */
	private TuneDisplayViewListener listener = null;
	/**
	 * Told when message 66 reports a nucleus different from the one in STMParamsManager.
	 */
	private ParamChangeListener paramChangeListener = null;
	private STMDisplayViewCloseListener displayCloseListener = null;
	/**
	 * Shared by getInstance; all views and callbacks reach the same state through it.
	 */
	private static STMManager instance = null;
	/**
	 * Stays null until setContext is called; every service lookup returns early without it.
	 */
	private BundleContext context = null;
	/**
	 * Written only by checkExpCtrlService and read right after it by each service method, so these
	 * two fields hold the result of the latest lookup.
	 */
	ServiceReference ref = null;
	IExpCtrlInterf service = null;
	/**
	 * Copied from the result field of a message 21 whose experiment type is 6.
	 */
	private boolean isSTMFinished = false;
	//是否已经收到实验完成的回调
	private boolean isResponsed = false;
	
	/**
	 * Get STM manager instance method
	 * @return STM manager instance
	 */
	public static STMManager getInstance() {
		// Created on the first call; every later call returns that same object.
		if (instance == null) {
			instance = new STMManager();
		}

		return instance;
	}
	
	public boolean isSTMFinished(){
		return isSTMFinished;
	}
	
	public void setSTMFinished(boolean isSTMFinished) {
		this.isSTMFinished = isSTMFinished;
	}

	public boolean isResponsed() {
		return isResponsed;
	}
	

	public void setResponsed(boolean isResponsed) {
		this.isResponsed = isResponsed;
	}
	

	/**
	 * Set TuneDisplayViewListener
	 * @param listener
	 */
	public void setTuneDisplayViewListener(TuneDisplayViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Get TuneDisplayViewListener 
	 * @return TuneDisplayViewListener
	 */
	public TuneDisplayViewListener geTuneDisplayViewListener() {
		if (listener != null) {
			return listener;
		}

		return null;
	}
	
	/**
	 * Set STMDisplayViewCloseListener
	 * @param listener
	 */
	public void setSTMDisplayViewCloseListener(STMDisplayViewCloseListener listener) {
		this.displayCloseListener = listener;
	}
	
	/**
	 * Set ParamChangeListener
	 * @param pChangeListener
	 */
	public void setParamChangeListener(ParamChangeListener pChangeListener) {
		this.paramChangeListener = pChangeListener;
	}
	
	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	/**
	 * Start STM method
	 * @return true (start STM success),or else false (start STM failure)
	 */
	public boolean startSTM() {
		// All sweep settings come from STMParamsManager, so the UI must have stored them before
		// this runs.
		String nucleus = STMParamsManager.getInstance().getNucleus();
		double tuneFreq = STMParamsManager.getInstance().getTuneFreq();
		double tunesw = STMParamsManager.getInstance().getTuneInitsw();
        
		// Resets the current sweep width to the initial width so later readers see the width used
		// for this start.
		STMParamsManager.getInstance().setTunesw(tunesw);
		// The sweep is centred on the tune frequency, e.g. tuneFreq 400.0 and tunesw 2.0 give
		// startFreq 399.0 and endFreq 401.0.
		double startFreq = tuneFreq - (tunesw / 2.0);
		double endFreq = tuneFreq + (tunesw / 2.0);
		int tunePoints = STMParamsManager.getInstance().getTunepoint();
		// The auto tune flag is sent as an int, 1 when set and 0 when not; controlSTM turns mode 0
		// into expType 13.
		int tuneMode = STMParamsManager.getInstance().isAutoTune() ? 1 : 0; 
		int convgMode = 2;
		boolean isCalibrate = false;
		int calibrateType = 0;
		// Power and gain are passed as 20.0 with isCalibrate false and calibrateType 0.
		double power = 20.0;
		double calGain = 20.0;
		boolean useDefaultPos = STMParamsManager.getInstance().isDefaultPosition();
		int method = STMParamsManager.getInstance().getMethod();
		return controlSTM(nucleus, tuneFreq, startFreq, endFreq, power, calGain, calibrateType, tunePoints, tuneMode, convgMode, isCalibrate, useDefaultPos, method);
	}
	
	/**
	 * Builds one experiment holding a tuning record per nucleus, pairing listNucleus and listFreq
	 * by index, and sends it in a single request; returns false before sending on any invalid
	 * input.
	 */
	public boolean startSTMForCommand(List<String> listNucleus, List<Double> listFreq,
			int convgMode, boolean useDefaultPos, boolean isAutoExpMode, boolean isExecuteScript) {
		// Null, empty or unequal-length lists are all rejected, so every index below has both a
		// nucleus and a frequency.
		if(listNucleus == null || listFreq == null){
			log.error("the nucleus or frequency is null");
			return false;
		}
		if(listNucleus.isEmpty() || listFreq.isEmpty()){
			log.error("the nucleus or frequency is empty");
			return false;
		}
		if(listNucleus.size() != listFreq.size()){
			log.error("The number of nucleus does not match the number of nuclear frequencies");
			return false;
		}
		// Cleared before the request so a message 21 for this run is what sets it back to true.
		setResponsed(false);
				double tunesw = STMParamsManager.getInstance().getTuneInitsw();
		int tunePoints = STMParamsManager.getInstance().getTunepoint();
        // This path always uses tuneMode 1, no calibration, and power and gain of 20.
        int tuneMode = 1;
        boolean isCalibrate = false;
        int calibrateType = 0;
        double calPower = 20;
        double calGain = 20;
        STMExpInfoParam stmExpInfoParam = new STMExpInfoParam();
        stmExpInfoParam.estimateTime = 25000;
        // Only expMode differs between automatic and manual runs; sendStartSTM2ExpCtrl also
        // receives this value as its mode.
        if(isAutoExpMode){
        	stmExpInfoParam.expMode = 1;
        } else {
        	stmExpInfoParam.expMode = 0;
        }
        stmExpInfoParam.expType = 6;
		if (!isCalibrate) {
			if (tuneMode == 0) {
				stmExpInfoParam.expType = 13;
			}
		}
		// Without an auto path there is nowhere for the workspace file, so nothing is sent.
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if(null == autoPath){
			log.error("autoPath == null");
			return false;
		}
		// The workspace file name depends on the console version: stm2.nmr for Q2 consoles,
		// stm.nmr otherwise.
		String stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm.nmr";
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm2.nmr";
		}
		// Backslashes become forward slashes, so a Windows path such as C:\auto reaches the
		// service as C:/auto/stm.nmr.
		stmWorkSpacePath = stmWorkSpacePath.replace("\\", "/");
		File stmFile = new File(stmWorkSpacePath);
		boolean isCopy = false;
		if (stmFile.exists()) {
			// Integer division gives whole kibibytes, so a file is replaced only above 5000 KiB:
			// 5,121,024 bytes gives 5001 and is deleted, while 5,120,999 bytes gives 5000 and is
			// kept.
			if ((stmFile.length() / 1024) > 5000) {
				stmFile.delete();
				isCopy = true;
			}

		} else {
			isCopy = true;
		}
		// A missing or oversized file is refilled from the bundled resource matching the console
		// version.
		if (isCopy) {
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm2.nmr",	autoPath.getAbsolutePath(), false);
			} else {
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm.nmr",autoPath.getAbsolutePath(), false);
			}
		}
		String inFilePath = "/";
		stmExpInfoParam.nmrFilePath = stmWorkSpacePath;
		stmExpInfoParam.inFilePath = inFilePath;
		stmExpInfoParam.isExecuteScript = isExecuteScript;
		// Each pair gets its own range, e.g. frequencies 400.0 and 100.6 with tunesw 2.0 give
		// ranges 399.0 to 401.0 and 99.6 to 101.6.
		for(int i = 0 ; i < listNucleus.size() ; i++){
			String nucleus = listNucleus.get(i);
			double tuneFreq = listFreq.get(i);
			double startFreq = tuneFreq - (tunesw / 2.0);
			double endFreq = tuneFreq + (tunesw / 2.0);
			STMInfoParam stmInfoParam = new STMInfoParam();
			stmInfoParam.nucleus = nucleus;
			stmInfoParam.tuneFreq = tuneFreq;
			stmInfoParam.startFreq = startFreq;
			stmInfoParam.endFreq = endFreq;
			stmInfoParam.tunePoints = tunePoints;
			stmInfoParam.tuneMode = tuneMode;
			stmInfoParam.convgMode = convgMode;
			stmInfoParam.isCalibrate = isCalibrate;
			// Calibration phase use and method are read per record from STMParamsManager, so all
			// records carry the same values.
			stmInfoParam.useCalPhase = STMParamsManager.getInstance().isDoCalPhase();
			stmInfoParam.method = STMParamsManager.getInstance().getMethod();
			stmInfoParam.calibrateType = calibrateType;
			stmInfoParam.calPower = calPower;
			stmInfoParam.calGain = calGain;
			stmInfoParam.useDefaultPos = useDefaultPos;
			stmExpInfoParam.addSTMParam(stmInfoParam);
			// The frequency check runs after the record is added, but a false result returns
			// before sending, so one unavailable frequency cancels the whole request.
			if(!CompManager.getInstance().isFreqAvailable(tuneFreq)){
				log.error(Messages.STMManager_Probe_Freq_Invalid+tuneFreq);
				NMRLog.error(Messages.STMManager_Probe_Freq_Invalid+tuneFreq);
				return false;
			}
		}
		// Passes expMode as the mode, so automatic runs are sent with mode 1.
		return sendStartSTM2ExpCtrl(stmExpInfoParam, stmExpInfoParam.expMode);
	}
	
	/**
	 * Start calibrate method
	 * @return
	 */
	public boolean startCalibrate() {
		// Calibration settings come from one CalibrateParam, sent either as a calibrating tuning
		// run or as a dedicated calibration experiment.
		CalibrateParam calibrateParam = STMParamsManager.getInstance().getCalibrateParam();
		int calPoints = 2048;
    	int tuneMode = 1; 
    	int convgMode = 2; 
    	boolean useDefaultPos = true;
		// With an external VNA the calibration runs as a tuning experiment: probeChannel becomes
		// convgMode, sweepPts the point count, switchOption the tune mode, onlyinitTimes the
		// default position flag and saveType the calibrate type.
		if (STMParamsManager.getInstance().isExtentVNA()) {
			int method = STMParamsManager.getInstance().getMethod();
			convgMode = calibrateParam.probeChannel;
			calPoints = calibrateParam.sweepPts;
			tuneMode = calibrateParam.switchOption;
			useDefaultPos = calibrateParam.onlyinitTimes;
			String nucleus = STMParamsManager.getInstance().getNucleus();
			double tuneFreq = STMParamsManager.getInstance().getTuneFreq();
			// isCalibrate is true here, so controlSTM keeps expType 6 regardless of tuneMode.
			return controlSTM(nucleus, tuneFreq, calibrateParam.startFreq, calibrateParam.endFreq, calibrateParam.power, calibrateParam.gain, calibrateParam.saveType, calPoints, tuneMode, convgMode, true, useDefaultPos, method);
		} else {
			File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			if(null == autoPath){
				log.error("autoPath == null");
				return false;
			}
			// Same workspace file preparation as controlSTM, needed because this branch does not
			// pass through it.
			String stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm.nmr";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm2.nmr";
			}
			stmWorkSpacePath = stmWorkSpacePath.replace("\\", "/");
			File stmFile = new File(stmWorkSpacePath);
			boolean isCopy = false;
			if (stmFile.exists()) {
				if ((stmFile.length() / 1024) > 5000) {
					stmFile.delete();
					isCopy = true;
				}
				
			} else {
				isCopy = true;
			}
			if (isCopy) {
				if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
					ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm2.nmr",	autoPath.getAbsolutePath(), false);
				} else {
					ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm.nmr",autoPath.getAbsolutePath(), false);
				}
			}
			// Without an amplifier map this returns false with no log entry.
			if(CompManager.getInstance().getRfPwrAmp() == null){
				return false;
			}
			// The amplifier type is compared ignoring case, so both v2 and V2 switch the point
			// count from 2048 to 10384.
			String rfAmpType = CompManager.getInstance().getRFAmpType();
			if(rfAmpType.equalsIgnoreCase("V2")){
				calPoints = 10384;
			}
			// The calibration experiment carries one STMCalParam built from the same
			// CalibrateParam fields, with expMode 0 and expType 17.
			STMExpCalParam stmCalExpParams = new STMExpCalParam();
			STMCalParam stmCalParam = new STMCalParam();
			stmCalParam.probeChannel = calibrateParam.probeChannel;
			stmCalParam.startFreq = calibrateParam.startFreq;
			stmCalParam.endFreq = calibrateParam.endFreq;
			stmCalParam.calibrateType = calibrateParam.saveType;
			stmCalParam.calPower = calibrateParam.power;
			stmCalParam.calGain = calibrateParam.gain;
			stmCalParam.calPoints = calPoints;
			stmCalExpParams.addSTMCalParam(stmCalParam);
			stmCalExpParams.nmrFilePath = stmWorkSpacePath;
			stmCalExpParams.inFilePath = "/";
			stmCalExpParams.expMode = 0;
			stmCalExpParams.expType = 17;
			// Looks up the service only after the request is built, so a missing service returns
			// false without side effects beyond the workspace file.
			checkExpCtrlService();
			if(ref == null){
				log.error("ref == null");
				return false;
			}
			
			if(service == null){
				context.ungetService(ref);
				log.error("service == null");
				return false;
			}
			// The result of CalibrateAutoTune is returned as is, with mode 0.
			return service.CalibrateAutoTune(stmCalExpParams, 0);
		}
	}
	
	/**
	 * Control STM method
	 * @return
	 */
	private boolean controlSTM(String nucleus, double tuneFreq, double startFreq, double endFreq, double power, double gain, int calType, int tunepoint, int tuneMode, int convgMode, boolean isCalibrate, boolean useDefaultPos, int method) {
		STMInfoParam stmInfoParam = new STMInfoParam();
		stmInfoParam.nucleus = nucleus;
		stmInfoParam.tuneFreq = tuneFreq;
		stmInfoParam.startFreq = startFreq;
		stmInfoParam.endFreq = endFreq;
		stmInfoParam.tunePoints = tunepoint;
		stmInfoParam.tuneMode = tuneMode;
		stmInfoParam.convgMode = convgMode;
		stmInfoParam.isCalibrate = isCalibrate;
		stmInfoParam.calibrateType = calType;
		stmInfoParam.calPower = power;
		stmInfoParam.calGain = gain;
		stmInfoParam.useCalPhase = false;
		// The calibration phase flag and the method come from STMParamsManager.
		stmInfoParam.useCalPhase = STMParamsManager.getInstance().isDoCalPhase();
		stmInfoParam.useDefaultPos = useDefaultPos;
		stmInfoParam.method = STMParamsManager.getInstance().getMethod();
		// The frequency is checked before the auto path or workspace file is touched, so an
		// unavailable frequency leaves the disk unchanged.
		if(!CompManager.getInstance().isFreqAvailable(tuneFreq)){
			log.error(Messages.STMManager_Probe_Freq_Invalid+tuneFreq);
			NMRLog.error(Messages.STMManager_Probe_Freq_Invalid+tuneFreq);
			return false;
		}
		STMExpInfoParam stmExpInfoParam = new STMExpInfoParam();
        stmExpInfoParam.estimateTime = 25000;
        stmExpInfoParam.expMode = 0;
        stmExpInfoParam.expType = 6;
		// expType is 6 unless the run is not a calibration and tuneMode is 0, which gives 13; for
		// example startSTM with auto tune off sends 13.
		if (!isCalibrate) {
			if (tuneMode == 0) {
				stmExpInfoParam.expType = 13;
			}
		}
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if(null == autoPath){
			log.error("autoPath == null");
			return false;
		}
		String stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm.nmr";
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			stmWorkSpacePath = autoPath.getAbsolutePath() + "/stm2.nmr";
		}
		stmWorkSpacePath = stmWorkSpacePath.replace("\\", "/");
		File stmFile = new File(stmWorkSpacePath);
		boolean isCopy = false;
		if (stmFile.exists()) {
			if ((stmFile.length() / 1024) > 5000) {
				stmFile.delete();
				isCopy = true;
			}
			
		} else {
			isCopy = true;
		}
		// Copies the bundled file for the console version when the existing one was missing or
		// just deleted.
		if (isCopy) {
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm2.nmr",	autoPath.getAbsolutePath(), false);
			} else {
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/stm.nmr",autoPath.getAbsolutePath(), false);
			}
		}
		String inFilePath = "/";
		stmExpInfoParam.nmrFilePath = stmWorkSpacePath;
		stmExpInfoParam.inFilePath = inFilePath;
		stmExpInfoParam.addSTMParam(stmInfoParam);

		// Always manual mode 0, unlike startSTMForCommand which can pass 1.
		return sendStartSTM2ExpCtrl(stmExpInfoParam, 0);
	}

	/**
	 * Sends a prepared tuning experiment; returns true only when a service was found and
	 * controlAutoTune accepted the request.
	 */
	public boolean sendStartSTM2ExpCtrl(STMExpInfoParam stmInfoParam, int mode) {
		// Cleared here as well, so every start path waits for a fresh message 21.
		setResponsed(false);
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		AuditsysLog.audit("Start to STM");
		// On refusal the reference is released before returning, matching the success path.
		if (!service.controlAutoTune(stmInfoParam, mode)) {
			log.error("failed to control stm.");
			context.ungetService(ref);
			return false;
		}
		// For probe manufacturer 3 the actuator position flag is set after a successful start;
		// message 150 clears it again.
		if (STMParamsManager.getInstance().getProbeManufacture() == 3) {
			STMParamsManager.getInstance().setIsInitBlukerActsPosition(true);
		}
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Same lookup, audit and release pattern as sendStartSTM2ExpCtrl, but through controlMagical.
	 */
	public boolean sendStartMagical2ExpCtrl(STMExpInfoParam stmInfoParam, int mode){
		setResponsed(false);
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		AuditsysLog.audit("Start Magical for STM");
		// The caller's object is changed: its expType is replaced with 25 before it is sent.
		stmInfoParam.expType=25;
		if (!service.controlMagical(stmInfoParam, mode)) {
			log.error("failed to control magical for stm.");
			context.ungetService(ref);
			return false;
		}		
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Registers this manager, not the argument, with the service for codes 65, 66, 134, 135, 149,
	 * 150, 259, 21 and 276; a failed registration is logged and the rest still go ahead.
	 */
	public void setSTMDataListener(IHttpDataListener httplistener) {
		if (context == null) {
			log.error("context == null");
			return;
		}
		// A local ref is used here, so the shared ref and service fields are left untouched.
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			log.error("expCtrlService == null");
			return;
		}
		
		// Each code is registered separately, so handleHttpData only receives the codes listed
		// here.
		if(!expCtrlService.addHttpDataListener(65, this)){
			log.error("failed to addHttpDataListener");
		}
		
		if(!expCtrlService.addHttpDataListener(66, this)){
			log.error("failed to addHttpDataListener");
		}
		
		if(!expCtrlService.addHttpDataListener(134, this)){
			log.error("failed to addHttpDataListener");
		}
		
		if(!expCtrlService.addHttpDataListener(135, this)){
			log.error("failed to addHttpDataListener");
		}
		if(!expCtrlService.addHttpDataListener(149, this)){
			log.error("failed to addHttpDataListener");
		}
		if(!expCtrlService.addHttpDataListener(150, this)){
			log.error("failed to addHttpDataListener");
		}
		if(!expCtrlService.addHttpDataListener(259, this)){
			log.error("failed to addHttpDataListener");
		}

		if(!expCtrlService.addHttpDataListener(21, this)){
			log.error("failed to add expfinished listener");
		}
		
		if (!expCtrlService.addHttpDataListener(276, this)) 
		{
			log.error("failed to add status listener to save PLCInfo state");
		}
		
		// Released once after all registrations; the listeners stay with the service.
		context.ungetService(ref);
	}
	
	public void removeSTMDataListener() {
		if (context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null){
			log.error("expCtrlService == null");
			return;
		}
		// A single removal call with no code, unlike the per-code registration above.
		if(!expCtrlService.removeHttpDataListener(this)){
			log.error("failed to addHttpDataListener");
		}
		
		context.ungetService(ref);
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		if(info == 65){
			// Runs on the UI thread because it updates the chart listener.
			Display.getDefault().asyncExec(new Runnable() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// data carries the real parts and minor the imaginary parts of the sweep, both
					// as lists of Float.
					if (data != null && data instanceof List && minor != null && minor instanceof List) {
						List<Float> relData = (List<Float>) data;
						List<Float> imgData = (List<Float>) minor;
						// Lists of different lengths are dropped, so rel[i] and img[i] always
						// describe the same point.
						if (relData.size() != imgData.size()) {
							log.error("auto tune data is invalid");
							return;
						}
						double[] rel = new double[relData.size()];
						double[] img = new double[relData.size()];
						for (int i = 0; i < rel.length; i++) {
							// Each Float widens to double; the arrays are stored in
							// STMParamsManager before the chart is redrawn so readers see the new
							// sweep.
							rel[i] = (double) relData.get(i).floatValue();
							img[i] = (double) imgData.get(i).floatValue();
						}	
						STMParamsManager.getInstance().setRelData(rel);
						STMParamsManager.getInstance().setImgData(img);
						if (listener != null) {
							listener.updataSTMChart(rel, img, false);	
						}
					}
				}
			});
		} else if(info == 66){
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					// minor must box an Integer, since the cast to int unboxes it; the println
					// only traces the received values.
					if (data != null && data instanceof STMInfoParam && minor != null) {
						STMInfoParam param = (STMInfoParam) data;
						int expMode = (int) minor;
						System.out.println("stm parameter nuc = " + param.nucleus  + " expMode = " + expMode + " tunemode = " + param.tuneMode + " useDefaultPos = " + param.useDefaultPos);
						// A nucleus change goes to the parameter listener with tune mode 1 read as
						// auto tune.
						if (!param.nucleus.equals(STMParamsManager.getInstance().getNucleus())) {
							if (paramChangeListener != null) {
								paramChangeListener.updateSTMParam(param.nucleus, param.tuneMode == 1, param.useDefaultPos);
							}
						}
						// The auto tune setting is written only when it differs from the reported
						// tune mode.
						if (param.tuneMode != (STMParamsManager.getInstance().isAutoTune() ? 1 : 0)) {
							STMParamsManager.getInstance().setAutoTune((param.tuneMode == 1));
						}
						// The width is taken back from the reported range, e.g. 399.0 to 401.0
						// stores 2.0.
						double sw = param.endFreq - param.startFreq;
						STMParamsManager.getInstance().setTunesw(sw);
					}
				}
			});
		} else if(info == 134){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// Both values go through String.valueOf so any payload type that prints as
						// an integer is accepted; a parse failure is logged and the positions are
						// left as they were.
						int hTuningActuatorPosi = Integer.parseInt(String.valueOf(data));
						int hMatchingActuatorPosi = Integer.parseInt(String.valueOf(minor));
						STMParamsManager.getInstance().setHActuatorPosition(hTuningActuatorPosi, hMatchingActuatorPosi);
					} catch (Exception e) {
						log.error("failed to  parse HActuatorPositions");
					}
				}
			});
		} else if(info == 135){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The payload must be a String array; any cast failure is caught and
						// logged.
						String[] xPosition = (String[]) data;
						STMParamsManager.getInstance().setXActuatorPosition(xPosition);
					} catch (Exception e) {
						log.error("failed to  parse XActuatorPositions");
					}
				}
			});
		} else if(info == 149){
			try {
				// Logged through NMRLog with the probe number from the payload; an unparseable
				// value only produces a log entry.
				int probeNo = Integer.parseInt(String.valueOf(data));
				NMRLog.error("Actutor"+ probeNo+"'s position error, please reset before initializing");
			} catch (Exception e) {
				log.error("failed to  parse probePositionErrorInfo");
			}
		} else if(info == 150){
			// Clears the actuator position flag that sendStartSTM2ExpCtrl sets for manufacturer 3.
			STMParamsManager.getInstance().setIsInitBlukerActsPosition(false);
		} else if (info == 259) {
			// The payload must print as an integer; a non-numeric value throws
			// NumberFormatException out of this handler.
			int errorMessage = Integer.parseInt(String.valueOf(data));
			NMRLog.error(Messages.STMManager_0+ errorMessage);
		} else if(info == 21){
			// Expects exactly five strings; index 2 holds the experiment type and index 4 the
			// result.
			String[] expInfos = (String[])data;
			if(expInfos.length != 5){
				log.info("exp info is invalid.");
				return;
			}
			String expType = expInfos[2];
			// Only experiment type 6 is acted on; other types are ignored here.
			if(expType.equals(String.valueOf(6))){
				setResponsed(true);
				// Boolean.valueOf gives true only for the text true in any case, so any other
				// value records the run as not finished.
				isSTMFinished = Boolean.valueOf(expInfos[4]);
			}
		} else if (info == 276) {
			log.debug("handle save PLCInfo state "+info);
			// The dialog is opened on the UI thread, where Display.getCurrent returns the display
			// for its parent shell.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if(data == null)
					{
						log.error("handle save PLCInfo state error");
						NMRLog.error("handle save PLCInfo state error");
					}
					try {
						// Shows the payload's text in an information box titled State; any
						// exception from it is printed and logged at debug level.
						MessageDialog.openInformation(Display.getCurrent()
								.getActiveShell(),"State", data.toString());
					} catch (Exception e) {
						e.printStackTrace();
						log.debug("handle save PLCInfo state error");
					}
				}
			});
		}
	}

	/**
	 * Looks up the service and stores both the reference and the service object in the shared
	 * fields; on a failed lookup both fields become null.
	 */
	private void checkExpCtrlService() {
		if (context == null) {
			log.error("context == null");
			// With no context the fields keep the values from the previous lookup.
			return;
		}
		
		ServiceReference expRef = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(expRef == null){
			ref = null;
			service = null;
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(expRef);
		if(expCtrlService == null){
			ref = null;
			service = null;
			log.error("expCtrlService == null");
			return;
		}
		
		// Both fields are set together only after both lookups succeed.
		ref = expRef;
		service = expCtrlService;
	}
	
	/**
	 * For STM display test 
	 */
	public void testSTMDisplay() {
		// Fills 100 points without a service, real parts 1 to 100 and imaginary parts 0.2 to 20.0,
		// and pushes them the same way as message 65.
		double[] rel = new double[100];
		double[] img = new double[100];
		for (int i = 0; i < 100; i++) {
			rel[i] = i+1;
			img[i] = (i+1)*0.2;
		}
		STMParamsManager.getInstance().setRelData(rel);
		STMParamsManager.getInstance().setImgData(img);
		if (listener != null) {
			listener.updataSTMChart(rel, img, false);
		}
	}
	
	/**
	 * Stop STM.
	 */
	public boolean stopSTM() {
		// Asks the service to cancel the running experiment; returns false when no service is
		// found or the cancel is refused.
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		AuditsysLog.audit("Stop STM");
		if (!service.cancelSTMExp()) {
			log.error("stop stm failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Control drive motor method
	 * @param driveType
	 * @param isleft
	 * @param speed
	 * @return
	 */
	public boolean controlDriveMotor(String driveType, boolean isleft, int speed) {
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		// Names are matched exactly and case-sensitively; any other driveType sends nothing and
		// still returns true after releasing the service.
		if (driveType.equals("Tuning")) {
			if (!service.controlTuneDriveMotor(isleft, speed)) {
				context.ungetService(ref);
				log.error("failed to control tune drive motor");
				return false;
			}
		} else if (driveType.equals("Matching")) {
			if (!service.controlMatchDriveMotor(isleft, speed)) {
				context.ungetService(ref);
				log.error("failed to control match drive motor");
				return false;
			}
		}
		
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Values are passed through as strings without checks; the result reports whether the service
	 * accepted them.
	 */
	public boolean saveCalibrateInfo(String probeChannel, String startFreq, String endFreq, String saveType, String tunePoints){
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		if(!service.saveCalibrateInfo(probeChannel, startFreq, endFreq, saveType, tunePoints)){
			log.error("failed saveCalibrateInfo.");
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;		
	}

	/**
	 * Returns the service's answer after the usual lookup and release.
	 */
	public boolean viewCalibrateContents() {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		
		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		if (!service.viewCalibrateContents()) {
			log.error("failed saveCalibrateInfo.");
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	/**
	 * The directory name is passed straight to the service, which decides what to delete.
	 */
	public boolean deleteDirectory(String directoryName) {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.deleteDirectory(directoryName)) {
			log.error("failed saveCalibrateInfo.");
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	public boolean controlActuatorPosition(int actuatorNo, int derection, int speed, int driveTime, int driveUnit) {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		// The ints are narrowed to the service's byte and short types, so values outside -128 to
		// 127 wrap, e.g. a speed of 200 becomes -56.
		if (!service.controlActuatorPosition((byte) actuatorNo, (byte) derection, (byte) speed, (short) driveTime, (byte) driveUnit)) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	public boolean resetActuatorsPosition(int probeChannelNo) {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		// The channel number is narrowed to a byte and sent with a fixed second argument of 0.
		if (!service.resetActuatorsPosition((byte) probeChannelNo, (byte) 0x00)) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}
	
	public boolean testSetProbeModule(){
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		// Sends the fixed module value 994 as a short.
		if (!service.setProbeModule((short)994)) {
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Returns only whether the request was accepted by the service.
	 */
	public boolean askProbeVersionModule(){
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		if (!service.askProbeVersionAndModule()) {
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;				
	}
	
	/**
	 * Nucleus, solvent and channel are passed unchanged.
	 */
	public boolean saveActuatorPositions(String nuclear, String solvent, int channelNo){
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		if (!service.saveActuatorPositions(nuclear, solvent, channelNo)) {
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;						
	}

	/**
	 * Returns false when no service is found or the stop request is refused; the reference is
	 * released in every case after a successful lookup.
	 */
	public boolean stopAllBrukerMotors() {
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		if(!service.stopAllProbeMotors()){
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;		
	}

	public boolean setBrukerActuatorPosi(int actNo, int posistion) {
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		// Actuator number and position are narrowed to bytes with a fixed middle argument of 1, so
		// a position of 300 is sent as 44.
		if(!service.setProbeMotorPosition((byte)actNo, (byte)1, (byte)posistion)){
			context.ungetService(ref);
			return false;
		}
				
		context.ungetService(ref);
		return true;
		
	}

	/**
	 * The boolean reports only whether the request for the parameter was accepted.
	 */
	public boolean getMagicalParamValue(String paramIdentifier) {
		checkExpCtrlService();
		if(ref == null){
			log.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		if(!service.getMagicalParamValue(paramIdentifier)){
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;
		
	}
	
	/**
	 * Does nothing until setSTMDisplayViewCloseListener has supplied a listener.
	 */
	public void updateSTMViewShowButton() {
		if (displayCloseListener != null) {
			displayCloseListener.updateCheckButton();
		}
	}

	/**
	 * Same lookup, call and release sequence as the other PLC requests, without arguments.
	 */
	public boolean sendReadPLCInitFile() {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.sendReadPLCInitFile()) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	/**
	 * Returns the service's answer, releasing the reference on both outcomes.
	 */
	public boolean sendReadNoPLCInitParamFile() {
		  checkExpCtrlService();
		  if(ref == null){ log.error("ref == null"); return false; }
		  if(service == null){ context.ungetService(ref); log.error("service == null");
		  return false; } 
		  
		  if (!service.sendReadNoPLCInitParamFile() ) {
			  context.ungetService(ref); return false;
		  }
		  
		  context.ungetService(ref); return true;
	}

	/**
	 * The package string is forwarded as is to the service's save call.
	 */
	public boolean sendSavePLCInitInfo(String pkg) {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.sendSavePLCInitFileInfo(pkg)) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Counterpart of sendSavePLCInitInfo for the parameter file used without a PLC.
	 */
	public boolean saveNoPLCInitParamInfo(String pkg) {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.sendSaveNoPLCInitParamFileInfo(pkg)) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	/**
	 * Forwards the parameter text to the service unchanged.
	 */
	public boolean sendReadPLCInfo4PLC(String paramInfo) {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.sendReadPLCInfo4PLC(paramInfo)) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}

	/**
	 * Returns true only after a found service accepted the read request.
	 */
	public boolean sendReadPLCInitInfo4File() {
		checkExpCtrlService();
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.sendReadPLCInitInfo4File()) {
			context.ungetService(ref);
			return false;
		}

		context.ungetService(ref);
		return true;
	}
}
