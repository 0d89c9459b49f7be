package com.solrotra.nmr.instrument.sample.listener;

/**
 * 
 * 功能描述：样品槽位监听接口
 *
 */
public interface SlotStatusListener {
	/**
	 * 更新样品槽位状态
	 */
	void updateSlotStatus();
}
