/*
 * Reflection turns one script call into a call of one Java method. call converts the script values
 * with toJavaArguments, invokes the method on the module (with no target when the method is
 * static), and turns the return value back into a script value. toJavaArguments walks the declared
 * parameters, not the passed arguments. Extra script arguments are therefore dropped, and a
 * missing trailing one is filled from its annotation through getScriptParameter and
 * toDefaultValue.
 */
package com.solrotra.nmr.core.scriptengine.rhino;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.ease.modules.ScriptParameter;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Calls one wrapped method of a module with the script's arguments converted to the method's
 * parameter types. A missing (or undefined) argument takes the default of its
 * {@link ScriptParameter}; one without ScriptParameter is an error.
 */
class ModuleFunction extends BaseFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * transient keeps the module and the Method out of the function's serialized form.
	 */
	private final transient Object module;

	private final transient Method method;

	ModuleFunction(Object module, Method method) {
		this.module = module;
		this.method = method;
	}

	@Override
	public String getFunctionName() {
		return method.getName();
	}

	@Override
	public int getArity() {
		// Counts every declared parameter, including those that have defaults, so the test
		// module's calc reports 4.
		return method.getParameterCount();
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		Object[] javaArgs = toJavaArguments(args);
		try {
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : module, javaArgs);
			// A void method gives undefined, not the null that javaToJS would give.
			return method.getReturnType() == void.class ? Undefined.instance : Context.javaToJS(result, scope);
		} catch (InvocationTargetException e) {
			// The method's own exception, not the reflective wrapper, goes on to the script
			// runtime.
			throw Context.throwAsScriptRuntimeEx(e.getCause());
		} catch (IllegalAccessException | IllegalArgumentException e) {
			// Reflection failures, such as a converted value that does not fit the parameter,
			// become a script error that names the method.
			throw Context.reportRuntimeError(method.getName() + ": " + e.getMessage());
		}
	}

	private Object[] toJavaArguments(Object[] args) {
		Class<?>[] types = method.getParameterTypes();
		Annotation[][] annotations = method.getParameterAnnotations();
		Object[] javaArgs = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			// Example for calc(int, String, Double, double) called as calc('3', 7): '3' becomes
			// int 3 and 7 becomes "7". Index 2 and index 3 lie beyond args, so they take null and
			// 2.5. An explicit undefined argument also takes the default.
			if (i < args.length && !Undefined.isUndefined(args[i])) {
				javaArgs[i] = Context.jsToJava(args[i], types[i]);
			} else {
				ScriptParameter parameter = getScriptParameter(annotations[i]);
				// An unannotated missing argument stops the call before the method runs. The
				// message counts parameters from 1.
				if (parameter == null)
					throw Context.reportRuntimeError(method.getName() + ": argument " + (i + 1) + " is missing");
				javaArgs[i] = toDefaultValue(parameter.defaultValue(), types[i]);
			}
		}
		return javaArgs;
	}

	/**
	 * Gives the first ScriptParameter among the parameter's annotations, or null when the
	 * parameter has none.
	 */
	private static ScriptParameter getScriptParameter(Annotation[] annotations) {
		for (Annotation annotation : annotations)
			if (annotation instanceof ScriptParameter)
				return (ScriptParameter) annotation;
		return null;
	}

	/** ScriptParameter.NULL gives null; other text is converted as a script string would be. */
	private static Object toDefaultValue(String text, Class<?> type) {
		if (ScriptParameter.NULL.equals(text))
			return null;
		// After trimming, only "true" in any letter case gives true. Every other text gives false.
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(text.trim());
		// For example, "2.5" for a double parameter becomes 2.5.
		return Context.jsToJava(text, type);
	}
}
