/*
 * Callbacks for a display view: redraw a tune chart from measured data and sweep range, show full,
 * and update an STM chart.
 */
package com.solrotra.nmr.instrument.tune.view.listener;

import java.io.IOException;

public interface TuneDisplayViewListener {
    void updateChart(short[] measuredDatas, double currentMinSweepDac, double currentMaxSweepDac, short currentSweepStep) throws IOException;
    public void showFull();
    public void updataSTMChart(double[] array, double[] array2, boolean isFull);
}
