package com.solrotra.nmr.mapper.view.listener;

import java.io.IOException;

/**
 * 磁场强度梯度点击监听
 *
 */
public interface IMagneticPhaseDataListener {
		
	/**
	 * 更新箭头指向
	 * @param isMapper 是否制图
	 * @param order 序号
	 */
	void updateMagneticLine(boolean isMapper, int order) throws IOException;
}
