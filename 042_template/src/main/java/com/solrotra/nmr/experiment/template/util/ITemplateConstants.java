package com.solrotra.nmr.experiment.template.util;

/**
 * template constants.
 */
public interface ITemplateConstants {

	/**
	 * jar file suffix.
	 */
	public static final String SUFFIX_JAR = ".jar";
	/**
	 * pulse sequence file suffix.
	 */
	public static final String SUFFIX_PS = ".ps";
	/**
	 * template file encoding.
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * template name.
	 */
	public static final String NAME = "name";
	/**
	 * template class.
	 */
	public static final String CLASS = "class";
	/**
	 * template dimension.
	 */
	public static final String DIMENSION = "dimension";
	/**
	 * template type.
	 */
	public static final String TYPE = "type";
	/**
	 * template is recommended.
	 */
	public static final String RECOMMEND = "recommend";
	/**
	 * template comment.
	 */
	public static final String COMMENT = "comment";
	/**
	 * template comment : zh_CN.
	 */
	public static final String COMMENT_zh_CN = "comment_zh_CN";
	/**
	 * comment entry name in jar.
	 */
	public static final String ENTRY_COMMENT = "comment.xml";
	/**
	 * shape file suffix.
	 */
	public static final String SHAPES_SUFFIX = ".rf";
	/**
	 * acqupara entry name.
	 */
	public static final String ENTRY_ACQU_PARAMS = "acqupara.xml";
	/**
	 * procpara entry name.
	 */
	public static final String ENTRY_PROC_PARAMS = "procpara.xml";
	/**
	 * acqupara UI file name.
	 */
	public static final String ENTRY_ACQU_UIPARAMS = "acquparaUI.xml";
	/**
	 * procpara UI file name.
	 */
	public static final String ENTRY_PROC_UIPARAMS = "procparaUI.xml";
	/**
	 * autopara file name.
	 */
	public static final String ENTRY_AUTO_PARAMS = "autopara.xml";
}
