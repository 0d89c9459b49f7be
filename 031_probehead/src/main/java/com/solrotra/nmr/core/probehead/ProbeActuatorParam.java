/*
 * Holds one tuning or matching motor entry of a channel: the operation name, motor number,
 * frequency group, frequency and description.
 */
package com.solrotra.nmr.core.probehead;

/**
 * 调谐、匹配马达的参数
 */
public class ProbeActuatorParam {

	/**
	 * 操作函数名称<param name="tune">
	 */
	private String funcName = "tune";
	
	/**
	 * 马达编号<param value="0">
	 */
	private Integer actNo = 0 ;
	
	/**
	 * 频率分组编号<param db="1">
	 */
	private Integer group = 1 ;
	
	/**
	 * 马达频率<param freq="50">
	 */
	private Integer frequency = 50;
	
	/**
	 * 调谐马达描述<param description="C13">
	 */
	private String description = "" ;

	/**
	 * The field defaults apply only to instances built without parsing; ProbeHeadParameters sets
	 * all five fields from each param element's name, value, db, freq and description attributes.
	 */
	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public Integer getActNo() {
		return actNo;
	}

	public void setActNo(Integer actNo) {
		this.actNo = actNo;
	}

	public Integer getGroup() {
		return group;
	}

	public void setGroup(Integer group) {
		this.group = group;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
