/*
 * Swept frequency pulse element, type code 25, with power, phase, duration, sweep time, frequency,
 * bandwidth and a frequency count.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceSweepFreqPulse extends InterfaceElem {
    public int  elemType = 25/*  ELEM_SweepFreqPulse */;
    public int power = 0;                       /* in dB */
    public long duration = 0;                   /* in usec */
    public long sweeptime = 0;                  /* in usec */
    public double phase = 0;                        /* in degrees */
    public double freq = 0;
    public double bandwidth = 0;
    /**
     * The only field here that defaults to 1 rather than 0.
     */
    public int freqnum = 1;

    public InterfaceSweepFreqPulse() {
        elemType = 25;/* ELEM_SweepFreqPulse */
        super.elemType = 25/*  ELEM_SweepFreqPulse */;
    }
}
