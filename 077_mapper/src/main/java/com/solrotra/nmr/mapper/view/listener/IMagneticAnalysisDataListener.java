package com.solrotra.nmr.mapper.view.listener;

import java.io.IOException;

/**
 * 磁场强度点击监听
 *
 */
public interface IMagneticAnalysisDataListener {
		
	/**
	 * 更新所有磁力线
	 *
	 * @param isMapper 是否制图
	 */
	void updateMagneticLine(boolean isMapper) throws IOException;
}
