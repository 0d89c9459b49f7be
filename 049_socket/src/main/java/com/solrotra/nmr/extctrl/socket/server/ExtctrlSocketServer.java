/*
 * Listening thread: openServer binds a ServerSocket with a 50 ms accept timeout, then run()
 * accepts connections and hands each one to a new receive thread from the pool, which reads the
 * frame and queues it. closeServer stops the accept loop, signals the workers, waits up to about 2
 * s for them to finish and closes the listening socket. openServer must succeed before start(),
 * because run() returns at once when no socket is bound.
 */
package com.solrotra.nmr.extctrl.socket.server;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;

/**	
 * 作为socket server  接收对端发送过来的数据。
 * 以线程方式进行管理*/
public class ExtctrlSocketServer extends Thread
{
	
	final Logger logger = LoggerFactory.getLogger("extctrl");
	
	/**
	 * Volatile because closeServer clears it from another thread while run() reads it.
	 */
	private volatile ServerSocket server  = null;
	
	private String  serverIP = "127.0.0.1";
	
    private int serverPort = 8501;

    private int timeout = 30000;
    
    private ExtCtrlThreadPool threadPool = new ExtCtrlThreadPool(); 
    
    private volatile boolean stop = false;
    
	/**
	 * Creates the package queue singleton up front and limits the pool to 20 concurrent receive
	 * threads.
	 */
	public ExtctrlSocketServer()
	{
		//这里初始化单例
		ExtCtrlServerPkgDeque tmp  = ExtCtrlServerPkgDeque.getInstance();
		threadPool.initPool(20);
	}
    
    public void  setCanceled()
    {
    	threadPool.setCanceled();
    }
	
	 public boolean openServer(String ip, int port, int timeout)  
	 {  
		try{  
	        this.server = new ServerSocket();  
	        this.server.setReuseAddress(false);  
	        this.server.bind(new InetSocketAddress(ip,port));//不设置端口开启的话自动获取一个空闲端口  
	        // Lets accept() return every 50 ms so run() can recheck stop.
	        this.server.setSoTimeout(50);//解决accept无法结束的问题 
	        System.out.println(String.format("Start Socket Server %s port %d succeessfully", ip, port));
	        logger.info(String.format("Start Socket Server %s port %d succeessfully", ip, port));
	        this.serverIP = ip;
	        this.serverPort = port;
	        this.timeout  = timeout;
	        
		}catch (Exception e){  
			System.out.println(String.format("Start Socket Server %s port %d failed", ip, port));
			logger.error(String.format("Start Socket Server %s port %d failed", ip, port));
			logger.error(e.getMessage());
			// Releases a partly opened socket, so a later call can bind the port again.
			if(null != this.server)
			{
				try {
					this.server.close();
				} catch (IOException ce) {
					logger.info("failed to close server");
				}
				this.server = null;
			}
	        return false;
		}
      
      return true;
	}
	 
	public  void closeServer()
	{
		logger.debug("close server!");
		stop  = true;
		threadPool.stopWorkThreads();
		
		// Waits at most 100 × 20 ms = 2 s for every worker to remove itself before closing the
		// listening socket.
		int waitTime  = 0;
		while(waitTime++ < 100)
		{
			if(threadPool.isAllThreadIdle())
			{
				break;
			}
			
			try {
				this.sleep(20); 
			} catch (InterruptedException e) {
				logger.info("exit from sleep 15ms");
				break;
			}
		}

		
		try {
			if(null != server)
			{
				server.close();
			}
		} catch (IOException e) {
			logger.info("failed to close server");
		}
		
		this.server = null;
	}
	
	@Override
	public  void  run()
	{
		if(server == null)
		{
			return;
		}
		
		stop = false;
		int waitTimes = 10;
		while(!stop  && server != null)
		{
		    Socket recvSocket = null;
			
		    try {
				 recvSocket  = this.server.accept(); 
				 // Per-connection read timeout used by the receive thread's reads.
				 recvSocket.setSoTimeout(1000);
			} catch (Exception e) {  
		        // Both accept timeouts and errors from a closed socket return to the stop check.
		        continue;
			}
		    
		    logger.debug("accept a new socket");
		
		    // Returns null once 20 connections are in progress; that connection is then closed
		    // unanswered.
		    ExtCtrlRecvThread recvThread = threadPool.getThreadFromIdle();
		    if(recvThread != null)
		    {
			    recvThread.setRecvSocket(recvSocket);
			    recvThread.start();
		    }
		    else
		    {
		    	System.out.println("failed to get an idle thread.");
		    	logger.error("failed to get an idle thread.");
		    	try {
		    		recvSocket.close();
		    	} catch (IOException e) {
		    		logger.info("failed to close socket");
		    	}
		    }
		}
		
		logger.info("stop server socket");
	}
}
