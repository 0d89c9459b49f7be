package com.solrotra.nmr.consolecomm.interfaces;

/**
 * Receives data pushed from the boards. The payload is untyped, so receivers cast it according to
 * dataType.
 */
public interface IEmcDataListener {
	/**
	 * 获取不同部件的数据监听通道
	 * 2. TUNE_DATA
	 * 3. OTHER_DATA
	 * 4. SWEEP_DATA
	 * 5. FID_DATA
	 * 6. PSB_DATA
	 * 7. PSB_TIME_STAMP
	 * @param cardNo,数据所属的卡号,dataType,数据类型
	 * @param data ,接收的数据对象
	 * @return void
	 * */
	public void handleEmcData(int cardNo, int dataType, Object data);
}
