package com.solrotra.nmr.sequence.core.util;

/**
 * 
 * 创建请求中扩展数据使用的key
 */
public interface RequestExtendedDataKeyConstants {

	/**
	 * 类型: String<br/>
	 * 说明： CLONE<br/>
	 */
	public static String CLONE = "clone";

	/**
	 * 类型: String<br/>
	 * 说明： INDEX<br/>
	 */
	public static String INDEX = "index";

	/**
	 * 类型: String<br/>
	 * 说明： CHANNEL_ID<br/>
	 */
	public static String CHANNEL_ID = "channel id";

	/**
	 * 类型: String<br/>
	 * 说明： CHANNEL_TYPE<br/>
	 */
	public static String CHANNEL_TYPE = "channel type";

}
