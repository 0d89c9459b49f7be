/*
 * Holds the translated strings of the common UI bundle. When the class is loaded, NLS fills each
 * public static String field from the key of the same name in the properties file that BUNDLE_NAME
 * names.
 */
package com.solrotra.nmr.common.ui.util;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the common UI bundle, read from messages.properties in this package.
 */
public class Messages extends NLS {
	/**
	 * This is a base name without the .properties suffix. NLS also looks for locale variants such
	 * as messages_de.properties and prefers the best match for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.common.ui.util.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match its key exactly, so renaming one means renaming the other. NLS
	 * fills a field that has no key with a notice naming the missing key.
	 */
	public static String ContainerSelectionDialog_message;
	public static String ContainerSelectionDialog_title;

	public static String SaveExpWizard_expExist;
	public static String SaveExpWizard_rootNotExist;
	public static String SaveExpWizard_shouldBeDir;

	public static String SaveExpWizardPage_dirLabel;
	public static String SaveExpWizardPage_dirPattern;
	public static String SaveExpWizardPage_emptyDir;
	public static String SaveExpWizardPage_emptyExpName;
	public static String SaveExpWizardPage_encyptButton1;
	public static String SaveExpWizardPage_encyptButton2;
	public static String SaveExpWizardPage_expNameLabel;
	public static String SaveExpWizardPage_expNamePattern;
	public static String SaveExpWizardPage_noFolders;
	public static String SaveExpWizardPage_selectDir_message;
	public static String SaveExpWizardPage_selectDir_title;
	public static String SaveExpWizardPage_titleLabel;

	public static String SetPasswordDialog_confirmPasswordLabel;
	public static String SetPasswordDialog_emptyPassword;
	public static String SetPasswordDialog_message;
	public static String SetPasswordDialog_newPasswordLabel;
	public static String SetPasswordDialog_notMatch;
	public static String SetPasswordDialog_showPasswordButton;
	public static String SetPasswordDialog_title;

	public static String ToggleShowViewStateHandler_hide;
	public static String ToggleShowViewStateHandler_show;

	public static String Util_dataLock;
	public static String Util_noArray;
	public static String Util_noFID;
	public static String Util_noSpec;
	public static String Util_noWS;
	public static String Util_notNMR;
	public static String Util_passward;
	public static String Util_processed;
	public static String Util_repackaged;
	public static String Util_supportDim;

	public static String VerifyPasswordDialog_incorrectPassword;
	public static String VerifyPasswordDialog_message;
	public static String VerifyPasswordDialog_passwordLabel;
	public static String VerifyPasswordDialog_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is made.
	 */
	private Messages() {
	}
}
