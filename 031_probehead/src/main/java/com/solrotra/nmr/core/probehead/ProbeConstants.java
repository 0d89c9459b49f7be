/*
 * Holds shared string keys. ProbeHeadParameters uses the XML attribute names and the probeinfo.xml
 * file name when it parses; the other constants are not read by that parsing.
 */
package com.solrotra.nmr.core.probehead;

public class ProbeConstants {

	/**
	 * These fields are static but not final, so an assignment anywhere changes the key that every
	 * reader uses, including the file name ProbeHeadParameters locks on while parsing.
	 */
	public static String PARAM_TAG_ATTRIBUTE_NAME = "name";
	
	public static String PARAM_TAG_ATTRIBUTE_VALUE = "value";
	
	public static String PARAM_TAG_ATTRIBUTE_DESCRIPTION = "description";
	
	public static String PARAM_TAG_ATTRIBUTE_MIN = "min";
	
	public static String PARAM_TAG_ATTRIBUTE_MAX = "max";
	
	public static String PARAM_TAG_ATTRIBUTE_TYPE = "type";
	
	public static String Probe_Default_Infomation_File = "probeinfo.xml";
	
	public static String Probe_Param_File = "probeparam.xml";
	
	public static String PARA_SHAPE_PW = "shapedpw";
	
	public static String PARA_SHAPE_PLVL = "shapedplvl";
	
	public static String PARA_SHAPE_EXCITWIDTH = "excitwidth";
	
	public static String PARA_HARD_PW = "pw90";
	
	public static String PARA_HARD_PLVL = "plvl90";
	
	public static String GROUP_PULSE = "pulse";
	
	public static String GROUP_SHAPED = "shaped";
	
	public static String GROUP_DECOUPLING = "decoupling";
	
	public static String GROUP_SPINLOCK = "spinlock";
	
	public static String GROUP_OTHER = "other";
	
	public static String DECOUPLING_WALTZ16 = "waltz16";
	
	public static String DECOUPLING_WALTZ16_DECPW = "decpw";
	
	public static String DECOUPLING_WALTZ16_DECPLVL = "decplvl";
	
}
