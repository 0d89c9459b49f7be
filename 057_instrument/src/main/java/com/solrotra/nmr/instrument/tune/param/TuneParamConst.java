/*
 * Gathers the fixed names and values the tune parameter classes share: file locations and names,
 * parameter set names, parameter names, and display settings. File names are built by joining
 * PARAM_FILE_NAME with a format suffix, so "TuneParam" plus ".xml" gives "TuneParam.xml".
 */
package com.solrotra.nmr.instrument.tune.param;

public class TuneParamConst {
    /**
     * Classpath folder of the bundled default file; initParams joins it with "/" and the file name
     * to get "/resources/params/TuneParam.xml" and copies that into the probe path.
     */
    public static final String PARAM_FILE_XML_READ_DIR = "/resources/params";
    public static final String PARAM_FILE_INI_READANDWRITE_DIR = "./system";
    public static final String PARAM_FILE_NAME = "TuneParam";
    public static final String PARAM_FILE_FORMAT_XML = ".xml";
    public static final String PARAM_FILE_FORMAT_INI = ".ini";
    public static final String PARAM_FILE_STM_XML = "stm.xml";

    /**
     * Group name passed to readParaSetFromFile in initParams and removed by disposeParams.
     */
    public static final String PARAMSET_NAME = "tune";
    /**
     * Name of the in-memory set held by TuneParamManager, whose only parameter is tunevalue.
     */
    public static final String PARAMSET_NAME_NONGLOBAL = "nonglobal";
    public static final String PARAMSET_NAME_STM = "stm";

    public static final String PARAM_NAME_TUNENUC = "tunenuc";
    public static final String PARAM_NAME_TUNEFRQ = "tunefrq";
    public static final String PARAM_NAME_TUNEGAIN = "tunegain";
    public static final String PARAM_NAME_TUNEPOWER = "tunepower";
    public static final String PARAM_NAME_TUNEPOINT = "tunepoint";
    public static final String PARAM_NAME_TUNESW = "tunesw";
    public static final String PARAM_NAME_DFREQ = "DFreq";
    public static final String PARAM_NAME_XMTRNO = "xmtrno";
    public static final String PARAM_NAME_TUNEVALUE = "tunevalue";

    public static final double VALUE_YSCALE = 0.2;

    public static final int STM_SHOWTYPE_ABS = 0;
    public static final int STM_SHOWTYPE_COMPLEX = 1;

    public static final String STM_NMRFILE_NAME_Q1 = "stm.nmr";
    public static final String STM_NMRFILE_NAME_Q2 = "stm2.nmr";
}
