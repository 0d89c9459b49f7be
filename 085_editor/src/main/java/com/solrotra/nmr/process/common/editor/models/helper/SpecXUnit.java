/*
 * Maps spectrum x-axis units between display strings, enum constants and ids 0 to 5; unknown names
 * resolve to ppm and unknown ids to Null.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * <p>
 * Title: Spec的X单位
 * </p>
 */
public enum SpecXUnit {

	ppm("ppm", 0), Hz("Hz", 1), KHz("KHz", 2), MHz("MHz", 3), index("pt", 4), Null("", 5);

	private String unit;
	private int id;

	SpecXUnit(String unit, int id) {
		this.unit = unit;
		this.id = id;
	}

	/**
	 * 获取当前枚举的id
	 * 
	 * @return ppm为0，Hz为1，KHz为2，MHz为3，pt为4，空为5
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * 枚举项的名称
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		return unit;
	}

	/**
	 * 根据名称取得Spec的X单位对象
	 * 
	 * @param flag
	 * @return
	 */
	public static SpecXUnit getUnit(String flag) {
		// Matching is exact and case-sensitive, so "hz" falls to the default and yields ppm with
		// id 0; a null flag throws NullPointerException.
		switch (flag) {
			case "ppm":
				return ppm;
			case "Hz":
				return Hz;
			case "KHz":
				return KHz;
			case "MHz":
				return MHz;
			case "pt":
			case "index":
				return index;
			default:
				return ppm;
		}
	}

	/**
	 * 根据单位名称获取id
	 * 
	 * @param flag
	 * @return
	 */
	public static int getIdByName(String flag) {
		if (getUnit(flag) != null) {
			return getUnit(flag).id;
		}
		return -1;
	}

	public static SpecXUnit getUnitById(int id) {
		switch (id) {
			case 0:
				return ppm;
			case 1:
				return Hz;
			case 2:
				return KHz;
			case 3:
				return MHz;
			case 4:
				return index;
			default:
				return Null;
		}
	}

	/**
	 * 根据ID获取名称
	 * 
	 * @param id
	 * @return
	 */
	public static String getNameById(int id) {
		if (getUnitById(id) != null) {
			return getUnitById(id).toString();
		}
		return null;
	}

	/**
	 * 获取单位名称的数组（主要给UI下拉框使用）
	 * 
	 * @return
	 */
	public static String[] toArray() {
		// Lists the five selectable units in id order 0 to 4, leaving out Null.
		return new String[] { ppm.unit, Hz.unit, KHz.unit, MHz.unit, index.unit };
	}

	/**
	 * 判断此unit是否为index形式
	 * 
	 * @param unit
	 * @return
	 */
	public static boolean isIndex(String unit) {
		// Anything that is not ppm, Hz, KHz or MHz counts as index, so "pt", the empty Null text
		// and "hz" all return true; a null unit throws NullPointerException.
		if (unit.equals(ppm.unit) || unit.equals(SpecXUnit.KHz.unit) || unit.equals(SpecXUnit.MHz.unit) || unit.equals(SpecXUnit.Hz.unit))
		{
			return false;
		}
		return true;
	}
}
