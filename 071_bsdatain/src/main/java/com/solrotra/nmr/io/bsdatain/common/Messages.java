/*
 * Exposes localized import error texts as public static fields that Eclipse NLS fills once, when
 * the class loads; the private constructor leaves those fields as the only way in.
 */
package com.solrotra.nmr.io.bsdatain.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * NLS matches each public static field name to a key of this bundle.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.io.bsdatain.common.messages"; //$NON-NLS-1$

    public static String In_importAcquParamsFailed;
    
    public static String In_readFileFailed;
    
    public static String In_importSpecFailed;
    
    public static String In_importFidFailed;
    
    public static String In_missingParamFiles;
    
    public static String In_inconsistentWithParams;
    
    public static String In_noSpec;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
