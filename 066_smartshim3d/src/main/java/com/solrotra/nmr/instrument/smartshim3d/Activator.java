/*
 * Bundle activator for the 3D smart shim plug-in. start publishes the shared instance and OSGi
 * context, copies the default gradshim3d.nmr into the user auto directory when it is absent, loads
 * parameters and shim channel names, wires parameter and data listeners, asks the script engine to
 * load the command module, and registers a command service. stop reverses this by detaching
 * listeners and removing this plug-in's script and Jython modules before clearing the shared
 * instance. initConfig runs before the parameter loading, and all listeners are attached only
 * after parameters and channels are loaded.
 */
package com.solrotra.nmr.instrument.smartshim3d;

import com.solrotra.nmr.common.interfaces.IGradShim3DCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.smartshim3d.exp.SmartShim3DManager;
import com.solrotra.nmr.instrument.smartshim3d.method.SmartShim3DCommand;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.pref.SmartShim3DPrefManage;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator extends AbstractUIPlugin {
	private Logger logger = LoggerFactory.getLogger(Activator.class);

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.magnetctrl.gradshim3d"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	

	/**
	 * OSGi context.
	 */
	private static BundleContext osgiContext = null;

	/**
	 * Returns the OSGi context.
	 * 
	 * @return the OSGi context
	 */
	public static BundleContext getOsgiContext() {
		// Null until start has run.
		return osgiContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start 3D Grad Shim bundle");
		// The base plug-in is started before the shared instance and context are published, so
		// getDefault never returns a half-started plug-in.
		super.start(context);
		plugin = this;
		osgiContext = context;
		
		// 初始化配置文件,拷贝系统配置文件到用户目录
		initConfig();
		
		// 加载智能3维匀场参数
		SmartShim3DParamManager.getInstance().initParams();
		// 加载智能3维匀场通道名称
		SmartShim3DParamManager.getInstance().initShimChannels();
		// 参数监听器
		SmartShim3DParamManager.getInstance().addListener();
		// 数据监听器
		SmartShim3DManager.getInstance().setGradShim3DDataListener(SmartShim3DManager.getInstance());
		
		// Runs asynchronously, so the script module may not be loaded yet when start returns.
		ScriptEngineUtil.executeAsync("loadModule('/SmartShim3D/SmartShim3DCommand');");
		
		// Registered under the interface name with no service properties.
		context.registerService(IGradShim3DCommand.class.getName(), new SmartShim3DCommand(), null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop 3D Grad Shim bundle");
		
		// 移除监听器
		SmartShim3DManager.getInstance().removeHttpListener();
		SmartShim3DParamManager.getInstance().removeListener();
		
		SmartShim3DPrefManage.getInstance().removeListener();
		
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
        JythonEngineUtil.removePluginModules(PLUGIN_ID);
		
		// From here on getDefault returns null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * 初始化配置文件，从系统路径拷贝到用户路径
	 */
	private void initConfig() {
		// 判断用户路径下是否存在配置文件，如果不存在，拷贝系统配置文件	
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		
		// Without an auto path nothing is copied, and start still goes on to load parameters.
		if (autoPath == null) {
			logger.error("autoPath == null");
			return;
		}
		String nmrfile = "gradshim3d.nmr";
		File autoFile = new File(autoPath, nmrfile);
		// An existing file is never overwritten, so user edits survive restarts.
		if (!autoFile.exists()) {
			// The resource folder defaults to Q1; on a Q2 console the copy source becomes
			// "/resources/Q2/data/gradshim3d.nmr".
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				consoleType = "Q2";
			}
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resources/"+consoleType+"/data/" + nmrfile, autoPath.getAbsolutePath(), false);
			
		}
	} 
}
