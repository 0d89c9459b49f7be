/*
 * Supplies the parameter mapping sets used when converting between Bruker, SpinStudio and
 * SPINSTUDIOJ data. One shared instance caches four ParameterSet objects, one per supported vendor
 * direction. Each set is read on first request: an XML file is copied from the bundle into the
 * global config folder and then parsed. Later calls reuse the cached set.
 */
package com.solrotra.nmr.io.bsdatain.convert;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.bsdatain.Activator;
import com.solrotra.nmr.io.datainout.common.ConfigFileManager;
import com.solrotra.nmr.io.datainout.commonread.ConvertParaXMLReader;

import java.io.File;

public class ConvertParaManager {

    private ParameterSet brukerToWnmr = null;

    private ParameterSet wnmrToBruker = null;

    private ParameterSet spinstudioToWnmr = null;

    private ParameterSet WnmrToSpinStudio = null;

    private static ConvertParaManager convertParaManager = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ConvertParaManager getInstance() {
        if (convertParaManager == null) {
            convertParaManager = new ConvertParaManager();
        }
        return convertParaManager;
    }

    private ConvertParaManager() {
    }

    /***
     * 获取文件转换参数
     * 
     * @param inVendor
     *            输入数据供应商
     * @param outVendor
     *            输出数据供应商
     * @return 参数
     */
    public ParameterSet getConvertPara(CommonStruct.DataVendor inVendor, CommonStruct.DataVendor outVendor) {

        // Only four ordered vendor pairs are handled; any other pair, for example SPINSTUDIO to
        // BRUKER, ends in the logged error and a null result.
        try {
            String ConvertParaPathName = "";
            if (inVendor == CommonStruct.DataVendor.BRUKER && outVendor == CommonStruct.DataVendor.SPINSTUDIOJ) {// Bruker数据导入
                // Loaded lazily; if reading yields null, the field stays null, so the next call
                // for this pair tries the file again.
                if (brukerToWnmr == null) {
                    ConvertParaPathName = "/config/BrukerToWNMR.xml";
                    brukerToWnmr = readConvertParaSet(ConvertParaPathName);
                }
                // 从文件中直接读取
                return brukerToWnmr;
            } else if (inVendor == CommonStruct.DataVendor.SPINSTUDIO
                    && outVendor == CommonStruct.DataVendor.SPINSTUDIOJ) {// spinStudio数据导入
                if (spinstudioToWnmr == null) {
                    ConvertParaPathName = "/config/SpinStudioToWNMR.xml";
                    spinstudioToWnmr = readConvertParaSet(ConvertParaPathName);
                }

                // Only this branch hands out a clone, so a caller can change the returned set
                // without touching the cache; the other branches return the cached object itself.
                return spinstudioToWnmr == null ? null : spinstudioToWnmr.clone();
            } else if (inVendor == CommonStruct.DataVendor.SPINSTUDIOJ
                    && outVendor == CommonStruct.DataVendor.BRUKER) {// WNMR导出数据
                if (wnmrToBruker == null) {
                    ConvertParaPathName = "/config/WNMRToBruker.xml";
                    wnmrToBruker = readConvertParaSet(ConvertParaPathName);
                }
                // 从文件中直接读取
                return wnmrToBruker;
            } else if (inVendor == CommonStruct.DataVendor.SPINSTUDIOJ
                    && outVendor == CommonStruct.DataVendor.SPINSTUDIO) {// WNMR导出数据

                if (WnmrToSpinStudio == null) {
                    ConvertParaPathName = "/config/WNMRToSpinStudio.xml";
                    WnmrToSpinStudio = readConvertParaSet(ConvertParaPathName);
                }

                return WnmrToSpinStudio;
            } else {
                NmrLog4j.log("DataIO").error("Get convert paraset failed!");
            }
        } catch (CloneNotSupportedException e) {
            // Reached only when cloning the SpinStudio set fails; the caller then gets null, as
            // for an unsupported pair.
            NmrLog4j.log("DataIO").error("Get convert paraset failed!");
        }

        return null;
    }

    private ParameterSet readConvertParaSet(String fileName) {
        File destPath = SystemPathManager.getGlobalConfigPath();

        // Copies the named resource, located relative to Activator, into the global config folder;
        // the reader then parses that copy through its absolute path.
        File convetParaFile = ConfigFileManager.copyFileToSystem(
                Activator.class, fileName, destPath);

        ConvertParaXMLReader convertParaReader = new ConvertParaXMLReader(
                convetParaFile.getAbsolutePath());

        return convertParaReader.GetParameterSet();
    }
}
