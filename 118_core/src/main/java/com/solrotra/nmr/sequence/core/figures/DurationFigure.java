/*
 * A slice with a duration that reports a zero duration as 1e-6, so callers never get zero.
 */
package com.solrotra.nmr.sequence.core.figures;

public class DurationFigure extends BaseSliceFigure {
	
	protected double duration;
	
	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getDuration() {
		// 元素（不持续时间）的持续时间
		if (duration == 0) {
			return 1e-6;
		}
		return duration;
	}
}
