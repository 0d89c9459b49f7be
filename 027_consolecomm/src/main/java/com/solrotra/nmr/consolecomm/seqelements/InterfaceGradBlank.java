/*
 * GradBlank element with a duration. The constructor sets only the inherited elemType, since the
 * hiding field already holds 34.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceGradBlank extends InterfaceElem {
    public int elemType = 34/* ELEM_GradBlank*/;
    public long duration = 0;

    public InterfaceGradBlank() {
        super.elemType = 34/* ELEM_GradBlank*/;
    }
}
