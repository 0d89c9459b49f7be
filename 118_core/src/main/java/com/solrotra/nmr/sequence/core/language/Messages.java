/*
 * Holds localized message strings: at class load, NLS fills each public static String field from
 * the matching key in the named properties bundle.
 */
package com.solrotra.nmr.sequence.core.language;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of this sequence-file package <br>
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.solrotra.nmr.sequence.core.language.messages";// NON-NLS-1
    
    public static String SequenceCoreUtil_FailedGetShape;
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
    
}
