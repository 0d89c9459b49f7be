package com.solrotra.nmr.common.interfaces.py;

import java.util.Map;

public interface IPySnrCmd {

	/**
	 * offset_drag_show may be empty. calculateSino returns its values keyed by String.
	 */
	public String dsnmax(Float... offset_drag_show) throws Exception;

	public Map<String, Float> calculateSino(float[] data) throws Exception;
}
