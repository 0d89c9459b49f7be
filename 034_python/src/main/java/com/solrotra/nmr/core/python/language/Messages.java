/*
 * Holds the localized UI strings of the Python editor as public static fields, which Eclipse NLS
 * fills once, when the class first loads, from the properties bundle named by BUNDLE_NAME,
 * matching each field to the key of the same name.
 */
package com.solrotra.nmr.core.python.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as a path on the bundle classpath; NLS looks up
	 * locale-specific variants of it by suffix.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.core.python.language.messages";
	
	/**
	 * Each field name must equal a key in the properties file, and fields must stay public, static
	 * and non-final so NLS can assign them by reflection; renaming only one side leaves the field
	 * without its text.
	 */
	public static String JSPreferencePage_Font;
	public static String JSPreferencePage_KeywordColor;
	public static String JSPreferencePage_CommentColor;
	public static String JSPreferencePage_StringColor;
	public static String JSPreferencePage_edit;
	public static String EventManager_SaveFailed;
	public static String EventManager_SaveFinished;
	public static String FindAndReplace_Find;
	public static String FindAndReplace_Replace;
	public static String FindAndReplace_Options;
	public static String FindAndReplace_Backward;
	public static String FindAndReplace_Forward;
	public static String FindAndReplace_Direction;
	public static String FindAndReplace_Wholeword;
	public static String FindAndReplace_Casesensitive;
	public static String FindAndReplace_RegularExpression;
	public static String FindAndReplace_FindReplace;
	public static String FindAndReplace_FindBtn;
	public static String FindAndReplace_ReplaceBtn;
	public static String FindAndReplace_ReplaceFindBtn;
	public static String FindAndReplace_ReplaceAllBtn;
	public static String HelpAction_Help;
	public static String OpenAction_Open;
	public static String SaveAction_Save;
	public static String SaveAction_SaveAs;
	public static String RedoAction_Redo;
	public static String StopAction_Stop;
	public static String SearchAction_Search;
	public static String UndoAction_Undo;
	public static String RebootAction_Reboot;
	public static String RunAction_Run;
	public static String PreferenceAction_Common;
	public static String PreferenceAction_Edit;
	public static String PreferenceAction_Preference;
	public static String JSEditor_Menu_Edit;
	public static String JSEditor_Menu_File;
	public static String JSEditor_Menu_Help;
	public static String JSEditor_EditorTitle;
	public static String JSEditor_FileName;
	public static String JSEditor_Result;
	public static String JSEditor_Script;
	public static String JSEditor_Status;
	public static String JSEditor_Status_Free;
	public static String JSEditor_Status_Running;
	public static String PythonPreferencePage_TextColor;
	public static String NewEmptyAction_Empty;
	public static String NewFunctionAction_Function;
	public static String NewFunctionAction_warn;
	public static String NewFunctionAction_notsave;
	public static String PyCommonPreferencePage_Pyhome;
	public static String PyCommonPreferencePage_warning;
	public static String PyCommonPreferencePage_restart;
	public static String OpenFileAction_PyFile;
	public static String PyHandler_onepython;
	public static String PythonEditor_example;
	public static String PythonEditor_New;
	static {
		// Runs in the static initializer, so every field is set before other code can read it; a
		// key missing from the bundle gives its field an NLS placeholder message rather than an
		// exception.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
