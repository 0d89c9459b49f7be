package com.solrotra.nmr.ui_webserver.entity;

/**
 * One experiment template sent over MQTT: its name (the template file name without extension)
 * and the text of the autopara.xml it holds.
 */
public class TemplateDto {
	private String name;
	private String parameterXML;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParameterXML() {
		return parameterXML;
	}

	public void setParameterXML(String parameterXML) {
		this.parameterXML = parameterXML;
	}
}
