/*
 * Holds the localized UI strings for the template plug-in as public static fields. The static
 * initializer calls NLS.initializeMessages, which loads the properties bundle named by BUNDLE_NAME
 * and gives each field the value of the key with the same name. The fields are therefore filled as
 * soon as the class is first used, and dialogs and handlers read them directly, for example
 * Messages.AddAutoParamsDialog_title.
 */
package com.solrotra.nmr.experiment.template.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in dotted package form; NLS looks up locale-specific
	 * variants of this base name when they exist.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.experiment.template.language.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a key in the bundle exactly, so renaming a field without renaming
	 * its key leaves that field unfilled by the bundle.
	 */
	public static String classLabel;
	public static String dimLabel;
	public static String typeLabel;
	public static String error;
	public static String information;
	public static String invalidTemplate;
	public static String noRSTemplate;
	public static String saveTemplate;
	public static String AddAutoParamsDialog_advancedLabel;
	public static String AddAutoParamsDialog_generalLabel;
	public static String AddAutoParamsDialog_nameCol;
	public static String AddAutoParamsDialog_searchLabel;
	public static String AddAutoParamsDialog_title;
	public static String AddAutoParamsDialog_typeCol;
	public static String SaveTemplateDialog_saveDirLabel;
	public static String SaveTemplateDialog_nameLabel;
	public static String SaveTemplateDialog_recommendButton;
	public static String SaveTemplateDialog_commentLabel;
	public static String SaveTemplateDialog_commentLabel1;
	public static String SaveTemplateDialog_askOverwrite;
	public static String SaveTemplateDialog_autoButton;
	public static String SaveTemplateDialog_emptyName;
	public static String SaveTemplateDialog_generalButton;
	public static String SaveTemplateDialog_wrongTypeInLocal;
	public static String SaveTemplateHandler_noActiveWks;
	public static String TemplateProvider_notExist;
	public static String TemplateSelectionContainer_includeLabel;
	public static String TemplateSelectionContainer_showRecomCheckbox;
	public static String TemplateSelectionContainer_tableCol_description;
	public static String TemplateSelectionContainer_tableCol_name;
	public static String TemplateSelectionContainer_tableCol_recommend;
	public static String TemplateSelectionContainer_tableCol_owner;
	public static String TemplateSelectionContainer_resetFiltersButton;
	public static String TemplateSelectionContainer_selectButton;
	public static String TemplateSelectionContainer_systemButton;
	public static String TemplateSelectionContainer_closeButton;
	public static String TemplateSelectionContainer_userButton;
	public static String TemplateSelectionContainer_anyDimButton;
	public static String TemplateSelectionContainer_oneDimButton;
	public static String TemplateSelectionContainer_twoDimButton;
	public static String TemplateSelectionContainer_windowTitle;
	public static String ownerLabel;
	public static String table_title_recently_selected;
	public static String table_title_available;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class only holds static strings and is never instantiated.
	 */
	private Messages() {
	}
}
