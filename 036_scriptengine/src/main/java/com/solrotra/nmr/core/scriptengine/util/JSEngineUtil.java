/*
 * Exposes workspace parameters and single values to the shared script engine as named variables,
 * and removes them again. The workspace overload gathers the active acquisition and processing
 * parameters into one list, then hands it to the name-based overload, which wraps their non-null
 * values in one script object bound to that name. Every method that touches the engine fetches it
 * from ScriptEngineUtil and returns without effect when none is available.
 */
package com.solrotra.nmr.core.scriptengine.util;

import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.scriptengine.ease.NativeObject;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;

public class JSEngineUtil {

	private static Logger log = LoggerFactory.getLogger(JSEngineUtil.class);
	
	public static final String WORKSPACE = "wks";

	
	/**
	 * Registers the active acquisition and processing parameters of the
	 * workspace in the script engine under "wks" + workspace index.
	 */
	public static void registerWorkSpace(WorkSpace workSpace) {
		if(workSpace==null)	{
			log.error("WorkSpace is null.");
			return;
		}
			
		List<Parameter> parameters = workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU).getParameters();
		parameters.addAll(workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC).getParameters());
		// The variable name is the prefix plus the index, so workspace index 2 becomes "wks2".
		registerWorkSpace(WORKSPACE+workSpace.getWorkSpaceIndex(), parameters);
	}
	
	/**
	 * Exposes the non-null parameter values as non-enumerable properties of a
	 * script object bound to the given name.
	 */
	public static void registerWorkSpace(String workSpaceName, List<Parameter> parameters) {
		// DONTENUM keeps these properties out of for-in enumeration in scripts, while direct
		// access by name still works.
		int attributes = ScriptableObject.DONTENUM;
		
		NativeObject obj = new NativeObject();
		for (Parameter p : parameters) {
			Object value = p.getValue();
			// A parameter whose value is null gets no property, so scripts read it as undefined.
			if(value!=null)
				ScriptableObject.defineProperty(obj, p.getName(), value, attributes);
		}
		
		IScriptEngine engine = ScriptEngineUtil.getScriptEngine();
		if(engine==null)
			return;

		engine.setVar(workSpaceName, obj);
	}
	
	/**
	 * Pass the same name used at registration, such as "wks2", to remove the workspace object.
	 */
	public static void unregisterWorkspace(String workSpaceName) {
		IScriptEngine engine = ScriptEngineUtil.getScriptEngine();
		if(engine==null)
			return;
		engine.removeVar(workSpaceName);
	}
	
	public static void registerParameter(String paraName, Object paraValue) {
		IScriptEngine engine = ScriptEngineUtil.getScriptEngine();
		if(engine==null)
			return;
		engine.setVar(paraName, paraValue);
	}
	
	public static void unregisterParameter(String paraName) {
		IScriptEngine engine = ScriptEngineUtil.getScriptEngine();
		if(engine==null)
			return;
		engine.removeVar(paraName);
	}

}
