/*
 * Holds the shared constants for the experiment status items: icon folder and file names, the
 * "all"/"normal" display choices, icon sizes and spacing, and the ribbon background, font and text
 * color.
 */
package com.solrotra.nmr.expmanage.status;

public class ExpDequeConst {

	public static final String STATUS_ICON_DIR = "resources/icons/";
	public static final String STATUS_ICON_EXPDEQUE = "experiment_deque.png";
	public static final String STATUS_ICON_RESIDUAL = "residual.svg";
	public static final String STATUS_ICON_SCAN = "scan.svg";

	//显示的试验
	public static final String SHOWEXP_ALL = "all";
	public static final String SHOWEXP_NORMAL = "normal";

	public static final int RIBBON_ICON_SIZE = 36;
	public static final int ECLIPSE_ICON_SIZE = 20;
	public static final int RIBBON_SPACING = 2;
	//ribbon
	public static final int RIBBON_BG = 0xF3;
	public static final String RIBBON_FONT_NAME="Segoe UI";
	public static final int RIBBON_FONT_SIZE = 12;
	/**
	 * Red, green and blue parts of the ribbon text color, passed together to
	 * ResourcesBuffer.getColor.
	 */
	public static final int RIBBON_TEXT_R = 0x2C;
	public static final int RIBBON_TEXT_G = 0x3E;
	public static final int RIBBON_TEXT_B = 0x50;
}
