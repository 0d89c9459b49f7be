package com.solrotra.nmr.consolecomm.interfaces;

/**
 * UDP/UDP服务器数据监听器接口
 * @ClassName      IUdpDataListener 
 * @Description    
 */
public interface IUdpDataListener {
	
	/**
	 * UDP/UDP服务器数据监听器
	 * @Title          handleUdpData 
	 * @param type			数据包类型<br>
	 * 		1：	IMAG<br>
	 * 		2：	ION<br>
	 * 		3：	ENC<br>
	 * 		4： SCS <br>
	 * 		5： RTH <br>
	 * 		6： CMX <br>
	 * 		others:	TCP_EMC<br>
	 * @param data		数据包内容<br>
	 * @param mark		数据包标记，内含次序、源IP等信息<br>
	 * @return             void
	 */
	public void handleUdpData(int type, Object data, Object mark);
	
}
