package com.solrotra.nmr.instrument.models;

import java.util.Map;

/**
 * One nucleus element of a solvent's chemical shift entry: its name attribute and its child
 * elements (name to text).
 */
public class NucleusModel {

	private String name;
	private Map<String, String> map;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	/**
	 * The nucleus element as read: &lt;nucleus name="..."&gt; with one child element per map entry.
	 */
	public String getXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<nucleus name=\"").append(escape(name)).append("\">");
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
		}
		sb.append("</nucleus>");
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
