/*
 * Gives the template editor its translated UI strings through Eclipse NLS: when the class is
 * loaded, each public static String field below is filled from the properties bundle entry with
 * the same key. Dialogs and views read the fields directly, for example Messages.warningTitle. No
 * method has to be called first.
 */
package com.solrotra.nmr.experiment.templateedit.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files, resolved on the classpath. NLS looks for locale-suffixed
	 * variants of this name before the plain file, so the package path and file name must match
	 * this string exactly.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.experiment.templateedit.language.messages"; //$NON-NLS-1$

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Each field name below must match a key in the bundle exactly as spelled, since NLS binds by
	 * name. Renaming a field without renaming its key leaves that field without its translated
	 * text.
	 */
	public static String TemplateEditView_open;
	public static String TemplateEditView_new;
	public static String TemplateEditView_delete;
	public static String TemplateEditView_apply;
	public static String TemplateEditView_applytoall;
	public static String TemplateEditView_exit;
	public static String TemplateEditView_selectColunm;

	/**
	 * Titles and warnings used by AddTemplateParaDialog, including the messages shown when its
	 * okPressed checks fail.
	 */
	public static String AddTemplateParaDialog_title;
	public static String AddTemplateParaDialog_completeInfo;
	public static String AddTemplateParaDialog_maxminError;
	public static String AddTemplateParaDialog_valueOutRange;

	public static String ApplyToAllDialog_title;
	public static String ApplyToAllDialog_selectall;
	public static String ApplyToAllDialog_deselectall;
	public static String ApplyToAllDialog_includeLabel;
	public static String ApplyToAllDialog_showRecomCheckbox;
	public static String ApplyToAllDialog_tableCol_description;
	public static String ApplyToAllDialog_tableCol_name;
	public static String ApplyToAllDialog_resetFiltersButton;
	public static String ApplyToAllDialog_okButton;
	public static String ApplyToAllDialog_systemButton;
	public static String ApplyToAllDialog_closeButton;
	public static String ApplyToAllDialog_userButton;
	public static String ApplyToAllDialog_windowTitle;

	/**
	 * Shared captions and dialog titles, not tied to one dialog.
	 */
	public static String dimLabel;
	public static String typeLabel;
	public static String warningTitle;
	public static String errorTitle;
	public static String confirmTitle;
	public static String warningModified;
	public static String viewOpened;
	public static String paraExsit;

	/**
	 * Strings for the overwrite-or-not prompt shown when modified templates are saved.
	 */
	public static String ShowModifyDialog_Title;
	public static String ShowModifyDialog_NoChange;
	public static String ShowModifyDialog_OverWtiteOrNot;
	public static String ShowModifyDialog_OverWtite;
	public static String ShowModifyDialog_NotOverWtite;

	/**
	 * Action labels and dialog texts for adding an attribute or renaming one.
	 */
	public static String Action_AddAttribute;
	public static String Action_ModifyAttributeName;
	
	public static String AddAttrDialog_Title;
	public static String ModifyAttrNameDialog_Title;
	
	public static String AddAttrDialog_AttrName;
	public static String ModifyAttrNameDialog_OldName;
	public static String ModifyAttrNameDialog_NewName;
	public static String ModifyAttr_AttrExist;
}
