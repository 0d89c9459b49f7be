/*
 * Binds each public static String field to the entry with the same key in the "messages"
 * properties bundle of this package. The binding happens once, in the static block, when the class
 * is first loaded, so the fields are ready as soon as any of them is read.
 */
package com.solrotra.nmr.autonavigator.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * NLS resolves this base name to locale-specific properties files, falling back to the base
	 * file when a locale has no entry.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.autonavigator.language.messages"; //$NON-NLS-1$

	/**
	 * The constructor is private because the class is only a holder of static strings and is never
	 * instantiated.
	 */
	private Messages() {
	}

	/**
	 * Each field name must match a key in the bundle exactly; NLS fills missing keys with a
	 * placeholder message rather than leaving the field null.
	 */
	public static String AbstractEditHandler_wksHasOpened;
	public static String AbstractEditHandler_wksInProcess;
	public static String AbstractEditHandler_wksIsAcqu;
	public static String AbstractEditHandler_wksIsAutoAcqu;
	
	public static String LockDataHandler_noPermission;
	public static String LockDataHandler_alreadyLock;
	public static String LockDataHandler_dataOpen;
	public static String LockDataHandler_lockData;
	public static String LockDataHandler_lockFailed;
	
	public static String LockDataHandler_process;
	
	public static String LockDataHandler_repack;
	public static String LockDataHandler_inExpDeq;
	public static String LockDataHandler_noPermissionUnlock;

	public static String UnlockDataHandler_unlock;
	public static String UnlockDataHandler_failed;
	public static String UnlockDataHandler_failed2;
	
	public static String AuditDialog_title_audit;
	public static String AuditDialog_btn_add_comment;
	public static String AuditDialog_btn_report;
	
	
	public static String PasteHandler_name;
	public static String PasteHandler_notSupport;
	
	public static String PasteHandler_invalidTarget;
	public static String PasteHandler_notSupportPlaintText;
	public static String PasteHandler_getContentsFromClipboardError;
	public static String PasteHandler_fileExist;
	
	public static String NavigatorPreferencePage_config_autonavigator_pref;
	public static String NavigatorPreferencePage_show_filepath_on_username;
	public static String NavigatorPreferencePage_show_puseqname_on_expNode;
	
	public static String autoViewName;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
