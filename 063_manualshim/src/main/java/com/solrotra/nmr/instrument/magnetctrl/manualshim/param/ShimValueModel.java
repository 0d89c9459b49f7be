/*
 * Holds the values for one shim as a mutable record: its name, input value, standard value, actual
 * value, difference and description, with a getter and setter for each field. The constructors
 * differ only in which fields they set, and fields they leave out keep the default 0 or null. diff
 * is stored as it is passed in and is never computed from the other fields. toString lists all six
 * fields.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.param;

public class ShimValueModel {

	private String name;
	private int inputValue;
	private int standardValue;
	private int actualValue;
	private int diff;
	private String description;
	
	/**
	 * description stays null.
	 */
	public ShimValueModel(String name, int inputValue, int standardValue, int actualValue, int diff){
		this.name = name;
		this.inputValue = inputValue;
		this.standardValue = standardValue;
		this.actualValue = actualValue;
		this.diff = diff;
	}
	
	/**
	 * standardValue stays 0 and description stays null.
	 */
	public ShimValueModel(String name, int inputValue, int actualValue, int diff){
		this.name = name;
		this.inputValue = inputValue;
		this.actualValue = actualValue;
		this.diff = diff;
	}
	
	public ShimValueModel(String name, int inputValue, int standardValue, int actualValue, int diff, String discription){
		this.name = name;
		this.inputValue = inputValue;
		this.standardValue = standardValue;
		this.actualValue = actualValue;
		this.diff = diff;
		this.description = discription;
	}
	
	/**
	 * Leaves every field at its default; set the values through the setters.
	 */
	public ShimValueModel(){
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getInputValue() {
		return inputValue;
	}

	public void setInputValue(int inputValue) {
		this.inputValue = inputValue;
	}

	public int getStandardValue() {
		return standardValue;
	}

	public void setStandardValue(int standardValue) {
		this.standardValue = standardValue;
	}

	public int getActualValue() {
		return actualValue;
	}

	public void setActualValue(int actualValue) {
		this.actualValue = actualValue;
	}

	@Override
	public String toString() {
		return "ShimValueModel [name=" + name 
				+ ", inputValue=" + inputValue 
				+ ", standardValue=" + standardValue 
				+ ", actualValue=" + actualValue
				+ ", diff=" + diff
				+ ", description=" + description + "]";
	}


	public int getDiff() {
		return diff;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
