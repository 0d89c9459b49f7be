/*
 * Registers the default for the select-all-on-edit flag in the Activator's store, so getBoolean
 * returns true until the user stores another value.
 */
package com.solrotra.nmr.process.parameterpage.preferences;

import com.solrotra.nmr.process.parameterpage.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class ParamsPrefInitializer extends AbstractPreferenceInitializer {
    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault()
            .getPreferenceStore();
        store.setDefault(ParamsPrefHelper.SELECT_ALL_ON_EDIT_PARAM, true);
        
    }
}
