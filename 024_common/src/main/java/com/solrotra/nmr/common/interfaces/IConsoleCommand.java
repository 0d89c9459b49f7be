/*
 * A console contract whose commands all return nothing. The restartemc and resetemc forms take an
 * int channel, and rxph takes a channel and a phase.
 */
package com.solrotra.nmr.common.interfaces;

public interface IConsoleCommand {

	void bye();//关闭控制台	
	
	void hi();//打开控制台
	
	void config();//检查硬件连接
	
	void restart();
	
	void restartemc(int channel);
	
	void reset();//复位
	
	void resetemc(int channel);
	
	void rxph(int channel, double phase);
	
	void serveron();
	
	void serveroff();
	
	void shutdown();//关闭电源
	
	void syscf();//关闭一切
	
	void suspendon();
	
	void suspendoff();
}
