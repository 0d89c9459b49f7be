/*
 * Defines the window-function types, each pairing a numeric index with a display name that doubles
 * as its lookup key.
 */
package com.solrotra.nmr.consolecomm.interfaces.algorithm;

/**
 * 结构类
 *
 */
public class CommonStruct {
	// 窗函数类型
	public enum WDWStyle {
		NONE(0,"no"),EXP(1,"exponential"),GAUSS(2,"gaussian"),SINE(3,"sine"),COS(4,"cos"),
		SQU_COS(5,"squared cos"),SQU_SIN(6,"squared sine");
		private int index;
		private String name;
		WDWStyle(int index,String name){
			this.index = index;
			this.name = name;
		}
		@Override
		public String toString() {
			return this.name;
		}
		/**
		 * Matches by display name, not by constant name, so "gaussian" gives GAUSS, while "GAUSS",
		 * null or any unknown text gives NONE.
		 */
		public static WDWStyle getStyle(String name){
			if (name == null) {
				return NONE;
			}
			for (WDWStyle style : WDWStyle.values()) {
				if (style.toString().equals(name)) {
					return style;
				}
			}
			return NONE;
		}
		/**
		 * Lists the display names in declaration order, starting with "no".
		 */
		public static String[] toArray(){
			String[] values = new String[WDWStyle.values().length];
			for (int i = 0; i < WDWStyle.values().length; i++) {
				values[i] = WDWStyle.values()[i].toString();
			}
			return values;
		}
		public int getIndex() {
			return index;
		}
		
	}
	

	

}
