/*
 * Converts NMR parameter sets between two data vendors by running per-parameter JavaScript rules
 * in a Rhino script engine. The constructor loads the rule set for the vendor pair and exposes a
 * helper object to the scripts. Each conversion binds every input parameter's value as a script
 * variable, adds a default GRPDLY, then evaluates each rule and writes its result into the output
 * parameter of the same name. Bindings live in the one engine held by the instance, so values
 * bound by earlier conversions stay visible unless a later input overwrites them. For a SPINSTUDIO
 * to SPINSTUDIOJ acquisition conversion, the ARRAY parameter also adds a rule and a config-file
 * parameter before the rules run.
 */
package com.solrotra.nmr.io.bsdatain.convert;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;

public class convertPara {

	public enum  ConvertType
	{
		PARTY3TOWNMR,
		WNMRTOPARTY3
	}
	
	private Logger log = LoggerFactory.getLogger("DataIO");

	/**
	 * One engine per instance; its engine-scope bindings hold every registered parameter and
	 * persist between conversions.
	 */
	private ScriptEngine myEngine =  new ScriptEngineManager().getEngineByName("rhino");  

	/**
	 * Rule set for the vendor pair: each parameter's name is the output parameter to fill, and its
	 * value is the script whose result becomes that parameter's value.
	 */
	private ParameterSet WNMRToParty3;
	private DataVendor inVendor;
	private DataVendor outVendor;
	
	public convertPara(DataVendor inVendor,DataVendor outVendor)
	{
		log.debug("convertPara.Constructor begin!");
		this.inVendor = inVendor;
		this.outVendor = outVendor;
		WNMRToParty3 = ConvertParaManager.getInstance().getConvertPara(inVendor, outVendor);

		ConvertFunctionForJS CFForJS = new ConvertFunctionForJS();
		// Makes the helper available to rule scripts under the name CFForJS.
		myEngine.put("CFForJS", CFForJS);
		log.debug("convertPara.Constructor end!");
	}	
	
	/**
	 * Inputs are bound before defaults and rules so every rule can read them, and any of the four
	 * sets may be null and is then skipped. Acquisition and processing inputs share one namespace,
	 * so a processing parameter with the same script name replaces the acquisition one.
	 */
	public void convertParaSet(ParameterSet inAcquParaSet,ParameterSet inProcParaSet ,ParameterSet outAcquParaSet,ParameterSet outProcParaSet ) 
	{
		log.debug("convertPara.convertParaSet begin!");

		if( inAcquParaSet !=null )
		{
			registerParaSet(inAcquParaSet, inVendor);
		}
		if( inProcParaSet !=null )
		{
			registerParaSet(inProcParaSet, inVendor);
		}
		// Runs after registration, so GRPDLY keeps an input value bound under that exact name and
		// only falls back to 70 otherwise.
		registerDefaultPara();

		if( outAcquParaSet !=null )
		{
			// The whole rule set is applied to each output set, and rules whose names the set
			// lacks are skipped.
			changeValueForParameterSet(WNMRToParty3, outAcquParaSet);
		}
		if( outProcParaSet !=null )
		{
			changeValueForParameterSet(WNMRToParty3, outProcParaSet);
		}
		log.debug("convertPara.convertParaSet end!");
	}
	private void registerDefaultPara()
	{
		Bindings myBingds = myEngine.getBindings(ScriptContext.ENGINE_SCOPE);  
		if( !myBingds.containsKey("GRPDLY"))
		{
			myBingds.put("GRPDLY",70);
		}
	}
	/**
	 * Returns true whatever the per-rule results are, since those results are discarded.
	 */
	private boolean changeValueForParameterSet(ParameterSet WNMRToParty3,ParameterSet outParaSet)
	{
		log.debug("convertPara.changeValueForParameterSet "+outParaSet.getName()+" begin!");
		List<Parameter> parameters = WNMRToParty3.getParameters();
		for(Parameter para:parameters)
		{
			changeValueForParameter(para, outParaSet);
		}
		log.debug("convertPara.changeValueForParameterSet "+outParaSet.getName()+" end!");
		return true;
	}
	
	/**
	 * Evaluates one rule and stores its result in the output parameter of the same name. Returns
	 * true when the output set lacks that name or the value was set, and false on a null rule, a
	 * script error, a missing output parameter, a null result or a setValue that returns false.
	 */
	private boolean changeValueForParameter(Parameter WNMRToParty3,ParameterSet outParaSet)
	{
		if( WNMRToParty3 == null )
		{
			return false;
		}
		String paraName = WNMRToParty3.getName();	
		String rule = WNMRToParty3.getValue().toString();
		if( !outParaSet.contains(paraName))
		{
			return true;
		}
		Object paraValueInJS=null;
		try 
		{
			paraValueInJS = myEngine.eval(rule);
		}
		catch (ScriptException e) 
		{
			log.error(e.getMessage());
			log.warn("Rules: "+rule+", execute failed ! ");
			return false;
		}
		List<Object> valueResult=new CopyOnWriteArrayList<Object>();
		// A Map result is reduced to a list of its values in the map's iteration order, and its
		// keys are dropped.
		if( paraValueInJS instanceof Map)
		{
			@SuppressWarnings("unchecked")
			Map<String, Object >valueMap =(Map<String, Object>) paraValueInJS;
			Set<Entry<String, Object>> values =  valueMap.entrySet();
			for(Entry<String, Object> value: values)
			{
				valueResult.add(value.getValue());
			}
			paraValueInJS = valueResult;
		}
		
		Parameter parameter = outParaSet.getParameter(paraName);
		if( parameter != null &&  parameter instanceof Parameter  )
		{
			// setValue is called with both flags true, and its boolean result becomes the return
			// value.
			if( paraValueInJS !=null &&
				parameter.setValue(paraValueInJS, true,true))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	private Object changeValueTypeFromJS(Parameter para,Object value)
	{				
		ParaValueType valueType = para.getType();
		Object outValue = null;
		try
		{
			outValue= ParameterFactory.getValueByType(valueType.toString(), value.toString());
		}
		catch(Exception e) 
		{
			log.error(para.getName()+":Change type of value failed!");
		}
		return outValue;

	}   

	private static void printBinding(Bindings bindings) 
	{  
		 Set<Entry<String, Object>> map = bindings.entrySet();  
		 
		 for (Entry entry : map)
		 {  
			 System.out.println("Bindings: "+entry.getKey() + " = " + entry.getValue());  
		 }  
	}  

	/**
	 * An exception from any parameter stops registration of the rest of the set and is only
	 * logged, so parameters bound before it stay bound.
	 */
	private void registerParaSet(ParameterSet parameterSet,DataVendor vendor )
	{
		log.debug("convertPara.registerParaSet "+parameterSet.getName()+" begin!");
		
		try
		{
			List<Parameter> parameters = parameterSet.getParameters();
			for(Parameter para : parameters)
			{
				registerPara( para,vendor);
			}
		}
		catch(Exception e) 
		{
			log.error("Register paraset("+parameterSet.getName()+") failed!");
		}
		log.debug("convertPara.registerParaSet "+parameterSet.getName()+" end!");
	}	
	/**
	 * Binds the parameter's value in engine scope under its script name, replacing any earlier
	 * binding of that name; a null parameter is ignored.
	 */
	private void registerPara(Parameter para,DataVendor vendor)
	{
		if(para == null)
		{
			return;
		}
		String paraName = getParaNameForJS(para.getName(),vendor);
		Object paraValue = para.getValue();
		Bindings myBingds = myEngine.getBindings(ScriptContext.ENGINE_SCOPE);  
		if( myBingds.containsKey(paraName))
		{
			myBingds.remove(paraName);
		}
		myEngine.put(paraName, paraValue);
	}	

	/**
	 * Removes every whitespace character, not only leading and trailing ones, so "SW 1" becomes
	 * "SW1".
	 */
	private String trimBlanks(String str)
	{
		String outStr = str;
		outStr = str.replaceAll("[\\s]+", "");
		return outStr;
	}
	
	/**
	 * SPINSTUDIOJ names get a WNMR_ prefix, which keeps them apart from unprefixed names in the
	 * shared bindings: "SW" from SPINSTUDIOJ becomes "WNMR_SW".
	 */
	private String getParaNameForJS(String paraName,DataVendor vendor)
	{
		String paraNameForJS = trimBlanks(paraName);
		if(vendor == DataVendor.SPINSTUDIOJ)
		{
			paraNameForJS = "WNMR_"+paraNameForJS;
		}
		return paraNameForJS;
	}	

	/**
	 * Array handling must come first because it adds a rule to the rule set and a parameter to the
	 * output set, and the rule only fills parameters the output set already contains.
	 */
	public void convertAcquPara(ParameterSet inAcquParaSet,ParameterSet outAcquParaSet) 
	{
		log.debug("convertPara.convertAcquPara begin!");
		processArrayData(inAcquParaSet,outAcquParaSet);
		convertParaSet( inAcquParaSet,null,outAcquParaSet,null);
		log.debug("convertPara.convertAcquPara end!");
	}
	
	/**
	 * Acquisition input is bound as well so processing rules can read acquisition values; no array
	 * handling is done here.
	 */
	public void convertProcPara(ParameterSet inAcquParameterSet,ParameterSet inProcParameterSet,ParameterSet outProcParaSet)
	{
		convertParaSet( inAcquParameterSet,inProcParameterSet,null,outProcParaSet);
	}

	/**
	 * Acts only when converting SPINSTUDIO to SPINSTUDIOJ and the input has a non-empty string
	 * ARRAY. For ARRAY "Pw", a rule named "pw" with the text "WNMR_pw=PW" is added, and evaluating
	 * it assigns and returns the value bound as PW. The config parameter "pw", if one is found, is
	 * added to the output set.
	 */
	private void processArrayData(ParameterSet inAcquParaSet,ParameterSet outAcquParaSet) 
	{
		if( inVendor != DataVendor.SPINSTUDIO ||outVendor != DataVendor.SPINSTUDIOJ )
		{
			return;
		}
		
		Parameter arrayParamInSpinStudio = inAcquParaSet.getParameter("ARRAY");
		if( arrayParamInSpinStudio == null || 
			!(arrayParamInSpinStudio instanceof ParameterString))
		{
			return;
		}
		
		String arrayValue = ((ParameterString)arrayParamInSpinStudio).getStringValue();
		if( arrayValue == null || arrayValue.isEmpty() )
		{
			return;
		}
		String paramNameInConvert = arrayValue.toLowerCase();
		String paramValueInConvert = "WNMR_"+paramNameInConvert+"="+arrayValue.toUpperCase();
		ParameterString  convertParam= new ParameterString(paramNameInConvert, paramValueInConvert, null, null,null);
	
		// The rule goes into this instance's rule set and stays there for later conversions too.
		WNMRToParty3.addParameter( convertParam);
		
		Parameter paramInConfig = getConfigParam( paramNameInConvert);
		if( paramInConfig!= null)
		{
			outAcquParaSet.addParameter(paramInConfig);
		}
	}

	/**
	 * Reads acqupara.xml again on every call and looks the name up in it; returns null when the
	 * file cannot be obtained.
	 */
	public  Parameter getConfigParam(String name)
	{
		ParameterSet configParams = getConfigParaSet("acqupara.xml");
		if( configParams == null )
		{
			return null;
		}
		
		return configParams.getParameter(name);
	}
	
	/**
	 * Copies the bundled resource, found through the Activator class, into the config directory
	 * for the current console version, then parses the copy. For acqupara.xml the source depends
	 * on console type, so on a Q2 console it is /resource/data/Q2/acqupara.xml; any other name is
	 * taken from the resource root.
	 */
	public ParameterSet getConfigParaSet(String fileName)
	{						
		String relateveFile =  "/"+fileName;
		if(fileName.equals("acqupara.xml" ))
		{
			String consoleType =(NMRGlobal.getInstance().isQ2ConsoleVersion()==true) ? "Q2":"Q1";
			relateveFile = "/resource/data"+"/"+consoleType + "/"+fileName;
		}	
		String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
		File destPath = SystemPathManager.getConsoleConfigPath(consoleVersion);
		
		//.. file copy
		boolean forceUpdate = false;
		ConfigFileManager.copyFileToSystemPath(Activator.class, relateveFile, destPath.getAbsolutePath(), forceUpdate); 
		
		// The parsed file is the copy in the destination directory, named without the resource
		// subpath; null is returned if it does not exist after the copy step.
		File destFile = new File(destPath,fileName);
		if( !destFile.exists())
		{
			NmrLog4j.log().error("Get config para failed!");
			return null;
		}
		WNMRParamReader reader = new WNMRParamReader(destFile.getAbsolutePath());		
		return reader.GetParameterSet();
	}
}
