/*
 * Runs as a thread that listens on serverIP:serverPort with a backlog of 100 and handles one
 * connection at a time. For each connection it reads one chunk of up to 1024 bytes, decodes it
 * with the password and, when the first "|"-separated field is "nus_dl", passes the whole message
 * to fireNusOver. It then writes a fixed encoded reply and closes the connection. closeServer sets
 * stop and closes the listening socket from another thread, which makes a blocked accept throw so
 * the loop can reach the stop check.
 */
package com.solrotra.nmr.extSocketServer;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.extsocket.PkgList;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ExtsocketServer extends Thread {
	private String serverIP = "127.0.0.1";	// 本机上Server的地址，默认为本地地址
	private int serverPort = 8081;			// serverSocket的端口号
	private PrintWriter sendPkg = null;
	private InputStream readPkg = null;
	private byte[] data = new byte[1024];		// 数据包大小
	private int timeout = 1000;				// 数据包超时时间
	private volatile boolean stop = false;			// server中止标识符
	/**
	 * Volatile so that closeServer, called on another thread, sees the socket created in run.
	 */
	private volatile ServerSocket server = null;
	PkgList pkgList = PkgList.getInstance();
	private String password = null;
	
	public ExtsocketServer(String serverIP, int serverport, int timeout, String password) {
		this.serverIP = serverIP;
		this.serverPort = serverport;
		this.timeout = timeout;
		this.password = password;
	}
	
	public void closeServer() {
		this.stop = true;
		// Read into a local once, so the null check and the close act on the same object.
		ServerSocket s = server;
		if(s != null) {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		try {
			// create server
			InetAddress serverAddress = InetAddress.getByName(serverIP);
			server = new ServerSocket(serverPort, 100, serverAddress);
			
			while(true) {
				if(stop) {
					if(server != null) {
						server.close();
					}
					break;
				}
				
				Socket connect = null;
				try {
					connect = server.accept();
					// The following read waits at most timeout ms before throwing.
					connect.setSoTimeout(timeout);
					
					readPkg = connect.getInputStream();
					sendPkg = new PrintWriter(connect.getOutputStream(), true);
					int len = readPkg.read(data);
					
					if(len > 0) {
						String msg = new String(data, 0, len);
						msg = PkgList.DES_CBC_Decrypt(msg, this.password);
						System.out.println("java server recv pkg: " + msg);
						if(msg.split("\\|")[0].equals("nus_dl")) {
							NmrListeners.getInstance().fireNusOver(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Written after the try, so the reply also goes out when reading or decoding
				// threw, as long as a writer exists.
				if(sendPkg != null) {
					sendPkg.write(PkgList.DES_CBC_Encrypt("java Sever over", this.password));
					sendPkg.flush();
				}
				if(connect != null) {
					connect.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
