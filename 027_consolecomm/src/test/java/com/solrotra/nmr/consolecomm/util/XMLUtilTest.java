package com.solrotra.nmr.consolecomm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class XMLUtilTest {

	@Test
	void instrumentParamsBecomeParamElements() throws Exception {
		LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		attrs.put("unit", "us");
		Map<String, Parameter> params = new LinkedHashMap<>();
		params.put("minDeadTime", ParameterFactory.creatParameter("long", "minDeadTime", "12", attrs, null, null));
		params.put("specreverse", ParameterFactory.creatParameter("bool", "specreverse", "true", null, null, null));

		String xml = XMLUtil.getXmlDoc(params);
		Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		assertEquals("parameters", root.getName());
		List<?> children = root.getChildren("param");
		assertEquals(2, children.size());
		Element first = (Element) children.get(0);
		assertEquals("minDeadTime", first.getAttributeValue("name"));
		assertEquals("12", first.getAttributeValue("value"));
		assertEquals("long", first.getAttributeValue("type"));
		assertEquals("us", first.getAttributeValue("unit"));
		assertEquals("bool", ((Element) children.get(1)).getAttributeValue("type"));

		assertEquals("", XMLUtil.getXmlDoc(new LinkedHashMap<>()));
	}
}
