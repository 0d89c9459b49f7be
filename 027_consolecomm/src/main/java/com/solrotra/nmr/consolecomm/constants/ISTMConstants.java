/*
 * File names, XML node, attribute and parameter names and integer codes for the stm.xml and
 * NoPlcInitParam.xml files. They cover tune, match and switch settings, the file version numbers,
 * and a single or multiple channel mode. TYPEITEM gathers the eight channel item names in one
 * fixed order.
 */
package com.solrotra.nmr.consolecomm.constants;

public class ISTMConstants {

	public static String STMFILE = "stm.xml";

	public static String HBTUNE = "HBTune";
	public static String HBMATCH = "HBMatch";
	public static String XSW1 = "XSW1";
	public static String XSW2 = "XSW2";
	public static String XTUNE = "XTune";
	public static String XMATCH = "XMatch";
	public static String LOCKTUNE = "LockTune";
	public static String LOCKMATCH = "LockMatch";
	/**
	 * The array holds the references these eight fields have when the class is initialised, in the
	 * order HBTune, HBMatch, XSW1, XSW2, XTune, XMatch, LockTune, LockMatch.
	 */
	public static final String[] TYPEITEM = { ISTMConstants.HBTUNE,
			ISTMConstants.HBMATCH, ISTMConstants.XSW1, ISTMConstants.XSW2,
			ISTMConstants.XTUNE, ISTMConstants.XMATCH,
			ISTMConstants.LOCKTUNE, ISTMConstants.LOCKMATCH };

	public static String RootNode = "root";
	public static String EnableNode = "enable";
	public static String EnableParam = "Enable";
	public static String NucleusNode = "nucleus";
	public static String NoParam = "No.";
	public static String NucleusParamName = "Nucleus";
	public static String InitTimeParamName = "InitTime";

	// 数据
	// Tune
	public static String PhaseParamName = "Phase";
	public static String PhasePosParamName = "PhasePos";
	public static String Step1ParamName = "Step1";
	public static String Step1PosParamName = "Step1Pos";
	public static String Step2ParamName = "Step2";
	public static String tuneMHzForSteps = "TuneMHzForSteps";
	// Att
	public static String DescriptionAtt = "description";
	public static String PositionAtt = "position";
	// -------------------
	// Match
	public static String SwitchNode = "switch";
	public static String SwitchParamName1 = "Switch1";
	public static String SwitchParamName2 = "Switch2";

	// stm.xml文件版本
	public static final int VERSION_V1 = 1;
	/**
	 * stm.xml versions are numbered 1 to 3, and no version 0 is defined.
	 */
	public static final int VERSION_V2 = 2;
	public static final int VERSION_V3 = 3;

	// 方式 0 single channel, 1 multiple channel
	public static int Method_Single = 0;
	public static int Method_Multiple = 1;

	// NoPLCParams
	public static String NoPLCParamsFileName = "NoPlcInitParam.xml";
	/**
	 * These names belong with NoPlcInitParam.xml, and the nucleus name has the same text as
	 * NucleusNode above.
	 */
	public static String NoPLCParams_Nucleus = "nucleus";
	public static String NoPLCParams_TuneStep = "tuneStep";
	public static String NoPLCParams_MatchStep = "matchStep";
	public static String NoPLCParams_StepsForTuneMHZ = "StepsForTuneMHz";
	public static String NoPLCParams_Result = "result";
}
