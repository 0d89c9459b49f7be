/*
 * Maps FID x-axis units between display strings, enum constants and numeric ids 0 to 4; lookups by
 * name fall back to Sec, and lookups by id fall back to Null.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * <p>
 * Title:Fid的x单位
 * </p>
 */
public enum FidXUnit {

	Sec("s", 0), mSec("ms", 1), uSec("us", 2), index("pt", 3), Null("", 4);

	private String unit;
	private int id;

	FidXUnit(String unit, int id) {
		this.unit = unit;
		this.id = id;
	}

	/**
	 * 根据名称取得Fid的X单位对象
	 * 
	 * @param flag
	 * @return
	 */
	public static FidXUnit getUnit(String flag) {
		// Several spellings are accepted per unit, including the one toArray offers for
		// microseconds, so a dropdown choice maps back: getIdByName on that entry gives uSec and
		// id 2. A null flag throws NullPointerException from the string switch.
		switch (flag) {
			case "s":
				return Sec;
			case "ms":
			case "mSec":
				return mSec;
			case "us":
			case "\u03bcs":
			case "uSec":
				return uSec;
			case "pt":
			case "index":
				return index;
			default:
				return Sec;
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

	public static FidXUnit getUnitById(int id) {
		switch (id) {
			case 0:
				return Sec;
			case 1:
				return mSec;
			case 2:
				return uSec;
			case 3:
				return index;
			default:
				// Ids outside 0 to 3 give Null, whose text is empty.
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
	 * 枚举项的名称
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		return unit;
	}

	/**
	 * 获取当前枚举的id
	 * 
	 * @return s为0，ms为1，us为2，pt为3，空为4
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * 获取单位名称的数组（主要给UI下拉框使用）
	 * 
	 * @return
	 */
	public static String[] toArray() {
		return new String[] { "s", "ms", "\u03bcs", "pt" };
	}
}
