/*
 * Tracks the receive threads currently handling connections and caps how many may run at once.
 * getThreadFromIdle creates a new thread and counts it, and each thread removes itself through
 * removeFromWorkThreads when it finishes, which frees the slot. Methods touching the list are
 * synchronized on the pool, except isBusy and initPool.
 */
package com.solrotra.nmr.extctrl.socket.server;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * 此线程池管理正在工作的线程
 * 最大工作线 程为20个，通过getThreadFromIdle()
 * 来获取线程资源，如果工作线程数已达到最大值，
 * 则返回null,这是外部必须检查返回值，当线程执行完毕之后，
 * 需要调用removeFromWorkThreads 来将其从工作线程中移除。
 * isBusy 可以用来判断工作线程数量是否达到了
 * 最大值。
 * */
public class ExtCtrlThreadPool
{
	
	final Logger logger = LoggerFactory.getLogger("extctrl");
	private List<ExtCtrlRecvThread> workThreads = new LinkedList<ExtCtrlRecvThread>();
	
	/**
	 * Default limit; initPool can replace it with a value above 6.
	 */
	private  int maxThreads = 20;
	
	public boolean isBusy()
	{
		if(this.workThreads.size() == this.maxThreads)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean initPool(int maxThreads)
	{
		// Values of 6 or less are rejected and the previous limit stays.
		if(maxThreads <= 6)
		{
			System.out.println("initPool maxThreads: " + maxThreads+ " is invalid. " );
			return false;
		}
		
		// Forgets tracked threads without stopping them.
		workThreads.clear();
		
		this.maxThreads = maxThreads;
		
		return true;
	}
	
	/**
	 * No thread is reused: each call builds a new one, and its slot stays taken until
	 * removeFromWorkThreads is called with that instance.
	 */
	public synchronized ExtCtrlRecvThread   getThreadFromIdle()
    {
	   int threadNum = workThreads.size(); 
	   if(threadNum < this.maxThreads)
	   {
		   ExtCtrlRecvThread recvThread = new ExtCtrlRecvThread(this);
		   workThreads.add(recvThread);
		   
		   return recvThread;
	   }
	   
	   logger.error("workThread number has reached max value " + maxThreads);
	   
	   return null;

    }
	
	public synchronized boolean removeFromWorkThreads(ExtCtrlRecvThread recvThread)
	{
		for(int i =0  ; i < workThreads.size(); i++)
		{
			// Matches by identity, so only the exact instance handed out is removed.
			if(recvThread == workThreads.get(i))
			{
				workThreads.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only sets each thread's stop flag; a thread ends at its next check in the data loop and then
	 * removes itself.
	 */
	public synchronized void  stopWorkThreads()
	{
		for(int i = 0; i <  workThreads.size(); i++ )
		{
			workThreads.get(i).close(); 
		}
	}
	
	public synchronized boolean isAllThreadIdle()
	{
		return workThreads.isEmpty();
	}
	
	public synchronized void clearThreads()
	{
		workThreads.clear();
	}
	
	public synchronized void setCanceled()
	{
		for(int i = 0; i <  workThreads.size(); i++ )
		{
			workThreads.get(i).setCanceled(); 
		}
	}
}
