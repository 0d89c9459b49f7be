/*
 * Composite pulse element, type code 10, that points into a composite table by index.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceCompositePulse extends InterfaceElem {
    public int  elemType = 10/* ELEM_CompositePulse */;
    public double freqOffset = 0;
    public int power = 0;
    public long duration = 0;
    public double phase = 0;
    public int compositeTableIndex = 0;

    public InterfaceCompositePulse() {
        elemType = 10;/* ELEM_CompositePulse */
        // The subclass field hides InterfaceElem.elemType, so both are set, and reads through
        // either type give 10.
        super.elemType = 10/* ELEM_CompositePulse */;
    }
}
