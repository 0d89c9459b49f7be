/*
 * Reads and writes the XML and text files behind a 3D shimming tool, and prepares field-map data
 * for display. Shim parameters and phase codes come from smartshim3dparam.xml, and the channel
 * list comes from ShimChannel.xml. For the channel list, getShimChannels and writeToFile use the
 * same layout, so a saved list can be read back. Field-map values are parsed into a block-by-point
 * grid, scaled into the range -1 to 1, and the display axis range is written into the caller's
 * array. Each method on a shared file locks its interned file-name literal, so a reader and writer
 * of the same file never overlap.
 */
package com.solrotra.nmr.instrument.smartshim3d.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

@SuppressWarnings("rawtypes")
public class SmartShim3DParamUtil {

	private static Logger log = LoggerFactory
			.getLogger(SmartShim3DParamUtil.class);

	/**
	 * get nmr shim parameter
	 * 
	 * @param filepath
	 *            store the shim parameter file
	 * @param nuclear
	 *            nuclear type
	 * @param phaseCode
	 *            phasecode type
	 * @return the shim parameters
	 */
	public static Map<String, Parameter> getNmrShimParam(String filepath,
			String nuclear, String phaseCode) {
		
		// The literal is interned, so this lock is the same object that getPhasecodes locks, and
		// the two never parse the file at once.
		synchronized ("smartshim3dparam.xml") {
			InputStream in = null;
			try {
				// LinkedHashMap keeps the file's parameter order. When a name appears twice, the
				// later parameter replaces the value but keeps the first one's position.
				Map<String, Parameter> shimMap = new LinkedHashMap<String, Parameter>();
				// construct a factory instance
				SAXBuilder sb = new SAXBuilder();
				// do not resolve external entities
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				in = new FileInputStream(filepath);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();
				String childname = (nuclear);
				if (phaseCode.isEmpty())
					phaseCode = "4x4";
				// The layout read is root, then nuclear element, then phasecode<code> elements,
				// then parameter items. For example, nuclear "H1" with phaseCode "4x4" reads the
				// children of H1/phasecode4x4.
				Element phaseRoot = root.getChild(childname);
				// traverse the root node of the document
				List itemList = phaseRoot
						.getChildren(("phasecode" + phaseCode));
				for (Iterator it = itemList.iterator(); it.hasNext();) {
					Element itemparam = (Element) it.next();
					List list = itemparam.getChildren();
					for (Iterator paramIt = list.iterator(); paramIt.hasNext();) {
						Element item = (Element) paramIt.next();
						String name = "";
						String value = "";
						String type = "";
						// Every attribute other than name, value and type passes through to the
						// factory in document order. An item with none of those three gets empty
						// strings.
						LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
						List<Attribute> listAttributes = item.getAttributes();
						for (int i = 0; i < listAttributes.size(); i++) {
							if (listAttributes.get(i).getName().equals("name")) {
								name = item.getAttributeValue("name");
							} else if (listAttributes.get(i).getName()
									.equals("value")) {
								value = item.getAttributeValue("value");
							} else if (listAttributes.get(i).getName()
									.equals("type")) {
								type = item.getAttributeValue("type");
							} else {
								attributes.put(listAttributes.get(i).getName(),
										listAttributes.get(i).getValue());
							}
						}
						List<String> rules = new ArrayList<String>();
						List ruleList = item.getChildren("rule");
						for (Iterator ruleItor = ruleList.iterator(); ruleItor
								.hasNext();) {
							Element rule = (Element) ruleItor.next();
							rules.add(rule.getText());
						}
						// The trigger stays null when the item has no trigger child.
						String trigger = null;
						Element triggerElem = item.getChild("trigger");
						if (triggerElem != null) {
							trigger = triggerElem.getValue();
						}
						Parameter parameter = ParameterFactory.creatParameter(
								type, name, value, attributes, rules, trigger);
						shimMap.put(name, parameter);
					}
				}
				return shimMap;
			} catch (Exception e) {
				log.error("failed to read shim parameters");
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * get phase code list from the xml file
	 * 
	 * @param nuclear
	 *            nuclear type
	 * @return if found it return phasecode array , otherwise return null
	 */
	public static String[] getPhasecodes(String nuclear) {
		String[] phasecodes = null;
		String filename = "smartshim3dparam.xml";
		// The config file is resolved for the current console version. When it is absent, the
		// bundled default for the console type is copied into place before reading.
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		File confFile= ConfigFileManager.getConsoleConfigFilePath(consoleVersion, filename);
		// Without a config directory there is nothing to copy to or read, so the method returns
		// null.
		if (SystemPathManager.getConsoleConfigPath(consoleVersion) == null) {
			return phasecodes;
		}
		if (confFile == null) {
			// Q1 is the fallback, and only a Q2 console switches to the Q2 resource folder.
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion())
				consoleType = "Q2";
			ConfigFileManager.copyFileToSystemPath(Activator.class,"/resources/" + consoleType + "/config/" + filename,
					SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath(),false);
		}
		String filepath = SystemPathManager.getConsoleConfigPath(
				consoleVersion).getAbsolutePath()
				+ "/" + filename;
		InputStream in = null;
		try {
			synchronized ("smartshim3dparam.xml") {
				SAXBuilder sb = new SAXBuilder();
				// do not resolve external entities
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				in = new FileInputStream(filepath);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();
				String childname = (nuclear);
				Element phaseRoot = root.getChild(childname);
				// traverse the root node of the document
				List list = phaseRoot.getChildren();
				// The array is sized to every child of the nuclear element. Codes fill it from the
				// front in document order, so slots for children not named phasecode* stay null at
				// the end.
				phasecodes = new String[list.size()];
				int i = 0;
				for (Iterator it = list.iterator(); it.hasNext();) {
					Element itemparam = (Element) it.next();
					if (itemparam.getName().startsWith(
							"phasecode")) {
						// The code is the element name minus its "phasecode" prefix, so
						// "phasecode4x4" yields "4x4".
						String phasecode = itemparam.getName().substring(
								"phasecode".length());
						phasecodes[i] = phasecode;
						i++;
					}
				}
			}
		} catch (Exception e) {
			log.error("failed to get phase code");
			// On any error, including a nuclear element missing from the file, the result is null
			// and not a partial array.
			phasecodes = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return phasecodes;
	}

	/**
	 * parse the shim channels info
	 * 
	 * @param channsels
	 *            map to fill with channel name and its items joined by "_"
	 * @param filepath
	 *            shim channel file location
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static void getShimChannels(Map<String, String> channsels,
			String filepath) {
		// This lock is shared with saveChannels2File, so a read never sees a file that is half
		// written.
		synchronized ("ShimChannel.xml") {
			InputStream in = null;
			try {
				// construct a factory instance
				SAXBuilder sb = new SAXBuilder();
				// do not resolve external entities
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				in = new FileInputStream(filepath);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();
				List list = root.getChildren();

				// With an empty root the method returns and leaves the caller's map unchanged.
				if (list.size() < 1) {
					log.error("the xml file is not valiad");
					return;
				}
				for (Iterator itname = list.iterator(); itname.hasNext();) {
					Element nameroot = (Element) itname.next();
					// Each root child becomes one map entry, keyed by its element name. A later
					// element with the same name replaces the earlier entry.
					String channelname = nameroot.getName();
					List listChannel = nameroot.getChildren();
					Iterator it = listChannel.iterator();
					StringBuffer buffer = new StringBuffer();
					int j = 0;

					while (it.hasNext()) {
						Element item = (Element) it.next();
						String itemname = "";
						List<Attribute> listAttributes = item.getAttributes();
						for (int i = 0; i < listAttributes.size(); i++) {
							if (listAttributes.get(i).getName().equals("name")) {
								itemname = item.getAttributeValue("name");
							}
						}
						// The item names are joined with "_". For example, channels named 1, 2 and
						// 3 give "1_2_3". An item without a name attribute adds an empty segment,
						// such as "1_" for items "1" and unnamed.
						if (j == 0) {
							buffer.append(itemname);
						} else {
							buffer.append("_" + itemname);
						}
						j++;
					}
					channsels.put(channelname, buffer.toString());
				}

			} catch (Exception e) {
				// Entries added before the failure stay in the caller's map.
				log.error("failed to read shim channels");
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * get shim coils from shim parameters ,bundles:com.solrotra.nmr.sysparameter
	 * 
	 * @return coil list
	 */
	public static String[] getShimCoils() {
		String[] shimCoils;
		Parameter param = null;
		ParameterSet parameterSet = SysParameters.getInstance().getGroup(
				"shim");
		// A missing group or list yields a one-element array holding "" rather than null, so
		// callers can always index element 0.
		if (parameterSet == null) {
			shimCoils = new String[] { "" };
			return shimCoils;
		}
		List<Parameter> params = parameterSet.getParameters();
		if (params == null) {
			shimCoils = new String[] { "" };
			return shimCoils;
		}
		// "z0" is dropped from a copy: the group's own list is copy-on-write and its iterator
		// cannot remove.
		params = new java.util.ArrayList<>(params);
		// Every parameter named "z0" is removed, not only the first one. For example, z0, z1, x
		// gives coils z1 and x.
		for (Iterator<Parameter> paramIt = params.iterator(); paramIt.hasNext();) {
			if (paramIt.next().getName().equals("z0"))
				paramIt.remove();
		}
		shimCoils = new String[params.size()];
		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);
			shimCoils[i] = param.getName();
		}
		return shimCoils;
	}

	/**
	 * get the value on the first line of gmap3D.xml
	 * 
	 * @param filepath
	 *            directory containing gmap3D.xml
	 * @return the value
	 */
	public static double getValueFromFile(String filepath) {
		BufferedReader reader = null;
		// -1 is returned when the file is missing, is empty, or its first line is not a number.
		double result = -1;
		try {
			File file = new File(filepath, "gmap3D.xml");
			if (!file.exists()) {
				log.error("file path " + file.getAbsolutePath()
						+ " is not existed");
				return -1;
			}
			reader = new BufferedReader(new FileReader(file));
			String line = "";
			List<String> strings = new LinkedList<String>();
			// Every line is read and trimmed, but only the first one is parsed. For example, a
			// first line of "  12.5 " returns 12.5.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				String value = line.trim();
				strings.add(value);
			}

			if (!strings.isEmpty()) {
				result = Double.parseDouble(strings.get(0));
			}

		} catch (Exception e) {
			log.error("failed to get value");
			result = -1;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	/**
	 * get the x phasecode and the y phasecode
	 * 
	 * @param phasecode
	 * @return the x phasecode and the y phasecode
	 */
	public static String[] getXAndY(String phasecode) {
		try {
			// Empty input gives null. Otherwise the code splits on "x", so "4x4" gives {"4","4"}
			// and "8x16" gives {"8","16"}.
			if (phasecode.isEmpty())
				return null;

			return phasecode.split("x");
		} catch (PatternSyntaxException e) {
			return null;
		}
	}

	/**
	 * convert double to string
	 * @param arrs input string array
	 * @return the string array converted
	 */
	public static String[] getDouble2String(String[] arrs) {
		// The input array is rewritten in place and returned. For example, "3" becomes "3.0". A
		// non-numeric entry throws NumberFormatException to the caller, leaving earlier entries
		// already converted.
		if (arrs.length > 0) {
			for (int i = 0; i < arrs.length; i++) {
				arrs[i] = String.valueOf(Double.parseDouble(arrs[i]));
			}
			return arrs;
		}
		return arrs;
	}

	
	/**
	 * convert int to string
	 * @param arrs input string array
	 * @return the string array converted
	 */
	public static String[] getInt2String(String[] arrs) {
		// Works in place like getDouble2String, but parses as int, so "007" becomes "7". Decimals
		// such as "1.5" throw NumberFormatException.
		if (arrs.length > 0) {
			for (int i = 0; i < arrs.length; i++) {
				arrs[i] = String.valueOf(Integer.parseInt(arrs[i]));
			}
			return arrs;
		}
		return arrs;
	}

	/**
	 * save shim channel list into the file
	 */
	public static boolean saveChannels2File() {
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		// The method returns false when there is no config directory for the current console
		// version, or when creating or opening the file fails.
		if (SystemPathManager.getConsoleConfigPath(consoleVersion) != null) {
			String filePath = SystemPathManager.getConsoleConfigPath(
					consoleVersion).getAbsolutePath()
					+ "/ShimChannel.xml";
			File file = new File(filePath);
			try {
				// The file is created outside the lock. Only the check of the channel list and the
				// write happen under it.
				if (!file.exists())
					file.createNewFile();
				synchronized ("ShimChannel.xml") {
					// With no channels, the call returns false before the file is opened, so its
					// contents are kept.
					if (SmartShim3DParamManager.getInstance().getChannels().isEmpty())
						return false;
					return writeToFile(new FileOutputStream(file));
				}
			} catch (IOException e) {
				log.error("failed to save channels to file");
				return false;
			}
		}
		return false;

	}
	
	/**
	 * Builds the XML that getShimChannels reads: a "parameters" root, one element per channel key,
	 * and one "channel" child per "_"-separated item. The stream is closed whether the output
	 * succeeds or fails, and false means the write threw.
	 */
	private static boolean writeToFile(OutputStream out) {

		Element root = new Element("parameters");
		Document doc = new Document(root);
		Map<String, String> channels = SmartShim3DParamManager.getInstance()
				.getChannels();
			for (String name : channels.keySet()) {
				Element item = new Element(name);
				root.addContent(item);
				// "1_2_3" gives three channel children. An empty value splits into one empty
				// string, so it gives a single channel with name "".
				String[] values = channels.get(name).split("_");
				if (values.length > 0) {
					for (String value : values) {
						Element chanitem = new Element(
								"channel");
						item.addContent(chanitem);
						chanitem.setAttribute("name", value);
					}
				}
			}

			// Pretty format with UTF-8 encoding sets the XML declaration that goes with the bytes
			// written.
			XMLOutputter XMLOut = new XMLOutputter();
			try {
				Format f = Format.getPrettyFormat();
				f.setEncoding("UTF-8");
				XMLOut.setFormat(f);
				XMLOut.output(doc, out);
				out.close();
			} catch (Exception e) {
				return false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
			}
			return true;
	}

	/**
	 * read the name/value items of a group from a field 3D data file
	 * @param filepath the file path
	 * @param groupName group name
	 * @return the map of field 3d data, or null on error
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> readField3DDataFromFile(String filepath,
			String groupName) {
		// Items are taken from the direct children of the named group, with each name attribute
		// mapped to its value attribute in file order. A duplicate name keeps its first position
		// but takes the later value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		InputStream in = null;
		try {
			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			in = new FileInputStream(filepath);
			Document doc = sb.build(in);
			Element root = doc.getRootElement();
			// A group missing from the root makes paramGroup null. The NPE that follows is caught,
			// and the method returns null.
			Element paramGroup = root.getChild(groupName);
			List items = paramGroup.getChildren();
			for (Iterator it = items.iterator(); it.hasNext();) {
				Element itemparam = (Element) it.next();
				params.put(itemparam.getAttributeValue("name"),
						itemparam.getAttributeValue("value"));
			}
			return params;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * 
	 * @param values
	 *            field data
	 * @param blockNum
	 *            block number
	 * @param pointNum
	 *            field point number
	 * @param axis
	 *            display axis array
	 * @return field two-dimensional data
	 */
	public static double[][] getFieldMapData(String values, int blockNum,
			int pointNum, Double[] axis) {
		// Values are comma-separated and stored row by row. Block i, point j comes from index
		// i*pointNum+j, so with 2 blocks of 3 points, datas[4] fills result[1][1].
		if (values.isEmpty())
			return null;
		String datas[] = values.trim().split(",");
		// A count mismatch returns null before any parsing. For example, 2 blocks of 3 points need
		// exactly 6 values.
		if (datas.length != (blockNum * pointNum))
			return null;
		double[][] result = new double[blockNum][pointNum];
		for (int i = 0; i < blockNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				result[i][j] = Double.parseDouble(datas[i * pointNum + j]);
			}
		}
		// The grid is scaled in place, and axis[0] and axis[1] are filled, so axis must hold at
		// least two entries.
		calShowMapData(result, axis);
		return result;
	}

	/**
	 * normalise the field map data
	 * 
	 * @param fieldMapData
	 *            the data from file
	 * @param axis
	 *            display axis
	 * @return normalised data
	 */
	public static double[][] calShowMapData(double[][] fieldMapData,
			Double[] axis) {
		// Works in place on the given array and returns that same array. Rows may differ in
		// length.
		if (fieldMapData != null) {
			// calculate maximum
			double dMaxAbsValue = 0.0;
			double[] maxValueArray = new double[fieldMapData.length];
			for (int i = 0; i < fieldMapData.length; i++) {
				int fidpoint = fieldMapData[i].length;
				double[] data = fieldMapData[i];
				for (int j = 0; j < fidpoint; j++) {
					// The overall maximum is only checked when a row's maximum rises. The overall
					// maximum always raises its own row's maximum, so it is still found.
					if (Math.abs(data[j]) > maxValueArray[i]) {
						maxValueArray[i] = Math.abs(data[j]);
						if (Math.abs(data[j]) > dMaxAbsValue) {
							dMaxAbsValue = Math.abs(data[j]);
						}
					}
				}
			}
			// normalisation
			double min = -1;
			double max = -1;
			for (int m = 0; m < fieldMapData.length; m++) {
				int fidpoint = fieldMapData[m].length;
				for (int n = 0; n < fidpoint; n++) {
					// Dividing by the largest absolute value puts every value in -1 to 1. For
					// example, {2,-4,1} becomes {0.5,-1,0.25}.
					fieldMapData[m][n] = fieldMapData[m][n] / dMaxAbsValue;
					// Min and max start from the first scaled cell, so the -1 starting values
					// never reach the result.
					if (m == 0 && n == 0) {
						min = fieldMapData[m][n];
						max = fieldMapData[m][n];
					}
					if (fieldMapData[m][n] < min) {
						min = fieldMapData[m][n];
					}
					if (fieldMapData[m][n] > max) {
						max = fieldMapData[m][n];
					}
				}
			}
			// The display range is widened by 10% of the data range at each end. For min -1 and
			// max 0.5, the delta is 0.15, so the axis is -1.15 to 0.65.
			double deltaValue = Math.abs(max - min) * 0.1;
			axis[0] = min - deltaValue;
			axis[1] = max + deltaValue;

			return fieldMapData;
		}
		log.error(" field map data is null");
		return null;
	}

	/**
	 * calculate x axis data
	 * 
	 * @param pointNum
	 *            field point number
	 * @return x axis
	 */
	public static double[] getDatax(int pointNum) {
		double[] result = new double[pointNum];
		for (int i = 0; i < result.length; i++) {
			// The x values start at 6 and rise by one. For example, pointNum 3 gives {6,7,8}, and
			// pointNum 0 gives an empty array.
			result[i] = i+6;
		}
		return result;
	}

	/**
	 * set current path as default
	 * 
	 * @param filepath
	 *            path to be set as default
	 * @return whether the path is set successfully
	 */
	public static boolean asDefault(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			log.error("filepath is not existed.");
			return false;
		}
		// The target is the parent of the absolute path, taken up to the last backslash, with
		// "/default" appended. For example, "C:\data\run1" becomes "C:\data/default". A path with
		// no backslash is refused.
		filepath = file.getAbsolutePath();
		if (!filepath.contains("\\")) {
			log.error("filepath is invalid");
			return false;
		}
		String path = filepath
				.substring(0, filepath.lastIndexOf("\\"));
		path = path + "/default";
		try {
			File file2 = new File(path);
			if (!file2.exists())
				file2.mkdirs();
			// Existing files in the default folder are overwritten.
			copyPath(file, file2,true);
			return true;
		} catch (Exception e) {
			log.error("failed to set path as default");
			return false;
		}
	}

	/**
	 * Copies files recursively. Every file from any depth lands directly in outPath, so two files
	 * with the same name in different subfolders go to the same target. An empty directory stops
	 * only its own branch.
	 */
	private static void copyPath(File inPath, File outPath,boolean overWrite){  
        if(inPath == null || outPath==null ||!inPath.exists()){  
            log.error("inPath == null or outPath==null or inPath is not existed ");  
            return ;  
        }  
          
        if(!inPath.isFile()){  
              
            File[] inChildFiles  = inPath.listFiles();  
             if(inChildFiles.length == 0){  
                 log.error("inChildFiles length == 0");  
                 return;  
              }  
             for(File inChildFile : inChildFiles){  
                  copyPath(inChildFile, outPath,overWrite);  
              }  
        }else{  
            // The target directory is created when needed, so any copied file can be placed, even
            // one found deep in the tree.
            if(!outPath.exists() || !outPath.isDirectory()){  
                outPath.mkdirs();  
              }  
            File outFile= new File(outPath, inPath.getName());  
            FileOperator.copyFile(inPath, outFile,overWrite); 
        }  
  }  
	
	/**
	 * get current shim channels from the map data
	 * @param mapFilePath display channel location
	 * @return the current shim channel string 1_2_3
	 */
	public static String getShimChannelFromMap(String mapFilePath){
		// The method reads the "map" group of gmap3D.xml in the given directory and joins its item
		// names in file order. An empty path, a missing file, a read failure or an empty group
		// gives "".
		if(mapFilePath.isEmpty())
			return "";
		File mapPath = new File(mapFilePath, "gmap3D.xml");
		if(!mapPath.exists())
			return "";
		Map<String, String>  fieldMaps=readField3DDataFromFile(mapPath.getAbsolutePath(),"map");
		if(fieldMaps!=null&&!fieldMaps.isEmpty()){
			
			StringBuffer bf = new StringBuffer();
			int i =1;
			for(String channel:fieldMaps.keySet()){
				// The counter tells the last key apart, so only the last one has no trailing "_".
				// For example, keys z1, z2 and x give "z1_z2_x".
				if(i==fieldMaps.size()){
					bf.append(channel);
				}
				else{
					bf.append(channel+"_");
				}
				i++;
			}
			return bf.toString();
		}
		return "";
	}
	
	
	/**
	 * transform channelmap to string(1_2_3)
	 * @param fieldMaps channel map
	 * @return the string
	 */
	public static String getShimChannelFromMap(Map<String, String>  fieldMaps){
		// Same join as the file-based overload, applied to a map the caller already holds. A null
		// or empty map gives "", and a single key gives that key alone.
		if(fieldMaps!=null&&!fieldMaps.isEmpty()){
			StringBuffer bf = new StringBuffer();
			int i =1;
			for(String channel:fieldMaps.keySet()){
				if(i==fieldMaps.size()){
					bf.append(channel);
				}
				else{
					bf.append(channel+"_");
				}
				i++;
			}
			return bf.toString();
		}
		return "";
	}
}
