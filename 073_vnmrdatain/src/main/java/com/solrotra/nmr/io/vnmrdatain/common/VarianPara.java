/*
 * Holds one procpar parameter's attributes as plain strings, one field each, with a getter and a
 * setter per field. Nothing is parsed, checked or converted here, and each field stays null until
 * its setter runs.
 */
package com.solrotra.nmr.io.vnmrdatain.common;

/**
 * Attributes of one procpar parameter as read from its three lines: the ten fields that follow
 * the name on the attribute line, the value line and the enumeration line. VnmrDataOut writes
 * them back in the same order.
 */
public class VarianPara {
	/**
	 * The ten attribute-line fields follow in the order they appear after the name.
	 */
	private String subType;
	private String type;
	private String maxValue;
	private String minValue;
	private String stepSize;
	private String group;
	private String dGroup;
	private String protection;
	private String active;
	private String intptr;
	/**
	 * secLine and thirdLine hold the value line and the enumeration line as whole strings,
	 * unsplit.
	 */
	private String secLine;
	private String thirdLine;

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getStepSize() {
		return stepSize;
	}

	public void setStepSize(String stepSize) {
		this.stepSize = stepSize;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * The accessor names for dGroup keep the lower-case d, as getdGroup and setdGroup.
	 */
	public String getdGroup() {
		return dGroup;
	}

	public void setdGroup(String dGroup) {
		this.dGroup = dGroup;
	}

	public String getProtection() {
		return protection;
	}

	public void setProtection(String protection) {
		this.protection = protection;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getIntptr() {
		return intptr;
	}

	public void setIntptr(String intptr) {
		this.intptr = intptr;
	}

	public String getSecLine() {
		return secLine;
	}

	public void setSecLine(String secLine) {
		this.secLine = secLine;
	}

	public String getThirdLine() {
		return thirdLine;
	}

	public void setThirdLine(String thirdLine) {
		this.thirdLine = thirdLine;
	}
}
