/*
 * Holds the lock plug-in's translatable texts as public static String fields that Eclipse NLS
 * fills from the properties bundle named by BUNDLE_NAME when the class is first loaded. Each field
 * is matched to a bundle key by its exact name, so renaming a field without renaming its key, or
 * the reverse, leaves that text unresolved. The groups follow the classes that read them, such as
 * LockView or AutoLockCommand.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.language;

import org.eclipse.osgi.util.NLS;

public class Messages  extends NLS{
	/**
	 * Base name of the properties files in this package; NLS also looks up locale-specific
	 * variants of it.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.magnetctrl.lock.language.messages"; //$NON-NLS-1$	
	//ButtonMouseListener
	 public static String ButtonMouseListener_Error_Param_Value;
	 public static String ButtonMouseListener_Error_Param_OutOfRange;
	 
	//AutoLockCommand
	 public static String AutoLockCommand_Error_Failed_Send_alock_Command;
	 public static String AutoLockCommand_Error_Failed_Send_stopalock_Command;
	
	//LockManager
	 public static String LockManager_Error_Failed_Send_Lock_Params_CurrentStatus;
	
	//LockParamManager
	 public static String LockParamManager_Error_Failed_Get_LockParams_Contact_Admin;
	 public static String LockParamManager_Error_Failed_Write_LockParams_Contact_Admin;
	 public static String LockParamManager_error_readLockParamFailed;
	 
	//LockStatusConst
	 public static String  LockStatusConst_locked;
	 public static String  LockStatusConst_unLocked;
	 public static String  LockStatusConst_initialize;
	 
	//LockView
	 public static String  LockView_autoLock;
	 public static String  LockView_autoZ0;
	 public static String  LockView_box_autoLockCommand_failed;
	 public static String  LockView_box_autoz0command_failed;
	 public static String  LockView_error_updatelockparams_failed;
	 public static String  LockView_Error_Param_Invalid;
	 public static String  LockView_freq;
	 public static String  LockView_gain;
	 public static String  LockView_lockOn;
	 public static String  LockView_phase;
	 public static String  LockView_power;
	 public static String  LockView_show;
	 //LockView for signs :
	 public static String Symbol_Colon;
	 
	//MagnetCtrlView
	 public static String MagnetCtrlView_Solvent;
	 public static String MagnetCtrlView_WorkSpace;
	 public static String MagnetCtrlView_LockPhase;
	 public static String MagnetCtrlView_Start;
	 public static String MagnetCtrlView_Stop;
	 public static String MagnetCtrlView_Apply;
	 public static String MagnetCtrlView_Save;
	 public static String MagnetCtrlView_Exit;
	 public static String MagnetCtrlView_Setting;
	 public static String MagnetCtrlView_Retry;
	 public static String MagnetCtrlView_Calibrate;
	 public static String MagnetCtrlView_APPLYTOALL;
	 
	 public static String LockParamForSolvent;
	 
	 public static String LcokCalibrate;
	 public static String Error_Started_Idle_Status;
	 
	
	
	static {
		// Runs on first use of the class, so every field is set before any caller can read it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a static holder and is never instantiated.
	 */
	private Messages() {
	}
}
