/*
 * Callback that redraws a chart from two y-data arrays and may throw IOException.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

import java.io.IOException;

public interface LockDisplayViewListener {
	
	public void updateChart(double[] y1Data,double[] y2Data)throws IOException;
	
}
