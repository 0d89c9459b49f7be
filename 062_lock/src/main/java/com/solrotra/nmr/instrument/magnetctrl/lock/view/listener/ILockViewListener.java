/*
 * Callback contract for a lock view that is told to refresh its shown parameters and its z0 value.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

public interface ILockViewListener {
	/**
	 * 消息通知实现界面更新
	 */
	public void updateViewParam();
	/**
	 * 刷新0次相位参数
	 */
	public void updateZ0();
}
