/*
 * Holds the localized texts of the new-experiment UI as public static String fields, which Eclipse
 * NLS fills once from a properties bundle when the class loads. Each field is matched to the
 * bundle key of the same name, so renaming a field needs the same rename in the properties file.
 */
package com.solrotra.nmr.experiment.newexp.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the bundle: messages.properties and its locale variants in the util package.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.experiment.newexp.util.messages"; //$NON-NLS-1$

    /**
     * Only static fields are used, so no instance is made.
     */
    private Messages() {
    }

    static {
        // Runs on first use of the class, so any field read, even from an enum constant
        // initializer, already sees the loaded text.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String WizardNewExpBasicPage_title;
    public static String WizardNewExpBasicPage_description;
    public static String WizardNewExpBasicPage_paramsTypeLabel;
    /**
     * Read both as a ParamsType display label and by NewExpHandler to size the wizard shell from
     * its byte length.
     */
    public static String WizardNewExpBasicPage_curWksParams;
    public static String WizardNewExpBasicPage_curNodeParams;
    public static String WizardNewExpBasicPage_templateParams;
    public static String WizardNewExpBasicPage_solventLabel;
    public static String WizardNewExpBasicPage_show;
    public static String WizardNewExpBasicPage_hide;
    public static String WizardNewExpBasicPage_advanced;
    public static String WizardNewExpBasicPage_getProbeButton;
    public static String WizardNewExpBasicPage_copyParamsCheckbox;
    public static String WizardNewExpBasicPage_channelLabel;
    public static String WizardNewExpBasicPage_editChannelButton;
    public static String WizardNewExpBasicPage_noChannel;
    public static String WizardNewExpBasicPage_noWorkSpace;
    public static String WizardNewExpBasicPage_invalidTemplate;
    public static String WizardNewExpBasicPage_selectValidParams;
    public static String WizardNewExpBasicPage_failedToObtainChannelsFromPs;
    public static String WizardNewExpBasicPage_willNotCopyParams;

    public static String NewExpWizard_nonExistSource;
    public static String NewExpWizard_windowTitle;
    public static String NewExpWizard_wrongTypeInLocal;
    public static String NewExpWizardPage_diffFromTo;
    public static String NewExpWizardPage_failedToCloneParams;
    public static String NewExpWizardPage_failedToNewExpformTemplate;
    public static String NewExpWizardPage_failedToReadParams;
    public static String NewExpWizardPage_failedToReadPs;
    public static String NewExpWizardPage_failedToReadUIParams;
    public static String NewExpWizardPage_fromNotExist;
    public static String NewExpWizardPage_noActiveWks;
    public static String NewExpWizardPage_templateNotExist;
    public static String NewExpWizardPage_toNotExist;

    public static String EditChannelParamsDialog_addButton;
    public static String EditChannelParamsDialog_editButton;
    public static String EditChannelParamsDialog_from;
    public static String EditChannelParamsDialog_removeButton;
    public static String EditChannelParamsDialog_title;
    public static String EditChannelParamsDialog_title1;
    public static String EditChannelParamsDialog_to;

    public static String AddParamMappingDialog_emptyDestParam;
    public static String AddParamMappingDialog_emptySrcParam;
    public static String AddParamMappingDialog_fromLabel;
    public static String AddParamMappingDialog_title;
    public static String AddParamMappingDialog_toLabel;

}
