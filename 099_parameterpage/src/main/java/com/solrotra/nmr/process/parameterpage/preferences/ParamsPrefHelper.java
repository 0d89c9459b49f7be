/*
 * Reads the select-all-on-edit flag from the plug-in's preference store, and the key constant is
 * shared with the initializer and the preference page.
 */
package com.solrotra.nmr.process.parameterpage.preferences;

import com.solrotra.nmr.process.parameterpage.Activator;

public class ParamsPrefHelper {
    public static final String SELECT_ALL_ON_EDIT_PARAM = "SelectAllOnEditParam"; //$NON-NLS-1$

    public static boolean getSelectAllOnEditParam() {
        return Activator.getDefault().getPreferenceStore()
            .getBoolean(SELECT_ALL_ON_EDIT_PARAM);
    }
}
