/*
 * Starts and stops the magnet control bundle. start records the bundle instance and OSGi context
 * in static fields and copies the shim value files for each coil configuration. It then has
 * MagnetCtrlParamManger set up its parameter sets, shim values and context, queues two script
 * modules, adds listeners and finally sends the UI start signal. stop undoes this in roughly
 * reverse order: listeners first, then the parameter sets, then the script modules registered
 * under PLUGIN_ID, and only then the shared instance.
 */
package com.solrotra.nmr.instrument.magnetctrl;

import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamManger;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

/**
 * 仪器控制插件
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.magnetctrl";

	private static Logger log = LoggerFactory.getLogger(Activator.class);
	// The shared instance
	private static Activator plugin;
	/**
	 * Assigned in start and read through getOsgiContext; it is null before the bundle starts.
	 */
	private static BundleContext osgiContext = null;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start magnetctrl bundle");
		super.start(context);
		// Both statics are set before any manager call, so code run from the steps below can
		// already reach getDefault and getOsgiContext.
		plugin = this;
		osgiContext = context;
		// 初始化Shim value文件
		initShimFile();
		// The parameter sets are initialised before setContext, the script modules and the
		// listeners, so those later steps find the sets already in place.
		MagnetCtrlParamManger.getInstance().initParams(); // 初始化参数集
		MagnetCtrlParamManger.getInstance().initNonGlobalParams();// 初始化非全局参数集
		MagnetCtrlParamManger.getInstance().initShimValue(); // 指向仪器的Shim值文件
		MagnetCtrlParamManger.getInstance().setContext(context);
		// 初始化磁控模块
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/MagnetCtrlCommand')");
		// 初始化低分辨匀场线圈值拟合模块
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/LSShimValuesCommand')");
		// The module loads above are only queued, so these listeners may be added before the
		// scripts have finished loading.
		MagnetCtrlParamManger.getInstance().addListener();
		// 添加低分辨匀场线圈值对比监听器
		MagnetCtrlParamManger.getInstance().addCompareShimValueListener();
		
		// The start signal is sent last, after parameters, modules and listeners are all set up.
		MagnetCtrlParamManger.getInstance().sendUIStartSignal();
	}

	/*
	 * 按各线圈数和磁控配置, 分别复制一份匀场值文件到系统参数目录
	 */
	private void initShimFile() {
		// Each normal coil count is copied for both values of the first flag, which gives 4 × 2 =
		// 8 calls. The single matrix count is copied for each combination of that flag and the
		// last flag, which gives 4 more calls, so 12 copies in all.
		int[] normalCoilNum = { 23, 28, 33, 40 };
		int[] matrixCoilNum = { 40 }; // 矩阵磁控单独特殊处理

		for (int coilNum : normalCoilNum) {
			ConfigFileManager.copyShimValue2System(Activator.class, false, "Normal", coilNum, false); // standard
																								// channel
			ConfigFileManager.copyShimValue2System(Activator.class, true, "Normal", coilNum, false); // right
																								// channel
		}
		for (int coilNum : matrixCoilNum) {
			ConfigFileManager.copyShimValue2System(Activator.class, false, "Matrix", coilNum, false); // non-gradientCoil
																								// channel
			ConfigFileManager.copyShimValue2System(Activator.class, false, "Matrix", coilNum, true); // gradientCoil
																								// channel
			ConfigFileManager.copyShimValue2System(Activator.class, true, "Matrix", coilNum, false); // right
																								// channel，非梯度线圈
			ConfigFileManager.copyShimValue2System(Activator.class, true, "Matrix", coilNum, true); // right
																								// channel，梯度线圈
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop magnetctrl bundle");
		// The listeners are removed before the parameter sets they observe are disposed.
		MagnetCtrlParamManger.getInstance().removeListener();
		MagnetCtrlParamManger.getInstance().disposeNonGlobalParams();
		MagnetCtrlParamManger.getInstance().disposeParams(); // 销毁参数集
		MagnetCtrlParamManger.getInstance().disposeShimValueParams();
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		
		// Cleared before super.stop, so getDefault returns null once the bundle is stopping.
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

	public static BundleContext getOsgiContext() {
		return osgiContext;
	}
}
