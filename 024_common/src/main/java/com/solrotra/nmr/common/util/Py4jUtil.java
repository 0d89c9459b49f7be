/*
 * Fronts the Python execution service registered in OSGi and tracks run state in static fields
 * shared by all callers. Most exec methods clear the stop flag, record a run type, then look up
 * the IPy4jManager service afresh and delegate to it. When the service is missing, calls do
 * nothing, and methods that return a value give false or null. tryRunning and resetRunning guard a
 * single running slot and notify NmrListeners of changes, while rebootPy4j clears all state before
 * restarting the service.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.common.model.PythonErrorLineLinekSegment;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.custom.StyledText;
import org.osgi.framework.ServiceReference;

public class Py4jUtil {
	/**
	 * Stop request flag, read through isStopped; setStop, the exec methods and rebootPy4j are the
	 * only writers.
	 */
	private static boolean isStopRunning = false;
	/**
	 * Atomic so that tryRunning can claim the single running slot with compare-and-set when
	 * several threads race.
	 */
	private static AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Kind of the current run: 0 for inline scripts and class-relative files, 1 for execFileAsync
	 * with an absolute path, 2 for execFileSync with an absolute path; the WithoutLock variants
	 * and execAndGetResult leave it unchanged.
	 */
	private static int runningType = 0;

	public static boolean isRunning() {
		return isRunning.get();
	}

	/**
	 * Returns true only for the caller that flips the flag from false to true, and only that
	 * caller fires the change event; later callers get false until resetRunning or rebootPy4j
	 * clears the flag.
	 */
	public static boolean tryRunning() {
		boolean runningAllowed = isRunning.compareAndSet(false, true);
		if (runningAllowed) {
			NmrListeners.getInstance().firePythonRunningTypeChanged(runningAllowed);
		}
		return runningAllowed;
	}

	/**
	 * Clears the slot unconditionally and always fires the change event, even when nothing was
	 * running.
	 */
	public static void resetRunning() {
		isRunning.set(false);
		NmrListeners.getInstance().firePythonRunningTypeChanged(false);
	}

	public static boolean isStopped() {
		return isStopRunning;
	}

	public static void setStop(boolean isStop) {
		isStopRunning = isStop;
	}

	public static int getRunningType() {
		return runningType;
	}

	public static void setRunningType(int runningTyp) {
		runningType = runningTyp;
	}

	public static boolean execSync(String script) {
		setStop(false);
		setRunningType(0);
		IPy4jManager manager = getPy4jManager();
		if (manager != null) {
			return manager.execSync(script);
		}
		return false;
	}
	
	public static boolean execSyncWithoutLock(String script) {
		setStop(false);
		IPy4jManager manager = getPy4jManager();
		if (manager != null) {
			return manager.execSyncWithoutLock(script);
		}
		return false;
	}

	public static void execAsync(String script) {
		setStop(false);
		setRunningType(0);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.execAsync(script);
		}
	}

	public static void execFileSync(Class<?> myClass, String relativePath) {
		setStop(false);
		setRunningType(0);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.execFileSync(myClass, relativePath);
		}
	}

	public static void execFileSync(String absPath) {
		setStop(false);
		setRunningType(2);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.execFileSync(absPath);
		}
	}
	
	public static void execFileSyncWithoutLock(String absPath) {
		setStop(false);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.execFileSyncWithoutLock(absPath);
		}
	}

	public static void execFileAsync(Class<?> myClass, String relativePath) {
		setStop(false);
		setRunningType(0);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.execFileAsync(myClass, relativePath);
		}
	}

	public static void execFileAsync(String absPath) {
		setStop(false);
		setRunningType(1);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.execFileAsync(absPath);
		}
	}

	/**
	 * Delegates to getPythonKeyWords on the service for the given script; returns null when the
	 * service is unavailable.
	 */
	public static ArrayList<String> execAndGetResult(String script) {
		setStop(false);
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			return manager.getPythonKeyWords(script);
		}
		return null;
	}

	public static Map<String, Object> checkPythonSyntax(String pythonCode) {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			return manager.checkSyntax(pythonCode);
		}
		return null;
	}

	/**
	 * 获取Py4j的服务引用管理入口
	 * @return
	 */
	private static IPy4jManager getPy4jManager() {
		// The service is looked up on every call rather than cached, so each wrapper uses
		// whichever implementation is registered at that moment.
		ServiceReference<?> reference 
		= Activator.getContext().getServiceReference(IPy4jManager.class.getName());
		if (reference == null) {
			NmrLog4j.log().error("Get Py4jManager Service Reference error");
			return null;
		}
		IPy4jManager service 
		= (IPy4jManager) Activator.getContext().getService(reference);
		if (service == null) {
			NmrLog4j.log().error("Get Py4jManager Command Service error");
			return null;
		}
		// The usage count taken by getService is released at once, so callers keep the object
		// without holding a service reference open.
		Activator.getContext().ungetService(reference);
		return service;
	}

	public static Map<String, String> getAutoPyScriptFiles() {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			return manager.getAutoPyScriptFiles();
		}
		return null;
	}
	public static String readScriptContents(String path) {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			return manager.readScriptContents(path);
		}
		return null;
	}

	public static String readScriptContents(File file) {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			return manager.readScriptContents(file);
		}
		return null;
	}

	public static Object getValue(String s) {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			return manager.getValue(s);
		}
		return null;
	}

	public static void setResultText(StyledText resultText,
			PythonErrorLineLinekSegment errorSegment) {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.setResultText(resultText, errorSegment);
		}
	}

	public static void reloadModuleAfterSave(String moduleName) {
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.reloadModuleAfterSave(moduleName);
		}
	}

	/**
	 * Clears all three state fields directly rather than through resetRunning, so no
	 * running-changed event is fired.
	 */
	public static void rebootPy4j() {
		isStopRunning = false;
		isRunning.set(false);
		runningType = 0;
		IPy4jManager  manager = getPy4jManager();
		if (manager != null) {
			manager.rebootPy4j();
		}
	}
	
	/**
	 * Looks up the event name in the map; a value ending in .py runs as an absolute file path with
	 * run type 2, and anything else runs as inline script text. A null map or missing key does
	 * nothing. For example, {"onStart": "/x/start.py"} with "onStart" calls
	 * execFileSync("/x/start.py").
	 */
	public static void executeScriptEvent(Map<String, String> acqParaMap , String enventName) {
		if (acqParaMap != null && acqParaMap.containsKey(enventName)) {
			String eventValue = acqParaMap.get(enventName);			
			if(eventValue.endsWith(".py")){
				Py4jUtil.execFileSync(eventValue);
			}else{
				Py4jUtil.execSync(eventValue);
			}
		}
	}
}
