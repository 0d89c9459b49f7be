/*
 * RFBlank element, type code 36, whose only setting is a duration in microseconds.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceRFBlank extends InterfaceElem {
    public int  elemType = 36/*  ELEM_RFBlank */;
    public long duration = 0;             /* in usec */

    public InterfaceRFBlank() {
        this.elemType = 36;/* ELEM_RFBlank */
        super.elemType = 36/*  ELEM_RFBlank */;
    }
}
