package com.solrotra.nmr.instrument.smartshim3d.view.listener;

/**
 * 显示磁场均匀度与偏差图界面  监听    把数据传到主界面
 */
public interface SmartShim3DDataListener {

	/**
	 * 更新主界面数据
	 * @param bestResult
	 * @param nowResult
	 * @param startPos
	 */
	public void updateData(Object bestResult, Object nowResult, int startPos);
	
	/**
	 * 更新path
	 * @param path
	 */
	public void updatePath(String path);
}
