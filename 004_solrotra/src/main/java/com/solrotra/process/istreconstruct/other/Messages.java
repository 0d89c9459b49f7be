/*
 * Supplies the localized text for the IST reconstruction dialogs, the display-size dialog and the
 * reconstruction status messages through Eclipse NLS. Each public static String field is filled
 * when the class loads, by matching its name to a bundle key, so callers just read the fields.
 */
package com.solrotra.process.istreconstruct.other;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name of the properties bundle, resolved on the classpath; it must stay in step with the
     * bundle's actual location.
     */
    private static final String BUNDLE_NAME = "com.solrotra.process.istreconstruct.other.messages"; //$NON-NLS-1$

    /**
     * Private, because the class only holds static fields.
     */
    private Messages()
    {
    }

    /**
     * Each field name must equal a key in the bundle, so a field renamed without its key gets no
     * text.
     */
    public static String IstDialog_Generate;
    public static String IstDialog_Max_Iterations;
    public static String IstDialog_Nus_Settings;
    public static String IstDialog_Sampling_Rate;
    public static String IstDialog_Threshold_Level;
    public static String IstDialog_Ok;

    public static String IstReconstructDialog__Title;
    public static String IstReconstructDialog__AcqRatio;
    public static String IstReconstructDialog__AcqPoints;
    public static String IstReconstructDialog__Generate;
    public static String IstReconstructDialog__Max_Iterations;
    public static String IstReconstructDialog__Threshold_Level;
    public static String IstReconstructDialog__ReConstruct;
    public static String IstReconstructDialog__SetToWks;
    public static String IstReconstructDialog__ReadFromWks;
    public static String IstReconstructDialog__Display;

    public static String DisplayDialog_Title;
    public static String DisplayDialog_Small;
    public static String DisplayDialog_Medium;
    public static String DisplayDialog_Large;
    public static String DisplayDialog_Size;

    public static String IstReconstructDialog_StartRecon;    
    public static String IstReconstructDialog_ReconFinished;
    public static String IstReconstructDialog_ReconFailed;

    public static String Reconstruct_F2Ph;
    public static String Reconstruct_wftFailed;
    public static String Reconstruct_calF2PhFailed ;
    public static String Reconstruct_missAlgorithmService;

    public static String ReconstructDialog_PhaseOfF2;
    public static String ReconstructDialog_AutoCalPhaByNus;
    public static String ReconstructDialog_UsePhaseInProParams;
    

    /**
     * Runs once during class initialization, so the fields are set before any other code reads
     * them.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
