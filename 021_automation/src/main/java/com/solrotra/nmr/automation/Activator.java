/*
 * Starts and stops the automation bundle. start copies bundled templates and the script, Python
 * and parameter-map files into the automation directory. It then loads configuration and saved
 * records, wires listeners, starts the submit, setup and experiment-time threads, registers three
 * OSGi services and opens the external control socket. stop halts the threads, saves records and
 * removes the listeners. The BundleContext kept in a static field is shared by getAlgorithm and
 * getCommand, so both may only be called after start has run.
 */
package com.solrotra.nmr.automation;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.CalExpTimeThread;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.automation.method.AutomationCommand;
import com.solrotra.nmr.automation.method.AutomationServiceImpl;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.setup.SetupThread;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.PyAutoPrintCmd;
import com.solrotra.nmr.common.interfaces.IAutomationCommand;
import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.common.interfaces.py.IPyAutoPrintCmd;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.consolecomm.util.FileOperator;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.automation";

	// The shared instance
	private static Activator plugin;

	/**
	 * Stays null until start assigns it, and getAlgorithm and getCommand dereference it without a
	 * check.
	 */
	private static BundleContext osgiContext = null;

	public static BundleContext getOsgiContext() {
		return osgiContext;
	}

	/**
	 * Kept so that stop can close the thread start launched; it stays null if start never reached
	 * that step.
	 */
	private SetupThread setupThread = null;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		osgiContext = context;
		System.out.println("start automation bundle!");
		AutomationUtil.copyAutomationTemplates();
		initScriptFile(this.getClass(), "/script", "script.txt");
		initPyFile();
		// The same name goes to initParamsFile and to initParamsMap, so the file copied into the
		// automation directory here is the one parsed a few steps later.
		String paramsMapFileName = "paramsmap.txt";
		initParamsFile(this.getClass(), "/", paramsMapFileName);// 用于转换变量名与脚本中变量名的映射文件
		// Each listener added in this method has a matching removal in stop, covering preferences,
		// both AutomationConfig listener sets, AutoExpManager and SubmitExpThread, so any new add
		// here needs its pair there.
		AutomationPrefManager.getInstance().addListener();
		AutomationConfig.GetInstance().initGlobalConfig();
		AutomationConfig.GetInstance().initUserConfig();
		AutoExpManager.getInstance().loadAutomationRecords();
		AutomationConfig.GetInstance().initDataConvertConfig();
		AutomationConfig.GetInstance().initParamsMap(paramsMapFileName);
		AutomationConfig.GetInstance().addListeners();
		AutomationConfig.GetInstance().addListener();
		AutomationConfig.GetInstance().askGMapShimParams();
		AutoExpManager.getInstance().addPropertyChangeListener();
		SubmitExpThread.GetInst().addListener();
		// Its listener is added on the line before it starts, and stop removes that listener
		// before calling StopThread.
		SubmitExpThread.GetInst().start();
		ScriptEngineUtil.executeAsync("loadModule('/Automation/AutomationCommand');");
		// All three services are registered with no properties, and the returned registrations are
		// not kept; the OSGi framework unregisters a bundle's services when the bundle stops.
		context.registerService(IAutomationInterface.class.getName(),
				new AutomationServiceImpl(), null);
		context.registerService(IAutomationCommand.class.getName(),
				new AutomationCommand(), null);
		context.registerService(IPyAutoPrintCmd.class.getName(),
				new PyAutoPrintCmd(), null);
		
		setupThread = new SetupThread();
		setupThread.start();
		
		CalExpTimeThread.getInst().start();
		
		AutoExpManager.getInstance().startExtCtrlSocket();
	}

	/**
	 * Copies every *.py under the plugin's /resources/script into the Python directory. An empty
	 * directory path or a failed copy is only printed to stderr, and start carries on.
	 */
	private void initPyFile() {
		String pyPath = AutomationUtil.getAutomationPyDir();
		if (pyPath.isEmpty()) {
			System.err.println("pyPath:" + pyPath);
			return;
		}
		boolean isCopy = FileOperator.copyPluginFolder(PLUGIN_ID,
				"/resources/script", pyPath, "*.py");
		if (!isCopy) {
			System.err.println("Failed to copy python file");
		}
	}

	/**
	 * Clears the shared instance first, then stops the setup, experiment-time and submit threads
	 * before saving records, removes listeners, drops this plugin's Jython modules and calls
	 * super.stop last.
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		System.out.println("stop automation bundle!");
		if(setupThread != null)
			setupThread.close();
		osgiContext = context;
		CalExpTimeThread.getInst().StopThread();
		SubmitExpThread.GetInst().removeListener();
		SubmitExpThread.GetInst().StopThread();
		AutoExpManager.getInstance().saveAutomationRecords();
		AutomationConfig.GetInstance().removeListeners();
		AutomationConfig.GetInstance().removeListener();
		AutoExpManager.getInstance().removePropertyChangeListener();
		AutomationPrefManager.getInstance().removeListener();
		JythonEngineUtil.removePluginModules(PLUGIN_ID);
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

	/*
	 * 初始化相关配置文件
	 * 
	 * @param myClass 所属插件工程的类
	 * 
	 * @param relativePath 相对路径
	 * 
	 * @param fileName 文件名
	 */
	public void initDataBaseFile(Class<?> myClass, String relativePath,
			String fileName) {
		// Copies only when getAutomationDataBasePath returns null for relativePath; with
		// relativePath "/db" and fileName "a.db" the resource "/db/a.db" goes to the database
		// folder under the automation path.
		File automationDataBase = ConfigFileManager
				.getAutomationDataBasePath(relativePath);
		if (automationDataBase == null)
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/"
					+ fileName, SystemPathManager.getAutomationPath()
					.getAbsolutePath() + "/database", false);
	}

	/**
	 * Creates the script folder under the automation path if it is absent and copies the resource
	 * only when the target file is missing, so an existing file is left untouched; start passes
	 * "/script" and "script.txt", giving resource "/script/script.txt".
	 */
	private void initScriptFile(Class<? extends Activator> myClass,
			String relativePath, String fileName) {
		File automationFile = SystemPathManager.getAutomationPath();
		if (automationFile == null)
			return;
		File scriptFile = new File(automationFile, "script");
		if (!scriptFile.exists()) {
			scriptFile.mkdir();
		}
		File scriptPath = new File(scriptFile, fileName);
		if (scriptPath == null || !scriptPath.exists()) {
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/"
					+ fileName, scriptFile.getAbsolutePath(), false);
		}
	}
	
	/**
	 * Copies into the automation root only when the file is missing; start passes "/" and
	 * "paramsmap.txt", so the resource path built here is "//paramsmap.txt".
	 */
	private void initParamsFile(Class<? extends Activator> myClass,
			String relativePath, String fileName) {
		File automationFile = SystemPathManager.getAutomationPath();
		if (automationFile == null)
			return;
		File paramsPath = new File(automationFile, fileName);
		if (paramsPath == null || !paramsPath.exists()) {
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/"
					+ fileName, automationFile.getAbsolutePath(), false);
		}
	}

	/**
	 * 获取Algorithm算法接口
	 * 
	 * @return
	 */

	public static IAlgorithm getAlgorithm() {
		// Returns null when no IAlgorithmFactory is registered or the framework yields no service
		// object; otherwise it takes the algorithm from the factory and then releases the factory
		// reference.
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class
				.getName());
		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = (IAlgorithmFactory) osgiContext
				.getService(ref);
		if (factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			osgiContext.ungetService(ref);
			return null;
		}
		IAlgorithm algorithmImp = factory.getAlgorithm();
		osgiContext.ungetService(ref);
		return algorithmImp;

	}

	/**
	 * 根据命令类获取命令实体
	 * 
	 * @param command
	 * @return
	 */
	public static <T> T getCommand(Class<T> command) {
		// Looks the service up by the class's fully qualified name and casts it to T without a
		// check; returns null when either the reference or the service is missing.
		ServiceReference<?> reference = osgiContext
				.getServiceReference(command.getName());
		if (reference == null) {
			NmrDPLog.proLogger().error(
					"Get " + command.getName()
							+ " Command Service Reference error");
			return null;
		}
		T cmd = (T) (osgiContext.getService(reference));
		if (cmd == null) {
			NmrDPLog.proLogger().error(
					"Get " + command.getName() + " Command Service error");
			osgiContext.ungetService(reference);
		}
		return cmd;
	}

}
