/*
 * External control element, type code 7, whose only setting is a control bit mask.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceExtControl extends InterfaceElem {
    public int  elemType = 7/*  ELEM_ExtControl */;
    public int ctrlBitMask = 0;   /* bit mask */

    public InterfaceExtControl() {
        elemType = 7;/* ELEM_ExtControl */
        super.elemType = 7/*  ELEM_ExtControl */;
    }
}
