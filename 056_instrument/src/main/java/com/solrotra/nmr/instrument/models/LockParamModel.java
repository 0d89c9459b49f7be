/*
 * Describes one lock parameter entirely as strings (name, description, value, type and min/max
 * bounds) and renders it as a single XML param element.
 */
package com.solrotra.nmr.instrument.models;

public class LockParamModel {
	
	private String name = "";
	private String discription = "";
	private String value = "0";
	private String type = "integer";
	private String max = "1";
	private String min = "0";
	
	/**
	 * This five-argument form leaves the description at its empty-string default, so getXML writes
	 * description="" for it.
	 */
	public LockParamModel(String name,String value,String type,String max,String min){
		this.name = name;
		this.value = value;
		this.type = type;
		this.max = max;
		this.min = min;
	}
	
	public LockParamModel(String name,String discription,String value,String type,String max,String min){
		this.name = name;
		this.discription = discription;
		this.value = value;
		this.type = type;
		this.max = max;
		this.min = min;
	}
	
	/**
	 * Keeps every default: empty name and description, value "0", type "integer", min "0" and max
	 * "1".
	 */
	public LockParamModel(){}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}
	
	/**
	 * Fields are concatenated as they stand, with no escaping; for example name "gain" and value
	 * "5" with other defaults give <param name="gain" description="" value="5" type="integer"
	 * max="1" min="0"/>.
	 */
	public String getXML(){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("<param name=\"" + name + "\" description=\"" + discription
				+ "\" value=\"" + value + "\" type=\"" + type + "\" max=\""
				+ max + "\" min=\"" + min + "\"/>");
		return sBuilder.toString();
	}
	
	
}
