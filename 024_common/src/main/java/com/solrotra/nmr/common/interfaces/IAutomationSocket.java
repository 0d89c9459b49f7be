/*
 * A socket contract that opens and closes a client side and a server side, and queues XML strings
 * with a boolean result.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 自动化服务类
 */
public interface IAutomationSocket {

	public void clientStart();

	public void closeClient();

	public void serverStart();

	public void closeServer();
	
	public boolean addClientPkg(String xml);

}
