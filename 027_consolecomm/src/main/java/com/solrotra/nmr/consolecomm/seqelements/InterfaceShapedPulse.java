package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceShapedPulse extends InterfaceElem {
    public int elemType = 4/*   ELEM_ShapedPulse */;
    /**
     * These fields have no initializers, so they start at Java's zero defaults.
     */
    public double freqOffset;                  /* in Hz */
    public int power;                               /* in dB */
    public long duration;                           /* in us */
    public double phase;                            /* in degrees */
    public int shapedTableIndex;                   /* index of shaped table from which the
                                                  pulse shape is loaded and generated  */

    public InterfaceShapedPulse() {
        elemType = 4;/* ELEM_ShapedPulse */
        // Base-typed readers see this inherited field, not the hiding one.
        super.elemType = 4/*   ELEM_ShapedPulse */;
    }
}
