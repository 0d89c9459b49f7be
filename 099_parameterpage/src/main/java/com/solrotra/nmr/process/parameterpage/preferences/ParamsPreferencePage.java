/*
 * Shows one checkbox, labelled by Messages.ParamsPref_SelectAllOnEdit, that edits the
 * SELECT_ALL_ON_EDIT_PARAM boolean; FieldEditorPreferencePage loads it, stores it and restores its
 * default.
 */
package com.solrotra.nmr.process.parameterpage.preferences;

import com.solrotra.nmr.process.parameterpage.Activator;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ParamsPreferencePage extends FieldEditorPreferencePage
                                  implements IWorkbenchPreferencePage {
    public ParamsPreferencePage() {
        super();
        // Set in the constructor so the field editors created later read and write this plug-in's
        // store.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }
    
    @Override
    public void createFieldEditors() {
        addField(new BooleanFieldEditor(
            ParamsPrefHelper.SELECT_ALL_ON_EDIT_PARAM,
            Messages.ParamsPref_SelectAllOnEdit,
            getFieldEditorParent()
            ));
        
    }
    
    @Override
    public void init(IWorkbench workbench) {
    }
    
}
