/*
 * RF detect pulse element, type code 32, with frequency offset, power, phase, duration, pulse time
 * and acquisition point count. Its shape name defaults to gauss.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceRfDetectPulse extends InterfaceElem {
    public int  elemType = 32/*  ELEM_RfDetectPulse */;
    public double freqOffset = 0;                     /* in Hz */
    public int power = 0;                                             /* in dB */
    public long duration = 0;                                  /* in us */
    public double phase = 0;                                          /* in degrees */
    /**
     * A second time value beside duration, both in microseconds.
     */
    public long pulsetime = 0;                                        /* in us */
    public long acqPoint = 0;
    public String shape= "gauss";

    public InterfaceRfDetectPulse() {
        this.elemType = 32; /* ELEM_RfDetectPulse */
        super.elemType = 32/*  ELEM_RfDetectPulse */;
    }
}
