/*
 * Reads web server settings from webserver.txt in the global config directory into a map of
 * sections. It reports whether the remote monitor and GxP servers are switched on. Each check
 * loads the file when the map is empty, then reads the section's enable key. Only the value "1"
 * counts as enabled.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.LinkedHashMap;

import org.slf4j.Logger;

public class ServerConnManager {
    
    private static Logger log = LoggerFactory.getLogger(ServerConnManager.class);
    
    /**
     * Maps each section name to its properties, in file order. It stays empty when the file is
     * missing or cannot be parsed, so the next check tries loading again.
     */
    LinkedHashMap<String,NMRProperties> webServerMap = new LinkedHashMap<String,NMRProperties>();
    private static final String KEY_ROMOTEMONITOR="remotemonitor";
    private static final String KEY_GXP="gxp";
    private static final String KEY_ENABLE="enable";
    private static ServerConnManager instance;
    /**
     * Held while the parsed map replaces the current one.
     */
    public Object lock = new Object();    
    
    private ServerConnManager(){
        
    }
    
    /**
     * Returns the stored instance if one is set; otherwise returns a new manager with an empty
     * map.
     */
    public static ServerConnManager getInstance(){
        if (instance == null) {
            return new ServerConnManager();
        }else{
            return instance;
        }
    }
    
    public boolean checkMonitorServerConn(){
        if (webServerMap == null || webServerMap.isEmpty()) {
            initWebServerConfig();    
        }
        // A missing remotemonitor section, or a map still empty after loading, is logged and
        // treated as disabled.
        if (webServerMap == null || webServerMap.isEmpty() || !webServerMap.containsKey(KEY_ROMOTEMONITOR)){
            log.error("webserver config parse error");
            return false;
        }
        NMRProperties properties = webServerMap.get(KEY_ROMOTEMONITOR);
        String enable = properties.get(KEY_ENABLE);
        if(enable==null || enable.isEmpty()){
            log.error("enable == null || enable.isEmpty()");
            return false;
        }
        // Any value other than "1", such as "0" or "true", means disabled.
        return enable.equals("1")?true:false;
    }
    
    public boolean checkGxPServerConn(){
        if (webServerMap == null || webServerMap.isEmpty()) {
            initWebServerConfig();    
        }
        // Applies the same rules as the monitor check to the gxp section.
        if (webServerMap == null || webServerMap.isEmpty() || !webServerMap.containsKey(KEY_GXP)){
            log.error("webserver config parse error");
            return false;
        }
        NMRProperties properties = webServerMap.get(KEY_GXP);
        String enable = properties.get(KEY_ENABLE);
        if(enable==null || enable.isEmpty()){
            log.error("enable == null || enable.isEmpty()");
            return false;
        }
        return enable.equals("1")?true:false;
    }
    
    
    /**
     * A missing config path, a missing file or a parse exception is only logged. On an exception
     * the map keeps its earlier contents.
     */
    private void initWebServerConfig(){
        File confPath=SystemPathManager.getGlobalConfigPath();
        if(confPath == null){
        		log.error("confPath == null");
        		return;
        }
        File remoteFile = new File(confPath,"webserver.txt");
        if (!remoteFile.exists()) {
            log.error("webserver.txt is not exists");
            return;
        }
        synchronized (lock) {
            try {
                IniConfigIO iniConfigIO = new IniConfigIO();
                webServerMap = iniConfigIO.read(remoteFile.getAbsolutePath());
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
        
    }
    
    
    
}
