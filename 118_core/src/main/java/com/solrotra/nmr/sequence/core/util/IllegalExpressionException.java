package com.solrotra.nmr.sequence.core.util;

/**
 * 
 * 非法表达式
 */
public class IllegalExpressionException extends Exception {
	/**
	 * 类型: long<br/>
	 * 说明： long<br/>
	 */
	private static final long serialVersionUID = 1L;
}
