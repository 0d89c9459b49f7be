package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceDecon extends InterfaceElem {
    public int  elemType = 38/*  ELEM_Decon */;
    public String shape = "waltz16.dec";
    public double freqOffset = 0;  /* in Hz */
    public int power = 0;                  /* in dB */
    public long duration = 0;              /* in usec */
    public double phase = 0;               /* in degrees */
    /**
     * ramIndex defaults to -1, unlike the 0 defaults of other index fields.
     */
    public int ramIndex = -1;

    public InterfaceDecon() {
        elemType = 38; /* ELEM_Decon */
        super.elemType = 38; /* ELEM_Decon */
    }
}
