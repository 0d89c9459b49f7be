/*
 * Holds shared string keys: one naming a JCAMP extension level, its three level values, and a
 * dimension parameter key.
 */
package com.solrotra.nmr.io.datainout.common;

/**
 * 公用属性名
 *
 */
public class CommonName {
	public static final String JCAMP_LEVEL = "jcamplevel";// jcamp扩展大级别
	public static final String JCAMP_PUBLIC = "public";// 公用
	public static final String JCAMP_SPECIFIC = "specific";// 仪器专有
	public static final String JCAMP_PRIVATE = "private";// 个人
	public static final String DIM_PARA = "paradim";
}
