/*
 * Derives acquisition scan and FID-trace counts from a parameter map, and picks the value each
 * arrayed parameter takes at a given scan. Each public method first calls parseArray, which reads
 * "dummyscan", "arraymode", "array", "dimension" and "ns" and rebuilds arrayList as an ordered
 * list of loop levels. getSingleValueByScanNo then treats that list as a mixed-radix counter:
 * index 0 is the fastest-changing digit. The public methods are synchronized because parseArray
 * rewrites the shared fields on every call.
 */
package com.solrotra.nmr.parameters;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ParaCalculator {

	/**
	 * Shared by all instances; used for mismatch and mode errors and for per-parameter debug
	 * traces.
	 */
	private static Logger logger = LoggerFactory.getLogger(ParaCalculator.class); 
	
	/**
	 * Loop levels rebuilt by parseArray; entries are inserted at the front, so the level added
	 * last ends up first and varies fastest.
	 */
	private List<ArrayParam> arrayList;
	
	/**
	 * Dummy scans are added once at the start when positive; when negative, they pad every ns
	 * cycle instead.
	 */
	private int dummyScan;
	/**
	 * These three fields are overwritten only when the key is present, so a map lacking the key
	 * keeps the value from the previous call.
	 */
	private int arrayMode;
	private String array;
	
	/**
	 * Non-empty only while "ns" is itself arrayed; getFidTraceNum then returns its size directly.
	 */
	private List<Integer> list_ns;
	
	public ParaCalculator() {
		super();
		arrayList = new LinkedList<ArrayParam>();
		dummyScan = 0;
		arrayMode = 0;
		array = "";
		list_ns = new LinkedList<Integer>();
	}

	/**
	 * returns the parameter values correspond to the scan no.
	 */
	public synchronized Map<String,Parameter> getParaValuesByScanNo(Map<String,Parameter> params,Map<String,Parameter> phaseMap,int scanNo){
		// Returns null instead of an empty map when params is null or the array text does not
		// parse.
		if(!parseArray(params)){
			return null;
		}
		Map<String,Parameter> singleValueMap = new LinkedHashMap<String,Parameter>();
		for(String key:params.keySet()){
			Parameter param = params.get(key);
			Parameter singlePara = null;
			if(param != null ){
				String name = param.getName();
				// Non-arrayed parameters are also copied into the result, so the map holds every
				// parameter of params, each with one value.
				singlePara = getSingleValueByScanNo(param,phaseMap,scanNo);
				
				if(singlePara != null){
					singleValueMap.put(name, singlePara);
				}
			}
		}
		
		return singleValueMap;
	}
	
	/**
	 * Returns acquNumOneScan times the product of the non-ns level sizes, divided by
	 * acquNumOneFid; for example 2 × 3 × 4 = 24 and 24 / 8 gives 3 traces. It returns -1 on a
	 * parse failure, a non-positive count, or a product that does not divide evenly.
	 */
	public synchronized int getFidTraceNum(Map<String,Parameter> params,int acquNumOneScan,int acquNumOneFid){
		if(!parseArray(params)){
			return -1;
		}
		
		if(acquNumOneScan <= 0 || acquNumOneFid <= 0){
			return -1;
		}
		// An arrayed ns overrides the product: one trace per ns entry.
		if(list_ns.size() > 0){
			return list_ns.size();
		}
		
		int iTotalTraceNum = acquNumOneScan;
		
		for(int i = 0; i < arrayList.size(); i ++){		
			ArrayParam arrParam = arrayList.get(i);
			if(arrParam.isNsType()){
				continue;
			}
			iTotalTraceNum *= arrParam.getArrayNum();
		}
		if(iTotalTraceNum % acquNumOneFid != 0){
			logger.error("iTotalTraceNum % acquNumOneFid != 0, iTotalTraceNum = " 
					+ iTotalTraceNum + ", acquNumOneFid = " + acquNumOneFid);
			return -1;
		}
		
		iTotalTraceNum /= acquNumOneFid;
		return iTotalTraceNum;
		
	}
	
	/**
	 * gets total scan no according to the parameters.
	 * if not successful, return -1.
	 * @param params: acquire parameters
	 * @return int.
	 */
	public synchronized int getTotalScanNum(Map<String,Parameter> params){
		// Multiplies every level size; the ns level is widened by |dummyScan| when that is
		// negative. For ns 4 and one 3-value parameter, dummyScan 2 gives 4×3+2 = 14, while
		// dummyScan -2 gives (4+2)×3 = 18.
		if(!parseArray(params)){
			return -1;
		}
	
		int iTotalScanNum = 1;
		int iAddtionScanNum = 0;
		for(int i=0;i < arrayList.size();i++){
			ArrayParam arrParam = arrayList.get(i);
			if(arrParam.isNsType()){
				if(dummyScan >= 0){
					iAddtionScanNum = dummyScan;
					iTotalScanNum *= arrParam.getArrayNum();
				}
				else{
					iTotalScanNum *= arrParam.getArrayNum() + Math.abs(dummyScan);
				}
			}
			else{
				iTotalScanNum *= arrParam.getArrayNum();
			}
			
		}
		// A positive dummy count is added only once, after the product, not per level.
		iTotalScanNum += iAddtionScanNum;
		return iTotalScanNum;
	}
	
	
	/**
	 * gets the scan no according to the fidTraceNo and parameters.
	 * @param params: acquire parameters
	 * @param fidTraceNo : start with 0
	 * @return int, if not successful, return -1.
	 */
	public synchronized int getScanNo4FidTraceNo(Map<String,Parameter> params,int fidTraceNo){
		if(!parseArray(params)){
			return -1;
		}
		
		// 2d/3d experiments always use array mode 0
		if(params.containsKey("dimension"))
		{
			Parameter dimension = params.get("dimension");
			int dimValue = (Integer)(dimension.getSingleValue());
			if(dimValue == 2 || dimValue == 3)
			{
				// This overrides the value parseArray just read, and the field keeps it until a
				// later map supplies "arraymode".
				arrayMode = 0;
			}
		}
		
		int nsValue = 1;
		if(params.containsKey("ns")){
			Parameter ns = params.get("ns");
			if(ns.IsArray()){
				List<Integer> nsArray = (List<Integer>)ns.getArrayValue();
				list_ns.clear();
				list_ns.addAll(nsArray);
				if(list_ns.size() > 0){
					nsValue = list_ns.get(0);
				}
			}
			else{
				nsValue = (Integer)ns.getSingleValue();
			}
		}
		//mode = 1
		if(arrayMode > 0){
			logger.error("can not get scan number for arraymode=1");
			return -1;
		}
		//mode = 0
		else{
			if(dummyScan >= 0){
				return nsValue * fidTraceNo + dummyScan;
			}
			else{
				return (nsValue + Math.abs(dummyScan)) * fidTraceNo;
			}
		}
	}
	
	/**
	 * Rebuilds arrayList from the array text. A bracketed group "(a,b)" becomes one level whose
	 * members step together; bare names become one level each. 2D/3D np levels and the ns level
	 * are then put in front. Returns false for a null map, a negative dummy count with arrayMode
	 * above zero, unbalanced brackets, unknown bracketed names, or mismatched lengths.
	 */
	private boolean parseArray(Map<String,Parameter> params){
		if(params == null){
			return false;
		}
		
		// Both lists must be emptied before parsing, or levels from the previous map would remain.
		arrayList.clear();
		list_ns.clear();
		
		if(params.containsKey("dummyscan")){
			Parameter param = params.get("dummyscan");
			dummyScan = (Integer)(param.getSingleValue());
		}
		if(params.containsKey("arraymode")){
			Parameter param = params.get("arraymode");
			arrayMode = (Integer)(param.getSingleValue());
		}
		if(params.containsKey("array")){
			Parameter param = params.get("array");
			array = (String)(param.getSingleValue());
		}
		
		if(dummyScan < 0 && arrayMode > 0){
			return false;
		}
		
		String trimArrayText = removeBlankAndComma(array);
		List<Integer> leftBracketList = new LinkedList<Integer>();
		List<Integer> rightBracketList = new LinkedList<Integer>();
		if(!parseArrayText(trimArrayText,leftBracketList,rightBracketList)){
			return false;
		}
		int lastPos = -1;
		if(leftBracketList.size() != 0){
			for(int i=0;i < leftBracketList.size();i++){
				
				// Text between the previous bracket group (or the start) and this one holds
				// unbracketed names.
				String arrNotSync = trimArrayText.substring(lastPos + 1, leftBracketList.get(i));
				arrNotSync = removeBlankAndComma(arrNotSync);
				
				if(!arrNotSync.isEmpty()){
					if(!createOneTypeArray(arrNotSync,params)){
						return false;
					}
					lastPos = leftBracketList.get(0) - 1;
				}
				
				// The substring keeps both brackets so createOneTypeArray recognises it as a
				// group.
				String arrSync = trimArrayText.substring(leftBracketList.get(i),rightBracketList.get(i) + 1);
				arrSync = removeBlankAndComma(arrSync);
				if(arrSync.isEmpty()){
					continue;
				}
				if(!createOneTypeArray(arrSync,params)){
					return false;
				}
				
				lastPos = rightBracketList.get(i);
			}
			
			// Handles names after the last closing bracket, e.g. "x" in "(a,b),x".
			if(lastPos + 1 < trimArrayText.length() ){
				String lastArrayText = trimArrayText.substring(lastPos+1);
				lastArrayText = removeBlankAndComma(lastArrayText);
				if(!lastArrayText.isEmpty()){
					if(!createOneTypeArray(lastArrayText,params)){
						return false;
					}
					lastPos = trimArrayText.length() - 1;
				}
			}
			
		}
		else{
			if(!trimArrayText.isEmpty()){
				if(!createOneTypeArray(trimArrayText,params)){
					return false;
				}
			}
		}
		
		if(params.containsKey("dimension")){
			Parameter dimension = params.get("dimension");
			int dimValue = (Integer)(dimension.getSingleValue());
			if(dimValue == 2 || dimValue == 3){
				// np1 for 2D, plus np2 for 3D, each inserted at index 0, so np2 precedes np1.
				// These levels carry no parameters and only widen the counter.
				for(int i = 2; i <= dimValue; i++){
					String npParaName = "np" + String.valueOf(i-1);
					if(params.containsKey(npParaName)){
						Parameter fidpoints = params.get(npParaName);
						int npValue = (Integer)fidpoints.getSingleValue();
						Map<String,Parameter> dimMap = new LinkedHashMap<String,Parameter>();
						ArrayParam arrPara = new ArrayParam(dimMap,npValue);
						arrayList.add(0,arrPara);
					}
				}
			}
		}
		
		if(params.containsKey("ns")){
			Parameter ns = params.get("ns");
			int nsValue = 1;
			if(ns.IsArray()){
				List<Integer> nsArray = (List<Integer>)ns.getArrayValue();
				list_ns.clear();
				list_ns.addAll(nsArray);
				if(list_ns.size() > 0){
					nsValue = list_ns.get(0);
				}
			}
			else{
				nsValue = (Integer)ns.getSingleValue();
			}
			
			Map<String,Parameter> nsMap = new LinkedHashMap<String,Parameter>();
			nsMap.put("ns", params.get("ns"));
			ArrayParam arrPara = new ArrayParam(nsMap,nsValue);
			arrPara.setNsType(true);
			
			// In mode 0, ns becomes the fastest digit, so phase cycling runs inside every other
			// loop; otherwise it becomes the slowest.
			if(arrayMode == 0){
				arrayList.add(0,arrPara);
			}
			else{
				arrayList.add(arrPara);
			}
			
		}
		return true;
	
	}
	/**
	 * only includes same type array in one bracket, or not in bracket.
	 */
	private boolean createOneTypeArray(String arrayText,Map<String,Parameter> params){
		
		if(arrayText.isEmpty())
			return false;
		List<String> arrList = new LinkedList<String>();
		
		// Only text that both starts with "(" and ends with ")" counts as a group; names inside
		// must exist in params.
		if(arrayText.startsWith("(") && arrayText.endsWith(")")){
			Map<String,Parameter> paraMap = new LinkedHashMap<String,Parameter>();
			//in bracket
			String arrInnerText = arrayText.substring(1,arrayText.length() - 1);
			String[] arrParas = arrInnerText.split(",");
			for(int i =0; i <arrParas.length; i++){
				String paraName =removeBlankAndComma(arrParas[i]);
				if(!params.containsKey(paraName)){
					return false;
				}
				
				arrList.add(paraName);
				paraMap.put(paraName, params.get(paraName));
			}
			
			int arrNum = getArrayNum(arrList,params);
			if(arrNum > 0){
				ArrayParam arrPara = new ArrayParam(paraMap,arrNum);
				// Front insertion reverses text order: for "a,b", b ends up ahead of a and varies
				// faster.
				arrayList.add(0,arrPara);
			}
			else{
				return false;
			}
		}
		else{
			//not in bracket
			String[] arrParas = arrayText.split(",");
			for(int j=0; j < arrParas.length; j++){
				if(arrParas[j].trim().isEmpty()){
					continue;
				}
				arrList.clear();
				arrList.add(arrParas[j].trim());
				
				// A name missing from params yields 0 here, which fails the whole parse.
				int arrNum = getArrayNum(arrList,params);
				if(arrNum > 0){
					Map<String,Parameter> paraMap = new LinkedHashMap<String,Parameter>();
					paraMap.put(arrParas[j].trim(), params.get(arrParas[j].trim()));
					ArrayParam arrPara = new ArrayParam(paraMap,arrNum);
					arrayList.add(0,arrPara);
				}
				else{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * get the bracket positions in the array text.
	 */
	private boolean parseArrayText(String arrText,List<Integer> leftBracketList,List<Integer> rightBracketList){
		int len = arrText.length();
		if(len <= 0){
			return true;
		}
		
		for(int i=0; i < len; i++){
			if(arrText.charAt(i) == '('){
				leftBracketList.add(i);
			}
			if(arrText.charAt(i) == ')'){
				rightBracketList.add(i);
			}
		}
		
		if(leftBracketList.size() != rightBracketList.size()){
			return false;
		}
		
		for(int i=0; i < leftBracketList.size(); i++){
			if(leftBracketList.get(i) >= rightBracketList.get(i)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * get the array element number of each parameter in the arrList.
	 * it should be the same. else,return 0.
	 */
	private int getArrayNum(List<String> arrList,Map<String,Parameter> paraMap){
		// Returns the shared list length, with a scalar counting as 1. Names absent from paraMap
		// are skipped, so it returns 0 for an empty list, all-absent names, or any length
		// mismatch; callers treat 0 as failure.
		int arrNum = 0;
		if(arrList.size() > 0){
			for(int j=0; j < arrList.size(); j++){
				if(paraMap.containsKey(arrList.get(j))){
					Parameter param = paraMap.get(arrList.get(j));
					int num = 0;
					if( param.IsArray()){
						num = ((List<?>)(param.getArrayValue())).size();
					}
					else{
						num = 1;
					}

					if(arrNum == 0){
						arrNum = num;
					}
					else{
						if(arrNum != num){
							logger.error("array num in the parameters is not the same");
							return 0;
						}
					}
				}
			}
			return arrNum;
		}
		return arrNum;
	}
	
	/**
	 * Strips only leading and trailing spaces and commas: " ,a, b, " becomes "a, b".
	 */
	private String removeBlankAndComma(String text){
		StringBuffer textBuffer = new StringBuffer();
		textBuffer.append(text);
		while(textBuffer.length() > 0 && (textBuffer.charAt(0) == ' ' || textBuffer.charAt(0) == ',')){
			textBuffer.deleteCharAt(0);
		}
		while(textBuffer.length() > 0 && (textBuffer.charAt(textBuffer.length() -1) == ' ' || textBuffer.charAt(textBuffer.length() -1) == ',')){
			textBuffer.deleteCharAt(textBuffer.length() -1);
		}
		return textBuffer.toString();
	}
	
	/**
	 * Decodes scanNo digit by digit over arrayList. With levels [ns 4, p 3] and no dummies, scan 9
	 * gives ns digit 9%4 = 1; the remaining 2 gives p digit 2%3 = 2, so p takes its third value.
	 * Parameters in phaseMap follow the ns digit.
	 */
	private Parameter getSingleValueByScanNo(Parameter param,Map<String,Parameter> phaseMap,int scanNo){
		if(param == null){
			return null;
		}
		String type = param.getType().toString();
		String name = param.getName();
		if(!param.IsArray()){
			String value = param.getStringValue();
			// Scalars are rebuilt from their string value, so callers get a new Parameter rather
			// than the stored one.
			return ParameterFactory.creatParameter(type, name, value, param.getAttributes(),null,null);
		}
		logger.debug("arrayed parameter "+name);
		
		int scanNoValue = scanNo;
		int modValue = 0;
		if(dummyScan > 0){
			// Positive dummy scans all use the first element; later scans are shifted back so the
			// real scans start at zero.
			if(scanNoValue < dummyScan){
				List<?> listValues = (List<?>)(param.getArrayValue());
				Object singleValue = listValues.get(0);
				String strValue = singleValue.toString();
				return ParameterFactory.creatParameter(type, name, strValue, param.getAttributes(),null,null);
			}
			else{
				scanNoValue -= dummyScan;
			}
		}
		for(int i=0;i < arrayList.size();i++){
			ArrayParam arrPara = arrayList.get(i);
			int arrNum = arrPara.getArrayNum();
			//ns dummyScan < 0
			if(arrPara.isNsType() && dummyScan < 0){
				arrNum += Math.abs(dummyScan);
			}
			modValue = scanNoValue % arrNum;
			scanNoValue /= arrNum;
			
			if(arrPara.contains(param.getName()) || (arrPara.isNsType() && phaseMap.containsKey(param.getName())))
			{
				logger.debug("phase cycle param: " + param.getName());
				
				if(arrPara.isNsType() && dummyScan < 0){
					if(modValue < Math.abs(dummyScan))
						modValue = 0;
					else
						modValue -= Math.abs(dummyScan);
				}
				
				logger.debug(param.getName() + " isNsType " + arrPara.isNsType() + " dummyScan " + dummyScan + " modValue " + modValue);
				List<?> listValues = (List<?>)(param.getArrayValue());
				// Every parameter wraps the index by its own list length.
				Object singleValue = listValues.get(modValue%listValues.size());
				
				if(singleValue == null){
					return null;
				}
				else{
					String strValue = singleValue.toString();
					return ParameterFactory.creatParameter(type, name, strValue, param.getAttributes(),null,null);
				}
			}
		}
		// A parameter whose name matches no level keeps its first element.
		List<?> listValues = (List<?>)(param.getArrayValue());
		Object singleValue = listValues.get(0);
		return ParameterFactory.creatParameter(type, name, singleValue.toString(), param.getAttributes(),null,null);
	}
	
	
}
