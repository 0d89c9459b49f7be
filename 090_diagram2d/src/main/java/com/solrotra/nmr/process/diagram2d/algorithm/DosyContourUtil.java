/*
 * Holds fixed contour defaults: an increment of 113, a base line of 0.3, and ten levels both
 * computed and displayed.
 */
package com.solrotra.nmr.process.diagram2d.algorithm;

/**
 * 2D等高线辅助算法类
 * 
 * 
 * 
 */
public class DosyContourUtil {


	public static final float levelIncrement = 113.0f;
	public static final float defaultBaseLine = 0.3f;
	public static final int levelNum = 10;
	public static final int levelDisplayNum = 10;
	
}
