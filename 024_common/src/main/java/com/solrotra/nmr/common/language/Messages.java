/*
 * Loads the common module's localized error texts into the public static String fields through the
 * Eclipse NLS mechanism. Callers then read a field such as FileOperator_Error_failed_copyfile
 * instead of looking up a key.
 */
package com.solrotra.nmr.common.language;

import org.eclipse.osgi.util.NLS;

public class Messages
    extends NLS
{
  /**
   * NLS resolves this base name to messages.properties and its locale variants in this package,
   * and fills each field whose name matches a key.
   */
  private static final String BUNDLE_NAME = "com.solrotra.nmr.common.language.messages"; //$NON-NLS-1$

  public static String ChemicalShiftUtil_Error_failed_getChemicalShiftFile;

  public static String ChemicalShiftUtil_Error_failed_getSolvent_from_chemicalShift;

  public static String ChemicalShiftUtil_Error_failed_pase_chemicalShift;

  public static String ChemicalShiftUtil_Error_failed_readChemicalShift_file;

  public static String FileOperator_Error_failed_close_inout_stream;

  public static String FileOperator_Error_failed_copy_inputstream;

  public static String FileOperator_Error_failed_copyfile;

  public static String FileOperator_Error_failed_getinput_file;

  public static String FileOperator_Error_input_invalid;

  public static String FileOperator_Error_inputfile_isnull;

  public static String FileOperator_Error_inputparams_invalid;

  public static String NMRUtil_Error_failed_getNuclear_from_file;

  public static String NMRUtil_Error_failed_read_nuclear_file;

  /**
   * Runs once when the class loads, so every field is filled before its first read.
   */
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages()
  {
  }
}
