/*
 * Defines the two enumerations that label a fit: the model fitted (FitType) and where the points
 * came from (FitDataSource). Each constant carries a display string that toString returns and
 * getEnumValue maps back to the constant.
 */
package com.solrotra.nmr.analysis.fitting.model;

public class CommonStruct {
	
	public static enum FitType {
		UNDEFINED ("undefined"),
		T1 ("T1"), 
		T2 ("T2"), 
		DOSY ("Dosy");


		private String name;

		private FitType(String name) {
			this.name = name;
		}

		@Override
		public String toString() { 
			return name;
		}

		/**
		 * Linear search that compares against the display strings, not the constant names, and is
		 * case-sensitive: "Dosy" gives DOSY, but "DOSY", an unknown string or null gives null, so
		 * callers must handle null.
		 */
		public static FitType getEnumValue(String name) {
			FitType[] types = FitType.values();
			for(FitType type : types) {
				if(type.toString().equals(name)) {
					return type;
				} 
			}
			return null;
		}
	}
	
	public static enum FitDataSource {
		Integration("integration"),
		Peak("peak");

		private String name;

		private FitDataSource(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}

		/**
		 * Same lookup as FitType: "peak" gives Peak, while "Peak" or null gives null.
		 */
		public static FitDataSource getEnumValue(String name) {
			FitDataSource[] types = FitDataSource.values();
			for(FitDataSource type : types) {
				if(type.toString().equals(name)) {
					return type;
				} 
			}
			return null;
		}
	}
	
}
