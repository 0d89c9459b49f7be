/*
 * Holds the localized strings for the t1-noise feature: the static block has NLS fill each public
 * static String field from the bundle named by BUNDLE_NAME, matching keys to field names, and the
 * private constructor blocks instances.
 */
package com.solrotra.nmr.process.eliminatet1noise.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.solrotra.nmr.process.eliminatet1noise.others.messages";//$NON-NLS-1$
  public static String EliminateT1Noise;
  public static String EliminateT1NoiseAction_selectRange;
  public static String EliminateT1Noise_Finish;
  public static String EliminateT1Noise_SlidWindow;
  public static String EliminateT1Noise_Apply;
  public static String EliminateT1Noise_Exit;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}

}
