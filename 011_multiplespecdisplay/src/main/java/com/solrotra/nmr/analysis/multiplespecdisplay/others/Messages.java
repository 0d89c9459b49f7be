/*
 * Message class for the Eclipse NLS mechanism. When the class first loads, its static initializer
 * fills each public static String field with the text from the properties bundle named by
 * BUNDLE_NAME. Other code reads these fields directly for localized labels and prompts.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This is the bundle's base name, resolved to a messages properties file in this package.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.multiplespecdisplay.others.messages";

    /**
     * Each field name must match a key in the bundle exactly; NLS fills a field with no key with a
     * missing-message placeholder.
     */
    public static String HideAllPeakAction_title;
    public static String SaveSpecWizard_windowTitle;
    public static String SaveSpecWizardPage_title;
    public static String SaveSpecWizardPage_description;
    public static String ShowAllPeakAction_title;
    public static String ShowSelectedPeakAction_title;
    public static String MultiSpecDisplayUI_askSelect;
	public static String MultiSpecDisplayUI_cannotDeleteStd;
	public static String MultiSpecDisplayUI_delete;
	public static String MultiSpecDisplayUI_deleteAll;
	public static String MultiSpecDisplayUI_info;
	public static String MultiSpecDisplayUI_moveH;
	public static String MultiSpecDisplayUI_multiple;
	public static String MultiSpecDisplayUI_multiSpec;
	public static String MultiSpecDisplayUI_noSpec;
	public static String MultiSpecDisplayUI_saveSpec;
	public static String MultiSpecDisplayUI_split;
	public static String MultiSpecDisplayUI_subtract;
	public static String MultiSpecDisplayUI_sum;
	public static String MultiSpecDisplayUI_warn;
	public static String MultiSpecDisplayUI_div2;
	public static String MultiSpecDisplayUI_multi2;
	
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops any instance being made; only the static fields are used.
     */
    private Messages() {
    }
}
