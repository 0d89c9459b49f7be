package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceShapedGradient extends InterfaceElem {
    public int  elemType = 5/* ELEM_ShapedGradient */;
    public int gradAmp = 0;    /* in DAC units */
    public long duration = 0;              /* in microseconds */
    public int shapedTableIndex = 0;  /* index of shaped table from which the
                                       gradient shape is loaded  and generated   */

    public InterfaceShapedGradient() {
        elemType = 5;/* ELEM_ShapedGradient */
        // Sets the InterfaceElem field; InterfaceShapedGradientQ2 relies on this constructor for
        // it.
        super.elemType = 5/* ELEM_ShapedGradient */;
    }
}
