package com.solrotra.nmr.instrument.spin.status.listener;

/**
 * Implementers receive each new component status as a bare int.
 */
public interface ISpinParamsStatusListener {
	
	/**
	 * 更新组件信息
	 * 
	 * @param status
	 *            组件新的信息
	 */
	public void updateParamsStatus(int status);
}
