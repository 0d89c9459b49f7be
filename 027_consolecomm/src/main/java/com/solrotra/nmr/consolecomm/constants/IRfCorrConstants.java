/*
 * Unit codes for RF calibration: 1 for amplitude dB, 2 for power dB.
 */
package com.solrotra.nmr.consolecomm.constants;

/**
 * RF校准的常量类
 */
public interface IRfCorrConstants {

    /** dB单位 */
    static final int AMPDBUNIT = 1;
    static final int POWERDBUNIT = 2;
}
