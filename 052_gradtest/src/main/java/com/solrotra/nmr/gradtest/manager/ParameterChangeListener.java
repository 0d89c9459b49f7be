/*
 * Callbacks for parameter-map or mode changes and for each converted static-current reading.
 */
package com.solrotra.nmr.gradtest.manager;

public interface ParameterChangeListener {
	/**
	 * 参数改变
	 */
	public void onParametersChanged();
	
	/**
	 * 电流值改变
	 * @param currentValue
	 */
	public void onStaticCurrentChanged(int value, String currentValue, String time);
}
