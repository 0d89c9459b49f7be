/*
 * Reads global.xml from the config folder into NmrGlobal and writes changes back to it.
 * readXmlFile walks two levels below the root, reading each grandchild's name and value attributes
 * and passing known names to NmrGlobal setters. modifyXmlFile and setDefaultLanguage load the
 * document, change it in memory and rewrite the whole file through saveGlobal. Those three methods
 * hold NmrGlobal's lock, so their reads and rewrites of the file never interleave. writeXml is
 * separate: it parses a given string with dom4j and writes it to any path, without taking the
 * lock.
 */
package com.solrotra.nmr.common.system;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class GlobalConfigIO {
	private static Logger log = LoggerFactory.getLogger(GlobalConfigIO.class);

	private final String NODE_LANGUAGE = "language";
	private final String NODE_SUPPORT = "support";
	private final String ATTR_DEFAULT = "default";

	/**
	 * Failure is only logged. Callers that need to know whether loading worked must call
	 * readXmlFile and check its result.
	 */
	public void InitGlobalParams() {
		if (!readXmlFile()) {
			log.error("init Global.xml file failed");
		}
	}

	/**
	 * 读取xml文件
	 *
	 * @return
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public boolean readXmlFile() {
		InputStream in = null;
		SAXBuilder sb;
		synchronized (NmrGlobal.getInstance().lock) {
			try {
				sb = new SAXBuilder();
				// 禁止加载外部实体和外部DTD
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// 获取Global文件
				File confComponentFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
				if (confComponentFile == null) {
					log.error("xml file is not existed");
					// Returning here releases the lock. The finally block still runs, with in
					// still null.
					return false;
				}
				String filePath = confComponentFile.getAbsolutePath();
				in = new FileInputStream(filePath);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();
				List itemList = root.getChildren();
				Iterator it = itemList.iterator();
				while (it.hasNext()) {
					Element itemparam = (Element) it.next();
					// The language element's default attribute goes to NmrGlobal. A missing
					// attribute passes null.
					if (itemparam.getName().equals(NODE_LANGUAGE)) {
						String defaultLang = itemparam.getAttributeValue(ATTR_DEFAULT);
						NmrGlobal.getInstance().setDefaultLanguage(defaultLang);
					}
					List list = itemparam.getChildren();
					Iterator listIt = list.iterator();
					while (listIt.hasNext()) {
						Element item = (Element) listIt.next();
						String name = "";
						String value = "";
						LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

						// 属性的处理
						List<Attribute> listAttributes = item.getAttributes();
						int n = listAttributes.size();
						// name and value stay "" when the attributes are absent, so an element
						// without them can only reach the branches that test element names.
						for (int i = 0; i < n; i++) {
							if (listAttributes.get(i).getName().equals("name")) {
								name = item.getAttributeValue("name");
							} else if (listAttributes.get(i).getName().equals("value")) {
								value = item.getAttributeValue("value");
							} else {
								attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
							}
						}

						// The name tests come before the element-name tests. A support element
						// that also carries name="solvent" therefore sets the solvent and is not
						// added as a language.
						if (name.equals("lockfrqb")) {
							// A missing or non-numeric value throws NumberFormatException. The
							// outer catch then returns false and skips every later item, while
							// settings already applied stay in NmrGlobal.
							NmrGlobal.getInstance().setLockFreq(Double.parseDouble(value));
						} else if (name.equals("locknucleus")) {
							// A lock nucleus of "H2" is stored as "D"; any other value is stored
							// unchanged.
							if (value.equals("H2"))
								value = "D";
							NmrGlobal.getInstance().setLockNucleus(value);
						} else if (name.equals("sample")) {
							NmrGlobal.getInstance().setSample(value);
						} else if (name.equals("solvent")) {
							NmrGlobal.getInstance().setSolvent(value);
						} else if (name.equals("processOnly")) {
							// Boolean.valueOf gives true only for "true", in any case; "", "1" and
							// anything else give false.
							NmrGlobal.getInstance().setProcessOnly(Boolean.valueOf(value));
						} else if (itemparam.getName().equals(NODE_LANGUAGE)
								&& item.getName().equals(NODE_SUPPORT)) {
							NmrGlobal.getInstance().addLanguage(item.getText());
						} else if (itemparam.getName().equals("sample")) {
							NmrGlobal.getInstance().setSample(value);
						} else if (name.equals("isUI")) {
							// Only the exact string "1" turns the UI flag on.
							NmrGlobal.getInstance().setUi("1".equals(value));
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a parse error or a missing attribute value, ends the
				// read with false. The exception itself is not logged.
				log.error("failed to read xml file");
				return false;

			} finally {
				// The input stream is closed on every path. A failure to close is printed and does
				// not change the result.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;

	}

	/**
	 * 修改配置文件
	 *
	 * @param globalFile
	 * @param name
	 * @param value
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public boolean modifyXmlFile(File globalFile, String name, String value) {
		// Sets the value of every param with the given name under the shared lock; other params
		// and elements are kept. Returns false when the file cannot be read or written.
		synchronized (NmrGlobal.getInstance().lock) {
			try {
				SAXBuilder sb = new SAXBuilder();
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = sb.build(globalFile);
				Iterator it = doc.getRootElement().getChildren().iterator();
				while (it.hasNext()) {
					Iterator paramIt = ((Element) it.next()).getChildren().iterator();
					while (paramIt.hasNext()) {
						Element item = (Element) paramIt.next();
						// Only elements exactly two levels below the root are checked. Elements
						// with no name attribute return null and are skipped, while a null name
						// argument throws NullPointerException, which is caught and returned as
						// false.
						if (name.equals(item.getAttributeValue("name"))) {
							// setAttribute adds the value attribute when the element lacks one.
							item.setAttribute("value", value);
						}
					}
				}
				// The file is rewritten even when no element matched, so it is always reformatted
				// to the pretty layout.
				saveGlobal(globalFile, doc);
				return true;
			} catch (Exception e) {
				log.error("modify xml file failed");
				return false;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public boolean setDefaultLanguage(String language) {
		synchronized (NmrGlobal.getInstance().lock) {
			// Returns false without creating anything when global.xml does not exist.
			File global = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
			if (global == null) {
				return false;
			}

			try {
				SAXBuilder builder = new SAXBuilder();
				// 禁止加载外部实体和外部DTD
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = builder.build(global);
				Element root = doc.getRootElement();

				// 处理Language元素
				Element languageElem = null;
				List<Element> elements = root.getChildren();
				// The first language element is used. If there is none, a new one is appended at
				// the end of the root.
				for (Element element : elements) {
					if (element.getName().equals(NODE_LANGUAGE)) {
						languageElem = element;
						break;
					}
				}
				if (languageElem == null) {
					languageElem = new Element(NODE_LANGUAGE);
					root.addContent(languageElem);
				}
				// 设置默认值
				if (languageElem != null) {
					languageElem.setAttribute(ATTR_DEFAULT, language);
					// 处理Support元素
					Element supportElem = null;
					elements = languageElem.getChildren();
					for (Element element : elements) {
						// Matching ignores case. For "en", an existing support element containing
						// "EN" is reused and its text rewritten to "en", so no duplicate is added.
						if (element.getName().equals(NODE_SUPPORT) && element.getText().equalsIgnoreCase(language)) {
							supportElem = element;
							break;
						}
					}
					// When no support element matches, a new one is appended, so each new language
					// adds one support element.
					if (supportElem == null) {
						supportElem = new Element(NODE_SUPPORT);
						languageElem.addContent(supportElem);
					}
					// 设置默认值
					if (supportElem != null) {
						supportElem.setText(language);
					}
				}
				// saveGlobal throws on failure; the catch below logs it.
				saveGlobal(global, doc);
			} catch (Exception e) {
				log.error("Modify default language failed.");
				return false;
			}
			return true;
		}
	}

	/**
	 * Truncates the file and writes the whole document in pretty UTF-8 form. Errors from opening
	 * or writing propagate to the caller; an error on close is printed and not rethrown.
	 */
	private void saveGlobal(File global, Document doc) throws IOException {
		FileOutputStream fos = null;
		try {
			// 设置换行Tab或空格
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			XMLOutputter xmlOut = new XMLOutputter(format);
			fos = new FileOutputStream(global);
			xmlOut.output(doc, fos);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * <p>函数说明 ：写XML文件</p>
	 * @param filePath
	 * @param xmlContents
	 * @return
	 */
	public static boolean writeXml(String filePath, String xmlContents) {
		// Any parse or write error is logged with its message and returns false. No lock is taken.
		XMLWriter writer = null;
		try {
			// xml内容生成doc对象
			org.dom4j.Document docment = DocumentHelper.parseText(xmlContents);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8"); // 指定XML编码
			// 实例化对象
			writer = new XMLWriter(new FileOutputStream(new File(filePath)), format);
			writer.write(docment);
			writer.close();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to write xml file.");
			return false;
		}finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return true;
	}
}
