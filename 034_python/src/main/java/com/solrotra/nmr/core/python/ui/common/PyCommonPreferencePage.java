/*
 * Preference page with one directory field for the Python home. The field is prefilled from
 * PyUtil.getPythonHome, and on OK the chosen path is handed to PyUtil.savePythonHome, followed by
 * an information dialog.
 */
package com.solrotra.nmr.core.python.ui.common;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * 설정창에서 사용자가 지정할 수 있는 데이터 화면 구성
 */

public class PyCommonPreferencePage extends FieldEditorPreferencePage {

    private DirectoryFieldEditor pyHome = null;
    
    /**
     * 생성자
     */
    public PyCommonPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        setTitle(Messages.PreferenceAction_Common);
        
    }

    /**
     * definition method of this preferencepage
     */
    protected void createFieldEditors() {
        pyHome = new DirectoryFieldEditor("PythonHome", Messages.PyCommonPreferencePage_Pyhome, getFieldEditorParent());
        pyHome.setStringValue(PyUtil.getPythonHome());
        addField(pyHome);
    }
     
    public boolean performOk() {
        // The parent stores the field editors and returns false when the page is not valid; in
        // that case nothing is saved and the dialog is not shown.
        boolean okStatue = super.performOk();
        if (!okStatue) {
            return false;
        }
        PyUtil.savePythonHome(pyHome.getStringValue());
        MessageDialog.openInformation(getShell(), Messages.PyCommonPreferencePage_warning, Messages.PyCommonPreferencePage_restart);
        return true;
    }    
}
