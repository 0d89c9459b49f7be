/*
 * Shaped pulse that also names its shape, defaulting to gauss.rf.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceShapedPulseQ2 extends InterfaceShapedPulse {

    public String shape="gauss.rf";

    public InterfaceShapedPulseQ2() {
        elemType = 4;
        elemType = 4;
    }
}
