/*
 * Holds the extension point ID and attribute names that SubMagnetCtrlViewManage reads. It also
 * holds fixed tab indices that MagnetCtrlHandler uses to pick a page.
 */
package com.solrotra.nmr.instrument.magnetctrl.extension;

/**
 * 磁控扩展点
 */
public class ExtensionConst {
	

	/**
	 * 扩展点ID
	 */
	public static final String INS_MAGNETCTRL_EXTENSION_ID = "com.solrotra.nmr.instrument.magnetctrl";
	
	/**
	 * 扩展点Attribute名
	 */
	public static final String INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_NAME = "Name";
	/**
	 * The Class attribute is also the key passed to createExecutableExtension.
	 */
	public static final String INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_CLASS = "Class";
	public static final String INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_INDEX = "Index";
	
	/*
	 * 默认界面编号
	 */
	public static final int LockTabView = 0;
	/**
	 * Tab folder index; MagnetCtrlHandler selects index 1 to open the shim page.
	 */
	public static final int ShimTabView = 1;
	public static final int LockCalibrationView = 2;
	public static final int ShimCalibrationView = 3;
}
