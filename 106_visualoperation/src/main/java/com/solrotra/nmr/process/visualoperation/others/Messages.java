/*
 * Holds the localized UI strings of this module as static fields, filled once at class load from
 * the message bundle named below, with each field matched to the bundle key of the same name.
 */
package com.solrotra.nmr.process.visualoperation.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  /**
   * Resolved as a properties bundle on the class path; renaming a field without renaming its key
   * leaves that field unfilled.
   */
  private static final String BUNDLE_NAME = "com.solrotra.nmr.process.visualoperation.others.messages"; //$NON-NLS-1$
  public static String CancelSelectionStateAction_cancelSelectionStateName;
  public static String DistanceTool_Distance;
  public static String DistanceTool2D_delta;
  public static String ShowFullAction_showFullActionName;
  public static String ZoomEreaCommand2D_isBiggest;
  public static String ZoomEreaCommand2D_isFullSpec;
  public static String MoveHandler_switchFidSpec;
  public static String NO_ACTIVE_WS;
  public static String Switch_SPEC;
  public static String Switch_Dimension;


  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  
  
  /**
   * Private so that the class serves only as a holder of static strings.
   */
  private Messages()
  {
  }
}
