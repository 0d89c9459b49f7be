/*
 * Subclasses the SWTChart interactive chart, only forwarding the parent and style.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import org.eclipse.swt.widgets.Composite;
import org.swtchart.ext.InteractiveChart;

public class LineChartUtil extends InteractiveChart{

	public LineChartUtil(Composite parent, int style) {
		super(parent, style);
	}
}
