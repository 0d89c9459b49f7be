/*
 * Holds the localized strings for the SNR commands and dialogs as public static fields, which NLS
 * fills from a properties bundle when the class loads.
 */
package com.solrotra.nmr.analysis.snr.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    public static String CalculateSNRAction_name;
    public static String ClearRegionsAction_name;
    public static String EditRegionsAction_name;
    
    /**
     * Each field name must match a key in the bundle; NLS fills a field whose key is missing with
     * a placeholder message rather than leaving it null.
     */
    public static String JsSnrCommand_0NoiseWidth;
    public static String JsSnrCommand_calSnrError;
    public static String JsSnrCommand_messageDialog_title_sino;
    public static String JsSnrCommand_limits;
    public static String JsSnrCommand_snr;
    public static String JsSnrCommand_invalidSignalLimits;
    public static String JsSnrCommand_invalidNoiseLimits;
    public static String JsSnrCommand_invalidNoiseWidth;
    
    public static String SnrOptimizeProcess_noSpec;
    
    public static String SNRUI_snr;

    public static String enterZoom;
    public static String exitZoom;
    
    public static String EditRegionsDialog_title;
    
    public static String EditRegionsDialog_signalLabel;
    public static String EditRegionsDialog_noiseLabel;
    public static String EditRegionsDialog_noiseWidthLabel;
    public static String EditRegionsDialog_fromLabel;
    public static String EditRegionsDialog_toLabel;
    public static String EditRegionsDialog_range;
    public static String EditRegionsDialog_calculate;

    /**
     * Base name of the properties bundle, resolved on the classpath, so moving this package means
     * moving the bundle too.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.snr.others.messages"; //$NON-NLS-1$

    static {
        // Runs once at class load, before any field is read, so callers use the fields directly
        // with no init call.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
        // prevent instantiation
    }
}
