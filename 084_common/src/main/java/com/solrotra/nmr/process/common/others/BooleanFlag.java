/*
 * Two-valued enum linking index 0 or 1 to the text "false" or "true", with static helpers that
 * convert between boolean, index and text; toString returns that text, not the constant name.
 */
package com.solrotra.nmr.process.common.others;

/**
 * 布尔枚举类.
 * 
 */
public enum BooleanFlag {
	NO(0, "false"), YES(1, "true");

	private int index;
	private String name;

	private BooleanFlag(int index, String name) {
		this.index = index;
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * 返回对应的布尔值.
	 * 
	 * @return boolean值
	 */
	public boolean toBool() {
		switch (this) {
		case YES:
			return true;
		case NO:
			return false;
		}
		return false;
	}

	/**
	 * 通过传入参数名称"false","true"来获取对应的枚举类型.
	 * 
	 * @param name
	 *            参数名称，为"false","true"
	 * @return BooleanFlag类型枚举
	 */
	public static BooleanFlag getFlag(String name) {
		// Exact, case-sensitive match: any other text returns null, and a null name throws
		// NullPointerException from the string switch.
		switch (name) {
		case "false":
			return NO;
		case "true":
			return YES;
		}
		return null;
	}

	/**
	 * 将boolean类型的flag转换为String类型.
	 * 
	 * @param flag
	 *            布尔标识
	 * @return boolean值的字符串表示
	 */
	public static String boolToString(boolean flag) {
		return flag ? YES.toString() : NO.toString();
	}

	public static int boolToIndex(boolean flag) {
		return flag ? YES.getIndex() : NO.getIndex();
	}

	/**
	 * 从枚举索引到字符串转换.
	 * 
	 * @param index
	 *            枚举索引
	 * @return "false或者true"
	 */
	public static String indexToString(int index) {
		// Only index 0 gives "false"; every other index, such as 2 or -1, gives "true".
		return index == BooleanFlag.NO.getIndex() ? BooleanFlag.NO.toString() : BooleanFlag.YES.toString();
	}

	/***
	 * 返回false,true
	 * 
	 * @return 数组
	 */
	public static String[] toArray() {
		return new String[] { BooleanFlag.NO.toString(), BooleanFlag.YES.toString() };
	}

	public int getIndex() {
		return index;
	}

}
