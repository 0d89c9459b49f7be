/*
 * Drives a Python script engine registered as an OSGi IScriptEngine service with the property
 * name=python, found again on each call through getScriptEngine. Script text goes straight to the
 * engine. Single files and directory entries are first read into text by getContentInFile and then
 * started asynchronously one by one. Class-relative paths are turned into files through the
 * class's resources and FileLocator, and then handed to the absolute-path overloads. Variable and
 * function queries turn the engine's maps into arrays of names, and the stop flag is only stored
 * and read here.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class JythonEngineUtil {

	private static boolean isStopJython = false;
	private static Logger log = LoggerFactory.getLogger(JythonEngineUtil.class);

	public static boolean isJythonStopped() {
		return isStopJython;
	}

	public static void setJythonStop(boolean isStop) {
		isStopJython = isStop;
	}

	/**
	 * run content async
	 * 
	 * @param content
	 */
	public static void executeAsync(String content) {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return;
		}
		nmrPyEngine.executeAsync(content);
	}

	/**
	 * run content sync
	 * 
	 * @param content
	 * @return
	 */
	public static Object executeSync(String content) {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return null;
		}
		return nmrPyEngine.executeSync(content);
	}

	/**
	 * run content sync and return result
	 * 
	 * @param content
	 * @return
	 */
	public static Object injectScript(String content) {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return null;
		}
		return nmrPyEngine.injectScript(content);
	}

	public static void executePathAsync(Class<?> myClass, String path, boolean copyToSystem) {
		if (myClass == null || path == null) {
			log.error("Input paras is null!");
			return;
		}
		// getResource resolves the path relative to the class's package, or from the root when it
		// starts with "/"; null means no such resource exists.
		URL inputUrl = myClass.getResource(path);
		if (inputUrl == null) {
			log.error("Get original path failed!");
			return;
		}
		// 获得可读的文件路径
		URL fileUrl = null;
		try {
			// FileLocator.toFileURL turns a bundle-internal URL into a file: URL on disk; if that
			// throws, the original URL's path is used as is.
			fileUrl = FileLocator.toFileURL(inputUrl);
		} catch (Exception e) {
			fileUrl = inputUrl;
		}
		File inFile = new File(fileUrl.getPath());
		executePathAsync(inFile.getAbsolutePath(), copyToSystem);
	}

	public static void executePathAsync(String absolutePath, boolean copyToSystem) {
		File path = new File(absolutePath);
		if (!path.exists()) {
			log.error("Can't get input file.");
			return;
		}
		File destPath = SystemPathManager.getPylibPath();
		// Entries are handled in the order listFiles returns them, which is not sorted, and each
		// qualifying entry is started before the next is looked at.
		for (File file : path.listFiles()) {
			String fileName = file.getAbsolutePath();
			// With copyToSystem, every entry, including non-Python ones, is copied into the pylib
			// directory, and the copy rather than the source is what gets read and run.
			if (copyToSystem) {
				FileOperator.copyPath(file, destPath, false);
				fileName = new File(destPath, file.getName()).getAbsolutePath();
			}
			// The extension check comes after the copy, so a.py is run while data.txt is only
			// copied.
			if (!fileName.endsWith(".py")) {
				continue;
			}
			String content = getContentInFile(fileName);
			executeAsync(content);
		}
	}

	public static void executeFileAsync(Class<?> myClass, String path) {
		if (myClass == null || path == null) {
			log.error("Input paras is null!");
			return;
		}
		URL inputUrl = myClass.getResource(path);
		if (inputUrl == null) {
			log.error("Get original path failed!");
			return;
		}
		// 获得可读的文件路径
		URL fileUrl = null;
		try {
			fileUrl = FileLocator.toFileURL(inputUrl);
		} catch (Exception e) {
			fileUrl = inputUrl;
		}
		File inFile = new File(fileUrl.getPath());
		executeFileAsync(inFile.getAbsolutePath());
	}

	public static void executeFileAsync(String absolutePath) {
		File path = new File(absolutePath);
		if (!path.exists()) {
			log.error("Can't get input stream file.");
			return;
		}
		// Only the exact lowercase suffix passes: "run.py" is accepted, "run.PY" is rejected.
		if (!absolutePath.endsWith(".py")) {
			log.error(absolutePath + " is not a python script file.");
			return;
		}
		String content = getContentInFile(absolutePath);
		executeAsync(content);
	}

	public static void removePluginModules(String key) {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return;
		}
		nmrPyEngine.removePluginModules(key);
	}

	public static Object getVariable(String key) {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return null;
		}
		return nmrPyEngine.getVar(key);
	}

	public static void removeVariable(String key) {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return;
		}
		nmrPyEngine.removeVar(key);
	}

	public static Map<String, Object> getVariables() {
		// An empty TreeMap is returned when no engine is found. Otherwise the engine's own map
		// replaces it, so the key order is whatever that map uses.
		Map<String, Object> result = new TreeMap<String, Object>();
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return result;
		}
		result = nmrPyEngine.getVars();
		return result;
	}

	public static String[] getRegistedVars() {
		Map<String, Object> result = getVariables();
		// Gives an empty array when no engine is found, because getVariables then returns an empty
		// map.
		return result.keySet().toArray(new String[result.size()]);
	}

	public static String[] getVisibleModuleFunctions() {
		IScriptEngine nmrPyEngine = getScriptEngine();
		// Returns null rather than an empty array when no engine is found; getAllFunctions does
		// the same.
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return null;
		}
		Map<String, Object> localsMap = nmrPyEngine.getVisibleModuleFunctions();
		Set<String> locals = localsMap.keySet();
		return locals.toArray(new String[locals.size()]);
	}

	public static String[] getAllFunctions() {
		IScriptEngine nmrPyEngine = getScriptEngine();
		if (nmrPyEngine == null) {
			log.error("Get PythonScriptEngine Service error");
			return null;
		}
		Map<String, Object> localsMap = nmrPyEngine.getAllFunctions();
		Set<String> locals = localsMap.keySet();
		return locals.toArray(new String[locals.size()]);
	}

	public static String getContentInFile(String fileName) {
		String result = "";
		// Returns "" for an empty name, a file that does not exist, or a failed read.
		if (fileName.isEmpty()) {
			return result;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			return result;
		}
		// The file is read with a single read call into a buffer sized from file.length() cast to
		// int, and decoded with the platform default charset.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream finIn = null;
		try {
			finIn = new FileInputStream(file);
			finIn.read(buffer);
			result = new String(buffer);
		} catch (Exception e) {
			NmrLog4j.log().error("Read file failed: " + fileName);
		} finally {
			try {
				if (finIn != null) {
					finIn.close();
				}
			} catch (IOException e) {
				NmrLog4j.log().error("Input stream close failed.");
			}
		}
		return result;
	}

	public static IScriptEngine getScriptEngine() {
		ServiceReference[] ServiceReferences;
		try {
			// The filter "(name=python)" selects engines registered with that property, and
			// InvalidSyntaxException can only come from a malformed filter. When several match,
			// the first reference in the returned array is used.
			ServiceReferences = Activator.getContext().getServiceReferences(IScriptEngine.class.getName(),
					"(name=python)");
		} catch (InvalidSyntaxException e) {
			log.error("Get RhinoScriptEngine Service Reference error");
			return null;
		}
		if (ServiceReferences == null || ServiceReferences.length == 0) {
			log.error("Get RhinoScriptEngine Service Reference error");
			return null;
		}
		IScriptEngine nmrPyEngine = (IScriptEngine) Activator.getContext().getService(ServiceReferences[0]);
		if (nmrPyEngine == null) {
			if(nmrPyEngine == null) {
				log.error("Get RhinoScriptEngine Service error");
				return null;
			}
		}
		Activator.getContext().ungetService(ServiceReferences[0]);
		return nmrPyEngine;
	}

}
