package com.solrotra.nmr.instrument.temperature.view.listener;

import java.io.IOException;

/**
 * 温度数据更新监听器
 *
 */
public interface ITemperatureDataListener {
	/**更新图表上数据*/
	public void updateData() throws IOException;
}
