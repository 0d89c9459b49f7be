/*
 * Holds the plug-in's translatable UI strings. When the class loads, NLS fills each public static
 * String field from the properties bundle, using the entry whose key equals the field's name.
 */
package com.solrotra.nmr.process.workspace.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  private static final String BUNDLE_NAME = "com.solrotra.nmr.process.workspace.others.messages"; //$NON-NLS-1$

  public static String EditorChangeHelper_NotFindDir;

  public static String NMREditor_noActiveWks;

  public static String NmrEditorPrefPage_1DArray_maxDisplayNumLabel;

  public static String NmrEditorPrefPage_maxOpenedNumberLabel;

  public static String NmrEditorPrefPage_recentOpenedNumLabel;
  
  public static String NmrEditorPrefPage_maxMultiDisplay;
 
  public static String OpenNmrEditorHelper_GetSiFailed;

  public static String OpenNmrEditorHelper_messageDialog_message;

  public static String OpenNmrEditorHelper_messageDialog_title;
  
  public static String RePackNmrFileProcessingStart;
  
  public static String RePackNmrFileProcessingOver;
  
  public static String RePackNmrFileProcessingFailed;
  
  /**
   * Field names must match bundle keys exactly because NLS pairs them by reflection, so renaming a
   * field without renaming its key breaks that message.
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
