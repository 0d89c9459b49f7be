/*
 * Groups print-related enums. ParamType pairs each parameter group's key, as stored in a spectrum
 * file, with the heading shown in print.
 */
package com.solrotra.nmr.process.prints.models;

/**
 * 
 * 结构打印所需要的工具类
 * 
 */
public class PrintStruct {

	/**
	 * 参数类型
	 * 
	 * 
	 */
	public static enum ParamType {
		BASIC("basic", "BASIC"), PULSESEQUENCE("pulse sequence", "PULSE SEQUENCE"), ACQU(
				"acqu", "ACQUISITION"), PROC("proc", "PROCESSING"), F2ACQU(
				"F2 acqu", "F2 ACQUISITION"), F2PROC("F2 proc",
				"F2 PROCESSING"), F1ACQU("F1 acqu", "F1 ACQUISITION"), F1PROC(
				"F1 proc", "F1 PROCESSING");

		private String name_file;

		private String name_show;

		ParamType(String name_file, String name_show) {
			this.name_file = name_file;
			this.name_show = name_show;
		}

		public String getNameFile() {
			return name_file;
		}

		public String getNameShow() {
			return name_show;
		}

		/**
		 * 图谱文件中key转PARATYPE 枚举
		 * 
		 * @param name_file
		 * @return 对应的枚举，找不到时返回null
		 */
		public static ParamType nameFileToEnum(String name_file) {
			// This is an exact, case-sensitive scan. An unknown key or null returns null.
			for (ParamType type : ParamType.values()) {
				if (type.getNameFile().equals(name_file)) {
					return type;
				}
			}
			return null;
		}

	}

}
