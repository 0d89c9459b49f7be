package com.solrotra.nmr.core.scriptengine.rhino;

import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.core.scriptengine.ease.ImporterTopLevel;
import com.solrotra.nmr.core.scriptengine.parameterchange.NmrParameterChange;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.ease.Script;
import org.eclipse.ease.ScriptResult;
import org.eclipse.ease.modules.ModuleDefinition;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * The program's JavaScript engine (Rhino): one global scope, an ImporterTopLevel that maps
 * workspace objects and system parameters, shared by every script. Module methods become script
 * functions there.
 */
public class MyRhinoScriptEngineNew extends MyAbstractScriptEngine implements IScriptEngine {

	/**
	 * Makes the script function of a module method: a function written in script, so that it is
	 * a compiled class of org.mozilla.javascript.gen as ImporterTopLevel.get and
	 * ScriptEngineUtil.getRegistedMethods expect, handing its arguments to the method's invoker.
	 */
	private static final String FUNCTION_FACTORY = "(function (invoker) { return function () { return invoker.apply(this, arguments); }; })";

	/**
	 * Contexts whose objects may be read and written by several threads at once: the global scope
	 * takes module functions on the engine thread while parameters, workspaces and page triggers
	 * write it from the threads that change them.
	 */
	private static final ContextFactory CONTEXTS = new ContextFactory() {
		@Override
		protected boolean hasFeature(Context cx, int featureIndex) {
			return featureIndex == Context.FEATURE_THREAD_SAFE_OBJECTS || super.hasFeature(cx, featureIndex);
		}
	};

	private final ImporterTopLevel scope;

	private final Function functionFactory;

	/** Script functions of the wrapped modules by name, with the module each came from. */
	private final Map<String, WrappedFunction> functions = new ConcurrentHashMap<String, WrappedFunction>();

	private record WrappedFunction(ModuleDefinition definition, Object function) {
	}

	/** A script run with ImporterTopLevel's console mode on or off. */
	private static class NmrScript extends Script {
		private final boolean console;

		NmrScript(String code, boolean console) {
			super(code);
			this.console = console;
		}
	}

	public MyRhinoScriptEngineNew() {
		Context cx = enterContext();
		try {
			scope = new ImporterTopLevel(cx, new NmrParameterChange());
			functionFactory = (Function) cx.evaluateString(scope, FUNCTION_FACTORY, "moduleFunction", 1, null);
		} finally {
			Context.exit();
		}
	}

	private static Context enterContext() {
		Context cx = CONTEXTS.enterContext();
		cx.setLanguageVersion(Context.VERSION_ES6);
		// Compiled, not interpreted: script functions must be classes of org.mozilla.javascript.gen.
		cx.setOptimizationLevel(0);
		return cx;
	}

	@Override
	protected Object execute(Script script) throws Exception {
		boolean console = (script instanceof NmrScript) && ((NmrScript) script).console;
		Context cx = enterContext();
		boolean wasConsole = scope.isfConsole();
		scope.setfConsole(console);
		try {
			return toJava(cx.evaluateString(scope, script.getCode(), "script", 1, null));
		} catch (WrappedException e) {
			// The Java exception of a module method is the script's error.
			if (e.getWrappedException() instanceof Exception)
				throw (Exception) e.getWrappedException();
			throw e;
		} finally {
			scope.setfConsole(wasConsole);
			Context.exit();
		}
	}

	/** Java objects come back unwrapped, strings as String, undefined as null. */
	private static Object toJava(Object value) {
		if (value instanceof Wrapper)
			return ((Wrapper) value).unwrap();
		if (Undefined.isUndefined(value))
			return null;
		if (value instanceof CharSequence)
			return value.toString();
		return value;
	}

	@Override
	public void executeAsync(String command) {
		executeAsync(new NmrScript(command, false));
	}

	@Override
	public Object executeSync(String command) {
		return executeSync(command, false);
	}

	/** Runs the command, in console mode when displayCommand is set; null on error. */
	@Override
	public Object executeSync(String command, boolean displayCommand) {
		ScriptResult result = executeSync(new NmrScript(command, displayCommand));
		return result.hasException() ? null : result.getResult();
	}

	/** Runs the content on the calling thread and returns its value; a script error is thrown to the caller. */
	@Override
	public Object injectScript(String content) {
		ScriptResult result = inject(new NmrScript(content, false));
		if (result.hasException()) {
			Throwable e = result.getException();
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
		}
		return result.getResult();
	}

	@Override
	public void wrapModule(ModuleDefinition definition, Object module) {
		Context cx = enterContext();
		try {
			for (Method method : ModuleDefinition.getWrappedMethods(module.getClass())) {
				ModuleFunction invoker = new ModuleFunction(module, method);
				ScriptRuntime.setFunctionProtoAndParent(invoker, scope);
				Object function = functionFactory.call(cx, scope, scope, new Object[] { invoker });
				for (String name : ModuleDefinition.getFunctionNames(method)) {
					putGlobal(name, function);
					functions.put(name, new WrappedFunction(definition, function));
				}
			}
		} finally {
			Context.exit();
		}
	}

	/**
	 * Defines a global as the program (not a console script) does: console mode, which drops
	 * unknown names, is off meanwhile.
	 */
	private void putGlobal(String name, Object value) {
		boolean console = scope.isfConsole();
		scope.setfConsole(false);
		try {
			scope.put(name, scope, value);
		} finally {
			scope.setfConsole(console);
		}
	}

	@Override
	public void setVar(String name, Object value) {
		enterContext();
		try {
			putGlobal(name, Context.javaToJS(value, scope));
		} finally {
			Context.exit();
		}
	}

	@Override
	public Object getVar(String name) {
		enterContext();
		try {
			Object value = scope.get(name, scope);
			return value == Scriptable.NOT_FOUND ? null : toJava(value);
		} finally {
			Context.exit();
		}
	}

	/** The enumerable globals: variables, workspace objects and module functions. */
	@Override
	public Map<String, Object> getVars() {
		Map<String, Object> vars = new TreeMap<String, Object>();
		enterContext();
		try {
			for (Object id : scope.getIds()) {
				if (id instanceof String) {
					Object value = scope.get((String) id, scope);
					if (value != Scriptable.NOT_FOUND)
						vars.put((String) id, value);
				}
			}
		} finally {
			Context.exit();
		}
		return vars;
	}

	@Override
	public Object removeVar(String name) {
		Object value = getVar(name);
		scope.delete(name);
		return value;
	}

	@Override
	public Map<String, Object> getVisibleModuleFunctions() {
		Map<String, Object> visible = new TreeMap<String, Object>();
		for (Map.Entry<String, WrappedFunction> entry : functions.entrySet()) {
			ModuleDefinition definition = entry.getValue().definition();
			if (definition != null && definition.isVisible())
				visible.put(entry.getKey(), entry.getValue().function());
		}
		return visible;
	}

	@Override
	public Map<String, Object> getAllFunctions() {
		Map<String, Object> all = new TreeMap<String, Object>();
		for (Map.Entry<String, WrappedFunction> entry : functions.entrySet())
			all.put(entry.getKey(), entry.getValue().function());
		return all;
	}

	/** Removes the functions of the modules that plug-in pluginModuleName contributes. */
	@Override
	public void removePluginModules(String pluginModuleName) {
		for (Map.Entry<String, WrappedFunction> entry : functions.entrySet()) {
			ModuleDefinition definition = entry.getValue().definition();
			if (definition != null && definition.getPluginId().equals(pluginModuleName)) {
				functions.remove(entry.getKey());
				scope.delete(entry.getKey());
			}
		}
	}
}
