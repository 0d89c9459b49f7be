/*
 * Holds the localized message templates for the Varian import. NLS fills each static String field
 * at class load from the bundle entry with the same key, and callers format them with NLS.bind.
 */
package com.solrotra.nmr.io.vnmrdatain.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
  private static final String BUNDLE_NAME = "com.solrotra.nmr.io.vnmrdatain.common.messages"; //$NON-NLS-1$
  public static String In_importAcquParamsFailed;
  public static String In_importFidFailed;
  public static String In_importSpecFailed;
  public static String In_readFileFailed;
  public static String In_missingParamFiles;
  public static String In_noSpec;

  public static String In_inconsistentWithParams;

 static {
    // initialize resource bundle
	NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
