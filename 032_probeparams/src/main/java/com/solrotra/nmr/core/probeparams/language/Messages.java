/*
 * Holds translated message strings: when the class loads, NLS.initializeMessages fills each public
 * static String field from the key of the same name in the messages bundle, and the private
 * constructor stops instances being made.
 */
package com.solrotra.nmr.core.probeparams.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.solrotra.nmr.core.probeparams.language.messages"; //$NON-NLS-1$
  
  
  public static String ProbeParamsManager_Error_no_active_ws;
  public static String ProbeParamsManager_Error_no_prob_params_toset;
  public static String InputInvalidMaxMin;
  public static String ProbeParamsDialog2_2;

  
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }
  
}
