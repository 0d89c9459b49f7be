/*
 * Two callbacks, each handed the new text for the coils before or after shimming.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref.listener;

/**
 * 当偏好设置页面中的控件的值发生改变时，将被调用；
 */
public interface SmartShim3DPrefPageListener {
	void updateBeforeShimCoils(String text);
	void updateAfterShimCoils(String text);
}
