/*
 * Preference page with four color pickers, for keyword, comment, string and text, bound to
 * ResourceManager's preference store. On OK the values go into the store, the store is saved, and
 * ResourceManager.initColor is then called.
 */
package com.solrotra.nmr.core.python.ui.common;

import com.solrotra.nmr.core.python.language.Messages;

import java.io.IOException;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;

/**
 * 설정창에서 사용자가 지정할 수 있는 데이터 화면 구성
 */
public class PyEditorPreferencePage extends FieldEditorPreferencePage {

    private ColorFieldEditor keyword;
    private ColorFieldEditor comment;
    private ColorFieldEditor string;
    private ColorFieldEditor text;
    /**
     * 생성자
     */
    public PyEditorPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        setTitle(Messages.PreferenceAction_Edit);
        // Set in the constructor so that the field editors created later load from and store to
        // this store.
        setPreferenceStore(ResourceManager.getPreferenceStore());
    }

    /**
     * definition method of preferencepage content  
     */
    protected void createFieldEditors() {
    	// Each first argument is the preference name under which that color is kept in the store.
    	keyword = new ColorFieldEditor("Keyword", Messages.JSPreferencePage_KeywordColor, getFieldEditorParent());
    	addField(keyword);
    	comment = new ColorFieldEditor("Comment", Messages.JSPreferencePage_CommentColor, getFieldEditorParent());
    	addField(comment);
    	string = new ColorFieldEditor("String", Messages.JSPreferencePage_StringColor, getFieldEditorParent());
    	addField(string);
    	text = new ColorFieldEditor("Text", Messages.PythonPreferencePage_TextColor, getFieldEditorParent());
    	addField(text);
    }

    /**
     * method for saving data
     */
    public boolean performOk() {
    	boolean okStatue = super.performOk();
    	if (!okStatue) {
    		return false;
    	}
    	try {
    		ResourceManager.getPreferenceStore().save();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	ResourceManager.initColor();
    	return true;
    }
}
