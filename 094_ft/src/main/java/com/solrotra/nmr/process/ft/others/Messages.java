/*
 * Binds the localized texts of the Fourier transform and window-function features to static fields
 * through the Eclipse NLS mechanism. When the class loads, the static block reads the properties
 * bundle named by BUNDLE_NAME and assigns each public static String field the value of the key
 * with the same name. Callers read the fields directly, so the class is never instantiated.
 */
package com.solrotra.nmr.process.ft.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties files; the locale variants found beside it are chosen from the
     * current locale by NLS.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.process.ft.others.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle exactly; NLS fills a field with no matching
     * key with a "missing message" text, so renaming a field requires renaming its key too.
     */
    public static String WdwParamsUtils_emptyInput;
    public static String WdwParamsUtils_initWdwParams;
    public static String WdwParamsUtils_initWdwTypeParams;
    public static String WFTView_lpmodeNoBack;
    public static String WFTView_NoEmpty;

    /**
     * Fields are kept public, static and non-final because NLS sets them by reflection when the
     * class is initialized.
     */
    public static String ApodizationProcess_0;
    public static String ApodizationProcess_emptyInputParamsMap;
    public static String ApodizationProcess_emptyInputWdw;
    public static String ApodizationProcess_emptySpec;
    public static String ApodizationProcess_getFailed;
    public static String ApodizationProcess_getFailedfromWks;
    public static String ApodizationProcess_getFailedfromActive;
    public static String ApodizationProcess_getFailedfromStatus;
    public static String ApodizationProcess_noWdwType;
    public static String ApodizationProcess_params;
    public static String ApodizationProcess_wdw;

    public static String WindowFunctionView_Apply;
    public static String WindowFunctionView_squaredCos;
    public static String WindowFunctionView_cos;
    public static String WindowFunctionView_emptyWks;
    public static String WindowFunctionView_Exit;
    public static String WindowFunctionView_exponent;
    public static String WindowFunctionView_gaussian;
    public static String WindowFunctionView_gf;
    public static String WindowFunctionView_gfs;
    public static String WindowFunctionView_lb;
    public static String WindowFunctionView_NoPara;
    public static String WindowFunctionView_GFNOT0;
    public static String WindowFunctionView_processFailed;
    public static String WindowFunctionView_sb;
    public static String WindowFunctionView_sbs;
    public static String WindowFunctionView_sine;
    public static String WindowFunctionView_squaredSine;
    public static String WindowFunctionView_GetParaValueFailed;
    public static String notIdleState;

    /**
     * Texts shared by the processing steps, such as range errors and failure notes, sit in the
     * same bundle as the labels.
     */
    public static String FFTProcess_f1PointsRange;
    public static String FFTProcess_f2PointsRange;
    public static String FFTProcess_ftFailed;
    public static String FFTProcess_ftPointsRange;
    public static String FFTProcess_invalidParamIn1DArrayExp;
    public static String FFTProcess_invalidParamIn1DExp;
    public static String FFTProcess_noAcqMode;
    public static String FFTProcess_noDimInfo;

    public static String FFTView_noParam;

    public static String FillZeroProcess_fill0Failed;

    public static String nullWks;
    public static String ReverseProcess_reverseFailed;
    public static String GroupDelayProcess_processFailed;

    /**
     * Dialog labels, tooltips and warnings follow; a key in the file with no matching field here
     * is left unused by NLS.
     */
    public static String FFT;
    public static String FFTDialog_apply;
    public static String FFTDialog_coffnum;
    public static String FFTDialog_Dimension;
    public static String FFTDialog_effend;
    public static String FFTDialog_effstart;
    public static String FFTDialog_exit;
    public static String FFTDialog_F1;
    public static String FFTDialog_F2;
    public static String FFTDialog_getLPParaFailed;
    public static String FFTDialog_lpend;
    public static String FFTDialog_lpmode;
    public static String FFTDialog_lpstart;
    public static String FFTDialog_ok;
    public static String SI_TIP;
    public static String REVERSE_TIP;
    public static String FCOR_TIP;
    public static String SFIDP_TIP;
    public static String Warning;
    public static String OutOfRange;

    /**
     * Numbered keys have no descriptive part, so their text is known only from the bundle file.
     */
    public static String LPProcess_0;
    public static String LPProcess_10;
    public static String LPProcess_11;
    public static String LPProcess_7;
    public static String LPProcess_8;
    public static String LPProcess_9;
    public static String LPProcess_12;
    public static String LPProcess_effectiveFew;
    public static String LPProcess_effectiveFewFn;

    static {
        // Runs once on first use of the class, so every field holds its text before any caller
        // reads it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops instantiation, since all content is static.
     */
    private Messages() {
    }
}
