/*
 * Runs as a thread that takes packages from the shared PkgList singleton and sends each one over a
 * new TCP connection to addr:port. When getClientPackage gives null, run sleeps 100 ms and polls
 * again. Otherwise it writes the package, passed through PkgList.DES_CBC_Encrypt and followed by
 * "*", then reads one reply and prints it decoded. Each package gets up to five attempts, with
 * 1500 ms between them. After closeClient, run sends a single "over" message and the thread ends.
 */
package com.solrotra.nmr.extSocketClient;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.extsocket.PkgList;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** 
 * @ClassName: ExtsocketClient 
 * @Description: 用于向extsocket server发送数据包
 * 1. 当前socket与服务端不是持续连接，每次发收数据包都是独立连接；
 */
public class ExtsocketClient extends Thread{
	
	private String addr = "127.0.0.1";	// extsocket server地址
	private int port = 8080;			// extsocket server端口号
	private int timeout = 1000;			// extsocket 超时参数，默认1000ms
	/**
	 * Held around the size check and the add in addClientPackage, so two callers cannot both pass
	 * the check at 199 entries; closeClient also takes it.
	 */
	private Object clientMutex = new Object();
	/**
	 * Enforced only by addClientPackage in this class.
	 */
	private int maxPkgNum = 200;
	private volatile boolean stop = false;
	private PrintWriter sendPkg = null;
	private InputStream readPkg = null;
	/**
	 * Reply buffer: one read takes at most 1024 bytes, so a longer reply is cut at that length.
	 */
	private byte[] data = new byte[1024];
	PkgList pkgList = PkgList.getInstance();
	private String password = null;
	
	/**
	 * @MethodName: ExtsocketClient 
	 * @Description: 构造方法
	 * @param addr		client与server通信的地址
	 * @param port		client与server通信的端口号
	 * @param timeout	延迟参数，client与server发送数据的超时限定
	 */
	public ExtsocketClient(String addr, int port, int timeout, String password) {
		this.addr = addr;
		this.port = port;
		this.timeout = timeout;
		this.password = password;
	}
	
	private String getClientPackage() {
		if(pkgList.getPkgListSize() < 0)
			return null;
		else
			return pkgList.getClientPackage();
	}
	
	private void fillInList(final String pkg) {
		pkgList.fillInList(pkg);
	}
	
	/**
	 * Returns false when pkg is null or the shared list already holds maxPkgNum (200) entries.
	 */
	public boolean addClientPackage(final String pkg) {
		synchronized (clientMutex) {
			if(pkgList.getPkgListSize() < maxPkgNum && pkg != null) {
				pkgList.addClientPackage(pkg);
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public void closeClient() {
		synchronized (clientMutex) {
			this.stop = true;
		}
	}
	
	@Override
	public void run() {
		Socket sock = null;
		int times = 0;
		int tryMaxSendTimes = 5;
		// Connect timeout per attempt; with the default 1000 ms timeout each connect waits at most
		// 200 ms.
		int onceWaitTime = this.timeout / tryMaxSendTimes;
		
		while(true) { // 可尝试结束状态
			try {
				// Checked before taking a package, so packages still queued are not sent once
				// closeClient has run.
				if(stop) { // 尝试结束状态：发送over信号后退出线程
					sock = new Socket();
					
					InetSocketAddress socketAddr = new InetSocketAddress(addr, port);
					try {
						sock.connect(socketAddr, this.timeout / tryMaxSendTimes);
						sendPkg = new PrintWriter(sock.getOutputStream(), true);
						sendPkg.write(PkgList.DES_CBC_Encrypt("over", this.password)+"*");
						sendPkg.flush();
						// Any outcome ends run and the thread; a failed connect here is not
						// retried, and finally closes the socket in every case.
						return;
					}
					catch(SocketTimeoutException e) {
						return;
					}
					catch(IOException e) {
						return;
					}
					finally {
						try {
							sock.close();
						} catch (IOException e) {
						}
					}
				}
				
				String pkg = getClientPackage();
				if(pkg == null) {
					sleep(100);
					continue;
				}
				
				System.out.println("ext socket send: " + pkg);
				
				// 尝试发送数据包信息
				while(times++ < tryMaxSendTimes) {
					if(times > 1) {
						System.out.println("retry to send package, " + pkg);
					}
					
					try {
						sock = new Socket();
						
						InetSocketAddress socketAddr = new InetSocketAddress(addr, port);
						sock.connect(socketAddr, onceWaitTime);
						// Bounds the reply read to timeout ms; a timeout throws an IOException and
						// counts as a failed attempt even though the package was already written,
						// so it is sent again.
						sock.setSoTimeout(this.timeout);
						
						sendPkg = new PrintWriter(sock.getOutputStream(), true);
						sendPkg.write(PkgList.DES_CBC_Encrypt(pkg, this.password)+"*");
						sendPkg.flush();
						
						readPkg = sock.getInputStream();
						int len = readPkg.read(data);
						if(len > 0) {
							String msg = new String(data, 0, len);
							msg = PkgList.DES_CBC_Decrypt(msg, this.password);
							System.out.println("java client: " + msg);
						}
						
						sendPkg.close();
						readPkg.close();
						sock.close();
						break;
						
					} catch (IOException e) {
						try {
							sock.close();
						} catch (IOException ce) {
						}
						sleep(1500);
						continue; // 发包失败，等待1500ms继续重传
					}
				}
				
				// times is reset on both paths so the next package starts again from attempt 1.
				if(times > tryMaxSendTimes) { // 多次尝试失败
					times = 0;
					if(pkg.contains("nus_dl")) {
						NmrListeners.getInstance().fireNusOver("nus_dl|javaSendPkgError");
					}
					System.out.println("Failed multiple times, exit program, " + pkg);
					continue;
				}
				else {
					times = 0;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
