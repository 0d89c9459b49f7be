/*
 * Reads a WNMR parameter XML document, given as a file path, an input stream or a string, into a
 * flat ParameterSet. Group elements are only walked. For each param element, its attributes and
 * its rule and trig children are gathered and passed to ParameterFactory, which builds a parameter
 * of the declared type, string by default. The constructors parse at once, and GetParameterSet
 * returns the set, which is null when the factory rejects a parameter; other errors are logged.
 */
package com.solrotra.nmr.io.datainout.commonread;

import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * 从文件中读取WNMR参数数据
 */
public class WNMRParamReader {
	private String filePathName;
	/**
	 * Null until a file or text parse names it, and reset to null when a parameter cannot be
	 * created.
	 */
	private ParameterSet XMLParaSet = null;
	private Logger log = LoggerFactory.getLogger("DataIO");

	public WNMRParamReader(String filePath) {
		filePathName = filePath;
		parseParamXml();
	}

	/**
	 * The stream path keeps the given name: unlike the other two paths, it adds into this set
	 * instead of naming a new one from the root, and it also prints the stack trace on failure.
	 */
	public WNMRParamReader(String name, InputStream is) {
		XMLParaSet = new ParameterSet(name);
		parseParamXml(is);
	}
	
	/**
	 * The given name is replaced by the root's name attribute once the text parses.
	 */
	public WNMRParamReader(String name, String text) {
		XMLParaSet = new ParameterSet(name);
		parseParamXml1(text);
	}

	public ParameterSet GetParameterSet() {
		return XMLParaSet;
	}

	private void parseParamXml() {
		SAXBuilder builder = new SAXBuilder();
		// 禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// 构造文档对象
			File XMLFile = new File(filePathName);
			Document doc = builder.build(XMLFile);
			// 获取根元素
			Element rootElem = doc.getRootElement();

			XMLParaSet = new ParameterSet(rootElem.getAttributeValue("name"));
			AddParameter(XMLParaSet, rootElem);// parse and add parameters
		} catch (Exception e) {
			log.error("failed to paraseParamXml: " + e.getMessage());
		}
	}

	private void parseParamXml(InputStream is) {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// 构造文档对象
			Document doc = builder.build(is);
			// 获取根元素
			Element rootElem = doc.getRootElement();

			AddParameter(XMLParaSet, rootElem);// parse and add parameters
		} catch (Exception e) {
			log.error("failed to paraseParamXml: " + e.getMessage());
			e.printStackTrace();
		}
	}
    private void parseParamXml1(String text){
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        StringReader sReader = null;
        try {
	        sReader = new StringReader(text);
	        InputSource source = new InputSource(sReader);
	        Document doc = builder.build(source);
			// 获取根元素
	        Element rootElem = doc.getRootElement();
	        XMLParaSet = new ParameterSet(rootElem.getAttributeValue("name"));
	        AddParameter(XMLParaSet, rootElem);// parse and add parameters
        } catch (Exception e) {
        	if(sReader != null){
        		sReader.close();
        	}
            log.error(e.getMessage());
        }
    }

	/**
	 * A childless group adds nothing. Because groups add no level, parameters in nested groups all
	 * land in the same set. Elements that are neither group nor param are ignored along with their
	 * subtree.
	 */
	private void AddParameter(ParameterSet parent, Element element) throws Exception {
		if (element.getName().equals("group")) {// 节点（组）元素
			List<Element> eleList = element.getChildren();// 获得该节点的所有子节点 List数组
			if (eleList.size() == 0)
				return;
			for (Element eleChild : eleList) {
				AddParameter(parent, eleChild);
			}
		} else if (element.getName().equals("param")) {// 参数元素
			String paraName = "";
			String paraValue = "";
			String paraValueType = "string";// default is string type.
			LinkedHashMap<String, String> paraAttributes = new LinkedHashMap<String, String>();
			List<String> rules = new CopyOnWriteArrayList<String>();
			String trigger = "";// trig
			// 从元素节点中获取该参数的名字，值，类型
			List<Attribute> attList = element.getAttributes();// 获得该节点的属性数组
			// A param with no attributes at all is skipped without notice.
			if (attList == null || attList.size() == 0)
				return;
			// The name, value, type and trigger attributes fill their own variables, matched
			// against the string forms of the ParaAttributes constants. Every other attribute is
			// kept in paraAttributes in document order.
			for (Attribute attribute : attList) {
				String attributeName = attribute.getName();
				String attributeValue = attribute.getValue();
				if (attributeName.equals(ParaAttributes.NAMR.toString()))
					paraName = attributeValue;
				else if (attributeName.equals(ParaAttributes.VALUE.toString()))
					paraValue = attributeValue;
				else if (attributeName.equals(ParaAttributes.TYPE.toString()))
					paraValueType = attributeValue;
				else if (attributeName.equals(ParaAttributes.TRIGGER.toString()))// trigger attribute
					trigger = attributeValue;
				else
					// elementAttribute put in attributes
					paraAttributes.put(attributeName, attributeValue);
			}

			// Each rule child adds its text to rules in order. A trig child's text overrides any
			// trigger attribute, and with several trig children the last one wins.
			List<Element> eleList = element.getChildren();
			if (eleList != null && eleList.size() > 0) {
				for (Element elementChild : eleList) {
					String childName = elementChild.getName();
					if (childName.equals("rule")) {
						String rule = elementChild.getValue();
						rules.add(rule);
						continue;
					}

					if (childName.equals("trig"))// if the child is trig element
						trigger = elementChild.getValue();
				}
			}

			Parameter parameter = ParameterFactory.creatParameter(paraValueType, paraName, paraValue, paraAttributes,
					rules, trigger);
			// A null from the factory clears the whole result set and stops parsing. The exception
			// reaches the calling parse method's catch, which logs it, so GetParameterSet then
			// returns null and parameters added earlier are lost with the set.
			if (parameter == null) {
				XMLParaSet = null;
				throw new Exception("Create parameter " + paraName + " exception.");
			}
			parent.addParameter(parameter);
		}
	}
}
