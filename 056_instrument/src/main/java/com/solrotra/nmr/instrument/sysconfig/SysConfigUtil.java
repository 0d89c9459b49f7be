/*
 * Static helpers for instrument configuration. Parameter XML files are read with JDOM into
 * LinkedHashMaps of Parameter objects keyed by name. The maps come in flat, grouped, or probehead
 * form, where the probehead form has rf, tune and per-nucleus groups. They are then changed in
 * place from text maps keyed by parameter name or by group_name, and written back as
 * pretty-printed UTF-8 followed by an fsync. Other methods turn parameter maps and TreeNodes into
 * XML strings and parse them back, read and write http.ini through IniConfigIO, run SQL through
 * the INMRDataBase OSGi service looked up inside each call, and build SWT widgets. The class holds
 * no state besides its logger; methods that take fileLock synchronize on the caller's object.
 */
package com.solrotra.nmr.instrument.sysconfig;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.cards.Card;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.interfaces.IFTPInterf;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.expcatalog.Category;
import com.solrotra.nmr.database.H2.bean.expcatalog.Item;
import com.solrotra.nmr.database.H2.bean.expcatalog.LastCategory;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.models.DigitalLockModel;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class SysConfigUtil {
	private static Logger log = LoggerFactory.getLogger(SysConfigUtil.class);

	/**
	 * 从文件中获取系统参数
	 * 
	 * @param filepath
	 *            参数路径
	 * @return
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> getSystemParam(String filepath) {
		// The stm bundle reads the same grouped layout: root-level "param" elements go under "others"
		// and every other top-level element becomes a group; any exception gives null.
		return com.solrotra.nmr.instrument.stm.util.SysConfigUtil.getSystemParam(filepath);
	}

	/**
	 * Reads a flat parameter file: each child of the root element becomes one Parameter keyed by
	 * its name attribute, in document order. Any exception, such as a missing file, malformed XML
	 * or a factory error, gives null, so callers cannot tell these cases apart. The stream is
	 * closed in the finally block on every path after it was opened.
	 */
	public static LinkedHashMap<String, Parameter> getSystemParam2(String filepath, Object fileLock) {
		// Writers of the same file that synchronize on the same object, as writeParams2File2 and
		// saveTreeNodeToXML do with their fileLock, cannot interleave with this read.
		synchronized (fileLock) {
			InputStream in = null;
			try {
				LinkedHashMap<String, Parameter> nmrShimMap = new LinkedHashMap<String, Parameter>();

				SAXBuilder sb = new SAXBuilder();
				in = new FileInputStream(filepath);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();// 得到根元素，这里是shim
				@SuppressWarnings("unchecked")
				List<Element> itemList = root.getChildren();// 得到元素shim下的元素
				Iterator<Element> it = itemList.iterator();
				while (it.hasNext()) {
					Element item = it.next();
					String name = "";
					String value = "";
					String type = "";
					LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

					@SuppressWarnings("unchecked")
					List<Attribute> listAttributes = item.getAttributes();// 获取元素的所有属性集合
					// name, value and type are split out and every other attribute goes into the
					// extra-attribute map in document order. An element without a name attribute
					// is keyed by the empty string, so two unnamed elements collide on one entry.
					for (int i = 0; i < listAttributes.size(); i++) {// 遍历所有属性

						if (listAttributes.get(i).getName().equals("name"))
							name = item.getAttributeValue("name");
						else if (listAttributes.get(i).getName().equals("value"))
							value = item.getAttributeValue("value");
						else if (listAttributes.get(i).getName().equals("type"))
							type = item.getAttributeValue("type");
						else
							attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());

					}

					// 获取子元素的所有属性
					List<String> rules = new ArrayList<String>();
					// Only direct children named rule are collected, as raw text; other children
					// apart from trigger are ignored.
					List<?> ruleList = item.getChildren("rule");// 获取子元素
					Iterator<?> ruleItor = ruleList.iterator();
					while (ruleItor.hasNext()) {// 遍历所有的子属性
						Element rule = (Element) ruleItor.next();
						rules.add(rule.getText());// 添加所有的子属性
					}

					// 得到元素的text类型属性值
					String trigger = null;
					// Only the first trigger child is read, and getValue joins all text beneath
					// it.
					Element triggerElem = item.getChild("trigger");
					if (triggerElem != null)
						trigger = triggerElem.getValue();

					Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, rules, trigger);
					// A repeated name replaces the earlier Parameter but keeps the first one's
					// position, as LinkedHashMap does when a key is put again.
					nmrShimMap.put(name, parameter);
				}

				return nmrShimMap;

			} catch (Exception e) {
				return null;
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}

			}
		}

	}

	/**
	 * True only when the parameter is non-null and its extra-attribute map has the key. The
	 * attribute's value is not inspected, so allowarray="false" still gives true.
	 */
	public static boolean checkAttribute(Parameter params, String attrName) {
		if (null != params) {
			Map<String, String> maps = params.getAttributes();
			if (null != maps && maps.containsKey(attrName))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * 更新系统配置文件
	 * 
	 * @param params
	 *            参数
	 * @param texts
	 *            需要更新的值
	 * @return
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> updateConfigFile(LinkedHashMap<String, LinkedHashMap<String, Parameter>> params,
			LinkedHashMap<String, String> texts) {
		// Writes UI text into the Parameters in place and returns the same map, not a copy; an
		// empty texts or params map gives null. Each text key is looked up by name in every group,
		// so a name present in two groups updates both.
		if (!texts.isEmpty() && !params.isEmpty()) {
			try {

				for (String name : texts.keySet()) {
					for (String groupName : params.keySet()) {

						Map<String, Parameter> maps = params.get(groupName);
						if (maps.containsKey(name)) {
							// Integer, real and long parameters parse the text. A parse failure
							// throws into the outer catch and yields null, but values already set
							// for earlier names stay changed.
							if (maps.get(name).getType().equals(ParaValueType.INTEGER)) {
								if (checkAttribute(maps.get(name), "allowarray")) {
									// The array form applies only when allowarray is exactly
									// "true" and the text begins with '['. The first and last
									// characters are dropped and the rest is split on commas:
									// "[1,2,3]" gives "1,2,3", then the list [1, 2, 3]. Parts are
									// not trimmed, so "[1, 2]" fails on " 2" and the method
									// returns null.
									if (maps.get(name).getAttribute("allowarray").equals("true") && texts.get(name).startsWith("[")) {
										String[] value = texts.get(name).substring(1, texts.get(name).length() - 1).split(",");
										if (value != null && value.length > 0) {
											try {
												List<Integer> arrs = new ArrayList<Integer>();
												for (String part : value)
													arrs.add(Integer.parseInt(part));
												maps.get(name).setValue(arrs);
												// Moves on to the next group for the same name,
												// since that group may hold a parameter of the same
												// name too.
												continue;
											} catch (Exception e) {
												return null;
											}
										} else
											return null;
									} else {
										// allowarray present but not "true", or text not starting
										// with '[', falls back to a single-value parse.
										maps.get(name).setValue(Integer.parseInt(texts.get(name)));
									}
								} else
									maps.get(name).setValue(Integer.parseInt(texts.get(name)));
							} else if (maps.get(name).getType().equals(ParaValueType.REAL)) {
								// Real parameters follow the same array and scalar rules with
								// Double parsing: "[0.5,1e3]" becomes [0.5, 1000.0].
								if (checkAttribute(maps.get(name), "allowarray")) {
									if (maps.get(name).getAttribute("allowarray").equals("true") && texts.get(name).startsWith("[")) {
										String[] value = texts.get(name).substring(1, texts.get(name).length() - 1).split(",");
										if (value != null && value.length > 0) {
											try {
												List<Double> arrs = new ArrayList<Double>();
												for (String part : value)
													arrs.add(Double.parseDouble(part));
												maps.get(name).setValue(arrs);
												continue;
											} catch (Exception e) {
												return null;
											}
										} else
											return null;
									} else {
										maps.get(name).setValue(Double.parseDouble(texts.get(name)));
									}
								} else
									maps.get(name).setValue(Double.parseDouble(texts.get(name)));
							} else if (maps.get(name).getType().equals(ParaValueType.LONG)) {
								if (checkAttribute(maps.get(name), "allowarray")) {
									if (maps.get(name).getAttribute("allowarray").equals("true") && texts.get(name).startsWith("[")) {
										String[] value = texts.get(name).substring(1, texts.get(name).length() - 1).split(",");
										if (value != null && value.length > 0) {
											try {
												List<Long> arrs = new ArrayList<Long>();
												for (String part : value)
													arrs.add(Long.parseLong(part));
												maps.get(name).setValue(arrs);
												continue;
											} catch (Exception e) {
												return null;
											}
										} else
											return null;
									} else {
										maps.get(name).setValue(Long.parseLong(texts.get(name)));
									}
								} else
									maps.get(name).setValue(Long.parseLong(texts.get(name)));
							} else
								maps.get(name).setValue(texts.get(name));

						}
					}

				}

				return params;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 将系统参数回写到文件中
	 * 
	 * @param filepath
	 *            系统参数路径
	 * @param params
	 *            参数
	 * @return
	 */
	public static boolean writeParams2File(String filepath, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
		try {
			File file = new File(filepath);
			// A missing file is created first. If params is empty, writeTo returns false before
			// opening a stream, so a new file stays empty and an existing one keeps its contents.
			if (!file.exists()) {
				file.createNewFile();
			}

			return writeTo(file, params);
		} catch (IOException e) {
			// Only an IOException from createNewFile reaches here; writeTo reports its own
			// failures as false.
			System.err.println(e);
			return false;
		}
	}

	/**
	 * Builds a parameters root in map order. Params of the group named others go directly under
	 * the root, and every other group becomes a child element named after the group. Opening the
	 * FileOutputStream truncates the file, and getFD().sync() pushes the bytes to disk before the
	 * stream is closed. Any exception gives false.
	 */
	private static boolean writeTo(File file, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
		FileOutputStream out = null;
		try {
			if (params.isEmpty())
				return false;

			Element root = new Element("parameters");
			Document doc = new Document(root);

			for (String group : params.keySet()) {
				if (group.equals("others")) {
					getContents(params, group, root);
				} else {
					// The group name becomes the element name, so a name that is not a legal XML
					// name makes JDOM throw and the method return false.
					Element groupItem = new Element(group);
					root.addContent(groupItem);
					getContents(params, group, groupItem);
				}

			}
			XMLOutputter XMLOut = new XMLOutputter();
			out = new FileOutputStream(file);
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out);
			out.getFD().sync();
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return true;
	}

	/**
	 * Appends one param element per Parameter of the group, in map order. Attributes are written
	 * as name first, then value and type, then the extra attributes. Rules become rule children;
	 * triggers are not written.
	 */
	private static void getContents(LinkedHashMap<String, LinkedHashMap<String, Parameter>> params, String group, Element element) {
		for (String paramName : params.get(group).keySet()) {

			Parameter param = params.get(group).get(paramName); // 从parameter得到属性

			Element item = new Element("param");
			element.addContent(item);

			List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>();
			attributesList.add(new Attribute("name", param.getName()));
			if (!group.equals("SimplexShimGroup") && !group.equals("TuningShimGroup") && !group.equals("thresholds")) {// 这些组不保存value和type
				// String.valueOf(Object) writes a null value as the text "null".
				attributesList.add(new Attribute("value", String.valueOf(param.getValue())));
				attributesList.add(new Attribute("type", param.getType().toString()));
			}

			Map<String, String> attributes = param.getAttributes();
			Iterator<String> keySet = attributes.keySet().iterator();
			while (keySet.hasNext()) {
				String elemName = keySet.next();
				// An extra attribute literally named value is written with the Parameter's current
				// value, not the stored string. For the three groups above, this is the only way a
				// value reaches the file.
				attributesList.add(new Attribute(elemName, (elemName.equals("value")) ? String.valueOf(param.getValue()) : attributes.get(elemName)));
			}

			item.setAttributes(attributesList);

			if (!param.getRules().isEmpty()) {

				for (int i = 0; i < param.getRules().size(); i++) {
					Element rule = new Element("rule");
					item.addContent(rule);

					// CDATA keeps characters such as < and & in rule text without entity escaping.
					CDATA cdata = new CDATA(param.getRules().get(i));
					rule.addContent(cdata);
				}
			}
		}
	}

	/**
	 * 得到probe信息
	 * 
	 * @param configpath
	 *            文件路径
	 * @return
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> getProbeheadParams(String configpath) {
		// Parses a probehead file into groups. The rf and tune children of the root become groups
		// of the same name. Each child of nucleus becomes its own group, keyed by that child's
		// element name. Root children with any other name are ignored. Any exception gives null.
		InputStream in = null;
		try {
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> probeheadMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();

			SAXBuilder sb = new SAXBuilder();
			in = new FileInputStream(configpath);
			Document doc = sb.build(in);
			Element root = doc.getRootElement();// 得到根元素,这里是parameter
			List<Element> itemList = root.getChildren();// 得到根元素下的元素
			Iterator<Element> it = itemList.iterator();
			while (it.hasNext()) {
				Element itemparam = it.next();
				// For example, <nucleus><X>…</X></nucleus> yields a group "X" beside rf and tune.
				// writeProbeheadFile reverses this by putting every group other than rf and tune
				// back under nucleus.
				if (itemparam.getName().equals("rf") || itemparam.getName().equals("tune")) {
					LinkedHashMap<String, Parameter> groupParams = new LinkedHashMap<String, Parameter>();
					@SuppressWarnings("unchecked")
					List<Element> list = itemparam.getChildren();// 得到元素param下的元素
					Iterator<Element> paramIt = list.iterator();
					while (paramIt.hasNext()) {
						Element item = paramIt.next();
						String name = "";
						String value = "";
						String type = "";
						LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

						@SuppressWarnings("unchecked")
						List<Attribute> listAttributes = item.getAttributes();// 获取元素的所有属性集合
						for (int i = 0; i < listAttributes.size(); i++) {// 遍历所有属性

							if (listAttributes.get(i).getName().equals("name"))
								name = item.getAttributeValue("name");
							else if (listAttributes.get(i).getName().equals("value"))
								value = item.getAttributeValue("value");
							else if (listAttributes.get(i).getName().equals("type"))
								type = item.getAttributeValue("type");
							else
								attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());

						}

						// 获取子元素的所有属性
						List<String> rules = new ArrayList<String>();
						List<?> ruleList = item.getChildren("rule");// 获取子元素
						Iterator<?> ruleItor = ruleList.iterator();
						while (ruleItor.hasNext()) {// 遍历所有的子属性
							Element rule = (Element) ruleItor.next();
							rules.add(rule.getText());// 添加所有的子属性
						}

						// 得到元素的text类型属性值
						String trigger = null;
						Element triggerElem = item.getChild("trigger");
						if (triggerElem != null)
							trigger = triggerElem.getValue();

						Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, rules, trigger);
						groupParams.put(name, parameter);
					}
					// A second rf or tune element replaces the first group in the map.
					probeheadMap.put(itemparam.getName(), groupParams);
				} else if (itemparam.getName().equals("nucleus")) {
					@SuppressWarnings("unchecked")
					List<Element> list = itemparam.getChildren();// 得到元素param下的元素
					Iterator<Element> paramIt = list.iterator();
					while (paramIt.hasNext()) {
						LinkedHashMap<String, Parameter> groupParams = new LinkedHashMap<String, Parameter>();
						Element nucleitem = paramIt.next();
						@SuppressWarnings("unchecked")
						List<Element> list2 = nucleitem.getChildren();// 得到元素param下的元素
						Iterator<Element> nuclIte = list2.iterator();
						while (nuclIte.hasNext()) {
							Element item = nuclIte.next();
							String name = "";
							String value = "";
							String type = "";
							LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

							@SuppressWarnings("unchecked")
							List<Attribute> listAttributes = item.getAttributes();// 获取元素的所有属性集合
							for (int i = 0; i < listAttributes.size(); i++) {// 遍历所有属性

								if (listAttributes.get(i).getName().equals("name"))
									name = item.getAttributeValue("name");
								else if (listAttributes.get(i).getName().equals("value"))
									value = item.getAttributeValue("value");
								else if (listAttributes.get(i).getName().equals("type"))
									type = item.getAttributeValue("type");
								else
									attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());

							}

							// 获取子元素的所有属性
							List<String> rules = new ArrayList<String>();
							List<?> ruleList = item.getChildren("rule");// 获取子元素
							Iterator<?> ruleItor = ruleList.iterator();
							while (ruleItor.hasNext()) {// 遍历所有的子属性
								Element rule = (Element) ruleItor.next();
								rules.add(rule.getText());// 添加所有的子属性
							}

							// 得到元素的text类型属性值
							String trigger = null;
							Element triggerElem = item.getChild("trigger");
							if (triggerElem != null)
								trigger = triggerElem.getValue();

							Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, rules, trigger);
							groupParams.put(name, parameter);
						}
						// A nucleus child named rf or tune, or named like an earlier nucleus
						// child, overwrites that group.
						probeheadMap.put(nucleitem.getName(), groupParams);
					}
				}
			}
			return probeheadMap;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将参数回写到文件中
	 * 
	 * @param paramPath
	 *            参数文件路径
	 * @param params
	 *            参数
	 * @param fileLock
	 *            文件锁
	 * @return
	 */
	public static boolean writeParams2File2(String paramPath, Map<String, Parameter> params, Object fileLock) {
		// File creation happens outside the lock; only the XML write is serialized on fileLock.
		try {
			File file = new File(paramPath);
			if (!file.exists()) {
				file.createNewFile();
			}

			synchronized (fileLock) {
				return writeTo2(file, params);
			}

		} catch (IOException e) {
			System.err.println(e);
			return false;
		}
	}

	/**
	 * Flat form of writeTo: every Parameter becomes a param child of the root, and value and type
	 * are always written. Null or empty params is logged and returns false before the file is
	 * opened, so its contents stay as they were. Rules are written as CDATA; triggers are not.
	 */
	private static boolean writeTo2(File file, Map<String, Parameter> params) {
		FileOutputStream out = null;
		try {
			Element root = new Element("parameters");
			Document doc = new Document(root);

			if (null == params || params.isEmpty()) {
				log.error("null == params || params.isEmpty()");
				return false;
			}

			for (String paramName : params.keySet()) {

				Parameter param = params.get(paramName); // 从parameter得到属性

				Element item = new Element("param");
				root.addContent(item);

				List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>();
				attributesList.add(new Attribute("name", param.getName()));
				attributesList.add(new Attribute("value", String.valueOf(param.getValue())));
				attributesList.add(new Attribute("type", param.getType().toString()));

				Map<String, String> attributes = param.getAttributes();
				Iterator<String> keySet = attributes.keySet().iterator();
				while (keySet.hasNext()) {
					String elemName = keySet.next();
					attributesList.add(new Attribute(elemName, (elemName.equals("value")) ? String.valueOf(param.getValue()) : attributes.get(elemName)));
				}

				item.setAttributes(attributesList);

				if (!param.getRules().isEmpty()) {

					for (int i = 0; i < param.getRules().size(); i++) {
						Element rule = new Element("rule");
						item.addContent(rule);

						CDATA cdata = new CDATA(param.getRules().get(i));
						rule.addContent(cdata);
					}
				}
			}

			XMLOutputter XMLOut = new XMLOutputter();
			out = new FileOutputStream(file);
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out);
			out.getFD().sync();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to write parameters to file.");
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e2) {
					log.error("Failed to close outputstream.");
				}
		}

		return true;
	}

	/**
	 * 验证
	 * 
	 * @param input
	 * @param type
	 * @param max
	 * @param min
	 * @return
	 */
	public static boolean vertifyParam(String input, ParaValueType type, Double max, Double min) {
		// Parses input by type and checks min <= value <= max inclusive, comparing as double. For
		// INTEGER with min 0 and max 10, "5" is true, while "5.0" throws NumberFormatException and
		// gives false. STRING and other types give false. A null max or min throws
		// NullPointerException on unboxing, which is not caught.
		try {
			double value;
			if (type == ParaValueType.INTEGER)
				value = Integer.valueOf(input);
			else if (type == ParaValueType.REAL)
				value = Double.valueOf(input);
			else if (type == ParaValueType.LONG)
				value = Long.valueOf(input);
			else
				return false;

			if (value >= min && value <= max) {
				return true;
			} else
				return false;
		} catch (NumberFormatException e) {
		}
		return false;
	}

	/**
	 * 验证
	 * 
	 * @param input
	 * @param type
	 * @param max
	 * @param min
	 * @return
	 */
	public static boolean vertifyParam(String input, ParaValueType type, Double max, Double min, boolean allowArray) {
		try {
			double value;
			// The scalar branch runs unless allowArray is set and input is wrapped in brackets.
			// Unlike the other overload, LONG is not handled here and gives false.
			if (!allowArray || !input.startsWith("[") || !input.endsWith("]")) {
				if (type == ParaValueType.INTEGER)
					value = Integer.valueOf(input);
				else if (type == ParaValueType.REAL)
					value = Double.valueOf(input);
				else
					return false;

				if (value >= min && value <= max) {
					return true;
				} else
					return false;
			} else {
				// The brackets are stripped and the parts split on commas. For REAL, "[1.5,2,3]"
				// checks 1.5, 2.0 and 3.0 against the range and fails on the first one outside it.
				// "[]" leaves one empty part, which fails to parse and gives false.
				String[] inputvalue = input.substring(1, input.length() - 1).split(",");
				if (null != inputvalue && inputvalue.length > 0) {
					try {
						if (type == ParaValueType.REAL) {
							for (String part : inputvalue) {
								Double valuei = Double.parseDouble(part);
								if (valuei < min || valuei > max)
									return false;
							}
						} else if (type == ParaValueType.INTEGER) {
							for (String part : inputvalue) {
								int valuei = Integer.parseInt(part);
								if (valuei < min || valuei > max)
									return false;
							}
						} else
							return false;
						return true;
					} catch (Exception e) {
						return false;
					}
				} else
					return false;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}

	/**
	 * 更新probehead中的值
	 * 
	 * @param params
	 * @param values
	 * @return
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> upDateProbeheadConfig(LinkedHashMap<String, LinkedHashMap<String, Parameter>> params,
			LinkedHashMap<String, String> values) {
		// Null params or values is logged and params is returned unchanged. Each key is split at
		// its first underscore into group and parameter name: "rf_pulse_len" targets parameter
		// "pulse_len" in group "rf". A key with no underscore makes substring throw, and a
		// non-numeric value for a numeric type throws NumberFormatException; neither is caught.
		if (params == null || values == null) {
			log.error("params or values is null");
			return params;
		}

		for (String keyname : values.keySet()) {

			String group = keyname.substring(0, keyname.indexOf("_"));
			String paramName = keyname.substring(keyname.indexOf("_") + 1);
			String value = values.get(keyname);
			if (params.containsKey(group)) {
				Map<String, Parameter> maps = params.get(group);
				// Unknown groups or names are skipped without notice; matched parameters are
				// changed in place.
				if (maps.containsKey(paramName)) {
					if (maps.get(paramName).getType().equals(ParaValueType.INTEGER)) {
						maps.get(paramName).setValue(Integer.parseInt(value));
					} else if (maps.get(paramName).getType().equals(ParaValueType.REAL))
						maps.get(paramName).setValue(Double.parseDouble(value));
					else if (maps.get(paramName).getType().equals(ParaValueType.LONG))
						maps.get(paramName).setValue(Long.parseLong(value));
					else
						maps.get(paramName).setValue(value);
				}
			}
		}
		return params;
	}

	/**
	 * 写探头信息参数到文件中
	 * 
	 * @param configpath
	 *            探头文件路径
	 * @param params
	 *            参数
	 * @return
	 */
	public static boolean writeProbeheadParams2File(String configpath, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
		try {
			File file = new File(configpath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// writeProbeheadFile closes the stream itself, both when params is empty and after
			// writing.
			return writeProbeheadFile(new FileOutputStream(file), params);
		} catch (IOException e) {
			System.err.println(e);
			return false;
		}
	}

	/**
	 * Writes rf, nucleus and tune in that fixed order, each one present even when it stays empty.
	 * The rf and tune groups fill their own elements, and every other group becomes a child of
	 * nucleus named after the group. Errors while building elements, such as an illegal group
	 * name, propagate to the caller; only output errors give false.
	 */
	private static boolean writeProbeheadFile(OutputStream out, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
		Element root = new Element("parameters");
		Document doc = new Document(root);
		// The document built above is discarded and the stream is closed.
		if (params.isEmpty()) {
			try {
				out.close();
			} catch (Exception e2) {
				log.error("Failed to close outputstream.");
			}
			return false;
		}

		Element groupItem = new Element("rf");
		root.addContent(groupItem);
		Element nuclgroup = new Element("nucleus");
		root.addContent(nuclgroup);
		Element tunegroup = new Element("tune");
		root.addContent(tunegroup);

		for (String group : params.keySet()) {
			if (group.equals("rf")) {
				getContents(params, group, groupItem);
			} else if (group.equals("tune")) {
				getContents(params, group, tunegroup);
			} else {
				Element nuclItem = new Element(group);
				nuclgroup.addContent(nuclItem);
				getContents(params, group, nuclItem);
			}

		}

		XMLOutputter XMLOut = new XMLOutputter();
		try {
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out);
			// The only caller always passes a FileOutputStream, so the sync always runs.
			if (out instanceof FileOutputStream)
				((FileOutputStream) out).getFD().sync();
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e2) {
					log.error("Failed to close outputstream.");
				}
		}

		return true;
	}

	/**
	 * 获取http配置参数
	 * 
	 * @param configpath
	 * @return
	 */
	public static LinkedHashMap<String, NMRProperties> getHttpParam(String configpath) {
		// Returns the INI sections keyed by section name as IniConfigIO reads them, or null after
		// logging on any exception.
		try {
			IniConfigIO configIni = new IniConfigIO();
			return configIni.read(configpath);
		} catch (Exception e) {
			log.error("read http file failed");
			return null;
		}
	}

	/**
	 * 更新http配置参数
	 * 
	 * @param sections
	 * @param values
	 * @return
	 */
	public static LinkedHashMap<String, NMRProperties> updateHttpConfig(LinkedHashMap<String, NMRProperties> sections, Map<String, String> values) {
		// Each key has the form section_property and is split at the first underscore:
		// "client_timeout" sets property timeout in section client. Unknown sections are skipped,
		// and a key without an underscore throws. Either map empty gives null. Otherwise the
		// sections map is changed in place and returned.
		if (sections.isEmpty() || values.isEmpty())
			return null;

		for (String mapName : values.keySet()) {
			String group = mapName.substring(0, mapName.indexOf("_"));
			String paramName = mapName.substring(mapName.indexOf("_") + 1);
			String value = values.get(mapName);
			if (sections.containsKey(group)) {
				sections.get(group).setProperty(paramName, value, "");
			}
		}

		return sections;
	}

	/**
	 * 写入parm moudel配置文件
	 * 
	 * @param configpath
	 *            配置文件路径
	 * @param sections
	 *            http参数
	 * @return
	 */
	public static boolean writeCommunicationParm2File(String configpath, LinkedHashMap<String, NMRProperties> sections) {
		return new IniConfigIO().write(configpath, sections);
	}

	/**
	 * 更新autoshim的配置参数
	 * 
	 * @param autoParams
	 * @param values
	 * @return
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> updateAutoshimConfigFile(LinkedHashMap<String, LinkedHashMap<String, Parameter>> autoParams,
			LinkedHashMap<String, String> values) {
		// Keys with three underscore-separated parts update an attribute, keys with two parts
		// update a value, and all others are ignored. "g_n_a" replaces extra attribute a of
		// parameter n in group g, and Map.replace changes it only if a already exists. "g_n" sets
		// the typed value, as upDateProbeheadConfig does. Names that contain underscores therefore
		// cannot be addressed.
		if (autoParams == null || autoParams.isEmpty() || values == null || values.isEmpty())
			return null;

		for (String key : values.keySet()) {
			if (key.split("_").length == 3) {
				String[] keys = key.split("_");
				String group = keys[0];
				String name = keys[1];
				String attrname = keys[2];
				if (autoParams.containsKey(group) && autoParams.get(group).containsKey(name)) {

					// The cast requires getAttributes to return a LinkedHashMap; any other map
					// type throws ClassCastException, which is not caught.
					LinkedHashMap<String, String> attributes = (LinkedHashMap<String, String>) autoParams.get(group).get(name).getAttributes();
					attributes.replace(attrname, values.get(key));
					autoParams.get(group).get(name).setAttributes(attributes);
				}
			} else if (key.split("_").length == 2) {
				String[] keys = key.split("_");
				String group = keys[0];
				String name = keys[1];
				if (autoParams.containsKey(group) && autoParams.get(group).containsKey(name)) {
					Parameter parameter = autoParams.get(group).get(name);
					// A non-numeric value for a numeric parameter throws NumberFormatException out
					// of the method, after earlier keys were already applied.
					if (parameter.getType() == ParaValueType.INTEGER)
						parameter.setValue(Integer.parseInt(values.get(key)));
					else if (parameter.getType() == ParaValueType.REAL)
						parameter.setValue(Double.parseDouble(values.get(key)));
					else if (parameter.getType() == ParaValueType.LONG)
						parameter.setValue(Long.parseLong(values.get(key)));
					else
						parameter.setValue(values.get(key));
				}
			}
		}

		return autoParams;
	}

	/**
	 * 5-pixel margins on all sides; spacing keeps the SWT defaults.
	 */
	public static GridLayout getLayout(int numColumns, boolean makeColumnsEqualWidth) {
		GridLayout magLayout = new GridLayout(numColumns, makeColumnsEqualWidth);
		magLayout.marginHeight = 5;
		magLayout.marginWidth = 5;
		return magLayout;
	}

	/**
	 * 得到GridData
	 * 
	 * @param grabExcessHorizontalSpace
	 * @param horizontalSpan
	 * @return
	 */
	public static GridData getGridData(boolean grabExcessHorizontalSpace, int horizontalSpan) {
		// Fills the cell horizontally, centres vertically, and spans horizontalSpan columns and
		// one row.
		return new GridData(GridData.FILL, SWT.CENTER, grabExcessHorizontalSpace, false, horizontalSpan, 1);
	}

	/**
	 * 获取probehead文件
	 * 
	 * @return
	 */
	public static String[] getProbes() {
		// Lists files in the global config directory whose names start with probeinfo and cuts
		// each name at its first dot: "probeinfo_A.xml" gives "probeinfo_A". An empty path gives
		// the single default "probeinfo"; a missing directory or no match gives an empty array. A
		// matching name without a dot makes substring throw.
		String filepath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
		if (filepath.isEmpty())
			return new String[] { "probeinfo" };
		List<String> list = new ArrayList<String>();
		File file = new File(filepath);
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] names = file.list();
				for (String filename : names) {
					if (filename.startsWith("probeinfo")) {
						list.add(filename.substring(0, filename.indexOf(".")));
					}
				}
				if (!list.isEmpty())
					return list.toArray(new String[list.size()]);
			}
		}
		return new String[] {};
	}

	/**
	 * 得到线圈的数量
	 * 
	 * @return
	 */
	public static String[] getCoilsNum(String shim_Type, boolean highResolution) {
		// Coil counts come from file names in shimValue/low_res/shimparams under the console data
		// path, or in high_res/shimparams when highResolution is set.
		String basicPath = SystemPathManager.getConsoleDataPath(CompManager.getInstance().getConsoleVersion()).getAbsolutePath() + "/shimValue/";
		String path = basicPath + "low_res/shimparams/";
		if (highResolution)
			path = basicPath + "high_res/shimparams/";

		List<String> list = new ArrayList<String>();
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			String match = "ShimMatrix_";
			// The shim type "Normal" selects files starting with ShimNoraml_, and any other value
			// selects ShimMatrix_. Names ending in Coefficient.xml are skipped.
			if ("Normal".equals(shim_Type)) {
				match = "ShimNoraml_";
			}

			for (String filename : file.list()) {
				if (filename.startsWith(match) && !filename.endsWith("Coefficient.xml")) {
					// The count is the text between the last underscore and the first dot:
					// "ShimMatrix_16.xml" gives "16". The same count seen in several files is kept
					// once.
					String coilNum = filename.substring(filename.lastIndexOf("_") + 1, filename.indexOf("."));
					if (!list.contains(coilNum)) {
						list.add(coilNum);
					}
				}
			}
		}

		if (!list.isEmpty()) {
			// The sort is by string, so counts 8, 16 and 24 come out as "16", "24", "8".
			Collections.sort(list);
			return list.toArray(new String[list.size()]);
		} else
			return new String[] {};
	}

	/**
	 * 得到线圈的编号,程序中直接写上100个线圈
	 * 
	 * @return
	 */
	public static String[] getCoils() {
		// Always "1" through "100", whatever the configuration.
		String[] arr = new String[100];
		for (int i = 0; i < 100; i++) {
			arr[i] = String.valueOf(i + 1);
		}
		return arr;
	}

	/**
	 * 初始化creatLabel()
	 * 
	 * @param parent
	 * @param text
	 * @param gridData
	 * @param alignment
	 * @return
	 */
	public static Label createLabel(Composite parent, String text, GridData gridData, int alignment) {
		// Null text or gridData is skipped, while alignment is always applied.
		Label label = new Label(parent, SWT.NONE);
		if (text != null)
			label.setText(text);
		if (gridData != null)
			label.setLayoutData(gridData);
		label.setAlignment(alignment);
		return label;
	}

	/**
	 * 初始化creatLabel()
	 * 
	 * @param parent
	 * @param text
	 * @param gridData
	 * @param alignment
	 * @param style
	 * @return
	 */
	public static Label createLabel(Composite parent, String text, GridData gridData, int alignment, int style) {
		Label label = new Label(parent, style);
		if (text != null)
			label.setText(text);
		if (gridData != null)
			label.setLayoutData(gridData);
		label.setAlignment(alignment);
		return label;
	}

	/**
	 * 初始化creatText()
	 * 
	 * @param parent
	 * @param style
	 * @param text
	 * @param gridData
	 * @return
	 */
	public static Text createText(Composite parent, int style, String text, GridData gridData) {
		Text text1 = new Text(parent, style);
		if (text != null)
			text1.setText(text);
		// Unlike createLabel and createCombo, a null gridData is replaced by a horizontally
		// filling one, so the text always gets layout data.
		if (gridData == null)
			gridData = new GridData(GridData.FILL_HORIZONTAL);
		text1.setLayoutData(gridData);
		return text1;
	}

	/**
	 * 初始化creatSpinner()
	 * 
	 * @param parent
	 * @param value
	 * @param gridData
	 * @return
	 */
	public static Spinner creatSpinner(Composite parent, int style, int value, GridData gridData) {
		Spinner spinner = new Spinner(parent, style);
		// SWT clamps the selection to the spinner's current range, 0 to 100 by default, so a value
		// outside it must be set after the caller widens the range.
		spinner.setSelection(value);
		if (gridData == null)
			gridData = new GridData(GridData.FILL_HORIZONTAL);
		spinner.setLayoutData(gridData);
		return spinner;
	}

	/**
	 * 初始化创建组合框
	 * 
	 * @param parent
	 * @param style
	 * @param items
	 * @param gridData
	 * @return
	 */
	public static Combo createCombo(Composite parent, int style, String[] items, GridData gridData) {
		Combo combo = new Combo(parent, style);
		if (items != null)
			combo.setItems(items);
		if (gridData != null)
			combo.setLayoutData(gridData);

		return combo;
	}

	/**
	 * 初始化creatGroup()
	 * 
	 * @param parent
	 * @param style
	 * @param text
	 * @param gridData
	 * @param layout
	 * @return
	 */
	public static Group creatGroup(Composite parent, int style, String text, GridData gridData, GridLayout layout) {
		Group group = new Group(parent, style);
		group.setText(text);
		// A null gridData becomes a horizontally filling one; layout is applied only when given.
		if (gridData == null)
			gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gridData);
		if (layout != null)
			group.setLayout(layout);
		return group;
	}

	/**
	 * 初始化creatButton()
	 * 
	 * @param parent
	 * @param text
	 * @param gridData
	 * @return
	 */
	public static Button creatButton(Composite parent, String text, GridData gridData) {
		Button btn = new Button(parent, SWT.NONE);
		btn.setText(text);
		if (gridData != null)
			btn.setLayoutData(gridData);
		return btn;
	}

	/**
	 * 初始化creatButton()
	 * 
	 * @param parent
	 * @param text
	 * @param gridData
	 * @param type
	 *            SWT.CHECK or other
	 * @return
	 */
	public static Button creatButton(Composite parent, String text, GridData gridData, int type) {
		Button btn = new Button(parent, type);
		btn.setText(text);
		if (gridData != null)
			btn.setLayoutData(gridData);
		return btn;
	}

	/**
	 * 将document对象转换为xml文件
	 * 
	 * @param document
	 * @param filename
	 * @return
	 */
	public static boolean doc2XmlFile(org.dom4j.Document document, String filename) {
		// Pretty-prints a dom4j document as UTF-8 to filename, truncating any existing file, and
		// syncs it to disk. Any exception gives false. The writer and then the stream are closed
		// in finally, each in its own try.
		boolean flag = true;
		FileOutputStream fos = null;
		XMLWriter writer = null;
		try {
			/* 将document中的内容写入文件中 */
			fos = new FileOutputStream(filename);

			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(fos, format);
			writer.write(document);
			fos.getFD().sync();
		} catch (Exception ex) {
			flag = false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 将xml文件以String形式保存下来
	 * 
	 * @param str
	 * @param filename
	 * @return
	 */
	public static boolean string2XmlFile(String str, String filename) {
		boolean flag = true;
		try {
			// A parse failure and a write failure both give false.
			org.dom4j.Document doc = DocumentHelper.parseText(str);
			flag = doc2XmlFile(doc, filename);
		} catch (Exception ex) {
			flag = false;
		}
		return flag;
	}

	/**
	 * get the value for Parameter
	 * 
	 * @param textValue
	 * @param parameter
	 * @return
	 */
	public static Object getParameterValue(String textValue, Parameter parameter) {
		// Converts text to the Java type that matches the parameter's type: REAL "2.5" gives
		// Double 2.5, and INTEGER "7" gives Integer 7. Types other than these four give null. Bad
		// numbers throw NumberFormatException to the caller.
		ParaValueType type = parameter.getType();
		if (type == ParaValueType.STRING) {
			return textValue;
		} else if (type == ParaValueType.REAL) {
			return Double.valueOf(textValue);
		} else if (type == ParaValueType.INTEGER) {
			return Integer.valueOf(textValue);
		} else if (type == ParaValueType.LONG) {
			return Long.valueOf(textValue);
		}

		return null;
	}

	/**
	 * get file name list like likename in the directory
	 */
	public static String[] getLikeFileName(File filePath, final String likeName) {

		// likeName is used as a regular expression followed by .*, so a file name must start with
		// a match of it and metacharacters keep their regex meaning: "probe." also matches
		// "probeX.xml". Directories are excluded.
		File[] files = filePath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					Pattern pattern = Pattern.compile(likeName + ".*");
					if (pattern.matcher(pathname.getName()).matches()) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}

		});

		// No match, or a path that cannot be listed (listFiles returns null), gives a one-element
		// array holding an empty string, not an empty array.
		if (files == null || files.length < 1) {
			return new String[] { "" };
		}

		String[] arrFile = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			arrFile[i] = files[i].getName();
		}

		return arrFile;
	}

	/**
	 * Rewrites the array in place, with each element normalized through Double: {"3", "2.50"}
	 * becomes {"3.0", "2.5"}, and the same array is returned. An empty array or any unparseable
	 * element gives null, and elements before the bad one stay converted.
	 */
	public static String[] changeRealType(String[] arrs) {
		try {
			if (arrs.length > 0) {
				for (int i = 0; i < arrs.length; i++) {
					arrs[i] = String.valueOf(Double.parseDouble(arrs[i]));
				}
				return arrs;
			} else {
				return null;
			}
		} catch (Exception e) {
			log.error("change type failed ");
		}
		return null;
	}

	/**
	 * 获取icon的图标
	 * 
	 * @param iconName
	 * @return
	 */
	public static Image getIconInfo(String iconName) {
		// Loads the image from resources/icons/icons_32 in the instrument bundle through the
		// shared ResourcesBuffer.
		return ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/icons_32" + File.separator + iconName);
	}

	/**
	 * 获取管理员的用户密码
	 * 
	 * @return
	 */
	public static String getAdminPassword() {
		// Looks up the INMRDataBase service and reads the User row with loginName admin from the
		// Global database. A missing service or row gives an empty string. The service is released
		// before returning whenever it was obtained.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null)
			return "";

		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			Activator.getOsgiContext().ungetService(ref);
			return "";
		}

		User user = (User) nmrDataBase.selectOne("select * from User where loginName='admin';", User.class.getName(), "Global");
		Activator.getOsgiContext().ungetService(ref);
		if (user == null)
			return "";
		else
			return user.getPassword();
	}

	/**
	 * 获取ftp的信息
	 * 
	 * @return
	 */
	public static List<FTPInfo> getFTPInfos() {
		// Gives an empty list when the database service is unavailable; otherwise it returns what
		// selectList returns for all ftpconfig rows.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null)
			return new ArrayList<FTPInfo>();

		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			Activator.getOsgiContext().ungetService(ref);
			return new ArrayList<FTPInfo>();
		}

		List<FTPInfo> ftpInfos = nmrDataBase.selectList("select * from ftpconfig", FTPInfo.class.getName(), "Global");

		Activator.getOsgiContext().ungetService(ref);
		return ftpInfos;
	}

	public static boolean updateFTPInfo(List<FTPInfo> ftpInfos) {
		if (null == ftpInfos || ftpInfos.isEmpty()) {
			log.error("ftp info is empty");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			Activator.getOsgiContext().ungetService(ref);
			log.error("nmrDataBase == null");
			return false;
		}

		// 首先尝试添加新列，如果已存在则会忽略错误
		try {
			// These ALTER statements run on every save, so an ftpconfig table that lacks port or
			// sertype gains those columns before the update below writes them. IF NOT EXISTS makes
			// repeated runs add nothing.
			nmrDataBase.executeSql("ALTER TABLE ftpconfig ADD COLUMN IF NOT EXISTS port VARCHAR(10) DEFAULT '21'",
					"Global");
			nmrDataBase.executeSql("ALTER TABLE ftpconfig ADD COLUMN IF NOT EXISTS sertype VARCHAR(10) DEFAULT 'ftp'",
					"Global");
		} catch (Exception e) {
			// 列可能已存在，忽略错误
			log.debug("port column may already exist: {}", e.getMessage());
		}
		
		for (int i = 0; i < ftpInfos.size(); i++) {
			FTPInfo info = ftpInfos.get(i);
			// 确保port和serType有默认值
			String portValue = info.getPort() != null ? info.getPort() : "21";
			String typeValue = info.getSerType() != null ? info.getSerType() : "ftp";
			// Rows are matched by id, and each value is quoted with its single quotes doubled by
			// escapeSql. A null field other than port and serType becomes the quoted text null.
			// The result of each update is not checked; the method returns true once all
			// statements are issued.
			nmrDataBase.executeSql("update ftpconfig set ip='" + escapeSql(info.getIp()) + "',username='" + escapeSql(info.getUserName()) + "',password='" + escapeSql(info.getPassword())
					+ "', useFTP='" + escapeSql(info.getUseFTP()) + "', connecttime='" + escapeSql(info.getConnectTime()) + "', sertype='" + escapeSql(typeValue) 
					+ "', port='" + escapeSql(portValue) + "'  where   id='" + escapeSql(info.getId()) + "'", "Global");
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * 判断是否正在上传或下载
	 * 
	 * @return
	 */
	public static boolean isUploadOrDownload() {
		// Returns the FTP service's transfer status, or false when the service is unavailable.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IFTPInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		IFTPInterf ftpservice = (IFTPInterf) Activator.getOsgiContext().getService(ref);
		if (ftpservice == null) {
			Activator.getOsgiContext().ungetService(ref);
			log.error("ftpservice == null");
			return false;
		}

		boolean isUploadOrDownload = ftpservice.getFtpStatus();

		Activator.getOsgiContext().ungetService(ref);
		return isUploadOrDownload;
	}

	/**
	 * Access database to get last category ID.<br>
	 * If doesn't exist, then return null.
	 * 
	 * @return
	 */
	public static String getLastCategoryId() {
		// Reads row id 1 of lastcategory from the ExpCatalog database; null when the service or
		// the row is missing.
		log.debug("begin");

		ServiceReference<INMRDataBase> reference = Activator.getOsgiContext().getServiceReference(INMRDataBase.class);
		if (reference == null) {
			log.error("Failed to get INMRDataBase service reference.");
			return null;
		}

		INMRDataBase database = Activator.getOsgiContext().getService(reference);
		if (database == null) {
			log.warn("Failed to get INmrDataBase service.");
			return null;
		}

		LastCategory last = (LastCategory) database.selectOne("select * from lastcategory where id=1", LastCategory.class.getName(), "ExpCatalog");

		Activator.getOsgiContext().ungetService(reference);

		log.debug("end");

		return last != null ? last.getCategoryId() : null;
	}

	/**
	 * Access database to set last category ID.
	 * 
	 * @param categoryId
	 */
	public static void setLastCategoryId(String categoryId) {
		log.debug("begin");

		// A null id is ignored. The statement only updates row 1 and inserts nothing when that row
		// is absent.
		if (categoryId == null) {
			return;
		}

		ServiceReference<INMRDataBase> reference = Activator.getOsgiContext().getServiceReference(INMRDataBase.class);
		if (reference == null) {
			log.error("Failed to get INMRDataBase service reference.");
			return;
		}

		INMRDataBase database = Activator.getOsgiContext().getService(reference);
		if (database == null) {
			log.warn("Failed to get INmrDataBase service.");
			return;
		}

		database.executeSql("update lastcategory set categoryid='" + escapeSql(categoryId) + "' where id=1", "ExpCatalog");

		Activator.getOsgiContext().ungetService(reference);

		log.debug("end");
	}

	/**
	 * 取数据库中存储的item信息
	 * 
	 * @param category
	 * @return
	 */
	public static List<Item> getItems(Category category) {
		log.debug("begin");

		// Items are selected by category.id. A null category or a missing service gives null, not
		// an empty list.
		if (category == null) {
			return null;
		}

		ServiceReference<INMRDataBase> reference = Activator.getOsgiContext().getServiceReference(INMRDataBase.class);
		if (reference == null) {
			log.error("Failed to get INMRDataBase service reference.");
			return null;
		}

		INMRDataBase database = Activator.getOsgiContext().getService(reference);
		if (database == null) {
			log.warn("Failed to get INmrDataBase service.");
			return null;
		}

		List<Item> items = database.selectList("select * from item where categoryid='" + escapeSql(category.id) + "'", Item.class.getName(), "ExpCatalog");

		Activator.getOsgiContext().ungetService(reference);

		log.debug("end");

		return items;
	}

	/**
	 * 取数据库中存储的category信息
	 * 
	 * @return
	 */
	public static List<Category> getCategories() {
		log.debug("begin");
		ServiceReference<INMRDataBase> reference = Activator.getOsgiContext().getServiceReference(INMRDataBase.class);
		if (reference == null) {
			log.error("Failed to get INMRDataBase service reference.");
			return null;
		}

		INMRDataBase database = Activator.getOsgiContext().getService(reference);
		if (database == null) {
			log.warn("Failed to get INmrDataBase service.");
			return null;
		}

		// Ordered by id; null when the service is unavailable.
		List<Category> categories = database.selectList("select * from category order by id", Category.class.getName(), "ExpCatalog");

		Activator.getOsgiContext().ungetService(reference);
		log.debug("end");

		return categories;
	}

	/**
	 * 更新实验目录
	 * 
	 * @param categories
	 * @param catalog
	 */
	public static void updateExpCatalog(List<Category> categories, Map<Category, TreeNode> catalog) {
		// Deletes before it merges, using one service lookup. Categories stored in the database
		// but absent from categories are deleted along with their items, and then each catalog
		// entry is merged in. A null categories list skips the deletion; a null or empty catalog
		// skips the merge.
		log.debug("begin");

		ServiceReference<INMRDataBase> reference = Activator.getOsgiContext().getServiceReference(INMRDataBase.class);
		if (reference == null) {
			log.error("Failed to get INMRDataBase service reference.");
			return;
		}

		INMRDataBase database = Activator.getOsgiContext().getService(reference);
		if (database == null) {
			log.warn("Failed to get INmrDataBase service.");
			return;
		}

		updateExpCatalog(database, categories);
		updateExpCatalog(database, catalog);

		Activator.getOsgiContext().ungetService(reference);
		log.debug("end");
	}

	/**
	 * 更新实验目录中的实验大类
	 * 
	 * @param database
	 * @param categories
	 */
	private static void updateExpCatalog(INMRDataBase database, List<Category> categories) {
		log.debug("begin");
		// If null then nothing to do.
		if (categories == null) {
			return;
		}

		StringBuffer sb = new StringBuffer("(");

		// Stored categories are compared to the given ones by getId equality in a nested scan.
		List<Category> dbCategories = database.selectList("select * from category", Category.class.getName(), "ExpCatalog");
		for (Category dbCategory : dbCategories) {
			boolean exist = false;
			for (Category category : categories) {
				if (dbCategory.getId().equals(category.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				sb.append("'").append(escapeSql(dbCategory.getId())).append("',");
			}
		}

		// Example: with ids A, B and C stored and only A kept, sb grows from "(" to "('B','C',"
		// and the trailing comma becomes ")". When nothing is missing, the opening parenthesis
		// itself is replaced, the length stays 1, and no delete runs.
		sb.replace(sb.length() - 1, sb.length(), ")");

		if (sb.length() != 1) {
			database.executeSql("delete from category where id in " + sb, "ExpCatalog");
			// Items are removed with the same id list, so no item keeps a category id that was
			// just deleted.
			database.executeSql("delete from item where categoryid in " + sb, "ExpCatalog");
		}

		log.debug("end");
	}

	/**
	 * 更新实验目录中的实验条目
	 * 
	 * @param database
	 * @param catalog
	 */
	private static void updateExpCatalog(INMRDataBase database, Map<Category, TreeNode> catalog) {
		log.debug("begin");

		if (catalog == null || catalog.isEmpty()) {
			return;
		}

		// All VALUES tuples are collected first, and categories are written before items. A
		// category tuple is id, name and name_zh_CN. An item tuple is id, category id, index,
		// index minus one, text and text_zh_CN. The values are positional, so their order must
		// match the table's columns.
		List<String> categoryValues = new ArrayList<String>();
		List<String> itemValues = new ArrayList<String>();

		for (Entry<Category, TreeNode> entry : catalog.entrySet()) {

			Category category = entry.getKey();

			StringBuffer sb = new StringBuffer();
			sb.append("'").append(escapeSql(category.id)).append("','").append(escapeSql(category.getName())).append("','").append(escapeSql(category.getName_zh_CN())).append("'");
			categoryValues.add(sb.toString());

			// Only the first-child chain is followed, and the start node itself is not stored. For
			// root -> a -> b -> c, b becomes "cat_1" with indexes 1 and 0, and c becomes "cat_2"
			// with 2 and 1. An entry whose root has no children throws IndexOutOfBoundsException.
			TreeNode node = entry.getValue().getChildren().get(0);
			int index = 1;
			while (!node.getChildren().isEmpty()) {
				node = node.getChildren().get(0);

				sb = new StringBuffer();
				sb.append("'").append(escapeSql(category.id)).append("_").append(index).append("','").append(escapeSql(category.id)).append("','").append(index).append("','").append(index - 1)
						.append("','").append(escapeSql(node.getAttributes().get("text"))).append("','").append(escapeSql(node.getAttributes().get("text_zh_CN"))).append("'");
				itemValues.add(sb.toString());

				index++;
			}
		}

		for (String string : categoryValues) {
			// H2's MERGE … KEY(id) inserts a new row or replaces the row with the same id, so
			// saving a catalog again updates it rather than duplicating it.
			database.executeSql("merge into category key(id) values(" + string + ");", "ExpCatalog");
		}

		for (String string : itemValues) {
			database.executeSql("merge into item key(id) values(" + string + ");", "ExpCatalog");
		}

		log.debug("end");

		return;
	}

	/**
	 * 将树结构中的参数回写到文件中
	 * 
	 * @param treeNode
	 * @param filePath
	 * @param fileLock
	 */
	public static boolean saveTreeNodeToXML(TreeNode treeNode, String filePath, Object fileLock) {
		// Under fileLock, creates the file if needed and writes the tree with treeNode's name as
		// the root element. A false result and any exception are both logged and return false.
		try {
			synchronized (fileLock) {
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}

				if (!writeTreeNode2File(new FileOutputStream(file), treeNode)) {
					log.error("Failed to save probehead parameters.");
					return false;
				}
			}
		} catch (Exception e) {
			log.error("Failed to save probehead parameters.");
			return false;
		}

		return true;
	}

	/**
	 * Only the element structure and param attributes are written, not node text. The stream is
	 * closed after the sync and again in finally; a second close of a FileOutputStream has no
	 * effect.
	 */
	private static boolean writeTreeNode2File(FileOutputStream out, TreeNode treeNode) {
		Element root = new Element(treeNode.getName());
		Document doc = new Document(root);
		createElement(treeNode, root);

		XMLOutputter XMLOut = new XMLOutputter();
		try {
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out);
			out.getFD().sync();
			out.close();
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e2) {
					log.error("Failed to close outputstream.");
				}
		}

		return true;
	}

	private static void createElement(TreeNode treeNode, Element root) {
		// 获得子节点
		List<TreeNode> treeNodes = treeNode.getChildren();
		// 遍历各个子节点
		for (TreeNode childNode : treeNodes) {
			// 创建子元素
			Element element = new Element(childNode.getName());
			root.addContent(element);
			// Only param nodes carry attributes into the file. Other nodes become bare elements,
			// and the recursive call adds their children.
			if (childNode.getName().equals("param")) {
				Map<String, String> attrs = childNode.getAttributes();
				// 添加属性
				List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>();
				for (String name : attrs.keySet()) {
					attributesList.add(new Attribute(name, attrs.get(name)));
				}
				element.setAttributes(attributesList);

			}
			// 递归创建
			createElement(childNode, element);
		}
	}

	/**
	 * 从数据库中获取信息
	 * 
	 * @return
	 */
	public static DataConvert getDataConvertInfo() {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			return null;
		}

		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			Activator.getOsgiContext().ungetService(ref);
			return null;
		}

		// Reads the dataconvertconf row of type automation from the Global database; null when the
		// service or the row is missing.
		String sql = "select * from dataconvertconf where type='automation'";
		DataConvert configs = (DataConvert) nmrDataBase.selectOne(sql, DataConvert.class.getName(), "Global");
		Activator.getOsgiContext().ungetService(ref);
		return configs;
	}

	/**
	 * 更新数据库的信息
	 * 
	 * @param globalInfos
	 * @param dataConvert
	 */
	public static boolean updateDataConvert(Map<String, String> globalInfos, DataConvert dataConvert) {
		// Stops only when both inputs are empty. A null globalInfos with a non-null dataConvert
		// throws NullPointerException at the isEmpty check below.
		if (dataConvert == null && globalInfos.isEmpty()) {
			log.error("data convert infoes is empty");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}

		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			Activator.getOsgiContext().ungetService(ref);
			log.error("nmrDataBase == null");
			return false;
		}

		// 更新全局设置表中的信息
		if (!globalInfos.isEmpty()) {
			StringBuffer stringBuffer = new StringBuffer("update dataconvertconf set ");
			int i = 1;
			// Known keys also update the NmrGlobal singleton at once, before the SQL runs. Every
			// key, known or not, becomes a column assignment.
			for (String name : globalInfos.keySet()) {
				if (name.equals("isConvert2Varian")) {
					NmrGlobal.getInstance().setConvert2Varian(Boolean.valueOf(globalInfos.get(name)));
				} else if (name.equals("isUploadNMRData")) {
					NmrGlobal.getInstance().setUploadNMRFile(Boolean.valueOf(globalInfos.get(name)));
				} else if (name.equals("isUploadVarianData")) {
					NmrGlobal.getInstance().setUploadVarianFile(Boolean.valueOf(globalInfos.get(name)));
				} else if (name.equals("convertVarianPath")) {
					NmrGlobal.getInstance().setConvertVarianPath(globalInfos.get(name));
				} else if (name.equals("isConvert2Bruker")) {
					NmrGlobal.getInstance().setConvert2Bruker(Boolean.valueOf(globalInfos.get(name)));
				} else if (name.equals("isUploadBrukerData")) {
					NmrGlobal.getInstance().setUploadBruker(Boolean.valueOf(globalInfos.get(name)));
				} else if (name.equals("convertBrukerPath")) {
					NmrGlobal.getInstance().setConvertBrukerPath(globalInfos.get(name));
				}

				// The counter leaves the comma off the last pair: {a=1, b=2} builds "update
				// dataconvertconf set  a='1',  b='2' where type='global'".
				if (i == globalInfos.size())
					stringBuffer.append(" " + name + "='" + escapeSql(globalInfos.get(name)) + "'");
				else
					stringBuffer.append(" " + name + "='" + escapeSql(globalInfos.get(name)) + "', ");
				i++;
			}
			stringBuffer.append(" where type='global'");

			nmrDataBase.executeSql(stringBuffer.toString(), "Global");
		}

		// update automation表中的信息
		if (dataConvert != null) {
			// The flag fields are concatenated as quoted text 'true' or 'false', while export2CSV
			// is written unquoted. The path values are passed through escapeSql.
			String sql = "update dataconvertconf set isConvert2Varian='" + dataConvert.isConvert2Varian + "', isUploadNMRData='" + dataConvert.isUploadNMRData
					+ "', isUploadVarianData='" + dataConvert.isUploadVarianData + "', convertVarianPath='" + escapeSql(dataConvert.convertvarianpath) + "', isConvert2Bruker='"
					+ dataConvert.isConvert2Bruker + "', isUploadBrukerData='" + dataConvert.isUploadBrukerData + "', convertBrukerPath='"
					+ escapeSql(dataConvert.getConvertbrukerpath()) + "', export2CSV=" + dataConvert.isExport2CSV() + ", export2CsvPath='" + escapeSql(dataConvert.getExport2CsvPath())
					+ "' where type='automation'";

			// A failed automation update is only logged; the method still returns true.
			if (!nmrDataBase.executeSql(sql, "Global")) {
				log.error("Failed to updata dataconvertconf");
			}
		}

		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * parameters to xml documents
	 * 
	 * @param paramsMap
	 * @return
	 */
	public static String getXmlDoc(LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramsMap) {
		// Builds the XML text by hand under a parameters root. Each group is wrapped in an element
		// named after it, except InsParam and others, whose params sit directly under the root.
		// Each param is preceded by CRLF. For group g holding p of type T with value 1, the output
		// is "<parameters><g>\r\n<param name="p" value="1" type="T" /></g></parameters>". A null
		// or empty map gives an empty string.
		try {
			if (paramsMap == null || paramsMap.isEmpty()) {
				return "";
			}

			StringBuffer sbf = new StringBuffer();
			sbf.append("<parameters>");
			for (String groupName : paramsMap.keySet()) {
				LinkedHashMap<String, Parameter> params = paramsMap.get(groupName);
				// Group names and extra attribute names are inserted unescaped, so the text parses
				// only if each one is a legal XML name.
				if (!groupName.equals("InsParam") && !groupName.equals("others")) {
					sbf.append("<" + groupName + ">");
				}
				
				for (String paramName : params.keySet()) {

					Parameter param = params.get(paramName); // 从parameter得到属性
					// Rules and triggers are not included; names, values and attribute values are
					// escaped.
					sbf.append("\r\n<param name=\"" + XMLUtil.escapeXml(paramName) + "\"");
					sbf.append(" value=\"" + XMLUtil.escapeXml(param.getStringValue()) + "\"");
					sbf.append(" type=\"" + param.getType().toString() + "\"");
					Map<String, String> attributesList = param.getAttributes();
					for (String name : attributesList.keySet()) {
						sbf.append(" " + name + "=\"" + XMLUtil.escapeXml(attributesList.get(name)) + "\"");
					}

					sbf.append(" />");
					// 不处理子节点
				}
				
				if (!groupName.equals("InsParam") && !groupName.equals("others")) {
					sbf.append("</" + groupName + ">");
				}
			}

			sbf.append("</parameters>");
			return sbf.toString();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to get xml documents.");
			return "";
		}
	}

	/**
	 * 将treeNode转换成指定的string格式
	 * 
	 * @param treeNode
	 * @return
	 */
	public static String getXmlDoc(TreeNode treeNode) {
		// Delegates to getStringNode; a null node or any exception gives an empty string.
		try {
			if (null == treeNode) {
				return "";
			}

			StringBuffer sBuffer = new StringBuffer();
			getStringNode(treeNode, sBuffer);
			return sBuffer.toString();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to get xml document!");
			return "";
		}
	}
	
	/**
	 * 将List<DigitalLockModel>参数类型转换为xml格式的参数
	 * @param digitalLockParams
	 * @return
	 */
	public static String getXmlDoc(List<DigitalLockModel> digitalLockParams) {
		// Each model becomes a group keyed by its solvent name. A repeated solvent name keeps the
		// first model's position but the last model's params. Groups are written as solvent
		// elements with an escaped name attribute inside a solvents root, except groups named
		// InsParam or others, whose params are not wrapped.
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramsMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
		if(digitalLockParams == null || digitalLockParams.isEmpty()) {
			log.error("fail to get digital lock xml.");
			return "";
		}
		
		for(int i = 0; i < digitalLockParams.size(); i++) {
			paramsMap.put(digitalLockParams.get(i).getSolventName(), digitalLockParams.get(i).getParams());
		}
		try {
			if (paramsMap == null || paramsMap.isEmpty()) {
				return "";
			}

			StringBuffer sbf = new StringBuffer();
			sbf.append("<solvents>");
			for (String groupName : paramsMap.keySet()) {
				LinkedHashMap<String, Parameter> params = paramsMap.get(groupName);
				if (!groupName.equals("InsParam") && !groupName.equals("others")) {
					sbf.append("<solvent name=\"" +XMLUtil.escapeXml(groupName)  + "\">");
				}
				
				for (String paramName : params.keySet()) {

					Parameter param = params.get(paramName); // 从parameter得到属性
					sbf.append("\r\n<param name=\"" + XMLUtil.escapeXml(paramName) + "\"");
					sbf.append(" value=\"" + XMLUtil.escapeXml(param.getStringValue()) + "\"");
					sbf.append(" type=\"" + param.getType().toString() + "\"");
					Map<String, String> attributesList = param.getAttributes();
					for (String name : attributesList.keySet()) {
						sbf.append(" " + name + "=\"" + XMLUtil.escapeXml(attributesList.get(name)) + "\"");
					}

					sbf.append(" />");
					// 不处理子节点
				}
				
				if (!groupName.equals("InsParam") && !groupName.equals("others")) {
					sbf.append("</solvent>");
				}
			}

			sbf.append("</solvents>");
			return sbf.toString();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to get xml documents.3");
			return "";
		}
	}

	/**
	 * 递归获得string格式
	 * 
	 * @param treeNode
	 * @param sBuffer
	 */
	private static void getStringNode(TreeNode treeNode, StringBuffer sBuffer) {
		// A node with children is written as an open tag, its children, then a close tag, and each
		// param child also emits a self-closing tag with escaped attributes. A childless non-param
		// node emits nothing. For example, root -> g -> param(name=x) gives "<root><g><param
		// name="x"  /></g></root>".
		List<TreeNode> tNodes = treeNode.getChildren();
		if (tNodes.size() != 0) {
			sBuffer.append("<" + treeNode.getName() + ">");
		}

		for (TreeNode childNode : tNodes) {
			if (childNode.getName().equals("param")) {
				sBuffer.append("<param ");

				Map<String, String> attrs = childNode.getAttributes();
				for (String name : attrs.keySet()) {
					sBuffer.append(name + "=\"" + XMLUtil.escapeXml(attrs.get(name)) + "\" ");
				}
				sBuffer.append(" />");
			}
			getStringNode(childNode, sBuffer);
		}
		if (tNodes.size() != 0) {
			sBuffer.append("</" + treeNode.getName() + ">");
		}
	}

	/**
	 * parse contents received from client
	 * 
	 * @param contents
	 * @return
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> parseContents(String contents) {
		// Reads the text with external general and parameter entities and external DTD loading
		// turned off. Root-level param elements collect into group "others", which is added after
		// all named groups wherever the params appeared. Any other root child is a group, and each
		// of its child elements is read as a param whatever its element name. Rules and triggers
		// are not read.
		SAXBuilder xmlBuilder = createSafeBuilder();
		Reader reader = new StringReader(contents);
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramsMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
		try {
			Document doc = xmlBuilder.build(reader);
			Element root = doc.getRootElement();

			@SuppressWarnings("unchecked")
			List<Element> expItemList = root.getChildren();
			Iterator<Element> expItemItor = expItemList.iterator();
			LinkedHashMap<String, Parameter> noGroupParams = new LinkedHashMap<String, Parameter>();
			while (expItemItor.hasNext()) {
				Element grouElem = expItemItor.next();
				String groupName = grouElem.getName();
				if (!groupName.equals("param")) {
					LinkedHashMap<String, Parameter> params = new LinkedHashMap<String, Parameter>();
					@SuppressWarnings("unchecked")
					List<Element> paramList = grouElem.getChildren();
					Iterator<Element> paramItor = paramList.iterator();
					while (paramItor.hasNext()) {
						Element paramElem = paramItor.next();
						String name = "";
						String value = "";
						String type = "";
						LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
						@SuppressWarnings("unchecked")
						List<Attribute> aList = paramElem.getAttributes();
						for (Attribute attribute : aList) {
							if (attribute.getName().equals("name")) {
								name = paramElem.getAttributeValue("name");
							} else if (attribute.getName().equals("value")) {
								value = paramElem.getAttributeValue("value");
							} else if (attribute.getName().equals("type")) {
								type = paramElem.getAttributeValue("type");
							} else {
								attributes.put(attribute.getName(), attribute.getValue());
							}
						}

						Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
						params.put(name, parameter);
					}
					paramsMap.put(groupName, params);
				} else {
					String name = "";
					String value = "";
					String type = "";
					LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
					@SuppressWarnings("unchecked")
					List<Attribute> aList = grouElem.getAttributes();
					for (Attribute attribute : aList) {
						if (attribute.getName().equals("name")) {
							name = grouElem.getAttributeValue("name");
						} else if (attribute.getName().equals("value")) {
							value = grouElem.getAttributeValue("value");
						} else if (attribute.getName().equals("type")) {
							type = grouElem.getAttributeValue("type");
						} else {
							attributes.put(attribute.getName(), attribute.getValue());
						}
					}

					Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
					noGroupParams.put(name, parameter);
				}
			}

			if (!noGroupParams.isEmpty()) {
				paramsMap.put("others", noGroupParams);
			}

			return paramsMap;
		} catch (Exception e) {
			// On failure the groups completed so far are returned, not null, and others is not
			// added.
			log.error(e.getMessage());
			log.error("Failed to parse contents.");
			return paramsMap;
		}
	}

	/**
	 * clone the console card map
	 * 
	 * @return
	 */
	public static Map<String, Map<String, Card>> cloneConsoleCardMap() {
		// Copies only id, cardNo, maxCardNo and minCardNo into new Card objects; all other Card
		// fields keep their defaults. The inner maps are keyed by card.id, not by the original
		// key.
		Map<String, Map<String, Card>> consoleCardMap = CompManager.getInstance().getConsoleCardMap();
		Map<String, Map<String, Card>> cloneCardMap = new LinkedHashMap<String, Map<String, Card>>();
		if (consoleCardMap == null || consoleCardMap.isEmpty()) {
			return cloneCardMap;
		}

		// clone the cardMap
		for (Entry<String, Map<String, Card>> entry : consoleCardMap.entrySet()) {
			Map<String, Card> groupMap = new LinkedHashMap<String, Card>();
			for (Entry<String, Card> cardEntry : entry.getValue().entrySet()) {
				Card rawCard = cardEntry.getValue();
				Card card = new Card();
				card.id = rawCard.id;
				card.cardNo = rawCard.cardNo;
				card.maxCardNo = rawCard.maxCardNo;
				card.minCardNo = rawCard.minCardNo;
				groupMap.put(card.id, card);
			}
			cloneCardMap.put(entry.getKey(), groupMap);
		}

		return cloneCardMap;

	}

	/**
	 * 读取http.ini文件中的host地址和timeout值
	 * 
	 * @return 如果文件读取失败，返回null
	 */
	public static String[] getHttpConfig() {
		// Returns six strings from the client section of http.ini: the four dot-separated parts of
		// ip, then port, then timeout. An ip with fewer than four parts throws
		// ArrayIndexOutOfBoundsException. Only IOException is caught and turned into null.
		File httpFile = ConfigFileManager.getConsoleConfigFilePath(NMRGlobal.getInstance().getConsoleVersion(), "http.ini");
		if (httpFile == null) {
			log.error("the httpFile isn't exists");
			return null;
		}
		IniConfigIO iniCfg = new IniConfigIO();
		String[] httpInfo = new String[6];

		try {
			iniCfg.read(httpFile.getAbsolutePath());
			String ip = iniCfg.getValue("client", "ip");
			String[] tempStr = ip.split("\\.");
			for (int i = 0; i < 4; i++) {
				httpInfo[i] = tempStr[i];
			}
			httpInfo[4] = iniCfg.getValue("client", "port");
			httpInfo[5] = iniCfg.getValue("client", "timeout");
			return httpInfo;
		} catch (IOException e) {

			log.error(e.getMessage());
			return null;
		}
	}

	public static void saveHttpConfig(String[] httpInfor) {
		// Expects the six-element layout that getHttpConfig returns. The first four parts are
		// joined with dots, so {"a","b","c","d", port, timeout} writes ip "a.b.c.d".
		if (null == httpInfor || httpInfor.length != 6) {
			log.error("input is null or format error");
			return;
		}
		File httpFile = ConfigFileManager.getConsoleConfigFilePath(NMRGlobal.getInstance().getConsoleVersion(), "http.ini");
		if (httpFile == null) {
			log.error("the httpFile isn't exists");
			return;
		}
		String ip = String.format("%s.%s.%s.%s", httpInfor[0], httpInfor[1], httpInfor[2], httpInfor[3]);
		String port = httpInfor[4];
		String timeout = httpInfor[5];
		IniConfigIO iniCfg = new IniConfigIO();

		try {
			LinkedHashMap<String, NMRProperties> sections = iniCfg.read(httpFile.getAbsolutePath());
			// If there is no client section nothing changes, but the file is still rewritten from
			// the sections that were read.
			if (sections.containsKey("client")) {
				NMRProperties nmrProperties = sections.get("client");
				nmrProperties.put("ip", ip);
				nmrProperties.put("port", port);
				nmrProperties.put("timeout", timeout);
			}
			iniCfg.write(httpFile.getAbsolutePath(), sections);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * To read from xml
	 * @param contents
	 * @return
	 */
	public static List<DigitalLockModel> parseContentsForDigitalLock(String contents) {
		// Expects a root whose child solvents holds one element per solvent, each with a name
		// attribute and param children. If solvents is missing, getChild returns null and the
		// NullPointerException is caught, giving an empty list. After a later failure, the models
		// parsed so far are returned.
		SAXBuilder xmlBuilder = createSafeBuilder();
		Reader reader = new StringReader(contents);
		List<DigitalLockModel> paramsList = new ArrayList<DigitalLockModel>();
		try {
			Document doc = xmlBuilder.build(reader);
			Element root = doc.getRootElement();
			Element solvents = root.getChild("solvents");

			@SuppressWarnings("unchecked")
			List<Element> expItemList = solvents.getChildren();
			Iterator<Element> expItemItor = expItemList.iterator();
			DigitalLockModel digitalLockModel = null;

			while (expItemItor.hasNext()) {
				// Each solvent gets a fresh model and its own params map.
				digitalLockModel = new DigitalLockModel(); 
				
				Element solvent = expItemItor.next();
				String solventName = solvent.getAttributeValue("name");
				LinkedHashMap<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();
				@SuppressWarnings("unchecked")
				List<Element> paramList = solvent.getChildren();
				Iterator<Element> paramItor = paramList.iterator();
				while (paramItor.hasNext()) {
					Element paramElem = paramItor.next();
					String name = "";
					String value = "";
					String type = "";
					LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
					@SuppressWarnings("unchecked")
					List<Attribute> aList = paramElem.getAttributes();
					for (Attribute attribute : aList) {
						if (attribute.getName().equals("name")) {
							name = paramElem.getAttributeValue("name");
						} else if (attribute.getName().equals("value")) {
							value = paramElem.getAttributeValue("value");
						} else if (attribute.getName().equals("type")) {
							type = paramElem.getAttributeValue("type");
						} else {
							attributes.put(attribute.getName(), attribute.getValue());
						}
					}

					Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
					parameters.put(name, parameter);
				}
				
				digitalLockModel.setSolventName(solventName);
				digitalLockModel.setParams(parameters);
				paramsList.add(digitalLockModel);
			}

			return paramsList;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to parse contents.2");
			return paramsList;
		}
	}

	/**
	 * Stores selection as the text 'true' or 'false' in the installExampledata row of DataService.
	 * Gives false when the service is missing or the update reports failure. Once obtained, the
	 * service is released on every path.
	 */
	public static boolean saveDataService(boolean selection) {
		ServiceReference<INMRDataBase> reference = Activator.getOsgiContext().getServiceReference(INMRDataBase.class);
		if (reference == null) {
			log.error("Failed to get INMRDataBase service reference.");
			return false;
		}

		INMRDataBase database = Activator.getOsgiContext().getService(reference);
		if (database == null) {
			Activator.getOsgiContext().ungetService(reference);
			log.warn("Failed to get INmrDataBase service.");
			return false;
		}

		String sql = "update DataService set value='" + selection + "' where name='installExampledata'";
		if (!database.executeSql(sql, "Global")) {
			log.error("Failed to save DataService");
			Activator.getOsgiContext().ungetService(reference);
			return false;
		}
		Activator.getOsgiContext().ungetService(reference);
		return true;
	}

	// 转义SQL字符串常量中的单引号，null保持为null
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal: it's becomes
		// it''s. Non-strings go through String.valueOf. When the result is null, the callers'
		// string concatenation turns it into the text null.
		return value == null ? null : String.valueOf(value).replace("'", "''");
	}

	// 创建不解析外部实体的SAXBuilder
	private static SAXBuilder createSafeBuilder() {
		// Disables external general entities, external parameter entities and loading of external
		// DTDs for documents parsed by parseContents and parseContentsForDigitalLock.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

}
