package com.solrotra.nmr.instrument.hen2meter.view.listener;

import java.io.IOException;

/**
 * 氦/氮览仪表盘通信数据更新监听器接口
 */
public interface IHeN2MeterDataListener {
	
	/**
	 * 更新从氦/氮览仪表盘接收到的通信数据
	 * @throws IOException 
	 */
	void updateData() throws IOException;
}
