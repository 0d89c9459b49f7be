/*
 * Process-wide singleton holding packages received by the server threads until a consumer takes
 * them with getServerPkg, in arrival order. Appends and removals share serverMutex because several
 * receive threads and the consumer can touch the list concurrently. It also keeps counters for
 * accepted, total and failed packages.
 */
package com.solrotra.nmr.extctrl.socket.server;

import com.solrotra.nmr.extctrl.protocol.ExtCtrlPackageBase;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/*
 * 用于socket server接收的数据包管理。
 * */
public class ExtCtrlServerPkgDeque
{
	final Logger logger = LoggerFactory.getLogger("extctrl");
	private  List<ExtCtrlPackageBase> serverDeque = new LinkedList<ExtCtrlPackageBase>();
	/**
	 * Created lazily by the synchronized getInstance(), so concurrent first calls still yield one
	 * instance.
	 */
	private static ExtCtrlServerPkgDeque  instance = null;
	
	private Object serverMutex;
	/**
	 * At 200 queued packages further packages are discarded with an error log.
	 */
	private int maxPkgNum = 200;
	
	private int serverPkgErrorNum = 0;
	private int serverPkgSuccessNum = 0;
	private int serverPkgNum    = 0;
	
	
	private ExtCtrlServerPkgDeque()
	{
		serverMutex = new Object() ; 
	}
	
	public static synchronized ExtCtrlServerPkgDeque  getInstance()
	{
		if(instance == null)
		{
			instance = new ExtCtrlServerPkgDeque();
		}
		
		return instance;
	}
	
	public  void appendServerPkg(ExtCtrlPackageBase pkg)
	{
		synchronized (serverMutex) {

			if (serverDeque.size() >= maxPkgNum) {
				logger.error("server deque has reached maximum package number "
						+ maxPkgNum);
				return;
			}
			
			// Counts only packages actually added, not ones rejected for a full queue.
			this.serverPkgSuccessNum += 1;
			
			serverDeque.add(pkg);
		
		}
	}
	
	public  ExtCtrlPackageBase getServerPkg()
	{
		synchronized(serverMutex)
		{
		    if(serverDeque.size() <= 0)
		    {
		    	return null;
		    }
		    
		    // Removes and returns the oldest package, or null when empty.
		    return serverDeque.remove(0);  
		}
		
	}
	
	public void  clearServerDeque()
	{
		synchronized(serverMutex)
		{
			serverDeque.clear(); 
		}
	}
	
	public  int getServerPkgSuccessNum()
	{
		return serverPkgSuccessNum;
	}
	
	public void  addServerPkgNum()
	{
		synchronized(serverMutex)
		{
		    serverPkgNum += 1;
		}
	}
	
	public int   getServerPkgNum()
	{
	    return serverPkgNum;
	}
	
	public int  getServerPkgErrorNum()
	{
		return serverPkgErrorNum;
	}
	
	public  void   addServerPkgErrorNum()
	{
		synchronized(serverMutex)
		{
		    serverPkgErrorNum  += 1;
		}
	}
	
}
