/*
 * Bundle activator for the console configuration bundle. On start it stores the bundle context for
 * static access through getContext, makes sure freqband.xml exists, then registers the CompManager
 * and InstParamManager listeners. On stop it removes those listeners again.
 */
package com.solrotra.nmr.consolecfg;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static BundleContext context;

    static BundleContext getContext() {
        return context;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        System.out.println("start console config!");
        Activator.context = context;

        initConfig();

        // The listeners are added only after initConfig has run, so freqband.xml is already in the
        // console config directory by the time they are registered.
        CompManager.getInstance().addListener();
        InstParamManager.getInstance().addListener();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        System.out.println("stop console config!");
        CompManager.getInstance().removeListeners();
        InstParamManager.getInstance().removeListeners();
    }

    /**
     * Uses the console version from CompManager to choose the version-specific config directory. A
     * bundled copy is written there only when the lookup returns null, so an existing file is
     * never overwritten.
     */
    public static void initConfig() {
        // 如果控制台配置目录中没有freqband.xml，就将包内的config复制到该目录
        String consoleVersion = CompManager.getInstance().getConsoleVersion();
        File confFreqBandFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, CfgConstants.CONFIG_FREQBAND_FILENAME);
        if (confFreqBandFile == null) {
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/freqband.xml",
                SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath());
        }
    }
}
