/*
 * Defines a named sheet size with width, height and unit, and supplies shared A0 to A6 instances
 * in millimetres with the shorter side as width. getPaper maps a name back to one of these
 * instances, and equality compares names only.
 */
package com.solrotra.nmr.process.prints.utils;

/**
 * <p>
 * Title: 纸张定义
 * 
 */
public final class Paper {
	private String name;
	private float width;
	private float height;
	private PageSetup.Units units;

	/**
	 * 构造方法
	 * 
	 * @param name
	 *            名称
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param units
	 *            单位
	 * @throws IllegalArgumentException
	 *             exception
	 */
	Paper(String name, float width, float height, PageSetup.Units units)
			throws IllegalArgumentException {
		// Both sides must be positive and the name non-null; units is not checked.
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Illegal dimension");
		}
		if (name == null) {
			throw new IllegalArgumentException("Null name");
		}
		this.name = name;
		this.width = width;
		this.height = height;
		this.units = units;
	}

	public boolean equals(Object obj) {
		// Only names are compared, so two papers with the same name but different sizes count as
		// equal.
		if ((obj instanceof Paper) && name.equals(((Paper) obj).name)) {
			return true;
		}
		return false;
	}

	// Getters
	public final String getName() {
		return name;
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	public final PageSetup.Units getUnits() {
		return units;
	}

	/**
	 * 根据名字得到Paper
	 * 
	 * @param name
	 *            带查找的Paper名称
	 * @return Paper
	 */
	public static Paper getPaper(String name) {
		// Matching is exact and case-sensitive. Null, empty or any name other than A0 to A6 gives
		// null, which callers must handle.
		if (name == null || name.isEmpty()) {
			return null;
		}
		if (Paper.A0.getName().equals(name)) {
			return Paper.A0;
		}
		if (Paper.A1.getName().equals(name)) {
			return Paper.A1;
		}
		if (Paper.A2.getName().equals(name)) {
			return Paper.A2;
		}
		if (Paper.A3.getName().equals(name)) {
			return Paper.A3;
		}
		if (Paper.A4.getName().equals(name)) {
			return Paper.A4;
		}
		if (Paper.A5.getName().equals(name)) {
			return Paper.A5;
		}
		if (Paper.A6.getName().equals(name)) {
			return Paper.A6;
		}
		return null;
	}

	public final String toString() {
		return "Paper: " + name + " size=" + width + "x" + height + " "
				+ units;
	}

	//默认纸张
	public final static Paper A0 = new Paper("A0", 841f, 1189f,
			PageSetup.Units.MM);
	/**
	 * Each size halves the longer side of the previous one, rounded down; for example, A1's 594 x
	 * 841 leads to A2's 420 x 594.
	 */
	public final static Paper A1 = new Paper("A1", 594f, 841f,
			PageSetup.Units.MM);
	public final static Paper A2 = new Paper("A2", 420f, 594f,
			PageSetup.Units.MM);
	public final static Paper A3 = new Paper("A3", 297f, 420f,
			PageSetup.Units.MM);
	public final static Paper A4 = new Paper("A4", 210f, 297f,
			PageSetup.Units.MM);
	public final static Paper A5 = new Paper("A5", 148f, 210f,
			PageSetup.Units.MM);
	public final static Paper A6 = new Paper("A6", 105f, 148f,
			PageSetup.Units.MM);
}
