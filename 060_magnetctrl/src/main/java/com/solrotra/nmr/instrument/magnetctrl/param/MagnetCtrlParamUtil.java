/*
 * Static helpers for magnet control, built on two shared stores: the "shim" and "lock" groups of
 * the SysParameters singleton, and MagnetCtrlParamManger's two stored shim slots and its lock
 * value map. savedCurrentShimValue copies the live shim and lock values into a slot, and
 * applySelectedShimValue later pushes a slot back into the live groups and calls controlShim.
 * saveToFile, saveShimValuesToFile and loadFile move the same values through INI sections whose
 * shim section name depends on the coil's resolution. The remaining methods build shim file names,
 * list the shim coils, write a default shim parameter XML and convert between space-separated
 * strings and arrays or lists.
 */
package com.solrotra.nmr.instrument.magnetctrl.param;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * 系统工具类
 */
public class MagnetCtrlParamUtil {

	/** 
     * LOGGER记录日志  
     */
	private static Logger log = LoggerFactory.getLogger(MagnetCtrlParamUtil.class);
	/**
	 * Joins dir, '/', "ShimNoraml_", the count and format as given, so format must carry its own
	 * dot: "/cfg", 28, ".xml" gives "/cfg/ShimNoraml_28.xml".
	 */
	public static String getFilePath(String dir,int shimCoilsNum,String format) {
		StringBuffer path = new StringBuffer();
		path.append(dir);
		path.append('/');
		path.append("ShimNoraml_");
		path.append(shimCoilsNum);
		path.append(format);
		return path.toString();
	}

	/**
	 * Produces the same string as getShimMatrixFileName, e.g. 28 and ".txt" give
	 * "ShimMatrix_28.txt".
	 */
	public static String getFileName(int shimCoilsNum,String format) {
		StringBuffer name = new StringBuffer();
		name.append("ShimMatrix_");
		name.append(shimCoilsNum);
		name.append(format);
		return name.toString();
	}
	
	public static String getShimMatrixFileName(int shimCoilsNum,String format) {
		StringBuffer name = new StringBuffer();
		name.append("ShimMatrix_");
		name.append(shimCoilsNum);
		name.append(format);
		return name.toString();
	}
	
	
	/**
	 * Class.getResourceAsStream resolves a path without a leading '/' relative to this class's
	 * package and returns null when the resource is absent; the caller must close the stream.
	 */
	public static InputStream getParamInputStream(String paramPath) {
		return MagnetCtrlParamUtil.class.getResourceAsStream(paramPath);
	}
	
	/**
	 * z0 is removed from the list returned by the shim group, and the remaining names are copied
	 * in list order, so the array holds one entry per non-z0 shim parameter.
	 */
	public static String[] getShimCoils() {
		List<Parameter> params = SysParameters.getInstance().getGroup("shim").getParameters();
		params.removeIf(ps -> ps.getName().equals("z0"));
		String[] shimCoils = new String[params.size()];
		Parameter param = null;
		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);
				shimCoils[i] = param.getName();	
		}
		return shimCoils;
	}
	
	public static Map<String, List<Parameter>> getShimCoil() {
		List<Parameter> params = SysParameters.getInstance().getGroup("shim").getParameters();
		params.removeIf(ps -> ps.getName().equals("z0"));
		// Each parameter is keyed by its "group" attribute, as written by setDefaultParams;
		// Collectors.groupingBy throws NullPointerException for a parameter without that attribute
		// and gives no key order.
		return params.stream().collect(Collectors.groupingBy(p -> p.getAttributes().get("group")));
	}
	
	/**
	 * 设置锁场水平
	 */
	public static void setLockLevel(double lockLevel) {
		// Does nothing when the non-global set has no "locklevel" parameter.
		Parameter param = MagnetCtrlParamManger.getInstance().getNonGlobalParamsSet().getParameter("locklevel");
		if (param != null) {
			param.setValue(lockLevel);
		}
	}
	
	/**
	 * 获取锁场水平
	 * @param totalReData 锁场水平总和
	 * @param reDataSize 有效锁场水平个数
	 * @return 锁场水平实际值值
	 */
	public static double getLockLevel(double totalReData,int reDataSize) {	
		// Turns the average into a percentage of the 32767 full scale: total 65534 over 4 samples
		// is 16383.5, times 100 over 32767 is 50.0. With reDataSize 0 the double result is
		// infinite or NaN, and new BigDecimal then throws NumberFormatException.
		BigDecimal decimal = new BigDecimal(totalReData/reDataSize*100/32767);	
		// Rounds half up to one decimal place before converting back to double.
		return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 *  解析字符串,支持解析以空格为分隔符的字符串
	 *
	 */
	public static String[] persist2ModelStr(String value){
		// Null or empty input gives null, not an empty array.
		if((value==null)||(value.length()==0))
			return null;
		// Runs of spaces count as one separator, and tabs are not separators; a leading space
		// leaves an empty first element, so " a b" gives "", "a", "b".
		return value.split("[ ]+");
	}

	/**
	 *  转化成字符串 value1 value2 value3
	 */
	public static String  model2PersistStr(String[] strArray){
		// Null or empty input gives null; {"a","b","c"} gives "a b c", the inverse of
		// persist2ModelStr.
		if((strArray==null)||(strArray.length==0))
			return null;
		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < strArray.length; i++) {
			outputStringBuffer.append(strArray[i]);
			if (i != strArray.length - 1) { // 如果不是最后一个元素，后面应该跟一个空格分开
				outputStringBuffer.append(" ");
			}
		}
		return outputStringBuffer.toString();
	}
	
	
	/**
	 * Slot "shimValue1" pairs with lock map "lockparams1" and "shimValue2" with "lockparams2"; any
	 * other name returns before anything changes.
	 */
	public static void applySelectedShimValue(String groupname) {
		ParameterSet parameterSet = null;
		Map<String, String> lockParams = new HashMap<String, String>();
		Map<String, Map<String, String>> lockValueParams = MagnetCtrlParamManger.getInstance().getLockValueParams();
		String lockGroup = "lockparams1";
		if (groupname.equals("shimValue1")) {
			parameterSet = MagnetCtrlParamManger.getInstance().getShimValue1Params();
		} else if (groupname.equals("shimValue2")) {
			parameterSet = MagnetCtrlParamManger.getInstance().getShimValue2Params();
			lockGroup = "lockparams2";
		} else {
			return;
		}
		if (parameterSet != null) {
			List<Parameter> parameters = parameterSet.getParameters();
			if (parameters.size() > 0) {
				for (int i = 0; i < parameters.size(); i++) {
					Parameter parameter = parameters.get(i);
					if (!parameter.getName().equals("locklevel")) {
						// Each value goes through String.valueOf and Integer.parseInt, so a
						// non-integer value throws NumberFormatException and leaves the earlier
						// shims already applied.
						SysParameters.getInstance().setParameter("shim", parameter.getName(), Integer.parseInt(String.valueOf(parameter.getValue())));
					} else {
						// The slot's lock level goes to the non-global set, not to the shim group.
						Parameter lockLevelParam = MagnetCtrlParamManger.getInstance().getNonGlobalParamsSet().getParameter("locklevel");
						lockLevelParam.setValue(parameter.getValue());
					}
					
				}
			}
		}
			
		// lockParams starts as an empty map, so a slot never saved falls through to the empty
		// check below.
		if (lockValueParams.containsKey(lockGroup)) {
			lockParams = lockValueParams.get(lockGroup);
		}
		// Returning here skips controlShim, although the shim values above have already been
		// written.
		if (lockParams.isEmpty()) {
			log.error("lock params is empty");
			return;
		}
		ParameterSet lockParamSet = SysParameters.getInstance().getGroup("lock");
		for (String name : lockParams.keySet()) {
			// Only names present in the lock group are applied, and lockfrq is never restored from
			// a slot.
			if (lockParamSet.contains(name)) {				
				if (!name.equals("lockfrq")) {
					lockParamSet.getParameter(name).setValue(lockParams.get(name), true, true);
				}
			}
		}
		MagnetCtrlParamManger.getInstance().controlShim(true);
	}
	
	/**
	 * Copies every live shim value whose name also exists in the chosen slot, then stores the
	 * current lock group map under the matching lock key. An unknown groupname copies no shims but
	 * still stores the lock map under "lockparams1", the default below.
	 */
	public static void savedCurrentShimValue(String groupname,String lockLevel) {
		ParameterSet shimParamSet = SysParameters.getInstance().getGroup("shim");
		ParameterSet lockParamSet = SysParameters.getInstance().getGroup("lock");
		if(shimParamSet != null) {
			List<Parameter> parameters = shimParamSet.getParameters();		
			if (parameters.size() > 0) {
				Parameter parameter = null;
				for(int i = 0 ; i < parameters.size();i++) {
					parameter = parameters.get(i);
					if (groupname.equals("shimValue1")) {
						if (MagnetCtrlParamManger.getInstance().getShimValue1Params().contains(parameter.getName())) {
							MagnetCtrlParamManger.getInstance().getShimValue1Params().getParameter((parameter.getName())).setValue(parameter.getValue());
						}
					}	
					else if (groupname.equals("shimValue2")) {
						if (MagnetCtrlParamManger.getInstance().getShimValue2Params().contains(parameter.getName())) {
							MagnetCtrlParamManger.getInstance().getShimValue2Params().getParameter((parameter.getName())).setValue(parameter.getValue());
						}
					}
				}
					
				// The lockLevel string is stored in the slot's "locklevel" parameter only when the
				// shim group holds at least one parameter.
				if (groupname.equals("shimValue1")) {
					MagnetCtrlParamManger.getInstance().getShimValue1Params().getParameter(("locklevel")).setValue(lockLevel);
				}
				else if (groupname.equals("shimValue2")) {
					MagnetCtrlParamManger.getInstance().getShimValue2Params().getParameter(("locklevel")).setValue(lockLevel);
				}
			}
			
		}else {
			log.error("the shim parameteSet is null");
		}
		if (lockParamSet == null) {
			log.error("the lock parameteSet is null");
			return;
		}
		String lockGroup = "lockparams1";
		if (groupname.equals("shimValue2")) {
			lockGroup = "lockparams2";
		}
		Map<String, Map<String, String>> lockValueParams = MagnetCtrlParamManger.getInstance().getLockValueParams();
		// The lock group's map from getParalistMap replaces the stored entry for this slot, and
		// the whole map is then passed back to the manager.
		Map<String, String> lockParams = lockParamSet.getParalistMap();
		if (lockParams.isEmpty()) {
			log.error("Failed to get lock paramete list");
			return;
		}
		lockValueParams.put(lockGroup, lockParams);
		MagnetCtrlParamManger.getInstance().setLockValueParams(lockValueParams);
		
	}
	
	/**
	 * Writes the live shim group, z0 included, and the lock group as INI sections, keeping
	 * insertion order so the shim section comes first. An empty group adds no section; the result
	 * is whatever IniConfigIO.write reports.
	 */
	public static boolean saveToFile(String filePath) {
		ParameterSet shimParamset = SysParameters.getInstance().getGroup("shim");
		ParameterSet lockParamset = SysParameters.getInstance().getGroup("lock");
		LinkedHashMap<String, NMRProperties> sections = new LinkedHashMap<>();
		NMRProperties properties = null;
		Parameter param = null;
		if(shimParamset != null) {
			List<Parameter> paramList = shimParamset.getParameters();			
			if (paramList.size() > 0) {
				boolean isHighResolution = false;
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				if (shimCoil != null) {
					isHighResolution = shimCoil.isHighResolution();
				}
				// With no shim coil component the section is "ShimValue_lowres"; loadFile accepts
				// only the section that matches the current resolution.
				String section = "ShimValue_lowres";
				if (isHighResolution) {
					section = "ShimValue_highres";
				}

				properties = new NMRProperties();
				sections.put(section, properties);
				for(int i = 0 ; i < paramList.size();i++) {
					param = paramList.get(i);
					properties.setProperty(param.getName(), String.valueOf(param.getValue()), null);
				}
			}
			
		}
		if(lockParamset != null) {
			List<Parameter> paramList = lockParamset.getParameters();			
			if (paramList.size() > 0) {
				properties = new NMRProperties();
				sections.put("LockValue", properties);
				for(int i = 0 ; i < paramList.size();i++) {
					param = paramList.get(i);
					// lockfrq is never written, matching loadFile, which skips it too.
					if (param.getName().equals("lockfrq")) {
						continue;
					}
					String value = String.valueOf(param.getValue());
					// lockon is stored as "false" for "0" and "true" for any other value; loadFile
					// maps these back to 0 and 1.
					if (param.getName().equals("lockon")) {
						if (value.equals("0")) {
							value = "false";
						} else {
							value = "true";
						}
					}
					properties.setProperty(param.getName(), value, null);
				}
			}			
		}
		IniConfigIO configIni = new IniConfigIO();
		return configIni.write(filePath, sections);
		
	}
	
	/**
	 * Same shim section as saveToFile, but without z0 and without the lock section.
	 */
	public static boolean saveShimValuesToFile(String filePath) {
		ParameterSet shimParamset = SysParameters.getInstance().getGroup("shim");
		LinkedHashMap<String, NMRProperties> sections = new LinkedHashMap<>();
		NMRProperties properties = null;
		Parameter param = null;
		if(shimParamset != null) {
			List<Parameter> paramList = shimParamset.getParameters();			
			if (paramList.size() > 0) {
				properties = new NMRProperties();
				boolean isHighResolution = false;
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				if (shimCoil != null) {
					isHighResolution = shimCoil.isHighResolution();
				}
				String section = "ShimValue_lowres";
				if (isHighResolution) {
					section = "ShimValue_highres";
				}
				sections.put(section, properties);
				for(int i = 0 ; i < paramList.size();i++) {
					param = paramList.get(i);
					if (param.getName().equals("z0")) {
						continue;
					}
					properties.setProperty(param.getName(), String.valueOf(param.getValue()), null);
				}
			}
			
		}
		IniConfigIO configIni = new IniConfigIO();
		return configIni.write(filePath, sections);
	}
	
	/**
	 * Applies sections in file order; "ShimValue" is read like "ShimValue_lowres". A section whose
	 * resolution differs from the system returns false at once, leaving the sections read before
	 * it already applied. Integer.parseInt or Double.parseDouble errors are not caught here, since
	 * only IOException is handled.
	 */
	public static boolean loadFile(String filepath) {
		try {			
			IniConfigIO configIni = new IniConfigIO();
			LinkedHashMap<String, NMRProperties> sections = configIni.read(filepath);
			if (sections == null) {
				log.error("load file failed");
				NMRLog.error("load file failed");
				return false;
			}
			
			boolean isHighResolution = false;
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			if (shimCoil != null) {
				isHighResolution = shimCoil.isHighResolution();
			}
			List<Parameter> shimparameters = SysParameters.getInstance().getGroup("shim").getParameters();
			List<Parameter> lockparameters = SysParameters.getInstance().getGroup("lock").getParameters();
			Iterator<String> iterator = sections.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(key.equals("ShimValue_lowres") || key.equals("ShimValue")) {
					//系统为高精度模式时，不能导入低精度的匀场值
					if (isHighResolution) {					
						log.error("The current system is high-accuracy mode, and the shimming values in the file("+filepath+") is low-accuracy!");
						NMRLog.error("The current system is high-accuracy mode, and the shimming values in the file("+filepath+") is low-accuracy!");
						return false;
					}
					if (shimparameters.size() > 0) {
						for (int i = 0; i < shimparameters.size(); i++) {

							Parameter param = shimparameters.get(i);
							String value = configIni.getValue(key, param.getName());
							// Keys missing from the section or empty leave the current value
							// unchanged.
							if (value != null && !value.equals("")) {
								SysParameters.getInstance().setParameter("shim", param.getName(), Integer.parseInt(value));
							}
						}
					}
				}
				else if(key.equals("ShimValue_highres")) {
					//系统为低精度模式时，不能导入高精度的匀场值
					if (!isHighResolution) {					
						log.error("The current system is low-accuracy mode, and the shimming values in the file("+filepath+") is high-accuracy!");
						NMRLog.error("The current system is low-accuracy mode, and the shimming values in the file("+filepath+") is high-accuracy!");
						return false;
					}
					if (shimparameters.size() > 0) {
						for (int i = 0; i < shimparameters.size(); i++) {

							Parameter param = shimparameters.get(i);
							String value = configIni.getValue(key, param.getName());
							if (value != null && !value.equals("")) {
								SysParameters.getInstance().setParameter("shim", param.getName(), Integer.parseInt(value));
							}
						}
					}
				}
				else if(key.equals("LockValue")) {
					if (lockparameters.size() > 0) {
						for(int i = 0 ; i < lockparameters.size();i++) {
							Parameter param = lockparameters.get(i);
							if (param.getName().equals("lockfrq")) {
								continue;
							}
							String value = configIni.getValue(key, param.getName());
							if (value != null && !value.equals("")) {
								// lockphase is the only lock value parsed as a double; the others,
								// including lockon after its true/false mapping, go through
								// Integer.parseInt.
								if (param.getName().equals("lockphase")) {
									SysParameters.getInstance().setParameter("lock", param.getName(), Double.parseDouble(value));
								}
								else {
									if (param.getName().equals("lockon")) {
										if (value.equals("true")) {
											value = "1";
										} else {
											value = "0";
										}
									}
									SysParameters.getInstance().setParameter("lock", param.getName(), Integer.parseInt(value));
								}
							}
							
						}
					}
				
				}
			}		
		} catch (IOException e) {
			log.error("failed to read shim value.");
			return false;
		}	
		return true;
	}
	
	/**
	 *  转化成字符串 value1 value2 value3
	 */
	public static String  changeListToString(List<String> list){
		// The List form of model2PersistStr: null or empty gives null, otherwise elements joined
		// by single spaces.
		if((list==null)||(list.size()==0))
			return null;
		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			outputStringBuffer.append(list.get(i));
			if (i != list.size() - 1) { // 如果不是最后一个元素，后面应该跟一个空格分开
				outputStringBuffer.append(" ");
			}
		}
		return outputStringBuffer.toString();
	}
	
	/**
	 *  将以空格分隔的字符串转换为List
	 *
	 */
	public static LinkedList<String>  changeStringToList(String value){
		// Null when the input is null or empty, otherwise a list of the same tokens
		// persist2ModelStr returns.
		LinkedList<String> list = null;
		String[] strArray = persist2ModelStr(value);
		if (strArray != null) {
			list = new  LinkedList<String>();
			for (int i = 0; i < strArray.length; i++) {
				list.add(i,strArray[i]);
			}
			return list;
		}	
		return list;
	}
	
	
	/**
	 * 将字符串数组转换为字符串
	 *
	 */
	public static String changeStrArrayToString(String[] strArray) {
		// Joins with underscores, so {"a","b"} gives "a_b"; null gives "" rather than null.
		if (strArray != null) {
			StringBuffer outputStringBuffer = new StringBuffer();
			for (int i = 0; i < strArray.length; i++) {
				outputStringBuffer.append(strArray[i]);
				if (i != strArray.length - 1) { // 如果不是最后一个元素，后面应该跟一个下划线分开
					outputStringBuffer.append("_");
				}
			}
			return outputStringBuffer.toString();
		}
		return "";
	}
	
	public static boolean setDefaultParams(String filepath) {
		//创建根节点 
		Element root = new Element("parameters"); 
		Document doc = new Document(root); 
        // The name table holds 40 entries, so a coil count above 40 throws
        // ArrayIndexOutOfBoundsException; z0 is included here, unlike getShimCoils.
        String[] paramName = "z0_z1_z2_z3_z4_z5_z6_z7_x1_y1_zx_zy_c2_s2_z2x_z2y_zc2_zs2_c3_s3_z3x_z3y_z2c2_z2s2_zc3_zs3_z4x_z4y_z3c2_z3s2_z5x_z5y_z2c3_z2s3_z4c2_z4s2_z3c3_z3s3_c4_s4".split("_");
        // Each param element is an integer from -32768 to 32767 with value 0, and indices pick the
        // group: 0–7 Axial, 8–13 LowOrder, 14–19 3Order, 20–23 4Order, the rest HighOrder; index
        // 16 (zc2) lands in 3Order.
        int shimCoilsNum = getShimCoilNum();
        for(int i = 0; i < shimCoilsNum; i++) {
        	Element item = new Element("param");
        	item.setAttribute("name",paramName[i]); 
            item.setAttribute("type",String.valueOf(ParaValueType.INTEGER)); 
            item.setAttribute("value","0");
            item.setAttribute("max","32767"); 
            item.setAttribute("min","-32768"); 
            item.setAttribute("allowarray","true"); 
            if (i < 8) {
            	item.setAttribute("group","Axial"); 
            }      
            else if (i >= 8 && i < 14) {
            	item.setAttribute("group","LowOrder");
            }
            else if (i >= 14 && i < 20) {
            	item.setAttribute("group","3Order");
            }
            else if (i>= 20 && i < 24) {
            	item.setAttribute("group","4Order");
            }
            else if (i >= 24 && i < shimCoilsNum) {
            	item.setAttribute("group","HighOrder");
            }                    
            root.addContent(item); 
        }
		XMLOutputter xmlOut = new XMLOutputter();
		// try-with-resources closes the stream, and any exception while opening or writing returns
		// false.
		try (FileOutputStream out = new FileOutputStream(filepath)) {
			Format prettyFormat = Format.getPrettyFormat();
			prettyFormat.setEncoding("UTF-8");
			xmlOut.setFormat(prettyFormat);
			xmlOut.output(doc, out);
		} catch (Exception e) {
			log.error("failed to set default shim parameters");
			return false;
		}
		return true;
	}
	
	/**
	 * Defaults to 28 coils when no shim coil component is configured.
	 */
	public static int getShimCoilNum() {
		int coilnum = 28;
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCoil != null) {
			coilnum = shimCoil.coilnum;
		}
		return coilnum;
	}
	
	/**
	 * 读取INI配置文件，返回参数与值的映射
	 */
	public static Map<String, String> readIniConfig(String filePath) {
		// Reads every line containing '=' into name and value, split at the first '=' and trimmed,
		// so "a = b=c" maps "a" to "b=c". Lines without '=', such as section headers, are skipped,
		// and a repeated name keeps its first position but takes the last value. Any read error
		// returns null.
		Map<String, String> params = new LinkedHashMap<String, String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filePath));
			String line = null;
			String name;
			String value;
			while((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.matches(".*=.*")) {
					int i = line.indexOf('=');
					name = line.substring(0, i).trim();
					value = line.substring(i+1).trim();
					params.put(name, value);
				}
			}
			return params;
		} catch (Exception e) {
			log.error("Failed to read shim change parameters from file.");
			return null;
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					// If close throws, this return replaces the map already returned by the try
					// block, so the caller gets null.
					return null;
				}
			}
		}
	}
	
}
