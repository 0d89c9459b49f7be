/*
 * Holds the key strings of the global settings group, plus fixed names for console versions and
 * shim types that can be compared against stored text.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IGlobalConstants {
	// global 
	public final String GLOBAL = "global";
    public final String GLOBAL_ISUI = "isUI";
    public final String GLOBAL_USEMOC = "useMoc";
    public final String GLOBAL_DFREQ = "lockfrqb"; // -1：not used, >0: center frequency and ignore lock nucleus and solvent
    public final String GLOBAL_LOCKNUC = "locknucleus";
    public final String GLOBAL_SOLVENT = "solvent";
    public final String GLOBAL_LANGUAGE = "language";
    public final String GLOBAL_PROCESSONLY = "processOnly";
    /**
     * Quantum-I is a prefix of both other version names, so a prefix test would match all three;
     * compare whole strings.
     */
    public final String CONSOLE_VERSION_Q1 = "Quantum-I";
    public final String CONSOLE_VERSION_Q1_P = "Quantum-I-Plus";
    public final String CONSOLE_VERSION_Q2 = "Quantum-II";
    public final String SHIM_TYPE_NORMAL = "Normal";
    public final String SHIM_TYPE_MATRIX = "Matrix";
    public final String SHIM_TYPE_POWERV1 = "V1";
    public final String SHIM_TYPE_POWERV2 = "V2";
}
