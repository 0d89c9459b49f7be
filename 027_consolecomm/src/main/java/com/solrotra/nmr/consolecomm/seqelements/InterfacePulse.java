package com.solrotra.nmr.consolecomm.seqelements;

public class InterfacePulse extends InterfaceElem {
    public int  elemType = 1/*  ELEM_Pulse */;
    public double freqOffset = 0;  /* in Hz */
    public int power = 0;                  /* in dB */
    public long duration = 0;              /* in microseconds */
    public double phase = 0;               /* in degrees */

    public InterfacePulse() {
        elemType = 1;/* ELEM_Pulse */
        // Both fields carry 1; an InterfaceElem reference reads the inherited one, not the hiding
        // field above.
        super.elemType = 1/*  ELEM_Pulse */;
    }
}
