/*
 * GradUnBlank element, type code 33, with a duration. Its hiding field gets 33 from its
 * initializer.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceGradUnBlank extends InterfaceElem {
    public int  elemType = 33/* ELEM_GradUnBlank */;
    public long duration = 0;

    public InterfaceGradUnBlank() {
        super.elemType = 33/* ELEM_GradUnBlank */;
    }
}
