/*
 * Holds the UI's translated label strings as public static fields, filled once when the class
 * loads by Eclipse's NLS mechanism from the messages bundle in this package, so callers read them
 * directly as constants.
 */
package com.solrotra.nmr.logging.ui.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.solrotra.nmr.logging.ui.language.messages";

    public static String label_user;
    public static String label_operation;
    public static String label_starttime;
    public static String label_endtime;
    public static String label_search;
    public static String label_select;
    public static String label_time;

    public static String label_back;
    public static String label_next;

    // ===== Error log labels =====
    public static String label_errorlog_title;
    public static String label_errorlog_keyword;
    public static String label_errorlog_class;
    public static String label_errorlog_thread;
    public static String label_errorlog_method;
    public static String label_errorlog_line;
    public static String label_errorlog_message;
    public static String label_errorlog_module;
    public static String label_errorlog_errorcode;
    public static String label_errorlog_module_all;

    static {
        // NLS matches each public static String field to the bundle key with the same name, so
        // renaming a field needs the same change in every properties file.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
