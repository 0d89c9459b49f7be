/*
 * Parses a fragment of sibling parameter elements into an insertion-ordered map of Parameter
 * objects keyed by name, and writes that map back out as the same kind of elements. loadAcquParas
 * wraps the text in a root element and clears the map. It then builds one Parameter per child
 * element through ParameterFactory. getParaString walks the map in insertion order. getParas and
 * addPara work on that same live map, so callers see and change the state that both methods use.
 */
package com.solrotra.nmr.parameters;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

public class AcquPara {
	Logger logger = LoggerFactory.getLogger(AcquPara.class);
	Logger log = LoggerFactory.getLogger("EmcInterface");
	/**
	 * Keeps insertion order, so getParaString writes parameters in the order they were loaded or
	 * added.
	 */
	private Map<String, Parameter> acquParas=new LinkedHashMap<String, Parameter>();
	public Map<String, Parameter> getParas(){
		return this.acquParas;
	}
	public void addPara(String name,Parameter para) {
		acquParas.put(name, para);
	}
	public boolean loadAcquParas(String xmlText) {
		// Empty text returns false without clearing the map, so the previous parameters stay in
		// place.
		if (xmlText.isEmpty()) {
			return false;
		}
		// The input is a run of sibling elements with no single root, and the XML parser needs one
		// root.
		String paramString = "<AcqParam>\n" + xmlText + "\n" + "</AcqParam>";
		SAXBuilder builder = new SAXBuilder();
		// External entities, external DTD loading and entity expansion are switched off, so
		// parsing reads only the given string.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builder.setExpandEntities(false);
		try {

			// The map is cleared before parsing. A failure inside build leaves it empty, and a
			// failure inside the loop leaves it partly filled.
			acquParas.clear();
			Document document = builder.build(new InputSource(new StringReader(paramString)));
			Element element = document.getRootElement();
			List<Element> elements = element.getChildren();
			for (Element em : elements) {
				String paraName = "";
				String paraValue = "";
				String paraType = "";
				LinkedHashMap<String, String> attributes=new LinkedHashMap<>();
				List<Attribute> listAttributes = em.getAttributes();
				int attriSize = listAttributes.size();
				// name, value and type are taken out separately. Every other attribute goes into
				// the extra map in document order. A missing name, value or type stays as an empty
				// string.
				for (int i = 0; i < attriSize; i++) {
					if (listAttributes.get(i).getName().equals("name")) {
						paraName = em.getAttributeValue("name");
					} else if (listAttributes.get(i).getName().equals("value")) {
						paraValue = em.getAttributeValue("value");
					} else if (listAttributes.get(i).getName().equals("type")) {
						paraType = em.getAttributeValue("type");
					} else {
						attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
					}

				}
				Parameter param=ParameterFactory.creatParameter(paraType, paraName, paraValue, attributes,null,null);
				// When two elements share a name, the later Parameter replaces the earlier one but
				// keeps the earlier key's position in the order.
				acquParas.put(paraName, param);
			}
			return true;
		}

		catch (Exception e) {
			logger.error("load acquparas failed.");
			log.error("load acquparas failed.");
		}
		return false;

	}
	private static String escapeAttr(Object value) {
		// String.valueOf turns a null into the text "null" before it is escaped.
		return XMLUtil.escapeXml(String.valueOf(value));
	}
	public String getParaString() {
		String acquParaString="";
		for(String paraName:acquParas.keySet()) {
			Parameter parameter =acquParas.get(paraName);
			// Each entry becomes one self-closing param element ending in a newline. The name,
			// type and value come first, followed by the extra attributes in their stored order.
			acquParaString+="<param name=\""+escapeAttr(parameter.getName()) + "\" type=\""+ escapeAttr(parameter.getType())+ "\" value=\"" + escapeAttr(parameter.getValue()) + "\"";
			Map<String ,String> attrs= parameter.getAttributes();
			for(String key:parameter.getAttributes().keySet()) {
				acquParaString+=(" "+key+"=\"" + escapeAttr(attrs.get(key)) + "\"");
			}
			acquParaString+="/>\n";
		}
		return acquParaString;
	}
}
