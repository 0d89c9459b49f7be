/*
 * Callback interface that receives temperature-control warning messages as a map of integer keys
 * to text.
 */
package com.solrotra.nmr.instrument.temperature.view.listener;

import java.util.Map;

public interface ITempControlWarningListener {
	/**显示告警*/
	public void showTempWarningMessage(Map<Integer,String> tempControlWarningMap);
}
