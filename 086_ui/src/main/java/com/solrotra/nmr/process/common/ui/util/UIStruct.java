/*
 * Holds a nested Type enum with four constants: Both, OnlyLine, OnlyInfo and No.
 */
package com.solrotra.nmr.process.common.ui.util;

public class UIStruct {
	public enum Type {
		Both, OnlyLine, OnlyInfo,No
	}
}
