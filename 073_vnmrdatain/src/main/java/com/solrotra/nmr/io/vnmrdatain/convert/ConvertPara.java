/*
 * Converts one parameter set into another using a rule set from ConvertParaManager, where each
 * rule is a script expression stored as a parameter value. Input parameters are first bound as
 * script variables, with whitespace removed from their names and "WNMR_" prefixed for SPINSTUDIOJ
 * input. Each rule whose name exists in the output set is then evaluated, and its result is
 * written to the matching output parameter. The engine and its bindings live as long as the
 * object, so values bound in one convertParameterSet call stay visible to later calls unless
 * overwritten.
 */
package com.solrotra.nmr.io.vnmrdatain.convert;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;

public class ConvertPara {

	public enum ConvertType{
		PARTY3TOWNMR, //Varian-- > 我们
		WNMRTOPARTY3  //我们--->Varian
	}
	private Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Holds the CForJS helper and every registered input value.
	 */
	private ScriptEngine myEngine = new ScriptEngineManager().getEngineByName("rhino");
	private ParameterSet WNMRToParty3;
	private CommonStruct.DataVendor inVendor;
	private CommonStruct.DataVendor outVendor;

	public ConvertPara(CommonStruct.DataVendor inVendor, CommonStruct.DataVendor outVendor){
		log.debug("convertPara.Constructor begin!");
		this.inVendor = inVendor;
		this.outVendor = outVendor;

		// Rules are fetched once per object for this vendor pair; ConvertParaManager returns null
		// for pairs other than Varian and SPINSTUDIOJ in either direction.
		WNMRToParty3 = ConvertParaManager.getInstance().getConvertPara(inVendor,outVendor);

		ConvertFunctionForJS CForJS = new ConvertFunctionForJS();
        myEngine.put("CForJS", CForJS);
		log.debug("convertPara.Constructor end!");
	}

	/**
	 * Registration has to come first because rules read input values as script variables; a null
	 * set skips its step.
	 */
	public void convertParameterSet(ParameterSet inParameterSet, ParameterSet outParameterSet){
		log.debug("convertPara.convertParaSet begin!");

		//1.向JS注册inParaSet中参数（将参数名中空字符去除）
		if (inParameterSet != null){
			registerParaSet(inParameterSet,inVendor);
		}
		//2.开始转换
		if(outParameterSet != null){
			changeValueForParameterSet(WNMRToParty3, outParameterSet);
		}

		log.debug("convertPara.convertParaSet end!");
	}
	
	/**
	 * Prints each binding to standard output.
	 */
	private static void printBinding(Bindings bindings){
		Set<Map.Entry<String, Object>> map = bindings.entrySet();  
        for (Map.Entry entry : map) {  
            System.out.println("Bindings: " + entry.getKey() + " = " + entry.getValue());  
        }  
	}

	/**
	 * changeValueForParameter's result is discarded here, so this returns true even when single
	 * rules fail.
	 */
	private boolean changeValueForParameterSet(ParameterSet convertParaSet, ParameterSet outParaSet){
		log.debug("convertPara.changeValueForParameterSet " + outParaSet.getName() + " begin!");
		List<Parameter> parameters = convertParaSet.getParameters();
		for(Parameter para : parameters){
			changeValueForParameter(para,outParaSet);
		}
		
		log.debug("convertPara.changeValueForParameterSet " + outParaSet.getName() + " end!");
		return true;	
	}
	

	/**
	 * The rule's name selects the output parameter and its value is the script source. It returns
	 * true when skipped because the name is absent, and false on a script error, a null result or
	 * a value rejected by setValue.
	 */
	private boolean changeValueForParameter(Parameter para, ParameterSet outParaSet){
		if(para == null){
			return false;
		}
 
		String paraName = para.getName();
		String rule = para.getValue().toString();

		//如果实验参数集中找不到该参数对应的实验参数，则认为不需要转换
		if (!outParaSet.contains(paraName)){
			return true;
		}
		
		Object paraValueInJS = null;
		try {
			//使用JS计算转换后的值
			paraValueInJS = myEngine.eval(rule);
		} catch (ScriptException e) {
			log.warn("Rules: " + rule + ", execute failed ! ");
			return false;
		}
		Parameter parameter = outParaSet.getParameter(paraName);
		if (parameter != null && parameter instanceof Parameter){
			if (paraValueInJS != null && parameter.setValue(paraValueInJS, true, true)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}


	/**
	 * 将参数集中参数注册入JS
	 * @param parameterSet
	 * @param vendor
	 */
	private void registerParaSet(ParameterSet parameterSet,CommonStruct.DataVendor vendor){
		log.debug("convertPara.registerParaSet " + parameterSet.getName() + " begin!");

		try {
			List<Parameter> parameters = parameterSet.getParameters();
			for(Parameter para : parameters){
				registerPara(para, vendor);
			}
		} catch (Exception e) {
			log.error("Register paraset(" + parameterSet.getName() + ") failed!");
		}
		
		log.debug("convertPara.registerParaSet " + parameterSet.getName() + " end!");
	}
	
	/**
	 * 将参数注册入JS
	 * @param para
	 * @param vendor
	 */
	private void registerPara(Parameter para,CommonStruct.DataVendor vendor){
		if (para == null){
			return;
		}
		String paraName = getParaNameForJS(para.getName(),vendor);
		Object paraValue = para.getValue();
		// Scope 100 is ScriptContext.ENGINE_SCOPE, the scope put writes to, so any earlier binding
		// of this name is dropped before the current value is bound.
		Bindings myBingds = myEngine.getBindings(100);
		if (myBingds.containsKey(paraName)){
			myBingds.remove(paraName);
		}

		myEngine.put(paraName, paraValue);

	}

	/**
	 * 获取向JS注册的参数名称：去掉其中的空字符，SPINSTUDIOJ的参数名加上"WNMR_"前缀
	 * @param paraName
	 * @param vendor
	 * @return
	 */
	private String getParaNameForJS(String paraName, CommonStruct.DataVendor vendor){
		String paraNameForJS = trimBlanks(paraName);
		
		if (vendor == CommonStruct.DataVendor.SPINSTUDIOJ){
			paraNameForJS = "WNMR_" + paraNameForJS;
		}
		return paraNameForJS;
	}
	
	/**
	 * 去除字符串中的空字符等字符
	 * @param str
	 * @return
	 */
	private String trimBlanks(String str){
		String outStr = str;
		//去除所有空字符（\t空格等）
		outStr = str.replaceAll("[\\s]+", "");
		return outStr;
	}

}
