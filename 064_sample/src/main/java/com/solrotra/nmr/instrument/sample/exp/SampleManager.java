/*
 * Singleton that sends manual and autosampler sample commands and solvent changes to the
 * experiment-control OSGi service, and keeps the sample state that service reports back. Each
 * command checks its preconditions (whether the autosampler is enabled, idle system status, no
 * spinning), writes an audit entry, looks up IExpCtrlInterf through the bundle context, makes one
 * call and releases the service. setContext must supply the bundle context before any command can
 * reach the service. After addHttpListener registers this object, handleHttpData receives pushed
 * data and updates ascStatus, isAutosampleMeg, isAutosampleFinished and isResponsed, which callers
 * read through the getters.
 */
package com.solrotra.nmr.instrument.sample.exp;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.AutoSampleChanger;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.dialog.SampleDialog;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.instrument.sample.status.SampleStatus;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Implements IHttpDataListener so the control service can push info codes to handleHttpData once
 * addHttpListener has registered this instance.
 */
public class SampleManager implements IHttpDataListener{
	private static Logger log = LoggerFactory.getLogger(SampleManager.class);
	
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static SampleManager manager = null;
	/**
	 * Null until setContext is called; each command looks up the service through it anew and does
	 * not keep the service object.
	 */
	private BundleContext context = null;
	
	//auto sample changer
	private boolean[] ascStatus = null;
	
	//autoSample utility added
	private boolean isAutosampleMeg = false;/*auto sample message*/
	/**
	 * Copied from the finished flag of an info 21 message whose experiment type is 12; nothing
	 * here clears it except the setter.
	 */
	private boolean isAutosampleFinished = false;
	/**
	 * Becomes true on every info 21 message of experiment type 12; only the setter sets it back to
	 * false.
	 */
	private boolean isResponsed = false;
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized SampleManager getInstance() {
		if (null == manager) {
			manager = new SampleManager();
		}
		return manager;
	}
	
	private SampleManager() {
		// One entry per autosampler slot, all starting as true; with slotnum 8 the array holds
		// eight true values until info 148 data replaces it.
		ascStatus = new boolean[CompManager.getInstance().getAutoSampleChanger().slotnum];
		for (int i = 0; i < ascStatus.length; i++) 
			ascStatus[i] = true;
	}
	
	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	//inject
	public boolean inject() {
		//check whether auto sample changer should be used
		if(CompManager.getInstance().isAutoSampleChangerEnabled()) {
			// Manual inject is refused while the autosampler is enabled, and the message points
			// the user to the aij command instead.
			log.error("Auto sample changer should be used, please use command aij.");
			NMRLog.error(NLS.bind(Messages.SampleManager_Error_AutoSample_BeUsed, "aij"));
			return false;
		}	
		
		// Only idle status passes checkSysStatus, so inject is rejected during any other system
		// activity.
		if (!checkSysStatus()) {
			log.error("the operation is invalid in current system status");
			NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
			return false;
		}
		if (SpinManager.getInstance().isSpin()) {
			/*can't operation in spinning*/
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);
			return false;
		}
		if (null == context) {
			log.error("context == null");
			return false;
		}
		//audit event: inject sample
		AuditsysLog.audit("Inject sample");
		
		// An exception during lookup and a null reference both end in false, with nothing sent to
		// the console.
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
			return false;
		}
		if (null == ref) {
			log.error("failed to get console service");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (null == expCtrlService) {
			log.error("failed to get expCtrlService");
			return false;
		}
		// Code 1 is the value inject and injectByManual pass, and code 2 is the value eject and
		// ejectByManual pass. The service is released on both the failure and success paths.
		if (!expCtrlService.controlSample(1)) {
			log.error("inject failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	//eject
	public boolean eject() {
		//check whether auto sample changer should be used
		if(CompManager.getInstance().isAutoSampleChangerEnabled()) {
			// Mirrors inject, but here the spin check runs before the status check, so a spinning
			// sample is reported first.
			log.error("Auto sample changer should be used, please use command aej.");
			NMRLog.error(NLS.bind(Messages.SampleManager_Error_AutoSample_BeUsed, "aej"));
			return false;
		}	
		if (SpinManager.getInstance().isSpin()) {
			/*can't operation in spinning*/
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);
			return false;
		}
		if (!checkSysStatus()) {
			log.error("the operation is invalid in current system status");
			NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
			return false;
		}
		if (null == context) {
			log.error("context == null");
			return false;
		}
		//audit event: eject sample
		AuditsysLog.audit("Eject sample");
		
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
			return false;
		}
		
		if (null == ref) {
			log.error("failed to get console service");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (null == expCtrlService) {
			log.error("failed to get expCtrlService");
			return false;
		}
		// Same call as inject with code 2; the service is released whether or not it succeeds.
		if (!expCtrlService.controlSample(2)) {
			log.error("eject failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	//auto sample changer injection
	public boolean aij(int sampleNo) {
		log.debug("AutoSampleChangerCommand.aij");
		// The opposite guard to inject: aij only runs when the autosampler is enabled.
		if(!CompManager.getInstance().isAutoSampleChangerEnabled()) {
			log.error("Auto sample changer is not available!");
			NMRLog.error(Messages.SampleManager_Error_AutoSample_Is_Not_Available);
			return false;
		}
		if (!checkSysStatus()) {
			log.error("Can not inject the sample in! Please try again when system status is idle.");
			NMRLog.error(Messages.SampleManager_Error_Inject_TryAgain_WhenIdle);
			return false;
		}
		
		AutoSampleChanger autosampleChanger = CompManager.getInstance().getAutoSampleChanger();
		if(null == autosampleChanger) {
			log.error("Failed to get slots of auto sample changer.");
			return false;
		}
		int slotnum = autosampleChanger.slotnum;
		// Slot numbers are 1-based. With slotnum 8, values 1 through 8 pass, while 0 or 9 log the
		// slot count and return false.
		if(sampleNo<1 || sampleNo>slotnum) {
			log.error("The auto sample changer has only "+slotnum+" slots.");
			NMRLog.error("The auto sample changer has only "+slotnum+" slots.");
			return false;
		}
		if (SpinManager.getInstance().isSpin()) {
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);
			return false;
		}
		// Unlike inject, a lookup exception is only logged here. The reference stays null, the
		// audit entry is still written, and the null check below then returns false.
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
		}
		AuditsysLog.audit("Inject sample :" + sampleNo);
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		}
		
		// The first argument is 0 here, 1 in aej and 2 in initasc. Only this call passes a slot
		// number, and every call sends the current global solvent.
		if (!expCtrlService.controlAutoSample(0, 0, 0, sampleNo, NmrGlobal.getInstance().getSolvent())) {
			log.error("inject failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	//auto sample changer ejection
	public void aej() {
		// Returns nothing; every failure is only logged, so callers cannot tell whether the eject
		// reached the changer.
		log.debug("AutoSampleChangerCommand.aej");
		if(!CompManager.getInstance().isAutoSampleChangerEnabled()) {
			log.error("Auto sample changer is not available!");
			NMRLog.error(Messages.SampleManager_Error_AutoSample_Is_Not_Available);
			return;
		}
		if(!checkSysStatus()) {
			log.error("Can not eject the sample out! Please try again when system status is idle.");
			NMRLog.error(Messages.SampleManager_Error_Not_Eject_TryAgain_WhenIdle);
			return;
		}	
		if (SpinManager.getInstance().isSpin()) {
			/*can't operation in spinning*/
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);
			return;
		}
		AuditsysLog.audit("Eject sample");
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
		}
		
		if (ref == null) {
			log.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}
		
		// The service is released whether or not the eject succeeded, because the failure branch
		// does not return early.
		if (!expCtrlService.controlAutoSample(1, 0, 0, 0, NmrGlobal.getInstance().getSolvent())) {
			log.error("eject failed");
		}
		context.ungetService(ref);
		
	}
	
	//auto sample changer initialization
	public void initasc() {
		// Same guard order and lookup pattern as aej. The audit entry is written before the
		// service lookup, so it is recorded even when the lookup fails.
		log.debug("AutoSampleChangerCommand.initasc");
		if(!CompManager.getInstance().isAutoSampleChangerEnabled()) {
			log.error("Auto sample changer is not available!");
			NMRLog.error(Messages.SampleManager_Error_AutoSample_Is_Not_Available);
			return;
		}
		if(!checkSysStatus()) {
			log.error("Can not initialize auto sample changer! Please try again when system status is idle.");
			NMRLog.error(Messages.SampleManager_Error_Failed_Initialize_AutoSample_TryAgain_WhenIdle);
			return;
		}
		if (SpinManager.getInstance().isSpin()) {
			/*can't operation in spinning*/
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);
			return;
		}
		AuditsysLog.audit("Initialize the autosampler");
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
		}
		
		if (ref == null) {
			log.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}
		
		if (!expCtrlService.controlAutoSample(2, 0, 0, 0, NmrGlobal.getInstance().getSolvent())) {
			log.error("initialize failed");
		}
		context.ungetService(ref);
	}
	
	//auto sample changer status
	public boolean[] getAscStatus() {
		// Rebuilds the array with every entry true whenever the configured slot count differs from
		// its length, for example after a change from 8 to 16 slots. That rebuild discards any
		// status taken from info 148. The returned array is the field itself, so changes made by a
		// caller are seen by every later caller.
		int slotnum = CompManager.getInstance().getAutoSampleChanger().slotnum;
		if(null == ascStatus || ascStatus.length != slotnum) {
			ascStatus = new boolean[slotnum];
			for (int i = 0; i < ascStatus.length; i++) {
				ascStatus[i] = true;
			}
		}
		return ascStatus;
	}
	
	//select solvent
	public void selSolvent() {
		// Display.getCurrent is only non-null on the SWT UI thread, so selSolvent has to be called
		// from that thread.
		SampleDialog dialog = new SampleDialog(Display.getCurrent().getActiveShell());
		int open = dialog.open();
		// Only Window.OK applies the chosen solvent.
		if(open == Window.OK) {
			String solvent = dialog.getSolvent();
			// Passes true so the control server also learns of a solvent chosen in the dialog.
			updateSolventInfo(solvent,true);
		}
	}
	/**
	 * update solvent information
	 * @param solvent
	 */
	public void updateSolventInfo(String solvent,boolean noticCtrl) {
		// Order of steps: keep the old value, store the new one globally, notify listeners with
		// both values, save it to global.xml, then optionally tell the control server. Listeners
		// therefore already see the new value through NmrGlobal.
		String oldSolvent = NmrGlobal.getInstance().getSolvent();
		NmrGlobal.getInstance().setSolvent(solvent);
		NmrListeners.getInstance().fireSolventChange(oldSolvent, solvent);
		
		File globalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		new GlobalConfigIO().modifyXmlFile(globalFile, "solvent", solvent);
		//notify spectrometer control
		if(noticCtrl) {
			notifyExpCtrlChangeSolvent(solvent);
		}
	}
	
	/**
	 * notify expCtrl change solvent
	 * @param solvent solvent name
	 * @return boolean
	 */
	private boolean notifyExpCtrlChangeSolvent(String solvent) {
		// Returns false at every failed step, but updateSolventInfo ignores the result, so a
		// failed notification only shows in the log.
		if (null == context) {
			log.error("context == null");
			return false;
		}
		
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
			return false;
		}
		if (null == ref) {
			log.error("failed to get console service");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (null == expCtrlService) {
			log.error("failed to get expCtrlService");
			return false;
		}
		if (!expCtrlService.notifyExpCtrlChangeSolvent(solvent)) {
			log.error("notifyExpCtrlChangeSolvent failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * check system status
	 * @return boolean
	 */
	public boolean checkSysStatus() {
		// Only status 1 (idle) returns true; every other value blocks the commands that call this
		// check.
		int currstatus = NmrGlobal.getInstance().getSysStatus();
		log.info("current system status : " + SysStatus.getInstance().getStatusNameByNo(currstatus));
		//1: idle
		if (1 == currstatus) {
			return true;
		}
		return false;	
	}
	
	//add http listener
	public void addHttpListener() {
		// Needs setContext first. Unlike the commands, the lookup here is not wrapped in a try
		// block.
		if(context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if(expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}
		//sample status
		if(!expCtrlService.addHttpDataListener(80, this)) {
			log.error("failed to addHttpDataListener");
		}
		//auto sample status
		if(!expCtrlService.addHttpDataListener(148, this)) {
			log.error("failed to addHttpDataListener");
		}	
		//current slot no
		if(!expCtrlService.addHttpDataListener(54, this)) {
			log.error("failed to addHttpDataListener");
		}	
		//solvent info
		if(!expCtrlService.addHttpDataListener(16, this)) {
			log.error("failed to addHttpDataListener");
		}
		
		// add auto sample
		if(!expCtrlService.addHttpDataListener(14, this)) {
			log.error("failed to addHttpDataListener for auto sample info");
		}
		//add exp finish
		if(!expCtrlService.addHttpDataListener(21, this)) {
			log.error("failed to addHttpDataListener for exp finished");
		}
		
		// Releases this method's use of the service object once all six registrations have been
		// attempted.
		context.ungetService(ref);
	}	
	
	//handle Http
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// Info 80 carries a Boolean telling whether the sample is in the magnet. The UI state is
		// updated through asyncExec so the update runs on the UI thread, whichever thread delivers
		// the data.
		if (info == 80) {
			final boolean isSampleIn = (Boolean)data;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					SampleStatus.getInstance().updateStatus(isSampleIn);//update status
					SpectrometerStatus.getInstance().setSampleInMagnet(isSampleIn);
				}
			});
		} else if (info == 148) {
			// Info 148 replaces ascStatus with one entry per string. Boolean.parseBoolean turns
			// anything other than "true" (in any case) into false. The update is skipped while
			// status is 14, and a wrong data type is caught and only logged.
			try {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				//14: auto sample changer working
				if(currstatus != 14){
					String[] status = (String[])data;
					ascStatus = new boolean[status.length];
					for(int i = 0; i < ascStatus.length; i++) {
						ascStatus[i] = Boolean.parseBoolean(status[i]);
					}
				}else {
					log.error("Current status is autosample,can't upgrade sample status .");
				}
			} catch (Exception e) {
				log.error("parase ASC status failed");
			}
		} else if(info == 54) {
			//current slot no, used in ASC mode
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if(null != minor) {
						int currSlotNo = Integer.parseInt(String.valueOf(minor));
						SpectrometerStatus.getInstance().setCurrSlotNo(currSlotNo);
					}
				}
			});
		} else if(info == 16) {
			//get solvent
			String solvent = String.valueOf(data);
			log.info("handle solvent info :solvent: "+solvent);
			if (!solvent.isEmpty()) {
				updateSolventInfo(solvent,false);
			}
		} else if (info == 14) {
			//auto,auto sample information 
			if (data == null) {
				log.error("auto sample information data is null");
				return;
			}
			AutoSampleInfoParam autoSampleInfo = (AutoSampleInfoParam) data;
			log.debug("auto sample info:"+autoSampleInfo.operation+", "+autoSampleInfo.sampleNo+", "+autoSampleInfo.sectionNo+", "+autoSampleInfo.errorNo);
			//3: inject finished, 4: eject finished
			if(autoSampleInfo.operation == 3){
				// The flag stays true until a caller clears it with setAutosampleMeg.
				isAutosampleMeg = true;
			}else if(autoSampleInfo.operation == 4){
				isAutosampleMeg = true;
			}
		} else if (info == 21) {
			//exp finish
			String[] expInfos = (String[]) data;
			String strExpType = expInfos[2];
			String strFinished = expInfos[4];
			boolean isFinished = Boolean.valueOf(strFinished).booleanValue();
			// A non-numeric type makes Integer.parseInt throw, and this branch has no catch around
			// it.
			int expType = Integer.parseInt(strExpType);
			//12: auto sample experiment type
			if(expType == 12){
				isResponsed = true;
				isAutosampleFinished = isFinished;
			}
		}
	}
	
	//inject sample by manual 
	public boolean injectByManual() {
		// Same as inject except that the autosampler and idle-status checks are skipped; only
		// spinning and a missing context block it.
		if (SpinManager.getInstance().isSpin()) {
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);	
			return false;
		}
		if (null == context) {
			log.error("context == null");
			return false;
		}
		//audit event: inject sample
		AuditsysLog.audit("Inject sample");
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
			return false;
		}
		if (null == ref) {
			log.error("failed to get console service");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (null == expCtrlService) {
			log.error("failed to get expCtrlService");
			return false;
		}
		if (!expCtrlService.controlSample(1)) {
			log.error("inject failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	// send order to spectrometer control server ,change bore flow
	public boolean setASCControlGas(byte ASCControlGas) {
		// Sends the given byte to the control server unchanged, with the same lookup, failure and
		// release pattern as the manual commands.
		if (null == context) {
			log.error("context == null");
			return false;
		}
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
			return false;
		}
		if (null == ref) {
			log.error("failed to get console service");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (null == expCtrlService) {
			log.error("failed to get expCtrlService");
			return false;
		}
		if (!expCtrlService.setASCControlGas(ASCControlGas)) {
			log.error("failed to controlAutoSampleMode");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	//eject sample by manual
	public boolean ejectByManual() {
		// Counterpart of injectByManual, sending code 2 with the same reduced checks.
		if (SpinManager.getInstance().isSpin()) {
			NMRLog.error(Messages.SampleStatus_error_TryAgainAfterStopSpin);
			return false;
		}
		if (null == context) {
			log.error("context == null");
			return false;
		}
		//audit event: eject sample
		AuditsysLog.audit("Eject sample");
		ServiceReference ref = null;
		try {
			ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		} catch (Exception e) {
			log.error("failed to get console service");
			return false;
		}
		if (null == ref) {
			log.error("failed to get console service");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (null == expCtrlService) {
			log.error("failed to get expCtrlService");
			return false;
		}
		if (!expCtrlService.controlSample(2)) {
			log.error("eject failed");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	
	/********************** set and get ********************/
	public boolean isAutosampleMeg() {
		return isAutosampleMeg;
	}
	/**
	 * Lets a caller clear the flag before waiting for the next autosampler message, since
	 * handleHttpData only ever sets it.
	 */
	public void setAutosampleMeg(boolean isAutosampleMeg) {
		this.isAutosampleMeg = isAutosampleMeg;
	}
	
	/**
	 * Holds the finished flag of the latest type 12 experiment message; read it together with
	 * isResponsed to tell whether any reply has arrived.
	 */
	public boolean isAutosampleFinished() {
		return isAutosampleFinished;
	}
	public void setAutosampleFinished(boolean isAutosampleFinished) {
		this.isAutosampleFinished = isAutosampleFinished;
	}
	public boolean isResponsed() {
		return isResponsed;
	}
	/**
	 * Clearing this before starting an autosampler experiment lets a caller tell a new reply from
	 * an old one.
	 */
	public void setResponsed(boolean isResponsed) {
		this.isResponsed = isResponsed;
	}
}
