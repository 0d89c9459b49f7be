/*
 * Singleton that wraps the experiment-control OSGi service to ask for system status, connect or
 * disconnect the console and set shim high resolution; each call looks the service up and releases
 * it afterwards. It also registers itself as an HTTP data listener for info code 1, and an
 * incoming status reply sets isAckStatus. connectConsole starts a short-lived thread that polls
 * this flag every 100 ms for about 7 seconds. On a reply the thread fires a status change on the
 * SWT display thread; on timeout it sets the system status to 0 and fires the same change. The
 * shared flags are written under mutex, and stopWait and disconByHand let disconnectConsole or the
 * bundle stop end the wait early.
 */
package com.solrotra.nmr.instrument.connection;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 客户端的连接
 *
 */
public class Connection implements IHttpDataListener {
	private static Logger log = LoggerFactory.getLogger(Connection.class);
	
	private BundleContext context = null;

	private static Connection connection = null;
	/**
	 * Volatile because handleHttpData sets it on the listener's thread while the wait thread reads
	 * it without taking the lock.
	 */
	private volatile boolean isAckStatus = false;
	private Object mutex = new Object();
	private volatile boolean stopWait = false;
	/**
	 * Set in connectConsole's locked block and cleared in the wait thread's finally block, so at
	 * most one wait thread is pending at a time.
	 */
	private boolean isWaitingAck = false;
	private boolean disconByHand = false;
	
	/**
	 * Filled only by checkExpCtrlService and read by setHighResolution; both are nulled together
	 * when the lookup fails.
	 */
	ServiceReference ref = null;
	IExpCtrlInterf service = null;
	
	private Connection() {}
	
	/**
	 * Creates the instance lazily on the first call; Activator.start makes that first call before
	 * it starts ConnectionThread.
	 */
	public static Connection getInstance() {
		if (connection == null) {
			connection = new Connection();
		}
		
		return connection;
	}
	
	
	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	/**
	 * set disconnect by hand
	 * @param disconHand - disconnect by hand
	 */
	public void setDisconByHand(boolean disconHand) {
		this.disconByHand = disconHand;
	}
	
	public boolean isDisconnByHand() {
		return disconByHand;
	}
	
	
	/**
	 * Copies expctrl.bat from the bundle's /config folder into the global config path only when
	 * the lookup returns null, so an existing file is never overwritten.
	 */
	public void initConfigFile() {
		String batFileName = "expctrl.bat";
		
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(batFileName);
		
		if (confFile == null) {
			ConfigFileManager.copyFileToSystemPath(Connection.class, "/config/" + batFileName, 
					SystemPathManager.getGlobalConfigPath().getAbsolutePath(),false);
		}	
	}

	
	
	public void stopWait() {
		synchronized (mutex) {
			this.stopWait = true;
		}
	}

	public void restartConnThread() {
		
	}
	
	/**
	 * ask system status
	 */
	public void askSysStatus() {
		if (this.context == null) {
			log.error("osgi context is null");
			return;
		}
		
		ServiceReference ref = this.context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)this.context.getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		
		// Only sends the request; the reply arrives later through handleHttpData. A false result
		// is logged, and the service is still released.
		if (!expCtrlService.askSysStatus()) {
			log.error("failed to askSysStatus");
		}
		
		this.context.ungetService(ref);
	}
	
	/**
	 * connect nmr console
	 */
	public void connectConsole() {
		log.debug("trying to connect to nmr console");
		// Quick unlocked exit; the check is repeated inside the locked block below because two
		// callers could both pass this one.
		if (isWaitingAck)  return;  //已有等待应答的线程时直接返回

		if (this.context == null) {
			log.error("osgi context is null");
			return;
		}
		
		ServiceReference ref = this.context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)this.context.getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		
		if (!expCtrlService.syncIpAddr()) {//同步IP地址
			log.error("failed to syncIpAddr");
		}
		
		this.context.ungetService(ref);
		
		// Resetting isAckStatus just before the thread starts means an earlier reply does not
		// count; only one that arrives after this point ends the wait.
		synchronized (mutex) {
			if (isWaitingAck)  return;
			isWaitingAck = true;
			stopWait = false;
			this.isAckStatus = false;
			this.disconByHand = false;
		} //连接客户端的时候，重置ACKSTAUS，disconByHand状态
		
		Thread thread = new Thread() {
			public void run() {//连接的时候用一个线程去做超时处理，stopWait和isWaitingAck状态已在启动前重置
				try {
					int time = 0;
					
					// time runs from 1 to 70 with a 100 ms sleep per pass, so the wait gives up
					// after about 7 seconds; a stopWait seen on any pass exits with the status
					// untouched.
					while (time++ < 70) {//最多等待约7秒，监视变量isAckStatus
						if (isAckStatus) {
							log.debug("ack status successfully");
							
							// notify status listener
							Display.getDefault().asyncExec(new Runnable(){
								public void run() {
									//发布状态变化
									NmrListeners.getInstance().fireStatusChange(-1, NmrGlobal.getInstance().getSysStatus());
								}
							});
							return;
						}
						
						if (stopWait)  return;
						
						// On the pass where time++ < 70 compares 69, time becomes 70, so this
						// branch runs once; after its sleep, the next check 70 < 70 ends the loop.
						if (time >= 70 && !isAckStatus) {
							log.error("Communication programme is not OK, please check communication programme!");
							NMRLog.error("Communication programme is not OK, please check communication programme!");
							
							// update system status
							NmrGlobal.getInstance().setSysStatus(0);
							Display.getDefault().asyncExec(new Runnable(){
								public void run() {
									NmrListeners.getInstance().fireStatusChange(-1, NmrGlobal.getInstance().getSysStatus());
								}
							});
						}
						sleep(100);
					}
				} catch (InterruptedException error) {//中断错误抓取异常
					log.debug("exit from waiting for status");
				} finally {//无论如何退出，都对 isWaitingAck 进行重置
					// Runs on success, stop, timeout or interrupt alike, so a later connectConsole
					// can always start a new wait.
					synchronized (mutex) {
						isWaitingAck = false;
					}
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * disconnect nmr console
	 */
	public void disconnectConsole() {
		
		if (this.context == null) {
			log.error("osgi context is null");
			return;
		}
		
		ServiceReference ref = this.context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)this.context.getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		
		// If the service lookup above fails, the method returns early and leaves the stopWait and
		// disconByHand flags unchanged; ConnectionThread reads disconByHand to skip its status
		// sync.
		if (!expCtrlService.disconnByHand()) {
			log.error("failed to disconnByHand");
		}
		
		this.context.ungetService(ref);
		synchronized (mutex) {
			this.stopWait = true;
			this.disconByHand = true;
		}
	}
	
	

	
	/**
	 * 注册HTTP数据监听，接收系统状态的回调
	 */
	public boolean addHttpListener() {
		// Uses Activator's static context rather than the field set by setContext.
		if(Activator.getOsgiContext() == null){
			log.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null){
			log.error("experiment control service is not found");
			return false;
		}
		
		// Registers for info code 1, the only code handleHttpData reacts to; on failure the
		// service is released before false is returned.
		if(!expCtrlService.addHttpDataListener(1, this)){
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		Activator.getOsgiContext().ungetService(ref);
		
		return true;
	}
	
	public boolean removeHttpListener() {
		if(Activator.getOsgiContext() == null){
			log.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			log.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null){
			log.error("experiment control service is not found");
			return false;
		}
		
		if(!expCtrlService.removeHttpDataListener(this)){
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		Activator.getOsgiContext().ungetService(ref);
		
		return true;
	}
	/**
	 * 收到系统状态数据时，标记已应答。
	 */
	public void handleHttpData(int info, Object data, Object minor) {
		// Any other info code is ignored, and data is never read here.
		switch(info) {
		case 1:
			synchronized (mutex) {
				this.isAckStatus = true;
			}			
			break;
		}
	}
	

	/**
	 * On success this leaves the service checked out in ref and service, so the caller must
	 * release it with ungetService. With a null context, ref and service keep their previous
	 * values.
	 */
	private void checkExpCtrlService() {
		if (this.context == null) {
			log.error("context == null");
			return;
		}
		
		ServiceReference expRef = this.context.getServiceReference(IExpCtrlInterf.class.getName());
		if (expRef == null) {
			this.ref = null;
			this.service = null;
			log.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)this.context.getService(expRef);
		if (expCtrlService == null) {
			this.ref = null;
			this.service = null;
			log.error("expCtrlService == null");
			return;
		}
		
		this.ref = expRef;
		this.service = expCtrlService;
	}

	public boolean setHighResolution(boolean highResolution) {
		// check experiment interface
		checkExpCtrlService();
		
		if (this.ref == null) {
			log.error("ref == null");
			return false;
		}
		
		if (this.service == null) {
			this.context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		
		// inform experiment controller
		if (!this.service.setShimHighResolution(highResolution)) {
			this.context.ungetService(ref);
			return false;
		}
		
		// unget experiment controller
		this.context.ungetService(ref);
		return true;
	}

}
