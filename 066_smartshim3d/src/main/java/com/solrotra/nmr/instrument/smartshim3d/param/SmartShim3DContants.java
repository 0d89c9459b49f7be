/*
 * Names of the XML configuration and field-map files and the keys used to look up entries in the
 * 3D shim parameter map, shared as string constants by the param package.
 */
package com.solrotra.nmr.instrument.smartshim3d.param;

public class SmartShim3DContants{

	
	
	/**
	 * These are bare file names. SmartShim3DParamManager resolves them against the console
	 * configuration directory for the current console version.
	 */
	public static final String SMARTSHIM3D_PARAM_FILENAME = "smartshim3dparam.xml";
	public static final String SMARTSHIM3D_SHIMCHANNEL_FILENAME  = "ShimChannel.xml";
	public static final String SMARTSHIM3D_FIELDMAP_NAME = "gmap3D.xml";
	
	// parameter
	public static final String PARAM_NUCLEUS = "nucleus";
	/**
	 * The values here are the lookup keys, and some differ from the constant names: PARAM_GZLEVEL
	 * maps to "gzwin" and PARAM_DELTATIME maps to "delta".
	 */
	public static final String PARAM_PHASECODE = "phasecode";
	public static final String PARAM_GAIN = "gain";
	public static final String PARAM_NS = "ns";
	public static final String PARAM_P1 = "p1";
	public static final String PARAM_DELTATIME = "delta";
	public static final String PARAM_GZLEVEL = "gzwin";
	public static final String PARAM_ITERATION = "iteration";
	public static final String PARAM_PLVL1 = "plvl1";
	public static final String PARAM_FOVX = "fovx";
	public static final String PARAM_FOVY = "fovy";
	
	// shim default channel
	public static final String DEFAULT_CHANNEL_NAME = "Default";
	
	/**
	 * This is the starting value of the manager's current field map path.
	 */
	public static final String DEFAULT_MAP_PATH = "default";
}
