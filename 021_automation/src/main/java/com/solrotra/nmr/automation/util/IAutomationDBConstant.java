/*
 * Key strings for per-user default settings, one constant per setting: default solvent and
 * experiment, the auto lock, shim and gain defaults, the stm default and the data processing and
 * format defaults. Each literal must match its stored key exactly, character for character.
 */
package com.solrotra.nmr.automation.util;

public interface IAutomationDBConstant {
	//user config names
	String DB_USER_CONFIG_NAME_DEFAULT_SOLVENT = "default_solvent";
	String DB_USER_CONFIG_NAME_DEFAULT_EXPERIMENT = "default_experiment";
	String DB_USER_CONFIG_NAME_DEFAULT_AUTOLOCK = "default_auto_lock";
 	String DB_USER_CONFIG_NAME_DEFAULT_AUTOSHIM = "default_auto_shim";
	String DB_USER_CONFIG_NAME_DEFAULT_AUTOGAIN = "default_auto_gain";
	String DB_USER_CONFIG_NAME_DEFAULT_STM = "default_stm";
	String DB_USER_CONFIG_NAME_DEFAULT_FOURIOR_TRASFORMATION = "default_fourior_transformation";	
	String DB_USER_CONFIG_NAME_DEFAULT_AUTO_PHASE_CORRECTION = "default_auto_phase_correction";	
	String DB_USER_CONFIG_NAME_DEFAULT_AUTO_BASELINE_CORRECTION = "default_auto_baseline_correction";	
	String DB_USER_CONFIG_NAME_DEFAULT_TRANSFORM_TO_BRUKER_FORMAT = "default_transform_bruker_format";	

}
