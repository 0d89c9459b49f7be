/*
 * PreDelay element, type code 8, holding a duration in microseconds.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfacePreDelay extends InterfaceElem {
    public int  elemType = 8/*  ELEM_PreDelay */;
    public long duration = 0;    /* usec */

    public InterfacePreDelay() {
        elemType = 8;/* ELEM_PreDelay */
        super.elemType = 8/*  ELEM_PreDelay */;
    }
}
