package com.solrotra.nmr.core.scriptengine.internal.javascript;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Wrapped Java ScriptEngine.
 * <p> For internal javascript engine to used.
 * <p> For Var/Parameter use.
 * 
 */
public class JavaScriptEngine {

	private final ScriptEngineManager manager;
	private final ScriptEngine engine;
	
	//default engine scope
	private final static  int ENGINE_SCOPE = ScriptContext.ENGINE_SCOPE; 
	
	/**
	 * Each instance owns its own engine and its own ParameterBindings, so names registered on one
	 * instance are not visible to another.
	 */
	public JavaScriptEngine(){
		manager = new ScriptEngineManager();
		// create a JavaScript engine
		engine = manager.getEngineByName("javascript");  
		//set bindings with listener
		engine.setBindings(new ParameterBindings(), ENGINE_SCOPE);
	}
	
	/** Register a parameter */
	public void registerParam(Parameter parameter){
		// A parameter with no value is skipped, and any earlier binding under the same name is
		// left in place.
		if(parameter == null || parameter.getValue() == null)
			return;
		//to register, a list registers its first element
		if( parameter.getStandardUnitedValue() instanceof List )
			engine.getBindings(ENGINE_SCOPE).put(
				parameter.getName(),(((List<?>) parameter.getStandardUnitedValue()).get(0)));
	    else 
	    	engine.getBindings(ENGINE_SCOPE).put(parameter.getName(),parameter.getStandardUnitedValue());
		
	}
	
	
	
	/** Register a parameter */
	public void registerConsoleParam(com.solrotra.nmr.consolecomm.parameter.Parameter parameter){
		if(parameter == null || parameter.getValue() == null)
			return;
		// Unlike registerParam, a list value is bound whole here, not reduced to its first
		// element.
		engine.getBindings(ENGINE_SCOPE).put(parameter.getName(),parameter.getStandardUnitedValue());
	}

	
	
	/**Register some parameters*/
	public void registerParams(Map<String,Parameter> parameters){
		if(parameters == null || parameters.isEmpty()) 
			return;
		
		Iterator<Map.Entry<String, Parameter>> iter = parameters.entrySet().iterator();
		while(iter.hasNext())
			this.registerParam(iter.next().getValue());
	}
	
	
	/**Register some parameters*/
	public void registerConsoleParams(Map<String,com.solrotra.nmr.consolecomm.parameter.Parameter> parameters){
		if(parameters == null || parameters.isEmpty()) 
			return;
		
		Iterator<Map.Entry<String, com.solrotra.nmr.consolecomm.parameter.Parameter>> iter = parameters.entrySet().iterator();
		while(iter.hasNext())
			this.registerConsoleParam(iter.next().getValue());
	}
	
	
	/** clear all Register values*/
	public void clearRegisterParams(){
		try {
			engine.getBindings(ENGINE_SCOPE).clear();
		}
		catch(Exception e){
			NmrLog4j.log().error("Clear registed variables error.");
		}
	}
	
	
	/** Register 2 parameter compare functions */
	public void registerFunctions(){
		// Ties and NaN both fail the comparison, so the second argument is returned; larger(2,2)
		// and larger(NaN,1) both give b.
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
	 * Evaluate script.
	 * <p> By connect these scripting language, the string may be any other script language. 
	 * @param script
	 * @return the result, or null on error
	 */
	public Object eval(String script){
		Object value=null;
		try {
			// Evaluation reads through ParameterBindings, so each bound name the script reads with
			// a non-null value fires a "get" event.
			value = engine.eval(script,engine.getBindings(ENGINE_SCOPE));	
		
			if( value != null){
				// Only Double results are converted through their decimal string; other result
				// types are returned as the engine produced them.
				if(value instanceof Double){
				    value = MathUtil.DoubleFromLittle(Double.toString((Double)value));
				}
			}
		} catch (Exception e) {
			// Every failure, including a script error, becomes null, and callers cannot tell it
			// apart from a script that returned null.
			NmrLog4j.log().error("Eval "+script+ " exception.");
			value = null;
		}
		return value;
	}

	/** Evaluate script, passing script errors to the caller. */
	public Object eval1(String script) throws ScriptException{
		Object value=null;
		// Applies the same Double conversion as eval, but a ScriptException reaches the caller
		// instead of becoming null.
		value = engine.eval(script,engine.getBindings(ENGINE_SCOPE));	
		if( value != null){
			if(value instanceof Double){
				value = MathUtil.DoubleFromLittle(Double.toString((Double)value));
			}
			

		}
	
		return value;
	}
	
	
	
	/**Get bindings for listener*/
	public Bindings getBindings(){
		// This is the live engine-scope map, so a put through it is seen by the next eval.
		return engine.getBindings(ENGINE_SCOPE);
	}
}
