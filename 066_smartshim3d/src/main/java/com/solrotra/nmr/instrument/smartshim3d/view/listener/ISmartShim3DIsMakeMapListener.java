/*
 * Callback that tells a view that map-making availability or parameters changed.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.listener;

/**
 * 当是否可以制图状态改变时，通知view界面
 */
public interface ISmartShim3DIsMakeMapListener {

	/**
	 * 更新界面状态
	 */
	public void updateMakeMapStatus(boolean val);
	
	public void updateViewParams();
}
