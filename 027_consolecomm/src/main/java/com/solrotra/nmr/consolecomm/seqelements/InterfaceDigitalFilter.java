/*
 * Digital filter element, type code 35, with a duration and a reset flag that defaults to false.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceDigitalFilter extends InterfaceElem {
    public int  elemType = 35/*  ELEM_DigitalFilter */;
    public long duration = 0;
    public boolean reset = false;

    public InterfaceDigitalFilter() {
        this.elemType = 35;/* ELEM_DigitalFilter */
        super.elemType = 35/*  ELEM_DigitalFilter */;
    }
}
