/*
 * Holds the extension point ids, plus the attribute and type strings, that the four extension
 * managers use to find plug-in readers and writers.
 */
package com.solrotra.nmr.io.extender.helper;

public class ExtensionContances {
	public static final String EXTENSION_ImportParty3_ID = "com.solrotra.nmr.io.extender.importParty3";
	public static final String EXTENSION_ImportWnmr_ID = "com.solrotra.nmr.io.extender.importWnmr";
	public static final String EXTENSION_ExportParty3_ID = "com.solrotra.nmr.io.extender.exportParty3";
	public static final String EXTENSION_ExportWnmr_ID = "com.solrotra.nmr.io.extender.exportWnmr";
	
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_CLASS = "class";
	
	public static final String TYPE_BRUKER = "Bruker";
	public static final String TYPE_VARIAN = "Varian";
	public static final String TYPE_SPINSTUDIO = "SpinStudio";
	public static final String TYPE_WNMR = "Wnmr";
	/**
	 * Single lookup key shared by the Bruker and SpinStudio vendors in the Party3 managers, so one
	 * extension declaring this type serves both.
	 */
	public static final String TYPE_BRUKERANDSPINSTUDIO = "BS";
	
}
