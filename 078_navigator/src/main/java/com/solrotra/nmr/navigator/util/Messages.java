/*
 * Holds the navigator plug-in's localized interface strings as public static fields that Eclipse
 * NLS fills from the properties bundle named by `BUNDLE_NAME`. Each field receives the value whose
 * key equals the field's name exactly, so callers read `Messages.X` directly and never call a
 * lookup method. Filling happens in the static initializer, and class initialization guarantees it
 * runs before any field can be read.
 */
package com.solrotra.nmr.navigator.util;

import org.eclipse.osgi.util.NLS;

/**
 * Suppresses Eclipse's warnings about non-externalized string literals, here the bundle name
 * literal below.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {
	/**
	 * Base name of the bundle: NLS loads `messages.properties` from the
	 * `com/solrotra/nmr/navigator/util` package on the classpath, plus variants suffixed with a
	 * locale, picked by the default locale.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.navigator.util.messages";
	
	/**
	 * Fields must stay public, static and non-final, because NLS assigns them by reflection, and a
	 * final field cannot be assigned that way.
	 */
	public static String UnLockAllDataDialog_browse;
	public static String UnLockAllDataDialog_deselectall;
	public static String UnLockAllDataDialog_directory;
	public static String UnLockAllDataDialog_error;
	public static String UnLockAllDataDialog_nodata;
	public static String UnLockAllDataDialog_notroot;
	public static String UnLockAllDataDialog_selectall;
	public static String UnLockAllDataDialog_unlock;
	
	/**
	 * Field names are the properties keys, case included, so renaming a field without renaming its
	 * key in every properties file leaves that field without its text.
	 */
	public static String UnlockAllDataHandler_unlockEnd;
	public static String UnlockDataHandler_failed2;
	
	/**
	 * If a key is absent from the bundle, NLS does not leave the field null but stores a
	 * placeholder string that reports the missing message, so callers still get a non-null value.
	 */
	public static String askEnterToContinue;
	public static String askToErase;
	public static String creationProblems;
	public static String exception;
	public static String isEncryptedFile;
	public static String isUnEncryptedFile;
	public static String viewName;
	public static String noChineseCharactors;
	public static String warningtitle;
	
		
	// Wizards
	public static String NewProjectWizard_windowTitle;
	
	public static String WizardNewFolderPage_folderName;
	public static String WizardNewFolderPage_folderLabel;
	
	public static String NewFolderHandler_name;
	
	/**
	 * Read by `NewFolderWizard`: the title serves as both the page name and the page title, while
	 * `windowTitle` labels the dialog frame.
	 */
	public static String NewFolderWizard_title;
	public static String NewFolderWizard_description;
	public static String NewFolderWizard_windowTitle;
	/**
	 * Where a value carries {0}-style arguments, callers fill them with `NLS.bind`, and the field
	 * itself holds only the raw pattern.
	 */
	public static String NewFolderWizard_fileNameExist;
	
	public static String ContainerGroup_message;
	public static String ContainerGroup_selectFolder;
	
	public static String ResourceGroup_resource;
	public static String ResourceGroup_nameExists;
	public static String ResourceGroup_folderEmpty;
	public static String ResourceGroup_noProject;
	public static String ResourceGroup_emptyName;
	public static String ResourceGroup_invalidFilename;
	public static String ResourceGroup_pathOccupied;
	
	public static String links_locationOverlapsLink;
	public static String links_noPath;
	public static String pathvar_undefined;
	
	public static String resources_invalidCharInName;
	public static String resources_invalidCharInPath;
	public static String resources_invalidName;
	public static String resources_invalidPath;
	public static String resources_invalidRoot;
	public static String resources_mustBeAbsolute;
	public static String resources_nameEmpty;
	public static String resources_nameNull;
	public static String resources_overlapWorkspace;
	public static String resources_overlapProject;
	public static String resources_pathNull;
	public static String resources_projectPath;
	public static String resources_resourcePath;
	
	public static String ModifyPasswordHandler_encryptedMessage;
	
	public static String ModifyPasswordDialog_changePassword;
	public static String ModifyPasswordDialog_changePasswordButton;
	public static String ModifyPasswordDialog_enterOldPassword;
	public static String ModifyPasswordDialog_enterOldPasswordLabel;
	public static String ModifyPasswordDialog_erasePasswordButton;
	
	// Handlers
	public static String AbstractEditHandler_wksHasOpened;
	public static String AbstractEditHandler_wksIsAcqu;
	
	public static String AbstractNavigatorHandler_emptyInput;
	public static String AbstractNavigatorHandler_inputExist;
	public static String AbstractNavigatorHandler_invalidInput;
	public static String AbstractNavigatorHandler_invalidNmrFile;
	public static String AbstractNavigatorHandler_isFolder;
	public static String AbstractNavigatorHandler_notExist;
	
	public static String Property_lastModified;
	public static String Property_location;
	public static String Property_name;
	public static String Property_title;
	public static String Property_type;
	public static String Property_vendor;
	
	/**
	 * Field declarations and the static block run in textual order during class initialization,
	 * and these fields have no initializers, so the block at the end fills them and nothing
	 * overwrites them afterwards.
	 */
	public static String PasteHandler_invalidTarget;
	public static String PasteHandler_name;
	public static String PasteHandler_notSupport;
	public static String PasteHandler_notSupportPlaintText;
	public static String PasteHandler_getContentsFromClipboardError;
	public static String PasteHandler_fileExist;
	public static String DeleteHandler_name;
	public static String DeleteHandler_ConfirmDeleteDialog_delete;
	public static String DeleteHandler_ConfirmDeleteDialog_delete1;
	public static String DeleteHandler_ConfirmDeleteDialog_deleteN;
	public static String DeleteHandler_ConfirmDeleteDialog_encrypted1;
	public static String DeleteHandler_ConfirmDeleteDialog_encryptedN;
	public static String DeleteHandler_ConfirmDeleteDialog_objectsLable;
	public static String DeleteHandler_FailedDelete;
	public static String DeleteHandler_MoveToRecycleBin;
	public static String DeleteHandler_RecycleBinFailed;
	public static String DeleteHandler_ConfirmDeleteDialog_recycle1;
	public static String DeleteHandler_ConfirmDeleteDialog_recycleN;
	public static String RefreshHandler_name;
	public static String RefreshHandler_problemMessage;
	public static String RenameHandler_inputExist;
	public static String RenameHandler_name;
	public static String RenameHandler_RenameFailed;
	
	public static String EditWorkSpaceTitleHandler_name;
	public static String EditWorkSpaceTitleHandler_writeTitleFailed;
	
	public static String NavigatorPreferencePage_decoratorCheckbox;
	public static String NavigatorPreferencePage_rootCheckbox;
	public static String NavigatorPreferencePage_description;
	
	public static String ShowInSystemExplorerHandler_jobTitle;
	
	public static String ShowLogHandler_name;
	public static String ShowLogHandler_noLog;
	
	public static String ShowESignHandler_name;
	public static String ShowESignHandler_noES;
	
	public static String VerifyFileHandler_title;
	
	public static String NmrFileIsBeningProcessed;
	public static String RePackNmrFileProcessingStart;
	
	public static String LockDataHandler_alreadyLock;
	public static String LockDataHandler_dataOpen;
	public static String LockDataHandler_inExpDeq;
	public static String LockDataHandler_lockData;
	public static String LockDataHandler_lockEnd;
	public static String LockDataHandler_lockFailed;
	public static String LockDataHandler_noPermission;
	public static String LockDataHandler_process;
	public static String LockDataHandler_repack;
	
	public static String UnlockDataHandler_noPermissionUnlock;
	public static String UnlockDataHandler_unlockData;
	public static String UnlockDataHandler_unlockFailed;
	
	/**
	 * Values are loaded once per class load and never reloaded, so changing the default locale
	 * after this class has loaded does not change these strings.
	 */
	public static String Audit;
	public static String AddComment;
	public static String ShowReport;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, so it is used only through
	 * its static fields.
	 */
	private Messages() {
	}
}
