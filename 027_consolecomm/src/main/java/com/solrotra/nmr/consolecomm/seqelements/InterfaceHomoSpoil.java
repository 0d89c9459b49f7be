/*
 * HomoSpoil element, type code 6, whose only setting is a duration in microseconds.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceHomoSpoil extends InterfaceElem {
    public int  elemType = 6/*  ELEM_HomoSpoil */;
    public long duration = 0;              /* in usec */

    public InterfaceHomoSpoil() {
        elemType = 6;/* ELEM_HomoSpoil */
        super.elemType = 6/*  ELEM_HomoSpoil */;
    }
}
