/*
 * Static helpers link workspace parameters to the console, the pulse-sequence service and the data
 * file. adjustWsToSystem applies the system lock frequency and solvent to a workspace. It then
 * re-applies sw, gzlevel and, on the Q2 console, decpw and shaped-pulse duration values through
 * setValueWithJS. Other methods convert UI parameter maps to console parameter maps, sync the
 * file's shape group with the shapes the pulse sequence references, and translate between
 * channel/dimension pairs and parameter-name suffixes. getSwHzArray reads a table from a console
 * config text file and caches it in the static swhzList.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterInt;
import com.solrotra.nmr.consolecomm.parameter.ParameterLong;
import com.solrotra.nmr.consolecomm.parameter.ParameterString;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.ease.modules.WrapToScript;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Every member is static; the only state shared between calls is the logger and the swhzList
 * cache.
 */
public class ParameterManager {
	static final Logger logger = LoggerFactory.getLogger(ParameterManager.class);
	/**
	 * The EASE annotation exposes this method to scripts; it runs adjustWsToSystem on the active
	 * workspace with the globally configured solvent.
	 */
	@WrapToScript
	public static void adaptwks() {
		// get active workspace
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// With no active workspace the method returns without logging anything.
		if (ws == null ) return;

		// A null solvent here reaches adjustWsToSystem, which logs an error and changes nothing.
		String solvent_value = NmrGlobal.getInstance().getSolvent();
		// reset values
		adjustWsToSystem(ws,solvent_value);

	
	}
	
	/**
	 * Both arguments must be non-null. An empty solvent skips only the solvent step. The steps
	 * after the console-version check run only on the Q2 console.
	 */
	public static void adjustWsToSystem(WorkSpace ws,String solvent_value) {
		if(ws == null || solvent_value == null) {
			NmrLog4j.log().error("Input ws or solvent is null!");
			return;
		}
		// Lock frequency comes from the global settings and is written to the active acquisition
		// set when the workspace has that parameter.
		double lockfreq_value = NmrGlobal.getInstance().getLockFreq();
		Parameter lockfreq_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "lockfreq");
		if(lockfreq_para != null)
			lockfreq_para.setValue(lockfreq_value,true,true);
		
		Parameter sw_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw");
		Parameter sw1_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw1");
		Parameter sw2_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw2");
		Parameter sw3_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw3");
		// The sw values are captured before the solvent update and written back after it, so the
		// workspace keeps the sw values it held before the solvent change.
		Object sw_value=null, sw1_value=null, sw2_value=null, sw3_value=null;
		if( sw_para !=null ) sw_value = sw_para.getValue();
		if( sw1_para !=null ) sw1_value = sw1_para.getValue();
		if( sw2_para !=null ) sw2_value = sw2_para.getValue();
		if( sw3_para !=null ) sw3_value = sw3_para.getValue();
		
		Parameter solvent_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "solvent");
		// Clearing the value to an empty string first means setValueWithJS always receives a value
		// that differs from the stored one, because solvent_value is non-empty here.
		if(solvent_para != null && !solvent_value.isEmpty()) {
			solvent_para.setValue("",true,false);
			solvent_para.setValueWithJS(solvent_value);
		}	
		// Only parameters that existed and held a non-null value before the solvent update are
		// restored.
		if(sw_para !=null && sw_value!=null) sw_para.setValueWithJS(sw_value);
		if(sw1_para !=null && sw1_value!=null) sw1_para.setValueWithJS(sw1_value);
		if(sw2_para !=null && sw2_value!=null) sw2_para.setValueWithJS(sw2_value);
		if(sw3_para !=null && sw3_value!=null) sw3_para.setValueWithJS(sw3_value);
		
		// gzcal_para & gzlevel_para
		Parameter gzlevel_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "gzlevel");
		Parameter gzcal_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "gzcal");
		// gzlevel is re-applied only when gzcal also exists. Resetting it to 0 first makes
		// setValueWithJS see a change even though the value is the same.
		if (gzlevel_para != null && gzcal_para!=null) {
			Object gzlevel_value = gzlevel_para.getValue();
			gzlevel_para.setValue(0, true, false);
			gzlevel_para.setValueWithJS(gzlevel_value);
		}
		
		// Everything below applies only to the Q2 console version.
		if( !NMRGlobal.getInstance().isQ2ConsoleVersion() ) return;
		
		// 1.decpw parameters
		String suffix = "";
		// The loop visits decpw, decpw1, decpw2 and decpw3. The suffix stays empty for i = 0 and
		// becomes the loop index from then on.
		for(int i = 0; i < 4; i++) {
			if(i > 0)
				suffix = String.valueOf(i);
			Parameter decpw_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "decpw"+suffix);
			if(decpw_para != null) {
				Object value = decpw_para.getValue();
				decpw_para.setValue(0,true,false);
				decpw_para.setValueWithJS(value);
			}
		}
		
		// 2.duration parameters of the shaped pulses
		String pulSeqTxt = ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		// A null or empty sequence is only logged; the method still goes on to load it into the
		// pulse-sequence service.
		if(pulSeqTxt == null || pulSeqTxt.isEmpty()) {
			NmrLog4j.log().error("Pulse sequence is invalid !");
		}
		// The returned list holds the service reference at index 0 and the IPulseSeq instance at
		// index 1. The reference is released with ungetService once the shaped pulses have been
		// read.
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if(refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq)refPulSeq.get(1);
		pulSeq.loadPulseSeq(pulSeqTxt);
		List<PsShapedPulse> allShapedPulses = pulSeq.getAllShapedPulses();
		String spName = "";
		
		// spName remembers the last duration name handled, so only consecutive repeats are
		// skipped. For durations p1, p1, p2, p1, the value of p1 is re-applied twice and p2 once.
		for (PsShapedPulse psp:allShapedPulses) {
			if (!spName.equals(psp.duration) ) {
				spName = psp.duration;
				Parameter decpw_para = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, spName);
				if(decpw_para != null) {
					Object value = decpw_para.getValue();
					decpw_para.setValue(0,true,false);
					decpw_para.setValueWithJS(value);
				}
			}
		}
		
		// The service reference is released only on this path; the early returns above come before
		// it was obtained.
		PulSeqFactory.getInstance().ungetService(ref);
		
		return;
	}

	/**
	 * Each entry is rebuilt as the console parameter class matching its type (STRING, REAL,
	 * INTEGER, LONG), keeping the input order in a LinkedHashMap. The attribute map must actually
	 * be a LinkedHashMap, and array values must be LinkedLists of the matching element type, or
	 * the casts throw ClassCastException.
	 */
	public static Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> convert2ConsoleParaMap(Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> mapUIParams) {
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> mapConsoleParams = new LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
		for (String name : mapUIParams.keySet()) {
			com.solrotra.nmr.core.datacenter.parameter.Parameter pa = mapUIParams.get(name);
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, String> attributes = (LinkedHashMap<String, String>) pa.getAttributes();
			switch (pa.getType()) {
			case STRING:
				// IsArray decides whether the list constructor or the scalar constructor is used.
				// For example, a non-array REAL parameter with value 2.5 becomes a ParameterDouble
				// holding 2.5.
				if (mapUIParams.get(name).IsArray()) {
					@SuppressWarnings("unchecked")
					LinkedList<String> arrValue = (LinkedList<String>) mapUIParams.get(name).getValue();
					ParameterString strParam = new ParameterString(name, arrValue, attributes, null, null);
					mapConsoleParams.put(name, strParam);
				} else {
					String strValue = (String) mapUIParams.get(name).getValue();
					ParameterString strParam = new ParameterString(name, strValue, attributes, null, null);
					mapConsoleParams.put(name, strParam);
				}
				break;
			case REAL:
				if (mapUIParams.get(name).IsArray()) {
					@SuppressWarnings("unchecked")
					LinkedList<Double> arrValue = (LinkedList<Double>) mapUIParams.get(name).getValue();
					ParameterDouble doubleParam = new ParameterDouble(name, arrValue, attributes, null, null);
					mapConsoleParams.put(name, doubleParam);
				} else {
					Double doubleValue = (Double) mapUIParams.get(name).getValue();
					ParameterDouble doubleParam = new ParameterDouble(name, doubleValue, attributes, null, null);
					mapConsoleParams.put(name, doubleParam);
				}
				break;
			case INTEGER:
				if (mapUIParams.get(name).IsArray()) {
					@SuppressWarnings("unchecked")
					LinkedList<Integer> arrValue = (LinkedList<Integer>) mapUIParams.get(name).getValue();
					ParameterInt intParam = new ParameterInt(name, arrValue, attributes, null, null);
					mapConsoleParams.put(name, intParam);
				} else {
					Integer intValue = (Integer) mapUIParams.get(name).getValue();
					ParameterInt intParam = new ParameterInt(name, intValue, attributes, null, null);
					mapConsoleParams.put(name, intParam);
				}
				break;
			case LONG:
				if (mapUIParams.get(name).IsArray()) {
					@SuppressWarnings("unchecked")
					LinkedList<Long> arrValue = (LinkedList<Long>) mapUIParams.get(name).getValue();
					ParameterLong longParam = new ParameterLong(name, arrValue, attributes, null, null);
					mapConsoleParams.put(name, longParam);
				} else {
					Long longValue = (Long) mapUIParams.get(name).getValue();
					ParameterLong longParam = new ParameterLong(name, longValue, attributes, null, null);
					mapConsoleParams.put(name, longParam);
				}
				break;
			// Parameters of any other type are left out of the returned map, so it can have fewer
			// entries than the input.
			default:
				break;
			}
		}
		return mapConsoleParams;
	}

	/**
	 * Works in place on the given map: each array parameter of the four handled types has its
	 * value replaced by its first element. For example, a REAL array [4.0, 8.0] becomes 4.0. An
	 * empty array list makes get(0) throw IndexOutOfBoundsException.
	 */
	public static void convertConsoleParaMap2Single(Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> mapParam) {
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> mapSingleParam = new LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
		for (String name : mapParam.keySet()) {
			if (mapParam.get(name).IsArray()) {
				switch (mapParam.get(name).getType()) {
				case STRING:
					@SuppressWarnings("unchecked")
					List<String> arrStrValue = (List<String>) mapParam.get(name).getValue();
					String singleStrValue = arrStrValue.get(0);
					mapParam.get(name).setValue(singleStrValue);
					break;
				case REAL:
					@SuppressWarnings("unchecked")
					List<Double> arrDoubleValue = (List<Double>) mapParam.get(name).getValue();
					Double singleDoubleValue = arrDoubleValue.get(0);
					mapParam.get(name).setValue(singleDoubleValue);
					break;
				case INTEGER:
					@SuppressWarnings("unchecked")
					List<Integer> arrIntValue = (List<Integer>) mapParam.get(name).getValue();
					Integer singleIntValue = arrIntValue.get(0);
					mapParam.get(name).setValue(singleIntValue);
					break;
				case LONG:
					@SuppressWarnings("unchecked")
					List<Long> arrLongValue = (List<Long>) mapParam.get(name).getValue();
					Long singleLongValue = arrLongValue.get(0);
					mapParam.get(name).setValue(singleLongValue);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Makes the shape group of the data file match the shapes the pulse sequence needs. Referenced
	 * shapes missing from the file are copied from system storage into the file and the workspace.
	 * Shapes in the file that are no longer referenced are deleted from both. Referenced shapes
	 * that are in the file but not in the workspace are read back into the workspace. pulSeqText
	 * must be non-null.
	 */
	public static boolean saveWksShapes(String filepath,WorkSpace wks,String pulSeqText) {
		
		Parameter pulSeqName = wks.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "pulseseq");
		
		// Without a pulseseq parameter the method returns false before touching the file.
		if (pulSeqName == null ) return false;

		if (pulSeqText.trim().isEmpty()) {
			NmrLog4j.log().error("Get pulse content failed!");
			return false;
		}
		
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if(refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return false;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq)refPulSeq.get(1);

		pulSeq.loadPulseSeq(pulSeqText);
		
		List<String> rfShapeParaNames = pulSeq.getRfShapeParaName();
		List<String> gradShapeParaNames = pulSeq.getGradShapeParaName();
		List<String> psoFiles = pulSeq.getCompositePsoFileNames();
		
		// The name lists were already taken out, so the service can be released before they are
		// used.
		PulSeqFactory.getInstance().ungetService(ref);		
		
		// get rfShape names
		List<String> rfShapeNames = getShapeNames(rfShapeParaNames,wks);
		
		// get gradShape names
		List<String> gradShapeNames = getShapeNames(gradShapeParaNames,wks);
		
		// Names are merged in the order rf, gradient, composite pso, dropping repeats. For
		// example, rf [a, b], grad [b, c] and pso [d] give [a, b, c, d].
		List<String> allShapeNames = new ArrayList<String>();
		for (int i = 0; i < rfShapeNames.size();i++) 
			if (!allShapeNames.contains(rfShapeNames.get(i)))
				allShapeNames.add(rfShapeNames.get(i));
		for (int i = 0; i < gradShapeNames.size();i++) 
			if (!allShapeNames.contains(gradShapeNames.get(i)))
				allShapeNames.add(gradShapeNames.get(i));
		
		for (int i = 0; i < psoFiles.size();i++) 
			if (!allShapeNames.contains(psoFiles.get(i)))
				allShapeNames.add(psoFiles.get(i));
		
		Map<String, String> shapeFiles = new LinkedHashMap<String,String>();
		
		// Only names whose system content is non-empty get an entry. A name without content is
		// never written, but it still counts as referenced when deciding what to delete below.
		for (int i = 0; i < allShapeNames.size(); i++) {
			String shapeText = WorkspaceManager.getInstance().getShapeContentFromSys(allShapeNames.get(i));
			if (shapeText != null && !shapeText.isEmpty())
				shapeFiles.put(allShapeNames.get(i), shapeText);
		}
		
		WnmrIn in = new WnmrIn();
		WnmrOut out = new WnmrOut();
		
		List<String> activeShapes = null;// all shapes in hdf
		try {
			// If this read throws, activeShapes stays null, nothing is written, and the deletion
			// pass below is skipped.
			activeShapes = in.getAllGroupMembers(filepath, "shape");
		
		// write shapes missing from the file
		Map<String, String> mapWriteShapes = 	new LinkedHashMap<String,String>();
		for (int i = 0; i < allShapeNames.size(); i++) {
			// A shape is written only when the file lacks it and system content was found for it.
			// When the group listing is null, every name that has content is written.
			if (activeShapes == null || !activeShapes.contains(allShapeNames.get(i))) 
					if (shapeFiles.containsKey(allShapeNames.get(i))) {
						String shapeValue = shapeFiles.get(allShapeNames.get(i));
						mapWriteShapes.put(allShapeNames.get(i), shapeValue);
					}
		}
		
		// The same shapes are then added to the workspace, so the workspace matches what was just
		// written.
		out.writeShapeInNmrFile(new File(filepath), ParaStatus.ACTIVE,  mapWriteShapes,
				   NmrUser.password, false);
		
		for (String key:mapWriteShapes.keySet()) {
			wks.addShape(key, mapWriteShapes.get(key));
		}
		
		} catch (HDFException e) {
			logger.error("failed to get active shapes!");
			e.printStackTrace();
		}
		
		
		// delete shapes not in allShapeNames
		try {
		// Runs only when the file's shape listing was read successfully.
		if (activeShapes != null && allShapeNames != null)
			for (String shape:activeShapes) {
				// For example, if the file holds [a, x] and the referenced names are [a, b], x is
				// deleted from file and workspace. a is read from the file if the workspace lacks
				// it.
				if (!allShapeNames.contains(shape)) {
					out.deleteObjectInNmrFile(new File(filepath), "shape/"+shape);
					wks.deleteShape(shape);
				} 
				else if (!wks.getShapeMap().containsKey(shape)) {
					String shapeHdfValue = in.readShapeInNmrFile(new File(filepath), ParaStatus.ACTIVE, shape, NmrUser.nmrfilePasswd, false);
					if (shapeHdfValue !=null && !shapeHdfValue.isEmpty())
					wks.addShape(shape, shapeHdfValue);
				}
			}
		} catch (HDFException e) {
			// An HDF failure during deletion or read-back ends the method with false; earlier
			// deletions stay applied.
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Each listed parameter is looked up in the active acquisition set, and its value is taken as
	 * a shape file name. Order and duplicates are kept. Every name must exist in that set and hold
	 * a String value.
	 */
	public static List<String> getShapeNames(List<String> shapeParaNames, WorkSpace ws) {
		List<String> shapeNames = new ArrayList<>();
		ParameterSet parameterSet =	ws.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU);
		if(parameterSet == null) 
			logger.error("failed to get parameterSet!");
		for (String paramName : shapeParaNames) {
			Object filename = parameterSet.getParameter(paramName).getValue();
			shapeNames.add((String)filename);
		}
		return shapeNames;
	}
	
	/**
	 * Makes sure paraName exists in both the ACTIVE and STATUS sets of paraType, adding the
	 * configured default when it is missing. When values are passed, only value[0] is applied, to
	 * both copies. Because && short-circuits, once an add has returned false, later addParameter
	 * calls are skipped and the result stays false.
	 */
	public static boolean initialWsPara(WorkSpace ws, ParaType paraType,
			String paraName,Object... value){
		if(ws==null || paraType == null || paraName.isEmpty()) {
			NmrLog4j.log().error("Input is invalid.");
			return false;
		}
		
		ParameterSet activeParaSet = ws.getParameterSet(ParaStatus.ACTIVE, paraType);
		ParameterSet statusParaSet = ws.getParameterSet(ParaStatus.STATUS, paraType);
		
		if (activeParaSet == null || statusParaSet == null ){
			NmrLog4j.log().error("Para set is null.");
			return false;
		}
		
		boolean result = true;

		Parameter paraA = activeParaSet.getParameter(paraName);
		
		if(paraA==null){
			paraA = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
			result = result && (activeParaSet.addParameter(paraA));
		}
		
		if(paraA!=null && value!=null && value.length>0){
			// The value is applied to an existing parameter and to a newly added one alike.
			paraA.setValueWithJS(value[0],true,true,false);
		}
		
		Parameter paraS = statusParaSet.getParameter(paraName);
		
		if(paraS==null){
			paraS = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
			result = result && (statusParaSet.addParameter(paraS));
		}
		
		if(paraS!=null && value!=null && value.length>0){
			paraS.setValueWithJS(value[0],true,true,false);
		}
		return result;
	}
	
	/**
	 * Same check-and-add as initialWsPara, for many names and without setting values. Each set is
	 * fetched from the workspace once. A name already present in a set is left as it is.
	 */
	public static boolean initialWsParas(WorkSpace ws, ParaType paraType,
			String[] paraNames){
		if(ws==null || paraType == null || paraNames==null || paraNames.length==0) {
			NmrLog4j.log().error("Input is invalid.");
			return false;
		}
		
		ParameterSet activeParaSet = ws.getParameterSet(ParaStatus.ACTIVE, paraType);
		ParameterSet statusParaSet = ws.getParameterSet(ParaStatus.STATUS, paraType);
		
		if (activeParaSet == null || statusParaSet == null ){
			NmrLog4j.log().error("Para set is null.");
			return false;
		}
		
		boolean result = true;
		
		for(String paraName:paraNames){
			if(!activeParaSet.contains(paraName)){
				Parameter para = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
				result = result && (activeParaSet.addParameter(para));
			}
			if(!statusParaSet.contains(paraName)){
				Parameter para = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
				result = result && (statusParaSet.addParameter(para));
			}
			
		}
		
		return result;
	}
	
	/**
	 * Same as the workspace overload, but the caller supplies both sets directly.
	 */
	public static boolean initialWsParas(ParameterSet activeParaSet,ParameterSet statusParaSet,ParaType paraType,
			String[] paraNames){
		if( activeParaSet == null || statusParaSet == null || 
			paraNames==null || paraNames.length==0) {
			NmrLog4j.log().error("Input is invalid.");
			return false;
		}
		
		boolean result=true;
		
		for(String paraName:paraNames){
			if(!activeParaSet.contains(paraName)){
				Parameter para = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
				result = result && (activeParaSet.addParameter(para));
			}
			if(!statusParaSet.contains(paraName)){
				Parameter para = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
				result = result && (statusParaSet.addParameter(para));
			}
			
		}
		
		return result;
	}
	
	/**
	 * List version of the array overload; an empty list is rejected like an empty array.
	 */
	public static boolean initialWsParas(ParameterSet activeParaSet,ParameterSet statusParaSet,ParaType paraType,
			List<String> paraNames){
		if( activeParaSet == null || statusParaSet == null || 
			paraNames==null || paraNames.isEmpty()) {
			NmrLog4j.log().error("Input is invalid.");
			return false;
		}
		
		boolean result=true;
		
		for(String paraName:paraNames){
			if(!activeParaSet.contains(paraName)){
				Parameter para = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
				result = result && (activeParaSet.addParameter(para));
			}
			if(!statusParaSet.contains(paraName)){
				Parameter para = WorkspaceManager.getInstance().getConfigPara(paraType, paraName);
				result = result && (statusParaSet.addParameter(para));
			}
			
		}
		
		return result;
	}
	
	/**
	 * D1 maps channels 1 to 4 to "", "3", "4" and "5", and any other channel to "". D2 and D3
	 * ignore the channel and give "1" and "2". getDimTypeFromAcquAppendName and
	 * getNucFromSpecialAcqu reverse this mapping.
	 */
	public static String getSpecialAcquName(int currChannel, DimensionType dimensionType) {
		
		if (dimensionType == CommonStruct.DimensionType.D1) {
			if (currChannel == 1) {
				return "";
			} else if (currChannel == 2) {
				return "3";
			} else if (currChannel == 3) {
				return "4";
			} else if (currChannel == 4) {
				return "5";
			}
		} else if(dimensionType == CommonStruct.DimensionType.D2){
			return "1";
		} else if(dimensionType == CommonStruct.DimensionType.D3){
			return "2";
		}
		
		return "";
	}
	
	/**
	 * Handles channels 1 to 3; any other channel keeps specialFnNo 1 and returns "". D1 always
	 * ends as "": channel 1 gives 1, and channels 2 and 3 give 4, which falls to the default case.
	 * D2 and D3 take the last digit of dimFn[1] or dimFn[2], defaulting to 2 or 3. For example,
	 * dimFn [1, 21, 3] with D2 gives 21 % 10 = 1, so the result is "".
	 */
	public static String getSpecialAcquName2(int currChannel, DimensionType dimensionType,Vector<Integer> dimFn) {
		
		Integer specialFnNo = 1;
		if (currChannel == 1) {
			if (dimensionType == CommonStruct.DimensionType.D1) {
				specialFnNo = 1;
			} else if((dimensionType == CommonStruct.DimensionType.D2 )){
				if (dimFn != null && dimFn.size() >= 2) {
					specialFnNo = dimFn.get(1);
					specialFnNo = specialFnNo % 10;
				} else 
					specialFnNo = 2;
			} else if((dimensionType == CommonStruct.DimensionType.D3 )){
				if (dimFn != null && dimFn.size() >= 3) {
					specialFnNo = dimFn.get(2);
					specialFnNo = specialFnNo % 10;
				} else 
					specialFnNo = 3;
			} else
				return "";
		} else if (currChannel == 2) {
			if (dimensionType == CommonStruct.DimensionType.D1) {
				specialFnNo = 4;
			} else if((dimensionType == CommonStruct.DimensionType.D2 )){
				if (dimFn != null && dimFn.size() >= 2) {
					specialFnNo = dimFn.get(1);
					specialFnNo = specialFnNo % 10;
				} else 
					specialFnNo = 2;
			} else if((dimensionType == CommonStruct.DimensionType.D3 )){
				if (dimFn != null && dimFn.size() >= 3) {
					specialFnNo = dimFn.get(2);
					specialFnNo = specialFnNo % 10;
				} else 
					specialFnNo = 3;
			} else
				return "";
		} else if (currChannel == 3) {
			if (dimensionType == CommonStruct.DimensionType.D1) {
				specialFnNo = 4;
			} else if(dimensionType == CommonStruct.DimensionType.D2){
				if (dimFn != null && dimFn.size() >= 2) {
					specialFnNo = dimFn.get(1);
					specialFnNo = specialFnNo % 10;
				} else 
					specialFnNo = 2;
			} else if(dimensionType == CommonStruct.DimensionType.D3){
				if (dimFn != null && dimFn.size() >= 3) {
					specialFnNo = dimFn.get(2);
					specialFnNo = specialFnNo % 10;
				} else 
					specialFnNo = 3;
			} else
				return "";
		} 
		
		// Only 2 and 3 give a non-empty suffix; 1 and any other value give "".
		switch (specialFnNo) {
		case 1:return "";
		case 2:return "1";
		case 3:return "2";
		default:return "";
		}
	}

	/**
	 * Returns the suffix of the nucleus parameter for the given channel and dimension.
	 * 
	 * @param currChannel
	 * @param dimensionType
	 * @param dimFn
	 */
	public static String getNucAppendName(int currChannel, DimensionType dimensionType, Vector<Integer> dimFn) {

		// D1 reads dimFn[0]; if that value has more than one digit, the channel number is used
		// instead. D2 and D3 use dimFn[1] and dimFn[2] whole, defaulting to 2 and 3. For example,
		// with dimFn [12, 3] and channel 2, D1 gives fn 2, so "1", and D2 gives fn 3, so "2". A D2
		// value of 21 falls to the default case and gives "".
		Integer fn = 1;
		if(dimensionType == CommonStruct.DimensionType.D1){
			if(dimFn!=null && dimFn.size()>=1) {
				fn = dimFn.get(0);	
			} else
				fn = 1;
			if(fn.toString().length() > 1)
				fn = currChannel;
		} else if(dimensionType == CommonStruct.DimensionType.D2){
			if(dimFn!=null && dimFn.size()>=2)
				fn = dimFn.get(1);
			else 
				fn = 2;
		} else if(dimensionType == CommonStruct.DimensionType.D3){
			if (dimFn != null && dimFn.size() >= 3) {
				fn = dimFn.get(2);
			} else 
				fn = 3;
		}
		
		switch (fn) {
		case 1:return "";
		case 2:return "1";
		case 3:return "2";
		case 4:return "3";
		default:return "";
		}
	}

	/**
	 * D1, D2 and D3 give "", "1" and "2", and any other value gives "".
	 * getDimTypeFromProcAppendName reverses this mapping.
	 */
	public static String getProcAppendName(DimensionType dimensionType) {
		if(dimensionType == CommonStruct.DimensionType.D1){
			return "";
		} else if(dimensionType == CommonStruct.DimensionType.D2){
			return "1";
		} else if(dimensionType == CommonStruct.DimensionType.D3){
			return "2";
		}
		return "";
	}

	/**
	 * Returns the last character when it parses as an integer. For example, "sw1" gives "1" and
	 * "sw" gives "". An empty name makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	public static String getAppendName(String paraName) {
		String lastChar = paraName.substring(paraName.length()-1);
		try{
			Integer.valueOf(lastChar);
		} catch(Exception e){
			return "";
		}
		return lastChar;
	}
	
	/**
	 * Converts a nucleus suffix into the acquisition suffix for each dimension that uses that
	 * channel. For example, nucleus "1" with dimFn [12, 2] gives fn 2. Both "12" and "2" contain
	 * "2", so the dimensions are D1 and D2, and the result is ["3", "1"].
	 */
	public static Vector<String> getSpecialAcquFromNuc(String nucAppendName,Vector<Integer> dimFn) {
		
		Integer channel = getFnFromNucAppendName(nucAppendName);
		Vector<DimensionType> dimensionTypes = getDimTypeFromNucAppendName(nucAppendName, dimFn);
		Vector<String> result = new Vector<>();
		for(DimensionType dimensionType : dimensionTypes){
			String acquAppendName = getSpecialAcquName(channel, dimensionType);
			result.add(acquAppendName);
		}
		return result;
	}
	
	/**
	 * Reverses getSpecialAcquName. For example, "3" means D1 with channel 2; with dimFn [12], the
	 * two-digit 12 makes getNucAppendName use channel 2, which gives "1".
	 */
	public static String getNucFromSpecialAcqu(String acquAppendName,Vector<Integer> dimFn) {
		
		DimensionType dimensionType = getDimTypeFromAcquAppendName(acquAppendName);
		Integer currChannel=1;
		if (dimensionType == CommonStruct.DimensionType.D1) {
			if (acquAppendName.equals("3")) {
				currChannel = 2;
			} else if (acquAppendName.equals("4")) {
				currChannel = 3;
			} else if (acquAppendName.equals("5")) {
				currChannel = 4;
			}
		}

		return getNucAppendName(currChannel, dimensionType,dimFn);
	}

	/**
	 * "", "1", "2" and "3" give 1 to 4; null and any unknown suffix also give 1.
	 */
	private static Integer getFnFromNucAppendName(String nucAppendName) {
		if(nucAppendName==null || nucAppendName.isEmpty()){
			return 1;
		}else{
			if(nucAppendName.equals("1")){
				return 2;
			} else if(nucAppendName.equals("2")){
				return 3;
			} else if(nucAppendName.equals("3")){
				return 4;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * With no dimFn, the result indexes DimensionType.values() by fn, so it depends on the enum's
	 * declaration order. Otherwise dimension i is added as values()[i+1] whenever the decimal text
	 * of dimFn[i] contains fn's digit. This is a substring test, so 12 matches both fn 1 and fn 2.
	 */
	private static Vector<DimensionType> getDimTypeFromNucAppendName(String nucAppendName,Vector<Integer> dimFn) {
		Integer fn = getFnFromNucAppendName(nucAppendName);
		Vector<DimensionType> result = new Vector<>();
		if(dimFn==null || dimFn.size()<=0){
			result.add(DimensionType.values()[fn]);
		} else{
			int dim = dimFn.size();
			for(int i = 0; i < dim; i++){
				Integer currDimFn = dimFn.get(i);
				if(currDimFn.toString().contains(fn.toString())){
					result.add(DimensionType.values()[i+1]);
				}
			}
			
		}
		return result;
	}
	
	/**
	 * "1" and "2" give D2 and D3. "3", "4" and "5" (the D1 channel suffixes), the empty string,
	 * null and anything unrecognised give D1.
	 */
	private static DimensionType getDimTypeFromAcquAppendName(String acquAppendName) {
		if(acquAppendName==null || acquAppendName.isEmpty()){
			return CommonStruct.DimensionType.D1;
		}else{
			if(acquAppendName.equals("1")){
				return CommonStruct.DimensionType.D2;
			} else if(acquAppendName.equals("2")){
				return CommonStruct.DimensionType.D3;
			} else if(acquAppendName.equals("3")){
				return CommonStruct.DimensionType.D1;
			} else if(acquAppendName.equals("4")){
				return CommonStruct.DimensionType.D1;
			} else if(acquAppendName.equals("5")){
				return CommonStruct.DimensionType.D1;
			} else {
				return CommonStruct.DimensionType.D1;
			}
		}
	}
	
	/**
	 * "1" gives D2 and "2" gives D3; null, empty and any other text give D1.
	 */
	public static DimensionType getDimTypeFromProcAppendName(String procAppendName) {
		if(procAppendName==null || procAppendName.isEmpty()){
			return CommonStruct.DimensionType.D1;
		}else{
			if(procAppendName.equals("1")){
				return CommonStruct.DimensionType.D2;
			} else if(procAppendName.equals("2")){
				return CommonStruct.DimensionType.D3;
			} else {
				return CommonStruct.DimensionType.D1;
			}
		}
	}
	
	/**
	 * Filled by readSwText on first use and reloaded only while it is empty. Once rows have been
	 * loaded, later changes to the file are not read.
	 */
	private static LinkedList<int[]> swhzList = new LinkedList<>();
	
	/**
	 * Returns the first row, in file order, whose first column is at least userSwHZ. For example,
	 * with rows starting 1000 and 5000, a request of 3000 returns the 5000 row and 6000 returns
	 * null. Null is also returned when the table cannot be loaded, and then the file is tried
	 * again on the next call.
	 */
	public static int[] getSwHzArray(int userSwHZ) {
		
		if (swhzList == null || swhzList.size() == 0) {			
			swhzList = readSwText();
			if (swhzList == null || swhzList.size() == 0) {
				return null;
			}
		}
		
		for(int i = 0; i < swhzList.size(); i++) {
			if(userSwHZ <= swhzList.get(i)[0]) {
				return swhzList.get(i);
			}
		}
		
		return null;
		
	}

	/**
	 * Reads Sw2.txt on the Q2 console and Sw.txt otherwise, from the config directory of the
	 * current console version. A missing file is logged to both the log and the UI, and an empty
	 * list comes back.
	 */
	private static LinkedList<int[]> readSwText() {
		LinkedList<int[]> swhzListTmp = new LinkedList<>();
		
		//Read Sw text file
		String swFileName = "Sw.txt";
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		if(NMRGlobal.getInstance().isQ2ConsoleVersion())
			swFileName = "Sw2.txt";
		String swFilePath = SystemPathManager.getConsoleConfigPath(consoleVersion) + "/" + swFileName;
		File swFile = new File(swFilePath);
		if(!swFile.exists()) {
			logger.error("Failed to find sw.txt");
			UILogs.error("Failed to find sw.txt");
			return swhzListTmp;
		}
		try(InputStream inputStream = new FileInputStream(swFilePath);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			
			String line;
			while ((line = reader.readLine()) != null) {
				
				// For example, "  1000  20 3 " splits into three tokens and becomes one row. A
				// blank line gives a single empty token and is skipped, as is any line without
				// exactly three fields.
				String[] datas = line.trim().split("\\s+");
				if(datas.length != 3)
					continue;
				int[] row = new int[3];
				for(int i = 0 ; i < 3; i++)
					row[i] = Integer.parseInt(datas[i]);
				swhzListTmp.add(row);

			}
			
		}catch (Exception e) {
			// A token that fails to parse throws, which ends reading at that line; the rows read
			// so far are still returned.
			NmrLog4j.log().error("Failed to load SW file",e);
		}
		
		return swhzListTmp;
	}

	/**
	 * Fn counts from the highest dimension: in an N-dimensional set, "FN" is D1 and lower F
	 * numbers give D2 and D3. For example, in DIM_3, F3 gives D1, F2 gives D2 and F1 gives D3. Any
	 * other pair is logged and gives null; Fn must be non-null.
	 */
	public static DimensionType getDimTypeFromFn(String Fn, Dimension dimension) {
		
		if (dimension == Dimension.DIM_1) {
			if (Fn.equals("F1")) {
				return DimensionType.D1;
			}
		} else if (dimension == Dimension.DIM_2) {
			if (Fn.equals("F2")) {
				return DimensionType.D1;
			} else if(Fn.equals("F1")){
				return DimensionType.D2;
			}
		} else if (dimension == Dimension.DIM_3) {
			if (Fn.equals("F3")) {
				return DimensionType.D1;
			} else if(Fn.equals("F2")){
				return DimensionType.D2;
			} else if(Fn.equals("F1")){
				return DimensionType.D3;
			}
		}
		
		NmrLog4j.log().error("Failed to get : " + Fn + " " + dimension.toString());
		return null;
	}
	
	
}
