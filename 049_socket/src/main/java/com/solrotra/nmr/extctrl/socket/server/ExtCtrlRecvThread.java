/*
 * Worker thread that handles one accepted connection: it reads a 9-byte header, takes the total
 * frame length from it, reads the rest of the frame into a package object, checks that the last
 * byte is 0xFF, answers with a 10-byte acknowledgement and appends the package to the shared
 * server queue. The server assigns the socket through setRecvSocket before start(). Each exit path
 * closes the socket and removes the thread from the pool that created it, so the pool's count of
 * active threads drops again.
 */
package com.solrotra.nmr.extctrl.socket.server;

import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlAckPackage;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlCmdPackage;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlPackageBase;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;

/*
 * 此线程用于接收对端发送过来的命令（或数据包）
 * */
public class ExtCtrlRecvThread extends Thread
{
	
	final Logger logger = LoggerFactory.getLogger("extctrl");
	private Socket recvSocket  = null;
	private ExtCtrlThreadPool threadPool  = null;
	private boolean stop = false;
	private boolean canceled = false;
	private Object  mutex = new Object();
	public  ExtCtrlRecvThread(ExtCtrlThreadPool threadPool)
	{
		this.threadPool  = threadPool;
	}
	
	public void setRecvSocket(Socket recvSocket) {
		this.recvSocket = recvSocket;
	}

	public void setCanceled()
	{
		synchronized(mutex)
		{
			canceled = true;
		}
	}
	public void  close()
	{
		synchronized (mutex) {
			stop=true;
		}
	}
	
	/**
	 * Package buffers are allocated in units of min(length, 1024) bytes; type 0 yields an ack
	 * package, types 1 to 8 a command package, and any other type null.
	 */
	private ExtCtrlPackageBase genPackage(int type, int length) {
		int memPerUnit = 1024;
		if (length < memPerUnit) {
			memPerUnit = length;
		}
		switch (type) {
		case 0:
			return new ExtCtrlAckPackage();
		case 1:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 2:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 3:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 4:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 5:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 6:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 7:
			return new ExtCtrlCmdPackage(memPerUnit);
		case 8:
			return new ExtCtrlCmdPackage(memPerUnit);
		}
		return null;
	}
	
	@Override
	public  void run()
	{
		if(recvSocket == null)
		{
			System.out.println("RecvThread::run null == recvSocket");
			
			return;
		}
		synchronized(mutex)
		{
			canceled = false;
			this.stop = false;
		}
		
		try {
			// Short pause before reading, giving the peer time to send the header.
			this.sleep(100);
			logger.debug("begin to receive data from client");
			System.out.println("begin to receive data from client");
			// Header is read in up to three reads spaced 100 ms apart; a read of -1 (end of
			// stream) stops early and fails the header check.
			int pkgHeadLenth = 9;
			byte[] pkgHeadByt = new byte[pkgHeadLenth];
			int count = 0;
			for (int i = 0; i < 3; i++) {
				int readLen = recvSocket.getInputStream().read(pkgHeadByt,
						count, pkgHeadLenth - count);
				if (readLen < 0)
					break;
				count += readLen;
				if (count >= pkgHeadLenth)
					break;
				this.sleep(100);
			}
			if (count < pkgHeadLenth) {
				logger.error("failed to read package length information, only read "
						+ count + " bytes");
				recvSocket.close();
				
				threadPool.removeFromWorkThreads(this);
				
				return;
			}
			
			// Fixed to 1, so a command package is always built; the type read from the header is
			// only logged.
			int type = 1;
			// The total length sits at header offset 1 and the type at offset 5.
			int pkgLength = DataAdapter.bytesToInt(pkgHeadByt, 1, true);
			int pkgType = DataAdapter.bytesToInt(pkgHeadByt, 5, true);
			logger.debug("package pkgLength:" + pkgLength  +", pkg type:" + pkgType);
			System.out.println("package pkgLength:" + pkgLength  +", pkg type:" + pkgType);
			// The length counts the header too, so any value below 9 cannot describe a frame.
			if (pkgLength < pkgHeadLenth) {
				logger.error("package length " + pkgLength + " is invalid");
				recvSocket.close();
				
				threadPool.removeFromWorkThreads(this);
				
				return;
			}
			ExtCtrlPackageBase pkg = genPackage(type, pkgLength);
			if (pkg == null) {
				logger.error(String.format("package type %d is invalid", type));
				recvSocket.close();
				
				threadPool.removeFromWorkThreads(this);
				
				return;
			}
			
			// The header goes in first so the package holds the complete frame from byte 0.
			pkg.write(0, pkgHeadByt, count);
			
			int remainingPkgLength =  pkgLength - pkgHeadLenth;  
			int pos = count;
			int times = 0;
			int waitMaxTimes  = 10;
			// Chunk buffer of at most 4096 bytes; e.g. pkgLength 5009 leaves 5000 bytes, read as
			// 4096 then 904.
			byte data[] = new byte[Math.min(remainingPkgLength, 4096)];
			// 最后收到的一个字节，即包尾标志
			int tailId = 0;
			while(remainingPkgLength > 0)
			{
				if(times == waitMaxTimes)
				{
					break;
				}
				
				
				if(stop)
				{
					break;
				}
				
				// Blocks up to the 1000 ms socket timeout set by the server; a timeout throws and
				// ends the thread through the outer catch, while end of stream returns -1 and
				// takes the retry branch.
				count = recvSocket.getInputStream().read(data, 0,
						Math.min(data.length, remainingPkgLength));
				
				logger.debug("server read data size " + count);
				
				if(count > 0)
				{
					pkg.write(pos, data, count);
					// Overwritten after each chunk, so once the loop completes it holds the final
					// byte of the frame.
					tailId = data[count - 1] & 0xff;
					remainingPkgLength -=  count;
					pos += count;
				}
				else
				{
					logger.debug("wait data ... cancled = " + canceled);
					this.sleep(200);
					// Ten empty reads, 200 ms apart, abandon the frame after about 2 s.
					times += 1;
				}
			}
			
			if(times == waitMaxTimes)
			{
				logger.error("failed to read data from client");
			}
			
			if(remainingPkgLength > 0)
			{
				recvSocket.close();
				
				threadPool.removeFromWorkThreads(this);
				
				return;
			}
			
			pkg.dumpPkg();
			
			logger.debug("receive data total size " + pkgLength);
			System.out.println("receive data total size " + pkgLength);
			if (255 != tailId) {
				logger.error("pkg tail is invalid!");
				recvSocket.close();
				
				threadPool.removeFromWorkThreads(this);
				
				return;
				
			}
			//发送应答包
			byte[] ackData = new byte[10];
			ExtCtrlAckPackage ackPkg = new ExtCtrlAckPackage();
			ackPkg.fillAckPkg();
			ackPkg.read(0, ackData);
			recvSocket.getOutputStream().write(ackData);
			logger.info("append pkg to server deque!");
			System.out.println("append pkg to server deque!");
			ExtCtrlServerPkgDeque.getInstance().appendServerPkg(pkg);
			recvSocket.close();
		
			logger.debug("recv thread over");
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			// Runs on every path, including the early returns; a repeated removal finds nothing in
			// the pool and returns false.
			try {
				if (recvSocket != null) {
					recvSocket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			threadPool.removeFromWorkThreads(this);
		}
		
	}
}
