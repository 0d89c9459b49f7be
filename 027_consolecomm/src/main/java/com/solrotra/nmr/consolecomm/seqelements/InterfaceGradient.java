package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceGradient extends InterfaceElem {
    public int  elemType = 2/*  ELEM_Gradient */;
    public int gradAmp = 0;    /* in DAC units */
    public long duration = 0;              /* in microseconds */

    public InterfaceGradient() {
        elemType = 2;/* ELEM_Gradient */
        // Keep the inherited code equal to the own field; readers may use either.
        super.elemType = 2/*  ELEM_Gradient */;
    }
}
