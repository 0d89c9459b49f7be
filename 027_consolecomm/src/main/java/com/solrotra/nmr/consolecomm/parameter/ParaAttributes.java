package com.solrotra.nmr.consolecomm.parameter;

/**
 * It is the enum attributes of parameter value
 *
 */
public enum ParaAttributes {

	/**
	 * Each constant maps to the lower-case key used in the attribute map.
	 */
	NAMR("name"), TYPE("type"), UNIT("unit"), VALUE("value"), DIGITS("digits"), MIN("min"), MAX("max"),ALLOWARRAY("allowarray");

	private String name;

	ParaAttributes(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	/**
	 * 根据字符串查找枚举类型
	 * 
	 * @param name
	 * @return
	 */
	public static ParaAttributes getParameterAttributes(String name) {

		// Matching is exact and case-sensitive; unknown or null names give null.
		for (ParaAttributes type : values()) {
			if (type.toString().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
