/*
 * Permission names for users and roles. defaultPermissions holds each PERMIS_NAME_ value exactly
 * once, as its own literal, in the same group order as the declarations below. The PERMIS_GXP_
 * names are not in it, except "Esign", which PERMIS_GXP_ESIGN shares with PERMIS_NAME_ESIGN.
 */
package com.solrotra.nmr.common.constants;

public class PermissionsConstants {
	/**
	 * The array elements are literals, not references to the constants, so changing a permission's
	 * value means editing both places or the two stop matching.
	 */
	public static String[] defaultPermissions = new String[] { "Tuning Control", "Tuning Settings", "Tuning Calibration",
			"Lock Control", "Lock Settings", "Auto Z0", "Manual Shimming", "Search Shimming",
			"Search Shimming Settings", "Smart Shimming", "Smart Shimming Settings", "3D Smart Shimming",
			"3D Smart Shimming Settings", "Temperature Control", "Temperature Settings", "Temperature Curve Calibration",
			"Spin Control", "Spin Settings", "He/N2 Control", "He/N2 Settings", "Acquiring", "Fourier Transform",
			"Phase Correction", "Baseline Correction", "Tilt", "Eliminate t1 Noise", "Symmetry", "NUS", "Print",
			"Import", "Export", "Reference", "Peak Picking", "Integration", "Multiple Spectrum Display", "Fitting",
			"Signal/Noise Ratio", "Resolution", "Multiplet Analysis", "syscf", "PS Editor", "Shape Kit", "Python Editor",
			"Template Editor", "Burning Firmware", "Esign", "Mapper", "Configuration Synced", "User Management",
			"Role Management", "Permissions Management", "User Security", "qNMR (Internal)", "qNMR (External)",
			"Lock / UnLock Data", "UnLock All Data" };

	// Instrument Manager permissions
	public static final String PERMIS_NAME_TUNECTRL = "Tuning Control";
	/**
	 * The instrument permissions fill indices 0 to 19 of defaultPermissions, in the same order as
	 * declared here.
	 */
	public static final String PERMIS_NAME_TUNE_SETTINGS = "Tuning Settings";
	public static final String PERMIS_NAME_TUNE_CALIBRATION = "Tuning Calibration";
	public static final String PERMIS_NAME_LOCKCTRL = "Lock Control";
	public static final String PERMIS_NAME_LOCK_SETTINGS = "Lock Settings";
	public static final String PERMIS_NAME_AUTOZ0 = "Auto Z0";
	public static final String PERMIS_NAME_MANUALSHIM = "Manual Shimming";
	public static final String PERMIS_NAME_SEARCHSHIM = "Search Shimming";
	public static final String PERMIS_NAME_SEARCHSHIM_SETTINGS = "Search Shimming Settings";
	public static final String PERMIS_NAME_SMARTSHIM = "Smart Shimming";
	public static final String PERMIS_NAME_SMARTSHIM_SETTINGS = "Smart Shimming Settings";
	public static final String PERMIS_NAME_3DSMARTSHIM = "3D Smart Shimming";
	public static final String PERMIS_NAME_3DSMARTSHIM_SETTINGS = "3D Smart Shimming Settings";
	public static final String PERMIS_NAME_TEMPCTRL = "Temperature Control";
	public static final String PERMIS_NAME_TEMP_SETTINGS = "Temperature Settings";
	public static final String PERMIS_NAME_TEMP_CURVE_CALIBRATION = "Temperature Curve Calibration";
	public static final String PERMIS_NAME_SPINCTRL = "Spin Control";
	public static final String PERMIS_NAME_SPINCTRL_SETTINGS = "Spin Settings";
	public static final String PERMIS_NAME_HE_N2 = "He/N2 Control";
	public static final String PERMIS_NAME_HE_N2_SETTINGS = "He/N2 Settings";

	// Acquiring Manager permissions
	public static final String PERMIS_NAME_ACQUIRING = "Acquiring";
	/**
	 * The acquiring and processing names take indices 20 (Acquiring) to 27 (NUS) of
	 * defaultPermissions.
	 */
	public static final String PERMIS_NAME_FOURIER_TRANSFORM = "Fourier Transform";
	public static final String PERMIS_NAME_PHASE_CORRECTION = "Phase Correction";
	public static final String PERMIS_NAME_BASELINE_CORRECTION = "Baseline Correction";
	public static final String PERMIS_NAME_TILT = "Tilt";
	public static final String PERMIS_NAME_ELIMINATE_T1_NOISE = "Eliminate t1 Noise";
	public static final String PERMIS_NAME_SYMMETRY = "Symmetry";
	public static final String PERMIS_NAME_NUS = "NUS";

	// Analysis Manager permissions
	public static final String PERMIS_NAME_PRINT = "Print";
	/**
	 * The analysis names take indices 28 (Print) to 37 (Resolution). "Multiplet Analysis" follows
	 * at 38, although it is declared further down.
	 */
	public static final String PERMIS_NAME_IMPORT = "Import";
	public static final String PERMIS_NAME_EXPORT = "Export";
	public static final String PERMIS_NAME_REFERENCE = "Reference";
	public static final String PERMIS_NAME_PEAK_PICKING = "Peak Picking";
	public static final String PERMIS_NAME_INTEGRATION = "Integration";
	public static final String PERMIS_NAME_MULTIPLE_SPEC_DISPLAY = "Multiple Spectrum Display";
	public static final String PERMIS_NAME_FITTING = "Fitting";
	public static final String PERMIS_NAME_SIGNAL_NOISE_RATIO = "Signal/Noise Ratio";
	public static final String PERMIS_NAME_RESOLUTION = "Resolution";

	// Settings Manager permissions
	public static final String PERMIS_NAME_SYSCF = "syscf";
	/**
	 * The settings names run from index 39 (syscf) to 50 (Permissions Management), with "User
	 * Security" next at 51 although it is declared later.
	 */
	public static final String PERMIS_NAME_PS_EDITOR = "PS Editor";
	public static final String PERMIS_NAME_SHAPE_KIT = "Shape Kit";
	public static final String PERMIS_NAME_PYTHON_EDITOR = "Python Editor";
	public static final String PERMIS_NAME_TEMPLATE_EDITOR = "Template Editor";
	public static final String PERMIS_NAME_BURNING_FIRMWARE = "Burning Firmware";
	/**
	 * Same literal as PERMIS_GXP_ESIGN, so a check by string matches either constant.
	 */
	public static final String PERMIS_NAME_ESIGN = "Esign";
	public static final String PERMIS_NAME_MAPPER = "Mapper";
	public static final String PERMIS_NAME_CONFIG_SYNCED = "Configuration Synced";
	public static final String PERMIS_NAME_USER_MANAGEMENT = "User Management";
	public static final String PERMIS_NAME_ROLE_MANAGEMENT = "Role Management";
	public static final String PERMIS_NAME_PERMIS_MANAGEMENT = "Permissions Management";

	// qNMR
	public static final String PERMIS_NAME_QNMR_INTERNAL = "qNMR (Internal)";
	/**
	 * The qNMR names sit at indices 52 and 53 of defaultPermissions, and the two data-lock names
	 * follow at 54 and 55.
	 */
	public static final String PERMIS_NAME_QNMR_EXTERNAL = "qNMR (External)";

	public static final String PERMIS_NAME_LOCK_DATA = "Lock / UnLock Data";
	public static final String PERMIS_NAME_UNLOCK_ALL_DATA = "UnLock All Data";

	// new analysis GXP module
	public static final String PERMIS_NAME_Multiplet_Analysis = "Multiplet Analysis";

	// 用户安全管理
	public static final String PERMIS_NAME_USERSECURITY = "User Security";

	// GXP权限
	// GXP Module
	public static final String PERMIS_GXP_INSTCONTROL = "Instrument Control";
	/**
	 * None of the four GXP module names appears in defaultPermissions.
	 */
	public static final String PERMIS_GXP_INSTSETTING = "Instrument Setting";
	public static final String PERMIS_GXP_DATAPROCESS = "Data Process";
	public static final String PERMIS_GXP_DATAANALYSIS = "Data Analysis";
	// GXP action
	public static final String PERMIS_GXP_DELETE_DATA = "Delete Data";
	/**
	 * Of the GXP action names, only "Esign" also appears in defaultPermissions.
	 */
	public static final String PERMIS_GXP_DELETE_RAW_DATA = "Delete RAW Data";
	public static final String PERMIS_GXP_REVIEW = "Review";
	public static final String PERMIS_GXP_APPROVE = "Approve";
	public static final String PERMIS_GXP_ESIGN = "Esign";
	public static final String PERMIS_GXP_ACCESS_DATA = "Access Data";

}
