package com.solrotra.nmr.instrument.temperature.view.listener;

/**
 * 更新温控器界面上显示的有关参数以及温控器状态
 *
 */
public interface ITempParamsListener {
	/**
	 * 更新参数和状态
	 */
	public void updateParamsAndStatus(int which);
}
