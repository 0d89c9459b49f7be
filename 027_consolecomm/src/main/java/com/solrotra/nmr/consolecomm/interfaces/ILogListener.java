package com.solrotra.nmr.consolecomm.interfaces;

/**
 * 日志监听器
 * @ClassName      ILogListener 
 * @Description    
 */
public interface ILogListener {

	/** 
	 * 监测日志打印动作
	 * @param fileName 输出文件名
	 * @param line 输出内容
	 */
	public void println(String fileName, String line);
}
