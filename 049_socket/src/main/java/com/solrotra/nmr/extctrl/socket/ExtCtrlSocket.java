/*
 * Facade that other bundles use to drive two independent channels: an outgoing client thread that
 * sends queued packages to a peer, and a listening server thread whose worker threads put received
 * packages into a process-wide queue. Callers start a channel with startClient or startServer,
 * then feed outgoing packages through addClientPkg and poll incoming ones through getReceivePkg.
 * Restarting either channel first stops the old thread and pauses 500 ms before creating a new
 * one. The timeOut value is passed to both sides.
 */
package com.solrotra.nmr.extctrl.socket;

import com.solrotra.nmr.consolecomm.interfaces.IExtCtrlSocket;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlPackageBase;
import com.solrotra.nmr.extctrl.socket.client.ExtSocketClient;
import com.solrotra.nmr.extctrl.socket.server.ExtCtrlServerPkgDeque;
import com.solrotra.nmr.extctrl.socket.server.ExtctrlSocketServer;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class ExtCtrlSocket implements IExtCtrlSocket{
	
	private Logger logger = LoggerFactory.getLogger("extctrl");
	
	private ExtSocketClient socketClient = null;  
	
	private ExtctrlSocketServer  socketServer = null;


		
	// 服务器或对端IP 和端口
	
	private String clientIp  = "127.0.0.1";
	private int clientPort = 8502;
	
	private String serverIp = "127.0.0.1";
	private int serverPort = 8501;
	/**
	 * Milliseconds; the client splits it over its connect attempts, e.g. 10000 / 10 = 1000 ms per
	 * attempt.
	 */
	private int timeOut = 10000;
	
	
	

	public boolean startClient(String  clientIp, int clientPort)
	{
		// Stops the previous sender, if any, so the replaced thread exits instead of running
		// beside the new one.
		closeClient();
		
		socketClient  =  new ExtSocketClient(clientIp,  clientPort,  timeOut);
		
		socketClient.start();
	    
		return true;
	}
	
	public boolean closeClient()
	{
		logger.debug("close client:" + socketClient);
		System.out.println("close client:" + socketClient);
		
		if(null != socketClient){
			socketClient.close();
			try {
				// Gives the old client thread time to observe its stop flag, which it polls about
				// every 12 ms while idle.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				logger.info("exit from waiting 500ms");
			}
		}
		
		return false;
	}
	
	public boolean startServer(String serverIp, int serverPort){
		
		logger.debug("start server:" + socketServer);
		
		if(socketServer != null){
			socketServer.closeServer();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				logger.info("exit from waiting 500ms");
			}
		}
		
		
		socketServer = new ExtctrlSocketServer();
		
		logger.debug("ready to open server:" + socketServer);
		
		// openServer binds the listening socket; if binding fails the new server object is kept
		// but its thread is not started.
		if(!socketServer.openServer(serverIp, serverPort,  timeOut)){  
			logger.debug(String.format("start server %s failed", serverIp));
			return false;
		}
		
		try{  
			socketServer.start();
		}catch(Exception e){  
			e.printStackTrace();  
			return false;
		}
		
		logger.debug("succeed to open server:" + socketServer);
		
		return true;
	}
	
	public boolean closeServer()
	{
		logger.debug("close server:" + socketServer);
		System.out.println("close server:" + socketServer);
		if(null != socketServer)
		{
			socketServer.closeServer();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				logger.info("exit from waiting 500ms");
			}
		}
		
		return true;
	}
	
	public boolean  addClientPkg(Object pkg)
	{
		// startClient must have run first so socketClient exists; the argument must be an
		// ExtCtrlPackageBase. Returns false when the client queue already holds 300 packages.
		return socketClient.addClientPackage((ExtCtrlPackageBase)pkg);
	}
	
	public Object   getReceivePkg()
	{
	    // Reads from the shared singleton queue, so it returns packages from whichever server
	    // instance received them, or null when the queue is empty.
	    return ExtCtrlServerPkgDeque.getInstance().getServerPkg();
	}
}
