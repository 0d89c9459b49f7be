/*
 * Holds the import plug-in's localized UI and log strings as public static fields that Eclipse NLS
 * fills in once, when the class is first loaded. The static initializer passes BUNDLE_NAME and
 * this class to NLS.initializeMessages, which sets each field from the bundle key spelled exactly
 * like it. Renaming a field without renaming its key breaks that lookup. Texts with placeholders
 * are filled in by callers through NLS.bind, as ImportDataManager does with a file path and a
 * slice index.
 */
package com.solrotra.nmr.importdata.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle whose keys must match the field names declared below.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.importdata.language.messages"; //$NON-NLS-1$

	public static String error;
	
	
	public static String ImportPage_title;		
	public static String ImportPage_selAllButton;	
	public static String ImportPage_deSelAllButton;	
	public static String ImportPage_fromDirLabel;	
	public static String ImportPage_intoFolderLabel;
	public static String ImportPage_browseButton;	
	public static String ImportPage_directoryDialog_title;	
	public static String ImportPage_directoryDialog_message;
	public static String ImportPage_optionsGroup;
	public static String ImportPage_createTopLevelCheckbox;
	public static String ImportPage_overwriteExistingCheckbox;
	public static String ImportPage_encryptButton1;
	public static String ImportPage_encryptButton2;
	public static String ImportPage_message_noResourceSelected;
	public static String ImportPage_message_noDir;
	public static String ImportPage_message_folderNotExist;	
	public static String ImportPage_dirNotExist;
	public static String ImportPage_srcDirCannotBeRoot;
		
	public static String ContainerSelectionDialog_message;
	public static String ContainerSelectionDialog_title;
	public static String ContainerSelectionDialog_inputDialog_title;
	public static String ContainerSelectionDialog_inputDialog_message;
	public static String ContainerSelectionDialog_nameExist;
	public static String ContainerSelectionDialog_emptyName;
	public static String ContainerSelectionDialog_inputRule;
	public static String ContainerSelectionDialog_newButton;
	
	public static String ImportWizard_message;
	public static String ImportWizard_message_hasNoValidData;
	public static String ImportWizard_message_wrongTypeInLocal;
	public static String ImportWizard_message_getDestFolerFailed;
	public static String ImportWizard_errorDialog_title;
	public static String ImportWizard_windowTitle;
	public static String ImportWizard_importDataProgress;
	public static String ImportWizard_importData;
	public static String ImportWizard_importFinished;
	public static String ImportWizard_multiStatusMessage;
	
	public static String ImportDataManager_importFailed;
	public static String ImportDataManager_srcFileNotExist;
	public static String ImportDataManager_PathConfilct;
	public static String ImportDataManager_notSupport;
	public static String ImportDataManager_dirIsNotEmpty;
	public static String ImportDataManager_destFileExist;
	/**
	 * This key sits among the ImportDataManager keys but is named for the import page; its place
	 * in the list does not matter, since NLS matches only on the field name.
	 */
	public static String ImportPage_selectDirProgress;
	public static String ImportDataManager_Read3DFIDFailed;
	public static String ImportDataManager_Read3DSpecFailed;
	public static String ImportDataManager_Write3DSpecFailed;
	public static String ImportDataManager_Write3DFIDFailed;
	
	static {
	  // initialize resource bundle
	  NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {}
}
