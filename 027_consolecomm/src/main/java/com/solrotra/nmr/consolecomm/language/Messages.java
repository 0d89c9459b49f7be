/*
 * Exposes localized status and sample-changer texts as static String fields that Eclipse NLS fills
 * from a properties bundle when the class loads. Code reads the fields directly, such as
 * Messages.SysStatus_idle. Each field name is the key looked up in the bundle, so renaming a field
 * without renaming its key loses that text.
 */
package com.solrotra.nmr.consolecomm.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * NLS resolves this base name to messages.properties and its locale variants inside the language
   * package.
   */
  private static final String BUNDLE_NAME = "com.solrotra.nmr.consolecomm.language.messages"; //$NON-NLS-1$
  public static String SysStatus_acquisition;
  public static String SysStatus_autogain;
  public static String SysStatus_autolock;
  public static String SysStatus_autosample;
  public static String SysStatus_autoz0;
  public static String SysStatus_cycleacquire;
  public static String SysStatus_Fialed_Get_ExpService;
  public static String SysStatus_gmap1d;
  public static String SysStatus_gmap3d;
  public static String SysStatus_gradcalibrate;
  public static String SysStatus_gshim1d;
  public static String SysStatus_gshim3d;
  public static String SysStatus_idle;
  public static String SysStatus_initialize;
  public static String SysStatus_mapping;
  public static String SysStatus_upOrDownSample;
  public static String SysStatus_searchshim;
  public static String SysStatus_shimcalibrate;
  public static String SysStatus_spin_ctrl;
  public static String SysStatus_stm;
  public static String SysStatus_stmcalibrate;
  public static String SysStatus_stmmagical;
  public static String SysStatus_temp_ctrl;
  public static String SysStatus_tuning;
  public static String SysStatus_powercal;
  public static String SysStatus_unconnected;
  public static String SysStatus_undefined;
  public static String IAutoSampleChangerConstants_sample_ejected;
  public static String IAutoSampleChangerConstants_sample_initialized;
  public static String IAutoSampleChangerConstants_sample_injected;
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so that the class serves only as a holder of static fields.
   */
  private Messages() {}
}
