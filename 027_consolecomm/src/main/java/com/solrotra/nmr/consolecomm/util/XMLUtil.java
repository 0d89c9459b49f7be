package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.slf4j.Logger;

/**
 * XML text for parameter sets sent to the console.
 */
public class XMLUtil {

	private static Logger log = LoggerFactory.getLogger(XMLUtil.class);

	/**
	 * Writes the parameters as bare param elements under one "parameters" root, the form the
	 * console takes for "insParamConfig": name, value, type, then every attribute. Returns "" for
	 * a null or empty map or on failure.
	 */
	public static String getXmlDoc(Map<String, Parameter> paramsMap) {
		try {
			if (paramsMap == null || paramsMap.isEmpty()) {
				return "";
			}

			StringBuffer sbf = new StringBuffer();
			sbf.append("<parameters>");
			for (String paramName : paramsMap.keySet()) {
				Parameter param = paramsMap.get(paramName);
				sbf.append("\r\n<param name=\"" + escapeXml(paramName) + "\"");
				sbf.append(" value=\"" + escapeXml(param.getStringValue()) + "\"");
				sbf.append(" type=\"" + param.getType().toString() + "\"");
				Map<String, String> attributesList = param.getAttributes();
				for (String name : attributesList.keySet()) {
					sbf.append(" " + name + "=\"" + escapeXml(attributesList.get(name)) + "\"");
				}
				sbf.append(" />");
			}
			sbf.append("</parameters>");
			return sbf.toString();
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to get xml documents.");
			return "";
		}
	}

	public static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The shim coefficient files are stored encrypted by the maker; this build holds no decoder
	 * for them, so reading one fails and the caller reports the read as failed.
	 */
	public static String decryptString(String encrypted) {
		throw new UnsupportedOperationException("encrypted shim coefficient files cannot be read by this build");
	}
}
