/*
 * Holds one shared set of PLC initialisation settings: an enable flag, groups of parameters per
 * nucleus, and switch parameters, each stored as a Parameter. parsePLCInitXmlInfo reads an XML
 * string into these maps. The update, add and remove methods edit them in memory, and
 * getPLCInitXmlInfo writes them back out as pretty-printed UTF-8 XML. The writer walks
 * nucleusNameList rather than the map keys, and parsing never fills that list, so callers must
 * keep it in step with plcInitParamMap. All state lives in public fields of the single instance
 * returned by getInstance.
 */
package com.solrotra.nmr.instrument.stm.exp;

import com.solrotra.nmr.consolecomm.constants.ISTMConstants;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class PLCParamManager {
	
    /**
     * Public instance logger; the parse and write methods log exception messages through it,
     * except getPLCparam, which returns null without logging.
     */
    public Logger log=LoggerFactory.getLogger(PLCParamManager.class);
	
	//plcparam informations
	//nucleus > "InitTime,Step1,Step2..." > param(name,type,attributes,value...)
	//nucleus : H1[InitTime<param>, Step1<param>,]
	public Map<String, Map<String,Parameter>> plcInitParamMap = null;
	/**
	 * Switch parameters keyed by each param element's name attribute, kept in document order so
	 * the writer emits them in the order they were read or added.
	 */
	public Map<String,Parameter> plcSwitchParamMap = null;
	/**
	 * Decides which nuclei getPLCInitXmlInfo writes and in what order; map entries not named here
	 * are skipped, and a name here with no map entry makes the writer return null.
	 */
	public List<String> nucleusNameList = null;
	/**
	 * Stays null until a parse succeeds; getPLCInitXmlInfo and isUsePLCInitParam both dereference
	 * it, so they need a successful parsePLCInitXmlInfo first.
	 */
	public Parameter enableFlag = null;
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException; only replacing an element with set is allowed.
	 */
	public  List<String> commonNucleusList = Arrays.asList("H1","F19HB","D");
	//instance
    private static PLCParamManager instance = null;
	
    /**
     * Creates the instance on the first call and returns the same one afterwards, so every caller
     * shares the same maps and list.
     */
    public static PLCParamManager getInstance() {
        if (instance == null) {
            instance = new PLCParamManager();
        }
        return instance;
    }
	
    /**
     * Private so instances come only from getInstance; starts with empty maps and list but a null
     * enableFlag.
     */
    private PLCParamManager() {
    	
    	plcInitParamMap = new LinkedHashMap<String, Map<String,Parameter>>();
    	plcSwitchParamMap = new LinkedHashMap<String,Parameter>();
    	nucleusNameList = new ArrayList<String>();
    }

	/**
	 * All three parses run before any field is assigned, so a failed parse leaves the previous
	 * maps in place. All three results decide success; enableFlag is replaced only when its parse
	 * succeeded.
	 */
	public  boolean parsePLCInitXmlInfo(String PLCXmlInfo){
		Map<String, Map<String,Parameter>> plcInitParamMapTmp = null;
		Map<String,Parameter> plcSwitchParamTmp = null;
		Parameter enableFlagParam = null;
		// Each helper parses the whole string again and reads a different child of the root, so
		// the same XML is parsed three times.
		plcInitParamMapTmp=getPLCparam(PLCXmlInfo);
		plcSwitchParamTmp=getPLCSwitchInfo(PLCXmlInfo);
		enableFlagParam=getEnableFlag(PLCXmlInfo);
		if(plcInitParamMapTmp ==null|| plcSwitchParamTmp==null || enableFlagParam==null )
		    return false;
		else{
			plcInitParamMap = plcInitParamMapTmp;
			plcSwitchParamMap = plcSwitchParamTmp;
			enableFlag = enableFlagParam;
			return true;
		
        }
	}
	
	/**
	 * Rebuilds the document from memory: under the root come the Enable node, then the Nucleus
	 * node with one child per name in nucleusNameList, then the Switch node. Returns null when a
	 * listed nucleus has no map or when output fails.
	 */
	public String getPLCInitXmlInfo(){
		String plcXmlInfo = "";
		Element root = new Element(ISTMConstants.RootNode);
		Document document = new  Document(root);
		//enable param
		Element enableEle = new Element(ISTMConstants.EnableNode);
		Element enableParamEle = new Element("param");
		enableParamEle.setAttribute("name", enableFlag.getName());
		enableParamEle.setAttribute("value",enableFlag.getStringValue());
		enableParamEle.setAttribute("description",enableFlag.getAttributes().get(ISTMConstants.DescriptionAtt));
		enableParamEle.setAttribute("type", enableFlag.getType().toString());
		enableParamEle.setAttribute("max", enableFlag.getAttributes().get("max"));
		enableParamEle.setAttribute("min", enableFlag.getAttributes().get("min"));
		enableEle.addContent(enableParamEle);
		//nucleus param
		Element nucleusEle = new Element(ISTMConstants.NucleusNode);
		Map<String,Parameter> param;
		for(String nucleusName:nucleusNameList){
			Element nucleusParam = new Element( nucleusName);
			
			param = plcInitParamMap.get(nucleusName);
			// A listed nucleus with no entry aborts the whole write with null, so no partial
			// document is produced.
			if(param == null){
				return null;
			}
			
			//InitTime
			Element initTimeEle = new Element("param");
			Parameter initTime = param.get(ISTMConstants.InitTimeParamName);
			initTimeEle.setAttribute("name", initTime.getName());
			initTimeEle.setAttribute("value",initTime.getStringValue());
			initTimeEle.setAttribute("description",initTime.getAttributes().get(ISTMConstants.DescriptionAtt));
			initTimeEle.setAttribute("position",initTime.getAttributes().get(ISTMConstants.PositionAtt));
			initTimeEle.setAttribute("type", initTime.getType().toString());
			initTimeEle.setAttribute("max", initTime.getAttributes().get("max"));
			initTimeEle.setAttribute("min", initTime.getAttributes().get("min"));
			//Phase
			Element phaseEle = new Element("param");
			Parameter phase = param.get(ISTMConstants.PhaseParamName);
			phaseEle.setAttribute("name", phase.getName());
			phaseEle.setAttribute("value",phase.getStringValue());
			phaseEle.setAttribute("description",phase.getAttributes().get(ISTMConstants.DescriptionAtt));
			phaseEle.setAttribute("position",phase.getAttributes().get(ISTMConstants.PositionAtt));
			phaseEle.setAttribute("type", phase.getType().toString());
			phaseEle.setAttribute("max", phase.getAttributes().get("max"));
			phaseEle.setAttribute("min", phase.getAttributes().get("min"));
			//step1
			Element step1Ele = new Element("param");
			Parameter step1 = param.get(ISTMConstants.Step1ParamName);
			step1Ele.setAttribute("name", step1.getName());
			step1Ele.setAttribute("value", step1.getStringValue());
			step1Ele.setAttribute("description",step1.getAttributes().get(ISTMConstants.DescriptionAtt));
			step1Ele.setAttribute("position",step1.getAttributes().get(ISTMConstants.PositionAtt));
			step1Ele.setAttribute("type", step1.getType().toString());
			step1Ele.setAttribute("max", step1.getAttributes().get("max"));
			step1Ele.setAttribute("min", step1.getAttributes().get("min"));
			
			//step2
			Element step2Ele = new Element("param");
			Parameter step2 = param.get(ISTMConstants.Step2ParamName);
			step2Ele.setAttribute("name", step2.getName());
			step2Ele.setAttribute("value", step2.getStringValue());
			step2Ele.setAttribute("description",step2.getAttributes().get(ISTMConstants.DescriptionAtt));
			step2Ele.setAttribute("position",step2.getAttributes().get(ISTMConstants.PositionAtt));
			step2Ele.setAttribute("type", step2.getType().toString());
			step2Ele.setAttribute("max", step2.getAttributes().get("max"));
			step2Ele.setAttribute("min", step2.getAttributes().get("min"));
			
			//tuneMHzForSteps
			Element tuneMHzForStepsEle = new Element("param");
			Parameter tuneMHzForStepsParam = param.get(ISTMConstants.tuneMHzForSteps);
			tuneMHzForStepsEle.setAttribute("name", tuneMHzForStepsParam.getName());
			tuneMHzForStepsEle.setAttribute("value", tuneMHzForStepsParam.getStringValue());
			tuneMHzForStepsEle.setAttribute("description",tuneMHzForStepsParam.getAttributes().get(ISTMConstants.DescriptionAtt));
			tuneMHzForStepsEle.setAttribute("position",tuneMHzForStepsParam.getAttributes().get(ISTMConstants.PositionAtt));
			tuneMHzForStepsEle.setAttribute("type", tuneMHzForStepsParam.getType().toString());
			tuneMHzForStepsEle.setAttribute("max", tuneMHzForStepsParam.getAttributes().get("max"));
			tuneMHzForStepsEle.setAttribute("min", tuneMHzForStepsParam.getAttributes().get("min"));
			
			// The child order is fixed here as InitTime, Phase, Step1, Step2, TuneMHzForSteps,
			// whatever order the nucleus map holds them in.
			nucleusParam.addContent(initTimeEle);
			nucleusParam.addContent(phaseEle);
			nucleusParam.addContent(step1Ele);
			nucleusParam.addContent(step2Ele);
			nucleusParam.addContent(tuneMHzForStepsEle);
			nucleusEle.addContent(nucleusParam);
		}
		//Switch param
		Element switchEle = new Element(ISTMConstants.SwitchNode);
		// Iterates in LinkedHashMap key order, so switches come out in parse or insertion order.
		for(String switchNo:plcSwitchParamMap.keySet()){
			Parameter switchParam = plcSwitchParamMap.get(switchNo);
			Element switchNoEle = new Element("param");
			switchNoEle.setAttribute("name", switchParam.getName());
			switchNoEle.setAttribute("value", switchParam.getStringValue());
			switchNoEle.setAttribute("description",switchParam.getAttributes().get(ISTMConstants.DescriptionAtt));
			switchNoEle.setAttribute("type", switchParam.getType().toString());
			switchNoEle.setAttribute("max", switchParam.getAttributes().get("max"));
			switchNoEle.setAttribute("min", switchParam.getAttributes().get("min"));
			switchEle.addContent(switchNoEle);
		}
		
		root.addContent(enableEle);
		root.addContent(nucleusEle);
		root.addContent(switchEle);
		
		try{
			XMLOutputter XMLOut = new XMLOutputter();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
				
			// UTF-8 is declared in the XML header, and the bytes are decoded with the same
			// charset, so the returned string matches what was encoded.
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			
			XMLOut.output(document, bo);
			plcXmlInfo = bo.toString("UTF-8");
			bo.close();
		}catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}		
        
    	
    	return plcXmlInfo;
	
	}
	
	
	
	public boolean getPlcParamXmlStr(){
		
		
		return true;
	}
	
	/**
	 * Builds a default group of the five per-nucleus parameters, keyed by the same ISTMConstants
	 * names that the writer and update methods look up, so the result can be passed to addNucleus.
	 * Each call creates new attribute maps.
	 */
	public Map<String,Parameter> creatNucleusDefaultParam(){
		//InitTime
		LinkedHashMap<String, String> initTimeAtt = new LinkedHashMap<String, String>();
		initTimeAtt.put("description", "a2i15N31P");
		initTimeAtt.put("position", "0");
		initTimeAtt.put("max", "100000");
		initTimeAtt.put("min", "0");
		// Array values are written as bracketed comma lists, the same form stringToList strips and
		// splits when values are updated.
		Parameter initTime = ParameterFactory.creatParameter("integer", "InitTime", "[0,0,0]", initTimeAtt, null, null);
		//Phase
		LinkedHashMap<String, String> phaseAtt = new LinkedHashMap<String, String>();
		phaseAtt.put("description","afFequTotalreflex");
		phaseAtt.put("position","0");
		phaseAtt.put("max","100000");
		phaseAtt.put("min", "-100000");
		Parameter Phase = ParameterFactory.creatParameter("real", "Phase", "0", phaseAtt, null, null);
		//step1
		LinkedHashMap<String, String> stepAtt = new LinkedHashMap<String, String>();
		stepAtt.put("description","afFequTotalreflex");
		stepAtt.put("position","0");
		stepAtt.put("max","100000");
		stepAtt.put("min", "0");
		Parameter step1 = ParameterFactory.creatParameter("real", "Step1", "[1.00,1.00]", stepAtt, null, null);	
		//step2
		LinkedHashMap<String, String> step2Att = new LinkedHashMap<String, String>();
		step2Att.put("description","a2ManTrSpeed");
		step2Att.put("position","0");
		step2Att.put("max","100000");
		step2Att.put("min", "0");
		Parameter step2 = ParameterFactory.creatParameter("real", "Step2", "[1.00,1.00]", step2Att, null, null);
		//tuneMHzForSteps
		LinkedHashMap<String, String> tuneMHzForStepsAtt = new LinkedHashMap<String, String>();
		tuneMHzForStepsAtt.put("description","tuneMHzForSteps");
		tuneMHzForStepsAtt.put("position","0");
		tuneMHzForStepsAtt.put("max","100000");
		tuneMHzForStepsAtt.put("min", "0");
		// If this string is passed through stringToList, String.split drops the trailing empty
		// token, giving four values.
		Parameter tuneMHzForSteps = ParameterFactory.creatParameter("real","TuneMHzForSteps","[40.0,1.0,40.0,1.0,]" , tuneMHzForStepsAtt, null, null);
		
		Map<String,Parameter> tmp = new LinkedHashMap<String,Parameter>();
		tmp.put(ISTMConstants.InitTimeParamName, initTime);
		tmp.put(ISTMConstants.PhaseParamName, Phase);
		tmp.put(ISTMConstants.Step1ParamName, step1);
		tmp.put(ISTMConstants.Step2ParamName, step2);
		tmp.put(ISTMConstants.tuneMHzForSteps, tuneMHzForSteps);
		
		return tmp;
	}
	
	//parser that does not resolve external entities or load external DTDs
	private SAXBuilder createSafeBuilder() {
		SAXBuilder builder = new  SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	/**
	 * Reads the Nucleus child of the root. Each child element's tag becomes a nucleus key, and
	 * each of its children becomes one Parameter keyed by its name attribute. Any exception,
	 * including malformed XML or a missing Nucleus node, returns null.
	 */
	public Map<String, Map<String,Parameter>> getPLCparam(String pclInfoStr ) {
		Map<String, Map<String,Parameter>> plcParamMap = new LinkedHashMap<String, Map<String,Parameter>>();
		try{
			SAXBuilder builder = createSafeBuilder();
		    Document doc = builder.build(new StringReader(pclInfoStr));
		    Element rootEle = doc.getRootElement();
		    Element nucleusRoot = rootEle.getChild(ISTMConstants.NucleusNode);    //nucleus info
		    List<?> nucleusRootList = nucleusRoot.getChildren();
		    for (Iterator<?> nucleusRootIt = nucleusRootList.iterator(); nucleusRootIt .hasNext();) {
				Element	nucleusEle = (Element)nucleusRootIt.next();
		    	List<?> nucleusItemList = nucleusEle.getChildren();
		    	LinkedHashMap<String,Parameter> paramMap = new LinkedHashMap<String,Parameter>();
			    for (Iterator<?> nucleusIt = nucleusItemList.iterator(); nucleusIt.hasNext();) {
					Element paramEle = (Element)nucleusIt.next();
					
					// The empty defaults mean a param element without name, value or type is still
					// built with "". Elements that share a name, or that all lack one, collide,
					// and the later one wins.
					String name="";
					String value="";
					String type="";
					LinkedHashMap<String,String> attributes = new LinkedHashMap<String,String>();
					List<Attribute> listAttributes=paramEle.getAttributes();               //属性名
					for (int i = 0; i < listAttributes.size(); i++) {
						if( (listAttributes.get(i).getName()).equals("name"))
							name = paramEle.getAttributeValue("name");
						else if( (listAttributes.get(i).getName()).equals("value"))
							value=paramEle.getAttributeValue("value");
						else if( (listAttributes.get(i).getName()).equals("type"))
							type = paramEle.getAttributeValue("type");
						else
							attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
						}
					// Name, value and type go to the factory directly; every other attribute is
					// copied into the attribute map in document order, which the writer reads back
					// by key.
					Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
					paramMap.put(name, parameter);
				}
			    // A repeated nucleus tag replaces the earlier group rather than merging with it.
			    plcParamMap.put(nucleusEle.getName(), paramMap);
			}
		}catch(Exception e){
			return null;
		}	
		
		return plcParamMap;
	}
	
	/**
	 * Handles attributes the same way as getPLCparam, but over the flat list of param elements
	 * under the Switch node; on any exception it logs the message and returns null.
	 */
	public Map<String,Parameter> getPLCSwitchInfo( String plcInfoStr ) {
		Map<String,Parameter> switchParamMap = new LinkedHashMap<String,Parameter>();
		try{
			SAXBuilder builder = createSafeBuilder();
		    Document doc = builder.build(new StringReader(plcInfoStr));
		    Element rootEle = doc.getRootElement();
		    Element switchRoot = rootEle.getChild(ISTMConstants.SwitchNode);    
		    List<?> switchRootList = switchRoot.getChildren();
		    for (Iterator<?> switchRootIt = switchRootList.iterator(); switchRootIt .hasNext();) {
				Element	paramEle = (Element)switchRootIt.next();
				
				String name="";
				String value="";
				String type="";
				LinkedHashMap<String,String> attributes = new LinkedHashMap<String,String>();
				List<Attribute> listAttributes=paramEle.getAttributes();               //属性名
				for (int i = 0; i < listAttributes.size(); i++) {
					if( (listAttributes.get(i).getName()).equals("name"))
						name = paramEle.getAttributeValue("name");
					else if( (listAttributes.get(i).getName()).equals("value"))
						value=paramEle.getAttributeValue("value");
					else if( (listAttributes.get(i).getName()).equals("type"))
						type = paramEle.getAttributeValue("type");
					else
						attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
					}
				Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
				switchParamMap.put(name, parameter);
			}
		}catch(Exception e){
			log.error(e.getMessage());
			return null;
		}	
		return switchParamMap;
	}
	/**
	 * Builds a Parameter from only the first child of the Enable node and ignores any others.
	 * Malformed XML, or a missing or empty Enable node, throws inside the try, so the method logs
	 * and returns null, which parsePLCInitXmlInfo treats as failure.
	 */
	public Parameter getEnableFlag(String plcInfoStr ){
		Parameter parameter = null;
		try{
			SAXBuilder builder = createSafeBuilder();
		    Document doc = builder.build(new StringReader(plcInfoStr));
		    Element rootEle = doc.getRootElement();
		    Element enableRoot = rootEle.getChild(ISTMConstants.EnableNode);    
		    List<?> enableRootList = enableRoot.getChildren();
		    Element paramEle = (Element)enableRootList.get(0);
				
				String name="";
				String value="";
				String type="";
				LinkedHashMap<String,String> attributes = new LinkedHashMap<String,String>();
				List<Attribute> listAttributes=paramEle.getAttributes();               //属性名
				for (int i = 0; i < listAttributes.size(); i++) {
					if( (listAttributes.get(i).getName()).equals("name"))
						name = paramEle.getAttributeValue("name");
					else if( (listAttributes.get(i).getName()).equals("value"))
						value=paramEle.getAttributeValue("value");
					else if( (listAttributes.get(i).getName()).equals("type"))
						type = paramEle.getAttributeValue("type");
					else
						attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
					}
				parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
				
			
		}catch(Exception e){
			log.error(e.getMessage());
		}	
		return parameter;
	}
	
	/**
	 * Changes only the map; the nucleus is written out only once its name is also in
	 * nucleusNameList.
	 */
	public void addNucleus(String nucleusName,Map<String,Parameter> nucleusParamMap){
		plcInitParamMap.put(nucleusName, nucleusParamMap);
		
    }
	/**
	 * Leaves nucleusNameList untouched; if the list still holds the name, getPLCInitXmlInfo
	 * returns null.
	 */
	public void delNucleus(String nucleusName){
		plcInitParamMap.remove(nucleusName);
	}
	
	/**
	 * Renames a nucleus but keeps its slot in nucleusNameList, so the written order stays the same
	 * even though the map moves the renamed key to its end. oldName must be in the list, because
	 * indexOf returns -1 otherwise and remove(-1) throws. If oldName has no map entry, newName is
	 * mapped to null.
	 */
	public void replaceValue( String oldName, String newName){
		int index = nucleusNameList.indexOf(oldName);
		nucleusNameList.remove(index);
		nucleusNameList.add( index,newName);
		plcInitParamMap.put(newName,plcInitParamMap.remove(oldName));
	}
	
	/**
	 * Empties the three collections but keeps the same objects and leaves enableFlag as it was.
	 */
	public void close() {
		if (plcInitParamMap != null) {
			plcInitParamMap.clear();
		}
		if (plcSwitchParamMap != null) {
			plcSwitchParamMap.clear();
		}
		if (nucleusNameList != null) {
			nucleusNameList.clear();
		}
	}
	
	//update the input PLC init param
	public void updateNucleusInfo4PLC(String name, String inittimeValue,String phaseValue,String stepValue){
		// Unknown nucleus names are ignored. InitTime and Step1 values arrive as bracketed lists
		// such as "[0,0,0]" and are converted according to the stored type, while Phase is one
		// number parsed as a Double. Only Step1 takes stepValue; Step2 and TuneMHzForSteps are
		// left unchanged.
		if (plcInitParamMap.containsKey(name)){
			
			String inittimeValueType = plcInitParamMap.get(name).get(ISTMConstants.InitTimeParamName).getType().toString();
			List<Object> inittimeValueList = stringToList(name, inittimeValue, inittimeValueType);
			plcInitParamMap.get(name).get(ISTMConstants.InitTimeParamName).setValue(inittimeValueList); 
			
			plcInitParamMap.get(name).get(ISTMConstants.PhaseParamName).setValue(Double.valueOf(phaseValue));
			
			String stepValueType = plcInitParamMap.get(name).get(ISTMConstants.Step1ParamName).getType().toString();
			List<Object> stepValueList = stringToList(name, stepValue, stepValueType);
			plcInitParamMap.get(name).get(ISTMConstants.Step1ParamName).setValue(stepValueList);
			
		}
	}
	
	//update the input PLC switch param
	public void updateSwitchInfo4PLC(String switchNo, String switchValue){
		// switchNo must be an existing key, otherwise get returns null and setValue throws. The
		// value is parsed as an Integer, so "3" works but "3.0" throws NumberFormatException.
		plcSwitchParamMap.get(switchNo).setValue(Integer.valueOf(switchValue));
	}
	
	//update a Nucleus param from file
	public void updateNucleusInfo4File(String name, Map<String, Parameter> paramMap){
		// Replaces the whole group for this nucleus; nucleusNameList still decides whether it gets
		// written.
		plcInitParamMap.put(name, paramMap);
	}
	//update a Switch param from file
	public void updateSwitchParam4File(String name, Parameter param){
		// Adds or replaces by key; the writer outputs the parameter's own name, so the key and the
		// name attribute can differ.
		plcSwitchParamMap.put(name, param);
	}
	
	/**
	 * Drops the first and last characters, the brackets, splits on commas and converts each token
	 * by type. For example, "[1.00,1.00]" with "real" gives [1.0, 1.0], and "[0,0,0]" with
	 * "integer" gives [0, 0, 0]. Any other type returns null. Input shorter than two characters
	 * makes substring throw, and "[]" yields one empty token that fails to parse.
	 */
	private List<Object> stringToList( String nucleusName, String value, String type){
		String[] inputValue = (value.substring(1,(value.length()-1))).split(",");
		List<Object> tmpList = new ArrayList<Object>();
		for ( int i=0;i<inputValue.length;i++){
			if ( type.equals("integer"))
				tmpList.add(Integer.valueOf(inputValue[i]));
			else if ( type.equals("real"))
				tmpList.add(Double.valueOf(inputValue[i]));
			else
				return null;
		}
		return tmpList;
	}
	
	/**
	 * Enabled when the flag's value is a positive Integer, so 1 gives true and 0 gives false. It
	 * needs enableFlag from a successful parse, and a value that is not an Integer makes the cast
	 * throw.
	 */
	public boolean isUsePLCInitParam(){
		int iusePLCInitParam = (Integer) enableFlag.getValue();
		return iusePLCInitParam > 0;
	}
	
	
}
