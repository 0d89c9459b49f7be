/*
 * Holds localized strings that NLS.initializeMessages fills at class load from the messages
 * bundle, matching each public static field name to a key; the private constructor blocks
 * instances.
 */
package com.solrotra.nmr.process.acqudiagram.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

    private static final String BUNDLE_NAME = "com.solrotra.nmr.process.acqudiagram.others.messages";
    public static String fid;
    public static String spec;
    public static String absolute;
    public static String image;
    public static String power;
    public static String real;

    static 
    {
        NLS.initializeMessages("com.solrotra.nmr.process.acqudiagram.others.messages", Messages.class);
    }

    private Messages()
    {
    }
}
