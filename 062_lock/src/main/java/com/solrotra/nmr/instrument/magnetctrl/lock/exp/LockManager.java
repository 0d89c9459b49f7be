/*
 * Keeps one shared object that connects the lock and shim parameters in the user interface to the
 * experiment-control service published through OSGi. Each outgoing command looks up IExpCtrlInterf
 * through the stored BundleContext, makes one call, and then releases the service reference.
 * Incoming data arrives in handleHttpData, keyed by the numeric codes registered in
 * setLockDataListener. Lock samples, lock parameters and z0 values are handed to the SWT display
 * thread, where they update the lock level, the chart, the lock status and the views. Auto-lock
 * progress is tracked in the isResponsed and isAutoLockFinished flags: sendALock clears the
 * response flag, and a matching experiment message or property event sets the flags. setContext
 * must be called first, because every service call logs an error and stops while the context is
 * null.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.exp;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.Lock;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.lock.Activator;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.lock.status.LockStatus;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.ILockViewListener;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.LockDisplayViewListener;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.LockParamPropertyChangeListener;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class LockManager implements IHttpDataListener,PropertyChangeListener{
	private static Logger log=LoggerFactory.getLogger(LockManager.class);
	/**
	 * A separate logger named "lock" receives the per-frame lock levels, so these frequent debug
	 * lines stay out of the class log.
	 */
	private static Logger lockLog = LoggerFactory.getLogger("lock");
	private static LockManager instance = null;
	private LockDisplayViewListener listener = null;
	/**
	 * Must be set before any service call; every method that reaches the experiment-control
	 * service checks it first.
	 */
	private BundleContext context = null;
	private ILockViewListener lockViewListener = null;
	/**
	 * Holds back the user-visible error for a bad system status until one controlLock call has
	 * passed its status check; sendALock reads this flag but never clears it.
	 */
	private boolean isFirstCfg = true;
	/**
	 * Static, and written only by controlAutoZ0 from the lock parameters; when reading the
	 * parameters throws, they fall back to 0 and 5.
	 */
	public static int lockon = 0;
	public static int lockpoint = 5;
	public boolean isAutoLockFinished = false;// 是否完成alock
	/**
	 * Cleared at the start of every sendALock call and set when the type-4 experiment message
	 * arrives in handleHttpData.
	 */
	public boolean isResponsed = false;

	private LockManager() {
	}

	/**
	 * Creates the instance lazily on the first call; the synchronized method keeps concurrent
	 * first calls from creating two instances.
	 */
	public static synchronized LockManager getInstance() {
		if (instance == null) {
			instance = new LockManager();
		}
		return instance;
	}

	public void setContext(BundleContext context) {
		this.context = context;
	}


	public void setLockDisplayViewListener(LockDisplayViewListener listener) {
		this.listener = listener;
	}

	public void setLockViewListener(ILockViewListener viewListener) {
		this.lockViewListener = viewListener;
	}

	public boolean isAutoLockFinished() {
		return isAutoLockFinished;
	}

	public void setAutoLockFinished(boolean isAutoLockFinished) {
		this.isAutoLockFinished = isAutoLockFinished;
	}

	public boolean isResponsed() {
		return isResponsed;
	}

	public void setResponsed(boolean isResponsed) {
		this.isResponsed = isResponsed;
	}

	/**
	 * Registers this object, not the httplistener argument, for seven data codes; all of them are
	 * later dispatched in handleHttpData.
	 */
	public void setLockDataListener(final IHttpDataListener httplistener) {
		
		if (context == null) {
			log.error("context == null");
			return;
		}

		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		} else {

			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
			if (expCtrlService == null) {
				log.error("expCtrlService == null");
				return;
			}

			// Each registration is tried on its own, so one failure is logged and the remaining
			// codes are still added.
			if (!expCtrlService.addHttpDataListener(2, this)) {
				log.error("failed to add lock data listener");
			}

			if (!expCtrlService.addHttpDataListener(3, this)) {
				log.error("failed to add lock parameter listener");
			}
			if (!expCtrlService.addHttpDataListener(34, this)){
				log.error("failed to add lock parameter listener");
			}
			if (!expCtrlService.addHttpDataListener(50, this)){
				log.error("failed to add lock parameter listener");
			}
			if (!expCtrlService.addHttpDataListener(21, this)) {
				log.error("failed to add expfinished listener");
			}
			if (!expCtrlService.addHttpDataListener(304, this)) {
				log.error("failed to add expfinished listener");
			}
			if (!expCtrlService.addHttpDataListener(297, this)) {
				log.error("failed to add expfinished listener");
			}

			// Only the service reference is released here; the registrations stay with the service
			// until removeLockListener runs.
			context.ungetService(ref);
		}

	}

	public void removeLockListener() {
		
		if (context == null) {
			log.error("context == null");
			return;
		}

		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		} else {

			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
			if (expCtrlService == null) {
				log.error("expCtrlService == null");
				return;
			}

			// A single call removes this listener from every code it was registered for.
			if (!expCtrlService.removeHttpDataListener(this)) {
				log.error("failed to remove lock listener");
			}

			context.ungetService(ref);
		}
		
	}

	public boolean controlLock() {
		// Lock parameters are sent only while the system status is 1 or 14; any other status is
		// rejected before the service lookup.
		int currStatus = NmrGlobal.getInstance().getSysStatus();				
		if(currStatus != 1 && currStatus != 14){
			log.error("Failed to send Lock Parameters in current system status "+SysStatus.getInstance().getStatusNameByNo(currStatus));			
			if(!isFirstCfg)
				NMRLog.error(NLS.bind(Messages.LockManager_Error_Failed_Send_Lock_Params_CurrentStatus,SysStatus.getInstance().getStatusNameByNo(currStatus)));				
			return false;			
		}
		// Reached only after the status check passes, so later status failures are also reported
		// through NMRLog.
		isFirstCfg=false;
		if (context == null) {
			log.error("context == null");
			return false;
		}
		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		} else {
			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
			if (expCtrlService == null) {
				log.error("expCtrlService == null");
				return false;
			}
			// Both the switch value and the full lock parameter package come from the "lock"
			// parameter group; if either is missing, the reference is released and nothing is
			// sent.
			Parameter lockOnParam = SysParameters.getInstance().getParameter("lock", "lockon");
			LockParam lockPara = LockParamUtil.getLockPkg(SysParameters.getInstance().getGroup("lock"));
			if(lockOnParam == null || lockPara == null){
				log.error("lock on or lockPara == null");	
				context.ungetService(ref);
				return false;
			}
			// This local Integer hides the static lockon field, which this method does not change;
			// any positive value counts as on, so 2 gives true and 0 gives false.
			Integer lockon = (Integer)lockOnParam.getValue();
			boolean isLockOn = false;
			if(lockon > 0)
				isLockOn = true;
			lockPara.dump();
			if (!expCtrlService.controlLock(isLockOn, lockPara)) {
				log.error("failed to control Lock");
				context.ungetService(ref);
				return false;
			}
			context.ungetService(ref);
			return true;			
		}
	}
	
	public boolean controlAutoZ0() {
		
		// The lock parameters are copied into the static fields before the context check, so they
		// change even when the command is never sent.
		Parameter lockOnParam = SysParameters.getInstance().getParameter("lock", "lockon");
		Parameter lockPointParam = SysParameters.getInstance().getParameter("lock", "lockpoint");
		if(lockOnParam == null || lockPointParam == null){
			log.error("the parameter of lock on or lock point is nnull");	
			return false;
		}else{
			try{
				lockon = lockOnParam.getIntValue();
				lockpoint = lockPointParam.getIntValue();
			}catch(Exception e){
				lockon = 0;
				lockpoint = 5;
			}
		}
		
		if (context == null) {
			log.error("context == null");
			return false;
		}
		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		} else {
			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
			if (expCtrlService == null) {
				log.error("expCtrlService == null");
				return false;
			}
			// Only the current solvent is passed to the service; the lockon and lockpoint values
			// are not passed in this call.
			if (!expCtrlService.controlAutoZ0(NmrGlobal.getInstance().getSolvent())) {
				log.error("failed to control AutoZ0");
				context.ungetService(ref);
				return false;
			}
			context.ungetService(ref);
			return true;			
		}
	}
	
	/**
	 * 手动执行Auto Lock校准
	 */
	public boolean controlAutoLock() {
		// Uses the solvent from the global settings, so it follows the same status, file and
		// service checks as sendALock.
		return sendALock(NmrGlobal.getInstance().getSolvent());
	}


	/**
	 * Codes 2, 3 and 34 do their work later on the SWT display thread through asyncExec, which is
	 * why data and minor are final. Codes 21, 304 and 297 run at once on the calling thread.
	 */
	public void handleHttpData(int info, final Object data, final Object minor) {
		
		if (info == 2) {
			Display.getDefault().asyncExec(new Runnable() {				
				public void run() {
					 
					if (data == null) {
						log.error("handle lock data is null");
						return;
					}
					
					try{
						double reLocklevel = 0.0d;
						double imLocklevel = 0.0d;
						// The data is cast to short[] and treated as pairs in the order real,
						// imaginary, real, imaginary.
						short[] lockData = (short[])data;
						
						int length = lockData.length;

						// 数据为实部、虚部交替排列
						if(length%2 == 0){
							double[] reData = new double[length/2];
							double[] imData = new double[length/2];
							double totalReData = 0.0d;
							double totalImData = 0.0d;

							// Only frames of 5 pairs or 550 pairs produce a level. Other even
							// lengths leave both levels at 0.0, and that 0.0 is still passed on to
							// LockStatus.
							if(length/2 == 5){

								for(int i = 0; i < length; i++){
									if(i%2 == 0){
										reData[i/2] = lockData[i];
										totalReData += reData[i/2];
									}else{
										imData[(i-1)/2] = lockData[i];
										totalImData += lockData[i];
									}																		
								}
								
								// Example for 5 pairs: real samples 10, 12, 11, 9 and 8 give
								// totalReData 50, which is passed with a count of 5.
								reLocklevel = MagnetCtrlParamUtil.getLockLevel(totalReData, (length/2));
								imLocklevel = MagnetCtrlParamUtil.getLockLevel(totalImData, (length/2));
								MagnetCtrlParamUtil.setLockLevel(reLocklevel);		
								
							}else if(length/2 == 550){
								// 前30个点置零，不计入锁场电平
								for(int i = 0; i < length; i++){
									if(i%2 == 0){
										if(i/2 < 30)
											reData[i/2] = 0;
										else
											reData[i/2] = lockData[i];

										totalReData += reData[i/2];
									}else{
										if((i-1)/2 < 30)
											imData[(i-1)/2] = 0;
										else
											imData[(i-1)/2] = lockData[i];

										totalImData +=imData[(i-1)/2];
									}																		
								}
								
								// The first 30 of 550 pairs are zeroed, so the sums cover 520
								// points and 520 is the count passed; only this frame size also
								// updates the chart.
								reLocklevel = MagnetCtrlParamUtil.getLockLevel(totalReData, (length/2-30));
								imLocklevel = MagnetCtrlParamUtil.getLockLevel(totalImData, (length/2-30));
								MagnetCtrlParamUtil.setLockLevel(reLocklevel);		

								if(listener != null)
									listener.updateChart(reData,imData);
							}

							lockLog.debug("reLocklevel: " + reLocklevel + " ,imLocklevel: " + imLocklevel);

							// Only the real-channel level is stored through setLockLevel and
							// passed to LockStatus; the imaginary level is only logged.
							LockStatus.getInstance().updateStatus(reLocklevel);

							
						}else{
							log.error("lock data length is not even number");
						}
					
					}catch(IOException e){
						log.error("failed to update tune data");
					}

				}				
			});
			
		}else if (info == 3) {			
			log.info("handle lock parameter "+info);

			Display.getDefault().asyncExec(new Runnable() {	
				public void run() {
					
					// For code 3 the parameter package comes in data and the on/off state in
					// minor, which is unboxed as a Boolean.
					if (data instanceof LockParam) {
						final LockParam lockParam = (LockParam) data;
						boolean isLockOn = (Boolean)minor;
						if (lockParam != null) {
							LockParamUtil.setLockParamValue(lockParam,isLockOn);
							if(lockViewListener != null)
								lockViewListener.updateViewParam();
						}
					}
				}
				});
			} else if (info == 34) {
				log.debug("handle z0 data "+info);
				
				Display.getDefault().asyncExec(new Runnable() {	
					public void run() {
						if (data != null) {
							// The map carries underscore-joined channel names and values plus the
							// coil type and a high-resolution flag, all as strings.
							Map<String, String> shimInfoMap = (Map<String, String>) data;
							String channelName = shimInfoMap.get("channel");
							String channelValue = shimInfoMap.get("value");
							String type = shimInfoMap.get("type");
							boolean highResolution = Boolean.valueOf(shimInfoMap.get("highResolution"));
							
							ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
											    			    			    		
							// A type or resolution mismatch with the configured shim coil rejects
							// the whole update and reports it in the UI log.
							if(!type.equals(shimCoil.shim_Type) || (highResolution != shimCoil.isHighResolution())){
								log.error("Shim coil type not match, ui type" + shimCoil.type + ", ctrl type:" + type);
								log.error("Shim coil type not match, ui highResolution" + shimCoil.isHighResolution() + ", ctrl highResolution:" + highResolution);
								UILogs.error("Shim coil type not match");
								return;
							}							
							
							String[] channels = channelName.split("_");
							String[] values = channelValue.split("_");
							
							// An update is rejected only when the counts differ and there is more
							// than one channel. For example, "z0_z1" with "120" is rejected, while
							// "z0" with "120_5" goes ahead and uses 120.
							if(channels.length != values.length && channels.length !=1){
								log.debug("shim channel length not equalwith channael value length");
								return;
							}
							
							ParameterSet shimParamSet = SysParameters.getInstance().getGroup("shim");

							if (shimParamSet != null) {
								
								for(int i = 0; i< channels.length; i++){
									String name = channels[i];
									String value = values[i];
									// 当从ctrlSystem返回z0的值后，只对z0的值进行修改。
									if(name.equals("z0")){
										// Only z0 is written, and only when the shim group holds
										// it. For example, "z0_z1" with "120_5" sets z0 to 120 and
										// ignores z1.
										if (shimParamSet.contains(name)) {
											if(shimCoil.shim_Type.equals("Matrix")){
												// For a Matrix coil the value must first pass the
												// matrix check; a failure ends the update before the
												// views are refreshed.
												if (!ShimMatrixParamManager.getInstance().verifyParam(name, Integer.valueOf(value))){
													log.debug("failed to check z0 parameter.");
													return;											
												}									
											}
											shimParamSet.getParameter(name).setValue(Integer.valueOf(value),true,false);											
										}
									}
								}	
								if(lockViewListener != null)
									lockViewListener.updateZ0();
							} else {

								return;
							}

						} else {

							log.debug("handle shim data failed ");
						}
					}
				});
		} else if (info == 50) {
			log.debug("handle auto z0 finished");
			// 预留
			
		}else if(info == 21){
			// Code 21 must carry exactly five strings. Only experiment type "4" is used, and its
			// last entry becomes the finished flag: "true" in any case gives true, and every other
			// text gives false.
			String[] expInfos = (String[]) data;
			if (expInfos.length != 5) {
				log.error("exp info is invalid.");
				return;
			} else {
				String expType = expInfos[2];
				if (expType.equals(String.valueOf(4))) {
					isResponsed = true;
					isAutoLockFinished = Boolean.valueOf(expInfos[4]);// 最后一个值判断是否完成
				}
			}
		}else if(info == 304){
			// Codes 304 and 297 carry a lock type from two different senders. Each is compared
			// with the configured Lock component, and a mismatch is only reported, with nothing
			// changed.
			String lockTypeEMC = (String)data;
			Lock lockparam = CompManager.getInstance().getLock();
			if(!lockTypeEMC.equals(lockparam.type)){
				UILogs.error("The lockType is different, hardware:"+lockTypeEMC+", SpinStudioJ:"+lockparam.type);
			}
		}else if (info == 297){
			String lockType = (String)data;
			Lock lockparam = CompManager.getInstance().getLock();
			if(!lockType.equals(lockparam.type)){
				UILogs.error("The lockType is different, nmrexpctrl:"+lockType+", UI:"+lockparam.type);
			}			
		}
	}
	
	public void addLockParamPropertyChangeListener() {
		// Each lock parameter gets its own new listener instance, so calling this again adds
		// another set of listeners.
		ParameterSet lockParams = SysParameters.getInstance().getGroup("lock");
		if (lockParams != null) {
			for (String name : lockParams.getParaMap().keySet()) {
				Parameter param;
				param = lockParams.getParameter(name);
				if (param != null) {
						param.addPropertyChangeListener(new LockParamPropertyChangeListener() {
						});
				}
			}
		}
	}

	/**
	 * 停止AutoLock 
	 */
	public boolean stopAutoLock() {
		if (context == null) {
			log.error("context == null");
			return false;

		}
		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {

			log.error("ref == null");
			return false;
		} else {
			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
			if (expCtrlService == null) {
				log.error("expCtrlService == null");
				return false;
			}

			if (!expCtrlService.stopAutoLock()) {
				log.error("failed to send stop auto lock command");
				context.ungetService(ref);
				return false;
			}
			context.ungetService(ref);
			return true;
		}

	}
	public void propertyChange(PropertyChangeEvent evt) {
		// "alockFinishedListener" only sets the finished flag and does not touch isResponsed;
		// "lockTypeChanged" forwards the new value's text to the service through setLockType.
		if (evt.getPropertyName().equals("alockFinishedListener")) {
			setAutoLockFinished(true);
		} else if (evt.getPropertyName().equals("lockTypeChanged")) {
			String type = evt.getNewValue().toString();
			setLockType(type);
		}

	}
	/**
	 * 添加AutoLock 指令
	 */
	public boolean sendALock(String solvent){
		// The flag is cleared before any check, so even a rejected request drops an earlier
		// response.
		setResponsed(false);
		
		int currStatus = NmrGlobal.getInstance().getSysStatus();	
		// Auto lock needs status 1 exactly, which is stricter than controlLock, where 14 is also
		// allowed.
		if(currStatus != 1){
			log.error("Failed to send  alock command  in current system status "+SysStatus.getInstance().getStatusNameByNo(currStatus));	
			if(!isFirstCfg)
			NMRLog.error(NLS.bind(Messages.LockManager_Error_Failed_Send_Lock_Params_CurrentStatus,SysStatus.getInstance().getStatusNameByNo(currStatus)));	
			return false;			
		}
		
		if(context == null){
			log.error("context == null"); 
			return false;
		}
		
		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("ref == null"); 
			
			return false;
		}else{		
			
			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);			
			if(expCtrlService == null){
				log.error("expCtrlService == null"); 
				return false;
			}

			// The auto directory depends on the console version; the autolock.nmr file inside it
			// is checked or created before it is submitted.
			File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			if(autoPath == null){
				log.error("autoPath == null");
				context.ungetService(ref);
				return false;
			}
						
			String nmrfile = "autolock.nmr";
			final File autoLockFile = new File(autoPath.getAbsoluteFile(), nmrfile);
			if(!checkAutoLockNMRFile(autoPath, autoLockFile, nmrfile)){
				log.error("Failed to check auto lock file!");
				return false;
			}
			
			String autoLockFilePath = autoLockFile.getAbsolutePath();
			// Backslashes become forward slashes, so a path such as auto\autolock.nmr is sent as
			// auto/autolock.nmr.
			autoLockFilePath = autoLockFilePath.replace("\\", "/");
			String inFilePath="/";
			
			// The file path and the solvent go to the service together; the leading 0 and the
			// trailing false are passed unchanged in every call.
			if(!expCtrlService.controlAutoLock(0,solvent, autoLockFilePath,inFilePath,false)){
				log.error("failed to submit AutoLock");
				context.ungetService(ref);
				return false;
			}		

			context.ungetService(ref);
			return true;
		}
	}
	

	public boolean checkAutoLockNMRFile(File autoPath, File autoLockFile, String nmrfile){
		// 文件超过5000KB时重新拷贝
		if(autoLockFile.length()/1024 > 5000){
			autoLockFile.delete();
		}
		// A missing or deleted file is copied from the template of the current console type.
		if(!autoLockFile.exists()){
			// Q1 is the default template folder; Q2 is chosen only when the global console version
			// reports Q2.
			String consoleType = "Q1";
			if(NMRGlobal.getInstance().isQ2ConsoleVersion())
				consoleType = "Q2";
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resources/" +consoleType + "/data/"+ nmrfile,
					autoPath.getAbsolutePath(), false);
			// The gains are raised only right after a fresh copy, so a file that is reused is
			// never raised twice.
			if(NMRGlobal.getInstance().isQ2ConsoleVersion())
				modifyGainInfoForNMRFile(autoLockFile);
		}
		return true;
	}
	
	public void addLockTypePropertyChangeListener() {
		// lockTypeChanged events arrive in propertyChange.
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.lockTypeChanged, this);
	}
	
	public boolean setLockType(String type) {
		// A null or empty type is rejected before the service lookup, so nothing is sent.
		if(type == null || type.equals("")){
			log.error("lock type is error, type:" + type);
			return false;
		}
		
		if (context == null) {
			log.error("context == null");
			return false;

		}
		final ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {

			log.error("ref == null");
			return false;
		} else {
			final IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
			if (expCtrlService == null) {
				log.error("expCtrlService == null");
				return false;
			}

			if (!expCtrlService.setLockType(type)) {
				log.error("failed to send stop auto lock command");
				context.ungetService(ref);
				return false;
			}
			context.ungetService(ref);
			return true;
		}
	}

	public void modifyGainInfoForNMRFile(File lockNmrFile){
		try {

			if (null == lockNmrFile || !lockNmrFile.exists()) {
				log.error("null == lockNmrFile || !lockNmrFile.exists()");
			}
			WnmrIn wnmrin = new WnmrIn();
			WnmrOut wnmrout = new WnmrOut();
			// The active acquisition set and the status acquisition set are read separately; both
			// must be present, or neither is changed.
			ParameterSet acquActiveParam = wnmrin
					.readParamSetInNmrFile(lockNmrFile, "acqupara",
							NmrUser.nmrfilePasswd, false);
			ParameterSet acquStatusParam = wnmrin
					.readParamSetInNmrFile(lockNmrFile, "acquparas",
							NmrUser.nmrfilePasswd, false);

			if (null == acquActiveParam || null == acquStatusParam) {
				 log.error("null == acquActiveParam || null == acquStatusParam");
				return;
			}

			if (acquActiveParam.contains("gain")) {
				Parameter gainParam = acquActiveParam.getParameter("gain");
				@SuppressWarnings("unchecked")
				Map<String, String> attrMap = gainParam.getAttributes();
				// The attribute map is copied into a new LinkedHashMap before it is set back,
				// which keeps the insertion order and replaces the map the parameter holds.
				attrMap.put("max", "94.5");
				gainParam.setAttributes(new LinkedHashMap<>(attrMap));
				// The gain rises by 32 with a new maximum of 94.5, so for example a gain of 20.0
				// becomes 52.0.
				gainParam.setValue(Double.valueOf(gainParam.getDoubleValue() + 32.0));

				wnmrout.writeParameterSetInNmrFile(lockNmrFile, "acqupara",
						acquActiveParam, false);

			}
			if (acquStatusParam.contains("gain")) {
				Parameter gainParam = acquStatusParam.getParameter("gain");
				@SuppressWarnings("unchecked")
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94.5");
				gainParam.setAttributes(new LinkedHashMap<>(attrMap));
				gainParam.setValue(Double.valueOf(gainParam.getDoubleValue() + 32.0));

				// Each section is written back as soon as it is changed, so a failure later on
				// leaves the earlier sections already updated.
				wnmrout.writeParameterSetInNmrFile(lockNmrFile, "acquparas",
						acquStatusParam, false);
			}
			
			ParameterSet lockParamSet = wnmrin
					.readParamSetInNmrFile(lockNmrFile, "lock",
							NmrUser.nmrfilePasswd, false);
			if (null != lockParamSet && lockParamSet.contains("lockgain")) {
				Parameter gainParam = lockParamSet.getParameter("lockgain");
				@SuppressWarnings("unchecked")
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94");
				gainParam.setAttributes(new LinkedHashMap<>(attrMap));
				// lockgain is an integer with a maximum of 94, so for example a value of 40
				// becomes 72.
				gainParam.setValue(Integer.valueOf(gainParam.getIntValue() + 32));
				wnmrout.writeParameterSetInNmrFile(lockNmrFile, "lock", lockParamSet, false);
			}
		}catch(Exception e){
			// Any failure in reading, changing or writing the file is logged here and not passed
			// to the caller.
			log.error(e.getMessage());
			log.error("Failed to modify gain parameter information!");
		} 
	}
}
