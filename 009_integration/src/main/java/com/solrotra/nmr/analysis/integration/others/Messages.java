/*
 * Holds the localized strings for the integration module as public static fields. When the class
 * loads, its static block calls NLS.initializeMessages. That call fills each field from the
 * properties bundle named by BUNDLE_NAME, using the field name as the key and choosing the file
 * for the current locale. Callers then read the strings as plain fields, such as
 * Messages.Delete_name.
 */
package com.solrotra.nmr.analysis.integration.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * The bundle's base name resolves to messages.properties in this package, with locale variants
     * placed beside it.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.integration.others.messages"; //$NON-NLS-1$
    
    /**
     * Each field name must match a key in the bundle. NLS assigns the fields by reflection, so
     * they must stay public, static and non-final. A key missing from the bundle leaves the field
     * holding a missing-message text rather than null.
     */
    public static String integration;
    public static String AddIntegraDialog_exactCoorLabel;
    public static String AddIntegraDialog_fromLabel;
    public static String EditIntegraDialog_title;
    public static String AddIntegraDialog_toLabel;
    public static String AddIntegraDialog_unitLabel;
    public static String AddIntegrationDialog_emptyInput;
    public static String AddIntegrationDialog_illegalInput;
    public static String CalibrateIntegrationAction_name;
    public static String ClearIntegrationsAction_name;
    public static String Delete_name;
    public static String DeleteIntegrationAction_askSelect;
    public static String DeleteIntegrationsAction_name;
    public static String EditIntegrationAction_name;
    public static String EditIntegrationAction_title;
    public static String ExportTextIntegralListAction_Msg_File_exist;
    public static String ExportTextIntegralListAction_name;
    public static String IntegrationListPage_absIntensity;
    public static String IntegrationListPage_createTime;    
    public static String IntegrationListPage_freqEndPpm;
    public static String IntegrationListPage_freqStartPpm;
    public static String IntegrationListPage_freqEndPpm1;
    public static String IntegrationListPage_freqStartPpm1;
    public static String IntegrationListPage_integralNo;   
    public static String IntegrationListPage_operator;
    public static String IntegrationListPage_path;
    public static String IntegrationListPage_relIntensity;    
    public static String IntegrationListPage_specNo;
    public static String IntegrationUI_add;
    public static String IntegrationUI_applyToAll;
    public static String IntegrationUI_delete;
    public static String IntegrationUI_deleteAll;
    public static String IntegrationUI_expand;
    public static String IntegrationUI_expandX;
    public static String IntegrationUI_integration;
    public static String IntegrationUI_message_addIntegral;
    public static String IntegrationUI_message_array_addIntegral;
    public static String IntegrationUI_message_noIgts;
    public static String IntegrationUI_message_noSelected;
    public static String IntegrationUI_MoveV;
    public static String IntegrationUI_ShowFull;
    public static String IntegrateProcess_outofRange;
    public static String IntegrateProcess_startEndOverlap;
    public static String InputDialog_scale_factorLabel;
    public static String InputDialog_scale_message;
    public static String InputDialog_scale_title;
    public static String InputDialog_calibrate_factorLabel;
    public static String InputDialog_calibrate_message;
    public static String InputDialog_calibrate_title;
    public static String SelectIntegratAction_name;
    public static String SelectIntegratAction_name1;
    public static String ZoomAction_enterZoom;
    public static String ZoomAction_exitZoom;
    public static String Copy;
    public static String IntegralPrefPage_IntegralDigits;
    /**
     * To add a string, add both a field here and a key of the same name to each bundle file.
     * Renaming one without the other breaks the lookup for that string.
     */
    public static String Prompt_Switching_Mode;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
