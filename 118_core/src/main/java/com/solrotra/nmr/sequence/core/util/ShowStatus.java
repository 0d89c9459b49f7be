/*
 * Three display modes, one each for time, phase and power.
 */
package com.solrotra.nmr.sequence.core.util;

public enum ShowStatus {
	
	/**
	 * 时间
	 */
	SHOW_TIME,

	/**
	 * 相位
	 */
	SHOW_PHASE,

	/**
	 * 功率
	 */
	SHOW_POWER;

}
