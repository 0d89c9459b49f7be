/*
 * Holds the application's localized UI strings as public static fields. The Eclipse NLS class
 * fills them once, when the class is first loaded, from the messages properties bundle in this
 * package, matching each key to the field of the same name. A field renamed without its key loses
 * its translated text. Callers read the fields directly, for example as document file names or
 * labels, and NLS.bind fills arguments into patterns such as the theme-switched message.
 */
package com.solrotra.nmr.app.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.solrotra.nmr.app.language.messages"; //$NON-NLS-1$

  public static String AppearancePreferencePage_themeLabel;
  public static String AppearancePreferencePage_themingDisabled;
  public static String AppearancePreferencePage_themeSwitched;
  public static String ApplicationWorkbenchWindowAdvisor_Close_expctrl_interface;
  public static String ApplicationWorkbenchWindowAdvisor_Close_software;
  public static String ApplicationWorkbenchWindowAdvisor_NotFindDir;
  public static String ColorsAndFontsPreferencePage_editButton;
  public static String ColorsAndFontsPreferencePage_previewLabel;
  public static String CommandParaHandler_CommandPara;
  public static String TitleError;
  public static String RestartError;
  public static String CannotCloseWhileRepackaging;
  public static String UserManualHandler_UserManualFileName;
  public static String WorkbenchActionBuilder_File;
  public static String WorkbenchActionBuilder_Acqu;
  public static String WorkbenchActionBuilder_Process;
  public static String WorkbenchActionBuilder_Analysis;
  public static String WorkbenchActionBuilder_View;
  public static String WorkbenchActionBuilder_Label;
  public static String WorkbenchActionBuilder_Option;
  public static String WorkbenchActionBuilder_Help;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Only static access is used; the private constructor stops instances.
   */
  private Messages() {}
}
