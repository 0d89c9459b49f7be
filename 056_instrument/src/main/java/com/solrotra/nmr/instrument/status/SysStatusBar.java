/*
 * Connects status sources to the status bar. Registered on NmrListeners at index 0 or 1,
 * propertyChange answers "uiRunning" by asking Connection for the system status, and both
 * "uiRunning" and "sysStatus" by queuing NMRStatus.updateStatus on the UI thread. Registered with
 * the OSGi experiment control service, handleHttpData takes integer status updates of kind 1,
 * stores them in NmrGlobal and fires a status change on NmrListeners. One shared instance serves
 * every registration, so each add and remove call pairs up on the same object.
 */
package com.solrotra.nmr.instrument.status;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.connection.Connection;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 系统状态条控制器，侦听系统的相关事件
 * 
 */
public class SysStatusBar implements PropertyChangeListener,IHttpDataListener {
	
	
	/*
	 * 日志对象
	 */
	private static Logger logger = LoggerFactory.getLogger(SysStatusBar.class);
	
	
	/** 单例对象 **/
	private static SysStatusBar instance = null;
			
	/**
	 * 获取单例
	 * @return SysStatusBar
	 */
	public static SysStatusBar getInstance(){
		// Created on first call; add and remove calls must reach this same object for the listener
		// lists to match it.
		if(instance == null){
			instance= new SysStatusBar();
		}
		return instance;
	}
	
	
	/**
	 * 默认构造器
	 */
	private SysStatusBar(){}
	
	
	/**
	 * 把主窗口运行状态变量的侦听器添加到侦听器列表中
	 */
	public void addMainUiRunningListener(){
		NmrListeners.getInstance().addPropertyChangeListener(0, this);
	}

	/**
	 * 从侦听器列表中移除监听主窗口运行状态变量
	 */
	public void removeMainUiRunningListener(){
		NmrListeners.getInstance().removePropertyChangeListener(0, this);
	}
	
	
	/**
	 * 把系统状态变量的侦听器添加到侦听器列表中
	 */
	public void addStatusListener(){
		NmrListeners.getInstance().addPropertyChangeListener(1, this);
	}
	
	
	/**
	 * 从侦听器列表中移除监听系统状态变量
	 */
	public void removeStatusListener(){
		NmrListeners.getInstance().removePropertyChangeListener(1, this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		logger.debug("handle propertyChange "+evt.getPropertyName());
		final String propertyName = evt.getPropertyName();
		// Each uiRunning event requests the current status from the connection before any redraw
		// is queued.
		if(propertyName.equals("uiRunning")){
			Connection.getInstance().askSysStatus();
		}
		// Redraws are queued only while the workbench runs; asyncExec moves the label update onto
		// the UI thread, where SWT requires widgets to be touched.
		if((propertyName.equals("uiRunning")||propertyName.equals("sysStatus")) && PlatformUI.isWorkbenchRunning()){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// 刷新状态栏显示
					logger.debug("handle "+propertyName);
					ICommandService commandService = PlatformUI
                            .getWorkbench().getService(ICommandService.class);
					// The refresh runs only when a command service is available.
					if(commandService!=null){
						logger.debug("refresh system status command ");
						NMRStatus.getInstance().updateStatus();
					}
					
				}
			});
		}
	}
	
	
	/***
	 * 用实验控制服务设置状态监听器
	 * @return boolean
	 */
	public boolean addHttpListener(){
		// Without a bundle context no service can be looked up, so false is returned before any
		// registration.
		if(Activator.getOsgiContext() == null){
			logger.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = (ServiceReference) Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null){
			logger.error("experiment control service is not found");
			return false;
		}
		
		// A refused registration is only logged; true here means only that the service was
		// reached.
		if(!expCtrlService.addHttpDataListener(1, this)){
			logger.error("failed to add status listener to Experiment Controller");
		}
		
		// Releases the service object obtained by getService above.
		Activator.getOsgiContext().ungetService(ref);
		
		return true;
	}

	/**
	 * 用实验控制服务移除状态监听器
	 * @return boolean
	 */
	public boolean removeHttpListener(){
		if(Activator.getOsgiContext() == null){
			logger.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = (ServiceReference) Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null){
			logger.error("experiment control service is not found");
			return false;
		}
		
		// As in addHttpListener, a failed removal is logged and true is still returned.
		if(!expCtrlService.removeHttpDataListener(this)){
			logger.error("failed to remove http listener from Experiment Controller");
		}
		
		Activator.getOsgiContext().ungetService(ref);
		
		return true;
	}


	@Override
	public void handleHttpData(int info, final Object data,Object minor) {
				
		// Only kind 1 with an Integer payload is handled; every other call is ignored.
		if(info == 1 &&
				data instanceof Integer && PlatformUI.isWorkbenchRunning()){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// 设置系统状态，通知相关控件更新
					int statusNo = (Integer)data;
					int currStatus = NmrGlobal.getInstance().getSysStatus();
					NmrGlobal.getInstance().setSysStatus(statusNo);
					logger.debug("status bar handle http statusNo "+statusNo+" oldstatus "+currStatus);
					// Passing -1 rather than currStatus as the old value means the change is
					// reported even when the same number arrives twice; NMRStatus.updateStatus
					// then skips redrawing because lastSysStatus already matches.
					NmrListeners.getInstance().fireStatusChange(-1, statusNo);
					
				}
			});
			
		}
		
	}
}
