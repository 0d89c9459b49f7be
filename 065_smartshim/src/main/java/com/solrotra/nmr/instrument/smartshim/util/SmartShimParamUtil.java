/*
 * Reads the SmartShim parameter XML into per-nucleus maps of Parameter objects, writes a default
 * copy of that XML, lists the system shim coils except z0, reads the raw lines of gmap1D.txt, and
 * splits and normalizes comma-separated attribute values. getNmrShimParam also pushes the useH1
 * and useF19 solvent lists into the SmartShimParamManager singleton, so calling it changes shared
 * state beyond what it returns. The file written by setDefaultParams is laid out so that
 * getNmrShimParam can read it back. getItems, checkAttribute and the change*Type helpers turn an
 * attribute such as "items" into checked string arrays.
 */
package com.solrotra.nmr.instrument.smartshim.util;

import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * This class is a tool of managing SmartShim 
 * parameters including input, output and checking
 * as well as loading shim coils from system parameters.
 *
 */
public class SmartShimParamUtil {
	/**
	 * Shared logger. Failures in this class are logged and reported through null or false returns
	 * rather than thrown.
	 */
	private static Logger log = LoggerFactory.getLogger(SmartShimParamUtil.class);
			
	/**
	 * Get SmartShim parameters.
	 * 
	 * @param filepath file path of SmartShim parameter file
	 * @return Shim parameters
	 */
	public static Map<String, Map<String, Parameter>> getNmrShimParam(String filepath) {
		
		// Declared outside the try block so that the finally block can close it even when parsing
		// fails.
		InputStream in = null;

		try {
			// Keys are section element names such as "H" or "D". Values map each parameter name to
			// its Parameter.
			Map<String, Map<String, Parameter>> nmrShimMap = new HashMap<>();
			SAXBuilder sb = new SAXBuilder();
			// These two features stop the parser from resolving external general and parameter
			// entities that the file declares.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			in = new FileInputStream(filepath);
			Document doc = sb.build(in);
			Element root = doc.getRootElement();
			// Each child of the root is one section, such as <D>, <H> or <solvent>. Each child of
			// a section is one parameter element.
			List<?> itemList = root.getChildren();
			Iterator<?> it = itemList.iterator();
			while (it.hasNext()) {
				Element itemparam = (Element) it.next();
				Map<String, Parameter> nucParams = new HashMap<String, Parameter>();
				List<?> list = itemparam.getChildren();
				Iterator<?> paramIt = list.iterator();
				while (paramIt.hasNext()) {
					Element item = (Element) paramIt.next();
					String name = "";
					String value = "";
					String type = "";
					// Collects every attribute except name, value and type, in document order, for
					// example min, max, digits, allowarray or items.
					LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
					List<Attribute> listAttributes = item.getAttributes();
					for (int i = 0; i < listAttributes.size(); i++) {
						// If the name, value or type attribute is absent, the variable keeps its
						// initial value "" instead of becoming null.
						if (listAttributes.get(i).getName().equals("name")) {
							name = item.getAttributeValue("name");
						} else if (listAttributes.get(i).getName().equals("value")) {
							value = item.getAttributeValue("value");
						} else if (listAttributes.get(i).getName().equals("type")) {
							type = item.getAttributeValue("type");
						} else {
							attributes.put(listAttributes.get(i).getName(),listAttributes.get(i).getValue());
						}
					}
					List<String> rules = new ArrayList<String>();
					// Collects the text of each <rule> child in document order. An element with no
					// rules gets an empty list.
					List<?> ruleList = item.getChildren("rule");
					Iterator<?> ruleItor = ruleList.iterator();
					while (ruleItor.hasNext()) {
						Element rule = (Element) ruleItor.next();
						rules.add(rule.getText());
					}
					
					String trigger = null;
					// Only the first <trigger> child is read. Without one, the trigger stays null.
					Element triggerElem = item.getChild("trigger");
					if (triggerElem != null) {
						trigger = triggerElem.getValue();
					}
					
					// useH1 and useF19 are never stored as Parameters. Their comma lists go to the
					// manager singleton from whichever section holds them. An empty value leaves
					// the manager's list as it was.
					if (name.equals("useH1")) {
						if (!value.isEmpty()) {
							SmartShimParamManager.getInstance().setNucleusH(changeArr2List(value.split(",")));
						}
					} else if (name.equals("useF19")) {
						if (!value.isEmpty()) {
							SmartShimParamManager.getInstance().setNucleusF19(changeArr2List(value.split(",")));
						}
					} else {
						// If two elements in one section share a name, put keeps the later one.
						Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, rules, trigger);
						nucParams.put(name, parameter);
					}
				}
				// Other sections, such as "solvent" from setDefaultParams, are still walked, so
				// their useH1 value reaches the manager, but they are left out of the returned
				// map.
				if(itemparam.getName().equals("H")||itemparam.getName().equals("D")||itemparam.getName().equals("F19")){
					nmrShimMap.put(itemparam.getName(),nucParams);
				}
			}
			
			return nmrShimMap;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to read shim parameters.");
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure on close is only printed and does not change the value already
					// returned.
					in.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Get collection of shim coils in SmartShim, excluding z0
	 * 
	 * @return the names of shim coils
	 */
	public static String[] getShimCoils(){
		// Returns null when the system parameters have no "shim" group.
		ParameterSet shimSet = SysParameters.getInstance().getGroup("shim");
		if (shimSet == null) {
			return null;
		}
		// a copy: the group's own list is copy-on-write and its iterator cannot remove
		List<Parameter> params = new java.util.ArrayList<>(shimSet.getParameters());
		// Every parameter named z0 is removed, not only the first.
		Iterator<Parameter> paramIt = params.iterator();
		while (paramIt.hasNext()) {
			Parameter ps = paramIt.next();
			if (ps.getName().equals("z0")) {
				paramIt.remove();
			}
		}
		// Sized after the removal, and keeps the group's order. For example, a group z0, z1, z2, x
		// gives {"z1","z2","x"}.
		String[] shimCoils = new String[params.size()];
        Parameter param = null;
		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);
			shimCoils[i] = param.getName();
		}
		return shimCoils;
	}
	
	/**
	 * Get lines of field map from gmap1D.txt file
	 * 
	 * @param filepath  directory of shim map file
	 * @return lines of field map
	 */
	public static List<String> getValueFromFile(String filepath) {
		BufferedReader reader = null;
		try {
			// filepath names a directory. The file name inside it is always gmap1D.txt.
			File file = new File(filepath, "gmap1D.txt");
			if (!file.exists()) {
				log.error("file path " + file.getAbsolutePath() + " is not existed");
				return null;
			}
			reader = new BufferedReader(new FileReader(file));
			String line = "";
			List<String> strings = new LinkedList<>();
			// Every line is kept, including header lines and blank lines (stored as "").
			// SmartShimMapUtil.getShimMapData, by contrast, drops the first seven lines.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				String value = line.trim();
				strings.add(value);
			}
			// Null is returned only for a missing file or a read failure. An empty file gives an
			// empty list.
			return strings;
		} catch (Exception e) {
			log.error("failed to get value");
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Write default SmartShim parameters to XML file.
	 * 
	 * @param filepath the absolute path of xml file
	 * @return true - success to set, false - failed to set
	 */
	public static boolean setDefaultParams(String filepath) {
		// The root holds three sections, in the order D, H, solvent.
		Element root = new Element("parameters"); 
		Document doc = new Document(root); 
		// This order sets the order of the param elements inside each nucleus section.
		String[] paramName = { "channelnum", "gain", "ns", "p1", "delta", "gzwin", "iteration", "plvl1" };
		// i picks the section: 0 is D, 1 is H, 2 is solvent.
		for (int i = 0; i < 3; i++) {
			Element nucItem = null;
			if (i == 0) {
				nucItem = new Element("D");
			} else if (i == 1) {
				nucItem = new Element("H");
			} else {
				nucItem = new Element("solvent");
			}
			// D and H each get all eight parameters. The solvent section gets only useH1.
			if (i != 2) {
				for (int j = 0; j < paramName.length; j++) {
					Element paramEle = new Element("param");
					if (paramName[j].equals("channelnum")) {
						paramEle.setAttribute("name", "channelnum");
						// The type attribute holds the string form of the ParaValueType constant.
						// getNmrShimParam later hands this string to ParameterFactory.
						paramEle.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
						paramEle.setAttribute("value", "6");
						paramEle.setAttribute("min", "1");
						paramEle.setAttribute("max", "7");
					} else if (paramName[j].equals("gain")) {
						paramEle.setAttribute("name", "gain");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.REAL));
						paramEle.setAttribute("digits", "2");
						paramEle.setAttribute("min", "0");
						paramEle.setAttribute("max", "80");
						paramEle.setAttribute("allowarray", "true");
						paramEle.setAttribute("value", "50");
					} else if (paramName[j].equals("ns")) {
						paramEle.setAttribute("name", "ns");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
						paramEle.setAttribute("min", "0");
						paramEle.setAttribute("max", "2147483647");
						paramEle.setAttribute("allowarray", "false");
						// ns, p1, delta and plvl1 differ by nucleus: D gets 4, 80, 0.12 and 84,
						// while H gets 1, 4, 0.01 and 116. The other four parameters are the same
						// for both.
						if (i == 0) {
							paramEle.setAttribute("value", "4");
						} else {
							paramEle.setAttribute("value", "1");
						}
					} else if (paramName[j].equals("p1")) {
						paramEle.setAttribute("name", "p1");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.REAL));
						paramEle.setAttribute("description","90 degree high power pulse duration of f1 channel");
						paramEle.setAttribute("allowarray", "true");
						paramEle.setAttribute("digits", "3");
						paramEle.setAttribute("unit", "u");
						paramEle.setAttribute("min", "0");
						paramEle.setAttribute("max", "10000");
						if (i == 0) {
							paramEle.setAttribute("value", "80");
						} else {
							paramEle.setAttribute("value", "4");
						}
					} else if (paramName[j].equals("delta")) {
						paramEle.setAttribute("name", "delta");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.REAL));
						paramEle.setAttribute("description", "delay");
						paramEle.setAttribute("allowarray", "true");
						paramEle.setAttribute("common", "d3");
						paramEle.setAttribute("force", "false");
						paramEle.setAttribute("digits", "9");
						paramEle.setAttribute("min", "0");
						paramEle.setAttribute("max", "10000");
						// The items list can be read back as an array with getItems(params,
						// "delta", "items").
						paramEle.setAttribute("items","0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001");
						if (i == 0) {
							paramEle.setAttribute("value", "0.12");
						} else {
							paramEle.setAttribute("value", "0.01");
						}
					} else if (paramName[j].equals("gzwin")) {
						paramEle.setAttribute("name", "gzwin");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.REAL));
						paramEle.setAttribute("digits", "2");
						paramEle.setAttribute("allowarray", "false");
						paramEle.setAttribute("min", "10");
						paramEle.setAttribute("max", "80");
						paramEle.setAttribute("value", "50");
						paramEle.setAttribute("items","80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0");
					} else if (paramName[j].equals("iteration")) {
						paramEle.setAttribute("name", "iteration");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
						paramEle.setAttribute("min", "1");
						paramEle.setAttribute("max", "10");
						paramEle.setAttribute("allowarray", "false");
						paramEle.setAttribute("value", "5");
						paramEle.setAttribute("items","10,9,8,7,6,5,4,3,2,1");
					} else if (paramName[j].equals("plvl1")) {
						paramEle.setAttribute("name", "plvl1");
						paramEle.setAttribute("type", String.valueOf(ParaValueType.REAL));
						paramEle.setAttribute("min", "1");
						paramEle.setAttribute("max", "126");
						paramEle.setAttribute("allowarray", "false");
						if (i == 0) {
							paramEle.setAttribute("value", "84");
						} else {
							paramEle.setAttribute("value", "116");
						}
					}

					nucItem.addContent(paramEle);
				}
			} else {
				Element paramEle = new Element("param");
				paramEle.setAttribute("name", "useH1");
				paramEle.setAttribute("type", String.valueOf(ParaValueType.STRING));
				// getNmrShimParam splits this list on commas and passes it to the manager as the H
				// nucleus solvent list.
				paramEle.setAttribute("value", "H2O,H2O+D2O,CHCl3,CH2Cl2,H2O+H2PO3,H2O+CH3CN,H2O+CH3CH2OH");
				nucItem.addContent(paramEle);
			}
			root.addContent(nucItem);
		}

		XMLOutputter xmlOut = new XMLOutputter();
		try {
			// Pretty-printed output with UTF-8 encoding declared.
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			xmlOut.setFormat(f);
			// try-with-resources closes the stream even if output fails. Any existing file at
			// filepath is overwritten.
			try (FileOutputStream out = new FileOutputStream(filepath)) {
				xmlOut.output(doc, out);
			}
			return true;
		} catch (Exception e) {
			log.error("failed to set smart shim parameters as default.");
			return false;
		}

	}	
	
	/**
	 * convert String[] array to List object.
	 * 
	 * @param arrs String[] array
	 * @return a list object 
	 */
	public static List<String> changeArr2List(String[] arrs){
		// A null array gives null, not an empty list.
		List<String> lists = null;
		
		if(arrs != null){
			// Arrays.asList returns a fixed-size view backed by arrs, so calling add or remove on
			// the result throws UnsupportedOperationException.
			lists = Arrays.asList(arrs);
		}
		
		return lists;
	}
	
	/**
	 * Get an array described some parameters.
	 * 
	 * @param params the parameters of SmartShim
	 * @param paramName name of parameter
	 * @param attribute the attributes of parameter
	 * @return a string array include describe values
	 */
	public static String[] getItems(Map<String,Parameter> params,String paramName, String attribute){
		String[] arrs = null;
		// Returns null if the map is null or the parameter is missing.
		if(params != null && params.containsKey(paramName)){
			if(checkAttribute(params.get(paramName),attribute)){
				// Spaces are removed before splitting, so "0.1, 0.2 ,0.3" becomes
				// {"0.1","0.2","0.3"}.
				arrs = params.get(paramName).getAttribute(attribute).replace(" ", "").split(",");
				
				// An attribute made only of commas splits to length zero and yields null. An empty
				// attribute yields {""}.
				if(arrs.length > 0){
					return arrs;
				}
			}
		}
		return null;
	}
	
	/**
	 * check attr is contained in params.
	 * @param params Parameter type object
	 * @param attrName attribute of parameter
	 * @return true - yes, false - no 
	 */
	public static boolean checkAttribute(Parameter params, String attrName){
		// Returns true whenever the key is present, whatever its value.
		if(params != null){
			Map<String, String> maps = params.getAttributes();
			if(maps != null){
				if(maps.containsKey(attrName)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * change string to real 
	 * @param arrs original data 
	 * @return transformed data
	 */
	public static String[] changeRealType(String[] arrs){
		
		// Rewrites the array in place and returns the same array. For example, {"5","0.10"}
		// becomes {"5.0","0.1"}.
		try {
			// An empty array returns null. A null array throws inside the try block and also ends
			// in null.
			if(arrs.length > 0){
				for(int i = 0; i < arrs.length; i++){
					// The first unparsable entry ends the loop with null, but entries before it
					// have already been rewritten in the caller's array.
					arrs[i] = String.valueOf(Double.parseDouble(arrs[i]));
				}
			}else {
				return null;
			}
		} catch (Exception e) {
			log.error("change type failed ");
			return null;
		}
		return arrs;
	}
	
	/**
	 * change string to int
	 * @param arrs original data 
	 * @return transformed data
	 */
	public static String[] changeIntegerType(String[] arrs){
		
		try {
			if(arrs.length > 0){
				for(int i = 0; i < arrs.length; i++){
					// Integer.parseInt rejects decimals such as "2.0" and values outside int
					// range, which makes the method return null. A value such as "007" becomes
					// "7".
					arrs[i] = String.valueOf(Integer.parseInt(arrs[i]));
				}
			}else {
				return null;
			}
		} catch (Exception e) {
			log.error("change type failed ");
			return null;
		}
		return arrs;
	}
}
