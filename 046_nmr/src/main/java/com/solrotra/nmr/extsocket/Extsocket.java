/*
 * Implements IExtsocket by reading settings from a key-value text file and building the client and
 * server threads from them. The server listens on javaserverAddr/javaserverPort, while the client
 * sends to pythonServerAddr/pythonServerPort, and both use the same timeout. config must be called
 * before clientStart and serverStart. Each stop method needs its matching start to have run first.
 */
package com.solrotra.nmr.extsocket;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecomm.interfaces.IExtsocket;
import com.solrotra.nmr.extSocketClient.ExtsocketClient;
import com.solrotra.nmr.extSocketServer.ExtsocketServer;

import java.io.File;
import java.util.Map;

/* 
* @ClassName: Extsocket 
* @Description: 服务接口实现类
* 发送数据时每次建立单独TCP连接；
*/
public class Extsocket implements IExtsocket {
	
	ExtsocketClient client = null;
	ExtsocketServer server = null;
	PkgList pkgList = PkgList.getInstance();
	String serverAddr = "";
	String clientAddr = "";
	int serverPort = 0;
	int clientPort = 0;
	int timeout = 0;
	
	public Extsocket() {
	}

	@Override
	public void config(String filePath) {
		File destFile = new File(filePath);
        Map<String, String> paraNameExtend = FileOperator.readTxtFile(destFile.getAbsolutePath());
        serverAddr = paraNameExtend.get("javaserverAddr");
        clientAddr = paraNameExtend.get("pythonServerAddr");
        // Integer.valueOf throws NumberFormatException when a key is missing or its value is not a
        // whole number, so config fails on an incomplete file.
        serverPort = Integer.valueOf(paraNameExtend.get("javaserverPort"));
        clientPort = Integer.valueOf(paraNameExtend.get("pythonServerPort"));
        timeout = Integer.valueOf(paraNameExtend.get("timeout"));
	}

	@Override
	public void clientStart(String password) {
		client = new ExtsocketClient(clientAddr, clientPort, timeout, password);
		client.start();
	}

	@Override
	public void clientStop() {
		client.closeClient();
	}

	/**
	 * Adds straight to the shared PkgList that the client thread drains; the 200-entry cap of
	 * ExtsocketClient.addClientPackage is not applied on this path.
	 */
	public boolean addClientPackage(String pkg) {
		return pkgList.addClientPackage(pkg);
	}

	@Override
	public void serverStart(String password) {
		server = new ExtsocketServer(serverAddr, serverPort, timeout, password);
		server.start();
	}

	@Override
	public void serverStop() {
		server.closeServer();
	}
}
