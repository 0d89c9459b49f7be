/*
 * Brings STM configuration files from an older installation into the current one as an
 * IConfigsSync implementation. getSyncFileList names the files on offer, one entry per name in
 * STMSyncConsts.SYNCFILES. executeSync then handles the entries the caller marked for sync,
 * passing each by name to executeFileSync and recording 1 or 0 as its status. Failure messages
 * build up in the shared StringBuilder, one line each, so the caller can show them all after the
 * run.
 */
package com.solrotra.nmr.instrument.stm.services;

import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.param.SyncFileInfo;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.SyncUtils;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.stm.exp.STMSyncConsts;
import com.solrotra.nmr.instrument.stm.util.SysConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Synchronises STM settings files from an older project installation.
 **/
public class SyncSTMSettings implements IConfigsSync {
    
    /**
     * Entries not marked for sync keep their previous status, and the same list object is returned
     * rather than a copy.
     */
    public List<SyncFileInfo> executeSync(String oldSpjPath, String oldVersion, 
            List<SyncFileInfo> fileList, StringBuilder sb)
    {
        for (SyncFileInfo syncfile : fileList)
        {
            if (!syncfile.isSync())
                continue;
            
            if(executeFileSync(syncfile, oldSpjPath, oldVersion, sb))
                syncfile.setSyncStatus(1);
            else
                syncfile.setSyncStatus(0);
        }
        
        return fileList;
    }
    
    public List<SyncFileInfo> getSyncFileList()
    {
        List<SyncFileInfo> list = new ArrayList<SyncFileInfo>();
        for (String fileName : STMSyncConsts.SYNCFILES)
        {
            list.add(new SyncFileInfo(fileName));
        }
        
        return list;
    }
    
    // Copies or merges a single settings file; failures are appended to sb
    private boolean executeFileSync(SyncFileInfo syncfile, String oldSpjPath, 
            String oldVersion, StringBuilder sb){
        // Dispatch is by exact file name; a name that matches no branch below returns false and is
        // marked as failed.
        String name = syncfile.getName();
        
        if(name.equals("stm.xml")){
            Integer verNum = SyncUtils.convertVersion2Number(oldVersion);
            // convertVersion2Number turns the old version string into a number for comparison.
            // From 280 on, the old file is copied as it is, while earlier versions go through the
            // merge below.
            if (verNum >= 280) {
                // Both copies run even when the first one fails, so each failure gets its own
                // message.
                boolean uiResult = SyncUtils.copyUIConfigFile(oldSpjPath, name);
                if (!uiResult)
                {
                    sb.append("Failed to copy UI file: " + name + "\n");
                }
                
                boolean expCtrlResult = SyncUtils.copyExpCtrlConfigFile(oldSpjPath, name);
                if (!expCtrlResult)
                {
                    sb.append("Failed to copy exp ctrl file: " + name + "\n");
                }
                
                if (uiResult && expCtrlResult) {
                    return true;
                } else {
                    return false;
                }
            } 
            else {
                //先获取所有原始参数
                File sourceFile = new File(oldSpjPath, "system/config/"+name);
                LinkedHashMap<String, LinkedHashMap<String, Parameter>> sourceParam 
                        = SysConfigUtil.getSystemParam(sourceFile.getAbsolutePath());
                
                File desFile = new File(SystemPathManager.getGlobalConfigPath(), name);
                LinkedHashMap<String, LinkedHashMap<String, Parameter>> desParam 
                        = SysConfigUtil.getSystemParam(desFile.getAbsolutePath());
                
                //从新版本中添加改功能添的参数
                LinkedHashMap<String, Parameter> sourceHashMap = sourceParam.get("thresholds");
                // An old file with no thresholds group gets an empty one, so every new threshold
                // is added.
                if (sourceHashMap == null) {
                    sourceHashMap = new LinkedHashMap<String, Parameter>();
                    sourceParam.put("thresholds", sourceHashMap);
                }
                LinkedHashMap<String, Parameter> desHashMap = desParam.get("thresholds");
                for (String paramName : desHashMap.keySet()) {
                    if (sourceHashMap.containsKey(paramName)) 
                        continue;
                    else 
                        sourceHashMap.put(paramName, desHashMap.get(paramName));
                }
                
                //执行写入操作
                String stmPath = SystemPathManager.getGlobalConfigPath() + "/" + "stm.xml";
                // The merged parameters go to the UI config first and then to the exp ctrl copy;
                // if the UI write fails, the method returns before the exp ctrl write is tried.
                if(!SysConfigUtil.writeParams2File(stmPath, sourceParam)){
                    sb.append("Failed to write ui file: " + name + "\n");
                    return false;
                }
                stmPath = SystemPathManager.getExpCtrlSysPath() + "/config/stm.xml";
                if(!SysConfigUtil.writeParams2File(stmPath, sourceParam)){
                    sb.append("Failed to write exp ctrl file: " + name + "\n");
                    return false;
                }
                return true;
            }
        }
        if(name.equals("TuneParam.xml")){
            boolean uiResult = SyncUtils.copyUIConfigFile(oldSpjPath, name);
            if (!uiResult)
            {
                sb.append("Failed to copy UI file: " + name + "\n");
            }
            
            boolean expCtrlResult = SyncUtils.copyExpCtrlConfigFile(oldSpjPath, name);
            if (!expCtrlResult)
            {
                sb.append("Failed to copy exp ctrl file: " + name + "\n");
            }
            
            if (uiResult && expCtrlResult) {
                return true;
            } else {
                return false;
            }
        }

        if(name.equals("thirdManfSTMConfig.xml")){
            boolean uiResult = SyncUtils.copyUIConfigFile(oldSpjPath, name);
            if (!uiResult)
            {
                sb.append("Failed to copy UI file: " + name + "\n");
            }
            
            // On the exp ctrl side the file is copied under the name ThirdManufSTMParam.xml, not
            // under the UI file's name.
            boolean expCtrlResult = SyncUtils.copyExpCtrlConfigFile(oldSpjPath, 
                    "ThirdManufSTMParam.xml");
            if (!expCtrlResult)
            {
                sb.append("Failed to copy exp ctrl file: ThirdManufSTMParam.xml\n");
            }
            
            if (uiResult && expCtrlResult) {
                return true;
            } else {
                return false;
            }
        }
        if(name.equals("calibrate")){
            // Calibration data is copied only from the exp ctrl data area, with no UI copy, so the
            // result rests on that single copy.
            String path="auto/autotune/calibrate";
            boolean expCtrlResult = SyncUtils.copyExpCtrlDataFile(oldSpjPath,path);
            if (!expCtrlResult)
            {
                sb.append("Failed to copy exp ctrl file: calibrate\n");
            }
            return expCtrlResult;
        }
        
        return false;
    }

}
