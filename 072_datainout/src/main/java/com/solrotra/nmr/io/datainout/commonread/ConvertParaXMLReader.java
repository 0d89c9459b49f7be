/*
 * Reads an XML file at construction into a flat ParameterSet named after the root's name
 * attribute. Each param element becomes a string parameter whose value is the element's text.
 * Elements of any other name are walked recursively but add no level, so every param lands in the
 * one set. Parse failures are only logged, and GetParameterSet then returns null.
 */
package com.solrotra.nmr.io.datainout.commonread;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * 从文件中读取自定义参数数据
 *
 */
public class ConvertParaXMLReader {
	private String filePathName;
	private ParameterSet XMLParaSet = null;
	private Logger log = LoggerFactory.getLogger("DataIO");

	public ConvertParaXMLReader(String filePath) {
		filePathName = filePath;
		parseParamXml();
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

			// The root itself then goes through AddParameter, so a root named param would become
			// the set's only parameter.
			XMLParaSet = new ParameterSet(rootElem.getAttributeValue("name"));
			AddParameter(XMLParaSet, rootElem);// parse and add parameters
		} catch (Exception e) {
			log.error("Parse xml file failed!");
		}
	}

	private void AddParameter(ParameterSet parent, Element element) {
		// Any element not named param is treated as a container: its children are visited in
		// document order, and a childless container adds nothing.
		if (!element.getName().equals("param")) {// 节点（组）元素
			List<?> eleList = element.getChildren();
			if (eleList.size() == 0)
				return;
			for (Object eleChild : eleList) {
				if (eleChild instanceof Element) {
					// 有子节点，递归解析子节点
					AddParameter(parent, (Element) eleChild);
				}
			}
		} else {
			String paraName = element.getAttributeValue("name");// 节点属性
			// getValue gives the concatenated text of the element and its descendants, which
			// becomes the parameter value; attributes other than name are ignored.
			String convertRule = element.getValue();
			Parameter parameter = new ParameterString(paraName, convertRule, null, null, null);
			parent.addParameter(parameter);
		}
	}

}
