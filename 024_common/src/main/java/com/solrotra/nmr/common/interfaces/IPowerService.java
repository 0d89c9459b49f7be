package com.solrotra.nmr.common.interfaces;

/**
 * 程控电源
 */
public interface IPowerService {

	/**  
	 * <p>Title: powerControl</p>  
	 * <p>Description: 程控电源</p>  
	 * @param index 哪个频率的电源控制
	 * @param switchValue 1:开电源，0：关电源
	 * @param powerLevel : 功率等级
	 * @return ：true 成功，false：失败
	 */
	public boolean powerControl(int index, int switchValue, int powerLevel);

}
