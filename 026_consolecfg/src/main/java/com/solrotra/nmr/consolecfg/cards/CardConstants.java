/*
 * Group names and device ids for CAN devices, plus ARRAY_CAN_NAME, which combines them into names
 * of the form group, separator, id.
 */
package com.solrotra.nmr.consolecfg.cards;

/**
 * CAN设备标识
 * 
 */
public class CardConstants {
    public static final String GROUP_NAME_FIELD = "Field";
    public static final String GROUP_NAME_RF = "RF";
    public static final String GROUP_NAME_OTHERS = "Others";

    // ID一定要写全
    public static final String ID_NAME_GRADX = "Gradient_x";
    public static final String ID_NAME_GRADY = "Gradient_y";
    public static final String ID_NAME_GRADZ = "Gradient_z";
    public static final String ID_NAME_LOCK = "Lock";
    public static final String ID_NAME_SHIM = "Shim";
    public static final String ID_NAME_PREAMP = "Preamplifier";
    public static final String ID_NAME_RFAMP = "Power amplifier";
    public static final String ID_NAME_PROBE = "Probe";
    public static final String ID_NAME_TEMP = "Temperature";
    public static final String ID_NAME_SPIN = "Spin";
    public static final String ID_NAME_MAPPER = "Mapper";
    public static final String ID_NAME_HEN2 = "Level meter";
    public static final String ID_NAME_ASC = "Auto sample changer";
    public static final String ID_NAME_CONSOLEFAN = "Console FAN";
    public static final String ID_NAME_MAGNETICFAN = "Magnetic FAN";
    public static final String ID_NAME_CONSOLEIPS = "Console IPS";
    public static final String ID_NAME_MAGNETICIPS = "Magnetic IPS";

    /**
     * Joins a group name to a device id, giving for example "Field_Shim".
     */
    public static final String Separator = "_";

    /**
     * Holds 13 combined names. The ids can contain spaces, as in "RF_Power amplifier". The three
     * gradient ids and the lock id are not included in this array.
     */
    public static final String[] ARRAY_CAN_NAME = {GROUP_NAME_FIELD + Separator + ID_NAME_SHIM, GROUP_NAME_RF + Separator + ID_NAME_PREAMP,
            GROUP_NAME_RF + Separator + ID_NAME_RFAMP, GROUP_NAME_RF + Separator + ID_NAME_PROBE,
            GROUP_NAME_OTHERS + Separator + ID_NAME_TEMP, GROUP_NAME_OTHERS + Separator + ID_NAME_SPIN,
            GROUP_NAME_OTHERS + Separator + ID_NAME_MAPPER, GROUP_NAME_OTHERS + Separator + ID_NAME_HEN2,
            GROUP_NAME_OTHERS + Separator + ID_NAME_ASC, GROUP_NAME_OTHERS + Separator + ID_NAME_CONSOLEFAN,
            GROUP_NAME_OTHERS + Separator + ID_NAME_MAGNETICFAN, GROUP_NAME_OTHERS + Separator + ID_NAME_CONSOLEIPS,
            GROUP_NAME_OTHERS + Separator + ID_NAME_MAGNETICIPS};

}
