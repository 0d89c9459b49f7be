/*
 * Holds the attribute key strings. ParamInfoBean looks up a parameter's name and value in its
 * attribute map under the name and value keys.
 */
package com.solrotra.nmr.experiment.templateedit.helper;

public class AttrName {

	/**
	 * The fields are public, static and not final, so reassigning one changes every later lookup
	 * that uses it.
	 */
	public static String name = "name"; //$NON-NLS-1$
	public static String type = "type"; //$NON-NLS-1$
	public static String digits = "digits"; //$NON-NLS-1$
	public static String min = "min"; //$NON-NLS-1$
	public static String max = "max"; //$NON-NLS-1$
	public static String allowarray = "allowarray"; //$NON-NLS-1$
	public static String readonly = "readonly"; //$NON-NLS-1$
	public static String value = "value"; //$NON-NLS-1$
	public static String force = "force"; //$NON-NLS-1$
	public static String unit = "unit"; //$NON-NLS-1$
	public static String probeparam = "probeparam"; //$NON-NLS-1$
	public static String displaygroup = "displaygroup"; //$NON-NLS-1$
	public static String trig = "trig"; //$NON-NLS-1$
	public static String rule = "rule"; //$NON-NLS-1$
	public static String paratype = "paratype"; //$NON-NLS-1$
	/**
	 * Named with a trailing underscore because class is a Java keyword; the key string itself is
	 * class.
	 */
	public static String class_ = "class"; //$NON-NLS-1$
	public static String dimension = "dimension"; //$NON-NLS-1$
	public static String recommend = "recommend"; //$NON-NLS-1$
	public static String comment = "comment"; //$NON-NLS-1$
	/**
	 * Key for the Simplified Chinese variant of the comment attribute.
	 */
	public static String comment_zh_CN = "comment_zh_CN"; //$NON-NLS-1$
}
