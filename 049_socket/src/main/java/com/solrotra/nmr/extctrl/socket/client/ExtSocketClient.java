/*
 * Sender thread: callers enqueue packages with addClientPackage, and run() takes them one at a
 * time in FIFO order, opens a fresh TCP connection per package, writes it in 4096-byte chunks and
 * waits for a 10-byte acknowledgement before closing. Queue access and the canceled flag are
 * guarded by clientMutex, while stop is volatile so close() from another thread ends the loop at
 * the next check. A package that cannot be connected, sent or acknowledged is logged and dropped;
 * there is no requeue.
 */
package com.solrotra.nmr.extctrl.socket.client;

import com.solrotra.nmr.extctrl.protocol.ExtCtrlAckPackage;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlPackageBase;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/*
 * 作为客户端时，该类负责向对端发送数据 
 * 	
 * 以线程方式管理
 * 该类实现数据包发送到对端
 * */
public class ExtSocketClient extends  Thread
{
	final Logger logger = LoggerFactory.getLogger("extctrl");
	/**
	 * FIFO of packages waiting to be sent, capped at maxPkgNum entries.
	 */
	private  List<ExtCtrlPackageBase> clientDeque = new LinkedList<ExtCtrlPackageBase>();
	
	private Object clientMutex = new Object();
	private int maxPkgNum = 300;
	
	private int clientPkgNum = 0;
	private boolean canceled = false;
	
	
	private String peerIP  = "192.168.1.21";
	private int peerPort = 8506;
	private int timeout = 1000;
	/**
	 * Volatile so the sending thread sees close() without holding clientMutex.
	 */
	private volatile boolean stop = false;
	
	public ExtSocketClient(String peerIP, int peerPort, int timeout )
	{
		this.peerIP = peerIP;
		this.peerPort = peerPort;
		this.timeout  = timeout;
	}
	
	public void setSocketConfig(String peerIP, int peerPort, int timeout)
	{
		 this.peerIP   = peerIP;
		 this.peerPort = peerPort;
		 this.timeout = timeout;
	}

    /**
     * run() resets canceled for each new package, and it only cuts the ack wait short after the
     * seventh read attempt.
     */
    public void  setCanceled()
    {
    	synchronized(clientMutex)
    	{
    		canceled  = true;
    	}
    	
    }
	
	/**
	 * Clears pending packages first, so nothing else is taken once the thread next checks stop.
	 */
	public void close()
	{
		clearClientDeque();
		synchronized (clientMutex) {
			stop = true;
		}
		
	}
	
	/**
	 * Returns false, without queueing, for a null package or when 300 packages are already
	 * waiting.
	 */
	public boolean addClientPackage(ExtCtrlPackageBase pkg)
	{
		synchronized(clientMutex)
		{
		    if(clientDeque.size() >= maxPkgNum || null == pkg)
		    {
			    return false;
		    }
		
		    clientDeque.add(pkg);
			
			return true;
		}
	}
	
	/**
	 * Takes the oldest package, or null when the queue is empty.
	 */
	private ExtCtrlPackageBase getClientPackage()
	{
		synchronized (clientMutex) {
			if (clientDeque.isEmpty())
				return null;
			
			return clientDeque.remove(0);
		}
	}
	
	public void  clearClientDeque()
	{
		synchronized(clientMutex)
		{
			clientDeque.clear();
		}
	}
	
	@Override
	public  void run()
	{
		/**
		 * 作为客户端，把一包数据发送给对端
		 */
		ExtCtrlPackageBase pkg = null;
		logger.debug("socket client thread run");
		while(true){
			try {
				if(stop)
				{
					logger.debug("stop socket client");
					return;
				}
				
				pkg  = getClientPackage();
				if(pkg == null)
				{
					// Idle polling interval; this is also how soon an idle thread notices stop.
					this.sleep(12);
					continue;
				}
				
				logger.info("############start to send " + pkg.info() + "############");
				
				clientPkgNum += 1;
				pkg.dumpPkg();
				
				logger.debug("get a package from client deque");
				
				synchronized(clientMutex)
				{
					canceled = false;
				}
				
				Socket sock  = null;
				int times = 0; 
				
				int tryMaxSendTimes = 1;
				int tryMaxConnetTimes  = 10;
				//每次连接超时的时间(ms)
				int onceWaitTime  = timeout/tryMaxConnetTimes/tryMaxSendTimes; 
				sendLoop:
				while(times++ < tryMaxSendTimes)
				{
					if(times > 1)
					{
						logger.info("retry to send package");
					}
					
					
					// Up to 10 connect attempts, each followed by a 1500 ms pause on failure, so
					// an unreachable peer blocks about 10 × (1000 + 1500) = 25 s before the
					// package is dropped.
					for(int i = 0; i < tryMaxConnetTimes; i++)
					{
						if(stop)
						{
							return;
						}
						
						try {
							if (sock != null && !sock.isClosed()) {
								sock.close();
								sock = null;
							}
							sock = new Socket();
							// Read timeout for the ack wait below; each timed-out read costs 300
							// ms.
							sock.setSoTimeout(300);
							logger.debug("try to connect to " + peerIP + " " + peerPort);
							System.out.println("try to connect to " + peerIP + " " + peerPort);
							
							InetSocketAddress addr = new InetSocketAddress(
									peerIP, peerPort);
							sock.connect(addr, onceWaitTime);
						} catch (IOException e) {
							logger.warn("trying to reconnect to " + peerIP + "   " + peerPort);
							logger.warn(e.getMessage());
							this.sleep(1500);
							continue;
						}
						
						break;
					}
					
					// All connect attempts failed; the socket is closed so the check below skips
					// sending and the package is dropped.
					if (!sock.isConnected()) {
						logger.error("failed to connect to " + peerIP + " " + peerPort + ", package dropped");
						try {
							sock.close();
						} catch (IOException e) {
						}
					}
					
					if (sock.isConnected() && !sock.isClosed()) {
						
							logger.debug("start to send package");
							
							int totalLen =  0;
							int pos = 0;
							int resLen = 0;
							try {
								totalLen =  pkg.getPkgLength();;
								pos = 0;
								resLen = totalLen;
							} catch (Exception e1) {
								logger.debug("failed to get package length");
								this.sleep(4);
								break;
							}
							
							// Sends in chunks of at most 4096 bytes read from the package at pos,
							// e.g. 10000 bytes go out as 4096, 4096 and 1808.
							while(resLen > 0)
							{
								int sendLen = 4096;
								if(resLen < sendLen)
								{
									 sendLen = resLen;
								}
								
								byte [] sendData = new byte[sendLen];
								
								pkg.read(pos, sendData);
								
								try {
									sock.getOutputStream().write(sendData);
									pos += sendLen;
									resLen -= sendLen;
								} catch (IOException e) {
									logger.debug("failed to send package to server");
									try {
										sock.close();
									} catch (IOException e2) {
									}
									this.sleep(4);
									// Moves to the next send attempt; with tryMaxSendTimes set to
									// 1 this ends sendLoop and the package is lost.
									continue sendLoop;
								}
							}
							logger.debug("end to send package");
							
							logger.debug("start to wait ack package");
							ExtCtrlAckPackage ack = new ExtCtrlAckPackage();
							// The acknowledgement is exactly 10 bytes; any shorter read counts as
							// a failed attempt.
							byte data[] = new byte[10];
							int cnt = 0;
							boolean successful = false;
							// Up to 50 reads: timeouts cost 300 ms each and short reads add a 100
							// ms pause, so the wait lasts roughly 15 s at most.
							while(cnt++ < 50)
							{
								if(stop)
								{
									return;
								}
								
								if(cnt > 7 && canceled)
								{
									logger.debug("socket client is canceld");
									break;
								}
								
								int readLen = 0;
								try {
									readLen = sock.getInputStream()
											.read(data);
									
									if(readLen != 10)
									{
										logger.debug("Failed to read ack package, read ack length:" + readLen);
										this.sleep(100);
										continue;
									}
									else
									{
										ack.write(0, data, data.length);
										successful = true;
										break;
									}
								} catch (SocketTimeoutException e) {
									continue;
								} catch (IOException e) {
									logger.debug("Exception to read ack package: " + e.getMessage());
									break;
								}
							}
							
							try {
								sock.close();
								if (!successful) {
									logger.error("wait ack package failed");
									continue;
								}

								logger.debug("start to parse ack package");
								// Type 0 marks an acknowledgement package; anything else is
								// treated as a failed reply.
								if (ack.getPkgType() != 0) {
									logger.error("failed to parse ack package");
									continue;
								}
							} catch (Exception e) {
								logger.error(e.getMessage());
								e.printStackTrace();
								
								break;
							}
							
							logger.info("ack normally");
							break;
							
					}
				}
			
			} catch (InterruptedException e1) {
				logger.debug("client socket thread exit.");
				break;
			}
			
		}
		
	}
	
}
