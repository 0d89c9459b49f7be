/*
 * Holds the export plugin's localized strings as public static fields that Eclipse NLS fills from
 * a properties bundle when the class is first loaded.
 */
package com.solrotra.nmr.exportdata.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS looks for locale-specific variants of it and falls
	 * back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.exportdata.language.messages"; //$NON-NLS-1$
	/**
	 * Each field name is also its key in the bundle, so renaming a field without renaming its key
	 * leaves that field without its text. NLS then assigns a missing-message placeholder rather
	 * than leaving it null.
	 */
	public static String ConvertFileHandler_Convert;
	public static String ExportDialog_askEnterToContinue;
	public static String ExportDialog_browseButton;
	public static String ExportDialog_dataTypeCombo;
	public static String ExportDialog_directoryDialog_message;
	public static String ExportDialog_directoryDialog_title;
	public static String ExportDialog_selectDialog_message;
	public static String ExportDialog_selectDialog_title;
	public static String ExportDialog_encryptButton1;
	public static String ExportDialog_encryptButton2;
	public static String ExportDialog_expNameLabel;
	public static String ExportDialog_expNoLabel;
	public static String ExportDialog_fileName;
	public static String ExportDialog_isEncryptedNmrfile;
	public static String ExportDialog_messageDialog_invalidSaveDir;
	public static String ExportDialog_messageDialog_title;
	public static String ExportDialog_messageDialog_workSpaceNameExist;
	public static String ExportDialog_messageDialog_wouldNotSetPassword;
	public static String ExportDialog_nmrfileLabel;
	public static String ExportDialog_saveDirLabel;
	public static String ExportDialog_selectDirLabel;
	public static String ExportDialog_title;
	public static String ExportDialog_wksLabel;
	public static String ExportHandler_Msg_Warning;
	public static String ExportHandler_Msg_Error;
	public static String ExportHandler_Msg_Export_Current_WorkSpace_Error;
	public static String ExportHandler_Msg_Export_Data_Progress;
	public static String ExportHandler_Msg_Export_Failed;
	public static String ExportHandler_Msg_Export_Finished;
	public static String ExportHandler_expExist;
	public static String ExportHandler_Msg_No_WorkSpace_Open;
	public static String ExportHandler_Msg_Show_Error_Msg;
	public static String ExportDialog_messageDialog_exist;
	public static String ExportFolderDialog_Msg_FolderIsExist;
	public static String SaveAsHandler_saveas;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
