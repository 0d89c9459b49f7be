/*
 * Singleton that connects the UI to the FTP service and the database service, both looked up
 * through the bundle context kept by Activator. initFTP reads the ftpconfig rows, registers each
 * one with the FTP service and records its enabled flag in useFTPMap by type name, and that map
 * then gates every upload. Uploads come from addToFTPDeque callers or from the "closeWorkspace"
 * property event, which queues the closed file under "Global". initFTP relies on Activator.start
 * having stored the context first.
 */
package com.solrotra.nmr.ftpui;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IFTPInterf;
import com.solrotra.nmr.consolecomm.params.FTP4JFileInfo;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.ftpui.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class FTP4JUIManager implements PropertyChangeListener{
	private static Logger logger = LoggerFactory.getLogger(FTP4JUIManager.class);
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile FTP4JUIManager instance = null;
	/**
	 * Maps a configuration type name to its upload-enabled flag; filled by initFTP, changed only
	 * for existing keys by updateUseFTPInfo, and read by useFTP.
	 */
	Map<String,Boolean> useFTPMap = new HashMap<String,Boolean>();
	
	private FTP4JUIManager(){
		// Registered under key 11 when the singleton is first created;
		// removePropertyChangeListener drops it with the same key when the bundle stops.
		NmrListeners.getInstance().addPropertyChangeListener(11, this);
	}
		
	public static FTP4JUIManager getInstance()
	{
		if(instance == null){
			synchronized(FTP4JUIManager.class){
				if(instance == null){
					instance = new FTP4JUIManager();
				}
			}
		}
		return instance;
	}
	
	public void removePropertyChangeListener(){
		NmrListeners.getInstance().removePropertyChangeListener(11, this);
	}
	
	public void initFTP(){
		
		// Both references must resolve; otherwise nothing is configured and only an error is
		// logged.
		ServiceReference ref = Activator.getContext().getServiceReference(IFTPInterf.class.getName());
		ServiceReference databaseRef = Activator.getContext()
				.getServiceReference(INMRDataBase.class.getName());
		if (ref != null && databaseRef != null) {
			INMRDataBase nmrDataBase = 
				(INMRDataBase) Activator.getContext().getService(databaseRef);
			if (nmrDataBase == null) {
				logger.error("nmrDataBase == null");
				Activator.getContext().ungetService(databaseRef);
				return;
			}
			//从数据库获取ftp配置信息
			List<FTPInfo> ftpInfos = nmrDataBase.selectList("select * from ftpconfig", FTPInfo.class.getName(), "Global");
			Activator.getContext().ungetService(databaseRef);
			
		    IFTPInterf service = (IFTPInterf) Activator.getContext().getService(ref);
		    if (service == null) {
		    	logger.error("service == null");
		    	Activator.getContext().ungetService(ref);
		        return;
		    }
		    for(FTPInfo ftpInfo : ftpInfos){
		    	// A later row with the same type name overwrites the earlier flag.
		    	this.useFTPMap.put(ftpInfo.getTypeName(), Boolean.valueOf(ftpInfo.getUseFTP()));
		    	if (ftpInfo.isSFTP()) {
		    		// The SFTP port falls back to 22 when the column is null, empty or not a
		    		// number, e.g. "2222" gives 2222, while "abc" logs a warning and keeps 22.
		    		int port = 22;
		    		try {
		    			if (ftpInfo.getPort() != null && !ftpInfo.getPort().isEmpty()) {
		    				port = Integer.parseInt(ftpInfo.getPort());
		    			}
		    		} catch (NumberFormatException e) {
		    			logger.warn("Invalid SFTP port: {}, using default 22", ftpInfo.getPort());
		    		}
		    		service.initSFTP(ftpInfo.getTypeName(), ftpInfo.getIp(), ftpInfo.getUserName(), ftpInfo.getPassword(), ftpInfo.getConnectTime(), port);
		    	} else {
		    		service.initFTP(ftpInfo.getTypeName(), ftpInfo.getIp(), ftpInfo.getUserName(), ftpInfo.getPassword(), ftpInfo.getConnectTime());
		    	}
		    }
		    Activator.getContext().ungetService(ref);
		}else{
			logger.error("ref== null ,database ref = null");
		}	
	}
	
	/**
	 * Returns true only if the FTP service accepted the entry; a disabled or unknown name, no
	 * context, no service or a rejected entry each give false and a log message.
	 */
	public boolean addToFTPDeque(String ftpName,File file,String path,String operator){
		if(useFTP(ftpName) == false){
			logger.warn("FTP not enabled!");
			return false;
		}
		
		if(Activator.getContext()== null){
			logger.error("Failed to get OSGI context.");
			return false;
		}
		
		ServiceReference ftpRef = Activator.getContext()
						.getServiceReference(IFTPInterf.class.getName());
		if(ftpRef == null){
			logger.error("ftpRef == null");
			return false;
		}
		
		IFTPInterf ftpService = (IFTPInterf) Activator.getContext().getService(ftpRef);
		if(ftpService == null){
			Activator.getContext().ungetService(ftpRef);
			logger.error("service == null");
			return false;
		}
		FTP4JFileInfo ftp4jFileInfo = new FTP4JFileInfo();
		ftp4jFileInfo.ftpName = ftpName;
		ftp4jFileInfo.file = file;
		ftp4jFileInfo.dir = path;
		ftp4jFileInfo.operator = operator;
		
		if(ftpService.addToFTPDeque(ftp4jFileInfo) == false){
			Activator.getContext().ungetService(ftpRef);
			logger.error("Failed to upload file!");
			return false;
		}
		Activator.getContext().ungetService(ftpRef);
		
		return true;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "closeWorkspace" is handled, and an upload needs both the global upload setting and
		// the "Global" configuration enabled.
		if (evt.getPropertyName().equals("closeWorkspace")) {		
			if((NmrGlobal.getInstance().isUploadNMRFile() == false) || (useFTP("Global") == false)){
				logger.error("FTP is not ennable!");
				return;
			}
			Object value = evt.getNewValue();
			// The first entry of the event's list is taken as the file path.
			List<String> nmrDataId = (List<String>)value;		
			String nmrfilepath = nmrDataId.get(0);
			//刷入server文件不自动上传
			File autoFile = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			if(autoFile == null){
				logger.error("autoFile == null");
				return;
			}
			// Separators become forward slashes, so a file under the console's auto directory is
			// skipped only when nmrfilepath also uses forward slashes.
			String autoPath = autoFile.getAbsolutePath().replace("\\", "/");
			if(nmrfilepath.contains(autoPath)){
				return;
			}		
			uploadFile(nmrfilepath);
		}
	}

	/**
	 * The workspace file's string form is cut from index 2 to just before the separator ahead of
	 * the file name, e.g. "L/proj/run1/fid" with name "fid" gives "proj/run1".
	 */
	private void uploadFile(String nmrfilepath) {
		
		File file = new File(nmrfilepath);
		String path = ResourcesPlugin.getWorkspace().getRoot().
				getFileForLocation(new Path(file.getAbsolutePath())).
						toString();
		String dir = path.substring(2,path.lastIndexOf(file.getName()) -1);	
		addToFTPDeque("Global",file,dir,"upload");
		
	}

	/**
	 * Only names already loaded by initFTP are updated; names found only in useFTPs are ignored.
	 */
	public void updateUseFTPInfo(Map<String, Boolean> useFTPs) {
		for(String name : this.useFTPMap.keySet()){
			if(useFTPs.containsKey(name)){
				this.useFTPMap.put(name, useFTPs.get(name));
			}
		}
	}

	/**
	 * A missing name is reported both to the logger and to NMRLog before false is returned.
	 */
	public boolean containsFTPName(String ftpName) {
		if(!this.useFTPMap.containsKey(ftpName))
		{
			logger.error("Can not find configure information of FTP,plsease check database configure!");
			NMRLog.error(Messages.FTP4JUIManager_Error_NotFind_FTPInfo_Check_Database);
		}
		return this.useFTPMap.containsKey(ftpName);
	}

	public boolean useFTP(String ftpName) {
		if(containsFTPName(ftpName) == false){
			return false;
		}
		return this.useFTPMap.get(ftpName).booleanValue();
	}
}
