/*
 * Holds the manual shim plug-in's localized UI and log texts as public static String fields. The
 * Eclipse OSGi NLS class fills them from the messages resource bundle when this class is first
 * loaded. Code elsewhere reads the fields directly, such as
 * Messages.LSShimValuesCommand_Error_SaveShimValue, for NMRLog entries and labels.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle. NLS resolves it to messages.properties in this package and
   * to any locale variants beside it.
   */
  private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.magnetctrl.manualshim.language.messages"; //$NON-NLS-1$

  /**
   * NLS matches each field to the bundle key with exactly the same name. Renaming a field without
   * also renaming its key leaves the field without its text.
   */
  public static String ManualShimManager_error_sendShimCommandFailed;

  public static String LoadShimHandler_Error_Status_Idle_Can_Load_ShimValue;

  public static String MagnetCtrlCommand_Error_Failed_Set_ShimValue1;

  public static String LSShimValuesCommand_Info_LoadShimValue_OK;

  public static String LSShimValuesCommand_Info_SSH_OnlyUsedBy_Admin;

  public static String LSShimValuesCommand_Info_Success_SaveShimValue;

  public static String LSShimValuesCommand_Error_dir_invalid;

  public static String LSShimValuesCommand_Error_Failed_getShimParams;

  public static String LSShimValuesCommand_Error_Failed_getValues;

  public static String LSShimValuesCommand_Error_filepath_invalid;

  public static String LSShimValuesCommand_Error_SaveShimValue;

  public static String LSShimValuesCommand_Error_shimParamSet_notContains;

  public static String LSShimValuesCommand_Error_solventpath_notexist;

  public static String LSShimValuesCommand_Information;

  public static String LSShimValuesCommand_loadError_filepath_invalid;

  public static String LSShimValuesCommand_saveError_datapath_invalid;

  public static String LSShimValuesCommand_Warn_Command_stop;

  public static String PWDDialog_check_pwd;

  public static String PWDDialog_invalid_pwd;

  public static String PWDDialog_pwd;

  public static String ManualShimView_ShimValueStepSize;

  public static String Compare_Shim_Value;
  public static String Shim_Coil;
  public static String Real_time_Monitoring;
  public static String Start_Time;
  public static String End_Time;
  public static String Refresh;
  public static String Close;
  public static String Monitor;
  public static String LockParamForSolvent;
  /**
   * Spelled LcokCalibrate as it stands, so the bundle key must carry the same spelling for the
   * field to be filled.
   */
  public static String LcokCalibrate;
  public static String Calibrate;
  public static String History;
  public static String Channel;
  public static String Expect;
  public static String Measure;
  public static String Real;
  public static String Diff;

  public static String Cal_Advanced;
  public static String Cal_Setting;
  public static String Cal_Calibrate;
  public static String Cal_History;
  public static String Cal_Monitor;
  public static String Cal_Interval;
  public static String Cal_Read;
  public static String Cal_Set;
  public static String Save_Path_Title;
  public static String Save_Path_Label;
  public static String Save_Path_System;
  public static String Save_Path_Solvent;
  
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private because the class only carries static fields and is never instantiated.
   */
  private Messages() {
  }
}
