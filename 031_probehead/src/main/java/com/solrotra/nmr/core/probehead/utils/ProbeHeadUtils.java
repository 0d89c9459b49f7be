/*
 * Static helpers for probe configuration. convertNucleus may append a preamp-id suffix to F19,
 * based on the channel layer and preamp map that NMRGlobal and CompManager report.
 * getConsoleProbeFile resolves a probe file using the current console version and probe model.
 * copyProbeParamFile2SystemPath copies the bundled probe parameter file for versions the caller
 * supplies.
 */
package com.solrotra.nmr.core.probehead.utils;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.probehead.Activator;

import java.io.File;
import java.util.Map;

public class ProbeHeadUtils{
    public ProbeHeadUtils() {
    }

    public static String convertNucleus(String nucleus) {
        // A null nucleus throws NullPointerException here; only the exact string F19 is rewritten.
        if (nucleus.equals("F19")) {
            int F19LayerNo = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
            Map<String, Integer> mapF19 = CompManager.getInstance().getPreampIdAndLayerno();
            // Stays empty when no layer number matches, so F19 is then returned unchanged.
            String currID = "";

            // Find the preamp id whose layer number matches the F19 channel
            for (Map.Entry<String, Integer> entry : mapF19.entrySet()) {
                // If several ids share the layer number, the first in map iteration order wins.
                if (entry.getValue().intValue() == F19LayerNo) {
                    currID = entry.getKey();
                    break;
                }
            }

            if (currID.contains("_")) {
                int index = currID.indexOf("_");
                // The suffix keeps the first underscore, so an id such as PA_2 yields F19_2.
                String suffix = currID.substring(index);
                return nucleus + suffix;
            } else {
                return nucleus;
            }
        } else {
            return nucleus;
        }
    }
    public static File getConsoleProbeFile(String fileName){
        String consoleVersion=CompManager.getInstance().getConsoleVersion();
        String probeVersion=CompManager.getInstance().getHardwareModel("probe");
        return ConfigFileManager.getSystemProbeFilePath(consoleVersion,
                probeVersion,fileName);
    }

    public static void copyProbeParamFile2SystemPath(String consoleVersion,String probeVersion) {
        // Resource name handed to copyFileToSystemPath together with Activator.class.
        String sourceFileName = "/config/probeparam.xml";
        String targetPath = SystemPathManager.getProbePath(consoleVersion, probeVersion).getAbsolutePath();
        ConfigFileManager.copyFileToSystemPath(Activator.class, sourceFileName, targetPath);
    }
}
