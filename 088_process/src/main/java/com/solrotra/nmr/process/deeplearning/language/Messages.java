/*
 * Holds the localized text used by the deep-learning dialogs and reconstruction messages. When the
 * class loads, the static block has Eclipse NLS read the properties bundle named by BUNDLE_NAME
 * and assign each entry to the public static String field whose name matches its key.
 */
package com.solrotra.nmr.process.deeplearning.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved relative to the classpath. NLS looks up a
     * messages.properties file in this package and its locale variants.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.process.deeplearning.language.messages"; //$NON-NLS-1$
    /**
     * Each field name must match a key in the bundle exactly, because NLS binds by name. Renaming
     * a field without renaming its key leaves that field without its text.
     */
    public static String DeepleartDialog_Title;
    public static String DeepleartDialog_Acqmask;
    public static String DeepleartDialog_AcqRatio;
    public static String DeepleartDialog_AcqPoints;
    public static String DeepleartDialog_ReConstruct;
    public static String DeepleartDialog_SetToWks;
    public static String DeepleartDialog_ReadFromWks;
    public static String DeepleartDialog_Display;
    public static String DisplayDialog_Title;
    public static String DisplayDialog_Small;
    public static String DisplayDialog_Medium;
    public static String DisplayDialog_Large;
    public static String DisplayDialog_Size;
    public static String DisplayDialog_Tips;
    public static String DisplayDialog_LoadingStart;
    public static String DisplayDialog_LoadingList;
    public static String DisplayDialog_LoadingProgress;
    public static String DisplayDialog_LoadingValue1;
    public static String DisplayDialog_LoadingValue2;
    public static String DisplayDialog_LoadingOver;
    public static String DisplayDialog_BindError;
    public static String DisplayDialog_SupportError;
    public static String DisplayDialog_UnloadError;
    public static String DisplayDialog_LoadingError;
    public static String DisplayDialog_ScriptError;
    public static String DisplayDialog_ReconstructStart;
    public static String DisplayDialog_ReconstructEnd;
    public static String DisplayDialog_EncryptError;
    public static String DisplayDialog_JavaSendPkgError;
    public static String ReconstructDialog_PhaseOfF2;
    public static String ReconstructDialog_AutoCalPhaByNus;
    public static String ReconstructDialog_UsePhaseInProParams;
    public static String Reconstruct_F2Ph;
    public static String Reconstruct_wftFailed;
    public static String Reconstruct_calF2PhFailed;
    public static String DeepleartDialog_StartError;
    public static String DeepleartDialog_UnsupportedMode;
    public static String DisplayDialog_LoadingNewModule;

    static {
       
        // Runs once, at class initialization, so every field is populated before any caller can
        // read it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops instantiation, since the messages are reached only through the
     * static fields.
     */
    private Messages() {

    }
}
