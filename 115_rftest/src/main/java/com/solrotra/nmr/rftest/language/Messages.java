/*
 * Holds the plug-in's localized UI strings as public static fields that NLS fills from the
 * messages properties bundle when the class is first loaded. Each field receives the value of the
 * bundle key with the same name.
 */
package com.solrotra.nmr.rftest.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle. The keys in it must match the field names below, or
     * those fields are left unfilled.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.rftest.language.messages"; //$NON-NLS-1$

    public static String TITLE_RFTEST;

    public static String LABEL_CHANNEL;
    public static String LABEL_FREQRANGE;
    public static String LABEL_START_FREQ;
    public static String LABEL_END_FREQ;
    public static String LABEL_POWER;
    public static String LABEL_GAIN;
    public static String LABEL_RFPATH;
    
    public static String BUTTON_START;
    public static String BUTTON_OPEN;
    public static String BUTTON_SAVE;
    public static String BUTTON_EXIT;

    public static String TITLE_WARING;
    
    public static String MESS_ONLYQ2SUPPORT;
    public static String MESS_CHANNELERROR;
    public static String MESS_FREQLESSTHAN;
    public static String MESS_PARAMSHOULDINRANGE;
    public static String MESS_OPERATIONNEEDIDLE;

    public static String MESS_SAVESUCCESS;
    public static String MESS_SAVEFAILED;
    public static String MESS_SAVECONFLICT;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
