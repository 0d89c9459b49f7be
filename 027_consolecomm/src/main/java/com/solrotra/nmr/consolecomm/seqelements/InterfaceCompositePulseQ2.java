/*
 * Composite pulse that also names its shape, defaulting to waltz16.dec.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceCompositePulseQ2 extends InterfaceCompositePulse{
    public String shape= "waltz16.dec";
    public InterfaceCompositePulseQ2() {
        elemType = 10;
        super.elemType = 10;
    }
}
