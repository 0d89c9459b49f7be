/*
 * Fixed tables that define each guide's steps as parallel arrays. At one index, the NAME entry is
 * the key looked up in GuideProcessManager's maps, the LABEL entry is the text under the button
 * and the IMAG entry is the icon file. The views take the step count from the NAME array, so the
 * other arrays must be at least that long. The extension point id, and the attribute names and
 * type values read from each contribution, are also kept here.
 */
package com.solrotra.nmr.guide.util;

import com.solrotra.nmr.guide.language.Messages;

public class ExtensionConstances {

	/***
	 * 导航栏扩展点
	 */
	public static final String EXTENSION_GUIDE = "com.solrotra.nmr.common.extension.guide";

	/**
	 * Attributes read from each contribution by GuideProcessManager: name becomes the map key,
	 * type picks the map, and class names the implementation to instantiate.
	 */
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_CLASS = "class";

	/**
	 * Only an exact match with TYPE_EXPERIMENT routes a contribution to the experiment map. The
	 * value "dataprocess", any other value or a missing type all go to the data-processing map.
	 */
	public static final String TYPE_DATAPROCESS = "dataprocess";
	public static final String TYPE_EXPERIMENT = "experiment";

	/**
	 * 数据处理部分
	 */
	public static final String[] DATAPROCESS_NAME = { "Fourier Transeform",
			"Phase Correction", "Axis Calibration", "Baseline Correction",
			"Peak Picking", "Integration", "Plot Spectrum" };

	/**
	 * Follows DATAPROCESS_NAME's order. For example, index 0 is "Fourier Transeform" with the FT
	 * label and fft64.png, and index 6 is "Plot Spectrum" with the Plot label and print64.png.
	 */
	public static final String[] DATAPROCESS_Label = {
			Messages.ExtensionConstances_FT,
			Messages.ExtensionConstances_PhaseCorr,
			Messages.ExtensionConstances_Axis, Messages.ExtensionConstances_BC,
			Messages.ExtensionConstances_PP,
			Messages.ExtensionConstances_Integration,
			Messages.ExtensionConstances_Plot };

	/**
	 * DataProcessGuideView resolves these under resource/icons/dataprocess/.
	 */
	public static final String[] DATAPROCESS_IMAG = { "fft64.png",
			"phaseCorrection64.png", "reference64.png", "baseline64.png",
			"peak64.png", "integration64.png", "print64.png" };

	/**
	 * 1D实验部分
	 */
	public static final String[] EXP_NAME = { "Sample", "New Experiment",
			"Tune", "Shim", "Lock", "Set Parameters", "Start" };

	/**
	 * Uses the same seven-step order as EXP_NAME. ExpGuideView gives index 0, "Sample", a pop-up
	 * menu instead of a direct process lookup.
	 */
	public static final String[] EXP_LABEL = { Messages.ExtensionConstances_Sample,
			Messages.ExtensionConstances_NewExp, Messages.ExtensionConstances_Tune,
			Messages.ExtensionConstances_Shim, Messages.ExtensionConstances_Lock,
			Messages.ExtensionConstances_SetPara, Messages.ExtensionConstances_Start };

	/**
	 * ExpGuideView resolves these under resource/icons/experiment/.
	 */
	public static final String[] EXP_IMAG = { "sample64.png", "newexp64.png",
			"tune64.png", "shim64.png", "lock64.png","edit64.png", "start64.png" };

	/**
     * 无D谱实验模块
     */
	public static final String[] NO_D_INTERNAL_NAME = { "Sample",
			"New Experiment", "Tune", "Shim", "Start", "Set Spec Center", "Start",
			"Axis Calibration", "Supperssion", "gk" };

	/**
	 * Ten labels in step with NO_D_INTERNAL_NAME. "Start" is the name at indexes 4 and 6, and
	 * because the maps are keyed by name, both positions resolve to the same registered process.
	 */
	public static final String[] NO_D_INTERNAL_LABEL = { Messages.ExtensionConstances_Sample,
			Messages.ExtensionConstances_NewExp, Messages.ExtensionConstances_STM,
			Messages.ExtensionConstances_Smart_Shim, Messages.ExtensionConstances_Start,
			Messages.ExtensionConstances_SetSpecCenter, Messages.ExtensionConstances_Start,
			Messages.ExtensionConstances_Axis, Messages.ExtensionConstances_Solvent_Suppression,
			Messages.ExtensionConstances_Start};

	/**
	 * Ten icons; indexes 4, 6 and 9 share start_64.png.
	 */
	public static final String[] NO_D_INTERNAL_IMAG = { "sample64.png",
			"newexp64.png", "tune64.png", "shim64.png","start_64.png", "ssc64.png",
			"start_64.png", "reference64.png", "solventsuppress64.png", "start_64.png" };

	/**
	 * Ten names. "gk" at indexes 5, 7 and 9 is a single map key, so those three steps share
	 * whatever process is registered under it.
	 */
	public static final String[] NO_D_EXTERNAL_NAME = { "Preparation",
			"Sample", "NewExp2", "Tune", "Shim", "gk", "Set Spec Center", "gk",
			"Supperssion", "gk" };

	/**
	 * Ten labels aligned with NO_D_EXTERNAL_NAME; each "gk" position shows the Start label.
	 */
	public static final String[] NO_D_EXTERNAL_LABEL = {Messages.ExtensionConstances_Preparation,
			Messages.ExtensionConstances_Sample, Messages.ExtensionConstances_NewExp, Messages.ExtensionConstances_STM,
			Messages.ExtensionConstances_Smart_Shim, Messages.ExtensionConstances_Start, Messages.ExtensionConstances_SetSpecCenter,
			Messages.ExtensionConstances_Start, Messages.ExtensionConstances_Solvent_Suppression, Messages.ExtensionConstances_Start};

	public static final String[] NO_D_EXTERNAL_IMAG = { "preparation64.png",
			"sample64.png", "newexp64.png", "tune64.png", "shim64.png","start_64.png",
			"ssc64.png", "start_64.png", "solventsuppress64.png", "start_64.png" };

	/**
	 * Eight names with a matching eight-entry label table and no icon table. "Eject" and "Inject"
	 * equal the keys that ExpGuideView looks up from its Sample menu.
	 */
	public static final String[] PREPARATION_NAME = { "Eject", "Inject",
			"New Experiment", "Tune", "Shim", "Lock", "Start",
			"Axis Calibration"};

	public static final String[] PREPARATION_LABEL= { Messages.ExpGuideView_Eject,
			Messages.ExpGuideView_Inject, Messages.ExtensionConstances_NewExp, Messages.ExtensionConstances_STM,
			Messages.ExtensionConstances_Smart_Shim, Messages.ExtensionConstances_Lock, Messages.ExtensionConstances_Start,
			Messages.ExtensionConstances_Axis};
}
