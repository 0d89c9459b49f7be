/*
 * Callback invoked after each static-current reading is saved and reported.
 */
package com.solrotra.nmr.gradtest.manager;

public interface IStaticCurrentListener {
	/**
	 * 更新surface电流图像
	 */
	public void onNewRecord();
}
