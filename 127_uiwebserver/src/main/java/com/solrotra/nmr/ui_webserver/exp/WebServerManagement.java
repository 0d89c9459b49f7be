/*
 * Keeps the web-server settings read from webserver.txt in the global config folder and starts or
 * stops the background workers that talk to those servers. initWebServerConfig must run first: it
 * fills webServerMap, which the getters and the remote-monitor and GxP start methods read, so
 * before it runs they find nothing and return null or false. Property-change events with id 26
 * carry new remote-monitor settings; propertyChange copies them into the map, rewrites the file,
 * then starts or stops the remote thread. Each worker thread is kept in a field and is replaced
 * only after its stop flag has been set.
 */
package com.solrotra.nmr.ui_webserver.exp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_webserver.Activator;
import com.solrotra.nmr.ui_webserver.deque.SendRequestThread;
import com.solrotra.nmr.ui_webserver.service.MqttService;
import com.solrotra.nmr.ui_webserver.utils.UploadUtil;
import com.solrotra.nmr.ui_webserver.utils.WebServerUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * A single shared instance; it also listens for remote-monitor setting changes once addListener
 * has been called.
 */
public class WebServerManagement implements PropertyChangeListener {
	
	private static Logger log = LoggerFactory.getLogger(WebServerManagement.class); 
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built object.
	 */
	private volatile static WebServerManagement instance;
	private WebServerManagement() {}
	public static WebServerManagement getInstance() {
		if (instance == null) {
			synchronized(WebServerManagement.class) {
				if (instance == null) {
					instance = new WebServerManagement();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Maps each section of webserver.txt to its key/value pairs; LinkedHashMap keeps the file's
	 * section order, so writing it back keeps that order too.
	 */
	LinkedHashMap<String, NMRProperties> webServerMap = new LinkedHashMap<String, NMRProperties>();
	
	private RemoteMonitorThread remoteThread = null;
	private GxPExpThread gxpThread = null;
	private SendRequestThread sendRequestThread = null;
	/**
	 * Held while the map is replaced by a fresh load from the file.
	 */
	public Object lock = new Object();
	
	public void initWebServerConfig() {
		File confPath = SystemPathManager.getGlobalConfigPath();
		if (confPath == null) {
			log.error("confPath == null");
			return;
		}
		
		File remoteFile = new File(confPath, "webserver.txt");
		// The default file bundled with the plugin is copied only when none exists yet, so user
		// edits are never overwritten here.
		if (!remoteFile.exists()) {
			// copy from plugin path to system path
			ConfigFileManager.copyFileToSystemPath(Activator.class, File.separator + "resource" + File.separator + "webserver.txt", remoteFile.getAbsolutePath(), false);
		}
		
		// load webserver.txt
		synchronized(lock) {
			try {
				IniConfigIO iniConfigIO  = new IniConfigIO();
				// If reading fails, the error is logged and the previous map (empty at first)
				// stays in use.
				webServerMap = iniConfigIO.read(remoteFile.getAbsolutePath());
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}
	
	public void startRemoteThread() {
		String enable = getWebServerParam(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
		if (enable == null || enable.isEmpty()) {
			log.error("enable == null || enable.isEmpty()");
			return;
		}
		
		// Only the exact value "1" starts anything; any other non-empty value leaves a running
		// thread alone.
		if (enable.equals("1")) {
			// A new thread, plus an MQTT service start, happens only when there is no thread yet
			// or the last one was told to stop, so repeated calls do not stack threads.
			if (null == remoteThread || remoteThread.isStop == true) {
				remoteThread = new RemoteMonitorThread();
				remoteThread.setStop(false);
				remoteThread.start();
				
				MqttService server = MqttService.getInstance();
				server.start();				
			}			
		}
	}
	
	public void stopRemoteThread() {
		System.out.println("remoteThread="+remoteThread);
		if (remoteThread != null) {
			// The thread object is kept, so the next startRemoteThread sees its stop flag and
			// builds a new one.
			remoteThread.setStop(true);
		}
	}
	
	public  void addListener() {
		// 26: remote monitor property change
		NmrListeners.getInstance().addPropertyChangeListener(26, this);
	}
	
	public  void removeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(26, this);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent arg0) {
		// The work runs later on the SWT UI thread, so the caller returns at once and map updates
		// and file writes are handled one at a time.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (arg0.getPropertyName().equals("remoteMonitor")) {
					Map<String, String> remoteMap = (Map<String, String>)(arg0.getNewValue());
					
					// All four keys are required; if any is missing, nothing in the map or the
					// file changes.
					if (!remoteMap.containsKey(WebServerConstants.SERVER_PARAM_NAME_ENABLE)
							|| !remoteMap.containsKey(WebServerConstants.SERVER_PARAM_NAME_IP)
							|| !remoteMap.containsKey(WebServerConstants.SERVER_PARAM_NAME_PORT)
							|| !remoteMap.containsKey(WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME)) {
						log.error("remote monitoring file is invalid.");
						return;
					}
					
					String isRemote = remoteMap.get(WebServerConstants.SERVER_PARAM_NAME_ENABLE);
					String ip = remoteMap.get(WebServerConstants.SERVER_PARAM_NAME_IP);
					String port = remoteMap.get(WebServerConstants.SERVER_PARAM_NAME_PORT);
					String intervalTime = remoteMap.get(WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME);
					
					NMRProperties properties = webServerMap.get(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
					properties.put(WebServerConstants.SERVER_PARAM_NAME_ENABLE, isRemote);
					properties.put(WebServerConstants.SERVER_PARAM_NAME_IP, ip);
					properties.put(WebServerConstants.SERVER_PARAM_NAME_PORT, port);
					properties.put(WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME, intervalTime);
					
					//update server config file
					File confPath = SystemPathManager.getGlobalConfigPath();
					String serverPath = confPath.getAbsolutePath() + File.separator + "webserver.txt";
					IniConfigIO iniConfigIO = new IniConfigIO();
					// The whole map is written back, so the other sections are saved exactly as
					// they were loaded.
					iniConfigIO.write(serverPath, webServerMap);
					
					// startRemoteThread reads the enable value again from the map, which now holds
					// the value just received.
					if (isRemote.equals("1")) {
						startRemoteThread();
					} else {
						stopRemoteThread();
					}
				}
			}
		});
	}
	
	/**
	 * Runs on its own thread after a 5 second wait, so the caller is not blocked by the uploads.
	 */
	public void initDatatoServer() {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// slight delay
						Thread.sleep(5000);
						
						String enable = getWebServerParam(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
						// A missing or empty remote-monitor enable returns before the GxP part, so
						// GxP syncing is skipped too; a value other than "1" only skips the host
						// id upload.
						if (enable == null || enable.isEmpty()) {
							log.error("enable == null || enable.isEmpty()");
							return;
						}
						
						if (enable.equals("1")) {							
							String hostId = WebServerUtil.getHostId();
							UploadUtil.uploadHostId(hostId);
							
							// Only fetch solvents and templates; the results are not used here.
							if (null != WebServerUtil.getAllSolvents()) {
								WebServerUtil.getAllSolvents().size();
						    }
							
							if (null != WebServerUtil.getAllExpTemplates()) {
							    int length = WebServerUtil.getAllExpTemplates().length;
						    }
							
						}
						
						// Sync local solvent and exp templates
						String enableGxP = getWebServerParam(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
						if (enableGxP == null || enableGxP.isEmpty()) {
							log.error("enableGxP == null || enableGxP.isEmpty()");
							return;
						}
						
						// Solvents and templates are uploaded only when the list or array is
						// non-null and non-empty; each is fetched again for every check and for
						// the upload.
						if (enableGxP.equals("1")) {
							String hostId = WebServerUtil.getHostId();
							if(null != WebServerUtil.getAllSolvents()&&WebServerUtil.getAllSolvents().size() > 0) {
								UploadUtil.uploadSolvents(WebServerUtil.getAllSolvents(), hostId, WebServerConstants.SERVER_NAME_GXP);
							}
							
							if(null != WebServerUtil.getAllExpTemplates()&&WebServerUtil.getAllExpTemplates().length > 0) {
								UploadUtil.uploadExpTemplates(WebServerUtil.getAllExpTemplates(), hostId, WebServerConstants.SERVER_NAME_GXP);
							}
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();

		} catch (Exception e) {
			log.error("Failed to send hostid");
		}
	}
	
	public void closeSSJ() {
		try {
			// Runs on a separate thread and notifies the server with the host id only when remote
			// monitoring is enabled with "1".
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String enable = getWebServerParam(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
					if (enable == null || enable.isEmpty()) {
						log.error("enable == null || enable.isEmpty()");
						return;
					}
					
					if (enable.equals("1")) {
						UploadUtil.closeSSJ(WebServerUtil.getHostId());
					}
				}
			});
			thread.start();

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to send hostid");
		}
	}
	
	/**
	 * Returns null for an empty argument, an unknown section, or a key missing from that section.
	 */
	public String getWebServerParam(String serverType, String paramName) {
		if (serverType.isEmpty() || paramName.isEmpty()) {
			return null;
		}
		
		if (!webServerMap.containsKey(serverType)) {
			return null;
		}
		
		NMRProperties properties = webServerMap.get(serverType);
		return properties.get(paramName);
	}
	
	public String getServerAddr(String serverType) {
		if (null == serverType || serverType.isEmpty()) {
			log.error("null == serverType || serverType.isEmpty()");
			return null;
		}
		
		if (!webServerMap.containsKey(serverType)) {
			log.error("Can't find server type of '" + serverType + "'!");
			return null;
		}
		
		NMRProperties properties = webServerMap.get(serverType);
		String ip = properties.get(WebServerConstants.SERVER_PARAM_NAME_IP);
		String port = properties.get(WebServerConstants.SERVER_PARAM_NAME_PORT);
		
		log.info("serverType="+serverType+" ip="+ip+" port="+port);
		
		if (null == ip || null == port || ip.isEmpty() || port.isEmpty()) {
			log.error("null == ip || null == port || ip.isEmpty() || port.isEmpty()");
			return null;
		}
		
		String address = "http://" + ip + ":" + port;
		if (port.equals("0")) {
			address = "http://" + ip;
		}
		
		return address;
	}
	
	public boolean isSuccess(String result) {
		if (result == null || result.isEmpty()) {
			log.error("result == null || result.isEmpty()");
			return false;
		}
		
		try {
			JSONObject resultObject = JSON.parseObject(result);
			
			// The reply counts as a success only when its "code" field equals "200"; a missing
			// code, a parse error or an empty reply all give false.
			if (!"200".equals(resultObject.getString("code"))) {
				return false;
			}
		} catch (Exception e) {
			log.error("failed to get http response, response = " + result);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true only when a new GxP thread was actually started; false when disabled, unset, or
	 * already running.
	 */
	public boolean startGxpThread() {
		String enable = getWebServerParam(WebServerConstants.SERVER_NAME_GXP, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
		if (enable == null || enable.isEmpty()) {
			log.error("gxp enable == null || gxp enable.isEmpty()");
			return false;
		}
		
		if (enable.equals("1")) {
			// The same reuse rule as the remote thread: a new thread only when none exists or the
			// last one was told to stop.
			if (null == gxpThread || true == gxpThread.isStop) {
				gxpThread = new GxPExpThread();
				gxpThread.setStop(false);
				gxpThread.start();				
			} else {
				log.debug("gxp thread has been started");
				return false;
			}		
		} else {
			log.debug("gxp thread enable = 0");
			return false;
		}
		return true;
	}
	
	public void stopGxpThread() {
		if (gxpThread != null) {
			gxpThread.setStop(true);
		}		
	}
	
	public boolean startSendRequestThread() {
		
		
		// Unlike the other workers, no config entry is checked; it starts whenever no running
		// thread is held, and returns false otherwise.
		if (null == sendRequestThread || true == sendRequestThread.stop) {
			sendRequestThread = new SendRequestThread();
			sendRequestThread.setStop(false);
			sendRequestThread.start();				
		} else {
			return false;
		}	
		return true;
	}
	
	public void stopSendRequestThread() {
		if (sendRequestThread != null) {
			// Only the flag is set; the object stays so the next start can tell it has stopped.
			sendRequestThread.setStop(true);
		}		
	}
}
