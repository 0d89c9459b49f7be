/*
 * Unit prefixes read from a parameter's unit attribute; lookup is case-sensitive, so "M" (factor
 * 1e6 in Parameter) and "m" (1e-3) are different units.
 */
package com.solrotra.nmr.consolecomm.parameter;

/**
 * 参数的单位,用于转换到标准单位,后面计算的时候都使用带有标准单位的数值
 *
 *
 */
public enum ParaUnit {
	M("M"), K("K"), STD("std"), m("m"), u("u"), n("n");
	private String name;

	ParaUnit(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	/**
	 * 根据字符串找到对应的枚举
	 * 
	 * @param name
	 * @return
	 */
	public static ParaUnit getParaUnit(String name) {
		for (ParaUnit type : values()) {
			if (type.toString().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
