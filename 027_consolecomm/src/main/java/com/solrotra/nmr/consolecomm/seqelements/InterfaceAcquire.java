/*
 * Acquisition element, type code 3, holding a point count and an acquisition time.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceAcquire extends InterfaceElem {
    public int  elemType = 3/*  ELEM_Acquire */;
    public long acquPoints = 0;
    public long acqTime = 0;

    public InterfaceAcquire() {
        elemType = 3;/* ELEM_Acquire */
        super.elemType = 3/*  ELEM_Acquire */;
    }
}
