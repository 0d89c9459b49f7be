/*
 * Starts and stops the probe-head OSGi bundle. On start it copies the bundled probeinfo.xml and
 * probeparam.xml into the system probe directory when they are absent. It then obtains the
 * ProbeHeadManager singleton, and only after both steps stores the bundle context that getContext
 * returns.
 */
package com.solrotra.nmr.core.probehead;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;
	
	/**
	 * Returns null while start is still running and after stop, because the field is set at the
	 * end of start and cleared in stop.
	 */
	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		System.out.println("start probe head bundle");
		
		/**
		 * 初始化配置文件
		 */
		initConfig();
		
		/**
		 * 获取 ProbeHead Manager, 第一次获取，会初始化一些变量
		 */
		ProbeHeadManager.getInstance();

        context = bundleContext;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop probe head bundle");
		context = null;
	}
	
	/**
	 * 初始化配置文件，主要是将配置文件拷过去
	 */
	private void initConfig() {

		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		String version = CompManager.getInstance().getHardwareModel("probe");
		
		
		/**
		 * 拷贝 probeinfo.xml 的配置文件
		 */
		File confProbeInfoFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion,
				version, "probeinfo.xml");
		// A null lookup means the file is not yet in place, so the classpath resource from this
		// bundle is copied there; an existing file is left untouched.
		if(confProbeInfoFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/probeinfo.xml", 
					SystemPathManager.getProbePath(consoleVersion, version).getAbsolutePath());
		}
		
		/**
		 * 拷贝 probeparam.xml 的配置文件
		 */
		File confProbeParamFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion,
				version, "probeparam.xml");
		if(confProbeParamFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/probeparam.xml", 
					SystemPathManager.getProbePath(consoleVersion, version).getAbsolutePath());
		}
		
	}
	
	/**
	 * 测试获取STM通道id
	 */
    private void testGetProbeNo4STM(){
        // Calls getSTMChannelNo4Wks for each nucleus in three sets: H1 with C13, H1 with F19, and
        // F19 alone. The returned values are not kept.
        List<String> listNuc = new LinkedList<String>();
        listNuc.add("H1");
        listNuc.add("C13");
        ProbeHeadManager.getInstance().getSTMChannelNo4Wks("H1", listNuc);
        ProbeHeadManager.getInstance().getSTMChannelNo4Wks("C13", listNuc);
        listNuc.clear();
        listNuc.add("H1");
        listNuc.add("F19");
        ProbeHeadManager.getInstance().getSTMChannelNo4Wks("H1", listNuc);
        ProbeHeadManager.getInstance().getSTMChannelNo4Wks("F19", listNuc);
        listNuc.clear();
        listNuc.add("F19");
        ProbeHeadManager.getInstance().getSTMChannelNo4Wks("F19", listNuc);
    }
}
