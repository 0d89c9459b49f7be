/*
 * Shared string constants for the console configuration: config file names, the magnet and console
 * variants, the XML tag names read from or written to those files, and an instrument-parameter
 * name.
 */
package com.solrotra.nmr.consolecfg;

public class CfgConstants {

    // compenent config file name ///////////////////////////////
    /**
     * default component config file name
     */
    public static final String CONFIG_COMPONENT_FILENAME    = "components.xml";
    /**
     * This holds the same value as CONFIG_COMPONENT_FILENAME, so both names point to the same
     * components.xml file.
     */
    public static final String CONFIG_COMPVERSION_FILENAME  = "components.xml";
    public static final String CONFIG_HARDWARE_FILENAME     = "hardware.xml";//硬件配置文件
    public static final String CONFIG_INSTRUMENT_FILENAME   = "InsParam.xml";//仪器参数文件

    /**
     * Magnet config file names, one file per entry.
     */
    public static final String CONFIG_MAGNET_FILENAME[]     = new String[] { "AS400.xml", "AS600.xml" };

    /**
     * Console version names, with no file extension.
     */
    public static final String[] CONFIG_CONSOLE_FILENAME    = new String[] { 
        "Quantum-I", "Quantum-I-Plus", "Quantum-II"
    };

    // tag or attribute in config file///////////////////////////
    public static final String CONFIG_TAG_ROOT              = "components";
    /**
     * Child tag names for each component section. The root tag CONFIG_TAG_ROOT is "components",
     * which matches the name of the component file.
     */
    public static final String CONFIG_TAG_MAGNET            = "magnet";
    public static final String CONFIG_TAG_PROBE             = "probe";
    public static final String CONFIG_TAG_PREAMP            = "preamplifier";
    public static final String CONFIG_TAG_RFAMPLIFIER       = "rfPowerAmplifier";
    public static final String CONFIG_TAG_FREQSRC           = "frequencysource";
    public static final String CONFIG_TAG_CONSOLE           = "console";
    public static final String CONFIG_TAG_HOST              = "host";
    public static final String CONFIG_TAG_SHIMCOIL          = "shimcoil";
    public static final String CONFIG_TAG_LOCK              = "lock";

    // config FreqBand file name///////////////////////////
    public static final String CONFIG_FREQBAND_FILENAME     = "freqband.xml";
    /**
     * FreqBandManager reads these two as direct children of the root element in freqband.xml, each
     * with numeric min and max attributes.
     */
    public static final String CONFIG_TAG_HIGHBAND          = "highband";
    public static final String CONFIG_TAG_WIDEBAND          = "wideband";

    public static final String CONFIG_TAG_AUTOSAMPLECHANGER = "autosamplechanger";
    public static final String CONFIG_TAG_TEMPCTRLUNIT      = "tempctrlunit";
    public static final String CONFIG_TAG_SPINCTRLUNIT      = "spinctrlunit";
    public static final String CONFIG_TAG_GRADIENT          = "gradient";
    public static final String CONFIG_TAG_OPCUA             = "opcUa";

    // instparam

    public static final String INSPARAMS_NAME_ACQUCHECK     = "acqucheck";

}
