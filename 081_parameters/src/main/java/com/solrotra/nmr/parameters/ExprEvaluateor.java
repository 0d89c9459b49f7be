/*
 * Evaluates script expressions with the Rhino engine, using parameter values bound as script
 * variables. The engine-scope bindings are a ParaBinding, so every variable read during an
 * evaluation passes through it and can mark a watched parameter as used. Parameters are registered
 * into those bindings by name, and a later registration overwrites an earlier variable of the same
 * name. Define expressions are evaluated by this same engine, so the parameters they refer to must
 * be registered before them.
 */
package com.solrotra.nmr.parameters;

import com.solrotra.nmr.consolecomm.parameter.ParaUnit;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;

public class ExprEvaluateor {
	private ScriptEngine engine = null;
	private Logger logger = LoggerFactory.getLogger(ExprEvaluateor.class);
	Map<String, Parameter> singleParaMap = new LinkedHashMap<String, Parameter>();
	Map<String, Parameter> wholeParaMap = new LinkedHashMap<String, Parameter>();
	ParaBinding paraBinding = new ParaBinding();

	public ExprEvaluateor() {
		// getEngineByName returns null when no Rhino engine is available, and the next line would
		// then throw.
		engine = new ScriptEngineManager().getEngineByName("rhino");
		engine.setBindings(paraBinding, ScriptContext.ENGINE_SCOPE);
		// Register helper script functions
		registerFunctions();

	}

	public Map<String, Parameter> getWholeParaMap() {
		return wholeParaMap;
	}

	public void setWholeParaMap(Map<String, Parameter> paraMap) {
		wholeParaMap = paraMap;
	}

	public void registerAcquParaMap(Map<String, Parameter> paraMap) {
		singleParaMap = paraMap;
		registerParam(paraMap);
	}

	public void registerInstParaMap(Map<String, Parameter> instParaMap) {
		if (instParaMap != null)
			registerParam(instParaMap);
	}

	/**
	 * Each define must be a string holding an expression, and each one is bound as a unitless
	 * double. The method stops at the first failure and returns false. In that case none of the
	 * defines are bound, because binding happens only after the loop.
	 */
	public boolean registerEvalDefineParams(Map<String, Parameter> defineParaMap) {
		if (defineParaMap == null) {
			logger.error("defineParaMap is null.");
			return true;
		}
		Map<String, Parameter> evalDefineMap = new LinkedHashMap<>();
		for (String key : defineParaMap.keySet()) {
			Parameter parameter = defineParaMap.get(key);
			if (parameter.getType() == ParaValueType.STRING) {
				try {
					String strValue = parameter.getStringValue();
					Object defineObj = evaluate(strValue);
					if (defineObj != null) {
						// An Integer or Long result has already been widened by evaluate. Any
						// other non-Double result throws ClassCastException, which is caught below
						// and leads to false.
						double defineValue = (Double) defineObj;
						LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
						attributes.put("unit", "");
						evalDefineMap.put(key, new ParameterDouble(key, defineValue, attributes, null, null));
					} else {
						logger.error(key + " could not be evaluated.");
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getLocalizedMessage());
					return false;
				}

			} else {
				logger.error(key + " 's type is not string.");
				return false;
			}

		}
		this.registerParam(evalDefineMap);
		return true;
	}

	public void watchParameter(String param) {
		this.paraBinding.watchParameter(param);
	}

	public boolean isParamEvaluated() {
		return this.paraBinding.isParamEvaluated();
	}

	/**
	 * Integer and Long results are widened to Double, so callers can expect Double for numbers. A
	 * null result means either a script error, which is logged, or a script that returned null.
	 */
	public Object evaluate(String expression) {
		try {
			Object result = engine.eval(expression, engine.getBindings(ScriptContext.ENGINE_SCOPE));
			if (result instanceof Integer) {
				result = (double) ((Integer) result).intValue();
			} else if (result instanceof Long) {
				result = (double) ((Long) result).longValue();
			}
			return result;
		} catch (ScriptException e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Converts a result in seconds to rounded nanoseconds, so 0.0015 becomes 1500000. Any result
	 * that is not a Double, including a failure, gives -1.
	 */
	public long evalSeqDuration(String expression) {

		Object result = evaluate(expression);
		if (!(result instanceof Double)) {
			return -1;
		}
		Double duration = (Double) result;
		double factor = 1000000000.0;// 1e9
		long actualDurationL = Math.round(duration * factor);

		return actualDurationL;
	}

	/**
	 * String parameters are bound unchanged. For the other types, a list binds only its first
	 * element, a boolean binds as 1 or 0, and a number is scaled to its base unit: 5 with unit m
	 * binds 0.005. A value whose text is not numeric throws NumberFormatException.
	 */
	private void registerParam(Map<String, Parameter> paraMap) {
		Bindings binding = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		for (String key : paraMap.keySet()) {
			Parameter parameter = paraMap.get(key);
			Object value = parameter.getValue();
			if (parameter.getType() != ParaValueType.STRING) {
				ParaUnit unit;
				unit = parameter.getUnit();
				if (value == null) {
					value = parameter.getValue();
				}
				if (value instanceof List) {
					value = ((List) value).get(0);
				}
				if (parameter.getType() == ParaValueType.BOOL) {
					value = (Boolean) value ? 1 : 0;
				} else {
					value = convert2ActualValue(Double.valueOf(value.toString()), unit);
				}
			}
			binding.put(key, value);
		}
	}

	/**
	 * Defines larger and less in the engine so that expressions can call them. A failure here is
	 * only printed.
	 */
	private void registerFunctions() {
		String largerFunc = "function larger(a,b){if(a>b) return a; else return b;}";
		String lessFunc = "function less(a,b){if(a<b) return a; else return b;}";
		try {
			engine.eval(largerFunc);
			engine.eval(lessFunc);
		} catch (ScriptException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales by the unit prefix: M by 1e6, K by 1e3, m by 1e-3, u by 1e-6 and n by 1e-9. STD and
	 * any other unit leave the value unchanged.
	 */
	private double convert2ActualValue(double value, ParaUnit unit) {
		double newValue = value;
		switch (unit) {
		case M:
			newValue = value * 1000000;
			break;
		case K:
			newValue = value * 1000;
			break;
		case STD:
			newValue = value;
			break;
		case m:
			newValue = value * 1e-3;
			break;
		case u:
			newValue = value * 1e-6;
			break;
		case n:
			newValue = value * 1e-9;
			break;
		default:
			break;
		}
		return newValue;
	}
}
