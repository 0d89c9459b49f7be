package com.solrotra.nmr.process.prints.layoutmodel;

import com.solrotra.nmr.process.prints.models.PrintStruct.ParamType;

/**
 * One parameter line of the print parameter list: name, value and the section (type) it is
 * listed under.
 */
public class PrintParamModel {

	private String name = "";
	private String value = "";
	private ParamType type;

	public PrintParamModel() {
	}

	public PrintParamModel(String name, String value, ParamType type) {
		this.setName(name);
		this.setValue(value);
		this.setType(type);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (null != name)
			this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		if (null != value)
			this.value = value;
	}

	public ParamType getType() {
		return type;
	}

	public void setType(ParamType type) {
		this.type = type;
	}
}
