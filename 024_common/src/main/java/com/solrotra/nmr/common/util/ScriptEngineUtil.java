/*
 * Wraps the JavaScript script engine service, found in the OSGi registry by the filter name=js, in
 * static helpers. Each helper fetches the engine through getScriptEngine and returns null or
 * nothing when it is absent. Otherwise it delegates execution, script injection, plugin module
 * removal and variable access to the engine. getRegisted and getRegistedMethods build on
 * getVariables to list the names the engine stores.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ScriptEngineUtil {
	private static Logger log = LoggerFactory.getLogger(ScriptEngineUtil.class);
	
	/** 工作空间模块名 */
	public static final String WORKSPACE = "wks";
	
	/**
	 * 异步执行脚本内容
	 * @param script
	 */
	public static void executeAsync(String script) {
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			log.error("Get RhinoScriptEngine Service error");
			return;
		}
		scriptEngine.executeAsync(script);
	}
	
	/**
	 * 同步执行脚本内容
	 * @param script
	 * @return 
	 */
	public static Object executeSync(String script) {
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			log.error("Get RhinoScriptEngine Service error");
			return null;
		}
		return scriptEngine.executeSync(script);
	}
	
	/**
	 * 同步执行脚本内容
	 * @param script
	 * @param fConsole 是否使用控制台执行
	 * @return 
	 */
	public static Object executeSync(String script, boolean fConsole) {
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			log.error("Get RhinoScriptEngine Service error");
			return null;
		}
		return scriptEngine.executeSync(script, fConsole);
	}
	
	/**
	 * 注入脚本
	 * @param script
	 * @return
	 */
	public static Object injectScript(String script) {
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			log.error("Get RhinoScriptEngine Service error");
			return null;
		}
		return scriptEngine.injectScript(script);
	}
	
	/**
	 * 根据插件id删除对应模块
	 * @param pluginId
	 */
	public static void removePluginModules(String  pluginId) {
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			log.error("Get RhinoScriptEngine Service error");
			return;
		}
		scriptEngine.removePluginModules(pluginId);
	}
	
	/**
	 * 获取变量
	 * @param name
	 */
	public static Object getVariable(String  name) {
		// Returns null without logging when the engine is missing, unlike the execution helpers.
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			return null;
		}
		return scriptEngine.getVar(name);
	}
	
	/**
	 * 删除变量
	 * @param name
	 */
	public static void removeVariable(String  name) {
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			return;
		}
		scriptEngine.removeVar(name);
	}
	
	/**
	 * 获取脚本引擎缓存的所有变量
	 * @return
	 */
	public static Map<String, Object> getVariables() {
		// An empty map is returned when the engine is missing, so getRegisted and
		// getRegistedMethods never receive null. Otherwise the engine's own map is returned and
		// this one is discarded.
		Map<String, Object> result = new TreeMap<>();
		IScriptEngine scriptEngine = getScriptEngine();
		if (scriptEngine == null) {
			return result;
		}
		return scriptEngine.getVars();
	}
	
	/**
	 * 获取智能提示已注册的接口
	 * @return
	 */
	public static String[] getRegisted() {
		Map<String, Object> result = getVariables();
		// Every variable name, in the order the engine's map iterates.
		return result.keySet().toArray(new String[result.size()]);
	}
	
	/**
	 * 获取智能提示已注册的方法
	 * @return
	 */
	public static List<String> getRegistedMethods() {
		List<String> methods = new ArrayList<>();
		Map<String, Object> variables = getVariables();
		for (String key : variables.keySet()) {
			Object value = variables.get(key);
			// Keeps only names whose values are instances of classes in Rhino's generated-code
			// package, which holds classes Rhino generates for compiled script code; null values
			// are skipped.
			if (value != null && value.getClass().getName().startsWith("org.mozilla.javascript.gen")) {
				methods.add(key);
			}
		}
		return methods;
	}
	
	/**
	 * 获取脚本引擎
	 * @return
	 */
	public static IScriptEngine getScriptEngine() {
		ServiceReference[] references = null;
		try {
			// Several engines may be registered; only those whose name property equals js match,
			// and the first reference returned is used.
			references = Activator.getContext().getServiceReferences(IScriptEngine.class.getName(),
					"(name=js)");
		} catch (InvalidSyntaxException e) {
			log.error("Get RhinoScriptEngine Service Reference error");
			return null;
		}
		if (references == null || references.length == 0) {
			log.error("Get RhinoScriptEngine Service Reference error");
			return null;
		}
		IScriptEngine scriptEngine = (IScriptEngine) Activator.getContext().getService(references[0]);
		if (scriptEngine == null) {
			log.error("Get RhinoScriptEngine Service error");
			return null;
		}
		// The usage count is released right away, and checkState is run on the engine before it is
		// handed back.
		Activator.getContext().ungetService(references[0]);
		scriptEngine.checkState();
		return scriptEngine;
	}
}
