package com.solrotra.nmr.mapper.view.listener;

import java.io.IOException;

/**
 * 磁场强度点击监听
 *
 */
public interface IMagneticCenterDataListener {
		
	/**
	 * 更新所有磁力线
	 *
	 * @param isMapper 是否制图
	 * @param order 序号
	 */
	void updateMagneticLine(boolean isMapper, int order) throws IOException;
}
