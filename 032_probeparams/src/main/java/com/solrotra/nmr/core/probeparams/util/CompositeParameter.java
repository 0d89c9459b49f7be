/*
 * Key names looked up in the parameter maps read from pulse files; adpw and decpw are the pw keys
 * for .pso and .dec files.
 */
package com.solrotra.nmr.core.probeparams.util;

public class CompositeParameter {
    public final static String bandwidthFactor = "bandwidthFactor";
    public final static String rB1maxhz = "rB1maxhz";
    public final static String bandwidth = "bandwidth";
    public final static String adiabatic = "adiabatic";
    public final static String type = "type";

    public final static String pso_adpw = "adpw";
    public final static String dec_decpw = "decpw";
}
