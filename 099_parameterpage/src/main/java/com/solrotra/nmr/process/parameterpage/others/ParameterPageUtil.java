/*
 * Locates, loads and stores the layout that arranges acquisition or processing parameters into
 * groups, then builds the displayed tree from it. getTreeModel is the entry point. It finds the
 * workspace that owns the given ParameterSet and takes the layout already stored there. When none
 * is stored, it reads the layout from the global config file through getUIConfigFile and
 * getUIConfigParaSet, attaches it and persists it with saveUIParams. The layout, the workspace
 * parameters and the psParas map from WorkspaceManager then go to UIParamTreeCreator.
 */
package com.solrotra.nmr.process.parameterpage.others;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.io.datainout.commonread.UIParamReader;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.Activator;
import com.solrotra.nmr.process.parameterpage.editor.logic.UIParamTreeCreator;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;

import java.io.File;
import java.util.Map;

public class ParameterPageUtil {
    
    /**
     * Any type other than PROC, including null, falls back to acquparaUI.xml.
     */
    public static String getUIConfigFileName(CommonStruct.ParaType paraType) {
        String paraFile = "acquparaUI.xml";
        if (paraType == CommonStruct.ParaType.PROC) {
            paraFile = "procparaUI.xml";
        }
        return paraFile;
    }
    
    /**
     * Uses the same PROC-or-default choice as getUIConfigFileName; this name is set on a loaded
     * layout and also used to look it up in the workspace, so both uses must stay identical.
     */
    public static String getUIParaSetName(CommonStruct.ParaType paraType) {
        String uiParaSetName = "acquparas_ui";
        if (paraType == CommonStruct.ParaType.PROC) {
            uiParaSetName = "procparas_ui";
        }
        return uiParaSetName;
    }
    
    /**
     * Asks ConfigFileManager to place the bundled /config copy in the global config directory,
     * then returns a File for that location without checking that it exists.
     */
    public static File getUIConfigFile(CommonStruct.ParaType paraType) {
        String paraFile = getUIConfigFileName(paraType);
        String relativePath = "/config/" + paraFile; 
        File configPath = SystemPathManager.getGlobalConfigPath();
        ConfigFileManager.copyFileToSystemPath(Activator.class, relativePath, configPath.getAbsolutePath(), false);
        return new File(configPath, paraFile);
    }
    
    /**
     * Any exception while locating or parsing the file is logged and becomes a null return, so
     * callers must handle null.
     */
    public static NmrDataSet getUIConfigParaSet(CommonStruct.ParaType paraType) {
        String uiParaSetName = getUIParaSetName(paraType);
        
        NmrDataSet uiParaSet = null;
        try {
            File uiParaFile = getUIConfigFile(paraType);
            UIParamReader uiParamReader = new UIParamReader(uiParaFile.getAbsolutePath());
            uiParaSet = uiParamReader.GetParameterSet();
            uiParaSet.setName(uiParaSetName);
        } catch (Exception e1) {
            NmrDPLog.proLogger().error(e1.getMessage());
            NmrDPLog.proLogger().error("Get ui paraset from config file failed!");
            return null;
        }
        return uiParaSet;
    }
    
    /**
     * An HDFException is only logged, so the caller is never told the save failed.
     */
    public static void saveUIParams(WorkSpace currWs, NmrDataSet uiParaSet) {
        NmrDataID id = NmrDataCenter.getInstance().getDataSetID(currWs);
        try {
            WnmrOut wnmrOut = new WnmrOut();
            wnmrOut.writeParaUI(id.filePath, id.treePath, uiParaSet.getName(), uiParaSet);
        } catch (HDFException e2) {
            NmrDPLog.proLogger().error(e2.getMessage());
            NmrDPLog.proLogger().error("Save ui paraset in worksapce failed!");
        }
    }
    
    public static UIParameterGroup getTreeModel(CommonStruct.ParaStatus paraStatus, CommonStruct.ParaType paraType,
            ParameterSet wsParaSet) {
        // If the parent is null, the failure is logged, psParas and the stored layout stay null,
        // and the config layout is used without being attached or saved.
        WorkSpace ws = (WorkSpace) wsParaSet.getParent();
        if(ws == null) {
            NmrDPLog.proLogger().error("Get worksapce failed!");
        }
        
        Map<String, Parameter> psParas = null;
        if (ws != null) {
            psParas = WorkspaceManager.getInstance().getPsParas(ws, paraStatus, paraType);
        }
        
        
        String uiParaSetName = getUIParaSetName(paraType);
        NmrDataSet uiParaSet = null;
        if (ws != null) {
            uiParaSet = (NmrDataSet) ws.getNmrData(uiParaSetName);
        }
        boolean reSave = false;
        // The config file is read on every call; for example, the first open of a workspace
        // lacking procparas_ui attaches and saves the config copy, and later opens find it and
        // skip the save.
        NmrDataSet uiParaSet_config = getUIConfigParaSet(paraType);
        if (uiParaSet == null) {
            uiParaSet = uiParaSet_config;
            if (ws != null && uiParaSet != null) {
                ws.addNmrData(uiParaSet);
                reSave = true;
            }
        }
        
        if (reSave) {
            saveUIParams(ws, uiParaSet);
        }
        
        UIParamTreeCreator uiParamReader = new UIParamTreeCreator(uiParaSet, wsParaSet, psParas);
        return uiParamReader.GetParameterGroup();
    }

    /**
     * 让UI类型的参数分组与配置文件中的一致
     */
    private static boolean checkUIParaSet(NmrDataSet uiParaSet_config, NmrDataSet uiParaSet_curr) {
        // Returns false when either set is null, the same result as when nothing was missing.
        if (uiParaSet_config == null || uiParaSet_curr == null) {
            NmrDPLog.proLogger().error("Get uiParaSet failed!");
            return false;
        }
        
        boolean reSave = false;
        int index = 0;
        // Inserts each config child whose name is missing, ignoring case, at the config's index
        // and recurses into nested sets; for example, config [A, B, C] against current [A, C]
        // inserts B at 1 and returns true, while nested insertions do not affect the result.
        for (NmrData childConfig : uiParaSet_config.getContents()) {
            String name = childConfig.getName();
            if(!uiParaSet_curr.checkNameExistIgnoreCase(name)) {
                uiParaSet_curr.addNmrData(childConfig, index);
                reSave = true;
            }
            NmrData childCurr = uiParaSet_curr.getNmrData(name);
            if (childCurr instanceof NmrDataSet && childConfig instanceof NmrDataSet) {
                checkUIParaSet((NmrDataSet) childConfig, (NmrDataSet) childCurr);
            }
            index++;
        }
        
        return reSave;
    }
}
