/*
 * Collects parameter name strings for lock, tune and smart shim settings. It also holds two
 * underscore-joined lists, of shim coil and shim channel names, and the two SW_FILENAME file
 * names.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IParamConstants {
	public static final String PARAM_NAME_LOCKFRQ = "lockfrq";
	public static final String PARAM_NAME_LOCKPOWER = "lockpower";
	public static final String PARAM_NAME_LOCKGAIN = "lockgain";
	public static final String PARAM_NAME_LOCKPHASE = "lockphase";
	public static final String PARAM_NAME_LOCKPOINT = "lockpoint";
	public static final String PARAM_NAME_LOCKRATEMODE = "lockratemode";
	public static final String PARAM_NAME_LOCKON = "lockon";
	public static final String PARAM_NAME_TUNENUC = "tunenuc";
	public static final String PARAM_NAME_TUNEFRQ = "tunefrq";
	public static final String PARAM_NAME_TUNEGAIN = "tunegain";
	public static final String PARAM_NAME_TUNEPOWER = "tunepower";
	public static final String PARAM_NAME_TUNEPOINT = "tunepoint";//用于标记从哪里开始tune
	public static final String PARAM_NAME_TUNESW = "tunesw";
	public static final String PARAM_NAME_XMTRNO = "xmtrno";//用于tune时标记当前发射机通道号
	
	/**
	 * Splitting on the underscore gives 40 coil names, from z0 through c4 and s4.
	 */
	public static final String PARAM_SHIMCOILS = "z0_z1_z2_z3_z4_z5_z6_z7_x1_y1_zx_zy_c2_s2_z2x_z2y_zc2_zs2_c3_s3_z3x_z3y_z2c2_z2s2_zc3_zs3_z4x_z4y_z3c2_z3s2_z5x_z5y_z2c3_z2s3_z4c2_z4s2_z3c3_z3s3_c4_s4";
	/**
	 * Splitting on the underscore gives 27 channel names. These are the coil list's entries from
	 * z1 through z4y, leaving out z0 and every coil name after z4y.
	 */
	public static final String PARAM_SHIMCHANNEL  = "z1_z2_z3_z4_z5_z6_z7_x1_y1_zx_zy_c2_s2_z2x_z2y_zc2_zs2_c3_s3_z3x_z3y_z2c2_z2s2_zc3_zs3_z4x_z4y";
	/**
	 * Parameter names for the smart shim settings, all lower-case.
	 */
	public static final String SMARTPARAM_NAME_CHANNELNUM="channelnum";
	public static final String SMARTPARAM_NAME_GAIN="gain";
	public static final String SMARTPARAM_NAME_NS="ns";
	public static final String SMARTPARAM_NAME_P1="p1";
	public static final String SMARTPARAM_NAME_D3="d3";
	public static final String SMARTPARAM_NAME_GZWIN="gzwin";
	public static final String SMARTPARAM_NAME_ITERATION="iteration";
	public static final String SMARTPARAM_NAME_PLVL1="plvl1";
	
	public static final String SW_FILENAME_Q1="Sw.txt";
	public static final String SW_FILENAME_Q2="Sw2.txt";
}
