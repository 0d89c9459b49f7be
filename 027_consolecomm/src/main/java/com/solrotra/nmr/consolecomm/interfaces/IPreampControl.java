package com.solrotra.nmr.consolecomm.interfaces;

/**
 * Both methods take (cId, layerNo, enable), so calls differ only by method name.
 */
public interface IPreampControl {

	
	/**
	 * 设置可变增益面板层控制板一些指令（含主控板指令）
	 * */
	public boolean setLayerWorkStatus(int cId, int layerNo, boolean enable);
	
	/**
	 * 设置通道增益值
	 * @param cId 通道号
	 * @param layerNo 层号
	 * @param enable 是否启用
	 * @return 是否设置成功
	 */
	public boolean setLayerGain(int cId, int layerNo, boolean enable);
}
