/*
 * Shaped gradient that also names its shape file, defaulting to hsine.grd.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceShapedGradientQ2 extends InterfaceShapedGradient{

    public String shape="hsine.grd";

    public InterfaceShapedGradientQ2() {
        elemType = 5;
        elemType = 5;
    }
}
