/*
 * Holds a baseline array, its lamada value and a failure flag.
 */
package com.solrotra.nmr.consolecomm.interfaces.algorithm;

public class BaseLineInfo {

	public float[]	baseLine			= null;							// 基线
	public double	lamada			= 0.0D;							// lamada
	public boolean	BaselineMismatch	= true;							// 基线校正是否失败

}
