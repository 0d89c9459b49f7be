/*
 * Lists the attribute keys a parameter may carry. toString gives the lower-case key that Parameter
 * uses to read its attribute map. getParameterAttributes maps a key string back to its constant by
 * linear search and returns null when nothing matches.
 */
package com.solrotra.nmr.core.datacenter.parameter;

public enum ParaAttributes {
	NAMR("name"), //参数名称
	TYPE("type"), //参数类型
	UNIT("unit"), //参数单位
	VALUE("value"), //参数值
	DIGITS("digits"), //参数实数输出数据位数
	MIN("min"),	//参数最小值
	MAX("max"),	//参数最大值
	ALLOWARRAY("allowarray"),//参数是否允许为数组
	READONLY("readonly"),//参数是否仅读
	TRIGGER("trigger")	//参数属性触发式
	;
	
	private String name;

	private ParaAttributes(String typeName) {
		this.name = typeName;
	}
	
	public String toString(){
		return name;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Name" or " name" gives null.
	 */
	public static ParaAttributes getParameterAttributes(String typeName) {
		ParaAttributes[] types = ParaAttributes.values();
		for (ParaAttributes type : types) {
			if(type.toString().equals(typeName)){
				return type;
			}
		}
		return null;
	}

}
