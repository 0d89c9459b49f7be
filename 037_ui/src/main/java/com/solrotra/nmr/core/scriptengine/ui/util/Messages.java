/*
 * Holds localized strings. When the class loads, NLS fills each public static String field from
 * the messages bundle, matching each field name to a key.
 */
package com.solrotra.nmr.core.scriptengine.ui.util;

import org.eclipse.osgi.util.NLS;

/**
 * 国际化
 */
public class Messages extends NLS{
    private static final String BUNDLE_NAME = "com.solrotra.nmr.core.scriptengine.ui.util.messages"; //$NON-NLS-1$

    public static String HideConsoleHandler_initException;
    public static String NMRConsole_illegalCmd;
    public static String viewName;
    public static String longTime;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class is used only through its static fields.
     */
    private Messages() {}

}
