/*
 * Background thread that checks whether the expctrl acquisition program answers and keeps the
 * global system status up to date. It registers itself for HTTP info code 1 so that handleHttpData
 * can set the connected flag. In the Q2 console version it loops, asking for status every cycle
 * and firing status changes when the link is up or down. Otherwise it asks once and runs the
 * expctrl start script if no reply comes within about 2.5 seconds. close sets the volatile stop
 * flag, which every 100 ms sleep loop checks, so the thread returns at its next check.
 */
package com.solrotra.nmr.instrument.connection;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 监视与 expctrl 连接状态的线程类，必要时启动 expctrl
 */
public class ConnectionThread extends Thread implements IHttpDataListener {
	private static Logger logger = LoggerFactory.getLogger(ConnectionThread.class);
	private volatile boolean stop = false;
	/**
	 * Written by handleHttpData on the listener's thread and read by this thread; volatile makes
	 * the change visible without locking.
	 */
	private volatile boolean connected = false;
	
	private final String expctrlBatFileName = "expctrl.bat";
	private final String expctrlBatFileName_linux = "expctrl.sh";
	
	public void close() {
		stop = true;
	}
	
	public boolean addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return false;
		}
		
		// A failed registration is only logged, and the method still returns true.
		if (!expCtrlService.addHttpDataListener(1, this)) { //注册上监听，用来接收客户端是否连接的状态
			logger.error("failed to add status listener to Experiment Controller");
		}
		
		Activator.getOsgiContext().ungetService(ref); //释放对服务的引用
		
		return true;
	}
		
	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return false;
		}
		
		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to remove http listener from Experiment Controller");
		}
		
		Activator.getOsgiContext().ungetService(ref);
		
		return true;
	}

	/**
	 * Chooses the script by os.name prefix, so any OS other than Windows or Linux does nothing. On
	 * Linux a freshly copied script is made executable through sh, and the chmod process is not
	 * waited for.
	 */
	void initConfig() { //启动脚本不存在时，从插件内复制到全局配置目录
		Properties properties = System.getProperties();
	 	String osName = properties.getProperty("os.name");
	 	File confFile = null;
	 	
	 	if (osName.startsWith("Windows")) { //路径判断 以及是否存在文件
			confFile = ConfigFileManager.GetSystemGlobalFilePath(expctrlBatFileName);
		 	
		 	if (confFile == null) {
		 		ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/" + this.expctrlBatFileName, 
		 				SystemPathManager.getGlobalConfigPath().getAbsolutePath());
		 	}	
	 	} else if (osName.startsWith("Linux")) {
	 		confFile = ConfigFileManager.GetSystemGlobalFilePath(expctrlBatFileName_linux);
	 		
	 		if (confFile == null) {
		 		ConfigFileManager.copyFileToSystemPath(Activator.class, File.separator + "config" + File.separator + 
	 				this.expctrlBatFileName_linux, SystemPathManager.getGlobalConfigPath().getAbsolutePath());
		 		
		 		String[] cmds = { "sh", "-c", "chmod +x " + 
	 					SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/" + expctrlBatFileName_linux };
	 			
	 			try {
	 				Runtime.getRuntime().exec(cmds);
	 			} catch (IOException e) {
	 				logger.error(e.getMessage());
	 			}
		 	}	
	 	}
	}
	


	/**
	 * Waits 0.5 s, asks for status, waits 2.5 s, and if no reply has come, runs the script and
	 * waits 5 s more before asking again. It returns false only when stopped or when the script is
	 * missing; an interrupt or IOException still yields true.
	 */
	public boolean startExpCtrlIfNecessaryQ1() {
		try {
			//先等待 0.5 秒
			for (int i = 0; i < 5; i++) {
				sleep(100);
				
				if (stop) return false;
			}
			
			// Cleared before the request so that only a reply arriving after this point counts as
			// connected.
			connected = false;
			initConfig();
			Connection.getInstance().askSysStatus(); //请求系统状态，应答在 handleHttpData 中处理

			// 如果 2.5 秒之内客户端没有应答，启动客户端
			for (int i = 0; i < 25; i++) {
				sleep(100);
				
				if (stop) return false;
			}
			
			if (!connected) {
				// start expctrl
				String relativeDir = "system" + File.separator + "global";
				String uiDir = System.getProperty("user.dir");
			 	Properties properties = System.getProperties();
			 	String osName = properties.getProperty("os.name");
			 	String filename = this.expctrlBatFileName;
			 	
			 	if (osName.startsWith("Linux")) {
			 		filename = this.expctrlBatFileName_linux;
		 		}
				// For example, a user.dir of C:\nmr gives C:\nmr\system\global\expctrl.bat on
				// Windows.
				String startScriptPath = uiDir + File.separator + relativeDir + File.separator + filename;
				logger.debug("startScriptFile: "+startScriptPath);
				File startFile = new File(startScriptPath);
				if (!startFile.exists()) {
					logger.error("expctrl start Script file does not exist!"); 
					return false;
				}
				
				// Each space becomes a quoted space, so C:\Program Files\x becomes C:\Program"
				// "Files\x for cmd. Only the Windows command uses this string; the Linux branch
				// passes startFile's path to bash as a separate argument.
				startScriptPath = startScriptPath.replaceAll(" ", "\" \"");
				
				if(osName.startsWith("Windows")){
					Runtime.getRuntime().exec("cmd /c start " + startScriptPath);
				} else if (osName.startsWith("Linux")) {
					ProcessBuilder pb = new ProcessBuilder("bash", startFile.getPath());
					pb.start();
				}
			
				// 等 5 秒钟   循环50次* 每次等待 100ms 在那里启动
				for (int i = 0; i < 50; i++) {
					sleep(100);
					
					if (stop) return false;
				}
			
				// 再次请求系统状态
				Connection.getInstance().askSysStatus();
			} else {
				logger.debug("expctrl process has already exist!");
			}
			
			return true;
		} catch (InterruptedException | IOException e) {
			logger.error("interrupt from sleep");
		}
		
		return true;
	}
	
	/**
	 * Up to two rounds, each asking for status and polling every 100 ms for up to 400 polls, about
	 * 40 seconds. It returns false only when stopped and true otherwise, so run reads connected
	 * rather than the result. An interrupt ends only the current round.
	 */
	public boolean syncStatusQ2() {
		connected = false;
		
		for (int k = 0; k < 2; k++) {
			Connection.getInstance().askSysStatus();  //请求系统状态，handleHttpData 收到非零状态时置 connected 为 true

			try {
				for (int i = 0; i < 400; i++) {
					sleep(100);
					
					if (stop) return false;
					
					if (connected) {
						return true; //每轮最多等待 40 秒
					}
				}
			} catch (InterruptedException e) {
				logger.error("interrupt from sleep");
			}
		}
		
		return true;
	}
	
	public void run() {
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {//Q2 控制台版本：循环监视连接状态
			// Each cycle sleeps 8 s, skips the rest after a manual disconnect, syncs, and then
			// updates the status; a connected link adds another 8 s, so a healthy link is checked
			// about every 16 s plus the reply time.
			while (true) {
				try {
					//每次等待80*100=8秒
					for (int i = 0; i < 80; i++) {
						Thread.sleep(100);
						
						if (stop) return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (Connection.getInstance().isDisconnByHand()) { //手动断开时不再同步
					logger.debug("UI has disconnect expctrl by hand.");
					continue;
				}
				
				// Captured before the sync so that changes between 0 and non-zero can be logged
				// below.
				int preStatus = NmrGlobal.getInstance().getSysStatus();
				syncStatusQ2();
				if (Connection.getInstance().isDisconnByHand()) {
					logger.debug("UI has disconnect expctrl by hand.");
					continue;
				}
				
				if (preStatus == 0 && connected) {
					logger.debug("The program of acquisition computer is connected!");
					NMRLog.info("The acquisition computer is connected!");
				}
				
				if (preStatus != 0 && !connected) {
					logger.debug("The program of acquisition computer is disconnected!");
					NMRLog.info("The acquisition computer is disconnected!");
				}
				
				if (stop) return; //中断 
				
				if (connected) {
					logger.warn("The acquisition computer is connected!");
					
					if (preStatus == 0) {//之前未连接，更新为已连接并刷新状态
						// Set to 1 only when the previous status was 0; otherwise the existing
						// non-zero status is kept.
						NmrGlobal.getInstance().setSysStatus(1);
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								NmrListeners.getInstance().fireStatusChange(-1, NmrGlobal.getInstance().getSysStatus());
							}
						});
					}
					
					try {
						//状态正常时再延时 8 秒，期间停止则退出
						for (int i = 0; i < 80; i++) {
							Thread.sleep(100);
							
							if (stop) return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					logger.warn("The acquisition computer is not connected!");
					
					// Runs on every cycle the link is down, not only on the change, so listeners
					// get a status change each time.
					NmrGlobal.getInstance().setSysStatus(0); //状态重置
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							NmrListeners.getInstance().fireStatusChange(-1, NmrGlobal.getInstance().getSysStatus());  //连不上了，刷新状态
						}
					});
				}
				
				if (stop) return;
			}
		}
		
		// Q1 版本：必要时启动 expctrl
		startExpCtrlIfNecessaryQ1();
	}
	
	public void handleHttpData(int info, Object data, Object minor) {
		switch(info) {
		case 1:
			// Casts data to Integer. In Q2 only a non-zero status counts as connected, while in Q1
			// any reply does.
			int statusNo = (Integer)data;
			
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				if (statusNo != 0 ) {
					connected = true;
				}
			}  else {
				connected = true;
			}
			break;
			
		}
	}
}
